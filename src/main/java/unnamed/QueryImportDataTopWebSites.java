package unnamed;

import wc.cf.server.cfsCfgMaster;

/**
 * queryImportDataTopWebSites
 */
public class QueryImportDataTopWebSites extends ReportDataQuery {
	public static final String queryName = "queryImportDataTopWebSites";
        private static Integer cachedValue = null;
        private static ReportDataMap cache = null;

        public QueryImportDataTopWebSites(cfsCfgMaster serverConfig) {
          QueryMaster.serverConfig = serverConfig;
          // The cache is static, so each new instance replaces it for every instance.
          cache = new ReportDataMap(serverConfig.getDefaultSize());
  
	}

	@Override
	public boolean isEnabled() {
                // Only records passing matchesFilter reach the collector; the method returns
                // true either way.
                if (createSampleFileList()) {
                  QueryMaster.serverConfig.reportSettings.processor.filterRecord(QueryMaster.serverConfig.reportSettings, QueryMaster.serverConfig.reportSettings.record);
                }
		return (true);
	}

  /**
   * Checks whether the current record is used by this query.
   *
   * @return true if the current record is used.
   */
  public boolean createSampleFileList() {
    boolean result = false;

    if (matchesFilter(QueryMaster.serverConfig.reportSettings.record)) {
      result = true;
    }

    return (result);
  }

}
