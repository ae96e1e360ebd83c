/*
 * Groups four size-bounded RevolvingDictionary caches (start/end time pairs, single values,
 * base/current count pairs and per-record last-calculation times) behind typed put, get, has and
 * size methods that cast on the way out. Each get returns null for an absent key. Re-putting a key
 * moves it to the newest end, so trimming discards the least recently put keys first.
 */
package unnamed;

public class StatDataCache {

    private static final String logTag = "statterDataCache";
    // Cache to deal with timed values
    public RevolvingDictionary timedCache = new RevolvingDictionary(50000, 2500);
    // Cache to deal with all actual checks
    private RevolvingDictionary timedValueCache = new RevolvingDictionary(50000, 2500);
    // Cache for small count pairs
    private RevolvingDictionary smallCache = new RevolvingDictionary(10, 5);
    // Cache to determine whether record need to be processed...
    private RevolvingDictionary countCache = new RevolvingDictionary(50000, 2500);

    /**
     * Clear the whole object
     */
    public void clearAll() {
        // Clearing rebuilds each key list at its original sizes and empties the map, unlike the
        // clear* methods below, which only trim.
        timedCache.clear();
        timedValueCache.clear();
        smallCache.clear();
        countCache.clear();
    }

    //============
    // CACHE TIMED RECORDS
    //============
    public void putTimes(String key, Long startTimems, Long endTimems) {
        // Once 52500 keys are held, the next new key first evicts the 2501 oldest, leaving 49999
        // before it is added.
        timedCache.put(key, new Long[]{startTimems, endTimems});
    }

    public Long getFirstTime(String key) {
        Long toReturn = null;
        Long[] fetched = (Long[]) timedCache.get(key);
        if (fetched != null) {
            // Index 0 holds the start time and index 1 the end time, in the order putTimes stored
            // them.
            toReturn = fetched[0];
        }
        return toReturn;
    }

    public Long getSecondTime(String key) {
        Long toReturn = null;
        Long[] fetched = (Long[]) timedCache.get(key);
        if (fetched != null) {
            toReturn = fetched[1];
        }
        return toReturn;
    }

    public boolean hasTimes(String key) {
        return timedCache.containsKey(key);
    }

    public int timesSize() {
        return timedCache.size();
    }

    //===========
    // CACHE RECORDS AND THEIR VALUES
    //===========
    public void putValue(String key, Long value) {
        timedValueCache.put(key, value);
    }

    public Long getValue(String key) {
        return (Long) timedValueCache.get(key);
    }

    public boolean hasValue(String key) {
        return timedValueCache.containsKey(key);
    }

    public int valuesSize() {
        return timedValueCache.size();
    }

    public void clearValues() {
        // Trimming drops the oldest keys only when 50000 or more are held, cutting back to 49999;
        // it does not empty the cache.
        timedValueCache.trim();
    }

    //=============
    // CACHE RECORDS THAT ARE SMALL
    //=============
    public void putCounts(String key, Integer base, Integer current) {
        // The small cache holds 10 keys plus 5 slack: with 15 held, a new key evicts the 6 oldest
        // first.
        smallCache.put(key, new Integer[]{base, current});
    }

    public Integer getFirstCount(String key) {
        Integer toReturn = null;
        Integer[] fetched = (Integer[]) smallCache.get(key);
        if (fetched != null) {
            toReturn = fetched[0];
        }
        return toReturn;
    }

    public Integer getSecondCount(String key) {
        Integer toReturn = null;
        Integer[] fetched = (Integer[]) smallCache.get(key);
        if (fetched != null) {
            toReturn = fetched[1];
        }
        return toReturn;
    }

    public boolean hasCounts(String key) {
        return smallCache.containsKey(key);
    }

    public int countsSize() {
        return smallCache.size();
    }

    public void clearCounts() {
        // With 12 keys held, trim removes the 3 oldest and leaves 9; with 9 or fewer it does
        // nothing.
        smallCache.trim();
    }

    //===========================
    // CACHE RECORDS AND THEIR IDS TO DETERMINE IF PROCESSING SHOULD OCCUR
    //===========================
    public void putRecord(String recordUniqueID, Long lastTimeCalculated) {
        countCache.put(recordUniqueID, lastTimeCalculated);
    }

    public Long getRecord(String recordUniqueID) {
        return (Long) countCache.get(recordUniqueID);
    }

    public boolean hasRecord(String recordUniqueID) {
        return countCache.containsKey(recordUniqueID);
    }

    public int recordsSize() {
        return countCache.size();
    }

    public void clearRecords() {
        // Same rule as clearValues: only cuts back to 49999 when 50000 or more records are held.
        countCache.trim();
    }
}
