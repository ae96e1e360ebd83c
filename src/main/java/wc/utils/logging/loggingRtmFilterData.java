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
}
