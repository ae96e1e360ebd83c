package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import wc.utils.utilProductPaths;

public class BackupThreadTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/** The restore points that exist (a db file, a db folder, a root file) are copied under their path below the root. */
	@Test
	public void copiesTheRestorePointsIntoTheDaysFolder() throws Exception {
		utilProductPaths.reset(temp.getRoot().getPath(), "cf");
		File db = new File(utilProductPaths.getDbDirectory());
		new File(db, "preferences").mkdirs();
		Files.write(new File(db, "cfs.cfg").toPath(), "SLAVE=false\n".getBytes());
		Files.write(new File(db, "preferences/dateformats.xml").toPath(), "<top/>\n".getBytes());
		Files.write(new File(temp.getRoot(), "queries.jar").toPath(), "jar".getBytes());

		// the three files and restore.xml itself
		assertEquals(4, new BackupThread(null).backup());
		File day = new File(db, "restore/" + new SimpleDateFormat("yyyyMMdd").format(new Date()));
		assertEquals("SLAVE=false\n", new String(Files.readAllBytes(new File(day, "wc/cf/db/cfs.cfg").toPath())));
		assertTrue(new File(day, "wc/cf/db/preferences/dateformats.xml").isFile());
		assertTrue(new File(day, "queries.jar").isFile());
	}
}
