package unnamed;

import static org.junit.Assert.assertFalse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import wc.cf.server.cfsCfgMaster;

public class ConfigMasterLoaderTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void aMissingConfigurationIsNotRetrieved() {
		cfsCfgMaster master = new ConfigMasterLoader(temp.getRoot().getPath(), "cfs.cfg");
		master.loadBaseline();
		master.loadConfig();
		assertFalse(master.retrieveConfig(1));
	}
}
