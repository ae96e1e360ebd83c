/*
 * Custom categories report query; it only sets the inherited server config, leaving all behaviour
 * to LogfileQuery.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;

/**
 * Custom Categories Hits
 *
 */
public class QueryLogsCustomCategories extends LogfileQuery {
	public static final String reportName = "queryLogsCustomCategories";
	
	public QueryLogsCustomCategories(cfsCfgMaster serverConfig) {
		super.serverConfig = serverConfig;
	}	
}
