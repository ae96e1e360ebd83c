package unnamed;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads the parts of a war archive's data entries: an entry is the byte 'D', the data length
 * (int), the data, the CRC-32 of the data (long) and the offset of the entry that continues it
 * (long, 0 = last). Reading past the end of the file throws IndexOutOfBoundsException.
 */
public final class WarFileReader {

	/** Reads the entry header at the file position and returns the data length. */
	public static int readEntryLength(RandomAccessFile file) throws IOException {
		need(file, 5);
		long at = file.getFilePointer();
		if (file.readByte() != 'D') {
			throw new IOException("No war entry at " + at);
		}
		int length = file.readInt();
		if (length < 0) {
			throw new IOException("Bad war entry length at " + at);
		}
		return length;
	}

	public static void readBytes(RandomAccessFile file, byte[] buffer, int off, int len) throws IOException {
		need(file, len);
		file.readFully(buffer, off, len);
	}

	/** Reads the offset of the next entry, found after the data and its CRC. */
	public static long readEntryOffset(RandomAccessFile file) throws IOException {
		need(file, 8);
		return file.readLong();
	}

	private static void need(RandomAccessFile file, long count) throws IOException {
		if (file.getFilePointer() + count > file.length()) {
			throw new IndexOutOfBoundsException("War file ends at " + file.length());
		}
	}
}
