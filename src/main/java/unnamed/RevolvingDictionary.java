package unnamed;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

/**
 * Dictionary that automatically removes entries after it grows past a certain size.
 *
 */
public class RevolvingDictionary<K, V> extends HashMap<K, V> {

    private static final String logTag = "statterRevolvingDictionary";
    private RevolvingList list;

    /**
     * Keys are mirrored in a RevolvingList. When the list trims, TrimListener removes the dropped
     * keys from this map.
     */
    public RevolvingDictionary(int maxsize, int maxoverage) {
        // Set up the key list with its sizes.
        initList(maxsize, maxoverage);
    }

    private void initList(int maxsize, int maxoverage) {
        this.list = new RevolvingList(maxsize, maxoverage);
        this.list.getListeners().addListener(new TrimListener(this));
    }

    /**
     * Goes to HashMap.remove directly, because this class's remove does nothing.
     */
    private void removeKeys(Object[] keysToRemove) throws ClassCastException {
        for (Object key : keysToRemove) {
            super.remove(key);
        }
    }

    /**
     * Allow access to trim occurrence from outside.
     *
     */
    public void trim() {
        this.list.trimToCapacity();
    }

    /**
     * Override of HashMap.put() that also tracks the key's position in the list.
     */
    @Override
    public V put(K key, V value) {
        // A key already present is moved to the end, so trimming drops the least recently put keys
        // first.
        int indexInList = this.list.indexOf(key);
        if (indexInList > -1) {
            // move index to end
            this.list.removeAtFromEnd(indexInList);
        } else {
            // insert into new position
            this.list.add(key);
        }

        return super.put(key, value);
    }

    /**
     * Enforce the revolving update functionality (add keys to list).
     */
    @Override
    public void putAll(Map<? extends K, ? extends V> otherRD) {
        for (Entry<? extends K, ? extends V> entry : otherRD.entrySet()) {
            this.put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public void clear() {
        // Starts a fresh key list with the same sizes. The old list and its listener are
        // discarded.
        this.initList(this.list.getMaxSize(), this.list.getTrimSlack());
        super.clear();
    }

    /**
     * Removal is not supported; always returns null.
     */
    @Override
    public V remove(Object key) {
        V value = null;
        return value;
    }

    public static void removeKeysFrom(RevolvingDictionary target, Object[] keysToRemove) throws ClassCastException {
        target.removeKeys(keysToRemove);
    }

    /**
     * EventListener to inform calling object
     *
     */
    private class TrimListener<T> implements EventListener2 {

        private static final String logTag = "statterRevolverTrimmedListener";
        private RevolvingDictionary owner;

        public TrimListener(RevolvingDictionary key) {
            this.owner = key;
        }

        @Override
        public void onEvent(EventObject fe) {
            if (fe instanceof TrimmedEvent) {
                TrimmedEvent re = (TrimmedEvent) fe;
                Object[] expired = re.getRemovedKeys();
                RevolvingDictionary.removeKeysFrom(this.owner, expired);
            }
        }
    }
}
