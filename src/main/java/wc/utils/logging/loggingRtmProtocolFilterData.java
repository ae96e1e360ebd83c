package wc.utils.logging;

import java.util.ArrayList;
import java.util.List;

/**
 * Filter settings of one real-time protocol monitor session: the filter mask (0 shows all,
 * bit 1 filters by users/groups), the selected group ids and user ids.
 */
public class loggingRtmProtocolFilterData {

	protected int filterMask = 0;
	protected List<Long> groups = new ArrayList<Long>();
	protected List<String> ids = new ArrayList<String>();

	public boolean isFilterOff() {
		return filterMask == 0;
	}

	public boolean isFilterUser() {
		return (filterMask & 1) != 0;
	}

	public List<Long> groupsGet() {
		return groups;
	}

	/**
	 * The group ids as text.
	 */
	public List<String> groupsStringsGet() {
		List<String> l = new ArrayList<String>();
		for (Long g : groups) {
			l.add(String.valueOf(g));
		}
		return l;
	}

	public List<String> idsGet() {
		return ids;
	}
}
