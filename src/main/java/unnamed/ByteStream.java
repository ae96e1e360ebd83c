package unnamed;

/**
 * Simple API to emulate an endless stream of data from disparate sources.
 */
public interface ByteStream extends Cloneable {
    String getName();

    /**
     * Get current position with stream
     */
    int getPosition();

    /**
     * Get current upper bound of stream. AKA where it is terminated
     */
    int getLimit();

    /**
     * Write byte to this stream.
     */
    void writeByte(byte b);

    /**
     * Write part of a byte array to this stream.
     */
    void writeBytes(byte b[], int offset, int len);

    /**
     * Get a byte array that represents this whole stream.
     */
    byte[] toBytes();

    /**
     * Reset variables as though it was created from scratch
     */
    void reset();

    /**
     * Check whether the stream is "empty"
     */
    boolean isEmpty();

    /**
     * Redeclared so clone can be called through the interface. Implementations may still refuse by
     * throwing CloneNotSupportedException.
     */
    Object clone() throws CloneNotSupportedException;
}
