/*
 * Denied audit detail query that uses the default log list when isIncluded accepts the report
 * record setting or when URLs are requested.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;

/**
 * Denied Audit Detail
 *
 */
public class QueryLogsDeniedDetail extends CategoryAuditMasterQuery {
	public static final String reportName = "queryLogsDeniedDetail";

	public QueryLogsDeniedDetail(cfsCfgMaster serverConfig) {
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
