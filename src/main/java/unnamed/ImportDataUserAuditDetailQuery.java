package unnamed;

import wc.cf.server.cfsCfgMaster;

/**
 * Query for the imported user audit detail data.
 */
public class ImportDataUserAuditDetailQuery extends QueryImportDataUserAuditMaster
{
    /** Used to file in the query name. */
    public static final String QUERY_NAME = "queryImportDataUserAuditDetail";

    /**
     * Default constructor.
     */
    public ImportDataUserAuditDetailQuery( cfsCfgMaster conf )
    {
        this.serverConfig   = conf;
    }

    /**
     * Checks whether the URL is needed for this query.
     */
    @Override
    public boolean createSampleFileList()
    {
        String methodName = "isUrlNeeded";
        boolean result = false;

        // A request for URLs makes every record qualify, whether selected or not. Otherwise only a
        // selected record returns true.
        if ( serverConfig.reportSettings.urlsRequested() )
        {
            result = true;
        }
        else if ( isRecordSelected( serverConfig.reportSettings.record ) )
        {
            // The URL is needed if one of the values is true otherwise false
            result = true;
        }

        return result;
    }
}
