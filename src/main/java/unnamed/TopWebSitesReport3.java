package unnamed;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

import wc.cf.server.cfsCfgMaster;
import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;
import wc.utils.utilProperties;

/** Report listing the most visited Web sites.  The report text is assembled from several buffers
    (request info, table of contents, highlights, top sites, appendix) into one document.
 */
public class TopWebSitesReport3 extends ReportBuilder
{
    /**
     * Bundle name used as the log source in this class and returned by getName.
     */
    private static String              topWebSitesBundle    = "rbTopWebSites";

    /** Creates the report from its settings and the server configuration.
    @param settings The settings of the report.
    @param cfgMaster The server configuration.
     */

    public TopWebSitesReport3( ReportSettings settings, cfsCfgMaster cfgMaster )
    {
        String methodName = "constructor";
        reportData = settings;
        ReportBuilder.cfgMaster = cfgMaster;
        tempGroupMap = new ReportDataMap();
        tempIdMap = new ReportDataMap();
        visibleIdCount = 0;
        // Every report built by this constructor starts with a fixed row count of 25.
        reportData.rowCount = 25;

        // load the report strings
        initReportStrings();
        // Set after initReportStrings, so a report from this constructor always starts as a
        // non-sample report, whatever that call left here.
        sampleReport = false;
    }

    /** Builds the complete report for a group.
     * @param rw The writer that tracks the report progress.
     * @param gp The group key.
     * @param id The group ID.
     * @param type The report kind.
     * @param context The context of the report request.
     * @return The text of the report.
     */
    @Override
    public String buildReportText( ReportWriter rw, String gp, String id, String type, ReportRequest context )
    {
        StringBuffer                    returnBuffer       = new StringBuffer();

        reportSession   = rw;
        groupKey        = gp;
        groupName       = TextUtil.getGroupNameForKey( groupKey );
        idKey           = id;
        categoryKey     = type;

        // The sort order is cleared before the group data is collected, so each build starts from
        // the default order.
        clearCurrentIndex();

        currentGroupData = getGroupDataObject( groupKey, idKey );
        idDataMap = getIdDataObjects( groupKey, idKey );

        loadPolicies( context );

        // URLs are collected here only when summaries are enabled. The boolean result is
        // discarded; hasNoData later decides from the bucket count alone.
        if ( cfgMaster.isImportedDataEnabled() ) hasUniqueWebSites();
        // buildReportBuffers must run first. It fills every buffer appended below and, through
        // hasNoData, the no-data message.
        if ( buildReportBuffers() )
        {
            // recordsRead and recordsWritten hold millisecond timestamps here, not counts.
            // elapsedTime is formatted from the span between them.
            reportData.recordsWritten = LogDateUtil.nowMillis();
            reportData.elapsedTime      = LogDateUtil.formatDuration( reportData.recordsRead, reportData.recordsWritten );
            headerText.append( getReportRequestHtml() );
            returnBuffer.append( headerText.toString() );
            // getTableOfContents resets the report lists. It has to stay after buildReportBuffers,
            // which has already turned those lists into topSitesBuffer.
            returnBuffer.append( getTableOfContents() );
            returnBuffer.append( getReportHighlightsHtml() );
            returnBuffer.append( spareText1.toString() );
            returnBuffer.append( spareText2.toString() );
            returnBuffer.append( spareText3.toString() );
            returnBuffer.append( footerText.toString() );
        }
        else
        {
            reportData.recordsWritten = LogDateUtil.nowMillis();
            reportData.elapsedTime      = LogDateUtil.formatDuration( reportData.recordsRead, reportData.recordsWritten );
            headerText.append( getReportRequestHtml() );
            returnBuffer.append( headerText.toString() );
            // Without data the report holds only the request block and the no-data message. The
            // table of contents, highlights and appendix are left out.
            returnBuffer.append( noDataText.toString() );
        }
        // buildReportBuffers fills endBuffer on both of its paths, so the closing section is
        // always present.
        returnBuffer.append( footnoteText.toString() );

        return returnBuffer.toString();
    }

    /** Collects the URLs and logs the number of unique Web sites found.
     * @return boolean True if any Web site was found, false if not.
     */
    public boolean hasUniqueWebSites()
    {
        String         methodName    = "createSummaryDataXml";
        boolean        returnValue   = true;

        // The site count below is read from bucketVectors after collectUrls has run.
        collectUrls();
        if ( logging.getInstance().pminReady() ) { logging.getInstance().pmin( topWebSitesBundle, methodName, "number of unique Web sites("+ reportData.processor.reportTable.size() + ")" ); }
        // An empty bucket map gives false. Any other size keeps the true default.
        if ( reportData.processor.reportTable.size() <= 0 ) returnValue = false;

        return returnValue;
    }

    /** Fills the report buffers.  If there is no data, only the no-data message is prepared.
     * @return true if there is data for the report, false if not.
     */
    @Override
    public boolean buildReportBuffers()
    {
        String methodName         = "getBuffersOfInformation";
        Object[] args           = {};
        boolean moreReportText  = true;
        boolean hasInfo         = true;

        setFootnote();
        // Buffers and summary buckets are reset before anything is appended, so a repeated build
        // on this object starts from empty text.
        resetBuffers();
        resetSummaryBuckets();

        if ( logging.getInstance().pminReady() ) { logging.getInstance().pmin( topWebSitesBundle, methodName, "current:Group,ID("+ groupName +","+ idKey +")..." ); }

        headerText.append( getReportTypeTitle( reportData.getReportType() ) );

        headerText.append( getCustomerTextHtml() );

        headerText.append( buildTableInfo( cfgMaster.evaluationMode ) );

        headerText.append( footnoteSample );
        headerText.append( getFootnoteBuffer() );

        // hasNoData also rebuilds noDataBuffer, which buildReport appends on the false path.
        moreReportText = !hasNoData();
        if ( !moreReportText )
        {
            hasInfo = false;
        }
        else
        {
                reportSession.jobMonitor.setMessageIndex( 13 );
                // The top sites section is built before the appendix. Sorting and list filling
                // happen inside it.
                spareText1.append( buildTopWebSitesSection() );

                footerText.append( this.getAppendixHtml() );
        }

        // Appended on both paths, so the end section is present with or without data.
        footnoteText.append( ReportHelper.getFooter() );

        return hasInfo;
    }

    /**
     * Builds the section with the table of domains, Web sites and number of times a site was visited.
     */
    public String buildTopWebSitesSection()
    {
        StringBuffer returnBuffer = new StringBuffer();

        reportSession.jobMonitor.updateElapsedTime();
        reportSession.jobMonitor.formatMessage( 29, new Object[0] );
        // Progress rises by a fixed step. This step, the sort and the appendix notes add 32 each,
        // and the table of contents adds 3. Nothing here caps the total.
        reportSession.jobMonitor.setProgressPercent( reportSession.jobMonitor.getProgressPercent() + 32 );

        // loadTopWebSites as shown always returns true, so the section is built even when there
        // are no rows.
        if ( loadTopWebSites() )
        {
            returnBuffer.append( ReportHelper.buildSection(
                    "",
                    "rbTopWebSites",
                    ReportHelper.sectionTitle,
                    utilProperties.getPropValue( "propsGlobalStrings", "global.mostPopularWebSiteVisits", "ERROR"),
                    utilProperties.getPropValue( "propsGlobalStrings", "global.visits", "ERROR" ),
                    utilProperties.getPropValue( "propsGlobalStrings", "global.categoryName", "ERROR" ),
                    utilProperties.getPropValue( "propsGlobalStrings", "global.webSitesDomains", "ERROR" ),
                    elementNames,
                    elementValues,
                    elementNumbers,
                    false,
                    ""));
        }

        return returnBuffer.toString();
    }

    /**
     * Retrieves the Web site information for the top Web site report, sorts it and adds at most
     * 1000 sites to the report lists.
     * @return boolean
     */
    public boolean loadTopWebSites()
    {
        String methodName   = "getTopWebSitesInformation";

        boolean          returnValue       = true;
        int              returnCounter     = 0;
        int              siteLimit         = 1000;
        // Report lists are reset before the add calls below fill them, so a repeated call does not
        // append rows twice.
        resetReportLists();

        if ( logging.getInstance().pminReady() ) { logging.getInstance().pmin( topWebSitesBundle, methodName, "topWebSites size("+ reportData.processor.reportTable.size()+ ")" ); }

        int count = 0;

        // Three parallel arrays sized to the bucket map. The same index refers to the same site in
        // each.
        rowLabels = new String[ reportData.processor.reportTable.size() ];
        rowKeys   = new String[ reportData.processor.reportTable.size() ];
        rowCounts = new int[ reportData.processor.reportTable.size() ];
        Enumeration k = reportData.processor.reportTable.keys();
        Enumeration v = reportData.processor.reportTable.elements();
        Vector values = new Vector();

        int maxNumber = -1;
        int currentNumber = -1;

        int index = 0;
        // The loop relies on keys and elements enumerating in the same order, so each label meets
        // its own value vector.
        while ( k.hasMoreElements() && v.hasMoreElements() )
        {
            rowLabels[ index ] = (String) k.nextElement();
            values = (Vector) v.nextElement();

            // In each value vector, element 0 is an Integer ID turned into a display name and
            // element 1 is the visit count.
            rowKeys[ index ] = formatCategoryLabelFromKey( listhackInterface.getInstance().getNameAt( ((Integer)values.elementAt(0)).intValue() ) );
            rowCounts[ index ] = ((Integer)values.elementAt(1)).intValue();
            index++;
        }

        // number of sites
        int numSites = index;

        int tmp_maxNumber;
        // At most 1000 rows: 1500 sites give 1000 rows, 40 sites give 40.
        if ( numSites < siteLimit )
        {
            tmp_maxNumber = numSites;
        }
        else
        {
            tmp_maxNumber = siteLimit;
        }

        if ( tmp_maxNumber > 0 )
        {
            // Sorting covers every row before the cap, so the cut keeps the first 1000 in sorted
            // order. With no sites, nothing is sorted or added.
            sortRows( 1 );

            int loopCounter = 0;
            while ( loopCounter < tmp_maxNumber && loopCounter < rowLabels.length )
            {
                // Name, label and count are added together so the three lists stay aligned by
                // position.
                addName( rowLabels[loopCounter] );

            addValue( rowKeys[ loopCounter ] );
            addCount( rowCounts[ loopCounter ] );

            loopCounter = loopCounter + 1;
            }
        }

        return returnValue;
    }

    /**
     * Sorts the site names, labels and counts together by count.
     */
    @Override
    public void sortRows( int sortOrder )
    {
        // start timer for sorting
        Stopwatch sortTimer = new Stopwatch();
        reportSession.jobMonitor.updateElapsedTime();
        reportSession.jobMonitor.formatMessage( 30, new Object[0] );
        reportSession.jobMonitor.setProgressPercent( reportSession.jobMonitor.getProgressPercent() + 32 );

        // convert to a vector
        Vector rowDataVector = new Vector( rowCounts.length );

        int line = 0;
        for ( line = 0; line < rowCounts.length; line++ )
        {
            // Wrapping each row keeps label, key and count together while sorting.
            // Collections.sort is stable, so rows that compare equal keep their enumeration order.
            rowDataVector.addElement( new SortableData( rowCounts[ line ], rowLabels[ line ], rowKeys[ line ], sortOrder ) );
        }

        // sort data
        Collections.sort( rowDataVector );

        // convert back from vector
        rowLabels = new String[ rowCounts.length ];
        // Reallocating rowCounts first is harmless: the new array keeps the old length, which the
        // next line reads.
        rowCounts = new int[ rowCounts.length ];
        rowKeys   = new String[ rowCounts.length ];
        for ( line = 0; line < rowCounts.length; line++ )
        {
            SortableData tmp = (SortableData) rowDataVector.get( line );
            // SortableData's name carries the rowLabels entry and its label carries the rowKeys
            // entry, matching the constructor order above.
            rowLabels[ line ] = tmp.name;
            rowCounts[ line ] = tmp.intValue;
            rowKeys[ line ]   = tmp.label;
        }

        // done, report time
        if ( logging.getInstance().pminReady() ) { logging.getInstance().pmin( topWebSitesBundle, "sortData", "Sorted "+ rowCounts.length +" number of elements in "+ sortTimer.elapsedTime() ); }
    }

    /**
     * Builds the appendix notes of the report.
     */
    @Override
    public String getAppendixNotes()
    {
        Object[] args     =  new Object[4];
        StringBuffer returnBuffer = new StringBuffer();

        reportSession.jobMonitor.updateElapsedTime();
        reportSession.jobMonitor.formatMessage( 25, new Object[0] );
        reportSession.jobMonitor.setProgressPercent( reportSession.jobMonitor.getProgressPercent() + 32 );

        // The four arguments fill placeholders 0 to 3 of the appendix pattern in rbTopWebSites.
        // Their order must match that pattern.
        args[0] = hourlyNote;
        args[1] = utilProperties.getPropValue( "propsReportLabels", "appendix.note.2", "ERROR");
        args[2] = getTopWebSitesCapNotice( "<li>" );
        args[3] = "http://www.product.example/cgi-bin/page?redirect=1006";

        returnBuffer.append( utilProperties.getPropValue( "rbTopWebSites", "appendix", "ERROR", args ));
        return returnBuffer.toString();
    }

    /**
     * Checks whether there are Web sites to report on.  If not, the no-data buffer receives a message
     * telling the user that no Web sites were found.
     * @return boolean true there is no data to display, false if there are rows to be displayed for the report.
     **/
    @Override
    public boolean hasNoData()
    {
        String      methodName  = "noData";
        int         rowCount    = 0;
        boolean     status      = false;

        if ( logging.getInstance().pminReady() ) { logging.getInstance().pmin( topWebSitesBundle, methodName, "this.jh.error("+ reportData.status +")" ); }

        // Reset the no-data message buffer.
        noDataText = new StringBuffer();
        // The buffer is replaced on every call, so it stays empty whenever any site exists.
        if ( reportData.processor.reportTable.size() <= 0 )
        {
            status = true;
                // Generate section with no data found.
                noDataText.append( ReportHelper.errorBlock( utilProperties.getPropValue( "propsReportLabels", "webSitesNotFound", "No Web Sites Found for This Time Period." ) ) );
        }
        return status;
    }

    /** Builds the table information block.
     * @param typeReport true to build the block.
     * @return The table information, or "" if not requested.
     */
    public String buildTableInfo( boolean typeReport )
    {
        Object[] args  = new Object[1];
        StringBuffer userAuditInfoBuffer = new StringBuffer();

        // The section title is argument 0 for both the header and the footer pattern.
        args[0] = ReportHelper.sectionTitle;

        if ( typeReport )
        {
            userAuditInfoBuffer.append( utilProperties.getPropValue( "rb", "tableInfoHeader", "ERROR", args ) );
            // The footnotes sit between header and footer. With typeReport false the result is
            // empty.
            userAuditInfoBuffer.append( footnoteEvaluation );
            userAuditInfoBuffer.append( footnoteEvaluationExtra );
            userAuditInfoBuffer.append( utilProperties.getPropValue( "rb", "tableInfoFooter", "ERROR", args ) );
        }

        return userAuditInfoBuffer.toString();
    }

    /** This method is used to remove files from the file system.
     * @param fileName This is the file name to be removed from the engine server.
     * @return boolean true if the file is removed, false if not removed from the system.
     **/
    @Override
    public boolean deleteTempFile( String fileName )
    {
        String methodName   = "deleteTempFile";
        boolean ret         = false;

        // A failed delete is logged as an error and returns false; nothing is thrown.
        if( !FileUtil.delete( fileName ) )
        {
            if ( logging.getInstance().perrReady() ) { logging.getInstance().perr( topWebSitesBundle, methodName, "ERROR:Unable to remove the file("+ fileName +")" ); }
        }
        else
        {
            ret = true;

            if ( logging.getInstance().pminReady() ) { logging.getInstance().pmin( topWebSitesBundle, methodName, "DELETED("+ fileName +")" ); }
        }

        return( ret );
    }

    /** Builds the table of contents with the titles of the main sections.
     * @return String holding all the table of contents information that is compiled.
     */
    @Override
    public String getTableOfContents()
    {
        StringBuffer returnBuffer       = new StringBuffer();

        reportSession.jobMonitor.updateElapsedTime();
        reportSession.jobMonitor.formatMessage( 17, new Object[0] );
        reportSession.jobMonitor.setProgressPercent( reportSession.jobMonitor.getProgressPercent() + 3 );

        String header         = utilProperties.getPropValue( "rbTableOfContents", "header", "ERROR:rbTableOfContents:header");
        String label          = utilProperties.getPropValue( "rbTableOfContents", "label", "ERROR:rbTableOfContents:label");
        String data           = utilProperties.getPropValue( "rbTableOfContents", "data", "ERROR:rbTableOfContents:data");
        String footer         = utilProperties.getPropValue( "rbTableOfContents", "footer", "ERROR:rbTableOfContents:footer");
        // One array is shared by the header, label and data patterns and is filled as the build
        // goes. The header is therefore formatted with slots 2 to 4 still null.
        Object[] contentsReportLabelsObjectArray = new Object[5];

        // Clears the report lists. buildReport calls this only after the top sites table has been
        // built from them.
        resetReportLists();

        contentsReportLabelsObjectArray[0] = utilProperties.getPropValue( "propsReportLabels", "toc.header", "ERROR" );
        contentsReportLabelsObjectArray[1] = utilProperties.getPropValue( "propsReportLabels", "toc.label", "ERROR" );

        returnBuffer.append( utilProperties.format( header, contentsReportLabelsObjectArray ) );

        contentsReportLabelsObjectArray[2] = "Please Select";

        returnBuffer.append( utilProperties.format( label, contentsReportLabelsObjectArray ) );

                // Slots 3 and 4 are overwritten between the two data rows, while slot 2 stays the
                // same for both.
                contentsReportLabelsObjectArray[3] = "Top Web Sites";
                contentsReportLabelsObjectArray[4] = "Top Web Sites";
                returnBuffer.append( utilProperties.format( data, contentsReportLabelsObjectArray ) );

        contentsReportLabelsObjectArray[3] = hourlyNote;
        contentsReportLabelsObjectArray[4] = hourlyNote;
        returnBuffer.append( utilProperties.format( data, contentsReportLabelsObjectArray ) );

        // The footer is appended as it is, without formatting.
        returnBuffer.append( footer );

        return returnBuffer.toString();
    }

    /**
     * This will return the bundle name for the report.
     * @return String containing the bundle name.
     */
    @Override
    public String getName() { return topWebSitesBundle; }
}
