package unnamed;

import wc.cf.server.cfsCfgMaster;

/**
 * Base of the proxy log parsers: the configuration and the index of the date format the log's
 * times are read with (-1 for logs from a database, whose times are typed).
 */
public class LogFormatParser {
	protected final cfsCfgMaster cfg;
	protected final int dateFormatIndex;

	public LogFormatParser(cfsCfgMaster cfg, int dateFormatIndex) {
		this.cfg = cfg;
		this.dateFormatIndex = dateFormatIndex;
	}
}
