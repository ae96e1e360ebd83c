package unnamed;

import java.sql.Timestamp;
import java.util.Calendar;

/**
 * One row of the dashboard summary totals: a log record of an import (log id, who, when, category,
 * url, bytes, blocked or not). toLine() gives it as a line of a war's /dashboard.txt, which the
 * (String line) constructor reads back: comma-separated, the log (import) id first.
 */
public class ParsedRecord {

	private long importId = -1L;
	private String user = "";
	private long userHash = 0L;
	private long parentId = -1L;
	private long bytes = 0L;
	private int categoryId = -1;
	private int categoryGroup = -1;
	private String url = "";
	private String protocolName = "";
	private boolean flagged = false;
	private boolean blocked = false;
	private boolean cached = false;
	private long timestamp = 0L;

	public ParsedRecord() {
	}

	public ParsedRecord(String line) {
		importId = NumberUtil.parseLong(-1L, field(line, 1));
		user = field(line, 2);
		userHash = NumberUtil.parseLong(0L, field(line, 3));
		parentId = NumberUtil.parseLong(-1L, field(line, 4));
		bytes = NumberUtil.parseLong(0L, field(line, 5));
		categoryId = NumberUtil.parseInt(-1, field(line, 6));
		categoryGroup = NumberUtil.parseInt(-1, field(line, 7));
		url = field(line, 8);
		protocolName = field(line, 9);
		flagged = Boolean.parseBoolean(field(line, 10));
		blocked = Boolean.parseBoolean(field(line, 11));
		cached = Boolean.parseBoolean(field(line, 12));
		timestamp = NumberUtil.parseLong(0L, field(line, 13));
	}

	private static String field(String line, int index) {
		return StringUtil.getToken(line, ",", index).trim().replace("%2C", ",");
	}

	private static String text(String value) {
		return value.replace(",", "%2C");
	}

	/** the row as a /dashboard.txt line */
	public String toLine() {
		return importId + "," + text(user) + "," + userHash + "," + parentId + "," + bytes + "," + categoryId + "," + categoryGroup + "," + text(url) + "," + text(protocolName) + "," + flagged + ","
				+ blocked + "," + cached + "," + timestamp;
	}

	/** the insertSummaryTotals.sql parameters, in order: the time is that of its hour; a row is one hit and one visit, denied when blocked */
	public Object[] toParams() {
		Calendar hour = Calendar.getInstance();
		hour.setTimeInMillis(timestamp);
		hour.set(Calendar.MINUTE, 0);
		hour.set(Calendar.SECOND, 0);
		hour.set(Calendar.MILLISECOND, 0);
		int allowed = blocked ? 0 : 1;
		return new Object[] { importId, new Timestamp(hour.getTimeInMillis()), cut(user, 255), userHash, parentId, categoryId, categoryGroup, cut(url, 2048), cut(protocolName, 32), allowed, 1 - allowed,
				allowed, 1 - allowed, bytes, flagged, cached };
	}

	private static String cut(String value, int length) {
		return value.length() > length ? value.substring(0, length) : value;
	}

	public long getImportId() {
		return importId;
	}

	public void setImportId(long value) {
		importId = value;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String value) {
		user = (value == null) ? "" : value;
	}

	public Long getUserHash() {
		return userHash;
	}

	public void setUserHash(long value) {
		userHash = value;
	}

	public long getParentId() {
		return parentId;
	}

	public void setParentId(long value) {
		parentId = value;
	}

	public void setBytes(long value) {
		bytes = value;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int value) {
		categoryId = value;
	}

	public void setCategoryGroup(int value) {
		categoryGroup = value;
	}

	public void setUrl(String value) {
		url = (value == null) ? "" : value;
	}

	public void setProtocolName(String value) {
		protocolName = (value == null) ? "" : value;
	}

	public void setFlagged(boolean value) {
		flagged = value;
	}

	public void setBlocked(boolean value) {
		blocked = value;
	}

	public void setCached(boolean value) {
		cached = value;
	}

	public void setTimestamp(long value) {
		timestamp = value;
	}
}
