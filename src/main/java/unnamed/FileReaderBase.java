package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import wc.utils.logging.logging;

/**
 * Reads the tail and the size of an uncompressed file; GzipBufferReader does the same for gzip
 * files.
 */
public class FileReaderBase {

	private static final String logSource = "utilFileReaderBase";

	/** Tail size: the five 4 KB buffers GzipBufferReader keeps. */
	private static final int TAIL_SIZE = 5 * 1024 * 4;

	private RandomAccessFile file = null;

	private long bytesRead = 0;

	/**
	 * @return the last TAIL_SIZE bytes of the file as text, or null on error.
	 */
	public StringBuffer findLastBuffer(String fileName) {
		try {
			file = new RandomAccessFile(fileName, "r");
			long start = Math.max(0, file.length() - TAIL_SIZE);
			byte[] data = new byte[(int)(file.length() - start)];
			file.seek(start);
			file.readFully(data);
			bytesRead += data.length;
			close();
			return new StringBuffer(new String(data));
		}
		catch (IOException e) {
			if (logging.getInstance().perrReady()) logging.getInstance().perr(logSource, "findLastBuffer", "ERROR(" + e + ")");
			close();
			return null;
		}
	}

	// The sizes found so far, by file name.
	private static final java.util.Map<String, Long> sizes = new java.util.concurrent.ConcurrentHashMap<String, Long>();

	public long findUncompressedSize(String fileName) {
		long size = new File(fileName).length();
		sizes.put(fileName, size);
		return size;
	}

	public static java.util.Map<String, Long> getCache() {
		return sizes;
	}

	public void close() {
		try {
			if (file != null) file.close();
		}
		catch (IOException e) {
			if (logging.getInstance().perrReady()) logging.getInstance().perr(logSource, "close", "ERROR(" + e + ")");
		}
	}

	public long getBytesRead() {
		return bytesRead;
	}
}
