/*
 * Builds the HTML text of a report that ranks individual users within one group, on top of the
 * ReportBuilder base. buildReportText loads the group totals and the per-user data, then
 * buildReportBuffers fills the inherited text buffers. It renders each category into a buffer
 * chosen by its classification level, with the fallback category last, and then appends the hits,
 * visits, abuse and activity tables. Each table is collected into the shared element lists and
 * handed to ReportHelper.buildDataTable, so the sections must run one after another. The static
 * highLevelMode flag, set before each section, decides whether totals are written as an integer
 * hits row or as a double row.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Iterator;

import wc.cf.server.cfsCfgMaster;
import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;
import wc.utils.utilProperties;
import wc.utils.utilReportTypes;

/**
 * Top Users Report
 */
public class TopUsersReport extends ReportBuilder {

    /**
     * name of properties file.
     */
    private static String bundleName = "rbTopUsers";

    /**
     * Shared by every instance because it is static. The section methods set it just before
     * collecting rows, and flushTotals and addCategoryTotals read it to choose an integer total
     * row (true) or a double total row (false).
     */
    private static boolean highLevelMode = false;
    
    /**
     * Stores the settings and configuration, starts with empty group and id maps, and sets
     * reportData.maxIdsToShow to 25 before initReportStrings runs. The report is marked as not a
     * sample.
     */
    public TopUsersReport(ReportSettings reportData, cfsCfgMaster cfgMaster) {
        this.reportData = reportData;
        this.cfgMaster = cfgMaster;
        tempGroupMap = new ReportDataMap();
        tempIdMap = new ReportDataMap();
        visibleIdCount = 0;
        reportData.maxIdsToShow = 25;
        initReportStrings();
        sampleReport = false;
    }

    
    @Override
    public String buildReportText(ReportWriter reportSession, String groupKey, String identityKey, String categoryKey, ReportRequest reportRequest) {
    	
    	String result = "";

    	StringBuffer    reportContents  = new StringBuffer();
    	// Kept in a field because getTableOfContents, buildReportBuffers and the section methods
    	// update reportSession.jobMonitor later in the same build.
    	this.reportSession              = reportSession;

    	if (logging.getInstance().pminReady()) {
            logging.getInstance().pmin(bundleName,"createReport","Creating \""+utilReportTypes.toString(reportData.getReportType())+"\" Report for group \""+groupKey+"\" / \""+identityKey+"\"");
        }

        this.groupKey       = groupKey;
        this.groupName      = TextUtil.getGroupNameForKey(groupKey); 
        this.idKey          = identityKey;
        this.categoryKey     = categoryKey;
        clearCurrentIndex();

        // Both the group totals and the per-user map are looked up for the same group/identity
        // pair. loadHitsTopIds later reads currentGroupData and idDataMap, so both must be set
        // before buildReportBuffers runs.
        currentGroupData    = getGroupDataObject(groupKey, identityKey);
    	idDataMap           = getIdDataObjects(groupKey, identityKey);

    	loadPolicies(reportRequest);
        if(buildReportBuffers() == false) {
        	// Not able to process report...
        	reportData.recordsWritten      = LogDateUtil.nowMillis();
        	// recordsRead is passed as the start and the time just stored in recordsWritten as the
        	// end, so elapsedTime covers the build up to this point. Both branches do this the
        	// same way.
        	reportData.elapsedTime     = LogDateUtil.formatDuration(reportData.recordsRead, reportData.recordsWritten);
            // buildReportBuffers has already written the header in either outcome, so the request
            // summary is appended after it.
            headerText.append(getReportRequestHtml());
            
        	reportContents.append(headerText.toString());
        	// With no data, only the header and the no-data message are shown; the table of
        	// contents, highlights and sections are skipped.
        	reportContents.append(noDataText.toString());
        } 
        else {
        	// Process report
        	reportData.recordsWritten      = LogDateUtil.nowMillis();
        	reportData.elapsedTime     = LogDateUtil.formatDuration(reportData.recordsRead, reportData.recordsWritten);
        	
            headerText.append(getReportRequestHtml());
            
        	reportContents.append(headerText.toString());
        	// The order of appends is the order on the page: header, contents, highlights, section
        	// tables, then appendix.
        	reportContents.append(getTableOfContents());
        	reportContents.append(getReportHighlightsHtml());
        	reportContents.append(requestText.toString());
        	reportContents.append(footerText.toString());
        }
        
        // Appended in both branches because buildReportBuffers fills footnoteText whether or not
        // data was found.
        reportContents.append(footnoteText.toString());

        result = reportContents.toString();
        
        return result;

    } // end createReport 

    
    /**
     * Builds the contents list. Every entry uses the same string for anchor and link text, and
     * those strings match the titles the section methods pass to buildDataTable, for example "Top
     * User's " plus hitsLabel for the first table.
     */
    @Override
    public String getTableOfContents() {
    	
        StringBuffer    tocHtml = new StringBuffer();
        
        // Update progress monitor
        reportSession.jobMonitor.updateElapsedTime();
        reportSession.jobMonitor.formatMessage(17, new Object[0]);
        // Adds 3 to the current progress percentage rather than setting a fixed value, so the
        // monitor advances from wherever earlier steps left it.
        reportSession.jobMonitor.setProgressPercent(reportSession.jobMonitor.getProgressPercent()+3);
        
        // Get the table of contents properties
        String  headerHtmlFormat = utilProperties.getPropValue("rbTableOfContents", "header", "ERROR:rbTableOfContents:header");
        // Each lookup passes a fallback string that names the bundle and key, so a missing entry
        // can be identified in the generated HTML.
        String  labelHtmlFormat  = utilProperties.getPropValue("rbTableOfContents", "label",  "ERROR:rbTableOfContents:label");
        String  dataHtmlFormat   = utilProperties.getPropValue("rbTableOfContents", "data",   "ERROR:rbTableOfContents:data");
        String  footerHtmlFormat = utilProperties.getPropValue("rbTableOfContents", "footer", "ERROR:rbTableOfContents:footer");

        
        Object[] replacements = new Object[5];
            // replacements[0] = toc header from propsReportLabels
            // replacements[1] = toc label from propsReportLabels
            // replacements[2] = Selected value (Please Select)
            // replacements[3] = Link anchor value
            // replacements[4] = Link text

        // Prepare title and subtitle
        resetReportLists();
        replacements[0] = utilProperties.getPropValue("propsReportLabels", "toc.header", "ERROR");
        replacements[1] = utilProperties.getPropValue("propsReportLabels", "toc.label", "ERROR");

        // Add header
        tocHtml.append(utilProperties.format(headerHtmlFormat, replacements));
        
        // Add the selection label
        replacements[2] = "Please Select";
        // The label format can reuse slots 0 and 1 from the header along with the selection text
        // in slot 2.
        tocHtml.append(utilProperties.format(labelHtmlFormat, replacements));
        
        // TOP HITS
        replacements[3] = "Top User's "+ReportHelper.hitsLabel;
        replacements[4] = "Top User's "+ReportHelper.hitsLabel;
        tocHtml.append(utilProperties.format(dataHtmlFormat, replacements));
        
        // TOP VISITS
        replacements[3] = "Top User's "+ReportHelper.visitsLabel;
        replacements[4] = "Top User's "+ReportHelper.visitsLabel;
        tocHtml.append(utilProperties.format(dataHtmlFormat, replacements));
        
        // TOP ABUSE
        if (reportData.isAbuse()) {
            // This entry appears only when reportData.isAbuse() is true, the same condition under
            // which buildAbuseTopSection produces its table.
            replacements[3] = "Top User's "+ReportHelper.abuseLabel;
            replacements[4] = "Top User's "+ReportHelper.abuseLabel;
            tocHtml.append(utilProperties.format(dataHtmlFormat, replacements));
        }
        
        // ACTIVITY
        replacements[3] = ReportHelper.activityLabel;
        replacements[4] = ReportHelper.activityLabel;
        tocHtml.append(utilProperties.format(dataHtmlFormat, replacements));
        
        // BANDWIDTH
        replacements[3] = ReportHelper.hourlyVolumeTitle;
        replacements[4] = ReportHelper.hourlyVolumeTitle;
        tocHtml.append(utilProperties.format(dataHtmlFormat, replacements));
        
        
        // Add bottom of table of contents
        tocHtml.append(footerHtmlFormat);
        
        return tocHtml.toString();

    } // end getTableOfContents 

    /**
     * Returns false when hasNoData reports nothing to show; the header is still filled in that
     * case. Otherwise it renders every category and every section into the text buffers. The
     * footer and addUngroupedIds run on both paths.
     */
    @Override
    public boolean buildReportBuffers() {

        String  methodName  = "getBuffersOfInformation";
        boolean result      = true;
        int     categoryId  = -1;
        int     categoryLev = -1;

        setFootnote();
        resetBuffers();
        resetSummaryBuckets();

        if (logging.getInstance().pminReady()) {
            logging.getInstance().pmin(bundleName,methodName,"current:Group,ID,Category("+groupName+","+idKey+","+categoryKey+")...");
        }

        headerText.append(getReportTypeTitle(reportData.getReportType()));
        headerText.append(getCustomerTextHtml());
        headerText.append(getEvalInfoHtml(cfgMaster.evaluationMode));
        headerText.append(footnoteSample);
        headerText.append(getFootnoteBuffer());

        if (hasNoData()) {
            // No data
            result = false;
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(bundleName,methodName,"no data for the group("+groupName+")");
            }
        } 
        else {
            // Reset Activity Progress Monitor
            reportSession.jobMonitor.setMessageIndex(13);
            // Progress restarts at 0 here, so the later steps that each add 3 count up from zero.
            reportSession.jobMonitor.formatMessage(15, new Object[0]);
            reportSession.jobMonitor.setProgressPercent(0);

            // Build each section
            highLevelMode = true;
            Object[] args = new Object[3];
            ReportHelper.reset();
            ReportHelper.setCollecting(false);

            // process Categories
            categoryId   = listhackInterface.getInstance().getOtherIndex();

            for (Iterator i = listhackInterface.getInstance().getIndexList().iterator(); i.hasNext();) {
                // gepId is unboxed for the != test, so indices are compared by value. The fallback
                // index from getOtherIndex is skipped in this loop and handled afterwards, which
                // places its output at the end of its buffer.
                Integer gepId = (Integer) i.next();

                if (gepId != categoryId) {

                    // The classification level picks the buffer: 1 goes to warningText, 2 to
                    // hitsText and 0 to ungroupedText. Any other level produces no output for that
                    // category.
                    categoryLev = ReportConstants.getClassificationIndex(getCategoryNameById(gepId));

                    // When the product has no categories, every category is rendered at level 0
                    // into ungroupedText, whatever its classification.
                    if (!cfsCfgMaster.product.hasCategories()) {
                        ungroupedText.append(getInfoPerCategoryHtml(0,gepId));
                    } 
                    else {

                        if (categoryLev == 1) {
                            warningText.append(getInfoPerCategoryHtml(categoryLev, gepId));
                        } 
                        else if (categoryLev == 2) {
                            hitsText.append(getInfoPerCategoryHtml(categoryLev, gepId));
                        } 
                        else if (categoryLev == 0) {
                            ungroupedText.append(getInfoPerCategoryHtml(categoryLev, gepId));
                        }
                    }
                }
            } //end for i

            // the default category is processed last
            categoryId   = listhackInterface.getInstance().getOtherIndex();
            // Applies the same routing as the loop to the fallback category.
            categoryLev = ReportConstants.getClassificationIndex(getCategoryNameById(categoryId));

            if (!cfsCfgMaster.product.hasCategories()) {
                ungroupedText.append(getInfoPerCategoryHtml(0,categoryId));
            } 
            else {

                if (categoryLev == 1) {
                    warningText.append(getInfoPerCategoryHtml(categoryLev,categoryId));
                } 
                else if (categoryLev == 2) {
                    hitsText.append(getInfoPerCategoryHtml(categoryLev,categoryId));
                } 
                else if (categoryLev == 0) {
                    ungroupedText.append(getInfoPerCategoryHtml(categoryLev, categoryId));
                }
            }

            // Format collected data
            ReportHelper.setCollecting(false);
            // Each section method fills the shared element lists and returns its table HTML. They
            // run in sequence (hits, visits, abuse if enabled, then activity) because each relies
            // on the lists and highLevelMode state it sets up itself.
            requestText.append(buildFirstTopSection());
            requestText.append(buildSecondTopSection());
            requestText.append(buildAbuseTopSection());
            requestText.append(buildThirdTopSection());
            footerText.append(getAppendixHtml());

        }

        footnoteText.append(ReportHelper.getFooter());
        addUngroupedIds();

        return result;

    } // end getBuffersOfInformation 

    /**
     * Collects top users in mode 1 through collectTopIds and renders them under the hits title.
     * Returns an empty string when nothing is collected. highLevelMode is set to true first so
     * totals come out as an integer row.
     */
    public String buildFirstTopSection() {

        StringBuffer result = new StringBuffer();

        // Update progress monitor
        reportSession.jobMonitor.updateElapsedTime();
        reportSession.jobMonitor.formatMessage(20, new Object[0]);
        reportSession.jobMonitor.setProgressPercent(reportSession.jobMonitor.getProgressPercent()+3);

        highLevelMode = true;
        if (collectTopIds(1,false)){
            ReportHelper.setCollecting(false);
            result.append(ReportHelper.buildDataTable(false,cfsCfgMaster.product.hasCategories(),"rbHighLevel",ReportHelper.defaultColor,ReportHelper.defaultColor,true,false,false,true,true,"Top User's "+ReportHelper.hitsLabel,6,elementNames,elementNumbers,elementTotals,elementPercentValues,elementDoubleValues,elementBytes,elementTotalPercents,cfgMaster.getDisplayUnits(),elementPercentages,elementColors,elementMarkup,true,99999,"",ReportHelper.defaultLink,interactiveLinks,null));
            ReportHelper.setCollecting(false);
        }
        return result.toString();
    }

    /**
     * Follows the same pattern as buildFirstTopSection, but fills rows through loadHitsTopIds and
     * renders them under the visits title with different display flags.
     */
    public String buildSecondTopSection() {
        StringBuffer result = new StringBuffer();
        highLevelMode = true;
        if (loadHitsTopIds()){
            ReportHelper.setCollecting(false);
            result.append(ReportHelper.buildDataTable(false,cfsCfgMaster.product.hasCategories(),"rbHighLevel",ReportHelper.defaultColor,ReportHelper.defaultColor,true,true,true,false,true,"Top User's "+ReportHelper.visitsLabel,6,elementNames,elementNumbers,elementTotals,elementPercentValues,elementDoubleValues,elementBytes,elementTotalPercents,cfgMaster.getDisplayUnits(),elementPercentages,elementColors,elementMarkup,true,99999,"",ReportHelper.defaultLink,interactiveLinks,null));
            ReportHelper.setCollecting(false);
        }
        return result.toString();
    }

    /**
     * Produces output only when abuse reporting is on, and passes that flag to both collectTopIds
     * and buildDataTable.
     */
    public String buildAbuseTopSection() {
        StringBuffer result = new StringBuffer();
        if (reportData.isAbuse()) {
            highLevelMode = true;
            if (collectTopIds(3,reportData.isAbuse())) {
                ReportHelper.setCollecting(false);
                result.append(ReportHelper.buildDataTable(reportData.isAbuse(),cfsCfgMaster.product.hasCategories(),"rbHighLevel",ReportHelper.defaultColor,ReportHelper.defaultColor,true,false,false,true,true,"Top User's "+ReportHelper.abuseLabel,6,elementNames,elementNumbers,elementTotals,elementPercentValues,elementDoubleValues,elementBytes,elementTotalPercents,cfgMaster.getDisplayUnits(),elementPercentages,elementColors,elementMarkup,true,99999,"",ReportHelper.defaultLink,interactiveLinks,null));
                ReportHelper.setCollecting(false);
            }
        }
        return result.toString();
    }

    public String buildThirdTopSection() {
        StringBuffer result = new StringBuffer();
        // Unlike the other sections, this one clears highLevelMode, so any flushTotals or
        // addCategoryTotals call during this section writes a double row instead of an integer
        // one.
        highLevelMode = false;
        if(collectTopIds(2, false)){
            ReportHelper.setCollecting(false);
            result.append(ReportHelper.buildDataTable(false,cfsCfgMaster.product.hasCategories(),"rbHighLevel",ReportHelper.defaultColor,ReportHelper.defaultColor,false,false,true,true,true,ReportHelper.activityLabel,6,elementNames,elementNumbers,elementTotals,elementPercentValues,elementDoubleValues,elementBytes,elementTotalPercents,cfgMaster.getDisplayUnits(),elementPercentages,elementColors,elementMarkup,true,99999,"",ReportHelper.defaultLink,interactiveLinks,null));
            ReportHelper.setCollecting(false);
        }
        return result.toString();
    }

    /**
     * Ranks every user of the current group and fills the element lists for the visits table.
     * Returns true when enough elements were added. Users beyond the policy limit, or rejected by
     * shouldAddRow, are folded into one summary row.
     */
    public boolean loadHitsTopIds() {
        boolean result = false;
        currentGroup = currentGroupData;
        // When the group has no total hits, nothing is collected and false is returned.
        if (currentGroup.hasTotalHits()) {
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(bundleName,"getHitsTopIds","YES \"Hits Top Ids\" for the Group("+groupName+")");
            }
            resetReportLists();
            int cntr=0; //for Array counter.
            idSource        = idDataMap; 
            // Copies every GroupDataObject from idDataMap into sortedIds. The keys enumeration
            // advances in step with the values, but the keys themselves are discarded.
            sortedIds              = new GroupDataObject[idSource.size()];
            Enumeration keys  = idSource.keys();            
            Enumeration elements  = idSource.elements();
            while (keys.hasMoreElements() && elements.hasMoreElements()) {
                keys.nextElement();
                currentIdObject = (GroupDataObject)elements.nextElement();
                sortedIds[cntr] = currentIdObject;
                cntr++;
            } //end while over keys.
            sortGroupDataObjects(4);
            int     activityCount           = 0;
            Object  activityRow             = null;
            // These are parallel arrays indexed by rank: the display label, hits, visits, and
            // total bytes (stored in rowPercents). rowKeys is left empty.
            rowLabels               = new String[sortedIds.length];
            rowCounts               = new int[sortedIds.length];
            rowSecondaryCounts      = new int[sortedIds.length];
            rowPercents             = new double[sortedIds.length];
            rowKeys                 = new String[sortedIds.length];
            for (int i=0; i< sortedIds.length; i++) {
                GroupDataObject statsSummary = sortedIds[i];
                rowLabels   [i]     = buildDisplayFullName(statsSummary.getId(), statsSummary.getName());
                rowCounts   [i]     = statsSummary.getTotalHits();
                rowSecondaryCounts  [i] = statsSummary.getTotalVisits();
                rowPercents [i]     = statsSummary.getTotalBytes();
                rowKeys     [i]     = "";
                activityCount++;
            }
            //limit the rows to the configured maximum
            int maximumIds = maxIdsPolicy.getMaximumIds();
            if (activityCount > maximumIds) {
                activityCount = maximumIds; //this is max number of rows we can have for display.
            }
            if (activityCount > 0) {
                // Reorders the parallel arrays before any rows are emitted, so the order seen
                // below comes from sortRows, not from the earlier object sort alone.
                sortRows(1);
                long      rowTotalHits        = 0;
                long      rowTotalVisits      = 0;
                int     bandwidth           = 0;
                int     rowTotalBandwidth   = 0;  
                double  rowTotalPercent     = 0;
                int     j                   = 0;
                // Walks every row, not just activityCount of them, so users past the limit still
                // add to totalHits and totalPercent and can reach the summary row.
                for (int i=0; i<rowLabels.length; i++) {
                    int rowHits = rowCounts[i];
                    long rowVisits = rowSecondaryCounts[i];
                    double rowPercent = rowPercents[i];
                    totalHits += rowHits;
                    totalPercent += rowPercent;
                    currentRowLabel = ReportHelper.defaultColor;
                    // Negative visit counts are treated as zero before uniques is computed.
                    if(rowVisits < 0) {
                        rowVisits = 0;
                    }
                    // uniques is hits minus visits, capped at the hit count. For example, 120 hits
                    // and 45 visits give 75.
                    long uniques = (long)(rowHits - rowVisits);
                    if(rowHits < uniques) {
                        uniques = rowHits;
                    }
                    // j counts the rows already shown, so shouldAddRow can see how many of the
                    // activityCount slots are used.
                    if (shouldAddRow(j,activityCount,rowHits,uniques,false)) {
                        addNameLink(rowLabels[i],     rowLabels[i]);
                        addSiteLink(rowLabels[i], rowLabels[i]);
                        addColor(currentRowLabel);
                        // A shown row stores hits as its count, uniques as the bucket total,
                        // visits as the bucket percent, bytes as both double count and category
                        // bytes, and a zero percent value.
                        addCount((int)rowHits);
                        addBucketTotal((int)uniques);
                        addBucketPercent((int)rowVisits);
                        addDoubleCount(rowPercent);
                        addCategoryBytes(rowPercent);
                        addPercentValue((double)0);
                        j += 1;
                    } 
                    else if(((!utilReportTypes.isSiteAnalysisBandwidthReport(reportData.getReportType())) && (rowHits > 0)) || ((utilReportTypes.isSiteAnalysisBandwidthReport(reportData.getReportType())) && (rowPercent > 0))){
                        // Rejected rows are tallied only if they carry data: hits for ordinary
                        // reports, or bytes for site-analysis bandwidth reports.
                        abuseCount++;
                        abuseHits += (int)rowHits;
                        abusePercent += rowPercent;
                        abuseVisits += (int)rowVisits;
                    }
                }
            }
            //summary row for the rows that were not shown
            if (abuseCount > 0) {
                // The summary label appends the number of folded users; for example, 15 leftovers
                // give abuseLabelB followed by (15). Its uniques bucket is written as 0.
                addName(ReportHelper.abuseLabelB+"("+NumberUtil.toStringOr("0",abuseCount)+")");
                addInteractiveLink(ReportHelper.abuseLabelB+"("+NumberUtil.toStringOr("0",abuseCount)+")");
                addCount((int)abuseHits);
                addBucketTotal(0);
                addBucketPercent((int)abuseVisits);
                addDoubleCount(abusePercent);
                addCategoryBytes(abusePercent);
                addPercentValue((double) 0);
                addColor(currentRowLabel); 
            }
            // flushTotals reads highLevelMode, which buildSecondTopSection set to true, so the
            // total row written here is totalHits.
            flushTotals();
            if (((!reportData.isAbuse()) && (elementNames.size() > 0)) || ((reportData.isAbuse()) && (elementNames.size() > 1))) {
                //with abuse enabled more than one element is needed
                result = true;
                if ((reportData.isAbuse()) && (logging.getInstance().pmedReady())) {
                    logging.getInstance().pmed(bundleName,"getHitsTopIds","YES \"Abuse\" for the Group("+groupName+")");
                }
            }
            else {
                if ((reportData.isAbuse()) && (logging.getInstance().pmedReady())) {
                    logging.getInstance().pmed(bundleName,"getHitsTopIds","NO \"Abuse\" for the Group("+groupName+")");
                }
            }
        } 
        else {
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(bundleName,"getHitsTopIds","NO \"Activity Top Ids\" for the Group("+groupName+")");
            }
        }
        return result;
    }


    /**
     * Writes the totals row for the current section: totalHits as an integer row when
     * highLevelMode is set, otherwise totalPercent as a double row.
     */
    @Override
    public void flushTotals() {
        if (highLevelMode) {
            addTotalRow(totalHits);
        } 
        else if (!highLevelMode) {
            addDoubleRow(totalPercent);
        }
    }

    /**
     * Uses the same switch as flushTotals for per-category totals: the int secondary total in
     * high-level mode, the double primary total otherwise.
     */
    @Override
    public void addCategoryTotals(int secondaryTotal, double primaryTotal) {
        if (highLevelMode) {
            addTotalRow(secondaryTotal);
        } 
        else if (!highLevelMode) {
            addDoubleRow(primaryTotal);
        }
    }

    /**
     * Returns the properties bundle name, which is also the source name used in this class's log
     * calls.
     */
    @Override
    public String getName() {
        return bundleName;
    }
    
}
