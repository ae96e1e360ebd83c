/*
 * User audit detail query whose default log list applies when isIncluded accepts the record
 * setting or when URLs are requested.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;

/**
 * User Audit Detail
 *
 */
public class QueryLogsUserAuditDetail extends UserAuditMasterQuery {
	public static final String reportName = "queryLogsUserAuditDetail";

	public QueryLogsUserAuditDetail(cfsCfgMaster serverConfig) {
		super.serverConfig = serverConfig;
	}

	@Override
	public boolean defaultLogList() {
		boolean isDefault = false;
		// The single | calls urlsRequested even when the first check has already passed.
		if ((isIncluded(serverConfig.reportSettings.record)) | serverConfig.reportSettings.urlsRequested()) {
			isDefault = true;
		}
		return isDefault;
	}
}
