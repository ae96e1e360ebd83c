package unnamed;

import java.net.InetAddress;

/**
 * Small diagnostics of the help pages: the address a host name resolves to, and the name of the
 * method that is running.
 */
public final class ConnectionStatus {

	/** The IP address text of the host, or null when it does not resolve. */
	public static String addressGet(String host) {
		try {
			return InetAddress.getByName(host).getHostAddress();
		}
		catch (Exception e) {
			return null;
		}
	}

	/** The name of the method that calls this. */
	public static String methodName() {
		return new Throwable().getStackTrace()[1].getMethodName();
	}
}
