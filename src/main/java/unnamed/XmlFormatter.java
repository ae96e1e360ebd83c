package unnamed;

import wc.cf.server.cfsCfgMaster;

/**
 * The XML of the import war files: /high.xml holds the category totals of each address per import
 * hour, a low-level file the records of one address. A file is a header and an open root that later
 * imports append to (the readers ignore the missing end tag); each import hour is a group with its
 * date. The element names are cfsCfgMaster.tagNames, which ImportDataContentHandler reads back.
 */
public class XmlFormatter {

	private static final cfsCfgMaster.TagNames tags = cfsCfgMaster.tagNames;

	public static String xmlHeader() {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
	}

	public static String highRootStart() {
		return "<" + tags.getVisitsSectionTag() + ">\n";
	}

	public static String lowRootStart() {
		return "<" + tags.getHitsSectionTag() + ">\n";
	}

	/** opens the group of one import hour of the log source (its file and import id) */
	public static String importStampStart(int year, int month, int day, int hour, String source, long id) {
		return "<" + tags.getGroupTag() + " src=\"" + StringUtil.xmlEscape(source) + "\" id=\"" + id + "\"><" + tags.getDateTag() + " yy=\"" + year + "\" mm=\"" + month + "\" dd=\"" + day + "\" hh=\"" + hour + "\"/>\n";
	}

	public static String importStampEnd() {
		return "</" + tags.getGroupTag() + ">\n";
	}

	/** opens the entries of one address (ip) and its login name (l, empty when none) */
	public static String groupStart(String address, String label) {
		return "<" + tags.getUserTag() + " ip=\"" + StringUtil.xmlEscape(address) + "\" l=\"" + StringUtil.xmlEscape(label) + "\">\n";
	}

	public static String groupEnd() {
		return "</" + tags.getUserTag() + ">\n";
	}

	/** the totals of one category: hits, bytes, duration and visits */
	public static String categoryElement(int category, int hits, double bytes, int duration, int visits) {
		return "<" + tags.getVisitTag() + " i=\"" + category + "\" h=\"" + hits + "\" v=\"" + visits + "\" d=\"" + duration + "\" b=\"" + number(bytes) + "\">";
	}

	public static String categoryEnd() {
		return "</" + tags.getVisitTag() + ">\n";
	}

	/**
	 * One record: category, alternate (denied or warned) category, time, and the url (u) behind its
	 * two-character status prefix (label: D-, F-, U- or empty for a plain one).
	 */
	public static String recordElement(int category, int altCategory, long time, String label, String url, double bytes, String resultCode) {
		return "<" + tags.getHitTag() + " i=\"" + category + "\" si=\"" + altCategory + "\" dt=\"" + time + "\" b=\"" + number(bytes) + "\" rc=\"" + StringUtil.xmlEscape(resultCode) + "\" u=\""
				+ StringUtil.xmlEscape(label + url) + "\">";
	}

	public static String recordEnd() {
		return "</" + tags.getHitTag() + ">";
	}

	private static String number(double value) {
		return value == Math.rint(value) ? Long.toString((long) value) : Double.toString(value);
	}
}
