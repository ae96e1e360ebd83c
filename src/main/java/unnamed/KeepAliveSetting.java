package unnamed;

import wc.proxy.proxyThreads;
import wc.utils.logging.logging;

/**
 * Holds the proxy's keep-alive read timeout, and as a thread sweeps the proxy every cleanup
 * interval: idle sessions and dead kept-alive server connections are dropped.
 */
public class KeepAliveSetting implements Runnable {

	private static final String logTag = "proxyCleanupThread";

	private volatile long readTimeout = 2000L;

	public void setReadTimeout(long millis) {
		readTimeout = millis;
	}

	public long getReadTimeout() {
		return readTimeout;
	}

	private volatile int cleanupInterval = 0;

	/** Seconds between two sweeps (0: the configured SAP cleanup interval). */
	public void proxyCleanupIntervalSet(int seconds) {
		cleanupInterval = seconds;
	}

	@Override
	public void run() {
		while (true) {
			ThreadUtil.sleep(1000L * (cleanupInterval > 0 ? cleanupInterval : ProxyData.config.sapCleanupIntervalGet()));
			try {
				if (NioProxyServer.updateTask != this) {
					return;
				}
				proxyThreads.getInstance().proxyThreadGet().cleanupSessions();
				proxyThreads.getInstance().connectionManagerGet().removeDeadConnections();
			} catch (Throwable t) {
				logging.getInstance().catStackTrace(logTag, "run", t);
			}
		}
	}
}
