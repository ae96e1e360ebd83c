package unnamed;

import wc.cf.server.cfsCfgMaster;

/**
 * Query for the imported top bandwidth sites data.
 */
public class ImportDataTopBandwidthSitesQuery extends ReportDataQuery
{
    /** Used to file in the query name. */
    public static final String QUERY_NAME = "queryImportDataTopBandwidthSites";

    private static Integer cachedIntegerValue = null;

    // Cache created with the configured size.
    private static ReportDataMap cache = null;

    /**
     * Default constructor.
     */
    public ImportDataTopBandwidthSitesQuery( cfsCfgMaster conf )
    {
        // cache is static, so each new instance replaces the cache shared by all instances. Its
        // initial capacity comes from the configured cache size.
        this.serverConfig   = conf;

        // The cache size determines the initial capacity of the cache
        cache = new ReportDataMap( serverConfig.getDefaultSize() );
    }

    /**
     * Adds the current record to the record list.
     */
    @Override
    public boolean isEnabled()
    {
        boolean result = true;

        // createSampleFileList always returns true, so every record is added to recordList.
        if ( createSampleFileList() )
        {
            // collect the current record
            serverConfig.reportSettings.recordList.add( serverConfig.reportSettings.record );
        }

        return result;
    }

    /**
     * Every record is used by this query.
     */
    public boolean createSampleFileList()
    {
        return true;
    }
}
