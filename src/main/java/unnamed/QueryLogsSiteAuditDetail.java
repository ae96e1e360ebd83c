/*
 * Site audit detail query that takes the default log list when isIncluded accepts the report
 * record setting or when URLs are requested.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;

public class QueryLogsSiteAuditDetail extends CategoryAuditMasterQuery {
	public static final String reportName = "queryLogsSiteAuditDetail";

	public QueryLogsSiteAuditDetail(cfsCfgMaster serverConfig) {
		super.serverConfig = serverConfig;
	}

	@Override
	public boolean defaultLogList() {
		boolean isDefault = false;
		if (isIncluded(serverConfig.reportSettings.record) || serverConfig.reportSettings.urlsRequested()) {
			isDefault = true;
		}
		return isDefault;
	}
}
