package wc.jetty.jal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mortbay.jetty.Server;
import org.mortbay.xml.XmlConfiguration;

import unnamed.FileUtil;
import wc.cf.server.cfsCfgMaster;
import wc.utils.utilProductPaths;

public class jalPageTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/** The example page calls jalCommon, jalJobqueue and jalReportsTimeframeFilter through Quercus in the server's Jetty. */
	@Test
	public void examplePageAnswersThroughTheJalClasses() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		cfsCfgMaster cfg = new cfsCfgMaster(temp.getRoot().getPath(), "cfs.cfg");
		cfg.loadBaseline();
		new FileUtil().writeFile(utilProductPaths.createDbPath("cfs.cfg"), "JETTY_PORT=" + port + "\n", true);
		cfg.loadConfig();
		File page = new File(utilProductPaths.createJettyInterfacePath("index.php"));
		page.getParentFile().mkdirs();
		Files.copy(new File("sample/jetty/interface/index.php").toPath(), page.toPath());

		assertTrue(FileUtil.createJettyConfig(1, "127.0.0.1", "cf"));
		Server server = new Server();
		new XmlConfiguration(new FileInputStream(utilProductPaths.createRootPath("jetty/etc/jetty.xml"))).configure(server);
		server.start();
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/index.php").openConnection();
			String body;
			try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
				body = new String(in.readAllBytes(), "UTF-8");
			}
			assertTrue(body, body.contains("version: \n"));
			String queue = body.substring(body.indexOf("job queue: ") + 11, body.indexOf("\n", body.indexOf("job queue: ")));
			assertEquals(body, 1, new JSONArray(queue).length());
			assertEquals("127.0.0.1", new JSONArray(queue).getJSONObject(0).getString("member"));
			JSONObject filter = new JSONObject(body.substring(body.indexOf("weekdays filter: ") + 17).trim());
			assertFalse(filter.getBoolean("grid8"));
			assertTrue(filter.getBoolean("grid" + (24 + 8)));
		} finally {
			server.stop();
		}
	}
}
