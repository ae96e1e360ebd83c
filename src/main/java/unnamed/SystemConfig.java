package unnamed;

import java.net.InetAddress;

/**
 * The address and the name of this machine; null when they can not be had.
 */
public class SystemConfig {

	public static String getLocalAddress() {
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (Exception e) {
			return null;
		}
	}

	public static String getMachineName() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (Exception e) {
			return null;
		}
	}
}
