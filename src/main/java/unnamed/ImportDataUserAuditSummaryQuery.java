package unnamed;

import wc.cf.server.cfsCfgMaster;

/**
 * Query for the imported user audit summary data.
 */
public class ImportDataUserAuditSummaryQuery extends QueryImportDataUserAuditMaster
{
    /** Used to file in the query name. */
    public static final String QUERY_NAME = "queryImportDataUserAuditSummary";

    /**
     * Default constructor.
     */
    public ImportDataUserAuditSummaryQuery( cfsCfgMaster conf )
    {
        this.serverConfig   = conf;
    }

    /**
     * Checks whether the current record is selected.
     */
    @Override
    public boolean createSampleFileList()
    {
        boolean result = false;

        // Only selection counts here; requested URLs do not make a record qualify.
        if ( isRecordSelected( serverConfig.reportSettings.record ) )
        {
            result = true;
        }

        return result;
    }

    /**
     * Adds the current record to the record list when it is selected.
     */
    @Override
    public boolean isEnabled()
    {
        boolean result = true;

        // Always returns true. Whether the record was added shows only in recordList, not in the
        // result.
        if ( createSampleFileList() )
        {
            // collect the current record
            serverConfig.reportSettings.recordList.add( serverConfig.reportSettings.record );
        }

        return result;
    }
}
