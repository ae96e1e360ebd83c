package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.channels.Channels;
import java.sql.Timestamp;
import java.util.zip.GZIPInputStream;

import wc.cf.server.cfsCfgMaster;
import wc.utils.list.listhackInterface;

/**
 * Base of the log parsers: reads the lines of one log (a DataRecord) and parses each into the
 * current record of the report settings. The configuration and the index of the date format the
 * log's times are read with (-1 for logs from a database, whose times are typed).
 */
public abstract class ContextBase {
	protected final cfsCfgMaster cfg;
	protected final int dateFormatIndex;
	protected DataRecord source = null;

	/** why the last record was refused */
	public StringBuffer j = new StringBuffer();

	public ContextBase(cfsCfgMaster cfg, int dateFormatIndex) {
		this.cfg = cfg;
		this.dateFormatIndex = dateFormatIndex;
	}

	/** the log to read next */
	public void open(DataRecord log) {
		source = log;
	}

	/** the log's first line is a header, not a record */
	public boolean hasHeader() {
		return false;
	}

	public void startReading() {
		j.setLength(0);
	}

	/** the next line of the log (a .gz log uncompressed), null at its end */
	public String readLine(LogFile f) {
		try {
			if (f.getReader() == null && f.getStream() != null) {
				InputStream in = Channels.newInputStream(f.getStream().getChannel());
				if (f.getFileName().toLowerCase().endsWith(".gz")) {
					in = new GZIPInputStream(in);
				}
				f.setReader(new FlexibleLineReader(new InputStreamReader(in)));
			}
			return (f.getReader() == null) ? null : f.getReader().readLine();
		} catch (IOException e) {
			j.append(e.toString());
			return null;
		}
	}

	/** a line that can hold a record: not empty and not a comment */
	public boolean verifyRecord(String line) {
		j.setLength(0);
		if (line == null || line.trim().length() == 0 || line.startsWith("#")) {
			j.append("not a record");
			return false;
		}
		return true;
	}

	/** the parser's own check of the line */
	public boolean verifyLogfileRecord(String line) {
		return true;
	}

	/**
	 * parses the line into the current record (cfg.reportSettings.record): here a row a log database
	 * exports (AbstractLogDatabase), tab-separated: time, client address, user, method, URL, status,
	 * bytes; the text log parsers read their own formats
	 */
	public boolean parseRecord(String line) {
		j.setLength(0);
		String[] v = line.split("\t", -1);
		long time = (v.length < 7) ? -1L : parseDate(v[0]);
		if (time <= 0) {
			j.append("not a row of time, address, user, method, URL, status and bytes");
			return false;
		}
		int status = mapStatus(v[5]);
		LogRecord2 r = fillRecord(time, v[1], v[2], v[3], v[4], status, NumberUtil.parseLong(0, v[6]));
		setCategory(r, listhackInterface.getInstance().getIndexFor(v[4]), status == 403);
		return true;
	}

	/** the time of a database time text ("yyyy-MM-dd HH:mm:ss[.f]", server time), -1 when it cannot be read */
	public long parseDate(String text) {
		try {
			return Timestamp.valueOf(text.trim()).getTime();
		} catch (IllegalArgumentException e) {
			return -1L;
		}
	}

	/** the parsed record has an id to count it under; it gets the group of that id */
	public boolean acceptRecord() {
		LogRecord2 r = cfg.reportSettings.record;
		if (r.getId().length() == 0) {
			return false;
		}
		r.setGroup("" + TextUtil.getGroupIdOrDefault(r.getId()));
		return true;
	}

	/** a user name was logged: not empty and not "-" */
	public boolean hasLabel(String label) {
		return label != null && label.length() > 0 && !label.equals("-");
	}

	/** the HTTP status of a status text, 0 when it is none */
	public int mapStatus(String text) {
		return NumberUtil.parseInt(0, text);
	}

	/** the group is one of the group tree */
	public boolean isKnownGroup(String group) {
		return group != null && TextUtil.getGroupIdByName(group) >= 0;
	}

	/** the log is still there to report on */
	public boolean isReportEnabled() {
		return source != null && !source.isSkipped();
	}

	/** the log's data can be trusted: neither bad nor tampered with */
	public boolean isDataEnabled() {
		return source != null && !source.isBad() && !source.isTampered();
	}

	/**
	 * Fills the current record with one request of the log: counted under the user (id type 0),
	 * or under the address (id type 1) when no user was logged or the request asks for addresses;
	 * one hit and one visit (the processor drops repeats).
	 */
	protected LogRecord2 fillRecord(long time, String ip, String user, String method, String url, int status, double bytes) {
		LogRecord2 r = cfg.reportSettings.record;
		boolean byUser = hasLabel(user) && cfg.reportSettings.getIdType() != 1;
		r.reset();
		r.setTime(time);
		r.setIp(ip);
		r.setUser(hasLabel(user) ? user : "");
		r.setId(byUser ? cfsCfgMaster.normalizeId(user) : ip);
		r.setIdType(byUser ? 0 : 1);
		r.setAction(method);
		r.setUrl(url);
		r.setStatus(status);
		r.setBytes(bytes);
		r.setHits(1);
		r.setVisits(1);
		return r;
	}

	/** the category of the record and whether it was denied */
	protected void setCategory(LogRecord2 r, int index, boolean denied) {
		r.setCategoryIndex(index);
		r.setCategoryName(listhackInterface.getInstance().getNameAt(index));
		r.setDenied(denied);
		r.setBlockCount(denied ? 1 : 0);
	}

	/** the name of the log being read */
	public String getSourceName() {
		return (source == null) ? "" : source.getName();
	}
}
