/*
 * Places an entry under the company values that appear in the configured list, or under all of
 * them when adManager.useAllGroups reports true for that list.
 */
package unnamed;

import java.util.List;
import java.util.Map;

import wc.utils.ad.adManager;

public class CompanyComparator implements GroupMatcher {
    private static final String logSource = "adImportComparatorCompany";
    private final String companyAttribute = "company";
    private boolean useAllGroups;
    private List<String> groups;

    public CompanyComparator(List<String> values) {
        useAllGroups = false;
        groups = values;
        useAllGroups = adManager.useAllGroups(groups);
    }

    @Override
    public final boolean matches(ImportLine result, Map<String, List<String>> data) {
        var changed = false;

        // Get the company attribute
        var depL = data.get(companyAttribute);

        // We found a company attribute
        if (depL != null) {
            for (var dep : depL) {
                // Ok, we found the company to be included in the import
                if (useAllGroups || groups.contains(dep)) {
                    result.addGroup(dep);
                    changed = true;
                }
            }
        }

        return changed;
    }
}
