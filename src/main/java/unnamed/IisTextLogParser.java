package unnamed;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import wc.cf.server.cfsCfgMaster;
import wc.utils.list.listhackInterface;

/**
 * Parser of an IIS (W3C extended) text log: space separated fields in the order of the last
 * #Fields: line (the IIS default until one is read), times in UTC.
 */
public class IisTextLogParser extends ContextBase {

	private static final String[] DEFAULT_FIELDS = { "date", "time", "s-ip", "cs-method", "cs-uri-stem",
			"cs-uri-query", "s-port", "cs-username", "c-ip", "cs(User-Agent)", "sc-status", "sc-substatus",
			"sc-win32-status", "time-taken" };
	private static final LocalizedDateFormat DATE_FORMAT = new LocalizedDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
	static {
		DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	private List<String> fields = Arrays.asList(DEFAULT_FIELDS);

	public IisTextLogParser(cfsCfgMaster cfg, int dateFormatIndex) {
		super(cfg, dateFormatIndex);
	}

	@Override
	public void startReading() {
		super.startReading();
		fields = Arrays.asList(DEFAULT_FIELDS);
	}

	/** a #Fields: line sets the order of the fields of the lines after it */
	@Override
	public String readLine(LogFile f) {
		String line = super.readLine(f);
		if (line != null && line.startsWith("#Fields:")) {
			fields = Arrays.asList(line.substring(8).trim().split("\\s+"));
		}
		return line;
	}

	@Override
	public boolean verifyLogfileRecord(String line) {
		if (line.trim().split("\\s+").length < fields.size()) {
			j.setLength(0);
			j.append("fewer fields than #Fields: names");
			return false;
		}
		return true;
	}

	@Override
	public boolean parseRecord(String line) {
		j.setLength(0);
		String[] v = line.trim().split("\\s+");
		long time = parseDate(field(v, "date") + " " + field(v, "time"));
		if (time <= 0) {
			j.append("no date and time in the line");
			return false;
		}
		String url = field(v, "cs-uri");
		if (url.length() == 0) {
			String host = field(v, "cs-host");
			String query = field(v, "cs-uri-query");
			url = "http://" + (host.length() > 0 ? host : field(v, "s-ip")) + field(v, "cs-uri-stem")
					+ (hasLabel(query) ? "?" + query : "");
		}
		int status = NumberUtil.parseInt(0, field(v, "sc-status"));
		LogRecord2 r = fillRecord(time, field(v, "c-ip"), field(v, "cs-username"), field(v, "cs-method"), url, status,
				NumberUtil.parseLong(0, field(v, "sc-bytes")));
		r.setDuration(NumberUtil.parseLong(0, field(v, "time-taken")));
		r.setResultCode(field(v, "sc-status"));
		setCategory(r, listhackInterface.getInstance().getIndexFor(url), status == 403);
		return true;
	}

	/** "yyyy-MM-dd HH:mm:ss" in UTC */
	@Override
	public long parseDate(String text) {
		try {
			return DATE_FORMAT.parse(text).getTime();
		} catch (Exception e) {
			return -1L;
		}
	}

	/** the value of the named field, "" when the log has none */
	private String field(String[] values, String name) {
		int i = fields.indexOf(name);
		return (i >= 0 && i < values.length) ? values[i] : "";
	}
}
