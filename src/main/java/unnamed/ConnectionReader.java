package unnamed;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Buffered reading from a connection: message lines and body bytes.
 */
public class ConnectionReader extends BufferedInputStream {

	public ConnectionReader(InputStream in) {
		super(in);
	}

	/**
	 * The next line without its CR LF (bytes as ISO-8859-1); null at the end of the stream.
	 */
	public String readLine() throws IOException {
		StringBuilder line = new StringBuilder();
		int c;
		while ((c = read()) != -1 && c != '\n') {
			line.append((char) c);
		}
		if (c == -1 && line.length() == 0) {
			return null;
		}
		return StringUtil.toHeaderLine(line.toString());
	}
}
