/*
 * Records the server configuration in the static QueryMaster.serverConfig field and otherwise
 * behaves exactly like ReportDataQuery.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;

/**
 * queryImportDataNeutral
 */
public class QueryImportDataNeutral extends ReportDataQuery {
	public static final String queryName = "queryImportDataNeutral";

	public QueryImportDataNeutral(cfsCfgMaster serverConfig) {
		QueryMaster.serverConfig = serverConfig;
	}
}
