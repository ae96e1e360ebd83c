package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;

/**
 * Fetches an ftp:// URL for the browser and sends it as an HTTP response.
 */
public class FtpRelay extends BodyTransfer {

	private final HttpRequest request;
	private InputStream in = null;
	private boolean ended = false;

	public FtpRelay(String connectionId, int initialBufferSize, HttpRequest request) {
		this.connectionId = connectionId;
		this.buffer = ByteBuffer.allocate(initialBufferSize);
		this.request = request;
	}

	public void setResponse(HttpHeader response) {
		this.response = response;
	}

	@Override
	public boolean transferBody() throws IOException {
		if (in == null) {
			in = new URL(request.getUrl()).openStream();
			response.setFirstLine("HTTP/1.0 200 OK");
			response.addHeader("Via", "1.1 NProxy");
			appendData(response.toHeaderString().getBytes());
		}
		while (flush()) {
			if (ended) {
				response.markFinished();
				return true;
			}
			int count = in.read(buffer.array(), buffer.position(), buffer.remaining());
			if (count < 0) {
				in.close();
				ended = true;
			} else {
				buffer.position(buffer.position() + count);
			}
		}
		return false;
	}

	@Override
	public void close() {
		super.close();
		try {
			if (in != null) {
				in.close();
			}
		} catch (IOException e) {
		}
	}

	@Override
	public int getType() {
		return 3;
	}
}
