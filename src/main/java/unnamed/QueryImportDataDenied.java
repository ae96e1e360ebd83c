/*
 * Keeps the given configuration in static QueryMaster.serverConfig and inherits all behaviour from
 * ReportDataQuery.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;

/**
 * queryImportDataDenied
 */
public class QueryImportDataDenied extends ReportDataQuery {
	public static final String queryName = "queryImportDataDenied";

	public QueryImportDataDenied(cfsCfgMaster serverConfig) {
		QueryMaster.serverConfig = serverConfig;
	}
}
