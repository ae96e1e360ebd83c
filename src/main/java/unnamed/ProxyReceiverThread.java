package unnamed;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;

/**
 * Receives the proxy log lines that appliances send through their RemoteTransmitterHandler
 * (UDP, one line per datagram) and writes them to the local proxy log; "rotate" + date rotates
 * the logs, "discwave" is answered, "deathwave" from this host stops the thread.
 */
public final class ProxyReceiverThread extends Thread {

	private static final String LOGGER_NAME = "loggingProxyRemoteReceiverThread";

	/** The port RemoteTransmitterHandler sends to by default. */
	public final static int RECEIVER_PORT = 7980;

	private String identity;
	private volatile DatagramSocket socket;
	private volatile boolean terminated = false;

	public ProxyReceiverThread(String ident) {
		identity = ident;
		setName("logging:proxy-receiver");
	}

	@Override
	public void run() {
		try {
			String msg = "127.0.0.1" + "|" + identity;
			DatagramPacket discoveryReply = new DatagramPacket(msg.getBytes(), msg.length());
			discoveryReply.setPort(7982);
			socket = new DatagramSocket(RECEIVER_PORT);
			loggingEvent.system("The Proxy Remote Receiver Thread has been started on port (" + RECEIVER_PORT + ")");
			byte[] buf = new byte[64 * 1024];
			DatagramPacket receivePacket = new DatagramPacket(buf, buf.length);
			while (socket != null) {
				receivePacket.setLength(buf.length);
				socket.receive(receivePacket);
				String inbound = new String(receivePacket.getData(), 0, receivePacket.getLength());
				if (inbound.equalsIgnoreCase("discwave")) {
					discoveryReply.setAddress(receivePacket.getAddress());
					socket.send(discoveryReply);
				}
				else if (inbound.equalsIgnoreCase("deathwave")) {
					if (receivePacket.getAddress().isLoopbackAddress()) {
						terminate();
					}
				}
				else if (inbound.startsWith("rotate")) {
					String logDate = inbound.substring(6);
					if (logging.getInstance().isProxyLogging()) {
						logging.getInstance().rotateProxyLogfile(logDate);
					}
					if (logging.getInstance().isFirewallLogging()) {
						logging.getInstance().rotateFirewallLogfile(logDate);
					}
				}
				else {
					logging.getInstance().addProxyLog(inbound);
				}
			}
		}
		catch (Exception e) {
			// the socket closed by terminate() is the normal end
			if (!terminated) {
				loggingEvent.systemError("Proxy Remote Receiver Thread stopped: " + e.toString());
				if (logging.getInstance().perrReady()) {
					logging.getInstance().perrStackTrace(LOGGER_NAME, "run", e);
				}
			}
		}
		loggingEvent.system("The Proxy Remote Receiver has been stopped.");
	}

	/**
	 * Closes the socket, which ends the thread.
	 */
	public void terminate() {
		DatagramSocket s = socket;
		terminated = true;
		socket = null;
		if (s != null) {
			s.close();
		}
	}
}
