package unnamed;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Map;

/**
 * Drops PacketMap entries older than MAX_AGE, once a minute.
 */
public final class PacketReaderDisposeThread extends Thread {

	static final long MAX_AGE = 300000L;
	private static final long INTERVAL = 60000L;

	@Override
	public void run() {
		while (true) {
			ThreadUtil.sleep(INTERVAL);
			dispose(System.currentTimeMillis() - MAX_AGE);
		}
	}

	/** Removes the entries made before the time; a map changed meanwhile is left to the next round. */
	static void dispose(long before) {
		try {
			for (Iterator i = PacketMap.getInstance().entryIterator(); i.hasNext(); ) {
				if (((PacketEntry) ((Map.Entry) i.next()).getValue()).getTime() < before) {
					i.remove();
				}
			}
		}
		catch (ConcurrentModificationException e) {
			// the listener added an entry: try again next round
		}
	}
}
