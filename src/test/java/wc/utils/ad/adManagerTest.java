package wc.utils.ad;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import unnamed.ConfigMasterLoader;
import unnamed.SlapdServer;
import wc.utils.utilProductPaths;

public class adManagerTest {

	@ClassRule
	public static TemporaryFolder temp = new TemporaryFolder();

	private static SlapdServer slapd;

	@BeforeClass
	public static void start() throws Exception {
		utilProductPaths.reset(temp.getRoot().getPath(), "cf");
		new File(utilProductPaths.getDbDirectory()).mkdirs();
		slapd = new SlapdServer(temp.newFolder("ldap"));
	}

	@AfterClass
	public static void stop() throws Exception {
		slapd.stop();
	}

	/** A proxy login is checked by a bind to the directory server of LDAP_SERVER. */
	@Test
	public void authenticatesAgainstTheDirectory() throws Exception {
		Files.write(new File(utilProductPaths.createDbPath("cfs.cfg")).toPath(),
				("LDAP_SERVER=ldap://127.0.0.1:" + slapd.port + "\n").getBytes());
		ConfigMasterLoader master = new ConfigMasterLoader(temp.getRoot().getPath(), "cfs.cfg");
		master.loadBaseline();
		master.loadConfig();
		assertTrue(adManager.getInstance().authenticate(SlapdServer.ANN, "annpw"));
		assertFalse(adManager.getInstance().authenticate(SlapdServer.ANN, "wrong"));
	}
}
