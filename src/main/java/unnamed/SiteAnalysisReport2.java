package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;
import wc.utils.utilReportTypes;

/**
 * Builds the site-analysis report, keyed "rbSiteAnalysis", with 25 rows per page. The supplemental
 * high-level section is added only to non-detailed reports.
 */
public class SiteAnalysisReport2 extends ReportBuilder
{
	private static String reportKey = "rbSiteAnalysis";

	/**
	 * Construct a new SiteReport
	 */
	public SiteAnalysisReport2(ReportSettings	aJob, 
				                     cfsCfgMaster cfgMaster
	                          ) 
	{
		super();
		String ownerName = "constructor";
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
		// Make sure the report will not be built and displayed until it is ready.
		//
		ready = false ;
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
                             ){
		//
		// Declare local variables
		//

		String ownerName = "createReport";
		StringBuffer spb = new StringBuffer();
		this.reportSession = aSession;

		// The group key and label are logged before the fields are assigned, so the log shows the
		// values exactly as passed in.
		if (logging.getInstance().pminReady()) {
			logging.getInstance().pmin(reportKey, ownerName,
																 "Creating \""+
																 utilReportTypes.toString(
																							 reportData.getReportType())+
																 "\" Report for group \""+
                   									        aGroupKey+"\" / \""+
                   							              aGroupLabel+
                   							              "\"");
		}

		this.groupKey = aGroupKey;
		this.groupName = TextUtil.getGroupNameForKey(groupKey);
		this.idKey = aGroupLabel;
		this.categoryKey = aGroupTitle;
		// Sort order is cleared before the tables are rebuilt, so data already in memory is not
		// re-sorted.
		clearCurrentIndex();	// don't sort data currently stored in memory

		//
		// Build the category and user tables for this group.
		//
		currentGroupData = getGroupDataObject(groupKey, idKey);
		// categoryTable and userTable must exist before buildReportBuffers and the TOC read them.
		idDataMap = getIdDataObjects(groupKey, idKey);

		//
		// Apply page params read from the ReportRequest object. 
		//
		loadPolicies(aRequest);

		//
		// Return the report data we just built.
		// There may be no report data, so we will display an explanation instead
		// of the report.
		//

		if ( !buildReportBuffers() ) {
			// recordsWritten is a millisecond timestamp here. elapsedTime runs from recordsRead to
			// now.
			reportData.recordsWritten = LogDateUtil.nowMillis();
			reportData.elapsedTime = LogDateUtil.formatDuration(reportData.recordsRead,
													               	     reportData.recordsWritten);
											     			 

			// The request HTML is appended into headerBuffer itself, so the header below includes
			// it.
			headerText.append(getReportRequestHtml());								     			 
			spb.append(headerText.toString());
			spb.append(noDataText.toString());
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
				spb.append(headerText.toString());  
				spb.append(getTableOfContents());
				spb.append(getReportHighlightsHtml());
				// The extra section is built only with extended reporting. Otherwise extraBuffer
				// is appended as it already stands.
				if (cfgMaster.settings.isExtendedReporting())
				 	spareText1.append(buildExtraSection());
				spb.append(spareText1.toString());
				spb.append(spareText2.toString());
				spb.append(warningText.toString());
				spb.append(hitsText.toString()); 
				spb.append(ungroupedText.toString());
				// Top categories, top users and hourly are appended without null checks, so these
				// buffers must exist whenever there is data.
				spb.append(filterText.toString());
				spb.append(requestText.toString());
				spb.append(optionsText.toString());
				spb.append(footerText.toString());
				spb.append(spareText3.toString());
				spb.append(spareText4.toString());
				spb.append(spareText5.toString());
				spb.append(spareText6.toString());
		}
		
		//
		// Append footer.
		// 
		spb.append(footnoteText.toString());
 		return spb.toString();
	}

		/**
		 * Build the supplemental high-level section; it is only added to
		 * reports that are not detailed.
		 *
		 * @return String text for this section.
		 */
	@Override
	 public String getEmptyText(){
		// Advances job progress by 3 and returns the supplemental section, or an empty string.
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
		if (reportData.isAbuse()) {
			//
			// Detailed reports use detail level 3.
			//
			detailLevel = 3;
		}
		//
		// See if the section has been requested. 
		// If so, then add it to html.
		//
		if (!reportData.isAbuse() && collectTopCategories("Supplemental", detailLevel)) {
			// ReportHelper's enabled flag is static shared state and is left false once the
			// section is built.
			ReportHelper.setCollecting(false);
			// The detailed flag is passed as a literal false, since only non-detailed jobs reach
			// this call.
			spb.append(ReportHelper.buildSummaryTable(false,
				                                      cfgMaster.settings.isExtendedReporting(),
				                                      "rbHighLevel",
	                                            ReportHelper.defaultColor,
	                                            ReportHelper.defaultColor,
                                              true,
  			                                      true,
                                              true,
                                              false,
                                              true,
                                              ReportHelper.DEFAULT_COLUMN,
                                              7,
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
                                              false,
                                              99999,
                                              "",
                                              ReportHelper.DEFAULT_SUFFIX
                                            )
                       );
			ReportHelper.setCollecting(false);
		}

		//
 		// Return new string buffer.
		//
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
