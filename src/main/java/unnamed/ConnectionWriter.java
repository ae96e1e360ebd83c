package unnamed;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Buffered writing to a connection.
 */
public class ConnectionWriter extends BufferedOutputStream {

	public ConnectionWriter(OutputStream out) {
		super(out);
	}

	public void writeBytes(byte[] bytes, int length) throws IOException {
		write(bytes, 0, length);
	}
}
