package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import wc.cf.server.cfsTest;
import wc.jetty.jal.jalProxy;
import wc.utils.array.array;

public class UserCacheTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/** With caching switched on in the settings page, an NTLM login through the proxy shows on the cache page; an ignored name does not. */
	@Test
	public void aLoginThroughTheProxyIsCachedUnlessIgnored() throws Exception {
		int port = PatternRewriterTest.startProxy(temp.getRoot(), "SAP_DOMAIN_NAME=EXAMPLE\nSAP_SERVER_NAME=PROXY\n", "username_setting=moderate\n");
		array.getInstance().init(new ReportWriter());
		HashMap<String, String> form = new HashMap<String, String>();
		form.put("usernamecache", "enabled");
		form.put("usernamecacheignore", "EXAMPLE\\guest");
		new jalProxy("php1").setLoginNameCaching(form);

		String site = "127.0.0.1:" + cfsTest.freePort();
		new ProxyConnectionTester("127.0.0.1", port, site, "/", temp.newFile("guest").getPath(), "guest", "x", "EXAMPLE").run();
		assertFalse(new jalProxy("php1").getUserNameCache().contains("guest"));
		new ProxyConnectionTester("127.0.0.1", port, site, "/", temp.newFile("alice").getPath(), "alice", "x", "EXAMPLE").run();
		assertTrue(new jalProxy("php1").getUserNameCache().contains("EXAMPLE\\alice"));
	}
}
