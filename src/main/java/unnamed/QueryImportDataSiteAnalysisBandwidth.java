/*
 * Assigns the given configuration to static QueryMaster.serverConfig on construction and adds
 * nothing further to the inherited ReportDataQuery.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;

/**
 * queryImportDataSiteAnalysisBandwidth
 */
public class QueryImportDataSiteAnalysisBandwidth extends ReportDataQuery {
	public static final String queryName = "queryImportDataSiteAnalysisBandwidth";

	public QueryImportDataSiteAnalysisBandwidth(cfsCfgMaster serverConfig) {
		QueryMaster.serverConfig = serverConfig;
	}
}
