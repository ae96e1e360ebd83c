/*
 * Neutral requests report query; it only sets the inherited server config.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;

/**
 * Neutral Requests
 *
 */
public class QueryLogsNeutral extends LogfileQuery {
	public static final String reportName = "queryLogsNeutral";

	public QueryLogsNeutral(cfsCfgMaster serverConfig) {
		super.serverConfig = serverConfig;
	}
}
