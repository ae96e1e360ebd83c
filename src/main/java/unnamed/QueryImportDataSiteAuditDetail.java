/*
 * Reuses the category audit detail query unchanged, adding only a debug log entry on construction
 * when the logger reports that debug output is ready.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;

public class QueryImportDataSiteAuditDetail extends QueryImportDataCategoryAuditDetail {
	public static final String queryName = "queryImportDataSiteAuditDetail";

        public QueryImportDataSiteAuditDetail(cfsCfgMaster serverConfig) {
          super(serverConfig);
          if (logging.getInstance().pdebugReady())
                      logging.getInstance().pdebug(queryName, "constructor" , "setup this constructor.......................................");
        }
}
