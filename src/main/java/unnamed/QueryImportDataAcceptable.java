/*
 * Stores the given server configuration in the static QueryMaster.serverConfig field; all other
 * behaviour is inherited from ReportDataQuery.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;

/**
 * queryImportDataAcceptable
 */
public class QueryImportDataAcceptable extends ReportDataQuery {
	public static final String queryName = "queryImportDataAcceptable";

	public QueryImportDataAcceptable(cfsCfgMaster serverConfig) {
		QueryMaster.serverConfig = serverConfig;
	}
}
