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
	// the records the monitor keeps, and the page's refresh interval in seconds
	protected int maxResults = 100;
	protected int updateFrequency = 5;

	public void filterMaskSet(int mask) {
		filterMask = mask;
	}

	public void maxResultsSet(String value) {
		maxResults = unnamed.NumberUtil.parseInt(maxResults, value);
	}

	public int maxResultsGet() {
		return maxResults;
	}

	public void updateFrequencySet(String value) {
		updateFrequency = unnamed.NumberUtil.parseInt(updateFrequency, value);
	}

	public int updateFrequencyGet() {
		return updateFrequency;
	}

	public void groupsSet(List<Long> groups) {
		this.groups = groups;
	}

	public void idsSet(List<String> ids) {
		this.ids = ids;
	}

	/** The names of the selected groups. */
	public List<String> groupNamesGet() {
		List<String> l = new ArrayList<String>();
		for (Long g : groups) {
			l.add(unnamed.TextUtil.getGroupName(g.longValue()));
		}
		return l;
	}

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
