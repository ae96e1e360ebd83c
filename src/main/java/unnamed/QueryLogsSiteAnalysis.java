/*
 * Site analysis report query; its constructor only sets the inherited server config for
 * LogfileQuery.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;

/**
 * Site Analysis
 */
public class QueryLogsSiteAnalysis extends LogfileQuery {
	public static final String reportName = "queryLogsSiteAnalysis";

	public QueryLogsSiteAnalysis(cfsCfgMaster serverConfig) {
		String methodName = "constructor";
		super.serverConfig = serverConfig;
	}
}
