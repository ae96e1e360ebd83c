package wc.cf.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.ListServer;

/** cfs.main on a copy of the sample installation, in a child JVM. */
public class cfsTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/** A loopback port nothing listens on. */
	public static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** What the loopback port answers to the request; "" while nothing listens there. */
	public static String send(int port, String request) throws Exception {
		try (Socket socket = new Socket("127.0.0.1", port)) {
			socket.setSoTimeout(5000);
			socket.getOutputStream().write(request.getBytes());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			InputStream in = socket.getInputStream();
			byte[] buffer = new byte[4096];
			try {
				for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
					out.write(buffer, 0, n);
				}
			} catch (Exception timedOut) {
			}
			return out.toString();
		} catch (java.net.ConnectException notYet) {
			return "";
		}
	}

	public static String read(File file) throws Exception {
		return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
	}

	/** A copy of the sample installation at root. */
	public static void copySample(File root) throws Exception {
		Path sample = new File("sample").toPath();
		try (Stream<Path> files = Files.walk(sample)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Path to = root.toPath().resolve(sample.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(to);
				} else {
					Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		new File(root, "wc/cf/log").mkdirs();
	}

	/** cfs.main on the installation at root, in a child JVM. */
	public static Process start(File root) throws Exception {
		return new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), "wc.cf.server.cfs", "x", root.getPath(), "cfs.cfg", "0")
				.directory(root).redirectErrorStream(true).start();
	}

	/** A copy of the sample installation with the list of this month and the web port set; returns the web port. */
	private int install(File root) throws Exception {
		copySample(root);
		SimpleDateFormat month = new SimpleDateFormat("yyyyMM'01'");
		month.setTimeZone(TimeZone.getTimeZone("GMT"));
		Files.write(new File(root, "wc/cf/db/plugins/vendor.war").toPath(), ListServer.archive(month.format(new Date())));
		int webPort = freePort();
		File cfg = new File(root, "wc/cf/db/cfs.cfg");
		Files.write(cfg.toPath(), read(cfg).replaceAll("(?m)^JETTY_PORT=.*$", "JETTY_PORT=" + webPort).getBytes());
		return webPort;
	}

	/** Reads the server's output up to "ready". */
	private static void awaitReady(Process server) throws Exception {
		BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
		String line = out.readLine();
		while (line != null && !line.equals("ready")) {
			line = out.readLine();
		}
		assertEquals("ready", line);
	}

	/** The page's answer once it holds the text (polled while the server starts). */
	private static String page(int webPort, String path, String text) throws Exception {
		String page = "";
		for (int i = 0; i < 100 && !page.contains(text); i++) {
			Thread.sleep(100);
			page = send(webPort, "GET " + path + " HTTP/1.0\r\nHost: 127.0.0.1\r\n\r\n");
		}
		return page;
	}

	/**
	 * Started on the sample installation, the server logs "Started", filters and logs a browser
	 * request through its proxy (its Default policy set to block Gambling; anything let through
	 * goes to a proxy port on 127.0.0.1 where nothing listens), answers the example PHP page, and
	 * logs "Stopped" when it is stopped.
	 */
	@Test
	public void startsTheSampleInstallation() throws Exception {
		File root = temp.newFolder("root");
		int webPort = install(root);
		File policies = new File(root, "wc/cf/db/policies.xml");
		Files.write(policies.toPath(), read(policies).replace("<set blockOrAllow=", "<method setField=\"1=1\"/><set blockOrAllow=").getBytes());
		int proxyPort = freePort();
		File cfg = new File(root, "wc/cf/db/cfs.cfg");
		Files.write(cfg.toPath(), (read(cfg).replaceAll("(?m)^SAP_PROXY_PORT=.*$", "SAP_PROXY_PORT=" + proxyPort)
				+ "SAP_PROXY_CHAIN=true\nSAP_PROXY_CHAIN_HOST=127.0.0.1\nSAP_PROXY_CHAIN_PORT=" + freePort() + "\n").getBytes());

		Process server = start(root);
		try {
			awaitReady(server);
			File log = new File(root, "wc/cf/log");
			assertTrue(read(new File(log, "eventlog.html")).contains("Started"));

			String login = "Proxy-Authorization: Basic " + Base64.getEncoder().encodeToString("bob:secret".getBytes()) + "\r\n";
			String reply = "";
			for (int i = 0; i < 100 && reply.isEmpty(); i++) {
				Thread.sleep(100);
				reply = send(proxyPort, "GET http://www.casino.example/play HTTP/1.1\r\nHost: www.casino.example\r\n" + login
						+ "Connection: close\r\n\r\n");
			}
			assertTrue(reply, reply.contains(" 403 ") && reply.contains("Gambling"));
			File proxyLog = new File(log, "proxy" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".txt");
			for (int i = 0; i < 50 && !read(proxyLog).contains("www.casino.example/play"); i++) {
				Thread.sleep(100);
			}
			assertTrue(read(proxyLog), read(proxyLog).contains("bob# [") && read(proxyLog).contains("www.casino.example/play"));

			String page = page(webPort, "/index.php", "job running");
			assertTrue(page, page.contains("product: " + cfsVersion.getName()) && page.contains("job running: none"));
		} finally {
			server.destroy();
			server.waitFor(20, TimeUnit.SECONDS);
			server.destroyForcibly();
		}
		assertTrue(read(new File(root, "wc/cf/log/eventlog.html")).contains("Stopped"));
	}

	/** With the sample's proxy off the server still loads the URL lists: a page checks a URL through jalCategories. */
	@Test
	public void loadsTheListsWithTheProxyOff() throws Exception {
		File root = temp.newFolder("root");
		int webPort = install(root);
		Files.write(new File(root, "jetty/interface/check.php").toPath(), ("<?php import java.util.HashMap; import wc.jetty.jal.jalCategories;\n"
				+ "$form = new HashMap(); $form->put(\"url\", \"http://www.casino.example/\");\n"
				+ "$page = new jalCategories(); echo $page->getCustomCategories(), $page->checkUrl($form); ?>").getBytes());
		Process server = start(root);
		try {
			awaitReady(server);
			String page = page(webPort, "/check.php", "Gambling");
			assertTrue(page, page.contains("\"WARNING\":\"NO_CUSTOM\"") && page.contains("\"category\":\"Gambling\""));
		} finally {
			server.destroy();
			server.waitFor(20, TimeUnit.SECONDS);
			server.destroyForcibly();
		}
	}

	@Test
	public void withoutConfigurationItExitsWith1() throws Exception {
		File root = temp.newFolder("empty");
		new File(root, "wc/cf/log").mkdirs();
		Process server = start(root);
		server.getInputStream().readAllBytes();
		assertTrue(server.waitFor(30, TimeUnit.SECONDS));
		assertEquals(1, server.exitValue());
		assertTrue(read(new File(root, "wc/cf/log/eventlog.html")).contains("Unable to get the configuration. Stopped."));
	}
}
