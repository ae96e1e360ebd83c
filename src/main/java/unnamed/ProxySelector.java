package unnamed;

import java.nio.channels.SocketChannel;

/**
 * A selector thread of the proxy: it holds the client sessions bound to its channels and
 * registers them for the operations they wait on (NioProxyServer, ProxyWorker).
 */
public interface ProxySelector {

	void registerChannel(ProxyRunnable handler, SocketChannel channel, int interestOps);

	void bindSession(SocketChannel channel, ProxyRunnable runnable);

	ProxyRunnable findSession(SocketChannel channel);

	void setSessionActive(ProxyRunnable runnable, boolean active);

	void unregisterChannel(SocketChannel channel);

	void cleanupSessions();

	int getSessionCount();

	/** The limit of sequential read or write registers. */
	int getSelectorCount();

	/** True when hits are logged. */
	boolean isRunning();

	/** True when requests are filtered. */
	boolean isUseMultipleSelectors();

	void useMultipleSelectorsSet(boolean multipleSelectorsFlag);

	void selectorLimitSet(int defaultLimit);

	void takeOverFrom(ProxySelector fromselector);

	void setTimeout(long timeout);
}
