/*
 * Extends the user audit query with appendIdToBuffer, which appends the current record's id to the
 * shared reportSettings.queryBuffer.
 */
package unnamed;

public class QueryImportDataCategoryAuditMaster extends QueryImportDataUserAuditMaster {
	public static final String queryName = "queryImportDataCategoryAuditMaster";

        public void appendIdToBuffer() {
          final String tag = "addIdToBuffer";
          QueryMaster.serverConfig.reportSettings.queryBuffer.append(QueryMaster.serverConfig.reportSettings.record.getId());
        }
}
