/*
 * Summary variant of the category audit: records passing matchesFilter go to the processor's
 * filterRecord together with the shared report settings, and no output line is built here.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;

public class QueryImportDataCategoryAuditSummary extends QueryImportDataCategoryAuditMaster {
	public static final String queryName = "queryImportDataCategoryAuditSummary";

	public QueryImportDataCategoryAuditSummary(cfsCfgMaster serverConfig) {
		QueryMaster.serverConfig = serverConfig;
	}

	@Override
	public boolean createSampleFileList() {
		boolean result = false;

		// Only matchesFilter must hold; the detail query's category and source checks are not
		// applied.
		if(matchesFilter(QueryMaster.serverConfig.reportSettings.record))
			result = true;

		return result;
	}

	@Override
	public boolean isEnabled() {
		boolean result = true;
		// isEnabled returns true even when the record is not passed on.
		if(createSampleFileList()) {
			QueryMaster.serverConfig.reportSettings.processor.filterRecord(QueryMaster.serverConfig.reportSettings, QueryMaster.serverConfig.reportSettings.record);
		}
		return result;
	}
}
