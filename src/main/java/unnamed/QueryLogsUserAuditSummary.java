/*
 * User audit summary query that uses the default log list only when isIncluded accepts the report
 * record setting.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;

/**
 * User Audit Summary
 *
 */
public class QueryLogsUserAuditSummary extends UserAuditMasterQuery {
	public static final String reportName = "queryLogsUserAuditSummary";

	public QueryLogsUserAuditSummary(cfsCfgMaster serverConfig) {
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
