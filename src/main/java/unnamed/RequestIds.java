package unnamed;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Unique job names for the requests the server queues itself.
 */
public class RequestIds {

	private static final AtomicLong last = new AtomicLong(0);

	/** "REQ-<time>-<n>", unique within this run */
	public static String nextId() {
		return "REQ-" + System.currentTimeMillis() + "-" + last.incrementAndGet();
	}
}
