package unnamed;

import wc.cf.server.cfsCfgMaster;

/**
 * Log query for the category audit detail.
 */
public class LogsCategoryAuditDetailQuery extends CategoryAuditMasterQuery
{
    /** Used to file in the query name. */
    public static final String QUERY_NAME = "queryLogsCategoryAuditDetail";

    /**
     * Default constructor.
     */
    public LogsCategoryAuditDetailQuery( cfsCfgMaster conf )
    {
        this.serverConfig   = conf;
    }

    /**
     * Checks to see if the current log entry should be added.
     * @return true if the record is selected or URLs are requested, false otherwise.
     */
    @Override
    public boolean defaultLogList()
    {
        boolean returnStatus = false;

        // Overrides the false default, so isEnabled builds a query line for a selected record or
        // whenever URLs are requested.
        if ( isRecordSelected( serverConfig.reportSettings.record ) || serverConfig.reportSettings.urlsRequested() )
        {
            returnStatus = true;
        }

        return returnStatus;
    }
}
