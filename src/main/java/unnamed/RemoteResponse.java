package unnamed;

/**
 * An HTTP message exchanged with another server over a plain socket: a request built to be
 * sent, or a response read back (failed when it could not be read).
 */
public class RemoteResponse extends HttpResponseHeader {

	private boolean failed = false;

	/** The message head as sent: first line, header lines and the blank line. */
	public String toRequestText() {
		return toHeaderString();
	}

	public String getStatusLine() {
		return getFirstLine();
	}

	public boolean isFailed() {
		return failed;
	}

	public void markFailed() {
		failed = true;
	}
}
