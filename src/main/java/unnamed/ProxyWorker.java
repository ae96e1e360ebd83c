package unnamed;

import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Semaphore;

import wc.proxy.proxyThreads;
import wc.utils.logging.logging;

/**
 * A secondary selector thread of the proxy server. It takes the sessions the server hands to
 * it, registers their channels and passes ready ones to the proxy thread pool; it accepts
 * nothing itself. Logging, filtering and the register limit are the server's.
 */
public class ProxyWorker implements Runnable, ProxySelector {

	private static final String COMPONENT_NAME = "proxyWorkerThread";
	private final Selector selector;
	private final Semaphore registerLock = new Semaphore(1);
	private final Map<SocketChannel, ProxyRunnable> handlers = new HashMap<SocketChannel, ProxyRunnable>();
	private final Set<SocketChannel> pendingChannels = new HashSet<SocketChannel>();
	private long idleTimeout = LogDateUtil.millisPerHour;

	public ProxyWorker() throws IOException {
		selector = Selector.open();
	}

	@Override
	public void run() {
		try {
			while (selector.isOpen()) {
				selector.select();
				registerLock.acquireUninterruptibly();
				for (SocketChannel channel : pendingChannels) {
					ProxyRunnable handler = handlers.get(channel);
					if (handler != null) {
						try {
							channel.register(selector, handler.getState());
						} catch (Throwable t) {
							handlers.remove(channel);
							handler.setActive(false);
						}
					}
				}
				pendingChannels.clear();
				registerLock.release();
				for (Iterator<SelectionKey> i = selector.selectedKeys().iterator(); i.hasNext();) {
					SelectionKey key = i.next();
					i.remove();
					ProxyRunnable handler = findSession((SocketChannel) key.channel());
					try {
						if (!key.isValid()) {
							if (handler != null) {
								handler.stop();
							}
						} else {
							handler.setPort(key.readyOps());
							key.interestOps(0);
							key.cancel();
							proxyThreads.getInstance().threadPoolGet().getPool().execute(handler);
						}
					} catch (Throwable t) {
						logging.getInstance().catStackTrace(COMPONENT_NAME, "run", t);
						if (handler != null) {
							handler.stop();
						}
						key.cancel();
					}
				}
			}
		} catch (Throwable t) {
			logging.getInstance().catStackTrace(COMPONENT_NAME, "run", t);
		}
		proxyThreads.getInstance().proxyThreadGet().takeOverFrom(this);
	}

	@Override
	public void registerChannel(ProxyRunnable handler, SocketChannel channel, int interestOps) {
		registerLock.acquireUninterruptibly();
		handler.setState(handler.getState() | interestOps);
		pendingChannels.add(channel);
		handlers.put(channel, handler);
		registerLock.release();
		selector.wakeup();
	}

	@Override
	public void bindSession(SocketChannel channel, ProxyRunnable runnable) {
		registerLock.acquireUninterruptibly();
		handlers.put(channel, runnable);
		registerLock.release();
	}

	@Override
	public ProxyRunnable findSession(SocketChannel channel) {
		registerLock.acquireUninterruptibly();
		ProxyRunnable handler = handlers.remove(channel);
		registerLock.release();
		return handler;
	}

	@Override
	public void setSessionActive(ProxyRunnable runnable, boolean active) {
		SocketChannel channel = runnable.getChannel();
		if (channel != null) {
			registerLock.acquireUninterruptibly();
			handlers.remove(channel);
			registerLock.release();
			SelectionKey key = channel.keyFor(selector);
			if (key != null) {
				key.cancel();
			}
		}
	}

	@Override
	public void unregisterChannel(SocketChannel channel) {
		try {
			if (channel != null && channel.isOpen()) {
				channel.close();
			}
		} catch (IOException e) {
			logging.getInstance().caterror(COMPONENT_NAME, "unregisterChannel", "ERROR: While closing (" + e + ")");
		}
	}

	/**
	 * Drops the sessions whose channel is closed or whose handler is idle past the timeout.
	 */
	@Override
	public void cleanupSessions() {
		Map<SocketChannel, ProxyRunnable> expired = new HashMap<SocketChannel, ProxyRunnable>();
		registerLock.acquireUninterruptibly();
		for (Map.Entry<SocketChannel, ProxyRunnable> entry : handlers.entrySet()) {
			if (!entry.getKey().isOpen() || entry.getValue().checkTimeout(idleTimeout)) {
				expired.put(entry.getKey(), entry.getValue());
			}
		}
		handlers.keySet().removeAll(expired.keySet());
		registerLock.release();
		for (Map.Entry<SocketChannel, ProxyRunnable> entry : expired.entrySet()) {
			SelectionKey key = entry.getKey().keyFor(selector);
			if (key != null) {
				key.cancel();
			}
			entry.getValue().setActive(false);
		}
		selector.wakeup();
	}

	@Override
	public int getSessionCount() {
		return selector.keys().size();
	}

	@Override
	public int getSelectorCount() {
		return proxyThreads.getInstance().proxyThreadGet().getSelectorCount();
	}

	@Override
	public boolean isRunning() {
		return proxyThreads.getInstance().proxyThreadGet().isRunning();
	}

	@Override
	public boolean isUseMultipleSelectors() {
		return proxyThreads.getInstance().proxyThreadGet().isUseMultipleSelectors();
	}

	/** A worker hands no sessions on, so the setting is the server's alone. */
	@Override
	public void useMultipleSelectorsSet(boolean multipleSelectorsFlag) {
	}

	@Override
	public void selectorLimitSet(int defaultLimit) {
	}

	/** A worker has no workers of its own. */
	@Override
	public void takeOverFrom(ProxySelector fromselector) {
	}

	@Override
	public void setTimeout(long timeout) {
		this.idleTimeout = timeout;
	}

	@Override
	public String toString() {
		registerLock.acquireUninterruptibly();
		String text = "Worker: keys (" + selector.keys().size() + "), handlers (" + handlers.size() + "), pending (" + pendingChannels.size() + ")";
		registerLock.release();
		return text;
	}
}
