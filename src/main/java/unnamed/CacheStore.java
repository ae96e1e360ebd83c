package unnamed;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;

/**
 * Two-part cache: knownMap holds keys with a value, and otherSet holds keys stored as unknown. A
 * timer empties otherSet every ten minutes; knownMap is kept until clear().
 */
public class CacheStore {
	// value returned by lookup for keys held in the other set
	public int unknownValue = -1;
	public HashMap<String,Integer> knownMap;
	public HashSet<String> otherSet;

	public int cacheSize;

	/**
	 * Clears only otherSet, so unknown results expire while known ones stay.
	 */
	private class CleanerTask extends TimerTask {
		private static final String cleanerName = "cacheMapCleaner";

		@Override
		public void run() {
			if (logging.getInstance().pdebugReady()) {
				logging.getInstance().pdebug(cleanerName, 
											 "run",
											 "Cleaner waking up.");
			}

			synchronized (CacheStore.this) {
				otherSet.clear();
			}
		}
	}

	private static final String cacheMapName = "cacheMap";
	private Timer cleanerTimer;
	private long cleanPeriod;

	public CacheStore(int unk, int ivsz, int maxsz) {
		// initialize, with some size, the cache storage
		knownMap = new HashMap<String,Integer>(ivsz);
		otherSet = new HashSet<String>(ivsz);

		this.cacheSize = maxsz;

		// initialize clearing task
		cleanPeriod = LogDateUtil.millisPerMinute * 10L;

		// Daemon thread, so the timer does not keep the JVM alive. The first run comes one period
		// after construction, then runs repeat at a fixed rate.
		cleanerTimer = new Timer(true /* isDaemon */);
		cleanerTimer.scheduleAtFixedRate(new CleanerTask(), 
										 cleanPeriod /* startTime */, 
										 cleanPeriod /* repeatPeriod */);
	}

	public synchronized int size() {
		return knownMap.size() + otherSet.size();
	}

	@Override
	public synchronized String toString() {
		// Output is HTML with <br> breaks and shows at most ten entries per section, in hash
		// iteration order.
		int count = 1;

		StringBuffer sb = new StringBuffer();
		sb.append("Known (");
		sb.append(knownMap.size());
		sb.append("),");
		sb.append("Other (");
		sb.append(otherSet.size());
		sb.append("),");
		sb.append("Total (");
		sb.append(size());
		sb.append(")");
		sb.append("<br><br>");
		sb.append("Known List:");
		sb.append("<br>");

		for (Iterator it = knownMap.entrySet().iterator(); it.hasNext(); ) {
			Map.Entry entry = (Map.Entry)it.next();
			sb.append(count);
			sb.append(")");
			sb.append(" ");
			sb.append((String)entry.getKey());
			sb.append(" (");
			sb.append(listhackInterface.getInstance().getNameAt(((Integer)entry.getValue()).intValue()));
			sb.append(")");
			sb.append("<br>");

			if (count++ >= 10) {
				break;
			}
		}

		sb.append("<br>");
		sb.append("Other List:");
		sb.append("<br>");

		count = 1;
		for (Iterator it = otherSet.iterator(); it.hasNext(); ) {
			String key = (String)it.next();
			sb.append(count);
			sb.append(")");
			sb.append(" ");
			sb.append(key);
			sb.append("<br>");

			if (count++ >= 10) {
				break;
			}
		}

		return sb.toString();
	}

	// lookup a key in cache
	// returns null if the key is not cached
	public synchronized Integer lookup(String key) {
		// Returns the known value first, unknownValue for a key found only in otherSet, and null
		// when the key is in neither.
		Integer retVal = knownMap.get(key);
		if (retVal == null) {
			if (otherSet.contains(key)) {
				retVal = unknownValue;
			}
		}

		return retVal;
	}

	// lookup a cache entry, domain or url dependent
	public ListPluginDataV7 findEntry(CategoryKey catKey, boolean flagUseDomain) {
		// The base cache keeps no category entries, so this always returns null.
		return null;
	}
	
	// place something in store
	// used only for storing the first level entry
	public synchronized void store(String key, int value) {
		// -1 is tested directly, not through unknownValue, to choose the set.
		if (value == -1) {
			// store in unknown map
			otherSet.add(key);
		} else {
			// store in known map
			knownMap.put(key, value);
		}
	}

	// add entries to store
	public void addEntry(CategoryKey catKey, ListPluginDataV7 uidData) {
		System.err.println("STUB:" + catKey);
	}

	// add second level entry
	public void addSecondaryEntry(CategoryKey catKey, ListPluginDataV7 uidData) {
		System.err.println("STUB:" + catKey);
	}

	// clear all contents of cache
	public synchronized void clear() {
		knownMap.clear();
		otherSet.clear();
	}
}
