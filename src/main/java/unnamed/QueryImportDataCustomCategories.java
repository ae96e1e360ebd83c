/*
 * Stores the supplied server configuration in the static QueryMaster.serverConfig field; query
 * behaviour comes unchanged from ReportDataQuery.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;

/**
 * queryImportDataCustomCategories
 */
public class QueryImportDataCustomCategories extends ReportDataQuery {
	public static final String queryName = "queryImportDataCustomCategories";

	public QueryImportDataCustomCategories(cfsCfgMaster serverConfig) {
	        QueryMaster.serverConfig = serverConfig;
	}
}
