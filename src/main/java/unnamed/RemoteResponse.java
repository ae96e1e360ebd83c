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

	/** The "path" parameter of a RequestBuilder.fileGet request line, or "" when none. */
	public String getRemotePath() {
		String target = (statusCode == null) ? "" : statusCode;
		int at = target.indexOf("?path=");
		try {
			return (at < 0) ? "" : java.net.URLDecoder.decode(StringUtil.getField(target.substring(at + 6), "&", 1), "UTF-8");
		}
		catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public boolean isFailed() {
		return failed;
	}

	public void markFailed() {
		failed = true;
	}
}
