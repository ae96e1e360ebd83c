/*
 * Top uncategorised websites report query that reports itself as always enabled.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;

/**
 * Returns the Top Non Categorized Websites
 *
 */
public class QueryLogsTopNonCatWebSites extends LogfileQuery {
	public static final String reportName = "queryLogsTopNonCatWebSites";
	private static Integer limit = null;
	private static ReportDataMap siteCache;

	public QueryLogsTopNonCatWebSites(cfsCfgMaster serverConfig) {
		super.serverConfig = serverConfig;
		// The static cache is shared by all instances and is replaced, sized from the config, on
		// each construction.
		siteCache = new ReportDataMap(serverConfig.getDefaultSize());
	}

	@Override
	public boolean isEnabled() {
		return true;
	}
}
