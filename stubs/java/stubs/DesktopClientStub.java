// Stand-in for the desktop client: listens on TCP 7996 and answers the client finder's probe.
package stubs;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Answers the probe "7996" with "7996 netstatp <user name>", the reply the client finder looks
 * for; anything else gets "unknown request".
 */
public class DesktopClientStub implements Runnable {

	private final ServerSocket server;
	private int probes = 0;

	public DesktopClientStub(String address, int port) throws Exception {
		server = new ServerSocket(port, 10, InetAddress.getByName(address));
	}

	public synchronized int getProbes() {
		return probes;
	}

	@Override
	public void run() {
		while (!server.isClosed()) {
			try (Socket client = server.accept()) {
				InputStream in = client.getInputStream();
				byte[] buffer = new byte[4096];
				int count = in.read(buffer);
				String probe = (count > 0) ? new String(buffer, 0, count).trim() : "";
				synchronized (this) {
					probes++;
				}
				OutputStream out = client.getOutputStream();
				out.write((probe.equals("7996") ? "7996 netstatp " + System.getProperty("user.name") : "unknown request").getBytes());
				out.flush();
			}
			catch (Exception e) {
				// closed, or the prober went away
			}
		}
	}

	public void close() throws Exception {
		server.close();
	}

	public static void main(String[] args) throws Exception {
		DesktopClientStub stub = new DesktopClientStub(args.length > 0 ? args[0] : "127.0.0.1", 7996);
		System.out.println("desktop client stand-in on " + (args.length > 0 ? args[0] : "127.0.0.1") + ":7996");
		stub.run();
	}
}
