/*
 * Receives directory entries one at a time as attribute-to-values maps.
 */
package unnamed;

import java.util.List;
import java.util.Map;

public interface ImportSink {
    void add(Map<String, List<String>> data);
}
