package unnamed;

import wc.cf.server.cfsCfgMaster;

/**
 * Parser of a proxy log kept in MSDE.
 */
public class MsdeLogParser extends ContextBase {

	public MsdeLogParser(cfsCfgMaster cfg, int dateFormatIndex) {
		super(cfg, dateFormatIndex);
	}
}
