package unnamed;

import wc.cf.server.cfsCfgMaster;

/**
 * Parser of a proxy log kept in PostgreSQL.
 */
public class PostgresLogParser extends ContextBase {

	public PostgresLogParser(cfsCfgMaster cfg, int dateFormatIndex) {
		super(cfg, dateFormatIndex);
	}
}
