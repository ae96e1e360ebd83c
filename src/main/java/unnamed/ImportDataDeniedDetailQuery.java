package unnamed;

import wc.cf.server.cfsCfgMaster;

/**
 * Query for the imported denied detail data.
 */
public class ImportDataDeniedDetailQuery extends QueryImportDataUserAuditMaster
{
    /** Used to file in the query name. */
    public static final String QUERY_NAME = "queryImportDataDeniedDetail";

    /**
     * Default constructor.
     */
    public ImportDataDeniedDetailQuery( cfsCfgMaster conf )
    {
        this.serverConfig   = conf;
    }

    /**
     * Checks whether the URL is needed for this query; only denied records are considered.
     */
    @Override
    public boolean createSampleFileList()
    {
        String methodName = "isUrlNeeded";
        boolean result = false;

        // A record that is not denied never qualifies, even when URLs are requested. For denied
        // records, URLs requested or selection decide.
        if ( serverConfig.reportSettings.record.isDenied() )
        {
            if ( serverConfig.reportSettings.urlsRequested() )
            {
                result = true;
            }
            else if ( isRecordSelected( serverConfig.reportSettings.record ) )
            {
                // The URL is needed if one of the values is true otherwise false
                result = true;
            }
        }

        return result;
    }
}
