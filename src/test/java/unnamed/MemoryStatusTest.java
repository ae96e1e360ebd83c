package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class MemoryStatusTest {

	/**
	 * ReportRequestWorker passes (mail server, port text, sender, admin, user, password); the
	 * mail must go from the sender to the admin through that server.
	 */
	@Test
	public void outOfMemoryMailGoesToTheAdministrator() throws Exception {
		final List<String> seen = new ArrayList<String>();
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		Thread smtp = new Thread() {
			public void run() {
				try (Socket s = server.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
					PrintWriter out = new PrintWriter(s.getOutputStream(), true);
					out.print("220 test\r\n");
					out.flush();
					String line;
					boolean data = false;
					while ((line = in.readLine()) != null) {
						seen.add(line);
						if (data) {
							if (line.equals(".")) {
								data = false;
								out.print("250 queued\r\n");
							}
						} else if (line.equals("DATA")) {
							data = true;
							out.print("354 go\r\n");
						} else if (line.startsWith("EHLO")) {
							out.print("250-test\r\n250 OK\r\n");
						} else if (line.equals("QUIT")) {
							out.print("221 bye\r\n");
						} else {
							out.print("250 OK\r\n");
						}
						out.flush();
					}
				} catch (Exception e) {
					// test fails below
				}
			}
		};
		smtp.start();
		MemoryStatus.getInstance().notifyOutOfMemory("Report Error", "out of memory", "127.0.0.1",
				String.valueOf(server.getLocalPort()), "cf@example.com", "admin@example.com", "NOT_SET", "NOT_SET");
		smtp.join(10000);
		server.close();
		assertTrue(MemoryStatus.isNotified());
		assertTrue(MemoryStatus.isNotReady());
		assertEquals("MAIL FROM:<cf@example.com>", seen.get(1));
		assertEquals("RCPT TO:<admin@example.com>", seen.get(2));
		assertTrue(seen.contains("Subject: Report Error"));
		assertTrue(seen.contains("out of memory"));
	}
}
