package unnamed;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import wc.cf.server.cfsCfgMaster;
import wc.proxy.proxyThreads;
import wc.utils.logging.logging;

/**
 * The listeners the server starts: the filtering proxy on the SAP proxy port (initSapProxy),
 * or the browser communication port (initBrowser), which sends each browser on to the web
 * interface at the HTTP port.
 */
public class ProxyListenerThread implements Runnable {

	private static final String logTag = "proxyListenerThread";

	private final cfsCfgMaster config;
	private NioProxyServer server = null;
	private ServerSocket browserSocket = null;

	/** Serves with the writer's configuration (ReportWriter.configMaster). */
	public ProxyListenerThread(ReportWriter writer) {
		this.config = ReportWriter.configMaster;
	}

	/**
	 * Configures the proxy, starts the keep-alive connection manager, in AP mode the packet
	 * readers, and makes the proxy server that run() runs. The server has loaded the URL lists before.
	 */
	public void initSapProxy() {
		ProxyData.configure(config);
		if (config.status.isApMode()) {
			PacketReaderStarter.startPacketReaders();
		}
		ProxyConnectionManager manager = proxyThreads.getInstance().connectionManagerGet();
		if (manager.getState() == Thread.State.NEW) {
			manager.start();
		}
		server = new NioProxyServer(config.getSapProxyPort(), config.sapThreadLimitGet(), config.multipleSelectorsEnabled(),
				config.sapSelectorLimitGet());
	}

	/**
	 * Opens the browser communication port, when one is configured.
	 */
	public void initBrowser() throws IOException {
		if (config.getBrowserPort() >= 0) {
			browserSocket = new ServerSocket(config.getBrowserPort());
		}
	}

	@Override
	public void run() {
		if (server != null) {
			server.run();
		} else if (browserSocket != null) {
			while (!browserSocket.isClosed()) {
				try {
					final BrowserThreadData data = new BrowserThreadData();
					data.attach(browserSocket.accept());
					new Thread(new Runnable() {
						public void run() {
							serveBrowser(data);
						}
					}, "browserThread").start();
				} catch (IOException e) {
					logging.getInstance().caterror(logTag, "run", "ERROR: Browser port (" + e + ")");
				}
			}
		}
	}

	/**
	 * Reads the browser's request and answers it with a redirect to the same path on the web
	 * interface.
	 */
	private void serveBrowser(BrowserThreadData data) {
		data.markBusy();
		try {
			RemoteResponse request = HttpMessageReader.readMessage(data.getConnection().getReader(), false);
			data.setPrimaryHandler(request);
			if (!request.isFailed()) {
				String host = request.getHeader("Host");
				host = (host == null) ? config.getHostName() : StringUtil.getField(host, ":", 1);
				RemoteResponse reply = new RemoteResponse();
				reply.setFirstLine("HTTP/1.0 301 Moved Permanently");
				reply.addHeader("Location", "http://" + host + ":" + config.getHttpPort() + StringUtil.getField(request.getFirstLine(), " ", 2));
				reply.addHeader("Content-Length", "0");
				reply.addHeader("Connection", "close");
				data.setSecondaryHandler(reply);
				byte[] bytes = reply.toRequestText().getBytes();
				ConnectionWriter out = data.getConnection().getWriter();
				out.writeBytes(bytes, bytes.length);
				out.flush();
			}
		} catch (Exception e) {
			logging.getInstance().caterror(logTag, "serveBrowser", "ERROR: Browser request (" + e + ")");
		}
		data.getConnection().close();
		data.markIdle();
	}
}
