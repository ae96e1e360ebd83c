package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Moves a body of Content-Length bytes, or up to the end of the stream when the message has no
 * length, and marks the message finished at the end.
 */
public class ContentLengthTransfer extends BodyTransfer {

	/** Body bytes still to come; negative when the length is not known. */
	private long remaining;

	public ContentLengthTransfer(String connectionId, int initialBufferSize, HttpHeader response) {
		this.connectionId = connectionId;
		this.buffer = ByteBuffer.allocate(initialBufferSize);
		this.response = response;
		this.remaining = response.getContentLength();
	}

	@Override
	protected void bodyRead(int count) {
		if (remaining > 0) {
			remaining = Math.max(0, remaining - count);
		}
	}

	@Override
	public boolean transferBody() throws IOException {
		while (flush()) {
			if (remaining == 0) {
				response.markFinished();
				return true;
			}
			int count = read(remaining);
			if (count < 0) {
				if (remaining > 0) {
					throw new IOException("ERROR: Connection closed with (" + remaining + ") body bytes to come");
				}
				response.markFinished();
				return true;
			}
			if (count == 0) {
				return false;
			}
			bodyRead(count);
		}
		return false;
	}
}
