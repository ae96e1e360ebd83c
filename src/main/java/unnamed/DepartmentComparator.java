/*
 * Places an entry under the department values that appear in the configured list, or under all of
 * them when adManager.useAllGroups reports true for that list.
 */
package unnamed;

import java.util.List;
import java.util.Map;

import wc.utils.ad.adManager;

public class DepartmentComparator implements GroupMatcher {
    private static final String logSource = "adImportComparatorDepartment";
    private final String departmentAttribute = "department";
    private boolean useAllGroups;
    private List<String> groups;

    public DepartmentComparator(List<String> values) {
        useAllGroups = false;
        groups = values;
        useAllGroups = adManager.useAllGroups(groups);
    }

    @Override
    public final boolean matches(ImportLine result, Map<String, List<String>> data) {
        var changed = false;

        // Get the department attribute
        var depL = data.get(departmentAttribute);

        // We found a department attribute
        if (depL != null) {
            for (var dep : depL) {
                // Ok, we found the department to be included in the import
                if (useAllGroups || groups.contains(dep)) {
                    result.addGroup(dep);
                    changed = true;
                }
            }
        }

        return changed;
    }
}
