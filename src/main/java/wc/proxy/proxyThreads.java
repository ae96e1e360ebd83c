package wc.proxy;

import unnamed.KeepAliveSetting;
import unnamed.NioProxyServer;
import unnamed.ProxyConnectionManager;
import unnamed.ThreadPoolManager;

/**
 * The threads of the filtering proxy: the worker pool, the proxy server and the keep-alive
 * connection manager.
 */
public class proxyThreads {

	private static final proxyThreads instance = new proxyThreads();

	private final ThreadPoolManager threadPool = new ThreadPoolManager();
	private final ProxyConnectionManager connectionManager = new ProxyConnectionManager();
	private NioProxyServer proxyThread = null;

	public static proxyThreads getInstance() {
		return instance;
	}

	public ThreadPoolManager threadPoolGet() {
		return threadPool;
	}

	public ProxyConnectionManager connectionManagerGet() {
		return connectionManager;
	}

	/** The thread that sweeps idle sessions. */
	public KeepAliveSetting cleanupThreadGet() {
		return NioProxyServer.updateTask;
	}

	public NioProxyServer proxyThreadGet() {
		return proxyThread;
	}

	public void proxyThreadSet(NioProxyServer proxyThread) {
		this.proxyThread = proxyThread;
	}
}
