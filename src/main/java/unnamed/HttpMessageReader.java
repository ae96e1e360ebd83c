package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Reads HTTP messages from a connection: the head into a RemoteResponse, then the body as its
 * headers delimit it (chunked, Content-Length, or up to the end of the stream).
 */
public class HttpMessageReader {

	/**
	 * Reads the message head, and the body into the content when withBody is set. The message is
	 * failed when no first line could be read.
	 */
	public static RemoteResponse readMessage(ConnectionReader in, boolean withBody) {
		RemoteResponse message = new RemoteResponse();
		try {
			String line = in.readLine();
			if (line == null) {
				message.markFailed();
			}
			while (line != null && !line.equals("")) {
				message.addHeaderLine(line);
				line = in.readLine();
			}
			if (withBody && !message.isFailed()) {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				readBody(in, body, message);
				message.setContent(body.toByteArray());
			}
		} catch (IOException e) {
			message.markFailed();
		}
		return message;
	}

	/**
	 * Reads the body of the message and writes it to out (discarded when out is null).
	 */
	public static void readBody(ConnectionReader in, OutputStream out, RemoteResponse message) throws IOException {
		if (message.isFailed() || message.hasNoBody()) {
			return;
		}
		if (message.isChunked()) {
			int size;
			while ((size = NumberUtil.parseInt(0, StringUtil.getField(in.readLine(), ";", 1), 16, true)) > 0) {
				copy(in, out, size);
				in.readLine();
			}
			// trailer lines up to the blank line
			for (String line = in.readLine(); line != null && !line.equals(""); line = in.readLine()) {
			}
		} else {
			copy(in, out, message.getContentLength());
		}
	}

	/** Copies length bytes, or up to the end of the stream when length is negative. */
	private static void copy(ConnectionReader in, OutputStream out, long length) throws IOException {
		byte[] buffer = new byte[8192];
		long left = (length < 0) ? Long.MAX_VALUE : length;
		int read;
		while (left > 0 && (read = in.read(buffer, 0, (int) Math.min(buffer.length, left))) != -1) {
			if (out != null) {
				out.write(buffer, 0, read);
			}
			left -= read;
		}
	}
}
