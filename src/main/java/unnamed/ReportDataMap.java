/*
 * Wraps a Hashtable and forwards map operations, iterators and enumerations to it. The capacity
 * constructor sizes the table for one and a half times the request and keeps the request, so reset
 * can rebuild an empty table of the same size. The other constructors keep the -1 sentinel, so
 * reset builds a default-sized table. getTable exposes the live table, which putAll and clone read
 * directly.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/** 
  * This class is a wrapper around a Hashtable
  */

public class ReportDataMap {

    private static final String componentName = "utilHashTable";

    private static final float loadFactor = (new Float(.75)).floatValue();

    private Hashtable table = null;
    private int initialCapacity = -1;
    private int growthHeadroom = -1;

    public ReportDataMap() {
        initialCapacity = -1;
        growthHeadroom = -1;
        table = new Hashtable();
    }

    public ReportDataMap(Hashtable src) {
        // Hashtable.clone copies the table structure but shares the key and value objects with
        // src.
        table = (Hashtable) src.clone();
    }

    public ReportDataMap(int capacity) {

        initialCapacity = capacity;
        // Example: capacity 100 gives headroom 50 and a table created for 150 entries; the cast
        // truncates, so capacity 3 gives headroom 1.
        growthHeadroom = (int) (initialCapacity * 0.5);

        table = new Hashtable(initialCapacity + growthHeadroom, loadFactor);
    }


    public void reset() {
        if (initialCapacity == -1) {       	
            table = new Hashtable();
        } else {
            table = new Hashtable(initialCapacity + growthHeadroom, loadFactor);
        }
    }

    public Object put(Object key, Object value) {
        // Hashtable throws NullPointerException for a null key or value; the previous value for
        // the key, or null, is returned.
        return table.put(key, value);
    }

    public void putAll(ReportDataMap tMap) {       
        table.putAll(tMap.getTable());
    }

    public Object get(Object key) {
        return table.get(key);
    }

    public Object getNullValue() {
        return null;
    }

    public void remove(Object key) {
        table.remove(key);
    }

    public boolean containsKey(Object key) {

        boolean containsKey = false;

        if (table.containsKey(key) == true) {
            containsKey = true;
        }

        return containsKey;
    }


    public boolean isEmpty() {

        boolean isEmpty = false;

        if (table.isEmpty() == true) {
            isEmpty = true;
        }

        return isEmpty;
    }


    public int size() {
        return table.size();
    }

    /**
     * Hashtable view iterators throw ConcurrentModificationException if the table is changed,
     * other than through the iterator, while iterating.
     */
    public Iterator keyIterator() {

        return table.keySet().iterator();

    }

    public Iterator valueIterator() {
        return table.values().iterator();
    }

    public Iterator entryIterator() {
        return table.entrySet().iterator();
    }

    public Enumeration keys() {

        return table.keys();
    }

    public Enumeration elements() {
        return table.elements();
    }

    @Override
    public Object clone() {
        return new ReportDataMap(getTable());
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        Iterator i = entryIterator();
        Map.Entry e;
        while (i.hasNext()) {
            e = (Map.Entry) i.next();
            buffer.append(e.getKey()).append("=").append(e.getValue()).append(
                    "\n");
        }
        return buffer.toString();
    }

    public Hashtable getTable() {
        return table;
    }

    public Set entrySet() {
        return table.entrySet();
    }


}
