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
	public NeutralReport2(ReportJob aJob, cfsCfgMaster cfgMaster) {
		super();
		 this.job = aJob;
		 this.cfgMaster = cfgMaster;
		 categoryLookup = new UtilHashTable();
		 userLookup = new UtilHashTable();
		 //
		 // Initialize variables needed to do paging. This report always uses
		 // a row count of 25.
		 //
		 pageIndex = 0;
		 // Set on the shared job, so it overrides any row count the job carried in.
		 job.rowCount = 25;
		 	 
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
	 public String createReport(CfsDataController aSession,
	 														String 	aGroupKey,
	                             	String 	aGroupLabel,
	                             	String 	aGroupTitle,
	                             	ReportRequest aRequest
                             	) {
		String ownerName = "createReport";
		StringBuffer report = new StringBuffer();
		this.reportSession = aSession;
		this.groupKey = aGroupKey;
		this.groupName = GroupTreeUtil.getGroupNameForKey(groupKey);
		this.groupLabel = aGroupLabel;
		this.groupTitle = aGroupTitle;
		clearSortOrder();	// don't sort data currently stored in memory
		 
		//
		// Build the category and user tables for this group.
		//
		categoryTable = buildCategoryTable(groupKey, groupLabel);
		userTable = buildUserTable(groupKey, groupLabel);

		//
		// Apply page params read from the ReportRequest object. 
		//
		applyRequest(aRequest);
		
		//
		// If there is no report data, display an explanation instead
		// of the report.
		//
		 if (!buildReportBuffers()) {
				// recordsWritten is a millisecond timestamp here. elapsedTime runs from
				// recordsRead to now.
				job.recordsWritten = DateUtils.nowMillis();
				job.elapsedTime = 
									DateUtils.formatDuration(job.recordsRead,
																					 job.recordsWritten);
							
				// The request HTML is appended into headerBuffer itself, so the header below
				// includes it.
				headerBuffer.append(getReportRequestHtml());
				report.append(headerBuffer.toString());
				report.append(noDataBuffer.toString());
		  }
		  else {
				job.recordsWritten = DateUtils.nowMillis();
				job.elapsedTime = 
									DateUtils.formatDuration(job.recordsRead,
																					 job.recordsWritten);
				//
				//  Append all the stringbuffers that we filled and made 
				//  available for access.
				// 
				headerBuffer.append(getReportRequestHtml());
				report.append(headerBuffer.toString());  
				report.append(getTableOfContents());
				report.append(getReportHighlightsHtml());
 				// buildExtraSection is overridden to return an empty string, so this append adds
 				// nothing. extraBuffer keeps only what it held before.
 				extraBuffer.append(buildExtraSection());
				report.append(extraBuffer.toString());
				report.append(summaryBuffer.toString());
				// Section order in the output: summary, table, hourly, highlights, time, customer.
				report.append(tableBuffer.toString()); 
				report.append(hourlyBuffer.toString()); 
				report.append(highlightsBuffer.toString());
				report.append(timeBuffer.toString());
				report.append(customerBuffer.toString());
		 }
	
		 //
		 // Append footer.
		 // 
		 report.append(footerBuffer.toString());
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
