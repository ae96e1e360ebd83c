package unnamed;

import wc.cf.server.cfsCfgMaster;

/**
 * Log query for the acceptable traffic.
 */
public class LogsAcceptableQuery extends LogfileQuery
{
    /** Used to file in the query name. */
    public static final String QUERY_NAME = "queryLogsAcceptable";

    /**
     * Default constructor.
     */
    public LogsAcceptableQuery( cfsCfgMaster conf )
    {
        // Only the configuration is stored; all query behaviour is inherited.
        serverConfig = conf;
    }
}
