/*
 * Sets the shared static QueryMaster.serverConfig from its argument; the query itself is
 * ReportDataQuery's behaviour without changes.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;

/**
 * queryImportDataSiteAnalysis
 */
public class QueryImportDataSiteAnalysis extends ReportDataQuery {
	public static final String queryName = "queryImportDataSiteAnalysis";

	public QueryImportDataSiteAnalysis(cfsCfgMaster serverConfig) {
		QueryMaster.serverConfig = serverConfig;
	}
}
