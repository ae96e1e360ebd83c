package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import wc.utils.jobqueue.jobQueue;
import wc.utils.logging.logging;

/**
 * Utility class to obtain a "tail" of the uncompressed content of a gzip file while keeping only
 * the last few buffers in memory.
 */
public class GzipBufferReader extends FileReaderBase
{
    // Log source for this module
    private static final String logSource          = "utilGzipHelper";

    // default buffer size for read/write operations - used by the GZip classes.
    private static final int BUFFER_SIZE = 1024 * 4;

    // The number of buffers of the original data to keep in memory.
    private static final int RING_BUFFER_COUNT = 5;

    // default buffer size
    private static int bufferSize = BUFFER_SIZE;

    // stream reader handle
    private GzipInputStream reader = null;

    // Buffer used (1 at a time) by the object.
    private byte[] buffer = new byte[0];

    // The index to the next buffer in the list.
    private int bufferIndex = -1;

    // a buffer for staging the output
    private StringBuffer outputBuffer = null;

    // the number of buffers read
    private long bufferCount = -1;

    // total bytes read
    private long bytesRead = -1;

    /**
     * Constructor.
     **/
    public GzipBufferReader()
    {
        // Every buffer uses the static bufferSize of 4096 bytes, so the ring keeps at most 5 ×
        // 4096 = 20480 bytes of the tail.
        buffer = new byte[bufferSize];
        // The counters start at zero only here. No read method resets them, so a second file read
        // by the same object continues the counts.
        bufferCount = 0;
        bytesRead   = 0;
    }

    /**
     * Return the last buffers contained in the input file, if possible.
     * @return A string containing the last buffers contained in the file.
     * @param fileName The local file to read and retrieve the last buffer.
     **/
    @Override
    public StringBuffer findLastBuffer( String fileName)
    {
        StringBuffer outputBuffer = null;

         // Used so that the caller can kill the thread and I can check here.
        JobRunData reportInfo = null;

        // idx is the ring slot of the latest buffer: bufferCount modulo 5, counted after the read.
        // After 7 reads the slots hold buffers 3 to 7. The collection loop visits counts 3 to 7
        // (slots 3, 4, 0, 1, 2) to rebuild them in file order.
        long idx = 0;

        try
        {
            // With no current job the loop runs to the end of the stream. Otherwise it also stops
            // once a stop is requested, and the tail then ends at that point.
            reportInfo   = jobQueue.getInstance().getCurrentRunningData();

            // load the input stream and add it to the gzip decompression stream
            File fileIn = new File( fileName );
            FileInputStream inputStream = new FileInputStream( fileIn );
            // Reads use the same size as the copy into the ring.
            reader = new GzipInputStream( inputStream, bufferSize );

            // Create a circular buffer to capture the last buffer data.  This buffer will not contain
            // all the same boundaries as the input data.
            byte[][] ringBuffers = new byte[ RING_BUFFER_COUNT ][ 0 ];

            // move through the remaining buffers
            while ( getNextBuffer() && ( reportInfo == null || (reportInfo != null && !reportInfo.isStopRequested())))
            {
                // Determine the circular buffer so that the last buffers are retained.
                idx = (int)getBufferCount() % RING_BUFFER_COUNT;

                // default the size of the buffers.
                ringBuffers[ (int)idx ] = new byte[ this.bufferSize ];

                // move the entire last buffer into the next ring buffer.
                for ( int i=0; i<ringBuffers[ (int)idx ].length; i++ ) { ringBuffers[ (int)idx ][ i ] = buffer[ i ]; }
            }

            // close the file, escape if an error
            reader.close();

            // Setup the beginning ring buffer to find
            long from = getBufferCount() - RING_BUFFER_COUNT + 1;

            // Setup the ending buffer to find
            long to   = getBufferCount() + 1;

            // Guard against the end count being smaller than the number of ring buffers.
            if ( getBufferCount() < (long)RING_BUFFER_COUNT ) { from = 0; }

            // Create the new output buffer for return
            outputBuffer = new StringBuffer();

            // Collect the last buffers in orderly form.
            ByteArrayOutputStream tailBytes = new ByteArrayOutputStream();
            for ( ; from < to; from++ )
            {
                // load the contents of the next buffer in the ring.
                byte[] resultBuffer = ringBuffers[ (int)from % RING_BUFFER_COUNT ];

                // Create temp buffer and copy off the available bytes to the buffer.
                for ( int i = 0; i < resultBuffer.length; i++ )
                {
                    // getNextBuffer clears each buffer, so bytes past a short final read stay zero
                    // and the text stops there. A zero byte inside the data also ends that
                    // buffer's text. With fewer than 5 reads, slot 0 is still an empty array and
                    // adds nothing: after 2 reads the output is buffers 1 and 2.
                    if ( resultBuffer[ i ] == 0 ) break;   // stop if end of buffer

                    // add next byte into the result for the caller
                    tailBytes.write( resultBuffer[ i ] );
                }
            }

            // decode the collected bytes together so characters spanning two buffers stay whole
            outputBuffer.append( new String( tailBytes.toByteArray() ) );
        }
        catch ( Exception e )
        {
            if ( logging.getInstance().perrReady() ) { logging.getInstance().perr( logSource, "findLastBuffer", "ERROR("+  e.toString() +")" ); }
            if ( logging.getInstance().perrReady() ) { logging.getInstance().perrStackTrace( logSource, "findLastBuffer", e ); }
        }
        // Null when an exception occurs before the output buffer is created, such as a missing
        // file. Empty when the file holds no data.
        return outputBuffer;
    }

    /**
     * Read the next byte buffer from the input stream into a cleared buffer.
     * @return true if data was read, false otherwise.
     **/
    private boolean getNextBuffer()
    {
        boolean  readStatus = false;
        int      readCount;

        try
        {
            // A fresh zeroed buffer matters: findLastBuffer relies on the bytes past a short read
            // being zero.
            buffer   = new byte[ this.bufferSize ];

            // Clear out the buffer of all values.
            for ( int i=0; i<bufferSize; i++ ) buffer[ i ] = 0;

            // read data from the decompression
            readCount = reader.read( buffer, 0, bufferSize );
            // A read of 0 or -1 bytes ends the data and leaves the counters unchanged.
            if ( readCount > 0 )
            {
                readStatus = true;

                bufferCount++;
                bytesRead += (long)readCount;
            }
        }
        catch( Exception e )
        {
            if ( logging.getInstance().perrReady() ) { logging.getInstance().perr( logSource, "getNextBuffer", "ERROR("+  e.toString() +")" ); }
            if ( logging.getInstance().perrReady() ) { logging.getInstance().perrStackTrace( logSource, "getNextBuffer", e ); }
            if ( logging.getInstance().perrReady() ) { logging.getInstance().perrStackTrace( logSource, "getNextBuffer", e ); }
        }

        // An exception also returns false, which ends the read loop in findLastBuffer.
        return readStatus;
    }

    /**
     * Read the next byte buffer from the input stream quickly, without zeroing out the buffer.
     * @return the number of bytes read, or -1 if nothing was read.
     **/
    private long getNextBufferQuick()
    {
        long readCount = -1;

        try
        {
            // The buffer is reused without clearing, because callers use only the byte count.
            int count = reader.read( buffer, 0, bufferSize );
            // End of stream, a zero-byte read and an exception all give -1.
            if ( count > 0 )
            {
                readCount = count;
                bufferCount++;
                bytesRead += (long)count;
            }
        }
        catch( Exception e )
        {
            if ( logging.getInstance().perrReady() ) { logging.getInstance().perr( logSource, "getNextBufferQuick", "ERROR("+  e.toString() +")" ); }
            if ( logging.getInstance().perrReady() ) { logging.getInstance().perrStackTrace( logSource, "getNextBufferQuick", e ); }
        }

        return readCount;
    }

    /** Returns the uncompressed size of the file.
     * @param fileName The gzip compressed file.
     * @return The uncompressed size of the file.
     */
    @Override
    public long findUncompressedSize( String fileName )
    {
        // The total is the sum of the bytes read. On an exception the sum so far is returned, so a
        // damaged file yields a partial size.
        long totalLength = 0;
        long readCount   = 0;

        try
        {
            jobQueue.getInstance().getCurrentRunningData();

            // load the input stream and add it to the gzip decompression stream
            File fileIn = new File( fileName );
            FileInputStream inputStream = new FileInputStream( fileIn );
            reader = new GzipInputStream( inputStream, bufferSize );

            readCount = getNextBufferQuick();
            while ( readCount > 0 )
            {
                totalLength += readCount;
                readCount = getNextBufferQuick();
            }

            // close the file, escape if an error
            reader.close();
        }
        catch ( Exception e )
        {
            if ( logging.getInstance().perrReady() ) { logging.getInstance().perrStackTrace( logSource, "findUncompressedSize", e ); }
        }

        return totalLength;
    }

    /**
     * Close the gzip input stream.
     **/
    @Override
    public void close()
    {
        try
        {
            // Before any file is opened, reader is null; the resulting exception is only logged.
            reader.close();
        }
        catch ( Exception e )
        {
            if ( logging.getInstance().perrReady() ) { logging.getInstance().perr( logSource, "close", "ERROR("+  e.toString() +")" ); }
        }
    }

    // Accessors -----------------------------------------------------------------------------

    private long getBufferCount()     { return bufferCount; }
    @Override
    public long getBytesRead()          { return bytesRead; }

    // Inspectors ----------------------------------------------------------------------------

    /**
     * Inspects an existing file for the Gzip header.
     */
    public static boolean isFileGzip( String fileName )
    {
        boolean result = false;

        // create a byte buffer size exactly two byes in length
        byte[] data = new byte[ 2 ];

        // track bytes read
        int readCount = 0;

        // A missing file has length 0, so it returns false without opening a stream.
        try
        {
            // locate the file system object
            File source = new File( fileName );

            // if the object is too small to be a file then escape
            if ( source.length() >= 2 )
            {
                // create a stream to the file so that we can read data from head
                FileInputStream inFile = new FileInputStream( source );

                // A single read may return fewer bytes than asked, so reading repeats until two
                // bytes are in or the stream ends.
                do
                {
                    // read the file header to a buffer
                    int bytesRead = inFile.read( data, 0, data.length - readCount  );

                    // if the end of the stream was found then escape
                    if ( bytesRead == -1 ) break;

                    // increment the number of bytes read thus far
                    readCount += bytesRead;

                } while ( readCount < data.length );

                // complete processing, close the file
                inFile.close();

                // if the first two bytes match the GZip id (0x1f 0x8b) then return true
                if ( ( (int)( data[ 0 ] ) & 0xff ) == 31 )
                {
                    if ( ( (int)( data[ 1 ] ) & 0xff ) == 139 )
                    {
                        result  = true;
                    }
                }
            }
        }
        catch ( FileNotFoundException fnfe )
        {
            if ( logging.getInstance().pminReady() ) { logging.getInstance().pmin( logSource, "isFileGzip", fnfe.toString() ); }
        }
        catch ( java.lang.IndexOutOfBoundsException e )
        {
            if ( logging.getInstance().perrReady() ) { logging.getInstance().perrStackTrace( logSource, "isFileGzip", e ); }
        }
        catch ( IOException e )
        {
            if ( logging.getInstance().perrReady() ) { logging.getInstance().perrStackTrace( logSource, "isFileGzip", e ); }
        }
        catch ( Exception e )
        {
            if ( logging.getInstance().perrReady() ) { logging.getInstance().perrStackTrace( logSource, "isFileGzip", e ); }
        }

        // Any exception leaves the result false.
        return result;
    }
}
