/*
 * Unacceptable requests report query; it only sets the inherited server config for LogfileQuery.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;

/**
 * Unacceptable Requests
 */
public class QueryLogsUnacceptable extends LogfileQuery {
	public static final String reportName = "queryLogsUnacceptable";

	public QueryLogsUnacceptable(cfsCfgMaster serverConfig) {
		super.serverConfig = serverConfig;
	}

}
