/*
 * Site analysis by bandwidth report query; it only sets the inherited server config for
 * LogfileQuery.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;

/**
 * Site Analysis By Bandwidth
 */
public class QueryLogsSiteAnalysisBandwidth extends LogfileQuery {
	public static final String reportName = "queryLogsSiteAnalysisBandwidth";

	public QueryLogsSiteAnalysisBandwidth(cfsCfgMaster serverConfig) {
		super.serverConfig = serverConfig;
	}
}
