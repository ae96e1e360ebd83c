package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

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

	public synchronized String ignoreListGet() {
		return ignoreList;
	}

	public synchronized Long timeoutGet() {
		return Long.valueOf(timeout);
	}

	public synchronized Boolean idleTimeoutOnlyGet() {
		return Boolean.valueOf(idleTimeoutOnly);
	}

	/** When expired entries are next swept out: 0, the cache drops an entry when it is next asked for. */
	public Long nextCleanGet() {
		return Long.valueOf(0L);
	}

	/** The time between two sweeps: 0, there is no sweep. */
	public Long cleanIntervalGet() {
		return Long.valueOf(0L);
	}

	/**
	 * The kept entries as "ip_user_notToday_expiry": notToday is true when the entry expires on
	 * another day than today.
	 */
	public synchronized Set<String> entriesGet() {
		Set<String> entries = new TreeSet<String>();
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		for (Map.Entry<String, String> e : users.entrySet()) {
			long expiry = expiries.get(e.getKey()).longValue();
			entries.add(e.getKey() + "_" + e.getValue() + "_" + !today.equals(new SimpleDateFormat("yyyyMMdd").format(new Date(expiry))) + "_" + expiry);
		}
		return entries;
	}
}
