/*
 * Legal liability report query; it only sets the inherited server config for LogfileQuery.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;

/**
 * Legal Liability Requests
 */
public class QueryLogsLegalLiability extends LogfileQuery {
	public static final String reportName = "queryLogsLegalLiability";

	public QueryLogsLegalLiability(cfsCfgMaster serverConfig) {
		super.serverConfig = serverConfig;
	}
}
