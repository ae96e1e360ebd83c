package unnamed;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes the named threads of the proxy's worker pool.
 */
public class ThreadPoolFactory implements ThreadFactory {

	private final AtomicInteger count = new AtomicInteger();

	@Override
	public Thread newThread(Runnable task) {
		return new Thread(task, "proxyThread-" + count.incrementAndGet());
	}
}
