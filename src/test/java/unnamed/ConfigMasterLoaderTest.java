package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import wc.cf.server.cfsCfgMaster;

public class ConfigMasterLoaderTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void readsTheSampleInstallation() {
		String root = new File("sample").getAbsolutePath();
		cfsCfgMaster master = new ConfigMasterLoader(root, "cfs.cfg");
		master.loadBaseline();
		master.loadConfig();
		assertTrue(master.retrieveConfig(1));
		assertSame(master, cfsCfgMaster.current);
		assertEquals("Brightpeak", cfsCfgMaster.current.getProductName());
		assertFalse(cfsCfgMaster.current.isSlave());
		assertEquals(-1, master.getSapProxyPort());
		assertTrue(master.isLocalLogger());
		assertFalse(master.isLoggingDisabled() || master.isApplianceTransmitter());
		assertEquals(root + "/wc/cf/log", master.getLocalProxyPort());
		assertEquals("127.0.0.1", master.getJettyHost());
	}

	@Test
	public void aMissingConfigurationIsNotRetrieved() {
		cfsCfgMaster master = new ConfigMasterLoader(temp.getRoot().getPath(), "cfs.cfg");
		master.loadBaseline();
		master.loadConfig();
		assertFalse(master.retrieveConfig(1));
	}

	@Test
	public void quotesAndCommentsInTheFileAreNotValues() throws Exception {
		File cfg = temp.newFile("cfs.cfg");
		java.nio.file.Files.write(cfg.toPath(), "#PROFILER_FILE=x\nPROFILER_FILE=\"a b.html\"\n".getBytes());
		assertEquals("a b.html", ConfigDbReader.getValue(cfg.getPath(), "PROFILER_FILE"));
		assertEquals("", ConfigDbReader.getValue(cfg.getPath(), "MISSING"));
	}
}
