/*
 * Places every entry in the group named by TextUtil.getUngroupedGroupName, ignoring the configured
 * list and the entry's attributes, and always reports a match.
 */
package unnamed;

import java.util.List;
import java.util.Map;

public class UngroupedIdsComparator implements GroupMatcher {
    private static final String logSource = "adImportComparatorUngroupedIds";
    private String ungroupedId;

    public UngroupedIdsComparator(List<String> values) {
        ungroupedId = TextUtil.getUngroupedGroupName();
    }

    @Override
    public final boolean matches(ImportLine result, Map<String, List<String>> data) {
        result.setParent1(ungroupedId);
        return true;
    }

}
