package wc.jetty.jal;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The groups picked in the group tree of a page: its "selected_groups" entries ("name_uid", as
 * getPolicyGroups hands them out) and its "groupIds" list, both comma separated.
 */
public class jalGai {

	/** The uids of the picked groups as text, in the order given; entries without a numeric uid are left out. */
	public static Set<String> getGroupUids(String selectedGroups, String groupIds) {
		Set<String> uids = new LinkedHashSet<String>();
		for (String list : new String[] { selectedGroups, groupIds }) {
			if (list == null) {
				continue;
			}
			for (String entry : list.split("[,\\r\\n]+")) {
				String uid = entry.substring(entry.lastIndexOf('_') + 1).trim();
				if (uid.matches("-?\\d+")) {
					uids.add(uid);
				}
			}
		}
		return uids;
	}
}
