/*
 * Top websites report query that uses the default log list only when isIncluded accepts the report
 * record setting.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;

/**
 * Returns the Top Websites
 */
public class QueryLogsTopWebSites extends LogfileQuery {
	public static final String reportName = "queryLogsTopWebSites";
	private static Integer limit = null;
	private static ReportDataMap siteCache;

	public QueryLogsTopWebSites(cfsCfgMaster serverConfig) {
		super.serverConfig = serverConfig;
		// Each construction replaces the static cache shared by every instance, sized from the
		// config.
		siteCache = new ReportDataMap(serverConfig.getDefaultSize());
	}

	public boolean defaultLogList() {
		String methodName = "isUrlNeeded";
		boolean isDefault = false;
		if (isIncluded(serverConfig.reportSettings.record)) {
			isDefault = true;
		}
		return isDefault;
	}
}
