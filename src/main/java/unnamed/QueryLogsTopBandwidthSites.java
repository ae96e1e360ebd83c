/*
 * Top bandwidth sites report query that always asks for the default log list.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;

public class QueryLogsTopBandwidthSites extends LogfileQuery {
	public static final String reportName = "queryLogsTopBandwidthSites";
	private static Integer limit = null;
	private static ReportDataMap siteCache;

	public QueryLogsTopBandwidthSites(cfsCfgMaster serverConfig) {
		super.serverConfig = serverConfig;
		// The cache is static, so each new instance replaces the one that every instance shares.
		siteCache = new ReportDataMap(serverConfig.getDefaultSize());
	}

	public boolean defaultLogList() {
		boolean isDefault = true;
		return isDefault;
	}
}
