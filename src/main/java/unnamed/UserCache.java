package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * The login names of client addresses, each kept for a timeout (counted from the last use when
 * the timeout is for idle entries only). Names on the ignore list are not kept.
 */
public class UserCache {

	private final Map<String, String> users = new HashMap<String, String>();
	private final Map<String, Long> expiries = new HashMap<String, Long>();
	private long timeout = 90000L;
	private boolean idleTimeoutOnly = false;
	private String ignoreList = "";

	/** The user of the address, or null when none is kept. */
	public synchronized Object get(String ip) {
		Long expiry = expiries.get(ip);
		if (expiry == null) {
			return null;
		}
		if (expiry.longValue() < System.currentTimeMillis()) {
			users.remove(ip);
			expiries.remove(ip);
			return null;
		}
		if (idleTimeoutOnly) {
			expiries.put(ip, Long.valueOf(System.currentTimeMillis() + timeout));
		}
		return users.get(ip);
	}

	public synchronized void put(String ip, String user) {
		for (String ignored : ignoreList.split(",")) {
			if (ignored.trim().equalsIgnoreCase(user)) {
				return;
			}
		}
		users.put(ip, user);
		expiries.put(ip, Long.valueOf(System.currentTimeMillis() + timeout));
	}

	public synchronized void timeoutSet(long millis) {
		timeout = millis;
	}

	public synchronized void idleTimeoutOnlySet(boolean idleOnly) {
		idleTimeoutOnly = idleOnly;
	}

	/** Comma-separated names that are never kept. */
	public synchronized void ignoreListSet(String names) {
		ignoreList = names;
	}
}
