package wc.jetty.jal;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

import unnamed.RequestBuilder;
import wc.cf.server.cfsCfgMaster;

public class jalProxyAuthManagerTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/** J19: the authentication manager data of another array member is fetched from that member's page. */
	@Test
	public void remoteMemberDataIsFetched() throws Exception {
		final String[] asked = new String[1];
		HttpServer member = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		member.createContext(RequestBuilder.AUTH_MANAGER_PATH, exchange -> {
			asked[0] = exchange.getRequestURI().getQuery();
			byte[] body = "{\"concerned\":[]}".getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		member.start();
		try {
			File db = new File(temp.getRoot(), "wc/cf/db");
			db.mkdirs();
			String entry = "\t<new class=\"wc.utils.array.arrayData\">\n\t\t<set uniqueName=\"%s\"/>\n\t\t<set server=\"127.0.0.1\"/>\n"
					+ "\t\t<set port=\"%d\"/>\n\t\t<set primary=\"%s\"/>\n\t\t<set local=\"%s\"/>\n\t</new>\n";
			Files.write(new File(db, "arrays.xml").toPath(), ("<TOP>\n" + String.format(entry, "prim", 1, "true", "true")
					+ String.format(entry, "sec", member.getAddress().getPort(), "false", "false") + "</TOP>\n").getBytes());
			cfsCfgMaster cfg = new cfsCfgMaster(temp.getRoot().getPath(), "cfs.cfg");
			cfg.loadBaseline();

			HashMap<String, String> form = new HashMap<String, String>();
			form.put("source", "sec");
			form.put("type", "concerned");
			assertEquals("{\"concerned\":[]}", jalProxy.getAuthenticationManagerData(form));
			assertEquals("type=concerned", asked[0]);
		} finally {
			member.stop(0);
		}
	}
}
