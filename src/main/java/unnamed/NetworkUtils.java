package unnamed;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * The addresses of this machine's network interfaces.
 */
public class NetworkUtils {

	public static Collection<String> getLocalAddresses() {
		Collection<String> addresses = new ArrayList<String>();
		try {
			for (NetworkInterface nic : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(nic.getInetAddresses())) {
					if (!addresses.contains(address.getHostAddress())) {
						addresses.add(address.getHostAddress());
					}
				}
			}
		} catch (Exception e) {
		}
		return addresses;
	}
}
