package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RestorePointConfigTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/** The default restore.xml is written and read back through the &lt;method add&gt; markup. */
	@Test
	public void writesAndReadsTheDefaultRestoreList() throws Exception {
		File xml = temp.newFile("restore.xml");
		Files.write(xml.toPath(), "<top/>".getBytes());
		RestorePointConfig config = new RestorePointConfig(xml.getPath());
		assertEquals(44, config.getRestorePoints().size());
		assertTrue(config.getRestorePoints().contains("{0}/cfs.cfg"));
		assertTrue(config.getRestorePoints().contains("{1}/my files/db"));
	}
}
