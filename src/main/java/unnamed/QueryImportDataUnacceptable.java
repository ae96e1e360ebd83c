/*
 * Constructor stores the server configuration in shared static QueryMaster.serverConfig; the rest
 * is inherited from ReportDataQuery.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;

/**
 * queryImportDataUnacceptable
 */
public class QueryImportDataUnacceptable  extends ReportDataQuery {
  public static final String queryName = "queryImportDataUnacceptable";

  public QueryImportDataUnacceptable(cfsCfgMaster serverConfig) {
    QueryMaster.serverConfig = serverConfig;
  }
}
