package unnamed;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.Adler32;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

import wc.utils.logging.logging;

/**
 * Computes a checksum for any given file.
 * <P>
 */
public class Checksums
{
    /** Name of the module, used for logging purposes. */
    private static final String moduleName = "utilChecksum";
    /** Size of the tail to read. */
    private static final long TAIL_SIZE = 1048576L;
    
    
    /**
     * Given a filename and checksum to use, computes a checksum value.
     * <P>
     * @param filename      name of the file to be calculated.
     * @param c	            checksum to be used.
     * @return              checksum of the file's tail, -1 on error.
     */
	public static long computeChecksum(String filename, Checksum c)
	{
		// -1 is returned only when the file cannot be opened. A read error still returns the value
		// accumulated so far.
		long ret = -1;

		FileUtil fu = new FileUtil();
		LogFile lf = new LogFile(filename);

        /* Attempt to open the file. */
		if(!fu.open(lf)) {
			if(logging.getInstance().perrReady()) logging.getInstance().perr(moduleName, "getChecksum", "ERROR: Unable to open file (" + filename + ")");
		}
        else {
			RandomAccessFile raf = lf.getStream();
			byte[] buf = new byte[1024];
		
            /* Start calculating the checksum. */
			try {
				// Only the last TAIL_SIZE (1 MiB) bytes are summed. For a 3 MiB file reading
				// starts at offset 2097152. Files of 1 MiB or less are read from the start.
				if(lf.getSize() > TAIL_SIZE) {
					raf.seek(lf.getSize() - TAIL_SIZE);
				}

				int read = raf.read(buf);
				while(read >= 0) {
					c.update(buf, 0, read);
					read = raf.read(buf);
				}
		
			}
			catch(IOException ioe) {
				if(logging.getInstance().perrReady()) logging.getInstance().perr(moduleName, "getChecksum", "ERROR: Unable to read from file (" + filename + ")");
			}
			
			/* Close the file. */
			fu.close(lf);
			
			// The given Checksum is not reset here, so a reused instance carries earlier state.
			// crc32() and adler32() always pass a fresh one.
			ret = c.getValue();
		}
		
		return ret;
	}
	
    /**
     * Computes the default (CRC32) checksum of a file.
     * <P>
     * @param filename          filename being operated upon.
     */
    public static long fileChecksum(String filename)
    {
        // CRC32 is the default, so this matches crc32() exactly.
        return crc32(filename);
    }
	
	/**
	 * Given a filename, use CRC32 to compute the checksum.
     * <P>
     * @param filename          filename being operated upon.
     * @return                  result of the CRC calculation.
	 */
	public static long crc32(String filename)
	{
		return computeChecksum(filename, new CRC32());
	}
	
	/**
	 * Given a filename, use Adler32 to compute the checksum.
     * <P>
     * @param filename          filename being operated upon.
     * @return                  result of the Adler calculation.
	 */
	public static long adler32(String filename)
	{
		return computeChecksum(filename, new Adler32());
	}
}
