/*
 * Hands the server configuration to the shared static QueryMaster.serverConfig on construction and
 * otherwise inherits everything from ReportDataQuery.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;

/**
 * queryImportDataAllUserSummary
 */
public class QueryImportDataAllUserSummary extends ReportDataQuery {
	public static final String queryName = "queryImportDataAllUserSummary";

	public QueryImportDataAllUserSummary(cfsCfgMaster serverConfig) {
		QueryMaster.serverConfig = serverConfig;
	}
}
