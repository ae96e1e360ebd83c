package unnamed;

import java.util.AbstractSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * A Set implementation that removes the oldest inserted items once its size grows beyond
 * {@code capacity}.
 * 
 *
 */
public class LruSet<E> extends AbstractSet<E> implements Set<E> {

  /**
   * Declared as HashMap but holds an LruMap, which does the eviction. The map's keys are the set's
   * elements.
   */
  private transient HashMap<E, Object> map;

  // Dummy value to associate with an Object in the backing Map
  private static final Object PRESENT = new Object();

  public LruSet(int capacity) {
    map = new LruMap<>(capacity);
  }

  public Iterator<E> iterator() {
    return map.keySet().iterator();
  }

  public int size() {
    return map.size();
  }

  public boolean isEmpty() {
    return map.isEmpty();
  }

  public boolean contains(Object o) {
    return map.containsKey(o);
  }

  public boolean add(E o) {
    // True only when o was absent. Adding an element again keeps its first insertion position, so
    // eviction order is unchanged.
    return map.put(o, PRESENT) == null;
  }

  public boolean remove(Object o) {
    return map.remove(o) == PRESENT;
  }

  public void clear() {
    map.clear();
  }
}
