package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

/**
 * Moves the body of an HTTP message from one proxy connection to the other. The buffer is kept
 * in fill mode between calls: the first initialBytes bytes are header bytes queued to be sent
 * as they are, the rest is body data.
 */
public abstract class BodyTransfer {

	protected String connectionId;
	protected ByteBuffer buffer;
	protected HttpHeader response;
	protected int initialBytes = 0;
	protected int registerCount = 0;
	protected int sequentialRegisters = 0;
	protected ProxySelector registrar;
	protected SocketChannel inputChannel;
	protected SocketChannel outputChannel;
	protected ProxyConnection2 readKey;
	protected ProxyConnection2 writeKey;

	/**
	 * Moves what it can; true once the whole body has been moved.
	 */
	public abstract boolean transferBody() throws IOException;

	/**
	 * Reads from src and writes to dst; a null dst drops the data.
	 */
	public void attach(ProxyConnection2 src, ProxyConnection2 dst, ProxySelector selector) {
		readKey = src;
		inputChannel = src.channel;
		writeKey = dst;
		outputChannel = (dst != null) ? dst.channel : null;
		registrar = selector;
	}

	/**
	 * Body bytes already read into data (filled, not flipped).
	 */
	public void appendData(ByteBuffer data) {
		data.flip();
		if (buffer.remaining() < data.remaining()) {
			growBuffer(buffer.position() + data.remaining());
		}
		bodyRead(data.remaining());
		buffer.put(data);
		data.clear();
	}

	/**
	 * Header bytes, sent ahead of the body as they are.
	 */
	public void appendData(byte[] bytes) {
		if (buffer.remaining() < bytes.length) {
			growBuffer(buffer.position() + bytes.length);
		}
		buffer.put(bytes);
		initialBytes += bytes.length;
	}

	public void writeBytes(byte[] bytes) {
		appendData(bytes);
	}

	/**
	 * Queues the data of a buffer as body bytes: a buffer at position 0 is taken as ready to
	 * read, any other as filled.
	 */
	public void write(ByteBuffer data) {
		if (data.position() == 0) {
			data.position(data.limit());
		}
		appendData(data);
	}

	/**
	 * Called with the count of body bytes taken in.
	 */
	protected void bodyRead(int count) {
	}

	public void close() {
		buffer.clear();
		initialBytes = 0;
	}

	public int getType() {
		return 0;
	}

	public boolean isComplete() {
		return response.isFinished();
	}

	protected void growBuffer(int newCapacity) {
		ByteBuffer bigger = ByteBuffer.allocate(newCapacity);
		buffer.flip();
		bigger.put(buffer);
		buffer = bigger;
	}

	/**
	 * Writes the held bytes; false when some are left and a write was registered.
	 */
	protected boolean flush() throws IOException {
		if (buffer.position() == 0) {
			return true;
		}
		if (outputChannel == null) {
			buffer.clear();
			return true;
		}
		if (sequentialRegisters > registrar.getSelectorCount()) {
			throw new IOException("ERROR: too many sequential registers");
		}
		buffer.flip();
		while (buffer.hasRemaining() && outputChannel.write(buffer) > 0) {
			writeKey.release();
			sequentialRegisters = 0;
		}
		buffer.compact();
		if (buffer.position() > 0) {
			registrar.registerChannel(writeKey, outputChannel, SelectionKey.OP_WRITE);
			sequentialRegisters++;
			return false;
		}
		return true;
	}

	/**
	 * Reads into the buffer up to limit bytes (all room when negative); on 0 bytes registers
	 * for reading.
	 */
	protected int read(long limit) throws IOException {
		if (limit >= 0 && limit < buffer.remaining()) {
			buffer.limit(buffer.position() + (int) limit);
		}
		int count = inputChannel.read(buffer);
		buffer.limit(buffer.capacity());
		if (count == 0) {
			registrar.registerChannel(readKey, inputChannel, SelectionKey.OP_READ);
			registerCount++;
		} else {
			registerCount = 0;
		}
		return count;
	}
}
