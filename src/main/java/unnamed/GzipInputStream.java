package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;
import java.util.zip.ZipException;

/**
 * This filter stream is used to read a GZIP file.
 *
 */

public final class GzipInputStream extends InputStream {
   /**
    * Logging descriptor
    */
   private static final String LOG_TAG = "utilGzipInputStream";

   /**
    * The source stream of compressed data
    */
   private  InputStream   source;

   /**
    * Size of the input and output buffers. leftover is twice this, so input left after one member
    * can be appended behind unread leftover bytes.
    */
   private  final int bufferSize;

   /**
    * The different buffers storing data at different temorary
    * processing states. 
    */
   private byte[] inputBuffer;

   /**
    * The different buffers storing data at different temorary
    * processing states. 
    */
   private byte[] outputBuffer;

   /**
    * The different buffers storing data at different temorary
    * processing states. 
    */
   private byte[] leftover;

   /**
    * The different buffers storing data at different temorary
    * processing states. 
    */
   private byte[] header;

   /**
    * The different buffers storing data at different temorary
    * processing states. 
    */
   private byte[] trailer;

   /**
    * The different buffers storing data at different temorary
    * processing states. 
    */
   private byte[] twoByte;

   /**
    * Gzip specific
    */
   private final Inflater inflater;

   private int  inputLength;
   /**
    * Also the end marker: -1 after the last member or after close().
    */
   private int  inflated;
   /**
    * leftover holds bytes read past the end of a member's deflate data. readRaw() serves them
    * before reading source again.
    */
   private int  leftoverCount;
   private int  unusedCount;
   private int  outputPos;
   private int  leftoverPos;
   private boolean headerDone;
   private boolean ownsInflater;

   /**
    * GZIP Input Stream
    */
   public GzipInputStream(InputStream _source) {
      // The nowrap Inflater takes raw deflate data, because the gzip header and trailer are parsed
      // in this class.
      this(_source, new Inflater(true), 512);
      ownsInflater = true;
   }

   /**
    * GZIP Input Stream
    */
   public GzipInputStream(InputStream _source, int size) {
      this(_source, new Inflater(true), size);
      ownsInflater = true;
   }

   /**
    * GZIP input stream using specifed inflatter and size
    */
   public GzipInputStream(InputStream _source, Inflater _inflater, int size) {
      source    = _source;
      inflater  = _inflater;
      bufferSize= size;

      inputBuffer    = new byte[bufferSize];  
      outputBuffer   = new byte[bufferSize];
      leftover       = new byte[2 * bufferSize];

      /*
       * GZIP specific variables
       */
      header         = new byte[8];
      trailer        = new byte[8];
      twoByte        = new byte[2];

      inputLength   = 0;
      inflated      = 0;
      leftoverCount = 0;
      unusedCount   = 0;
      outputPos     = 0;
      leftoverPos   = 0;
      headerDone    = false;
   } // end of GzipInputStream constructor

   /**
    * Read a single byte of data
    */
   public int read() throws IOException {
      byte[] b = new byte[1];
      if(this.read(b, 0, 1) == -1) return(-1);
      // Masks the signed byte to 0..255, so only end of stream gives -1; byte -1 reads as 255.
      return (b[0]&255);
   } // end of read() method

   /**
    * Read the input data into buffer, starting at offset, for length bytes
    */
public int read(byte[] buffer, int offset, int length) throws IOException {

      /**
       * The number of bytes written
       */
      int result;

      /*
       * The number of Inflated Bytes in outputBuffer has exceeded length.  Copy 
       * length bytes from our buffer and update position. 
       */
      if(length < inflated) {
         // Output can be handed out in parts. The rest stays in outputBuffer starting at
         // outputPos.
         System.arraycopy(outputBuffer, outputPos, buffer, offset, length);
         outputPos += length;
         inflated  -= length;
         result     = length;
      }
      /*
       * Either no bytes to read or not enough bytes have been buffered to input buffer
       */
      else if(inflated == 0) {         
         try {
            outputPos = 0;
            // Zero means the Inflater needs more input, or that the member has finished.
            inflated  = inflater.inflate(outputBuffer, 0, bufferSize);
            /*
             * If nothing was inflated
             */
            if(inflated == 0) {
               /*
                * The member is finished, read its trailer
                */
               if(inflater.finished()
               ||  inflater.needsDictionary())
               {
                  // The bytes after the member's deflate data are the trailer and perhaps another
                  // member.
                  this.finishMember();
               }
               /*
                * Inflated is zero so we need to fill the read buffer again
                */
               if(inflated != -1 && inflater.needsInput()) this.fillInput();
            }
            /*
             * Recall read() to try again
             */
            result = inflated == -1 ? -1 : this.read(buffer, offset, length);
         }
         /*
          * If an error during inflation throw a new ZipException
          */
         catch(DataFormatException dfe) {
            String m = dfe.getMessage();
            throw new ZipException(null != m ? m : "Invalid ZLIB data Format");
         } // end of inflation error catch
      }
      /**
       * End of stream, otherwise fullfill the read request
       */
      else if(inflated == -1) {
         result = -1;
      }
      else {
         // Returns fewer bytes than requested when less is buffered, as InputStream allows.
         System.arraycopy(outputBuffer, outputPos, buffer, offset, inflated);
         outputPos += inflated;
         result     = inflated;
         inflated   = 0;

      }
      return(result);
   } // end of read(buffer, offset, length) method

   /**
    * Read the next byte
    */
   public int readUnsignedByte() throws IOException {
      int result;
      byte [] b     = new byte[1];
      int n = readRaw(b, 0, 1);
      if(n == -1) result = -1;
      else result = b[0]&255;
      
      return(result);
   }

   /**
    * Read raw data into the buffer
    */
   public int readRaw(byte[] buffer, int offset, int length) throws IOException {

      int result;

      if(length < leftoverCount) {
         System.arraycopy(leftover, leftoverPos, buffer, offset, length);
         leftoverPos       += length;
         leftoverCount     -= length;
         result             = length;
      }
      else if(leftoverCount == 0) result = source.read(buffer, offset, length);
      else {
         System.arraycopy(leftover, leftoverPos, buffer, offset, leftoverCount);
         result            = leftoverCount;
         leftoverCount     = 0;
         leftoverPos       = 0;
      }
      return(result);
   }

   /**
    * Close the stream.
    */
   public void close() throws IOException {
      source.close();
      if(ownsInflater) inflater.end();
      // Marks end of stream, so later reads return -1.
      inflated = -1;
   }

   /*
    * Refill the input buffer from the source, reading the header first if needed.
    */
   private void fillInput() throws IOException {
      // The header is read before the first input and again after each member.
      if(!headerDone) this.readHeader();

      inputLength = this.readRaw(inputBuffer, 0, bufferSize);
      if(inputLength == -1) throw new EOFException("Unexpected end of ZLIB input stream");
      inflater.setInput(inputBuffer, 0, inputLength);
   }

   /*
    * Populate the header buffer with the gzip headers
    */
   private void readHeader() throws IOException {
      int count = 0;
      /*
       * Read in the header bytes, skipping the gzip magic bytes
       */
      while(count < header.length) {
         // Magic bytes at the front are dropped and the rest is shifted down. The loop ends
         // holding the 8 bytes after them: method, flags, 4-byte time, extra flags, OS. header[1]
         // is the flag byte.
         int n = this.readRaw(header, count, header.length - count);
         if(n == -1) throw new EOFException("Unexpected end of ZLIB input stream");
         count += n;
         if(count >= 1 && header[0] == (byte)139) {
            byte[] dupe = new byte[8];
            System.arraycopy(header, 1, dupe, 0, --count);
            header = dupe;
         }
         if(count >= 2 && header[0] == 31) {
            byte[] dupe = new byte[8];
            System.arraycopy(header, 2, dupe, 0, count -= 2);
            header = dupe;
         }
      }
      // Flag 4 (extra field): a two-byte little-endian length, then that many bytes, which are
      // skipped. Length bytes 5 and 1 give 5 | 1<<8 = 261.
      if((header[1] & 4) == 4) {
         int i      = this.readUnsignedByte();
         byte[] ib  = new byte[i | this.readUnsignedByte()<<8];
         for(int count2 = 0; count2 < ib.length; ) {
            int n = this.readRaw(ib, count2, ib.length - count2);
            if(n == -1) throw new EOFException("Unexpected end of ZLIB input stream");
            count2 += n;
         }
      }
      // Flags 8 and 16: a zero-terminated file name and comment, both skipped.
      if((header[1] & 8) == 8) while(this.readUnsignedByte() > 0);
      if((header[1] & 16) == 16) while(this.readUnsignedByte() > 0);
      // Flag 2: a two-byte header CRC, read and not used.
      if((header[1] & 2) == 2) {
         int i = this.readUnsignedByte();
         i = this.readUnsignedByte();
      }
      headerDone = true;
   }
   
   /*
    * Finish off reading the gzip stream.
    */
   private void finishMember() throws IOException {
      // Input the Inflater did not use belongs to the trailer or to a next member. It is moved to
      // leftover so readRaw() returns it before reading source.
      int remaining = inflater.getRemaining(), pos = 0;
      if(remaining > 0) {
         // Appended behind unread leftover bytes if there are any, otherwise placed at the start.
         int i = leftoverCount > 0 ? leftoverPos + leftoverCount : 0;
         System.arraycopy(inputBuffer, inputLength - remaining, leftover, i, remaining);
         leftoverCount += remaining;
      }
      // The 8-byte trailer is consumed; its contents are not used.
      while(pos < trailer.length) {
         int n = this.readRaw(trailer, pos, trailer.length - pos);
         if(n == -1) throw new EOFException("Unexpected end of ZLIB input stream");
         pos += n;
      }
      pos           = 0;

      // Two more bytes decide whether another member follows. They are its magic bytes and are
      // consumed here, so readHeader() starts after them.
      while(pos < twoByte.length) {
         pos += this.readRaw(twoByte, pos, twoByte.length - pos);
         if(pos < 0) break;
      }

      // Any byte read restarts the Inflater for the next member. None means end of stream.
      if(pos > 0) {
         headerDone = false;
         inflater.reset();
      }
      else
      {
         inflated = -1;
      }
   }
} // end of GzipInputStream class
