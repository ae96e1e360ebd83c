/*
 * Turns directory entries, delivered one at a time as attribute-to-values maps, into ImportLine
 * records and forwards the ones placed in a group to an ImportOptions sink. configureComparator
 * must run first: it resets the count, stores the flags and ID maps, and picks a GroupMatcher from
 * the lowercased grouping string. Each add then reads account, domain, full name and email under
 * attribute names fetched from adManager at construction. It merges primaryGroupID into memberOf,
 * lets the matcher fill the parent fields, and can fall back to the ungrouped group. Placed
 * entries get an ID, an optional block policy from the BLOCK policy set, and are counted.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import wc.cf.server.cfsCfgMaster;
import wc.utils.ad.adConfigurationData;
import wc.utils.ad.adManager;
import wc.utils.logging.logging;

public class AdImportOperation implements ImportSink {
    private static final String logSource = "adOperationImport";
    private final cfsCfgMaster config;
    /**
     * Receives each placed entry; the same importLine object is handed over on every add and
     * cleared at the start of the next one.
     */
    private final ImportOptions resultSink;

    // Matcher used for this import
    private GroupMatcher comparator;

    // Line reused for every imported entry
    public final ImportLine importLine;

    // Current configuration
    private String accountAttribute;
    private String domainAttribute;
    private String emailAttribute;
    private String fullnameAttribute;
    /**
     * When true, entries the matcher leaves without parent1 go to the ungrouped group instead of
     * being skipped.
     */
    private boolean addToUngrouped;
    private int importedCount;
    /**
     * Enables the block-policy lookup in add; overwritten from the configuration by
     * configureComparator.
     */
    public boolean resolvePolicyNames;
    /**
     * groupIdMap turns a membership value into a key of subGroupMap, which gives the
     * backslash-separated name; both stay null until configureComparator and are read by describe
     * and the block-policy lookup.
     */
    private Map<String, String> groupIdMap;
    private Map<String, String> subGroupMap;

    // Blocking policy names
    private Set<String> blockedGroups;

    /**
     * The BLOCK policy set is fetched once here; add compares group name parts with it by exact
     * set membership.
     */
    public AdImportOperation(cfsCfgMaster mgr, ImportOptions sink) {
        config = mgr;
        resultSink = sink;

        importLine = new ImportLine();

        // Get user attributes
        accountAttribute = adManager.getInstance().accountGet();
        // These four attribute names are assigned only in the constructor, so later changes in
        // adManager do not reach an existing instance.
        domainAttribute = adManager.getInstance().domainNameGet();
        emailAttribute = adManager.getInstance().emailGet();
        fullnameAttribute = adManager.getInstance().fullnameGet();

        // Initialize
        addToUngrouped = false;
        // Defaults that hold until configureComparator supplies the real values.
        resolvePolicyNames = false;
        importedCount = 0;
        groupIdMap = null;
        subGroupMap = null;

        // Load the blocking policies
        blockedGroups = PolicyStore.getInstance().getSet("BLOCK");
    }

    /**
     * Must be called before add, because add calls comparator without a check and the field is
     * unset until here; calling it again restarts importedCount at zero.
     */
    public void configureComparator(adConfigurationData data, Map<String, String> groupIds, Map<String, String> names) {
        // Lowercasing lets "Department" or "OU" select the same matcher as their lowercase forms;
        // any value not listed below falls through to the ungrouped matcher.
        var grouping = data.groupingStringGet().toLowerCase();

        importedCount = 0;
        addToUngrouped = data.useUngroupedGet();
        resolvePolicyNames = data.usePolicyNameResolutionGet();
        groupIdMap = groupIds;
        subGroupMap = names;

        // Set the comparator
        if (grouping.equals("department")) {
            if (logging.getInstance().pmedReady()) {
                logging.getInstance().pmed(logSource, "importComparatorSet", "Department comparator (" + grouping + ")");
            }
            comparator = new DepartmentComparator(data.useGroupsGet());
        } else if (grouping.equals("company")) {
            if (logging.getInstance().pmedReady()) {
                logging.getInstance().pmed(logSource, "importComparatorSet", "Company comparator (" + grouping + ")");
            }
            comparator = new CompanyComparator(data.useGroupsGet());
        } else if (grouping.equals("permission group")) {
            if (logging.getInstance().pmedReady()) {
                logging.getInstance().pmed(logSource, "importComparatorSet", "Permission Group comparator (" + grouping + ")");
            }
            // Only the permission group matcher receives the ID maps, because it translates
            // memberOf and primaryGroupID values itself.
            comparator = new PermissionGroupComparator(data.useGroupsGet(), groupIdMap, subGroupMap);
        } else if (grouping.equals("ou")) {
            if (logging.getInstance().pmedReady()) {
                logging.getInstance().pmed(logSource, "importComparatorSet", "OU comparator (" + grouping + ")");
            }
            comparator = new OuComparator(data.useGroupsGet());
        } else {
            if (logging.getInstance().pmedReady()) {
                logging.getInstance().pmed(logSource, "importComparatorSet", "Ungrouped IDs comparator (" + grouping + ")");
            }
            comparator = new UngroupedIdsComparator(data.useGroupsGet());
        }

        if (logging.getInstance().pmedReady()) {
            // describe reads the maps assigned above, so this log line has to stay after those
            // assignments.
            logging.getInstance().pmed(logSource, "importComparatorSet", describe(data.aliasGet()));
        }
    }

    @Override
    public void add(Map<String, List<String>> data) {
        var acc = "";
        var dom = "";
        var full = "";
        String mail = null;

        // Clear import line
        importLine.clear();

        // Write info to log
        if (logging.getInstance().pmedReady()) {
            logging.getInstance().pmed(logSource, "add", "Importing (" + data.toString() + ")");
        }

        // Populate all fields
        var accL = data.get(accountAttribute);
        var domL = data.get(domainAttribute);
        var fullL = data.get(fullnameAttribute);
        var mailL = data.get(emailAttribute);
        var groups = data.get("memberOf");
        var prim = data.get("primaryGroupID");

        // Only the first value of each attribute is used; a missing attribute gives "" for account
        // and domain, "-" for full name and null for email, which setEmail turns into an absent
        // key.
        if (accL == null) {
            acc = "";
        } else {
            acc = accL.get(0);
        }
        if (domL == null) {
            dom = "";
        } else {
            // Uppercased so the ID prefix is consistent, e.g. "corp" becomes "CORP".
            dom = domL.get(0).toUpperCase();
        }
        if (fullL == null) {
            full = "-";
        } else {
            // Unescapes LDAP-style commas, e.g. "Doe\, John" becomes "Doe, John".
            full = fullL.get(0).replace("\\,", ",");
        }
        if (mailL == null) {
            mail = null;
        } else {
            mail = mailL.get(0);
        }

        // Merge in primary group, then check if user is in a configured group
        if (groups == null) {
            // The list is stored back into data so the matcher never finds memberOf absent;
            // PermissionGroupComparator iterates data.get("memberOf") directly.
            groups = new ArrayList<>();
            data.put("memberOf", groups);
        }
        if (prim != null) {
            // Primary group values are appended to the same list, so the matcher and the
            // block-policy loop treat them as ordinary memberships; this changes the caller's map.
            groups.addAll(prim);
        }

        // Check if user is in a configured group
        comparator.matches(importLine, data);

        // All not configured user that will be imported should be added to
        // the 'Ungrouped IDs' group?
        if ((importLine.getParent1() == null)
                && addToUngrouped) {
            // The matcher's return value is not used; placement is judged by parent1 alone, which
            // this fallback fills.
            if (logging.getInstance().pmedReady()) {
                logging.getInstance().pmed(logSource, "add", "Unselected user(" + acc + ") added to ungrouped IDs");
            }
            importLine.setParent1(TextUtil.getUngroupedGroupName());
        }

        // Only users placed in a group are imported
        if (importLine.getParent1() != null) {
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(logSource, "add", "Account name(" + acc + "), domain(" + dom + "), fullname(" + full + ")");
            }

            // Populate import line and add it
            var id = acc;
            // With the domain prefix enabled the ID becomes domain, backslash, account, e.g.
            // "CORP\jdoe"; an empty domain gives "\jdoe".
            if (cfsCfgMaster.useDomainPrefix()) {
                id = dom + "\\" + acc;
            }
            importLine.setId(cfsCfgMaster.normalizeId(id));

            importLine.setFullname(full);
            importLine.setEmail(mail);

            // Each membership found in groupIdMap is replaced by its subGroupMap name; a key
            // present in groupIdMap but missing from subGroupMap becomes null and is skipped
            // below.
            if (resolvePolicyNames) {
                for (var group : groups) {
                    var translated = groupIdMap.get(group);
                    if (translated != null) {
                        group = subGroupMap.get(translated);
                    }

                    var values = group;
                    if (values != null) {
                        // The name is split on backslashes and scanned from the last part back, so
                        // for "Staff\Sales" "Sales" is tested before "Staff"; the first blocked
                        // part wins for this membership, but a later membership with a blocked
                        // part overwrites it.
                        var splitted = values.split("\\\\");
                        for (var index = splitted.length - 1; index >= 0; index--) {
                            if (blockedGroups.contains(splitted[index])) {
                                importLine.setBlockPolicy(splitted[index]);
                                break;
                            }
                        }
                    }
                }
            }

            // Only entries with a parent1 reach the sink and the count.
            resultSink.add(importLine);
            importedCount++;
        }
    }

    /**
     * Builds a multi-line report of the attribute names, both flags and one "key -> value" line
     * per map entry; the size of both maps is read unconditionally, so they have to be set first.
     */
    public final String describe(String paramSet) {
        var result = new StringBuffer();

        result.append("Active Directory Operation (").append(paramSet).append(":\n");
        result.append("--------------------------------------------------\n");
        result.append("accountAttributeName" + " (" + accountAttribute + ")\n");
        result.append("domainAttributeName" + " (" + domainAttribute + ")\n");
        result.append("emailAttributeName" + " (" + emailAttribute + ")\n");
        result.append("fullnameAttributeName" + " (" + fullnameAttribute + ")\n");
        result.append("resolvePolicyNames" + " (" + resolvePolicyNames + ")\n");
        result.append("addToUngrouped" + " (" + addToUngrouped + ")\n");
        result.append("Group ID Mapping size (" + groupIdMap.size() + "):\n");
        for (var entry : groupIdMap.entrySet()) {
            result.append("\t").append(entry.getKey()).append(" -> ").append(entry.getValue()).append("\n");
        }
        result.append("Sub Group Mapping size (" + subGroupMap.size() + "):\n");
        for (var entry : subGroupMap.entrySet()) {
            result.append("\t").append(entry.getKey()).append(" -> ").append(entry.getValue()).append("\n");
        }

        return result.toString();
    }

    /**
     * Counts entries passed to resultSink since the last configureComparator.
     */
    public final int getImportedCount() {
        return importedCount;
    }
}
