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
            serverConfig.reportSettings.queryBuffer = new StringBuffer();
            // The buffer is replaced per record, so it holds only the current record's line. No
            // separator is added after the URL text.
            serverConfig.reportSettings.queryBuffer.append( serverConfig.reportSettings.record.getId() );
            serverConfig.reportSettings.queryBuffer.append( StringUtil.fieldSeparator );

            serverConfig.reportSettings.queryBuffer.append( NumberUtil.format( "0", serverConfig.reportSettings.record.getHits() ) );

            serverConfig.reportSettings.queryBuffer.append( StringUtil.fieldSeparator );
            serverConfig.reportSettings.queryBuffer.append( serverConfig.reportSettings.record.getCategoryIndex() );
            serverConfig.reportSettings.queryBuffer.append( StringUtil.fieldSeparator );

            serverConfig.reportSettings.queryBuffer.append( getUrlText() );

            serverConfig.reportSettings.queryBuffer.append( serverConfig.reportSettings.record.getStatus() );
            serverConfig.reportSettings.queryBuffer.append( StringUtil.fieldSeparator );

            serverConfig.reportSettings.queryBuffer.append( serverConfig.reportSettings.record.getTime() );
            serverConfig.reportSettings.queryBuffer.append( StringUtil.fieldSeparator );
            serverConfig.reportSettings.queryBuffer.append( serverConfig.reportSettings.record.getBytes() );
            serverConfig.reportSettings.queryBuffer.append( StringUtil.fieldSeparator );

            // remember the record ID
            fileNames.add( serverConfig.reportSettings.record.getId() );

            // append the looked up name when it differs from the ID
            if ( serverConfig.isAliasDisplayEnabled() )
            {
                // The looked-up name or address is appended only when it differs from the ID, and
                // only for these three key kinds. It is the last field and has no trailing
                // separator.
                if ( serverConfig.isLoginNameType( serverConfig.reportSettings.getIdType() )  )
                {
                    if ( !serverConfig.reportSettings.record.getId().equals( serverConfig.reportSettings.record.getUser() ) ) serverConfig.reportSettings.queryBuffer.append( serverConfig.reportSettings.record.getUser() );
                }
                else if ( serverConfig.isIpAddressType( serverConfig.reportSettings.getIdType() ) )
                {
                    if ( !serverConfig.reportSettings.record.getId().equals( serverConfig.reportSettings.record.getIp() ) ) serverConfig.reportSettings.queryBuffer.append( serverConfig.reportSettings.record.getIp() );
                }
                else if ( serverConfig.isLoginAndIpType( serverConfig.reportSettings.getIdType() )  )
                {
                    if ( !serverConfig.reportSettings.record.getId().equals( serverConfig.reportSettings.record.getUser() ) ) serverConfig.reportSettings.queryBuffer.append( serverConfig.reportSettings.record.getUser() );
                }
            }

            // Lines are keyed by record ID, except in category audit reports, which key by
            // category.
            if ( !utilReportTypes.isCategoryAuditReport( serverConfig.reportSettings.getReportType() ) )
            {
                writeAuditData( serverConfig.reportSettings.record.getId() );
            }
            else
            {
                // pass in the category name
                writeAuditData( serverConfig.reportSettings.record.getCategoryName() );
            }

            // count the added line
            ++serverConfig.reportSettings.lineCount;
        }

        return result;
    }

    /**
     * The URL of the record with its type prefix, ended by the field separator.
     */
    public String getUrlText()
    {
        return getTypePrefix() + serverConfig.reportSettings.record.getUrl() + StringUtil.fieldSeparator;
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
