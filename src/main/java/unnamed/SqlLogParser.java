package unnamed;

import wc.cf.server.cfsCfgMaster;

/**
 * Parser of a proxy log kept in SQL Server.
 */
public class SqlLogParser extends ContextBase {

	public SqlLogParser(cfsCfgMaster cfg, int dateFormatIndex) {
		super(cfg, dateFormatIndex);
	}
}
