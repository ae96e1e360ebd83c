/*
 * Places an entry by the OU components of its distinguishedName, adding them in DN order so the OU
 * nearest the entry becomes parent1. The full OU path is accepted when it is in the configured
 * list or all groups are enabled. Otherwise only parent1 is kept and tested alone, and it is
 * removed when not listed either.
 */
package unnamed;

import java.util.List;
import java.util.Map;

import wc.utils.ad.adManager;
import wc.utils.logging.logging;

public class OuComparator implements GroupMatcher {
    private static final String logSource = "adImportComparatorOu";
    private final String departmentAttribute = "department";
    private boolean useAllGroups;
    private List<String> groups;

    public OuComparator(List<String> values) {
        useAllGroups = false;
        groups = values;
        useAllGroups = adManager.useAllGroups(groups);
    }

    @Override
    public final boolean matches(ImportLine result, Map<String, List<String>> data) {
        var changed = false;

        // Get the DN attribute
        var distnL = data.get("distinguishedName");

        // We found a DN attribute
        if (distnL != null) {
            var distn = distnL.get(0);
            // Surrounding double quotes are stripped only when present at both ends.
            if (distn.endsWith("\"") && distn.startsWith("\"")) {
                distn = distn.substring(1, distn.length() - 1);
            }
            // Escaped commas are deleted rather than unescaped, so "OU=Sales\, East" becomes
            // "OU=Sales East" and is not split.
            distn = distn.replace("\\,", "");

            // "CN=jdoe,OU=Sales,OU=Europe,DC=corp" yields parent1 "Sales", parent2 "Europe" and
            // path "Europe\Sales"; the type before "=" is compared case-insensitively and non-OU
            // components are ignored.
            var comps = distn.split(",");
            for (var index = 0; index < comps.length; index++) {
                var type = StringUtil.getField(comps[index], "=", 1);

                if (type != null) {
                    type = type.toLowerCase();
                    if (type.equals("ou")) {
                        var val = StringUtil.getField(comps[index], "=", 2);

                        if (val != null) {
                            result.addGroup(val);
                        }
                    }
                }
            }

            // Did we find any OU group ?
            if (result.getParent1() != null) {
                // Ok, we found the DN to be included in the import
                if (useAllGroups || groups.contains(result.getPath())) {
                    // Accepted as is when the full path, e.g. "Europe\Sales", is listed.
                    changed = true;
                } else {
                    if (logging.getInstance().pmedReady()) {
                        logging.getInstance().pmed(logSource, "check", "Did not find (" + result.getPath() + ")");
                    }

                    // Check only the global configured groups
                    result.clearParents();

                    // After clearParents only parent1, the OU closest to the entry ("Sales" in the
                    // example), is left to test.
                    var top = result.getParent1();

                    // Ok, we found the DN to be included in the import
                    if (groups.contains(top)) {
                        if (logging.getInstance().pmedReady()) {
                            logging.getInstance().pmed(logSource, "check", "Found("
                                    + result.getParent1() + "), cleared parents (" + result.toString() + ")");
                        }
                        changed = true;
                    } else {
                        if (logging.getInstance().pmedReady()) {
                            logging.getInstance().pmed(logSource, "check", "Did not find (" + result.getParent1() + ")");
                        }
                        // With parent1 removed the line has no parents, which
                        // AdImportOperation.add treats as unplaced unless its ungrouped fallback
                        // applies.
                        result.setParent1(null);
                    }
                }
            }
        }

        return changed;
    }
}
