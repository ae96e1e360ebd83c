/*
 * Builds an HTML report of the most frequent web sites in the current report table, and in
 * imported-data mode keeps only sites whose list category is the "other" index. buildReportText
 * drives the run: it stores the group and entry keys in static ReportBuilder fields, loads
 * policies, and may fill the table through collectUrls. It then calls buildReportBuffers, which
 * fills the shared static text buffers. Those buffers are joined in a fixed order into the
 * returned string. The helper methods reuse the inherited row arrays and the name/value/count
 * lists, so each one resets them before use.
 */
package unnamed;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

import wc.cf.server.cfsCfgMaster;
import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;
import wc.utils.utilProperties;

public class TopNonCatWebSitesReport2 extends ReportBuilder {

    /**
     * Used both as the report name returned by getName and as the component name in every log call
     * here.
     */
    private static String reportName = "rbTopNonCatWebSites";	

	/**
	 * Creates the top non-categorized web sites report for the given report state
	 * and configuration.
	 * 
     * @param jobSelections ReportSettings
     * @param cfsMaster configuration master
	 */
	public TopNonCatWebSitesReport2(ReportSettings jobSelections, cfsCfgMaster cfsMaster) {
		super();
		// The constructor runs in this order: it takes the shared settings object, stores the
		// configuration master in a static field visible to every ReportBuilder, and starts with
		// empty group and id maps.
		reportData = jobSelections;		
		ReportBuilder.cfgMaster = cfsMaster;
		tempGroupMap = new ReportDataMap();
		tempIdMap = new ReportDataMap();
        visibleIdCount = 0;
        // The row count is fixed at 25 on the settings object, whatever the caller set.
        reportData.rowCount = 25;
        initReportStrings();
        ReportBuilder.sampleReport = false;
	}
	
    @Override
    public String buildReportText(ReportWriter reportSession, String groupKey, String entryKey,
            String entryTitle, ReportRequest request) {
        String rtn = "";
        StringBuffer generatedReport = new StringBuffer();
        // Every key is copied into static ReportBuilder fields before any buffer is built, because
        // the later helpers read the keys from those fields and not from parameters.
        this.reportSession = reportSession;
        ReportBuilder.groupKey = groupKey;
        ReportBuilder.groupName = TextUtil.getGroupNameForKey(groupKey);
        ReportBuilder.idKey = entryKey;
        ReportBuilder.categoryKey = entryTitle;
        clearCurrentIndex();
        // The group data is looked up after the index is cleared and before policies load; it may
        // be null, and getTimeHighlightsFlag then leaves out the category-share row.
        ReportBuilder.currentGroupData = getGroupDataObject(ReportBuilder.groupKey, ReportBuilder.idKey);
        loadPolicies(request);
        // In imported-data mode the site table is filled here through collectUrls, before
        // buildReportBuffers checks it for emptiness.
        if (ReportBuilder.cfgMaster.isImportedDataEnabled()) {
            hasSummaryData();
        }
        // The elapsed time is formatted from recordsRead to the moment now stored in
        // recordsWritten. Both branches do this before appending the request HTML, so the text
        // that follows sees the final elapsedTime.
        if (!buildReportBuffers()) {
            reportData.recordsWritten = LogDateUtil.nowMillis();
            this.reportData.elapsedTime = LogDateUtil.formatDuration(this.reportData.recordsRead,
                    this.reportData.recordsWritten);
            ReportBuilder.headerText.append(getReportRequestHtml());
            generatedReport.append(ReportBuilder.headerText.toString());
            // With no data, only the header and the no-data message go out, with no table of
            // contents or sections.
            generatedReport.append(ReportBuilder.noDataText.toString());
        } else {
            reportData.recordsWritten = LogDateUtil.nowMillis();
            this.reportData.elapsedTime = LogDateUtil.formatDuration(this.reportData.recordsRead,
                    this.reportData.recordsWritten);
            ReportBuilder.headerText.append(getReportRequestHtml());
            generatedReport.append(ReportBuilder.headerText.toString());
            generatedReport.append(getTableOfContents());
            generatedReport.append(getReportHighlightsHtml());
            generatedReport.append(ReportBuilder.spareText1.toString());
            generatedReport.append(ReportBuilder.spareText2.toString());
            generatedReport.append(ReportBuilder.spareText3.toString());
            generatedReport.append(ReportBuilder.footerText.toString());
        }
        // The footnote buffer is appended on both paths, so the footer always ends the output.
        generatedReport.append(ReportBuilder.footnoteText.toString());
        rtn = generatedReport.toString();
        return rtn;
    }
    
    /**
     * Calls collectUrls and reports whether the table now holds at least one site. For example, 0
     * sites gives false and 12 sites gives true.
     */
    public boolean hasSummaryData() {
        String methodName = "createSummaryDataXml";
        boolean rtn = true;
        collectUrls();

        if (logging.getInstance().pminReady()) {
            logging.getInstance().pmin(reportName, methodName,
                    "number of unique Web sites(" + this.reportData.processor.reportTable.size() + ")");
        }
        if (this.reportData.processor.reportTable.size() > 0) {
            rtn = true;
        } else {
            rtn = false;
        }
        return rtn;
    }
    
    @Override
    public boolean buildReportBuffers() {
        String methodName = "getBuffersOfInformation";
        Object[] args = {};
        boolean rtn = true;
        // The footnote is set and the buffers and summary buckets are reset before anything is
        // appended, because the buffers are static and shared across runs.
        setFootnote();
        resetBuffers();
        resetSummaryBuckets();
        if (logging.getInstance().pminReady()) {
            logging.getInstance().pmin(reportName, methodName, "current:Group,ID(" + ReportBuilder.groupName + "," + ReportBuilder.idKey
                    + ")...");
        }                
        
        ReportBuilder.headerText.append(getReportTypeTitle(reportData.getReportType()));
        ReportBuilder.headerText.append(getCustomerTextHtml());
        ReportBuilder.headerText.append(getEvalInfoHtml(cfgMaster.evaluationMode));
        ReportBuilder.headerText.append(ReportBuilder.footnoteSample);
        ReportBuilder.headerText.append(getFootnoteBuffer());        
                       
        // hasNoData also replaces noDataText, so its message is ready for buildReportText when
        // this method returns false.
        boolean noData = hasNoData();
        if (!noData) {
            reportSession.jobMonitor.setMessageIndex(13);
            // The top-sites section goes into spareText1 and the appendix into footerText;
            // buildReportText appends both later in that order.
            ReportBuilder.spareText1.append(buildTopWebSitesSection());
            ReportBuilder.footerText.append(getAppendixHtml());
        } else {
            rtn = false;
        }
        ReportBuilder.footnoteText.append(ReportHelper.getFooter());
        return rtn;
    }
    
    /**
     * This method builds the HTML code for the top web sites
     * 
     * @return String HTML code
     */
    public String buildTopWebSitesSection() {
        String rtn = null;
        StringBuffer htmlCode = new StringBuffer();
        Object[] args = {};
        reportSession.jobMonitor.updateElapsedTime();
        reportSession.jobMonitor.formatMessage(27, args);
        // Each stage raises the monitor's progress by a fixed step, 32 here, on top of the current
        // percent.
        reportSession.jobMonitor.setProgressPercent(reportSession.jobMonitor.getProgressPercent() + 32);
        // The section is built from the elementNames, elementValues and elementNumbers lists that
        // loadTopWebSites has just filled, with the note section appended inside it.
        if (loadTopWebSites()) {
            htmlCode.append(ReportHelper.buildSection("", "rbTopWebSites", ReportHelper.sectionClass,
                    ReportHelper.sectionStyle, ReportHelper.sectionWidth, ReportHelper.sectionAlign,
                    ReportHelper.sectionBorder, elementNames, elementValues, elementNumbers, false,
                    buildNoteSection()));
        }
        rtn = htmlCode.toString();
        return rtn;
    }
    
    /**
     * This method loads the web sites, sorts them by the frequency of occurrence
     * and adds the top rows to this report.
     */
    public boolean loadTopWebSites() {
        String methodName = "getTopWebSitesInformation";
        boolean rtn = true;
        int index = 0;
        int cnt = 0;
        int newKey = 0;
        // The lists and row arrays are inherited and shared, so they are cleared and resized to
        // the table size before filling.
        resetReportLists();
        rowLabels = new String[this.reportData.processor.reportTable.size()];
        rowKeys = new String[this.reportData.processor.reportTable.size()];
        rowCounts = new int[this.reportData.processor.reportTable.size()];
        Enumeration keys = this.reportData.processor.reportTable.keys();
        Enumeration data = this.reportData.processor.reportTable.elements();
        Vector value = new Vector();
        // Keys and values are walked as two enumerations side by side, and each position is taken
        // to refer to the same entry. Each value is a Vector whose element 0 is an Integer list
        // index, turned into a name for rowKeys, and whose element 1 is the Integer count.
        while (keys.hasMoreElements() && data.hasMoreElements()) {
            rowLabels[cnt] = (String) keys.nextElement();
            value = (Vector) data.nextElement();
            newKey = ((Integer) value.elementAt(0)).intValue();
            rowKeys[cnt] = listhackInterface.getInstance().getNameAt(newKey);
            rowCounts[cnt] = ((Integer) value.elementAt(1)).intValue();
            cnt++;
        }
        // At most 1000 sorted rows are examined. With 40 sites the limit becomes 40; with 1500
        // sites, only the first 1000 after sorting are looked at.
        int limit = 1000;
        if (cnt < limit) {
            limit = cnt;
        }
        if (limit > 0) {
            // sortRows(1) replaces all three row arrays with reordered copies, in whatever order
            // SortableData defines for data type 1.
            sortRows(1);
            int count = 1;
            for (index = 0; index < limit && index < rowLabels.length; index++) {
                boolean addRow = true;
                // in summary mode only sites of the non-categorized category are listed
                if (ReportBuilder.cfgMaster.isImportedDataEnabled()) {
                    int listhackCategory = listhackInterface.getInstance()
                            .getIndexFor(rowLabels[index]);
                    // Rows are dropped here in imported-data mode, so fewer than limit rows may be
                    // added. For example, 30 sites of which 5 map to the "other" index add only 5
                    // rows.
                    if (listhackCategory != listhackInterface.getInstance().getOtherIndex()) {
                        addRow = false;
                    }
                }

                // Name, value and count are added together so the three lists stay aligned row by
                // row.
                if (addRow) {
                    addName(rowLabels[index]);
                    addValue(rowKeys[index]);
                    addCount(rowCounts[index]);
                }
            }
        }
        return rtn;
    }
    
    /**
     * This method is used to sort the data loaded into the arrays
     * of rowLabels, rowKeys and rowCounts.
     * 
     * @param dataType int
     */
    @Override
    public void sortRows(int dataType) {
        String methodName = "sortData";
        Stopwatch stopwatch = new Stopwatch();
        reportSession.jobMonitor.updateElapsedTime();
        Object[] args = {};
        reportSession.jobMonitor.formatMessage(28, args);
        reportSession.jobMonitor.setProgressPercent(reportSession.jobMonitor.getProgressPercent() + 32);
        @SuppressWarnings("unchecked")
        Vector<SortableData> v = new Vector<SortableData>(rowCounts.length);
        for (int x = 0; x < rowCounts.length; x++) {
            v.addElement(new SortableData(rowCounts[x], rowLabels[x], rowKeys[x], dataType));
        }
        // Make the vector sort
        Collections.sort(v);
        // Add data back into the row arrays
        rowLabels = new String[rowCounts.length];
        // rowCounts.length is read before the assignment takes effect, so all three new arrays
        // keep the original length.
        rowCounts = new int[rowCounts.length];
        rowKeys = new String[rowCounts.length];
        for (int x = 0; x < rowCounts.length; x++) {
            SortableData data = v.get(x);
            // The fields map back to the arrays this way: name goes to rowLabels, intValue to
            // rowCounts and label to rowKeys, matching the constructor arguments above.
            rowLabels[x] = data.name;
            rowCounts[x] = data.intValue;
            rowKeys[x] = data.label;
        }
        // The stopwatch starts when the method begins, so the logged time covers building, sorting
        // and copying.
        if (logging.getInstance().pminReady()) {
            logging.getInstance().pmin(reportName, methodName,
                    "Sorted " + rowCounts.length + " number of elements in " + stopwatch.elapsed());
        }
    }
	
    /**
     * This method is used to create the appendix notes for the report.
     * 
     * @return String that represents HTML code for the appendix notes.
     */
    @Override
    public String getAppendixNotes() {
        StringBuffer rtn = new StringBuffer();
        // The four arguments fill the "appendix" template in rbTopWebSites. The third is the cap
        // notice, rendered with an "<li>" prefix.
        Object[] args = new Object[4];
        reportSession.jobMonitor.updateElapsedTime();
        reportSession.jobMonitor.formatMessage(25, new Object[0]);
        reportSession.jobMonitor.setProgressPercent(reportSession.jobMonitor.getProgressPercent() + 32);
        args[0] = ReportHelper.noteClass;
        args[1] = utilProperties.getPropValue("propsReportLabels", "appendix.note.2", "ERROR");
        args[2] = getTopWebSitesCapNotice("<li>");
        args[3] = "http://www.vendor.example/cgi-bin/page?redirect=1006";
        rtn.append(utilProperties.getPropValue("rbTopWebSites", "appendix", "ERROR", args));
        return rtn.toString();
    }
    
    @Override
    public boolean hasNoData() {
        String methodName = "noData";
        boolean rtn = false;

        if (logging.getInstance().pminReady()) {
            logging.getInstance().pmin(reportName, methodName, "this.jh.error(" + this.reportData.status + ")");
        }
        // A new noDataText buffer is made on each call, so a message from an earlier run does not
        // carry over.
        ReportBuilder.noDataText = new StringBuffer();
        // The report counts as empty only when the site table has no entries; the message then
        // falls back to built-in text if the label key is missing.
        if (this.reportData.processor.reportTable.size() <= 0) {
            rtn = true;
            ReportBuilder.noDataText.append(ReportHelper.errorBlock(utilProperties.getPropValue("propsReportLabels", "nonCatNotFound","No Noncategorized Web Sites Found for This Time Period.")));
        }
        return rtn;
    }
    
    /**
     * This method builds the HTML for the top non cat note section.
     * 
     * @return String that represents XHTML code for the top non cat note section
     */
    public String buildNoteSection() {
        // Five arguments fill the nonCatNote template: a CSS class, a heading, two text paragraphs
        // and a contact address. Each one falls back to the built-in text shown, but the template
        // itself defaults to an empty string.
        Object[] args = new Object[5];
        StringBuffer rtn = new StringBuffer();
        args[0] = "footnote";
        args[1] = utilProperties.getPropValue("propsReportLabels", "topNonCat.note.1",
                "Note");
        args[2] = utilProperties.getPropValue("propsReportLabels", "topNonCat.note.2",
                "You can improve your future reporting by forwarding this report to Example Software.");
        args[3] = utilProperties
                .getPropValue(
                        "propsReportLabels",
                        "topNonCat.note.3",
                        "The most popular and legal liability web sites in this report will be placed into the proper categories for the next release of the ExampleList. This information will be held confidential and not disclosed outside of Example Software. To forward this report to us, please send it as an email attachment to");
        args[4] = utilProperties
                .getPropValue("propsReportLabels", "topNonCat.note.4", "sites@vendor.example");
        rtn.append(utilProperties.getPropValue("rbTopWebSites", "nonCatNote", "", args));
        return rtn.toString();
    }

    /**
     * This method adds the highlight rows showing the time to create the
     * report, the data source, the amount of data read and the share of
     * non-categorized entries.
     * 
     * @return always true
     */
    @Override
    public boolean getTimeHighlightsFlag() {
        // The shared lists are cleared before the highlight rows are added. Each row adds a name,
        // a value and a "Data" link together, so the lists stay aligned.
        resetReportLists();
        utilProperties getLabels = new utilProperties("propsReportLabels");
        addName(getLabels.getString("timeToCreateReportLabel", "Time To Create Report"));
        addValue(this.reportData.elapsedTime);
        addInteractiveLink("Data");
        
        addName("Data Source");
        addValue(getDataSourceLabel());
        addInteractiveLink("Data");                        
        
        // The byte and record rows are shown only when imported data is off. The record row shows
        // total and unused counts joined by " / ".
        if (!ReportBuilder.cfgMaster.isImportedDataEnabled()) {
            addName(getLabels.getString("totalBytesReadForReportLabel","Total Bytes Read For Report"));
            addValue(StringUtil.formatCount(this.reportData.totalRecords, Locale.getDefault()));
            addInteractiveLink("Data");
            
            addName(getLabels.getString("totalRecordsReadForReportLabel",
                    "Total Records Read For Report/Not Used"));
            addValue(StringUtil.formatCount(this.reportData.processor.totalRecords,
                    Locale.getDefault()) + " / " + StringUtil.formatCount(this.reportData.processor.unusedRecords,
                    Locale.getDefault()));
            addInteractiveLink("Data");            
        }
        
        // The data-source label is also kept in a static field for use outside this method.
        ReportBuilder.dataSourceHtml = getDataSourceLabel();
        
        if (ReportBuilder.currentGroupData != null) {
            addName(listhackInterface.getInstance().getNameAt(listhackInterface.getInstance().getOtherIndex()));
            if (!ReportBuilder.cfgMaster.isImportedDataEnabled()) {
                // Without imported data, the "other" category's hits are measured against the
                // records actually used. For example, 50 hits, 1000 total and 200 unused passes 50
                // and 800. With imported data, the full 1000 is used instead.
                addValue(StringUtil.formatPercent(ReportBuilder.currentGroupData.getCategoryHits(listhackInterface.getInstance().getOtherIndex()), 
                        reportData.processor.totalRecords - reportData.processor.unusedRecords));
            } else {
                addValue(StringUtil.formatPercent(ReportBuilder.currentGroupData.
                        getCategoryHits(listhackInterface.getInstance().getOtherIndex()), reportData.processor.totalRecords));
            }
            addInteractiveLink("Data");
        }
        return true;
    }

    /**
     * This method is used to create the XSTL section showing the list of elements to select
     * from in creating the report.
     * 
     * @return String that represents the XHTML code used to show the list of items in the table of contents.
     */
    @Override
    public String getTableOfContents() {
        StringBuffer rtn = new StringBuffer();
        // One argument array is reused. Header and label are formatted with the first two or three
        // entries, and the data template is formatted twice, with entries 3 and 4 overwritten in
        // between. The footer is appended unformatted.
        Object[] args = new Object[5];
        reportSession.jobMonitor.updateElapsedTime();
        reportSession.jobMonitor.formatMessage(17, new Object[0]);
        reportSession.jobMonitor.setProgressPercent(reportSession.jobMonitor.getProgressPercent() + 3);
        String header = utilProperties.getPropValue("rbTableOfContents", "header", "ERROR:rbTableOfContents:header");
        String label = utilProperties.getPropValue("rbTableOfContents", "label", "ERROR:rbTableOfContents:label");
        String data = utilProperties.getPropValue("rbTableOfContents", "data", "ERROR:rbTableOfContents:data");
        String footer = utilProperties.getPropValue("rbTableOfContents", "footer", "ERROR:rbTableOfContents:footer");
        // The shared lists are cleared here, although the table of contents itself is built only
        // from the formatted strings.
        resetReportLists();
        args[0] = utilProperties.getPropValue("propsReportLabels", "toc.header", "ERROR");
        args[1] = utilProperties.getPropValue("propsReportLabels", "toc.label", "ERROR");
        rtn.append(utilProperties.format(header, args));
        args[2] = "Please Select";
        rtn.append(utilProperties.format(label, args));
        args[3] = "Top Web Sites";
        args[4] = "Top Web Sites";
        rtn.append(utilProperties.format(data, args));
        args[3] = ReportHelper.abuseLabelB;
        args[4] = ReportHelper.abuseLabelB;
        rtn.append(utilProperties.format(data, args));
        rtn.append(footer);
        return rtn.toString();
    }
    
	/**
	 * This method gets the name for this report.
	 * 
	 * @return String representing the name for this report
	 */
	@Override
	public String getName() {
		// The same name also labels this report's log output.
		return(reportName);
	}
}
