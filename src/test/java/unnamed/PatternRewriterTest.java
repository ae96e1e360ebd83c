package unnamed;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import wc.cf.server.cfsTest;

/** Safe search through the proxy: ClientProxyHandler's cookie rules and Google's safe=strict. */
public class PatternRewriterTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/** Starts the proxy as cfs does, on cfs.cfg's and proxy.cfg's extra lines; returns its port once it accepts. */
	static int startProxy(File root, String cfg, String proxyCfg) throws Exception {
		File db = new File(root, "wc/cf/db");
		db.mkdirs();
		new File(root, "wc/cf/log").mkdirs();
		int port = cfsTest.freePort();
		Files.write(new File(db, "cfs.cfg").toPath(), ("SAP_PROXY_PORT=" + port + "\nLOGGER_MODE=local\n" + cfg).getBytes());
		Files.write(new File(db, "proxy.cfg").toPath(), proxyCfg.getBytes());
		ProxyListenerThreadTest.startProxy(root.getPath());
		for (int i = 0; i < 50; i++) {
			try (Socket probe = new Socket("127.0.0.1", port)) {
				break;
			} catch (Exception notYet) {
				Thread.sleep(100);
			}
		}
		return port;
	}

	/** The request head the upstream proxy gets for a browser's request through the proxy. */
	private static String relayed(int proxyPort, ServerSocket upstream, String request) throws Exception {
		try (Socket browser = new Socket("127.0.0.1", proxyPort)) {
			browser.getOutputStream().write(request.getBytes());
			try (Socket in = upstream.accept()) {
				ByteArrayOutputStream head = new ByteArrayOutputStream();
				InputStream from = in.getInputStream();
				while (!head.toString().endsWith("\r\n\r\n")) {
					head.write(from.read());
				}
				in.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes());
				return head.toString();
			}
		}
	}

	@Test
	public void searchesGoUpstreamWithSafeSearchForced() throws Exception {
		try (ServerSocket upstream = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			upstream.setSoTimeout(5000);
			int port = startProxy(temp.getRoot(), "SAFE_SEARCH=true\nSAP_PROXY_CHAIN=true\nSAP_PROXY_CHAIN_HOST=127.0.0.1\n"
					+ "SAP_PROXY_CHAIN_PORT=" + upstream.getLocalPort() + "\n", "username_setting=off\n");
			String bing = relayed(port, upstream, "GET http://www.bing.com/search?q=x HTTP/1.1\r\nHost: www.bing.com\r\n"
					+ "Cookie: SRCHHPGUSR=NEWWND=0&adlt=off&A=1\r\nConnection: close\r\n\r\n");
			assertTrue(bing, bing.contains("Cookie: SRCHHPGUSR=NEWWND=0&ADLT=STRICT&A=1\r\n"));
			String google = relayed(port, upstream, "GET http://www.google.com/search?q=x HTTP/1.1\r\nHost: www.google.com\r\n"
					+ "Connection: close\r\n\r\n");
			assertTrue(google, google.startsWith("GET http://www.google.com/search?q=x&safe=strict HTTP/1.1\r\n"));
		}
	}
}
