package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;

import wc.utils.logging.logging;

/**
 * Handles building http responses from chunked byte strings
 *
 */
public class ChunkedContentHandler extends BodyTransfer {
    private static final String logTag = "proxyContentChunkHandler";

    /**
     * Variables used for chunk processing/decoding
     */
    private static final String hexDigits = "0123456789ABCDEFabcdef";
    /**
     * -1 means no chunk size has been parsed yet, or the last size line was incomplete.
     */
    private int chunkSize = -1;
    private int totalBytesRead = 0;
    private int bytesWritten = 0;
    private int chunkBytesRead = 0;
    private int pendingRegisters = 0;
    /**
     * When true, transferBody reads from the input channel before parsing. When false, it parses
     * bytes already held in the buffer.
     */
    private boolean readingHeader = false;
    /**
     * The first bytesToWrite bytes of the buffer are parsed and ready to send. Parsing always
     * resumes at this offset.
     */
    private int bytesToWrite = 0;
    private boolean initialized = false;
    /**
     * Result of the latest read. -1 ends the transfer with an exception, and 0 means there is
     * nothing new to parse.
     */
    private int lastReadCount = 0;

    public ChunkedContentHandler(String connectionId, int initialBufferSize, HttpHeader response) {
        super.connectionId = connectionId;
        super.buffer = ByteBuffer.allocate(initialBufferSize);
        super.response = response;
        this.chunkSize = -1;
        this.totalBytesRead = 0;
        this.chunkBytesRead = 0;
        this.bytesWritten = 0;
        this.pendingRegisters = 0;
        this.readingHeader = true;

        if (logging.getInstance().pproxyReady()) {
            logging.getInstance().pproxy(super.connectionId, logTag, logTag,
                    "Created new " + " Chunked Content Handler w/ buffer (" + initialBufferSize + ")");
        }
    }

    @Override
    public void appendData(ByteBuffer data) {
        // The caller fills data in write mode, so flipping exposes exactly the bytes it put in.
        data.flip();

        this.totalBytesRead += data.remaining();
        // Any positive value makes the next transferBody parse the appended bytes, even though no
        // channel read happens.
        lastReadCount = totalBytesRead; // Needed just in case at end its 0

        // Ensure there is enough room to add this data
        if (super.buffer.remaining() < data.remaining()) {
            // The requested size covers the held bytes plus the incoming ones. For example,
            // position 100 with 50 incoming asks for 150.
            growBuffer(super.buffer.position() + data.remaining());
        }

        super.buffer.put(data);
        // Clearing hands the buffer back to the caller empty and ready to refill.
        data.clear();

        // The appended bytes are parsed on the next transferBody, before any channel read.
        readingHeader = false;
    }

    @Override
    public boolean transferBody() throws IOException {
        boolean complete = false;

        // Runs once. The superclass's initialBytes at the front of the buffer count as ready to
        // write and are never parsed as chunk data.
        if (!this.initialized) {
            this.bytesToWrite = super.initialBytes;
            this.initialized = true;
        }

        Integer chunkSizeInteger = null;
        int thisBufferReadCount = 0;
        int thisBufferRemainingCount = 0;

        while (true) {
            // Determine how much to write this run
            if (readingHeader) {
                // Too many consecutive read registrations are treated like end of stream, so the
                // held data is flushed and the call throws.
                if (super.registerCount > super.registrar.getSelectorCount()) {
                    lastReadCount = -1;
                } else {
                    lastReadCount = super.inputChannel.read(super.buffer);
                }

                if (logging.getInstance().pproxyReady()) {
                    logging.getInstance().pproxy(super.connectionId, logTag, "transferBody", "Read ("
                            + lastReadCount + ") data for chunk ("
                            + chunkSize + ") that already has ("
                            + chunkBytesRead + ") read."
                            + " Buffer remaining(" + super.buffer.remaining() + ")");
                }

                if (lastReadCount == -1) {
                    if (logging.getInstance().pproxyReady()) {
                        logging.getInstance().perr(logTag, "transferBody",
                                "ERROR: while reading for data for chunked transfer."
                                + " Last chunk(" + chunkSize + "). Got a -1!");
                    }

                    if (logging.getInstance().pproxyReady()) {
                        logging.getInstance().perr(logTag, "transferBody",
                                "ERROR: Buffer (P/L)->(" + super.buffer.position() + "/" + super.buffer.limit() + ")");
                    }
                    // Whatever the buffer holds, parsed or not, is written once before the
                    // exception, and the buffer is then cleared.
                    if (super.buffer.position() > 0) {
                        // It's only appropriate to flip after writing at least something.
                        super.buffer.flip();
                        if (logging.getInstance().pproxyReady()) {
                            logging.getInstance().pproxy(super.connectionId, logTag, "transferBody",
                                    "ERROR: Flushing buffer (" + super.buffer.remaining() + ")");
                        }
                        int x = super.outputChannel.write(super.buffer);
                        if (logging.getInstance().pproxyReady()) {
                            logging.getInstance().pproxy(super.connectionId, logTag, "transferBody",
                                    "ERROR: Flushed (" + x + ")");
                        }
                    }
                    super.buffer.clear();
                    throw new IOException("ERROR: while reading for data for chunked transfer."
                            + " Last chunk(" + chunkSize + "). Got a -1!");
                }
                // Nothing was read. With nothing pending, wait for OP_READ and return false;
                // otherwise fall through and keep writing.
                if (lastReadCount == 0) {
                    if (this.bytesToWrite == 0) {
                        // Nothing to write, so register and go
                        if (logging.getInstance().pproxyReady()) {
                            logging.getInstance().pproxy(super.connectionId, logTag, "transferBody", "0 bytes read, register for read.");
                        }
                        super.registrar.registerChannel(super.readKey, super.inputChannel, SelectionKey.OP_READ);
                        super.registerCount++;
                        break;
                    } else {
                        // Still something in the buffer to write. Keep going
                        if (logging.getInstance().pproxyReady()) {
                            logging.getInstance().pproxy(super.connectionId, logTag, "transferBody", "0 bytes read, but more to write.");
                        }
                    }
                } else {
                    // Any data resets the registration count. totalBytesRead feeds the final
                    // Content-Length.
                    super.registerCount = 0;
                    this.totalBytesRead += lastReadCount;
                }
            }

            // if the buffer has been used, then flip it to read from
            if (super.buffer.position() != 0) {
                // Switches from filling to draining, so the limit becomes the end of the valid
                // data.
                super.buffer.flip();
            }

            if (logging.getInstance().pproxyReady()) {
                logging.getInstance().pproxy(super.connectionId, logTag, "transferBody", "This buffer remaining ("
                        + super.buffer.remaining() + ") to write still ("
                        + this.bytesToWrite + ")");
            }

            // Don't overwrite previous data to be written
            super.buffer.position(this.bytesToWrite);

            if (logging.getInstance().pproxyReady()) {
                logging.getInstance().pproxy(super.connectionId, logTag, "transferBody", "NEW data ("
                        + super.buffer.remaining() + ")");
            }

            // There is new data to parse
            if (lastReadCount > 0) {

                // Check for filling up an existing chunk.
                if (chunkSize != -1 && chunkBytesRead < chunkSize) {
                    if (logging.getInstance().pproxyReady()) {
                        logging.getInstance().pproxy(super.connectionId, logTag, "transferBody", "Finishing previous "
                                + "chunk of (" + chunkSize + ") w/ ("
                                + chunkBytesRead + ") already written.");
                    }
                    // See how many more bytes are needed for the current chunk.
                    thisBufferReadCount = super.buffer.remaining();
                    // Example: a chunk of 100 with 40 already taken needs 60. With 80 available,
                    // 60 are taken and 20 are left for the next size line.
                    thisBufferRemainingCount = chunkSize - chunkBytesRead;

                    if (logging.getInstance().pproxyReady()) {
                        logging.getInstance().pproxy(super.connectionId, logTag, "transferBody", "Available ("
                                + thisBufferReadCount + "), left to read ("
                                + thisBufferRemainingCount + ")");
                    }
                    // Equal counts also land here. The chunk is then complete, and the next size
                    // line comes from the following read.
                    if (thisBufferReadCount <= thisBufferRemainingCount) {
                        // Take all the new data, it doesn't have enough..
                        chunkBytesRead += thisBufferReadCount;
                        this.bytesToWrite += thisBufferReadCount;
                        // Allow a full read for next run
                        this.readingHeader = true;
                        // Move past this data
                        super.buffer.position(this.bytesToWrite);
                    } else {
                        // Just take enough new data to fill this chunk
                        this.bytesToWrite += thisBufferRemainingCount;
                        super.buffer.position(this.bytesToWrite);
                        // The rest of the buffer belongs to the next chunk
                        this.readingHeader = false;
                    }
                }

                // Read the body from the bytestream
                if (super.buffer.remaining() > 0) {
                    while (true) {
                        // The start is kept so the size line's length is added to bytesToWrite,
                        // including any line break left over from the previous chunk.
                        int startPosition = super.buffer.position();
                        chunkSizeInteger = this.readChunkSize(super.buffer);

                        if (logging.getInstance().pproxyReady()) {
                            logging.getInstance().pproxy(super.connectionId, logTag, "transferBody", "Chunk Size (" + chunkSizeInteger + ")");
                        }

                        // readChunkSize has moved the position, but the next pass resets it to
                        // bytesToWrite. The partial size line is then scanned again once more data
                        // arrives.
                        if (chunkSizeInteger == -1) {
                            // Not enough data in buffer to read in chunk info
                            this.chunkSize = chunkSizeInteger;
                            // Need to read more
                            this.readingHeader = true;
                            // This is where google is not setting its limit
                            // properly and no new data will be read in.
                            // If nothing will be written, so there is no
                            // chance of it changing, simply reset the
                            // buffer limit to the full buffer size.
                            if (this.bytesToWrite == 0) {
                                if (logging.getInstance().pproxyReady()) {
                                    logging.getInstance().pproxy(super.connectionId, logTag, "transferBody", "OOOPS: GOOGLE ERROR!"
                                            + " Buffer P/L (" + super.buffer.position() + "/" + super.buffer.limit() + ")");
                                }
                                // With nothing to write, no compact runs to reopen the buffer. The
                                // limit is widened here so the next read appends after the held
                                // bytes.
                                super.buffer.limit(super.buffer.capacity());
                                if (logging.getInstance().pproxyReady()) {
                                    logging.getInstance().pproxy(super.connectionId, logTag, "transferBody", "OOOPS: FIXED GOOGLE ERROR!"
                                            + " Buffer P/L (" + super.buffer.position() + "/" + super.buffer.limit() + ")");
                                }
                            }
                            break;
                        }

                        // The position will have been moved past the new line
                        // terminating the chunk size. So, get the new
                        // position, take difference that, and add that length
                        // to the amount to write.
                        int currentPosition = super.buffer.position();
                        if (logging.getInstance().pproxyReady()) {
                            logging.getInstance().pproxy(super.connectionId, logTag, "transferBody", "To Write ("
                                    + this.bytesToWrite + ") chunk length definition ("
                                    + (currentPosition - startPosition) + ")");
                        }
                        // Size lines are forwarded unchanged, so the output stays chunk encoded.
                        // For example, "\r\n1a\r\n" adds 6 to bytesToWrite and sets chunkSize to
                        // 26.
                        this.bytesToWrite += (currentPosition - startPosition);
                        this.chunkSize = chunkSizeInteger;

                        // Chunk size of 0 means EOF
                        if (this.chunkSize == 0) {
                            if (logging.getInstance().pproxyReady()) {
                                logging.getInstance().pproxy(super.connectionId, logTag, "transferBody", "DONE! w/ reading header");
                            }
                            this.readingHeader = false;
                            // Zero stops further parsing in this call, so the remaining passes
                            // only write. The Content-Length below is the raw byte count taken in,
                            // size lines included.
                            lastReadCount = this.chunkSize;
                            // Length determined by how much was read
                            super.response.setHeader("Content-Length", "" + this.totalBytesRead);
                            // finished with chunks
                            super.response.markFinished();
                            break;
                        }

                        // chunkBytesRead lets the branch above finish this chunk from later reads.
                        // When remaining equals chunkSize, the chunk is already complete.
                        if (super.buffer.remaining() <= this.chunkSize) {
                            // Not enough data to finish this chunk, take all of it and read more
                            this.chunkBytesRead = super.buffer.remaining();
                            this.bytesToWrite += this.chunkBytesRead;
                            this.readingHeader = true;

                            if (logging.getInstance().pproxyReady()) {
                                logging.getInstance().pproxy(super.connectionId, logTag, "transferBody", "To Write ("
                                        + this.bytesToWrite + ") chunk length already read ("
                                        + this.chunkBytesRead + ")");
                            }
                            break;
                        } else {
                            // The whole chunk is in the buffer. Add it to what to write and check for additional data
                            chunkBytesRead = chunkSize;
                            this.bytesToWrite += chunkSize;
                            // Example: "1a\r\n" plus 26 data bytes gives bytesToWrite 30, so
                            // parsing continues at offset 30.
                            super.buffer.position(this.bytesToWrite);
                            // Data is left in the buffer, so no read is needed
                            this.readingHeader = false;

                            if (logging.getInstance().pproxyReady()) {
                                logging.getInstance().pproxy(super.connectionId, logTag, "transferBody", "Enough data for left over("
                                        + super.buffer.remaining() + ") to handle chunk(" + this.chunkSize + ")");
                            }
                        }
                    } // end unbounded read of body
                }
            }

            // Write out whatever is ready
            if (this.bytesToWrite > 0) {
                // There is data to be written
                if (super.outputChannel == null) {
                    if (logging.getInstance().pproxyReady()) {
                        logging.getInstance().pproxy(super.connectionId, logTag, "transferBody", "Flushing input stream");
                    }
                    // Nobody is reading from this stream, so flush it
                    super.buffer.position(this.bytesToWrite);
                    // The ready part is dropped, and any unparsed bytes after it are moved to the
                    // front.
                    if (super.buffer.remaining() > 0) {
                        if (logging.getInstance().pproxyReady()) {
                            logging.getInstance().pproxy(super.connectionId, logTag, "transferBody", "Buffer has ("
                                    + super.buffer.remaining() + ") remaining, so compact.");
                        }
                        // Remove what has been "written"
                        super.buffer.compact();
                    } else {
                        if (logging.getInstance().pproxyReady()) {
                            logging.getInstance().pproxy(super.connectionId, logTag, "transferBody", "Buffer needs to be flushed completely, so clear.");
                        }
                        super.buffer.clear();
                    }
                    // Dropped bytes still count as written.
                    this.bytesWritten += this.bytesToWrite;
                    this.bytesToWrite = 0;

                    if (super.response.isFinished()) {
                        // All writing done, flag as complete
                        complete = true;
                        break;
                    }
                } else {
                    // Rewind to the start before writing
                    super.buffer.position(0);
                    // aka limit
                    int storedRemaining = super.buffer.remaining();

                    if (logging.getInstance().pproxyReady()) {
                        logging.getInstance().pproxy(super.connectionId, logTag, "transferBody", "Stored Remaining(" + storedRemaining + "), toWrite ("
                                + this.bytesToWrite + ")");
                    }
                    // Example: a limit of 120 with 37 ready writes at most 37, and the 83 unparsed
                    // bytes stay for later parsing.
                    if (storedRemaining > this.bytesToWrite) {
                        // Only write the amount of data that is correct for a
                        // chunk, so adjust writeable portion of buffer and then
                        // reset it to the total after writing.
                        super.buffer.limit(this.bytesToWrite);
                    }

                    // Write out what is ready
                    if (super.sequentialRegisters > super.registrar.getSelectorCount()) {
                        // Prevent infinite loops.
                        throw new IOException("ERROR: too many sequential registers");
                    }

                    // A non-blocking write may send fewer bytes than offered, even none.
                    int thisWriteCount = super.outputChannel.write(super.buffer);
                    if (logging.getInstance().pproxyReady()) {
                        logging.getInstance().pproxy(super.connectionId, logTag, "transferBody", "Wrote ("
                                + thisWriteCount + ") from ("
                                + this.bytesToWrite + ") needing to write");
                    }

                    // Restore the logical amount available in the buffer
                    super.buffer.limit(storedRemaining);

                    // Moves unsent and unparsed bytes to the front and leaves the buffer open for
                    // the next read. The ready bytes again start at offset 0.
                    if (super.buffer.position() != super.buffer.limit()) {
                        super.buffer.compact();
                    } else {
                        super.buffer.clear();
                    }

                    if (thisWriteCount == 0) {
                        // Nothing written..
                        if (super.buffer.limit() == super.buffer.capacity()) {
                            // No room to write to, so wait until the channel is writable
                            super.registrar.registerChannel(super.writeKey, super.outputChannel, SelectionKey.OP_WRITE);
                            // Counts consecutive write waits. The check above throws once this
                            // passes the registrar's maximum, and any successful write resets it.
                            super.sequentialRegisters++;
                            break;
                        }
                        // There is still room in the buffer, so keep going
                    } else {
                        super.writeKey.release();
                        super.sequentialRegisters = 0;
                        this.bytesWritten += thisWriteCount;
                        // After the compact, the remaining ready bytes sit at offset 0, which
                        // keeps the front-of-buffer rule.
                        this.bytesToWrite -= thisWriteCount;

                        if (logging.getInstance().pproxyReady()) {
                            logging.getInstance().pproxy(super.connectionId, logTag, "transferBody", "After writing, toWrite is ("
                                    + this.bytesToWrite + ")");
                        }
                        if (this.bytesToWrite == 0 && super.response.isFinished()) {
                            // All writing done, flag as complete
                            complete = true;
                            break;
                        }
                    }
                }
            }
        } // end writing while loop

        // True only when the last chunk was seen and every ready byte was sent or dropped. False
        // means a read or write wait was registered.
        return complete;
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public boolean isComplete() {
        // Always false. Completion is reported by the return value of transferBody.
        return false;
    }

    /**
     * Determine how if length of next chunk can be determined in the chars that can be read from the stream. Return it or -1 if it cannot be determined.
     */
    public final int readChunkSize(ByteBuffer buf) throws IOException {
        // Scans from the position up to the limit fixed on entry, consuming bytes even when no
        // size is found.
        int length = buf.limit() - buf.position();
        StringBuffer numString = new StringBuffer();
        int chunkSize = -1;
        boolean gotHex = false;

        // Try going through the data, but allow it to be partial in which case
        // stop anyway.
        for (int i = 0; i < length; i++) {
            // A byte at or above 0x80 becomes a char that is not a hex digit, so it is ignored.
            char lookingAtC = (char) buf.get();

            if (logging.getInstance().pproxyReady()) {
                logging.getInstance().pproxy(super.connectionId, logTag, "getChunkSize", "NOW CHECKING(" + lookingAtC + ") against("
                        + hexDigits + ") index is ("
                        + hexDigits.indexOf(lookingAtC) + ")");
            }

            // Only hex digits count toward the size. Carriage returns, other bytes, and a newline
            // seen before any digit are skipped, so the break ending the previous chunk's data is
            // consumed here.
            if (hexDigits.indexOf(lookingAtC) != -1) {
                // This is acceptable hex
                if (logging.getInstance().pproxyReady()) {
                    logging.getInstance().pproxy(super.connectionId, logTag, "getChunkSize", "HEX CHAR (" + (lookingAtC + 0) + ")");
                }
                gotHex = true;
                numString.append(lookingAtC);
            } else if (lookingAtC == '\n' && gotHex) {
                // This is the end of the length indicator.
                // A size of 0 is followed by one more newline that ends
                // the final chunk.
                if (logging.getInstance().pproxyReady()) {
                    logging.getInstance().pproxy(super.connectionId, logTag, "getChunkSize", "NEWLINE CHAR (" + (lookingAtC + 0) + ")");
                }
                // Zero here means a zero size was already parsed, so this newline ends the
                // message. For example, "\r\n0\r\n\r\n" consumes 7 bytes.
                if (chunkSize == 0) {
                    // Can just ignore it
                    if (logging.getInstance().pproxyReady()) {
                        logging.getInstance().pproxy(super.connectionId, logTag, "getChunkSize", "GOT FINAL EXTRA NEWLINE DONE!");
                    }
                    break;
                } else {
                    // Example: "1a" parses to 26. A line "1A\r" yields "1A", because the carriage
                    // return was skipped.
                    chunkSize = NumberUtil.parseInt(-1, numString.toString(), 16, true);

                    if (chunkSize != -1) {
                        // Zero marks the last chunk, and scanning continues to take the trailing
                        // empty line. If the data ends first, 0 is still returned.
                        if (chunkSize == 0) {
                            if (logging.getInstance().pproxyReady()) {
                                logging.getInstance().pproxy(super.connectionId, logTag, "getChunkSize", "CHUNK SIZE IS "
                                        + "0. LOOK FOR EXTRA NEWLINE!");
                            }
                        } else {
                            // Successfully read the size of the chunk. return it
                            break;
                        }
                    } else {
                        // A size that cannot be parsed ends the transfer with an exception.
                        throw new IOException("ERROR: Could not convert chunk size from ("
                                + numString.toString() + ")");
                    }
                }
            } else {
                // Neither a hex digit nor a newline ending the size
                if (logging.getInstance().pproxyReady()) {
                    logging.getInstance().pproxy(super.connectionId, logTag, "getChunkSize", "OTHER CHAR (" + (lookingAtC + 0) + ")");
                }
            }
        } // end buffer reader for

        // Will be -1 if it could not be determined with the current data
        return chunkSize;
    }
}
