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

		// Only getHighLevelData2 must hold; the detail query's category and source checks are not
		// applied.
		if(getHighLevelData2(QueryMaster.serverConfig.reportContext.currentRecord))
			result = true;

		return result;
	}

	@Override
	public boolean isEnabled() {
		boolean result = true;
		// Accepted records go whole to the collector; no line is built.
		if(createSampleFileList()) {
			QueryMaster.serverConfig.reportContext.collector.add(QueryMaster.serverConfig.reportContext.currentRecord);
		}
		return result;
	}
}
