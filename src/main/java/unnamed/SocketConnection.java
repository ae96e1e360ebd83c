package unnamed;

import java.io.IOException;
import java.net.Socket;

/**
 * A socket connection with a reader and a writer over its streams.
 */
public class SocketConnection {

	private final Socket socket;

	public SocketConnection(Socket socket) {
		this.socket = socket;
	}

	public ConnectionReader getReader() throws IOException {
		return new ConnectionReader(socket.getInputStream());
	}

	public ConnectionWriter getWriter() throws IOException {
		return new ConnectionWriter(socket.getOutputStream());
	}

	public void close() {
		try {
			socket.close();
		} catch (IOException e) {
		}
	}
}
