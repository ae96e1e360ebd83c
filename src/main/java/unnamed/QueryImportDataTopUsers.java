/*
 * Places the supplied configuration in static QueryMaster.serverConfig; all other behaviour is
 * ReportDataQuery's.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;

/**
 * queryImportDataTopUsers
 */
public class QueryImportDataTopUsers extends ReportDataQuery {
	public static final String queryName = "queryImportDataTopUsers";

	public QueryImportDataTopUsers(cfsCfgMaster serverConfig) {
		QueryMaster.serverConfig = serverConfig;
	}
}
