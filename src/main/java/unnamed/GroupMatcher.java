/*
 * Places an entry into ImportLine parent groups from its attributes.
 */
package unnamed;

import java.util.List;
import java.util.Map;

public interface GroupMatcher {
    boolean matches(ImportLine result, Map<String, List<String>> data);
}
