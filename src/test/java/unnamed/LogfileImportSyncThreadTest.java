package unnamed;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import wc.cf.server.cfsCfgMaster;
import wc.utils.utilProductPaths;

public class LogfileImportSyncThreadTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/** The thread's first pass writes the import data file of a configuration with the log its folder holds. */
	@Test
	public void recordsTheLogsOfEachConfiguration() throws Exception {
		cfsCfgMaster cfg = new ConfigMasterLoader(temp.getRoot().getPath(), "cfs.cfg");
		cfg.loadBaseline();
		File logs = temp.newFolder("logs");
		Files.copy(new File("sample/wc/cf/db/samplereports/logs/W320000101.log").toPath(), new File(logs, "data1").toPath());
		new File(utilProductPaths.getDbDirectory()).mkdirs();
		Files.write(new File(utilProductPaths.createDbPath("logfilesManager.xml")).toPath(), ("<TOP>\n\t<new class=\"wc.utils.xml.xmlLogfiles\">\n"
				+ "\t\t<set typeOfProxy=\"IIS\" />\n\t\t<set path=\"" + logs.getPath() + "\" />\n\t\t<set prefix=\"data\" />\n"
				+ "\t\t<set uid=\"src1\" />\n\t</new>\n</TOP>\n").getBytes(StandardCharsets.UTF_8));

		new Thread(new LogfileImportSyncThread(cfg)).start();
		File data = new File(cfg.getDataDirectory(), "src1.xml");
		String xml = "";
		for (int i = 0; i < 50 && !xml.contains(new File(logs, "data1").getPath()); i++) {
			Thread.sleep(100);
			xml = data.exists() ? new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8) : "";
		}
		assertTrue(xml, xml.contains(new File(logs, "data1").getPath()));
	}
}
