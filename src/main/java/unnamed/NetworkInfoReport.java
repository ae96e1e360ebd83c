package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;
import wc.utils.utilProperties;

/**
 * Builds the network-info report, keyed "rbNetworkInfo", with 100 rows per page. It writes
 * BEGIN/END to the page manager log when that log is ready.
 */
public class NetworkInfoReport extends ReportBuilder {
	private static String reportKey = "rbNetworkInfo";

//=============================================================================
//                                                                 CONSTRUCTORS
//=============================================================================
	/**
	 * Construct a new NetworkInfoReport object.
	 */
	public NetworkInfoReport(ReportSettings aJob, cfsCfgMaster cfgMaster) {
		super();
		String ownerName = "constructor";

		 // Show "BEGIN" indicator in the page manager log (if the log is open).
		 //
		 if (logging.getInstance().pminReady()) {
			 // The log is checked on each call, so nothing is written while it is not open.
			 logging.getInstance().pmin(reportKey, ownerName, "BEGIN...");
		 }
  		 this.reportData = aJob;
		 this.cfgMaster = cfgMaster;
		 tempGroupMap = new ReportDataMap();
		 tempIdMap = new ReportDataMap();

		 //
		 // Initialize variables needed to do paging. This report uses
		 // a row count of 100.
		 //
		 visibleIdCount = 0;
		 // Set on the shared job, so it overrides any row count the job carried in.
		 reportData.rowCount = 100;
		 	 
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

		 if (logging.getInstance().pminReady()) {
			 logging.getInstance().pmin(reportKey, ownerName, "END.");
		 }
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
		
		if (logging.getInstance().pminReady()) {
			logging.getInstance().pmin(reportKey, ownerName, "BEGIN...");
		}
		
		this.reportSession = aSession;
		groupKey = aGroupKey;
		groupName = TextUtil.getGroupNameForKey(groupKey);
		idKey = aGroupLabel;
		categoryKey = aGroupTitle;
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
				// The extra section is built only with extended reporting. Otherwise extraBuffer
				// is appended below with whatever it already holds.
				if (cfgMaster.settings.isExtendedReporting())
 					spareText1.append(buildExtraSection());
				
				//
				// If no data aside from the highlights, display a friendly msg
				//
				if (hasNoData()) {
					// The TOC and highlights are already in the report at this point. This branch
					// only swaps the body sections for the no-data text.
					report.append(noDataText.toString());
				}
				else {
					// This report appends no table, top lists, hourly, appendix, footnote or time
					// sections, even though its TOC lists hourly and appendix entries.
					report.append(spareText1.toString());
					report.append(spareText2.toString());
					report.append(warningText.toString());
					report.append(hitsText.toString()); 
					report.append(spareText4.toString());
					report.append(spareText6.toString());
				}
		 }
	
		 //
		 // Append footer.
		 // 
		 report.append(footnoteText.toString());
		 // END is logged only on normal return. An exception earlier leaves BEGIN without END.
		 if (logging.getInstance().pminReady()) {
			 logging.getInstance().pmin(reportKey, ownerName, "END.");
		 }
		 
		 return report.toString();
	}

//=============================================================================
//                                                      RETURN TABLE OF CONTENTS
//=============================================================================

	/**
	 * Build and return the Table of Contents string.
	 *
	 * @return String which is the table of contents as HTML.
	 */
	@Override
	 public String getTableOfContents() {
		// Unlike DeniedReport, this TOC has a fixed set of rows with no per-category pass. The
		// rows are top categories, top users, hourly, appendix and summary.
		StringBuffer spb = new StringBuffer();
	
		//
		// Update job/report status
		//
		this.reportSession.jobMonitor.updateElapsedTime();
		this.reportSession.jobMonitor
											.formatMessage(17, new Object[0]);
		this.reportSession.jobMonitor
											.setProgressPercent(
												this.reportSession.jobMonitor
																				.getProgressPercent() + 3
																							 );
																							 

		//
		// Table of Contents
		//
		String table					 = utilProperties.getPropValue("rbTableOfContents",
		                                                          	 "header",
 		                                                         "ERROR:rbTableOfContents:header");

		String row   					 = utilProperties.getPropValue("rbTableOfContents",
	                                                          	 "label",
	                                                          	 "ERROR:rbTableOfContents:label");
		                                                          	 
		String data   					 = utilProperties.getPropValue("rbTableOfContents",
	                                                          	 "data",
	                                                          	 "ERROR:rbTableOfContents:data");

	 	String endTable  		    = utilProperties.getPropValue("rbTableOfContents",
	                                                             "footer",
	                                                          	"ERROR:rbTableOfContents:footer");
	
		// label and data replacement variables
		Object[] labelDataArgs = new Object[5];
	 
		//
		// Reset the report lists before building the table of contents.
		//
		resetReportLists();

		//
		// Table Header
		//
		labelDataArgs[0] = utilProperties.getPropValue("propsReportLabels", 
													                                      "toc.header", 
																		                    "ERROR");
		labelDataArgs[1] = utilProperties.getPropValue("propsReportLabels", 
													                                      "toc.label", 
																		                    "ERROR");
		//
		// Create and append table header
		//
		spb.append(utilProperties.format(table,labelDataArgs));
		
		
		//
		// Top Categories
		//
		labelDataArgs[2] = utilProperties.getPropValue("propsReportLabels", 
													                                      "toc.topcatsorusers", 
													                                      "ERROR");
		// Slot 2 sets the row heading. The data rows after it reuse slots 0 to 2 and change only 3
		// and 4.
		spb.append(utilProperties.format(row, labelDataArgs));
		
			//
			// Create and append Top Categories Table Of Contents Listing
			//
			labelDataArgs[3] = ReportHelper.topCategoriesTitle;
			labelDataArgs[4] = ReportHelper.topCategoriesTitle;
			spb.append(utilProperties.format(data, labelDataArgs)); 

		//
		// Top Users
		//
		// Create and append Top Users Table Of Contents Listing
		//
		labelDataArgs[3] = ReportHelper.topIdsTitle;
		labelDataArgs[4] = ReportHelper.topIdsTitle;
		spb.append(utilProperties.format(data, labelDataArgs)); 

		//
		// Hourly/Appendix
		// 
			labelDataArgs[2] = utilProperties.getPropValue("propsReportLabels", 
														 "toc.hourlyorappendix", 
														 "ERROR");
			spb.append(utilProperties.format(row, labelDataArgs));
		
			//
			// Create and append Hourly Table Of Contents Listing
			//
			labelDataArgs[3] = ReportHelper.hourlyActivityTitle;
			labelDataArgs[4] = ReportHelper.hourlyActivityTitle;
			spb.append(utilProperties.format(data, labelDataArgs));

		//
		// Appendix
		//
		labelDataArgs[3] = ReportHelper.TOC_APPENDIX;
		labelDataArgs[4] = ReportHelper.TOC_APPENDIX;
		spb.append(utilProperties.format(data, labelDataArgs));
		
		//
		// Summary Statistics
		//
		labelDataArgs[3] = ReportHelper.summaryTitle;
		labelDataArgs[4] = ReportHelper.summaryTitle;
		spb.append(utilProperties.format(data, labelDataArgs));

		//
		// Close the table 
		//
		spb.append(endTable);

		return spb.toString();
	}


//=============================================================================
//                                                             GET EMPTY "TEXT"
//=============================================================================

	/**
	 * Build the supplemental high-level section of this report.
	 *
	 * @return String text for this report. 
	 */
	@Override
 	public String getEmptyText() {
		// Builds the supplemental high-level section, or returns an empty string when
		// checkSupplemental declines it. Each call advances job progress by 3.
		StringBuffer spb = new StringBuffer();

		//
		// Update job/report status
		//
		this.reportSession.jobMonitor.updateElapsedTime();
		this.reportSession.jobMonitor.formatMessage(19, new Object[0]);
		this.reportSession.jobMonitor
												.setProgressPercent(
													this.reportSession.jobMonitor
																					.getProgressPercent() + 3
																									);
		
		//
		// See if supplemental section has been requested
		//
		int detailLevel = 1;
		// The detail level passed to checkSupplemental is 3 for detailed jobs and 1 otherwise.
		if (this.reportData.isAbuse()) {
			//
			// Detailed reports use detail level 3.
			//
			detailLevel = 3;
		}
		if (collectTopCategories("Supplemental", detailLevel)) {
			// ReportHelper is called statically, so this enabled flag is shared state. It is left
			// false once the section is built.
			ReportHelper.setCollecting(false);
			// The job's detailed flag and the extended-reporting setting are passed straight
			// through, so the same job yields different section layouts depending on
			// configuration.
			spb.append(ReportHelper.buildSummaryTable(this.reportData.isAbuse(),
													 				cfgMaster.settings.isExtendedReporting(),"rbHighLevel",
	                                         ReportHelper.defaultColor,
	                                         ReportHelper.defaultColor,
                                           true,
                                           true,
 		                                     true,
 		                                     true,
 		                                     true,
 		                                     ReportHelper.DEFAULT_COLUMN,
  		                                   2,
                                           elementNames,
                                           elementNumbers,
                                           elementTotals,
                                           elementPercentValues,
                                           elementDoubleValues,
                                           elementBytes,
                                           elementTotalPercents,
                                           cfgMaster.getDisplayUnits(),
                                           elementPercentages,
                                           elementColors,
                                           elementMarkup,
 		                                     true,
  		                                   99999,
                                           "",
                                           ReportHelper.DEFAULT_SUFFIX
                                          )
                       );
			ReportHelper.setCollecting(false);
		}
		return spb.toString();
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
		return reportKey;
	 }

}
