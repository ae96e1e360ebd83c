package unnamed;

import wc.cf.server.cfsCfgMaster;

/**
 * Parser of a proxy log kept in PostgreSQL.
 */
public class PostgresLogParser extends LogFormatParser {

	public PostgresLogParser(cfsCfgMaster cfg, int dateFormatIndex) {
		super(cfg, dateFormatIndex);
	}
}
