/*
 * Saves the supplied configuration in static QueryMaster.serverConfig; all query logic is
 * inherited from ReportDataQuery.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;

/**
 * queryImportDataNetworkInfo
 */
public class QueryImportDataNetworkInfo extends ReportDataQuery {
	public static final String queryName = "queryImportDataNetworkInfo";

	public QueryImportDataNetworkInfo(cfsCfgMaster serverConfig) {
		QueryMaster.serverConfig = serverConfig;
	}
}
