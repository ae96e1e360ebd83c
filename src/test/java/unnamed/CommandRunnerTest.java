package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CommandRunnerTest {

	/** networkExecuter logs a failure on a non-zero exit or a missing command. */
	@Test
	public void exitStatusAndOutputAreReported() {
		CommandRunner runner = new CommandRunner();
		assertTrue(runner.execute("/bin/echo a  b"));
		assertEquals("a b\n", runner.getOutput());
		assertFalse(runner.execute("/bin/false"));
		assertFalse(runner.execute("/nonexistent/command"));
	}
}
