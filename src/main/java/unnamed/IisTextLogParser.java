package unnamed;

import wc.cf.server.cfsCfgMaster;

/**
 * Parser of an IIS (W3C extended) text log.
 */
public class IisTextLogParser extends LogFormatParser {

	public IisTextLogParser(cfsCfgMaster cfg, int dateFormatIndex) {
		super(cfg, dateFormatIndex);
	}
}
