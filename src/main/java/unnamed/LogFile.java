package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A file handled through FileUtil: its path and, while open, its stream.
 */
public class LogFile {

	/** Size at which a log file counts as full (10 MB). */
	private static final long MAX_SIZE = 10485760L;

	private String path;
	private RandomAccessFile stream = null;
	private FlexibleLineReader reader = null;

	public LogFile(String path) {
		this.path = path;
	}

	public String getFileName() {
		return path;
	}

	public RandomAccessFile getStream() {
		return stream;
	}

	void setStream(RandomAccessFile stream) {
		this.stream = stream;
		this.reader = null;
	}

	/** The reader lines are read from instead of the stream, e.g. the file's text in memory. */
	public FlexibleLineReader getReader() {
		return reader;
	}

	public void setReader(FlexibleLineReader reader) {
		this.reader = reader;
	}

	public long getSize() {
		try {
			return (stream != null) ? stream.length() : new File(path).length();
		} catch (IOException e) {
			return 0;
		}
	}

	public boolean isFull() {
		return getSize() >= MAX_SIZE;
	}
}
