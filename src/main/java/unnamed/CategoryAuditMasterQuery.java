package unnamed;

/**
 * Log query for the category audit.
 */
public class CategoryAuditMasterQuery extends UserAuditMasterQuery
{
    /** Used to file in the query name. */
    public static final String QUERY_NAME = "queryLogsCategoryAuditMaster";

    /**
     * Appends the ID of the current record to the query buffer.
     */
    public void appendIdToBuffer()
    {
        // ID tracking name for this module
        String methodName = "addIdToBuffer";

        // Appends only the ID, with no separator, to whatever queryBuffer already holds.
        serverConfig.reportSettings.queryBuffer.append( serverConfig.reportSettings.record.getId() );
    }
}
