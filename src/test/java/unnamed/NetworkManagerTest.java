package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import wc.utils.utilProductPaths;

/** The appliance network setup is saved and applied, on the stand-in folder and commands only. */
public class NetworkManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void savesAndRestartsTheNetwork() throws Exception {
		utilProductPaths.reset(tmp.getRoot().getPath(), "cf");
		File net = tmp.newFolder("net");
		stubs.NetworkStub.main(new String[] { "setup", net.getPath(), utilProductPaths.getDbDirectory() });

		NetworkManager manager = NetworkManager.getInstance();
		assertEquals("192.168.10.1", manager.getNetwork().lanGet().ipaddrGet());
		manager.getNetwork().lanGet().ipaddrSet("192.168.20.1");
		manager.saveConfiguration();
		assertTrue(manager.restartNetwork());

		assertTrue(new String(Files.readAllBytes(new File(net, "state").toPath())).contains("eth0 192.168.20.1/255.255.255.0"));
		assertTrue(new File(net, "iptables.active").exists());
		assertTrue(new String(Files.readAllBytes(new File(utilProductPaths.getDbDirectory(), "network.xml").toPath())).contains("192.168.20.1"));
	}
}
