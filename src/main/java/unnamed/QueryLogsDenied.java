/*
 * Denied requests report query; it only sets the inherited server config.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;

/**
 * Denied Requests
 *
 */
public class QueryLogsDenied extends LogfileQuery {
	public static final String reportName = "queryLogsDenied";

	public QueryLogsDenied(cfsCfgMaster serverConfig) {
		super.serverConfig = serverConfig;
	}
}
