package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;


public class NtlmMessageTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private static RemoteResponse exchange(SocketConnection connection, String request) throws Exception {
		ConnectionWriter out = connection.getWriter();
		out.writeBytes(request.getBytes(), request.length());
		out.flush();
		ConnectionReader in = connection.getReader();
		RemoteResponse response = HttpMessageReader.readMessage(in, true);
		return response;
	}

	@Test
	public void proxyAsksForLoginAndTakesTheUserFromBasicNtlmOrBypassList() throws Exception {
		String root = temp.getRoot().getPath();
		File db = new File(root, "wc/cf/db");
		File logDir = new File(root, "wc/cf/log");
		db.mkdirs();
		logDir.mkdirs();
		int proxyPort;
		try (ServerSocket socket = new ServerSocket(0)) {
			proxyPort = socket.getLocalPort();
		}
		Files.write(new File(db, "proxybypass.xml").toPath(), ("<bypass><configured><entry><set url=\"127.0.0.*\"/>"
				+ "<set useragent=\"Updater*\"/><set reason=\"4\"/></entry></configured></bypass>").getBytes());
		Files.write(new File(db, "cfs.cfg").toPath(), ("SAP_PROXY_PORT=" + proxyPort
				+ "\nLOGGER_MODE=local\nSAP_DOMAIN_NAME=EXAMPLE\nSAP_SERVER_NAME=PROXY\n").getBytes());
		HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		web.createContext("/", exchange -> {
			byte[] body = "hello".getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		web.start();
		String site = "http://127.0.0.1:" + web.getAddress().getPort() + "/";
		String head = "GET " + site + " HTTP/1.1\r\nHost: 127.0.0.1\r\nProxy-Connection: keep-alive\r\n";
		try {
			ProxyListenerThreadTest.startProxy(root);
			ClientProxyHandler.loginNameEnabled = true;

			// no credentials: 407 offering NTLM and Basic
			SocketConnection connection = null;
			for (int i = 0; i < 50 && connection == null; i++) {
				try {
					connection = new SocketConnection(new Socket("127.0.0.1", proxyPort));
				} catch (Exception notYet) {
					Thread.sleep(100);
				}
			}
			RemoteResponse response = exchange(connection, head + "\r\n");
			assertTrue(response.getStatusLine(), response.getStatusLine().startsWith("HTTP/1.1 407 "));
			assertTrue(response.getHeaders("Proxy-Authenticate").toString(),
					response.getHeaders("Proxy-Authenticate").contains("NTLM"));

			// NTLM, as the first commit's tester does it: type 1 gets the type 2 challenge, type 3 names the user
			File saved = temp.newFile("saved.txt");
			new ProxyConnectionTester("127.0.0.1", proxyPort, "127.0.0.1:" + web.getAddress().getPort(), "/",
					saved.getPath(), "alice", "not checked", "EXAMPLE").run();
			String page = new String(Files.readAllBytes(saved.toPath()));
			assertTrue(page, page.startsWith("HTTP/1.1 200") && page.endsWith("hello"));

			// a host and user agent on the bypass list need no login
			response = exchange(new SocketConnection(new Socket("127.0.0.1", proxyPort)),
					head + "User-Agent: Updater/2\r\nConnection: close\r\n\r\n");
			assertEquals("200", response.getStatusCode());

			// Basic: with no directory the check fails, so at the moderate level the user is logged as "bob#"
			connection = new SocketConnection(new Socket("127.0.0.1", proxyPort));
			response = exchange(connection, head + "Proxy-Authorization: Basic "
					+ Base64.getEncoder().encodeToString("bob:secret".getBytes()) + "\r\nConnection: close\r\n\r\n");
			assertEquals("200", response.getStatusCode());

			File log = new File(logDir, "proxy" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".txt");
			String text = "";
			for (int i = 0; i < 50 && !(text.contains("bob#") && text.contains("EXAMPLE\\alice") && text.contains("bypassed")); i++) {
				Thread.sleep(100);
				text = log.exists() ? new String(Files.readAllBytes(log.toPath())) : "";
			}
			assertTrue(text, text.contains("EXAMPLE\\alice") && text.contains("bob#") && text.contains("bypassed"));
		} finally {
			web.stop(0);
		}
	}

	@Test
	public void type3CarriesTheNtlmResponseToTheChallenge() {
		// MS-NLMP 4.2.2 NTLM v1 sample: password "Password", server challenge 0123456789abcdef
		NtlmType3Message type3 = new NtlmType3Message();
		type3.setUser("User");
		type3.setDomain("Domain");
		type3.setPassword("Password");
		type3.setChallenge(NtlmCodec.hexToBytes("0x0123456789abcdef"));
		type3.getFlags().setValue(NtlmMessage.UNICODE);
		String encoded = type3.encode();
		byte[] data = Base64.getDecoder().decode(encoded);
		int offset = NtlmCodec.fromLittleEndian(NtlmCodec.copyRange(data, 24, 4));
		assertArrayEquals(NtlmCodec.hexToBytes("0x67c43011f30298a2ad35ece64f16331c44bdbed927841f94"),
				NtlmCodec.copyRange(data, offset, 24));
		NtlmType3Message parsed = (NtlmType3Message) NtlmMessage.parse(encoded);
		assertEquals("Domain", parsed.getDomain());
		assertEquals("User", parsed.getUser());
	}
}
