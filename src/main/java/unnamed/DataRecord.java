package unnamed;

import java.io.File;

/**
 * The record of one log file (or one daily chunk of a log database) of a log source: the size
 * and time range recorded for it and its state since the last check (new, size changed,
 * tampered, bad, unchanged; skipped when it is gone).
 */
public class DataRecord {
	private String filename = "";
	private String prefix = "";
	private String uid = "";
	private long recordedSize = 0;
	private long startTime = 0;
	private long stopTime = 0;
	private long logUid = -1;
	private String state = "new";
	private boolean skipped = false;
	private LogFormatParser parser = null;
	private LogDataSource db = null;

	public DataRecord() {
	}

	/** A log file; its current length is the recorded size. */
	public DataRecord(String name, String prfx, LogFormatParser lf) {
		this.filename = name;
		this.prefix = prfx;
		this.parser = lf;
		this.recordedSize = new File(name).length();
	}

	/** A chunk of the log database; its current size there is the recorded size. */
	public DataRecord(String name, String prfx, LogFormatParser lf, LogDataSource source, boolean skip) {
		this.filename = name;
		this.prefix = prfx;
		this.parser = lf;
		this.db = source;
		this.skipped = skip;
		this.recordedSize = source.getSize(this.getName());
	}

	/** The parser and database of the log source, for a record read back from XML. */
	public void setSource(LogFormatParser lf, LogDataSource source) {
		this.parser = lf;
		this.db = source;
	}

	public String getKey() {
		return this.filename;
	}

	public String getFilename() {
		return this.filename;
	}

	public String getFileName() {
		return this.getFilename();
	}

	/** The file name without its folder. */
	public String getName() {
		return new File(this.filename).getName();
	}

	public long getLogUid() {
		return this.logUid;
	}

	public long getRecordedSize() {
		return this.recordedSize;
	}

	public long getStartTime() {
		return this.startTime;
	}

	public long getStopTime() {
		return this.stopTime;
	}

	public void setUid(String logSourceUid) {
		this.uid = logSourceUid;
	}

	public boolean isSkipped() {
		return this.skipped;
	}
	public boolean isTampered() {
		return this.state.equals("tampered");
	}
	public boolean isBad() {
		return this.state.equals("bad");
	}
	public void markNew() {
		this.state = "new";
	}
	public void markSizeChanged() {
		this.state = "changed";
	}
	public void markTampered() {
		this.state = "tampered";
	}
	public void markBad() {
		this.state = "bad";
	}
	public void markUnchanged() {
		this.state = "unchanged";
	}

	public String toXml() {
		StringBuffer buf = new StringBuffer();
		buf.append("\t<new class=\"").append(this.getClass().getName()).append("\">\n");
		buf.append("\t\t<set filename=\"").append(StringUtil.xmlEscape(this.filename)).append("\" />\n");
		buf.append("\t\t<set prefix=\"").append(StringUtil.xmlEscape(this.prefix)).append("\" />\n");
		buf.append("\t\t<method setUid=\"").append(StringUtil.xmlEscape(this.uid)).append("\" />\n");
		buf.append("\t\t<set size=\"").append(this.recordedSize).append("\" />\n");
		buf.append("\t\t<set startTime=\"").append(this.startTime).append("\" />\n");
		buf.append("\t\t<set stopTime=\"").append(this.stopTime).append("\" />\n");
		buf.append("\t\t<set logUid=\"").append(this.logUid).append("\" />\n");
		buf.append("\t\t<set state=\"").append(this.state).append("\" />\n");
		buf.append("\t\t<set skipped=\"").append(this.skipped).append("\" />\n");
		buf.append("\t</new>\n");
		return buf.toString();
	}

	public void filenameSet(String value) {
		this.filename = value;
	}
	public void prefixSet(String value) {
		this.prefix = value;
	}
	public void sizeSet(String value) {
		this.recordedSize = NumberUtil.parseLong(0, value);
	}
	public void startTimeSet(String value) {
		this.startTime = NumberUtil.parseLong(0, value);
	}
	public void stopTimeSet(String value) {
		this.stopTime = NumberUtil.parseLong(0, value);
	}
	public void logUidSet(String value) {
		this.logUid = NumberUtil.parseLong(-1, value);
	}
	public void stateSet(String value) {
		this.state = value;
	}
	public void skippedSet(String value) {
		this.skipped = Boolean.parseBoolean(value);
	}
}
