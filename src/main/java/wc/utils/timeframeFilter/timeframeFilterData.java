package wc.utils.timeframeFilter;

import java.util.Calendar;

import unnamed.StringUtil;

/**
 * One named timeframe filter of timeframeFilters.xml: for each weekday (Sun..Sat) a mask of the
 * hours it lets through, bit i+1 for hour i.
 */
public class timeframeFilterData {

	private static final String[] days = { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };

	// every hour of the day: bits 1..24
	private static final int allHours = (1 << 25) - 2;

	private String name = null;
	private boolean deleteable = true;
	private boolean remove = false;
	private final int[] hours = new int[7];

	public String nameGet() { return name; }
	public void nameSet(String value) { name = value; }

	public boolean isDeleteable() { return deleteable; }
	public void deleteableSet(String value) { deleteable = Boolean.parseBoolean(value); }

	// a filter made for one report only (the per-hour filters), not offered for keeping
	public boolean isHidden() { return remove; }
	public void removeSet(String value) { remove = Boolean.parseBoolean(value); }

	/** Lets every hour of every day through. */
	public void setAllValues() {
		for (int i = 0; i < hours.length; i++) {
			hours[i] = allHours;
		}
	}

	/**
	 * The filter as 7 x 24 flags, Sunday 0 h first: whether each hour of the week is kept.
	 */
	public java.util.ArrayList<Boolean> getGrid() {
		java.util.ArrayList<Boolean> grid = new java.util.ArrayList<Boolean>();
		for (int day = 0; day < 7; day++) {
			for (int hour = 0; hour < 24; hour++) {
				grid.add((hours[day] & (1 << (hour + 1))) != 0);
			}
		}
		return grid;
	}

	/** Takes one day's mask as "Day=mask", e.g. "Mon=253440". */
	public void setField(String field) {
		int at = field.indexOf('=');
		for (int i = 0; at > 0 && i < days.length; i++) {
			if (days[i].equals(field.substring(0, at).trim())) {
				hours[i] = Integer.parseInt(field.substring(at + 1).trim());
			}
		}
	}

	/** True when the filter lets the hour of that weekday through. */
	public boolean isUsed(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		int mask = hours[calendar.get(Calendar.DAY_OF_WEEK) - 1];
		return (mask & (1 << (calendar.get(Calendar.HOUR_OF_DAY) + 1))) != 0;
	}

	// the xml element the reader turns back into this object
	public String toXml() {
		StringBuffer xml = new StringBuffer();
		xml.append("\t<new class=\"").append(getClass().getName()).append("\">\n");
		xml.append("\t\t<set name=\"").append(StringUtil.escapeXmlAttribute(name)).append("\"/>\n");
		xml.append("\t\t<set deleteable=\"").append(deleteable).append("\"/>\n");
		xml.append("\t\t<set remove=\"").append(remove).append("\"/>\n");
		for (int i = 0; i < days.length; i++) {
			xml.append("\t\t<method setField=\"").append(days[i]).append("=").append(hours[i]).append("\"/>\n");
		}
		xml.append("\t</new>\n");
		return xml.toString();
	}

	public String toProfiler() {
		return "\t" + toString() + "\n";
	}

	@Override
	public String toString() {
		StringBuffer text = new StringBuffer("name(" + name + ") deleteable(" + deleteable + ") remove(" + remove + ")");
		for (int i = 0; i < days.length; i++) {
			text.append(" ").append(days[i]).append("(").append(hours[i]).append(")");
		}
		return text.toString();
	}
}
