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
	private long importDate = 0;
	private long importStartTime = 0;
	private long importStopTime = 0;
	private String state = "new";
	private boolean skipped = false;
	private ContextBase parser = null;
	private LogDataSource db = null;

	public DataRecord() {
	}

	/** A log file; its current length is the recorded size. */
	public DataRecord(String name, String prfx, ContextBase lf) {
		this.filename = name;
		this.prefix = prfx;
		this.parser = lf;
		this.recordedSize = new File(name).length();
	}

	/** A chunk of the log database; its current size there is the recorded size. */
	public DataRecord(String name, String prfx, ContextBase lf, LogDataSource source, boolean skip) {
		this.filename = name;
		this.prefix = prfx;
		this.parser = lf;
		this.db = source;
		this.skipped = skip;
		this.recordedSize = source.getSize(this.getName());
	}

	/** The parser and database of the log source, for a record read back from XML. */
	public void setSource(ContextBase lf, LogDataSource source) {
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

	/** The parser of the log source's format. */
	public ContextBase getParser() {
		return this.parser;
	}

	/** The log database the chunk is read from; null for a log file. */
	public LogDataSource getDatabase() {
		return this.db;
	}

	public boolean isDatabase() {
		return this.db != null;
	}

	/** A log kept as XML. */
	public boolean isXml() {
		return this.parser instanceof XmlDiskBuffer;
	}

	/** New or changed since its times were read: its times are to be read again. */
	public boolean isToRead() {
		return this.state.equals("new") || this.state.equals("changed");
	}

	public String getUid() {
		return this.uid;
	}

	/** Where reading starts: logs are read from their first byte. */
	public final Header header = new Header();

	public static class Header {
		public final long skipBytes = 0;
	}

	public Header getHeader() {
		return this.header;
	}

	/** Takes the file's current length as its recorded size. */
	public void load() {
		this.recordedSize = new File(this.filename).length();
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
	/** The record stands for the bundled sample data. */
	public void markAsSample() {
		this.state = "sample";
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
		buf.append("\t\t<set importDate=\"").append(this.importDate).append("\" />\n");
		buf.append("\t\t<set importStartTime=\"").append(this.importStartTime).append("\" />\n");
		buf.append("\t\t<set importStopTime=\"").append(this.importStopTime).append("\" />\n");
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
	public void importDateSet(String value) {
		this.importDate = NumberUtil.parseLong(0, value);
	}
	public void importStartTimeSet(String value) {
		this.importStartTime = NumberUtil.parseLong(0, value);
	}
	public void importStopTimeSet(String value) {
		this.importStopTime = NumberUtil.parseLong(0, value);
	}

	/** The times of its first and last record and its size, as read from the log. */
	public void setTimePeriod(long start, long stop, long size) {
		this.startTime = start;
		this.stopTime = stop;
		this.recordedSize = size;
	}

	/** When its data was imported (0: not imported), and the time range imported. */
	public long getImportDate() {
		return this.importDate;
	}
	public long getImportStartTime() {
		return this.importStartTime;
	}
	public long getImportStopTime() {
		return this.importStopTime;
	}
	public void setImportedTimes(long start, long stop, long date) {
		this.importStartTime = start;
		this.importStopTime = stop;
		this.importDate = date;
	}
	public void resetImportTimes() {
		setImportedTimes(0, 0, 0);
	}

	/** A present, sound log with known times whose data is not imported yet. */
	public boolean isImportDue() {
		return !this.skipped && !isBad() && !isTampered() && this.startTime > 0 && this.stopTime >= this.startTime && this.importDate == 0;
	}

	/** The log uid its imported rows carry in the database; given at its first import. */
	public long getImportId() {
		if (this.logUid < 0) {
			this.logUid = System.currentTimeMillis();
		}
		return this.logUid;
	}

	public int getStartYear() {
		return LogDateUtil.getYear(this.startTime);
	}
	public int getStartMonth() {
		return LogDateUtil.getMonthNumber(this.startTime);
	}

	/** Read back from its import war (LogfileDataReader): the import id and the year and month of its first data. */
	private int dataYear = -1;
	private int dataMonth = -1;
	public long getDataRecordId() {
		return this.logUid;
	}
	public int getDataYear() {
		return this.dataYear;
	}
	public int getDataMonth() {
		return this.dataMonth;
	}
	public void applyExtracted(long id, int year, int month, long date) {
		this.logUid = id;
		this.dataYear = year;
		this.dataMonth = month;
		this.importDate = date;
	}

	/** The war archive the import of this log writes. */
	public String getWarFile() {
		return wc.utils.utilProductPaths.createXmlCfgPath(getUid(), wc.cf.server.cfsCfgMaster.instance.getDataDirectory(), getWarName());
	}

	/** The name of the war archive its imported data is kept in. */
	public String getWarName() {
		return getName() + ".war";
	}

	/** True when the log can be parsed: it has its parser, and a log file is present. */
	public boolean setLogfileParseData() {
		return this.parser != null && (this.db != null || new File(this.filename).isFile());
	}
}
