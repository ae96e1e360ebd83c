/*
 * Legal liability detail query; its default log list applies when isIncluded accepts the report
 * record setting or when URLs are requested.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;

/**
 * Legal Liability Detail
 *
 */
public class QueryLogsLegalLiabilityDetail extends CategoryAuditMasterQuery {
	public static final String reportName = "queryLogsLegalLiabilityDetail";
	
	public QueryLogsLegalLiabilityDetail(cfsCfgMaster serverConfig) {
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
