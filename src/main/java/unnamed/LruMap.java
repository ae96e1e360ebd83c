package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A Map implementation that will remove the oldest inserted mapping when a new mapping
 * makes the size exceed the capacity.
 *
 */
public class LruMap<K, V> extends LinkedHashMap<K, V> {

  private final int capacity;

  public LruMap(int capacity) {
    // Twice the capacity stays under the 0.75 load factor when full: 100 allows at least 150
    // entries before a resize.
    super(capacity * 2);
    this.capacity = capacity;
  }

  @Override
  public boolean removeEldestEntry(Map.Entry<K, V> eldest) {
    // Runs after each put. Insertion order means the oldest inserted entry is dropped.
    return size() > capacity;
  }
}
