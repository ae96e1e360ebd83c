package unnamed;

import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import wc.utils.ad.adManager;
import wc.utils.logging.logging;

/**
 * Places the entry under a single permission group path. data must contain "memberOf", which
 * AdImportOperation supplies when absent.
 */
public class PermissionGroupComparator implements GroupMatcher {
    private static final String logSource = "adImportComparatorPermissionGroup";
    private final String departmentAttribute = "department";
    private boolean useAllGroups;
    private Map<String, String> subGroupMap;
    private Map<String, String> groupIdMap;
    private List<String> groups;

    public PermissionGroupComparator(List<String> values, Map<String, String> translations, Map<String, String> names) {
        useAllGroups = false;
        groups = values;
        useAllGroups = adManager.useAllGroups(groups);
        groupIdMap = translations;
        subGroupMap = names;
    }

    @Override
    public final boolean matches(ImportLine result, Map<String, List<String>> data) {
        var changed = false;

        // Loop through all group memberships to find matches
        var matches = new TreeSet<String>();
        var hasPrimary = false;

        for (var grpID : data.getOrDefault("primaryGroupID", List.of())) {
            // Translate the ID to the display name
            var subID = groupIdMap.get(grpID);
            if (subID != null) {
                grpID = subGroupMap.get(subID);
            }

            // Check for existence in imported groups
            if (grpID != null) {
                if (useAllGroups || groups.contains(grpID)) {
                    if (logging.getInstance().pdebugReady()) {
                        logging.getInstance().pdebug(logSource, "check", "Added primary group (" + grpID + ")");
                    }

                    matches.add(grpID);
                    hasPrimary = true;
                }
            }
        }

        // No primary group found, Add regular groups
        if (!hasPrimary) {
            for (var grpID : data.get("memberOf")) {
                // Translate the ID to the display name
                var subID = groupIdMap.get(grpID);
                if (subID != null) {
                    grpID = subGroupMap.get(subID);
                }

                // Check for existence in imported groups
                if (grpID != null) {
                    if (useAllGroups || groups.contains(grpID)) {
                        matches.add(grpID);
                    }
                }
            }
        }

        // Now, check if we found a valid group
        if (matches.isEmpty() == false) {
            var values = matches.first();
            var splitted = values.split("\\\\");
            for (var index = splitted.length - 1; index >= 0; index--) {
                result.addGroup(splitted[index]);
                changed = true;
            }
        }

        return changed;
    }
}
