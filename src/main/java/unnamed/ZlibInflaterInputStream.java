package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipException;

/**
 * Inflater stream that keeps decoding after a zlib stream ends, so data that follows is read as
 * well.
 */
public final class ZlibInflaterInputStream extends InflaterInputStream {
    private static final String streamName = "warInflaterInputStream";
    
    public ZlibInflaterInputStream(final InputStream newIs, final Inflater newInflater, final int newSize) {
        super(newIs, newInflater, newSize);
    }
    public ZlibInflaterInputStream(final InputStream newIn, final Inflater newInflater) {
        super(newIn, newInflater);
    }
    public ZlibInflaterInputStream(final InputStream newIn) {
        super(newIn);
    }

    /**
     * Reads data from the compressed source stream and uncompresses it.  Blocks until some 
     * input can be decompressed.  The inflater is reset whenever it has finished or needs a 
     * dictionary, so that following compressed data is read as well.
     * 
     * @param buffer the buffer into which the data is read.
     * @param offset the start offset of the data.
     * @param numBytes the maximum number of bytes to read.
     * 
     * @return The number of bytes read, or -1 if the end of the input has been reached.
     * 
     * @exception ZipException if the compressed data is invalid.
     * @exception IOException if an I/O error has occurred.
     */
    @Override
    public int read(final byte[] buffer, final int offset, final int numBytes)
            throws IOException {

        // The OR is negative if any term is, so a negative offset or count, an int overflow of
        // offset + numBytes, or a range past the end all throw. E.g. offset 2, numBytes 5, length
        // 6 gives 6 - 7 = -1.
        if ((offset | numBytes | offset + numBytes | buffer.length - (offset + numBytes)) < 0) {
            throw new IndexOutOfBoundsException();
        }
        if (numBytes == 0) {
            return 0;
        } else {
            try {
                int count;
                while ((count = inf.inflate(buffer, offset, numBytes)) == 0) {
                    if (inf.finished() || inf.needsDictionary()) {
                        // After a reset the inflater accepts the data that follows, so the loop
                        // goes on instead of stopping at the end of the first stream.
                        final int remaining = inf.getRemaining();
                        inf.reset();
                        if (remaining > 0) {
                            inf.setInput(buf, len - remaining, remaining);
                        }
                    }
                    if (inf.needsInput()) {
                        try {
                            fill();
                        } catch (EOFException exception) {
                            // When the source runs out, this is reported as end of stream.
                            return -1;
                        }
                    }
                }
                return count;
            } catch (DataFormatException exception) {
                final String message = exception.getMessage();
                // The decoder's message is kept when there is one.
                throw new ZipException(message != null ? message : "Invalid ZLIB data format");
            }
        }
    }
}
