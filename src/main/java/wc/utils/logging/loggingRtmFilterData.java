package wc.utils.logging;

import java.util.ArrayList;
import java.util.List;

/**
 * Filter settings of one real-time web monitor session (the protocol monitor's settings).
 */
public class loggingRtmFilterData extends loggingRtmProtocolFilterData {

	private List<Integer> categories = new ArrayList<Integer>();

	/** The selected category indexes, as the page sends them. */
	public void categoriesSet(List<String> values) {
		categories = new ArrayList<Integer>();
		for (String value : values) {
			categories.add(Integer.valueOf(unnamed.NumberUtil.parseInt(-1, value)));
		}
	}

	public List<Integer> categoriesIntGet() {
		return categories;
	}

	/** True when no categories are selected (filter mask bit 2 off) or this category index is one of them. */
	public boolean isCategoryRequested(int index) {
		return (filterMask & 2) == 0 || categories.contains(Integer.valueOf(index));
	}
}
