package unnamed;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.logging.LogRecord;
import java.util.logging.StreamHandler;

import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;

/**
 * A logging Handler that uses UDP transmission to send the log records to a
 * specified address and port.
 */
public class RemoteTransmitterHandler  extends StreamHandler {

	private static final String LOGGER_NAME = "loggingProxyRemoteTransmitterHandler";
	public DatagramSocket socket = null;
	public String address = "0.0.0.0";
	public int port = -1;
	public String remoteAddress = "0.0.0.0";
	public int remotePort = -1;
	private long currentLogDate = -1;
	private int sentCount = 0;

	/**
	 * The constructor will call openSocket to setup the socket.
	 */
	public RemoteTransmitterHandler(
		String _address,
		int _port,
		String _remoteAddress,
		int _remotePort
		) throws IOException {

		/**
		 * set local properties
		 */
		address = _address;
		port = _port;
		remoteAddress = _remoteAddress;
		remotePort = _remotePort;
		/**
		 * go open the socket...
		 */
		openSocket();
	}

	/**
	 * make the socket based off the current binding configuration...
	 */
	private void openSocket() {
		try {
			/**
			 * if the socket is currently null...
			 */
			if (socket == null) {
				/**
				 * bind to the given address, or to the port alone for 0.0.0.0.
				 */
				if (!address.equals("0.0.0.0")) {
					socket = new DatagramSocket(null);
					socket.bind(new InetSocketAddress(address, port));
					SocketAddress socAddr = socket.getLocalSocketAddress();
					if (
						(socAddr != null) && (!socAddr.toString().startsWith("/0:"))
						) {
						if (logging.getInstance().pminReady()) {
							logging.getInstance().pmin(LOGGER_NAME, "init", "udp socket bound to (" + address + "/" + port + ")");
						}
						loggingEvent.system("Proxy Remote Transmitter-udp socket bound to (" + address + "/" + port + ")");
					}
					else {
						if (logging.getInstance().perrReady()) {
							logging.getInstance().perr(LOGGER_NAME, "init", "ERROR:udp socket unable to bind (" + address + "/" + port + ")");
						}
						loggingEvent.systemError("ERROR:Proxy Remote Transmitter-udp socket unable to bind (" + address + "/" + port + ")");
						socket.close();
						socket = null;
					}
				}
				else {
					socket = new DatagramSocket(port);
					if (logging.getInstance().pminReady()) {
						logging.getInstance().pmin(LOGGER_NAME, "init","udp socket bound to (" + port + ")");
					}
					loggingEvent.system("Proxy Remote Transmitter-udp socket bound to (" + port + ")");
				}
				/**
				 * let them know the destination...
				 */
				if (socket != null) {
					if (logging.getInstance().pminReady()) {
						logging.getInstance().pmin(LOGGER_NAME, "init","udp transmission will be at (" + remoteAddress + "/" + remotePort + ")");
					}
					loggingEvent.system("Proxy Remote Transmitter-udp transmission will be at (" + remoteAddress + "/" + remotePort + ")");
				}
			}
		}
		catch(Exception e) {
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perrStackTrace(LOGGER_NAME, "init", e);
			}
		}
	}

	//DO NOT do lots of junk in these objects...

	/** {@inheritDoc} */
	@Override
	public boolean isLoggable(LogRecord record) {
		boolean returnValue = false;
		if (isOpen()) {
			returnValue = true;
		}
		return(returnValue);
	}

	/** {@inheritDoc} */
	@Override
	public synchronized void publish(LogRecord lr) {
		if (isLoggable(lr)) {
			try {

				/**
				 * check the log date: 
				 */
				Long logDate = (Long) lr.getParameters()[2];
				if (currentLogDate == -1) {
					currentLogDate = logDate;
				}
				/**
				 * check if they have crossed over a day...
				 */
				else if (LogDateUtil.daysBetween(currentLogDate, logDate) > 0) {
					/**
					 * we first sent them the rotate command with the logging date...
					 * always use the log time...
					 */
					currentLogDate = logDate;
					sendRotateCommand(logging.getLogfileDate(logDate));
				}

				// Format the record and write it out
				String record = getFormatter().format(lr);

				/**
				 * build the packet...
				 */
				byte[] data = record.getBytes();
				DatagramPacket packet = new DatagramPacket(data, data.length);

				/**
				 * set the port...
				 */
				packet.setPort(remotePort);

				/**
				 * set the address...
				 */
				packet.setAddress(new InetSocketAddress(remoteAddress,remotePort).getAddress());

				/**
				 * send the packet
				 */
				socket.send(packet);

				/**
				 * update the send stat, and report at 100 each...
				 */
				sentCount++;
				if (sentCount >= 100) {
					if (logging.getInstance().pmedReady()) {
						logging.getInstance().pmed(LOGGER_NAME, "publish", "sent ("  + sentCount + ") log records to (" + remoteAddress + ")");
					}
					/**
					 * reset the count
					 */
					sentCount = 0;
				}

			}
			catch(Exception e) {
				if (logging.getInstance().perrReady()) {
					logging.getInstance().perrStackTrace(LOGGER_NAME, "publish", e);
				}
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public	synchronized void flush() {
	}

	/** {@inheritDoc} */
	@Override
	public void close() throws SecurityException {
		if (isOpen()) {
			try {
				socket.close();
				if (!address.equals("0.0.0.0")) {
					if (logging.getInstance().pminReady()) {
						logging.getInstance().pmin(LOGGER_NAME, "close","udp socket closed (" + address + "/" + port + ")");
					}
				}
				else {
					if (logging.getInstance().pminReady()) {
						logging.getInstance().pmin(LOGGER_NAME, "close","udp socket closed (" + port + ")");
					}
				}
			}
			catch(Exception e) {
				if (logging.getInstance().perrReady()) {
					logging.getInstance().perrStackTrace(LOGGER_NAME, "close", e);
				}
			}
			socket = null;
		}
	}

	/**
	 * Sends the rotate command with the log date. Called when the log date
	 * moves on to a new day.
	 */
	public void sendRotateCommand(String _logDate) {
		try {
			/**
			 * send the rotate command to rotate the logfiles...
			 */
			StringBuffer message = new StringBuffer("rotate").append(_logDate);
			/**
			 * build the packet...
			 */
			DatagramPacket packet = new DatagramPacket(message.toString().getBytes(), message.toString().length());
			/**
			 * set the port...
			 */
			packet.setPort(remotePort);
			/**
			 * set the address...
			 */
			packet.setAddress(new InetSocketAddress(remoteAddress,remotePort).getAddress());
			/**
			 * send the packet converting the string to a byte array
			 */
			socket.send(packet);
			if (logging.getInstance().pdebugReady()) {
				logging.getInstance().pdebug(LOGGER_NAME, "sendRotateCommand", "sent the rotate command to the remote receiver (" + _logDate + ")");
			}
		}
		catch(Exception e) {
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perrStackTrace(LOGGER_NAME, "sendRotateCommand", e);
			}
		}
	}

	/**
	 * check if the socket to is open...
	 */
	public boolean isOpen() {
		return(socket != null);
	}


}
