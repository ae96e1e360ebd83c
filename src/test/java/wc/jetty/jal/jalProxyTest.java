package wc.jetty.jal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

import unnamed.ClientProxyHandler;
import unnamed.FileUtil;
import unnamed.PacFileManager;
import unnamed.ReportWriter;
import wc.cf.server.cfsCfgMaster;
import wc.proxy.proxyThreads;
import wc.utils.array.array;
import wc.utils.utilProductPaths;

public class jalProxyTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private cfsCfgMaster cfg;

	@Before
	public void install() {
		cfg = new cfsCfgMaster(temp.getRoot().getPath(), "cfs.cfg");
		cfg.loadBaseline();
		cfg.loadConfig();
		ReportWriter.configMaster = cfg;
		array.getInstance().init(new ReportWriter());
	}

	/** J17: the NTLM names and the upstream proxy are saved to cfs.cfg and read back by cfgGet. */
	@Test
	public void proxySettingsAreSaved() {
		HashMap<String, String> form = new HashMap<String, String>();
		form.put("domainName", "EXAMPLE");
		form.put("proxyChain", "true");
		form.put("proxyChainServer", "127.0.0.1");
		form.put("proxyChainPort", "3128");
		assertTrue(new jalProxy("php1").setProxySettings(form));

		assertEquals("EXAMPLE", jalProxy.cfgGet("domainName"));
		assertEquals(Integer.valueOf(3128), jalProxy.cfgGet("proxyChainPort"));
		String saved = new FileUtil().readFile(utilProductPaths.createDbPath("cfs.cfg"));
		assertTrue(saved, saved.contains("SAP_PROXY_CHAIN_HOST=127.0.0.1"));
	}

	/** J18: the PAC file sends the listed URLs direct and the rest through the proxies. */
	@Test
	public void pacFileIsWritten() throws Exception {
		HashMap<String, String> form = new HashMap<String, String>();
		form.put("proxies", "127.0.0.1:8080\r\n");
		form.put("urls", "intranet.example\r\n");
		form.put("session", "php1");
		assertTrue(new jalProxy("php1").setPacFile(form));

		String pac = new String(Files.readAllBytes(new File(PacFileManager.pacFilePathGet()).toPath()));
		assertTrue(pac, pac.contains("PROXY 127.0.0.1:8080") && pac.contains("intranet.example"));
		assertTrue(new String(Files.readAllBytes(new File(PacFileManager.proxySettingsPathGet()).toPath())).contains("intranet.example"));
	}

	/** J20: the appliance network settings are changed and the network restarted, on the stand-in folder and commands. */
	@Test
	public void networkSettingsAreAppliedToTheStandIn() throws Exception {
		File net = temp.newFolder("net");
		stubs.NetworkStub.main(new String[] { "setup", net.getPath(), utilProductPaths.getDbDirectory() });
		jalProxy page = new jalProxy("php1");
		assertEquals("192.168.10.1", new JSONObject(page.getNetworkSettings()).getString("ip_address"));

		HashMap<String, String> form = new HashMap<String, String>();
		form.put("networkHostname", "filter1");
		form.put("lipaddr", "192.168.30.1");
		form.put("lsubnet", "");
		for (String key : new String[] { "dnsdomain", "dns1", "dns2", "dns3", "bootProtocol", "wanIpAddress", "wanSubnetMask", "wanGateway" }) {
			form.put(key, "");
		}
		assertEquals(0, page.setNetworkSettings(form));

		JSONObject read = new JSONObject(page.getNetworkSettings());
		assertEquals("192.168.30.1", read.getString("ip_address"));
		assertEquals("filter1", read.getString("network_hostname"));
		assertTrue(new String(Files.readAllBytes(new File(net, "state").toPath())).contains("eth0 192.168.30.1/"));
	}

	/** J22: the proxy test fetches the page through the download proxy (a local server standing in for proxy and site). */
	@Test
	public void proxyTestFetchesThroughTheDownloadProxy() throws Exception {
		final String[] asked = new String[1];
		HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		proxy.createContext("/", exchange -> {
			asked[0] = exchange.getRequestURI().toString();
			byte[] body = "<html>hello</html>".getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		proxy.start();
		try {
			new FileUtil().writeFile(utilProductPaths.createDbPath("cfs.cfg"),
					"LIST_HTTP_PROXY_HOST=127.0.0.1\nLIST_HTTP_PROXY_PORT=" + proxy.getAddress().getPort() + "\n", true);
			cfg.loadConfig();
			JSONObject out = new JSONObject(new jalProxy("php1").getProxyTestResponse("127.0.0.1:9/page?x=1"));
			assertEquals("127.0.0.1", out.getString("dns"));
			String response = out.getString("response");
			assertTrue(response, response.startsWith("HTTP/1.1 200 OK") && response.endsWith("\r\n\r\n<html>hello</html>"));
			assertTrue(asked[0], asked[0].endsWith("/page?x=1"));
			assertTrue(!new File(utilProductPaths.createDbPath("php1.html")).exists());
		} finally {
			proxy.stop(0);
		}
	}

	/** Raising the thread limit on the settings page resizes the proxy's thread pool. */
	@Test
	public void aHigherThreadLimitResizesThePool() {
		HashMap<String, String> form = new HashMap<String, String>();
		form.put("threadLimit", "100");
		assertTrue(new jalProxy("php1").setProxySettings(form));
		form.put("threadLimit", "1000");
		assertTrue(new jalProxy("php1").setProxySettings(form));
		assertEquals(1000, proxyThreads.getInstance().threadPoolGet().getPool().getMaximumPoolSize());
	}

	/** "Timeout only when idle" is turned off again by saving the page with its box unchecked. */
	@Test
	public void idleOnlyTimeoutCanBeTurnedOff() {
		HashMap<String, String> form = new HashMap<String, String>();
		form.put("usernamecacheidletimeoutonly", "on");
		new jalProxy("php1").setLoginNameCaching(form);
		form.remove("usernamecacheidletimeoutonly");
		new jalProxy("php1").setLoginNameCaching(form);
		assertEquals("disabled", jalProxy.cfgGet("loginnameIdleTimeout"));
	}

	/** A cached login whose name holds an underscore is listed as a login, not as an error. */
	@Test
	public void aCachedNameWithAnUnderscoreIsListed() {
		ClientProxyHandler.userCacheEnabled = true;
		try {
			ClientProxyHandler.userCache.put("10.0.0.5", "EXAMPLE\\john_smith");
			String page = new jalProxy("php1").getUserNameCache();
			assertTrue(page, page.contains("<SPAN CLASS=body1>EXAMPLE\\john_smith</SPAN>") && !page.contains("body1error"));
		} finally {
			ClientProxyHandler.userCacheEnabled = false;
		}
	}
}
