package unnamed;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.AfterClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import wc.cf.server.cfsCfgMaster;
import wc.cf.server.cfsTest;
import wc.utils.list.listhackInterface;
import wc.utils.list.listhackInterfaceTest;
import wc.utils.utilProductPaths;

public class DenyPageTest {

	@ClassRule
	public static TemporaryFolder temp = new TemporaryFolder();

	@AfterClass
	public static void shutdown() {
		listhackInterfaceTest.shutdown();
	}

	/**
	 * A login name ending in "#" (a Basic login that failed at the moderate level) is filtered
	 * without a licence; its Default policy blocks Gambling (category 1). Any request that got
	 * through would go to an upstream proxy port on 127.0.0.1 where nothing listens.
	 */
	@Test
	public void aBlockedCategoryGetsTheDenyPageThroughTheProxy() throws Exception {
		String root = temp.getRoot().getPath();
		listhackInterfaceTest.install(temp.getRoot(), true);
		File db = new File(utilProductPaths.getDbDirectory());
		int proxyPort = cfsTest.freePort();
		Files.write(new File(db, "cfs.cfg").toPath(), ("SAP_PROXY_PORT=" + proxyPort + "\nLOGGER_MODE=local\n"
				+ "SAP_PROXY_CHAIN=true\nSAP_PROXY_CHAIN_HOST=127.0.0.1\nSAP_PROXY_CHAIN_PORT=" + cfsTest.freePort() + "\n").getBytes());
		Files.write(new File(db, "proxy.cfg").toPath(), "username_setting=moderate\n".getBytes());
		Files.write(new File(db, "policies.xml").toPath(), ("<top><new class=\"wc.utils.policy.policyDataBlock\">"
				+ "<set uid=\"Default\"/><method setField=\"1=1\"/><add group=\"1\"/><set blockOrAllow=\"BLOCK\"/></new></top>").getBytes());

		cfsCfgMaster master = new ConfigMasterLoader(root, "cfs.cfg");
		master.loadBaseline();
		master.loadConfig();
		ReportWriter.configMaster = master;
		listhackInterface.getInstance().reload();
		listhackInterface.getInstance().startUp();
		ProxyListenerThread listener = new ProxyListenerThread(new ReportWriter());
		listener.initSapProxy();
		new Thread(listener).start();
		for (int i = 0; i < 50; i++) {
			try (Socket probe = new Socket("127.0.0.1", proxyPort)) {
				break;
			} catch (Exception notYet) {
				Thread.sleep(100);
			}
		}

		String login = "Proxy-Authorization: Basic " + Base64.getEncoder().encodeToString("bob:secret".getBytes()) + "\r\n";
		String reply = cfsTest.send(proxyPort, "GET http://www.casino.example/play HTTP/1.1\r\nHost: www.casino.example\r\n" + login
				+ "Connection: close\r\n\r\n");
		assertTrue(reply, reply.startsWith("HTTP/1.0 403 Forbidden") && reply.contains("<b>bob#</b> was denied access to")
				&& reply.contains("www.casino.example/play") && reply.contains("Gambling"));

		reply = cfsTest.send(proxyPort, "GET http://news.example/ HTTP/1.1\r\nHost: news.example\r\n" + login + "Connection: close\r\n\r\n");
		assertTrue(reply, !reply.contains(" 403 "));
	}
}
