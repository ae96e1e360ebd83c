package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mortbay.jetty.Server;
import org.mortbay.xml.XmlConfiguration;

import wc.cf.server.cfsCfgMaster;
import wc.utils.utilProductPaths;

public class FileUtilJettyTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/** The written jetty.xml, configured as the server start does, serves the sample PHP page and the array handler. */
	@Test
	public void jettyXmlServesPhpPage() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		String root = temp.getRoot().getPath();
		cfsCfgMaster cfg = new cfsCfgMaster(root, "cfs.cfg");
		cfg.loadBaseline();
		new FileUtil().writeFile(utilProductPaths.createDbPath("cfs.cfg"), "PROTOCOL_BLOCKING=true\nJETTY_PORT=" + port + "\n", true);
		cfg.loadConfig();
		File page = new File(utilProductPaths.createJettyInterfacePath("index.php"));
		page.getParentFile().mkdirs();
		Files.copy(new File("sample/jetty/interface/index.php").toPath(), page.toPath(), StandardCopyOption.REPLACE_EXISTING);

		assertTrue(FileUtil.createJettyConfig(1, "127.0.0.1", "cf"));
		Server server = new Server();
		new XmlConfiguration(new FileInputStream(utilProductPaths.createRootPath("jetty/etc/jetty.xml"))).configure(server);
		server.start();
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/").openConnection();
			String body;
			try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
				body = new String(in.readAllBytes(), "UTF-8");
			}
			assertTrue(body, body.startsWith("product: Brightpeak") && body.contains("protocol blocking: on")
					&& body.contains("max IDs of a report: 10000") && body.contains("list download queued: no"));
			// the array peers' file requests are answered too
			new FileUtil().writeFile(utilProductPaths.createDbPath("peer.txt"), "from the primary", true);
			try (InputStream in = new URL("http://127.0.0.1:" + port + "/array/file?path=db/peer.txt").openStream()) {
				assertEquals("from the primary", new String(in.readAllBytes(), "UTF-8"));
			}
		}
		finally {
			server.stop();
		}
	}
}
