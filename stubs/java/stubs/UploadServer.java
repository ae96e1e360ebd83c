// Stand-in for the vendor's upload server that receives the profiler archives: stores each PUT body under its path in a folder and serves it back on GET.
package stubs;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * java stubs.UploadServer PORT FOLDER: listens on 127.0.0.1:PORT (0 = a free port).
 */
public class UploadServer {

	private final HttpServer server;
	private final File folder;

	public UploadServer(int port, File folder) throws Exception {
		this.folder = folder;
		folder.mkdirs();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
	}

	private void handle(HttpExchange ex) throws java.io.IOException {
		String name = new File(ex.getRequestURI().getPath()).getName();
		File file = new File(folder, name);
		int code;
		byte[] body = new byte[0];
		if (name.isEmpty()) {
			code = 404;
		} else if (ex.getRequestMethod().equals("PUT")) {
			try (InputStream in = ex.getRequestBody()) {
				Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			code = 201;
		} else if (ex.getRequestMethod().equals("GET") && file.isFile()) {
			body = Files.readAllBytes(file.toPath());
			code = 200;
		} else {
			code = 404;
		}
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public static void main(String[] args) throws Exception {
		UploadServer s = new UploadServer(Integer.parseInt(args[0]), new File(args[1]));
		s.start();
		System.out.println("upload server on 127.0.0.1:" + s.getPort());
	}
}
