package wc.utils.timeframes;

import unnamed.JsonEscaper;

/**
 * One named report timeframe of timeframes.xml: the calendar field and amount the period
 * starts from, and the field and value it stops at.
 */
public class timeframesData {

	private String uid = "";
	private String name = "";
	private String startCalendarAttribute = "";
	private String startNumber = "";
	private String stopCalendarAttribute = "";
	private String stopNumber = "";
	private boolean scheduleDayOfWeek = false;
	private boolean scheduleDayOfMonth = false;
	// the built-in timeframes (TimeframesReader.createDefaults) set no reset: their periods end at midnight
	private boolean midnightReset = true;

	public String uidGet() { return uid; }
	public void uidSet(String value) { uid = value; }

	public String nameGet() { return name; }
	public void nameSet(String value) { name = value; }

	public String startCalendarAttributeGet() { return startCalendarAttribute; }
	public void startCalendarAttributeSet(String value) { startCalendarAttribute = value; }

	public String startNumberGet() { return startNumber; }
	public void startNumberSet(String value) { startNumber = value; }

	public String stopCalendarAttributeGet() { return stopCalendarAttribute; }
	public void stopCalendarAttributeSet(String value) { stopCalendarAttribute = value; }

	public String stopNumberGet() { return stopNumber; }
	public void stopNumberSet(String value) { stopNumber = value; }

	public boolean scheduleDayOfWeekGet() { return scheduleDayOfWeek; }
	public void scheduleDayOfWeekSet(String value) { scheduleDayOfWeek = Boolean.parseBoolean(value); }
	public boolean scheduleDayOfMonthGet() { return scheduleDayOfMonth; }
	public void scheduleDayOfMonthSet(String value) { scheduleDayOfMonth = Boolean.parseBoolean(value); }

	// a schedule of this timeframe runs daily, on a weekday or on a day of the month
	public boolean isSingleDay() { return !scheduleDayOfWeek && !scheduleDayOfMonth; }
	public boolean isWeekly() { return scheduleDayOfWeek; }
	public boolean isMonthly() { return scheduleDayOfMonth; }

	public boolean midnightResetGet() { return midnightReset; }
	public void midnightResetSet(String value) { midnightReset = Boolean.parseBoolean(value); }

	// the xml element the reader turns back into this object
	public String toXml() {
		StringBuffer xml = new StringBuffer();
		xml.append("\t<new class=\"").append(getClass().getName()).append("\">\n");
		xml.append("\t\t<set uid=\"").append(JsonEscaper.escape(uid)).append("\"/>\n");
		xml.append("\t\t<set name=\"").append(JsonEscaper.escape(name)).append("\"/>\n");
		xml.append("\t\t<set startCalendarAttribute=\"").append(JsonEscaper.escape(startCalendarAttribute)).append("\"/>\n");
		xml.append("\t\t<set startNumber=\"").append(JsonEscaper.escape(startNumber)).append("\"/>\n");
		xml.append("\t\t<set stopCalendarAttribute=\"").append(JsonEscaper.escape(stopCalendarAttribute)).append("\"/>\n");
		xml.append("\t\t<set stopNumber=\"").append(JsonEscaper.escape(stopNumber)).append("\"/>\n");
		xml.append("\t\t<set scheduleDayOfWeek=\"").append(scheduleDayOfWeek).append("\"/>\n");
		xml.append("\t\t<set scheduleDayOfMonth=\"").append(scheduleDayOfMonth).append("\"/>\n");
		xml.append("\t\t<set midnightReset=\"").append(midnightReset).append("\"/>\n");
		xml.append("\t</new>\n");
		return xml.toString();
	}

	public String toProfiler() {
		return "\t" + toString() + "\n";
	}

	@Override
	public String toString() {
		return "uid(" + uid + ") name(" + name + ") start(" + startCalendarAttribute + " " + startNumber
			+ ") stop(" + stopCalendarAttribute + " " + stopNumber + ") dayOfWeek(" + scheduleDayOfWeek
			+ ") dayOfMonth(" + scheduleDayOfMonth + ") midnightReset(" + midnightReset + ")";
	}
}
