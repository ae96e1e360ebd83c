package unnamed;

import wc.cf.server.cfsCfgMaster;

/**
 * Log query for the summary of all users.
 */
public class LogsAllUserSummaryQuery extends LogfileQuery
{
    /** Used to file in the query name. */
    public static final String QUERY_NAME = "queryLogsAllUserSummary";

    /**
     * Default constructor.
     */
    public LogsAllUserSummaryQuery( cfsCfgMaster conf )
    {
        // Only the configuration is stored; all query behaviour is inherited.
        serverConfig   = conf;
    }
}
