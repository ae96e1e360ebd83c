/*
 * Passes every current record to the processor's filterRecord with the shared report settings,
 * applying no filter of its own, and always reports itself enabled.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;

/**
 * queryImportDataTopNonCatWebSites
 */
public class QueryImportDataTopNonCatWebSites extends ReportDataQuery {
	public static final String queryName = "queryImportDataTopNonCatWebSites";
        private static Integer cachedValue = null;
        private static ReportDataMap cache = null;

        public QueryImportDataTopNonCatWebSites(cfsCfgMaster serverConfig) {
          QueryMaster.serverConfig = serverConfig;
          // Each construction replaces the static cache with a new map sized from the
          // configuration's default size.
          cache = new ReportDataMap(serverConfig.getDefaultSize());
	}

	@Override
	public boolean isEnabled() {
		boolean result = true;

                QueryMaster.serverConfig.reportSettings.processor.filterRecord(QueryMaster.serverConfig.reportSettings, QueryMaster.serverConfig.reportSettings.record);

		return result;
	}

}
