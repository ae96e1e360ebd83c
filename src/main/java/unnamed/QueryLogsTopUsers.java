package unnamed;

import wc.cf.server.cfsCfgMaster;

/**
 * Top Web Users
 */
public class QueryLogsTopUsers extends LogfileQuery {
	/**
	 * The constructor only stores the server config on the parent query.
	 */
	public static final String reportName = "queryLogsTopUsers";

	public QueryLogsTopUsers(cfsCfgMaster serverConfig) {
		super.serverConfig = serverConfig;
	}
}
