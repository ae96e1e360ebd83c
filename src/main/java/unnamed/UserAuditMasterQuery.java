package unnamed;

import wc.utils.utilReportTypes;

/**
 * Log query for the user audit.
 */
public class UserAuditMasterQuery extends LogfileQuery
{
    /** Used to file in the query name. */
    public static final String QUERY_NAME = "queryLogsUserAuditMaster";

    private int lastIndex = -1;

    private String lastValue = "";

    /**
     * Builds the query buffer line for the current record when log entries are needed.
     * @return always true.
     */
    @Override
    public boolean isEnabled()
    {
        // Always returns true. Whether a line was built shows only in lineCount and the query
        // buffer.
        boolean result = true;

        // Create the query line only when needed for the report request
        if ( defaultLogList() )
        {
            // start the query buffer with the record ID
            serverConfig.queryState.queryBuffer = new StringBuffer();
            // The buffer is replaced per record, so it holds only the current record's line. No
            // separator is added after the URL text.
            serverConfig.queryState.queryBuffer.append( serverConfig.queryState.record.getId() );
            serverConfig.queryState.queryBuffer.append( FormatUtil.fieldSeparator );

            serverConfig.queryState.queryBuffer.append( IntParser.format( "0", serverConfig.queryState.record.getNumber() ) );

            serverConfig.queryState.queryBuffer.append( FormatUtil.fieldSeparator );
            serverConfig.queryState.queryBuffer.append( serverConfig.queryState.record.getType() );
            serverConfig.queryState.queryBuffer.append( FormatUtil.fieldSeparator );

            serverConfig.queryState.queryBuffer.append( getUrlText() );

            serverConfig.queryState.queryBuffer.append( serverConfig.queryState.record.getStatusCode() );
            serverConfig.queryState.queryBuffer.append( FormatUtil.fieldSeparator );

            serverConfig.queryState.queryBuffer.append( serverConfig.queryState.record.getTime() );
            serverConfig.queryState.queryBuffer.append( FormatUtil.fieldSeparator );
            serverConfig.queryState.queryBuffer.append( serverConfig.queryState.record.getSize() );
            serverConfig.queryState.queryBuffer.append( FormatUtil.fieldSeparator );

            // remember the record ID
            fileNames.add( serverConfig.queryState.record.getId() );

            // append the looked up name when it differs from the ID
            if ( serverConfig.isNameLookupEnabled() )
            {
                // The looked-up name or address is appended only when it differs from the ID, and
                // only for these three key kinds. It is the last field and has no trailing
                // separator.
                if ( serverConfig.isUserNameKey( serverConfig.queryState.getLookupKey() )  )
                {
                    if ( !serverConfig.queryState.record.getId().equals( serverConfig.queryState.record.getName() ) ) serverConfig.queryState.queryBuffer.append( serverConfig.queryState.record.getName() );
                }
                else if ( serverConfig.isIpKey( serverConfig.queryState.getLookupKey() ) )
                {
                    if ( !serverConfig.queryState.record.getId().equals( serverConfig.queryState.record.getAddress() ) ) serverConfig.queryState.queryBuffer.append( serverConfig.queryState.record.getAddress() );
                }
                else if ( serverConfig.isHostNameKey( serverConfig.queryState.getLookupKey() )  )
                {
                    if ( !serverConfig.queryState.record.getId().equals( serverConfig.queryState.record.getName() ) ) serverConfig.queryState.queryBuffer.append( serverConfig.queryState.record.getName() );
                }
            }

            // Lines are keyed by record ID, except in category audit reports, which key by
            // category.
            if ( !utilReportTypes.isCategoryAuditReport( serverConfig.queryState.getReportType() ) )
            {
                addKey( serverConfig.queryState.record.getId() );
            }
            else
            {
                // pass in the category name
                addKey( serverConfig.queryState.record.getCategory() );
            }

            // count the added line
            ++serverConfig.queryState.lineCount;
        }

        return result;
    }

    /**
     * Checks to see if log entries should be added for the report.
     * @return false by default.
     */
    public boolean defaultLogList()
    {
        // With this default the base class never builds a line; subclasses override it to select
        // records.
        return false;
    }
}
