package unnamed;

import wc.cf.server.cfsCfgMaster;

/**
 * Parser of an IIS log kept in MSDE.
 */
public class MsdeIisLogParser extends ContextBase {

	public MsdeIisLogParser(cfsCfgMaster cfg, int dateFormatIndex) {
		super(cfg, dateFormatIndex);
	}
}
