package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Relays the bytes of a tunnel (CONNECT) one way as they come, until the source closes;
 * the connection then ends.
 */
public class SecureTransfer extends BodyTransfer {

	public SecureTransfer(String connectionId, int initialBufferSize, HttpHeader response) {
		this.connectionId = connectionId;
		this.buffer = ByteBuffer.allocate(initialBufferSize);
		this.response = response;
	}

	@Override
	public boolean transferBody() throws IOException {
		while (flush()) {
			int count = read(-1);
			if (count < 0) {
				// A tunnel is not kept alive once one side has closed it
				response.setConnectionClose();
				response.markFinished();
				return true;
			}
			if (count == 0) {
				return false;
			}
		}
		return false;
	}

	@Override
	public int getType() {
		return 2;
	}
}
