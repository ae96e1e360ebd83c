package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Reads text from a character-input stream, buffering characters so as to
 * provide for the efficient reading of characters, arrays, and lines.
 * 
 * <p>
 * The buffer size may be specified, or the default size may be used. The
 * default is large enough for most purposes.
 * 
 * <p>
 * A line is considered to be terminated by a line feed ('\n') or a carriage
 * return ('\r'); a carriage return also consumes the character after it.
 * 
 * @see Reader
 */
public class FlexibleLineReader extends BufferedReader {
	private static final String utilName = "utilBufferedReader";

	private Reader source; // Reference to the source we're buffering
	private char buffer[]; // Input buffer, allocated once for speed
	private int bufferLimit; // Max position in buffer to read chars
	private int bufferPos; // Current position in buffer
	private static final int INVALIDATED = -2; // Position set when the mark has been invalidated
	private static final int UNMARKED = -1; // Position set when no mark is set

	private int markPos = UNMARKED; // Position of mark

	private int readAheadLimit = 0; // Valid number of chars after mark

	/**
	 * If the next character is a carriage return, it is skipped.
	 */
	private boolean skipLf = false;

	/**
	 * Saved copy of skipLf; not used by this class.
	 */
	private boolean markedSkipLf = false;

	private static int DEFAULT_EXPECTED_LINE_LENGTH = 80;
	private static int DEFAULT_CHAR_BUFFER_SIZE = 8192;

	/**
	 * Creates a buffering character-input stream that uses an input buffer of the
	 * specified size.
	 * 
	 * @param source
	 *          A Reader
	 * @param size
	 *          The input-buffer size
	 */
	public FlexibleLineReader(Reader source, int size) {
		// BufferedReader rejects a size of zero or less first, with the same message.
		super(source, size);
		if (size <= 0)
			throw new IllegalArgumentException("Buffer size <= 0");
		this.source = source;
		buffer = new char[size];
		bufferLimit = 0;
		bufferPos = 0;
	}

	/**
	 * Creates a buffering character-input stream that uses a default-sized input
	 * buffer.
	 * 
	 * @param source
	 *          A Reader
	 */
	public FlexibleLineReader(Reader source) {
		this(source, DEFAULT_CHAR_BUFFER_SIZE);
	}

	/**
	 * Read a line of text. A line is considered to be terminated by a line feed
	 * ('\n') or a carriage return ('\r').
	 * 
	 * @exception IOException
	 *              If an I/O error occurs
	 * 
	 * @param skipLeadingLF
	 *          If True, skip a leading carriage return character.
	 * @return A String containing the contents of the line, not including any
	 *         line-termination characters, or null if the end of the stream has
	 *         been reached
	 */
	public String readLine(boolean skipLeadingLF) throws IOException {
		final String tag = "readLine";
		StringBuffer someString = null;
		// A leading '\r' is skipped when the caller asks for it or when the previous line ended in
		// '\r'.
		boolean omitLF = skipLeadingLF || skipLf;
		boolean pendingLF = skipLf && bufferPos > bufferLimit;

		synchronized (lock) {
			ensureOpen();
			for (;;) {
				if (bufferPos >= bufferLimit) {
					fill();
				}
				// Still empty after a refill means end of stream.
				if (bufferPos >= bufferLimit) {
					// At end of stream an unterminated partial line is returned; an empty
					// remainder gives null.
					if (someString != null && someString.length() > 0)
						return someString.toString();
					else
						return null;
				}
				boolean eol = false;
				char c = 0;
				int i;

				/*
				 * If omitLF is true and the current character of the buffer is a
				 * CR ('\r') then it is skipped.
				 */
				if ((omitLF && (buffer[bufferPos] == '\r')) || (pendingLF && (buffer[bufferPos] == '\n'))) {
					bufferPos++;
				}
				// The skip applies only to the first character read in this call, not after later
				// refills.
				skipLf = false;
				omitLF = false;
				pendingLF = false;

				/* Search for line breaks */
				for (i = bufferPos; i < bufferLimit; i++) {
					c = buffer[i];
					if ((c == '\n') || (c == '\r')) {
						eol = true;
						break;
					}
				}

				/*
				 * Accumulate the latest buffer segment, regardless of whether
				 * an EOL has been found.
				 */
				int startChar = bufferPos;
				// Example: for the buffer "ab\ncd", "ab" is returned and bufferPos ends at 3, on
				// 'c'.
				bufferPos = i;
				String nextPiece = null;

				if (eol) {
					if (someString == null) {
						nextPiece = new String(buffer, startChar, i - startChar);
					} else {
						someString.append(buffer, startChar, i - startChar);
						nextPiece = someString.toString();
					}
					bufferPos++;
					// For "\r\n", both characters are consumed here, so the next call starts after
					// the pair.
					if (c == '\r') {
						bufferPos++;
						skipLf = true;
					}
					return nextPiece;
				}

				// No terminator in this buffer, so the segment is kept and the loop refills to
				// continue the line.
				if (someString == null) {
					someString = new StringBuffer(DEFAULT_EXPECTED_LINE_LENGTH);
				}
				someString.append(buffer, startChar, i - startChar);
			}
		}
	}

	/*
	 * This override reports read errors as an "ERROR:" line instead of throwing.
	 */
	@Override
	public String readLine() throws IOException {
		String response;
		try {
			// Always skips a leading '\r'. Any exception, including a closed stream, comes back as
			// a line starting with "ERROR:" instead of being thrown.
			response = readLine(true);
		} catch (Exception e) {
			response = "ERROR:" + e.toString();
		}
		return (response);
	}

	/** Checks to make sure that the stream has not been closed */
	private void ensureOpen() throws IOException {
		if (source == null)
			throw new IOException("Stream closed");
	}

	/**
	 * Fills the input buffer, taking the mark into account if it is valid.
	 */
	private void fill() throws IOException {
		final String tag = "fill";
		int dst;
		// Without a valid mark, which includes an invalidated one, reading restarts at the front
		// of the buffer and drops consumed characters.
		if (markPos <= UNMARKED) {
			/* No mark */
			dst = 0;
		} else {
			/* Marked */
			int delta = bufferPos - markPos;
			// Past the read-ahead limit the mark is dropped. Otherwise the marked characters move
			// to the front, and the buffer grows if the limit exceeds its length.
			if (delta >= readAheadLimit) {
				/* Gone past read-ahead limit: Invalidate mark */
				markPos = INVALIDATED;
				readAheadLimit = 0;
				dst = 0;
			} else {
				if (readAheadLimit <= buffer.length) {
					/* Shuffle in the current buffer */
					System.arraycopy(buffer, markPos, buffer, 0, delta);
					markPos = 0;
					dst = delta;
				} else {
					/* Reallocate buffer to accommodate read-ahead limit */
					char newBuffer[] = new char[readAheadLimit];
					System.arraycopy(buffer, markPos, newBuffer, 0, delta);
					buffer = newBuffer;
					markPos = 0;
					dst = delta;
				}
				bufferPos = bufferLimit = delta;
			}
		}

		int n;
		// A read of 0 is retried. A read of -1 leaves bufferPos and bufferLimit unchanged, so the
		// caller sees end of stream.
		do {
			n = source.read(buffer, dst, buffer.length - dst);
		} while (n == 0);
		if (n > 0) {
			bufferLimit = dst + n;
			bufferPos = dst;
		}
	}

	/**
	 * Same logic as readLine(boolean); exceptions propagate to the caller.
	 */
	public String readLineDebug(boolean skipLeadingLF) throws IOException {
		final String tag = "DEBUGreadLine";
		StringBuffer someString = null;
		boolean omitLF = skipLeadingLF || skipLf;
		boolean pendingLF = skipLf && bufferPos > bufferLimit;

		synchronized (lock) {
			ensureOpen();
			for (;;) {
				if (bufferPos >= bufferLimit) {
					fill();
				}
				if (bufferPos >= bufferLimit) {
					if (someString != null && someString.length() > 0)
						return someString.toString();
					else
						return null;
				}
				boolean eol = false;
				char c = 0;
				int i;

				/*
				 * Skip a leading carriage return character.
				 */
				if ((omitLF && (buffer[bufferPos] == '\r')) || (pendingLF && (buffer[bufferPos] == '\n'))) {
					bufferPos++;
				}
				skipLf = false;
				omitLF = false;
				pendingLF = false;

				/* Search for line breaks */
				for (i = bufferPos; i < bufferLimit; i++) {
					c = buffer[i];
					if ((c == '\n') || (c == '\r')) {
						eol = true;
						break;
					}
				}

				/*
				 * Accumulate the latest buffer segment, regardless of whether
				 * an EOL has been found.
				 */
				int startChar = bufferPos;
				bufferPos = i;
				String nextPiece = null;

				if (eol) {
					if (someString == null) {
						nextPiece = new String(buffer, startChar, i - startChar);
					} else {
						someString.append(buffer, startChar, i - startChar);
						nextPiece = someString.toString();
					}
					bufferPos++;
					if (c == '\r') {
						bufferPos++;
						skipLf = true;
					}
					return nextPiece;
				}

				if (someString == null) {
					someString = new StringBuffer(DEFAULT_EXPECTED_LINE_LENGTH);
				}
				someString.append(buffer, startChar, i - startChar);
			}
		}
	}

}
