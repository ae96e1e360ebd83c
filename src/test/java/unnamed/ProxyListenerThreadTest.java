package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

import wc.cf.server.cfsCfgMaster;
import wc.cf.server.cfsTest;
import wc.utils.logging.logging;

public class ProxyListenerThreadTest {

	@ClassRule
	public static TemporaryFolder temp = new TemporaryFolder();

	private static File logDir;
	private static int proxyPort;
	private static int webPort;
	private static HttpServer web;

	private static boolean accepts(int port) {
		try (Socket socket = new Socket("127.0.0.1", port)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Sends raw bytes to the proxy and reads what comes back. */
	private static String send(int port, String request) throws Exception {
		try (Socket socket = new Socket("127.0.0.1", port)) {
			socket.setSoTimeout(3000);
			socket.getOutputStream().write(request.getBytes());
			return readAll(socket.getInputStream());
		}
	}

	/** Reads until the stream ends, the text ends the page of the site (plain or chunked) or 3 s pass. */
	private static String readAll(InputStream in) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		try {
			for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
				out.write(buffer, 0, n);
				if (out.toString().endsWith("hello") || out.toString().endsWith("\r\n0\r\n\r\n")) {
					break;
				}
			}
		} catch (Exception timedOut) {
		}
		return out.toString();
	}

	/** Starts the proxy of the installation at root as cfs does. */
	static void startProxy(String root) throws Exception {
		cfsCfgMaster master = new ConfigMasterLoader(root, "cfs.cfg");
		master.loadBaseline();
		master.loadConfig();
		logging.getInstance().startProxy(master.getLocalProxyPort());
		ReportWriter.configMaster = master;
		ProxyListenerThread listener = new ProxyListenerThread(new ReportWriter());
		listener.initSapProxy();
		new Thread(listener).start();
	}

	@BeforeClass
	public static void startProxyAsCfsDoes() throws Exception {
		String root = temp.getRoot().getPath();
		File db = new File(root, "wc/cf/db");
		logDir = new File(root, "wc/cf/log");
		db.mkdirs();
		logDir.mkdirs();
		proxyPort = cfsTest.freePort();
		Files.write(new File(db, "cfs.cfg").toPath(), ("SAP_PROXY_PORT=" + proxyPort + "\nLOGGER_MODE=local\n").getBytes());
		Files.write(new File(db, "proxy.cfg").toPath(), "username_setting=off\n".getBytes());

		web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		web.createContext("/", exchange -> {
			byte[] body = "hello".getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		// A chunked body naming the port the proxy's server connection came from
		web.createContext("/chunked", exchange -> {
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write(("port=" + exchange.getRemoteAddress().getPort() + ";").getBytes());
			exchange.getResponseBody().write(new String(new char[10000]).replace('\0', 'x').getBytes());
			exchange.getResponseBody().write("hello".getBytes());
			exchange.close();
		});
		web.start();
		webPort = web.getAddress().getPort();

		startProxy(root);
		for (int i = 0; i < 50 && !accepts(proxyPort); i++) {
			Thread.sleep(100);
		}
	}

	@AfterClass
	public static void stopWebServer() {
		web.stop(0);
	}

	@Test
	public void proxiesTunnelsAndAnswersErrorsAsCfsStartsIt() throws Exception {
		String site = "http://127.0.0.1:" + webPort + "/";
		String reply = send(proxyPort, "GET " + site + " HTTP/1.1\r\nHost: 127.0.0.1:" + webPort + "\r\nConnection: close\r\n\r\n");
		assertTrue(reply, reply.startsWith("HTTP/1.1 200") && reply.contains("Via: 1.1 NProxy") && reply.endsWith("hello"));

		File log = new File(logDir, "proxy" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".txt");
		for (int i = 0; i < 50 && !(log.exists() && new String(Files.readAllBytes(log.toPath())).contains(site)); i++) {
			Thread.sleep(100);
		}
		assertTrue(log.getPath(), new String(Files.readAllBytes(log.toPath())).contains(site));

		try (Socket tunnel = new Socket("127.0.0.1", proxyPort)) {
			tunnel.setSoTimeout(3000);
			OutputStream out = tunnel.getOutputStream();
			out.write(("CONNECT 127.0.0.1:" + webPort + " HTTP/1.1\r\nHost: 127.0.0.1:" + webPort + "\r\n\r\n").getBytes());
			byte[] head = new byte[200];
			String established = new String(head, 0, tunnel.getInputStream().read(head));
			assertTrue(established, established.startsWith("HTTP/1.1 200 Connection Established"));
			out.write("GET / HTTP/1.1\r\nHost: 127.0.0.1\r\nConnection: close\r\n\r\n".getBytes());
			String tunnelled = readAll(tunnel.getInputStream());
			assertTrue(tunnelled, tunnelled.startsWith("HTTP/1.1 200") && tunnelled.endsWith("hello"));
		}

		String closed = "http://127.0.0.1:" + cfsTest.freePort() + "/";
		reply = send(proxyPort, "GET " + closed + " HTTP/1.1\r\nHost: x\r\nConnection: close\r\n\r\n");
		assertTrue(reply, reply.contains(" 404 ") && reply.contains("Could not connect to " + closed));

		reply = send(proxyPort, "GET http://127.0.0.1:" + proxyPort + "/ HTTP/1.1\r\nHost: x\r\nConnection: close\r\n\r\n");
		assertTrue(reply, reply.contains("404 Server Not Found") && reply.contains("Could not connect to server"));

		ClientProxyHandler.loginNameEnabled = true;
		try {
			reply = send(proxyPort, "GET " + site + " HTTP/1.1\r\nHost: 127.0.0.1:" + webPort + "\r\nConnection: close\r\n\r\n");
			assertTrue(reply, reply.contains(" 407 ") && reply.contains("Proxy-Authenticate"));
		} finally {
			ClientProxyHandler.loginNameEnabled = false;
		}
	}

	/** A chunked body comes through whole, and a second request of the browser reuses the server connection. */
	@Test
	public void relaysChunkedBodiesAndKeepsTheServerConnection() throws Exception {
		try (Socket browser = new Socket("127.0.0.1", proxyPort)) {
			browser.setSoTimeout(3000);
			String[] bodies = new String[2];
			for (int i = 0; i < 2; i++) {
				browser.getOutputStream().write(("GET http://127.0.0.1:" + webPort + "/chunked HTTP/1.1\r\nHost: 127.0.0.1:" + webPort + "\r\n\r\n").getBytes());
				String reply = readAll(browser.getInputStream());
				assertTrue(reply, reply.startsWith("HTTP/1.1 200") && reply.endsWith("0\r\n\r\n"));
				bodies[i] = reply.substring(reply.indexOf("\r\n\r\n"));
				assertEquals(10000, bodies[i].replaceAll("[^x]", "").length());
			}
			assertEquals(bodies[0].replaceAll(";.*", ""), bodies[1].replaceAll(";.*", ""));
		}
	}
}
