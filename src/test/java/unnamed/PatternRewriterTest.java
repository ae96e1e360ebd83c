package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PatternRewriterTest {

	/** The safe-search cookie rules of ClientProxyHandler force ADLT=STRICT whatever the cookie holds. */
	@Test
	public void theAdltRulesForceStrict() {
		PatternRewriter rewriter = new PatternRewriter();
		rewriter.addRule("/(.*)ADLT=(DEMOTE|OFF)(.*)/$1ADLT=STRICT$3/i");
		rewriter.addRule("/(^(?:(?!ADLT).)*$)/$1; SRCHHPGUSR=NEWWND=0&ADLT=STRICT/i");
		assertEquals("NEWWND=0&ADLT=STRICT&A=1", rewriter.apply("NEWWND=0&adlt=off&A=1"));
		assertEquals("MUID=1; SRCHHPGUSR=NEWWND=0&ADLT=STRICT", rewriter.apply("MUID=1"));
		assertEquals("A=ADLT=STRICT", rewriter.apply("A=ADLT=STRICT"));
	}
}
