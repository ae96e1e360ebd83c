package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.HashSet;

import org.junit.Test;

public class DynamicSingletonXmlReaderTest {

	/** A &lt;singleton&gt; of the held object's class fills that object instead of a new one. */
	@Test
	public void fillsTheHeldObject() {
		HashSet<String> held = new HashSet<String>();
		String xml = "<top><singleton class=\"java.util.HashSet\"><method add=\"a\"/><method add=\"b\"/></singleton></top>";
		assertTrue(new DynamicSingletonXmlReader(new ByteArrayInputStream(xml.getBytes()), held).parse2());
		assertEquals(2, held.size());
	}
}
