package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import wc.utils.logging.logging;

/**
 * A WarFileInputStream reads entry data from a WAR file, following the
 * entry headers from one entry to the next.
 */
public final class WarFileInputStream extends InputStream {

    /**
     * the log name
     */
    private static final String logComponent = "warFileInputStream";

    /**
     * all file access is done through this random access file.
     */
    public final RandomAccessFile file;

    /**
     * tracks open state
     */
    private boolean open;

    /**
     * number of bytes left in the current entry
     */
    public int entryBytesLeft;

    /**
     * Constructs a WarFileInputStream starting at offset in the source.
     * @param zipSource RandomAccessFile the file to read from on open
     * @param offset absolute position in the zipSource to start reading from
     */
    public WarFileInputStream(RandomAccessFile zipSource, long offset)
            throws IOException {
        // The stream moves this file's shared position; close() leaves the file open, so the
        // caller still owns and closes it.
        file = zipSource;
        open = true;
        file.seek(offset);
        // Positions at the first entry and reads its length; reads then continue through the
        // linked entries.
        entryBytesLeft = WarFileReader.readEntryLength(file);
    }

    /**
     * closes the file input stream.
     */
    @Override
    public void close() throws IOException {
        // Only marks the stream closed; later reads return -1.
        open = false;
    }

    /**
     * populates the buffer array with up to len bytes from the current
     * stream data. No more than entryBytesLeft bytes will be read from
     * the source.
     * @param buffer byte[] array to place bytes read
     * @param off int index within buffer to start writing new bytes
     * @param len maximum number of bytes to read
     * @return int -1 at the end of the stream or the number of bytes read
     */
    @Override
    public int read(byte[] buffer, int off, int len) throws IOException {
        int result = -1;

        if (!open) {
            return result; // return EOF flag.
        }
        // A used-up entry is followed to the next one, so a caller's read spans entries without
        // gaps.
        if (entryBytesLeft == 0) {
            advanceToNextEntry();
        }
        // Still 0 after advancing means no further entry; the stream closes, so later reads return
        // -1.
        if (entryBytesLeft == 0) {
            // no more entries found, we are done.
            open = false;
        } else if (len > entryBytesLeft) {
            // read only the number of entry bytes left
            WarFileReader.readBytes(file, buffer, off, entryBytesLeft);
            // A short read: asking 100 with 40 left returns 40; the next call moves to the next
            // entry.
            result = entryBytesLeft;
            entryBytesLeft = 0;
        } else {
            // read the number of bytes requested
            WarFileReader.readBytes(file, buffer, off, len);
            result = len;
            entryBytesLeft -= len;
        }
        return result;
    }

    /**
     * @return int the next byte available (0-255), or -1 if no more entries
     * are found.
     */
    @Override
    public int read() throws IOException {
        byte[] buffer = new byte[1];
        int count = read(buffer, 0, 1);
        if (count == -1) {
            return -1;
        }
        // The mask keeps byte 0xFF as 255 instead of -1, which would read as end of stream.
        return buffer[0] & 0xFF;
    }

    /**
     * ends the read request on the previous entry in the input stream and
     * advances to the next one. entryBytesLeft stays zero if no more entries
     * are found in the stream.
     */
    public void advanceToNextEntry() throws IOException {
        try {
            if (entryBytesLeft == 0) {
                // cannot read more, skip ahead offset bytes to the next header
                file.seek(file.getFilePointer() + 8);

                long nextOffset = WarFileReader.readEntryOffset(file);
                // An offset of 0 or less marks the last entry; entryBytesLeft stays 0.
                if (nextOffset > 0) {
                    file.seek(nextOffset);
                    entryBytesLeft = WarFileReader.readEntryLength(file);
                }
            }
        } catch (IndexOutOfBoundsException ioobe) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(logComponent, "populate",
                        "Attempted to read beyond end of WAR file, the file is corrupt!");
            }
            // Reading past the file end is treated as the end of the entries, not as an error to
            // the caller.
            entryBytesLeft = 0;
        }
    }
}
