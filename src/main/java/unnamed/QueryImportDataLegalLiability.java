/*
 * Constructor writes the server configuration into shared static QueryMaster.serverConfig;
 * everything else comes from ReportDataQuery.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;

/**
 * queryImportDataLegalLiability
 */
public class QueryImportDataLegalLiability extends ReportDataQuery {
	public static final String queryName = "queryImportDataLegalLiability";

	public QueryImportDataLegalLiability(cfsCfgMaster serverConfig) {
		QueryMaster.serverConfig = serverConfig;
	}
}
