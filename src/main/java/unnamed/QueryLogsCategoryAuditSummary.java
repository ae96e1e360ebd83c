/*
 * Category audit summary report query; it uses the default log list only when isIncluded accepts
 * the configured report record setting.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;

/**
 * Category Audit Summary
 */
public class QueryLogsCategoryAuditSummary extends CategoryAuditMasterQuery {
	public static final String reportName = "queryLogsCategoryAuditSummary";

	public QueryLogsCategoryAuditSummary(cfsCfgMaster serverConfig) {
		super.serverConfig = serverConfig;
	}

	@Override
	public boolean defaultLogList() {
		boolean isDefault = false;
		if (isIncluded(serverConfig.reportSettings.record)) {
			isDefault = true;
		}
		return isDefault;
	}
}
