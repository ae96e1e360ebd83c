package unnamed;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Counts the proxy's connections and blocked requests, and the bytes moved per user.
 */
public class ConnectionCounter {

	private static final ConnectionCounter instance = new ConnectionCounter();

	private final AtomicLong count = new AtomicLong();
	private final AtomicLong blocked = new AtomicLong();
	private final ConcurrentHashMap<String, AtomicLong> bytes = new ConcurrentHashMap<String, AtomicLong>();

	public static ConnectionCounter getInstance() {
		return instance;
	}

	public void increment() {
		count.incrementAndGet();
	}

	public void decrement() {
		count.decrementAndGet();
	}

	public long getCount() {
		return count.get();
	}

	public void countBlocked() {
		blocked.incrementAndGet();
	}

	public void addBytes(String user, long amount) {
		bytes.computeIfAbsent(user, k -> new AtomicLong()).addAndGet(amount);
	}
}
