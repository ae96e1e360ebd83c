package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The current log record of a report or import run: what a parser or content handler read from one
 * line or element, handed to the statistics processor.
 */
public class LogRecord2 {

	private long time = 0L;
	private String id = "";
	private String user = "";
	private String ip = "";
	private String group = "";
	private String url = "";
	private int categoryIndex = -1;
	private String categoryName = "";
	private int idType = -1;
	private double bytes = 0;
	private int hits = 0;
	private int visits = 0;
	private int blockCount = 0;
	private boolean denied = false;
	private int status = 0;
	private String resultCode = "";
	private String action = "";
	private long duration = 0L;
	private String note = "";
	private boolean suppressed = false;
	private int facilityCode = -1;
	private int recordType = -1;

	/** clears every field for the next record */
	public void reset() {
		time = 0L;
		id = user = ip = group = url = categoryName = resultCode = action = note = "";
		categoryIndex = idType = -1;
		bytes = 0;
		hits = visits = blockCount = status = 0;
		denied = suppressed = false;
		duration = 0L;
		facilityCode = recordType = -1;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long value) {
		time = value;
	}

	/** the day of getTime(), yyyy-MM-dd */
	public String getDate() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}

	public String getId() {
		return id;
	}

	public void setId(String value) {
		id = value;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String value) {
		user = value;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String value) {
		ip = value;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String value) {
		group = value;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String value) {
		url = value;
	}

	/** the host of the url, without scheme, port and path */
	public String getDomain() {
		String s = url;
		int i = s.indexOf("://");
		if (i >= 0) {
			s = s.substring(i + 3);
		}
		for (char c : new char[] { '/', '?', ':' }) {
			i = s.indexOf(c);
			if (i >= 0) {
				s = s.substring(0, i);
			}
		}
		return s;
	}

	public int getCategoryIndex() {
		return categoryIndex;
	}

	public void setCategoryIndex(int value) {
		categoryIndex = value;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String value) {
		categoryName = value;
	}

	public int getIdType() {
		return idType;
	}

	public void setIdType(int value) {
		idType = value;
	}

	public double getBytes() {
		return bytes;
	}

	public void setBytes(double value) {
		bytes = value;
	}

	public int getHits() {
		return hits;
	}

	public void setHits(int value) {
		hits = value;
	}

	public int getVisits() {
		return visits;
	}

	public void setVisits(int value) {
		visits = value;
	}

	public int getBlockCount() {
		return blockCount;
	}

	public void setBlockCount(int value) {
		blockCount = value;
	}

	public boolean isDenied() {
		return denied;
	}

	public void setDenied(boolean value) {
		denied = value;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int value) {
		status = value;
	}

	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String value) {
		resultCode = value;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String value) {
		action = value;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long value) {
		duration = value;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String value) {
		note = value;
	}

	/** the list facility of the record (download, hit ...), -1 when none */
	public int getFacilityCode() {
		return facilityCode;
	}

	public void setFacilityCode(int value) {
		facilityCode = value;
	}

	/** the list's record type (hit, secondary hit ...), -1 when none */
	public int getRecordType() {
		return recordType;
	}

	public void setRecordType(int value) {
		recordType = value;
	}

	public void suppress() {
		suppressed = true;
	}

	public boolean isSuppressed() {
		return suppressed;
	}

	/** a record without a note is not compared with the previous note */
	public boolean isNoteExempt() {
		return note.length() == 0;
	}

	public boolean isError() {
		return status >= 500;
	}

	public boolean isRedirect() {
		return status >= 300 && status < 400;
	}

	public boolean isLocal() {
		String d = getDomain();
		return d.equals("localhost") || d.startsWith("127.") || d.indexOf('.') < 0;
	}

	public boolean isWellFormed() {
		return url.length() > 0 && id.length() > 0;
	}

	/** a record that counts: not suppressed and with hits */
	public boolean isPageHit() {
		return !suppressed && hits > 0;
	}

	public boolean isVisitHit() {
		return !suppressed && visits > 0;
	}

	public boolean isBytesHit() {
		return bytes > 0;
	}

	public boolean isTopHit() {
		return isPageHit() && categoryIndex >= 0;
	}

	/** classification of the record's category (0 neutral, 1 acceptable, 2 unacceptable) */
	private int categoryClass = 0;
	/** written by the XML log handler: byte size class, log name, record complete */
	private int sizeCategory = 0;
	private String sourceName = "";
	private boolean valid = false;

	public int getCategoryClass() {
		return categoryClass;
	}

	public void setCategoryClass(int value) {
		categoryClass = value;
	}

	public void setSizeCategory(int value) {
		sizeCategory = value;
	}

	public void setSourceName(String value) {
		sourceName = value;
	}

	public void setValid(boolean value) {
		valid = value;
	}

	/** the url names a host */
	public boolean hasValidUrl() {
		return getDomain().length() > 0;
	}

	/** the scheme of the url, http when it has none */
	public String getProtocol() {
		int i = url.indexOf("://");
		return (i > 0) ? url.substring(0, i) : "http";
	}

	/** answered from the cache: 304 Not Modified */
	public boolean isCached() {
		return status == 304;
	}

	/** start of the hour the records before this one fell in; reset() keeps it */
	private long periodStart = -1L;

	/** the record falls in another hour than the records before it */
	public boolean startsNewPeriod() {
		return time / 3600000L != periodStart / 3600000L;
	}

	public void setPeriodStart(long value) {
		periodStart = value;
	}

	public long getPeriodStart() {
		return periodStart;
	}

	/** set by the parser from the filter's result: a flagged (reported) or a warned request */
	private boolean flagged = false;
	private boolean warned = false;

	public boolean isFlagged() {
		return flagged;
	}

	public void setFlagged(boolean value) {
		flagged = value;
	}

	public boolean isWarned() {
		return warned;
	}

	public void setWarned(boolean value) {
		warned = value;
	}

	/** no category known for the url */
	public boolean isUnrated() {
		return categoryIndex < 0;
	}

	/** the two-character status mark of the imported data: D- denied, F- failed, U- status unknown, two spaces else */
	public String getTrafficLabel() {
		return denied ? "D-" : isError() ? "F-" : status == 0 ? "U-" : "  ";
	}

	/** clears what one entry of the imported data carries; who and when stay */
	public void clearEntry() {
		url = categoryName = resultCode = bytesText = "";
		categoryIndex = -1;
		bytes = 0;
		hits = visits = blockCount = status = 0;
		denied = false;
		duration = 0L;
	}

	/** the bytes as the imported data writes them */
	private String bytesText = "";

	public String getBytesText() {
		return bytesText;
	}

	public void setBytesText(String value) {
		bytesText = (value == null) ? "" : value;
	}

	/** the alternate (denied or warned) category of the imported data */
	private String siteId = "";

	public void setSiteId(String value) {
		siteId = (value == null) ? "" : value;
	}

	/** the imported data's status mark (see getTrafficLabel) back into denied and status */
	public void setStatusPrefix(String prefix) {
		denied = prefix.equals("D-");
		status = prefix.equals("F-") ? 500 : prefix.equals("U-") ? 0 : denied ? 403 : 200;
	}

	/** marks of the category: not categorized or unknown, and on the allowed (1) or blocked (2) list */
	private boolean uncategorized = false;
	private boolean unknown = false;
	private int listMark = 0;

	public void markUncategorized() {
		uncategorized = true;
	}

	public void markUnknown() {
		unknown = true;
	}

	public void markAllowedList() {
		listMark = 1;
	}

	public void markBlockedList() {
		listMark = 2;
	}

	public boolean isListed() {
		return listMark != 0;
	}

	public void clearListed() {
		listMark = 0;
	}

	/** the id the record's imported detail is filed under, UNKNOWN when it has none */
	public String getVisualName() {
		return id.length() > 0 ? id : "UNKNOWN";
	}

	/** the record's fields to the log, with where it came from */
	public void dump(boolean full, String method, String line) {
		if (wc.utils.logging.logging.getInstance().pminReady()) {
			wc.utils.logging.logging.getInstance().pmin("logRecord", method, "time(" + time + ") id(" + id + ") ip(" + ip
					+ ") url(" + url + ") category(" + categoryIndex + ") bytes(" + bytes + ")"
					+ (full ? " group(" + group + ") status(" + status + ") denied(" + denied + ") line(" + line + ")" : ""));
		}
	}

	public boolean isDownload() {
		return bytes > 0 && !denied;
	}
}
