package unnamed;

import java.util.AbstractList;
import java.util.HashMap;

/**
 * List backed by a circular array that grows to a certain size before trimming the list back down. A listener for trim.
 *
 */
public class RevolvingList<T> extends AbstractList<T> {
    private static final String logTag = "statterRevolvingList";
    /**
     * The length is max_size + trim_slack. Logical index i lives at (i + headOffset) modulo the
     * length.
     */
    private T[] buffer;
    private int count; // = 0; // logical size
    private int headOffset; // = 0; // logical 0 index in array
    private int maxSize;
    private int trimSlack;
    /**
     * Maps each element to its logical index so indexOf needs no scan. Nulls are never mapped, and
     * equal elements share one entry.
     */
    private HashMap<T, Integer> indexMap = new HashMap();
    private EventHub listeners = new EventHub();

    /**
     * @param max_size
     * @param trim_slack
     */
    public RevolvingList(int max_size, int trim_slack) {
        this.buffer = (T[]) new Object[max_size + trim_slack];
        this.trimSlack = trim_slack;
        this.maxSize = max_size;
    }

    /**
     * Method to abstract setting a value in the buffer. Used for set(), but also used to handle shifting in operations like Remove()
     *
     * @param logicalIndex
     * @param value
     * @param updateMap
     * @return
     */
    private T setSlot(int logicalIndex, T value, boolean updateMap) {
        // Get real location from offset
        int index = this.physicalIndex(logicalIndex);
        // Shifts pass updateMap false, so a value moving to a new slot keeps its entry, which is
        // then rewritten below.
        Object old = this.buffer[index];
        // value can be null
        this.buffer[index] = value;
        if (updateMap) {
            if (old != value) {
                indexMap.remove((T) old);
            }
        }
        if (value != null) // write to map
        {
            indexMap.put(value, this.logicalIndex(index));
        }

        return (T) old;
    }

    /**
     * Remove first element added.
     *
     * @return
     */
    public boolean removeFirst() {
        boolean revalue = false;

        if (this.count > 0) {
            indexMap.remove((T) this.get(0));
            // Advancing the head drops the element without moving the others, and the slot is
            // reused by later adds.
            this.headOffset++;
            this.count--;
            this.rebuildIndex();
            revalue = true;
        }
        return revalue;
    }

    /**
     * Remove last element added.
     *
     * @return
     */
    public boolean removeLast() {
        boolean revalue = false;

        if (this.count > 0) {
            indexMap.remove((T) this.get(this.size() - 1));
            this.count--;
            revalue = true;
        }

        return revalue;
    }

    /**
     * Move the given element to the start of the list.
     *
     * @param element
     */
    public void removeElement(T element) {
        this.removeAt(this.indexOf(element));
    }

    /**
     * Remove value from an index and all elements towards start are adjusted.
     *
     * @param index
     */
    public void removeAt(int index) {
        // Moves the element at index to position 0 and shifts the earlier ones up. For example,
        // [a,b,c,d] with index 2 becomes [c,a,b,d].
        Object shiftValue = this.get(index);
        int finalIndex = index;

        // Overwrite every element going from index to start
        while (finalIndex > 0) {
            this.setSlot(finalIndex, this.get(finalIndex - 1), false);
            finalIndex--;
        }

        this.setSlot(0, (T) shiftValue, false);
    }

    /**
     * Move the given element to the end of the list.
     *
     * @param element
     */
    public void removeElementFromEnd(T element) {
        this.removeAtFromEnd(this.indexOf(element));
    }

    /**
     * Move the value at an index to the end, shifting the following elements towards start.
     *
     * @param index
     */
    public void removeAtFromEnd(int index) {
        // index must be within 0..size-1. For example, [a,b,c,d] with index 1 becomes [a,c,d,b].
        Object shiftValue = this.get(index);
        int finalIndex = index;

        // Overwrite every element going from index towards end
        while (finalIndex < this.size() - 1) {
            this.setSlot(finalIndex, this.get(finalIndex + 1), false);
            finalIndex++;
        }

        this.setSlot(this.size() - 1, (T) shiftValue, false);
    }

    /**
     * Need to account for existence of headOffset and "wrapping" array.
     *
     * @return
     */
    private int nextSlot() {
        // The slot right after the last element, wrapping to the start of the array.
        return physicalIndex(count);
    }

    /**
     * Trim the list back below its maximum size and notify listeners of the removed elements.
     */
    public void trimToCapacity() {
        T[] toRemove = null;
        int logicalAvailable = this.size();
        // Leaves one below maxSize. For example, max 10 with 15 held removes 6 and keeps 9.
        int amountToRemove = (logicalAvailable + 1) - this.maxSize;

        if (amountToRemove > 0) {
            toRemove = (T[]) new Object[amountToRemove];
            // The oldest elements sit at the logical front.
            for (int i = 0; i < toRemove.length; i++) {
                // Remove from the start of the logical list
                toRemove[i] = this.get(i);
            }

            // Drops from the logical front by moving the head. Every logical index shifts, hence
            // the rebuild below.
            this.headOffset += amountToRemove;
            this.count -= amountToRemove;

            // if indices change, the map needs to be updated:
            this.rebuildIndex();

            // Remove the keys as specified
            this.notifyRemoved(toRemove);
        }

        return;
    }

    private void rebuildIndex() {
        this.indexMap.clear();
        for (int i = 0; i < this.size(); i++) {
            indexMap.put(this.get(i), i);
        }
    }

    /**
     * Get the index in the array based on the logical index of the list
     *
     * @param logicalIndex
     * @return
     */
    private int physicalIndex(int logicalIndex) {
        // Example: head offset 6 and length 15 put logical index 10 in slot 1.
        return (logicalIndex + this.headOffset) % this.buffer.length;
    }

    /*
     * Get the logical index of the list based on the actual index in the buffer
     */
    private int logicalIndex(int realindex) {
        return (realindex - (this.headOffset % this.buffer.length) + this.buffer.length) % this.buffer.length;
    }

    /**
     * Fired after the list is trimmed, so listeners see the new size.
     */
    public void notifyRemoved(Object[] toRemove) {
        this.listeners.fireEvent(new TrimmedEvent(this, toRemove));
    }

    @Override
    public int size() {
        return this.count;
    }

    @Override
    public T get(int index) {
        int position = this.physicalIndex(index);
        return this.buffer[position];
    }

    @Override
    public T set(int index, T value) {
        // Insert at logical location
        return setSlot(index, value, true);
    }

    @Override
    public boolean add(T item) {
        // Check that this logical listed has not already been trimmed to the
        // size the resides in physical array
        if (this.count == this.buffer.length) {
            // A full array would let nextSlot overwrite the oldest element, so trim first.
            this.trimToCapacity();
        }

        // Insert at physical index above. Update count and indexMap
        int getIndex = this.nextSlot();
        // There is no duplicate check here. RevolvingDictionary looks the item up before adding.
        this.buffer[getIndex] = item;
        this.count++;
        this.indexMap.put(item, this.logicalIndex(getIndex));

        return true;
    }

    @Override
    public int indexOf(Object lookup) {
        // The lookup uses equals and hashCode. Returns -1 when the element is absent.
        Integer indexMaybe = this.indexMap.get(lookup);
        // return the value -1 otherwise...
        int indexfound = -1;

        if (indexMaybe != null) {
            indexfound = indexMaybe;
        }

        return indexfound;
    }

    @Override
    @Deprecated
    public T remove(int index) {
        // Removal by index is not supported; always returns null.
        return null;
    }

    public final int getMaxSize() {
        return this.maxSize;
    }

    public final int getTrimSlack() {
        return this.trimSlack;
    }

    public final EventHub<EventListener2> getListeners() {
        return this.listeners;
    }
}
