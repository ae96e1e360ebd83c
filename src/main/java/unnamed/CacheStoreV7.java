/*
 * Caches category data per domain and per hashed URL, and records keys that have no category in
 * the inherited otherSet. addEntry fills domainMap, addSecondaryEntry fills urlMap, and findEntry
 * reads whichever map the caller picks, falling back to the shared unknownEntry. Every public
 * method and the cleaner lock the instance, so a periodic clear never interleaves with a lookup or
 * an insert. On each run a daemon timer empties otherSet and urlMap, while domainMap keeps its
 * entries until clear() is called.
 */
package unnamed;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;

public class CacheStoreV7 extends CacheStore {
	private class CleanerTaskV7 extends TimerTask {
		private static final String cleanerName = "cacheMapV7Cleaner";

		@Override
		public void run() {
			if (logging.getInstance().pdebugReady()) {
				logging.getInstance().pdebug(cleanerName, 
											 "run",
											 "Cleaner v7: waking up");
			}

			if (logging.getInstance().pdebugReady()) {
				logging.getInstance().pdebug(cleanerName, 
											 "run",
											 "Cleaner v7: clear all unknowns");
			}
			// Locks the same monitor as the synchronized methods, so other threads see the unknown
			// set and the URL map emptied together.
			synchronized (CacheStoreV7.this) {
			otherSet.clear();

			if (logging.getInstance().pdebugReady()) {
				logging.getInstance().pdebug(cleanerName, 
											 "run",
											 "Cleaner v7: clear urls");
			}
			urlMap.clear();
			}
		}
	}

	private static final String cacheMapV7Name = "cacheMapV7";
	private Timer cleanerTimer2;
	private long cleanPeriod2;

	/**
	 * Single placeholder handed back by findEntry for unknown keys, so every caller gets this same
	 * instance.
	 */
	public ListPluginDataV7 unknownEntry = new ListPluginDataV7();
	public HashMap<String, ListPluginDataV7> domainMap;
	public HashMap<String, ListPluginDataV7> urlMap;

	public CacheStoreV7(int unk, int ivsz, int maxsz) {
		super(unk, ivsz, maxsz);

		unknownEntry.uidSet("-1");
		unknownEntry.setRequireAdditionalCheck(false);

		// initialize, with some size, the cache storage
		domainMap = new HashMap<String, ListPluginDataV7>(ivsz);
		urlMap = new HashMap<String, ListPluginDataV7>(ivsz);
		// Replaces the set built by the superclass constructor; the superclass cleaner reads the
		// field each time it runs, so it also clears this new set.
		super.otherSet = new HashSet<String>(ivsz);

		super.cacheSize = maxsz;

		// initialize clearing task
		cleanPeriod2 = LogDateUtil.millisPerMinute * 10L;

		// The daemon timer does not keep the JVM alive; its first run comes one period after
		// construction, then once every period of ten times LogDateUtil.millisPerMinute.
		cleanerTimer2 = new Timer(true /* isDaemon */);
		cleanerTimer2.scheduleAtFixedRate(new CleanerTaskV7(), 
										  cleanPeriod2 /* startTime */, 
										  cleanPeriod2 /* repeatPeriod */);
	}

	@Override
	public synchronized int size() {
		// The inherited knownMap is not counted.
		return domainMap.size() + urlMap.size() + super.otherSet.size();
	}

	@Override
	public synchronized java.lang.String toString() {
		int count = 1;

		StringBuffer sb = new StringBuffer();
		sb.append("Cache v7").append("<br><br>");
		sb.append("Domains(").append(domainMap.size()).append("):<br>");
		count = 1;
		for (Iterator it = domainMap.entrySet().iterator(); it.hasNext(); ) {
			Map.Entry entry = (Map.Entry)it.next();
			sb.append(count).append(") ").append((String)entry.getKey()).append(" -> ").append(listhackInterface.getInstance().getNameAt(((ListPluginDataV7)entry.getValue()).uidGetInt())).append("<br>");

			if (count++ >= 10) {
				break;
			}
		}
		sb.append("<br>");
		sb.append("URLs(").append(urlMap.size()).append("):<br>");
		count = 1;
		for (Iterator it = urlMap.entrySet().iterator(); it.hasNext(); ) {
			Map.Entry entry = (Map.Entry)it.next();
			sb.append(count).append(") ").append((String)entry.getKey()).append(" -> ").append(listhackInterface.getInstance().getNameAt(((ListPluginDataV7)entry.getValue()).uidGetInt())).append("<br>");

			if (count++ >= 10) {
				break;
			}
		}

		sb.append("<br>");
		sb.append("Other(").append(super.otherSet.size()).append("):<br>");

		count = 1;
		for (Iterator it = super.otherSet.iterator(); it.hasNext(); ) {
			String key = (String)it.next();
			sb.append(count).append(") ").append(key).append("<br>");

			if (count++ >= 10) {
				break;
			}
		}

		return sb.toString();
	}

	// lookup a cache entry, domain or url dependent
	@Override
	public synchronized ListPluginDataV7 findEntry(CategoryKey catKey, boolean flagUseDomain) {
		ListPluginDataV7 retVal = null;

		if (flagUseDomain) {
			// lookup domain data
			retVal = (ListPluginDataV7) domainMap.get(catKey.getDomain());
		} else {
			// lookup url data
			retVal = (ListPluginDataV7) urlMap.get(HashCodec.getInstance().hash(catKey.getUrl()));
		}

		// The fallback tests the domain whatever flagUseDomain is, so a URL lookup whose domain
		// was stored as unknown also returns unknownEntry.
		if (retVal == null) {
			if (otherSet.contains(catKey.getDomain())) {
				retVal = unknownEntry;
			}
		}

		return retVal;
	}
	
	@Override
	public synchronized void addEntry(CategoryKey catKey, ListPluginDataV7 uidData) {
		// Null data, or data with the same uid as unknownEntry (set from "-1"), counts as unknown,
		// and the domain goes to otherSet instead of domainMap.
		if (uidData == null || uidData.uidGetInt() == unknownEntry.uidGetInt()) {
			super.otherSet.add(catKey.getDomain());
		} else {
			// First write wins: adding uid 5 and then uid 7 for the same domain leaves 5.
			if (!domainMap.containsKey(catKey.getDomain())) {
				((HashMap) domainMap).put(catKey.getDomain(), uidData);
			}
		}
	}

	@Override
	public synchronized void addSecondaryEntry(CategoryKey catKey, ListPluginDataV7 uidData) {
		// URLs are keyed by their HashCodec hash here and in findEntry, so both must hash the same
		// way.
		String urlHashedCode = HashCodec.getInstance().hash(catKey.getUrl());

		if (uidData == null || uidData.uidGetInt() == unknownEntry.uidGetInt()) {
			super.otherSet.add(urlHashedCode);
		} else {
			if (!urlMap.containsKey(urlHashedCode)) {
				((HashMap) urlMap).put(urlHashedCode, uidData);
			}
		}
	}

	@Override
	public synchronized void clear() {
		domainMap.clear();
		urlMap.clear();
		super.otherSet.clear();
	}
}
