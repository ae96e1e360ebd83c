package wc.cf.server;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.NetworkStub;
import unnamed.NetworkManager;
import wc.utils.utilProductPaths;

/** cfs.start2 on a slave, its network setup (<db>/network.xml) pointed at stubs.NetworkStub's folder and commands. */
public class cfsSlaveTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void aSlaveRestartsItsNetworkAtStart() throws Exception {
		int webPort;
		try (ServerSocket socket = new ServerSocket(0)) {
			webPort = socket.getLocalPort();
		}
		File root = temp.newFolder("root");
		File db = new File(root, "wc/cf/db");
		File net = new File(temp.getRoot(), "net");
		NetworkStub.main(new String[] { "setup", net.getPath(), db.getPath() });
		Files.write(new File(db, "cfs.cfg").toPath(), ("SLAVE=true\nHOST_NAME=127.0.0.1\nSAP_PROXY_PORT=-1\nLOGGER_MODE=disabled\nJETTY_PORT="
				+ webPort + "\n").getBytes());
		new File(root, "wc/cf/log").mkdirs();
		utilProductPaths.reset(root.getPath(), "cf");
		NetworkManager.getInstance().getNetwork().lanGet().ipaddrSet("192.168.10.5");

		cfs.main(new String[] { "x", root.getPath(), "cfs.cfg", "0" });

		String state = new String(Files.readAllBytes(new File(net, "state").toPath()), StandardCharsets.UTF_8);
		assertTrue(state, state.contains("eth0 192.168.10.5/255.255.255.0\n"));
		assertTrue(new File(net, "iptables.active").exists());
	}
}
