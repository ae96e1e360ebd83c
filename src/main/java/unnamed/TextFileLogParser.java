package unnamed;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import wc.cf.server.cfsCfgMaster;

/**
 * Parser of a proxy's text log file: the lines ProxyLogFormatter writes,
 * ip - user [dd/MMM/yyyy:HH:mm:ss +000] "method url protocol" status bytes type code "agent",
 * where code is the category index, or 500000 plus it when the request was blocked.
 */
public class TextFileLogParser extends ContextBase {

	private static final Pattern LINE = Pattern.compile(
			"^(\\S+) - (\\S+) (\\[[^ \\]]+)[^\\]]*\\] \"(\\S+) (\\S+)[^\"]*\" (\\S+) (\\S+) (\\S+) (\\S+).*$");
	private static final int BLOCKED = 500000;

	public TextFileLogParser(cfsCfgMaster cfg, int dateFormatIndex) {
		super(cfg, dateFormatIndex);
	}

	/** the file starts with the format= line */
	@Override
	public boolean hasHeader() {
		try (BufferedReader in = new BufferedReader(new FileReader(source.getFileName()))) {
			String first = in.readLine();
			return first != null && first.startsWith("format=");
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public boolean verifyLogfileRecord(String line) {
		if (!LINE.matcher(line).matches()) {
			j.setLength(0);
			j.append("not a proxy log line");
			return false;
		}
		return true;
	}

	@Override
	public boolean parseRecord(String line) {
		j.setLength(0);
		Matcher m = LINE.matcher(line);
		long time = m.matches() ? parseDate(m.group(3)) : 0;
		if (time <= 0) {
			j.append("no request or time in the line");
			return false;
		}
		LogRecord2 r = fillRecord(time, m.group(1), m.group(2).replace("%20", " "), m.group(4), m.group(5),
				NumberUtil.parseInt(0, m.group(6)), NumberUtil.parseLong(0, m.group(7)));
		r.setResultCode(m.group(9));
		int code = NumberUtil.parseInt(0, m.group(9));
		// a request blocked by extension has the block code 500000 - 1
		boolean denied = code >= BLOCKED - 1;
		setCategory(r, denied ? code - BLOCKED : code, denied);
		return true;
	}

	/** "[dd/MMM/yyyy:HH:mm:ss", as ProxyLogFormatter writes it */
	@Override
	public long parseDate(String text) {
		long time = LogDateUtil.parseApacheDate(text);
		return (time == 0) ? -1L : time;
	}
}
