package unnamed;

import wc.cf.server.cfsCfgMaster;

/**
 * Parser of a proxy's text log file.
 */
public class TextFileLogParser extends LogFormatParser {

	public TextFileLogParser(cfsCfgMaster cfg, int dateFormatIndex) {
		super(cfg, dateFormatIndex);
	}
}
