// Stand-in for the native packet reader: a TCP server on 127.0.0.1:7991 sending "clientIp,clientPort,destIp" lines.
package stubs;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Every line given to send() (or, run as a program, read from stdin) goes to every connected
 * reader, the way the packet reader reports each connection it sees.
 */
public class PacketReaderStub implements Runnable {

	private final ServerSocket server;
	private final List<Socket> readers = new CopyOnWriteArrayList<Socket>();

	public PacketReaderStub(int port) throws Exception {
		server = new ServerSocket(port, 10, InetAddress.getByName("127.0.0.1"));
	}

	@Override
	public void run() {
		while (!server.isClosed()) {
			try {
				readers.add(server.accept());
			}
			catch (Exception e) {
				// closed
			}
		}
	}

	public int getReaderCount() {
		return readers.size();
	}

	/** Sends one "clientIp,clientPort,destIp" line to the connected readers. */
	public void send(String line) {
		for (Socket reader : readers) {
			try {
				OutputStream out = reader.getOutputStream();
				out.write((line + "\n").getBytes());
				out.flush();
			}
			catch (Exception e) {
				readers.remove(reader);
			}
		}
	}

	public void close() throws Exception {
		server.close();
		for (Socket reader : readers) {
			reader.close();
		}
	}

	public static void main(String[] args) throws Exception {
		PacketReaderStub stub = new PacketReaderStub(args.length > 0 ? Integer.parseInt(args[0]) : 7991);
		new Thread(stub).start();
		System.out.println("packet reader stand-in on 127.0.0.1:" + stub.server.getLocalPort() + "; type clientIp,clientPort,destIp lines");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			stub.send(line.trim());
		}
		stub.close();
	}
}
