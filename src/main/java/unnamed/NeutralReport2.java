package unnamed;

import wc.cf.server.cfsCfgMaster;

/**
 * Builds the neutral report, keyed "rbNeutral", with 25 rows per page. It has no extra section and
 * omits the detail, chart, top-list, appendix and footnote buffers from its output.
 */
public class NeutralReport2 extends ReportBuilder {
	private static String reportKey = "rbNeutral";

//=============================================================================
//                                                                 CONSTRUCTORS
//=============================================================================
	/**
	 * Construct a new Neutral2 object.
	 */
	public NeutralReport2(ReportSettings aJob, cfsCfgMaster cfgMaster) {
		super();
		 this.reportData = aJob;
		 this.cfgMaster = cfgMaster;
		 tempGroupMap = new ReportDataMap();
		 tempIdMap = new ReportDataMap();
		 //
		 // Initialize variables needed to do paging. This report always uses
		 // a row count of 25.
		 //
		 visibleIdCount = 0;
		 // Set on the shared job, so it overrides any row count the job carried in.
		 reportData.rowCount = 25;
		 	 
		 //
		 // Create the strings for this report that need to be dynamically
		 // translated (at run time) based on language preference.
		 //
		 initReportStrings();
		 
		 //
		 // Make sure the report will not be built and displayed until it is 
		 // "ready".
		 //
     ready = false; 
	}
	
//=============================================================================
//                                                           CREATE THE REPORT
//=============================================================================

	/**
	 * Get an HTML string which is a complete report.
	 *
	 * @return String which is the complete report as an HTML document.
	 */
	@Override
	 public String buildReportText(ReportWriter aSession,
	 														String 	aGroupKey,
	                             	String 	aGroupLabel,
	                             	String 	aGroupTitle,
	                             	ReportRequest aRequest
                             	) {
		String ownerName = "createReport";
		StringBuffer report = new StringBuffer();
		this.reportSession = aSession;
		this.groupKey = aGroupKey;
		this.groupName = TextUtil.getGroupNameForKey(groupKey);
		this.idKey = aGroupLabel;
		this.categoryKey = aGroupTitle;
		clearCurrentIndex();	// don't sort data currently stored in memory
		 
		//
		// Build the category and user tables for this group.
		//
		currentGroupData = getGroupDataObject(groupKey, idKey);
		idDataMap = getIdDataObjects(groupKey, idKey);

		//
		// Apply page params read from the ReportRequest object. 
		//
		loadPolicies(aRequest);
		
		//
		// If there is no report data, display an explanation instead
		// of the report.
		//
		 if (!buildReportBuffers()) {
				// recordsWritten is a millisecond timestamp here. elapsedTime runs from
				// recordsRead to now.
				reportData.recordsWritten = LogDateUtil.nowMillis();
				reportData.elapsedTime = 
									LogDateUtil.formatDuration(reportData.recordsRead,
																					 reportData.recordsWritten);
							
				// The request HTML is appended into headerBuffer itself, so the header below
				// includes it.
				headerText.append(getReportRequestHtml());
				report.append(headerText.toString());
				report.append(noDataText.toString());
		  }
		  else {
				reportData.recordsWritten = LogDateUtil.nowMillis();
				reportData.elapsedTime = 
									LogDateUtil.formatDuration(reportData.recordsRead,
																					 reportData.recordsWritten);
				//
				//  Append all the stringbuffers that we filled and made 
				//  available for access.
				// 
				headerText.append(getReportRequestHtml());
				report.append(headerText.toString());  
				report.append(getTableOfContents());
				report.append(getReportHighlightsHtml());
 				// buildExtraSection is overridden to return an empty string, so this append adds
 				// nothing. extraBuffer keeps only what it held before.
 				spareText1.append(buildExtraSection());
				report.append(spareText1.toString());
				report.append(spareText2.toString());
				// Section order in the output: summary, table, hourly, highlights, time, customer.
				report.append(ungroupedText.toString()); 
				report.append(optionsText.toString()); 
				report.append(spareText4.toString());
				report.append(spareText5.toString());
				report.append(spareText6.toString());
		 }
	
		 //
		 // Append footer.
		 // 
		 report.append(footnoteText.toString());
		 return report.toString();
	}
	
//=============================================================================
//                                                         BUILD EXTRA SECTION
//=============================================================================

	/**
	 * This report has no extra section.
	 *
	 * @return an empty string. 
	 */
	@Override
	 public String buildExtraSection() {
  		//always return empty(no toc)
		return "";
	 }
	
//=============================================================================
//                                                        CONTEXT-SENSITIVE API
//=============================================================================

	/**
	 * Return the name of this report. This is the internal(props) name.
	 *
	 * @return String name of this report. 
	 */
	@Override
 	public String getName() {
		// The props key "rbNeutral" is shared by name with no other report shown here.
		return reportKey;
	 }
	
}
