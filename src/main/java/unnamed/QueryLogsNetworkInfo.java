/*
 * Network information report query; it only sets the inherited server config for LogfileQuery.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;

/**
 * Network Information
 */
public class QueryLogsNetworkInfo extends LogfileQuery {
	public static final String reportName = "queryLogsNetworkInfo";

	public QueryLogsNetworkInfo(cfsCfgMaster serverConfig) {
		super.serverConfig = serverConfig;
	}

}
