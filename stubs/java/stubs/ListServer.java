// Stand-in for the remote URL list server: serves daily list archives over HTTP on 127.0.0.1.
package stubs;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import wc.utils.war.warFileHandler;

/**
 * Answers GET .../list-yyyyMMdd.war with the archive of that day, built from a small list: a
 * directory /Lists/yyyyMMdd with header.bin, type.txt and the list binary ("md5 of host,category
 * uid" lines). The list of the 1st of a month is the master: it carries all hosts and
 * Data/categories.xml; the other days add the host day<dd>.example (Gambling). Any other path
 * gets 404. Usage: ListServer [port] (default 8089).
 */
public class ListServer {

	/** Host and category uid of the master list. */
	private static final String[][] HOSTS = {
		{ "casino.example", "1" }, { "poker.example", "1" }, { "news.example", "2" }, { "daily.example", "2" } };

	/** Category uid and name. */
	private static final String[][] CATEGORIES = { { "1", "Gambling" }, { "2", "News" } };

	private HttpServer server;

	/** How many requests were answered. */
	public volatile int requests = 0;

	public ListServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	private void handle(HttpExchange exchange) throws IOException {
		requests++;
		String path = exchange.getRequestURI().getPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		byte[] body = null;
		if (exchange.getRequestMethod().equals("GET") && name.matches("list-\\d{8}\\.war")) {
			try {
				body = archive(name.substring(5, 13));
			} catch (ParseException e) {
				body = null;
			}
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}

	/**
	 * The list archive of the day (yyyyMMdd).
	 */
	public static byte[] archive(String day) throws IOException, ParseException {
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		f.setLenient(false);
		f.parse(day);
		boolean master = day.endsWith("01");
		String dir = "Lists/" + day + "/";
		File file = File.createTempFile("list-" + day, ".war");
		file.delete();
		warFileHandler war = new warFileHandler(file.getPath());
		try {
			put(war, dir + "header.bin", "date=" + day + "\nmaster=" + master + "\ncategories=" + master
					+ "\nprops=false\nextensions=false\nprotocols=false\n");
			put(war, dir + "type.txt", "STANDARD\n");
			StringBuilder list = new StringBuilder();
			if (master) {
				for (String[] host : HOSTS) {
					list.append(md5(host[0])).append(',').append(host[1]).append('\n');
				}
				StringBuilder xml = new StringBuilder("<top>\n");
				for (String[] c : CATEGORIES) {
					xml.append("\t<new class=\"wc.utils.list.internalCategoryData\">\n\t\t<set uid=\"").append(c[0])
							.append("\"/>\n\t\t<set name=\"").append(c[1]).append("\"/>\n\t\t<set displayName=\"")
							.append(c[1]).append("\"/>\n\t\t<set description=\"").append(c[1])
							.append(" sites\"/>\n\t\t<set fileName=\"").append(c[1]).append(".cfg\"/>\n\t</new>\n");
				}
				put(war, dir + "Data/categories.xml", xml.append("</top>\n").toString());
			} else {
				list.append(md5("day" + day.substring(6) + ".example")).append(",1\n");
			}
			put(war, dir + "wavecrest.bin", list.toString());
			war.close();
			return Files.readAllBytes(file.toPath());
		} finally {
			file.delete();
		}
	}

	private static void put(warFileHandler war, String name, String text) throws IOException {
		try (OutputStream out = war.openOutputStream("/" + name, true)) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}
	}

	private static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void main(String[] args) throws IOException {
		ListServer s = new ListServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		s.start();
		System.out.println("list server on http://127.0.0.1:" + s.getPort() + "/ at " + new Date());
	}
}
