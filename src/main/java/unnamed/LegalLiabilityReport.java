package unnamed;

import wc.cf.server.cfsCfgMaster;

/**
 * Builds the legal-liability report, keyed "rbLegalLiability", with a fixed page size of 25 rows.
 * Unlike DeniedReport, it leaves job.detailed as it was.
 */
public class LegalLiabilityReport extends ReportBuilder {
	private static String reportKey = "rbLegalLiability";
		
//=============================================================================
//                                                                 CONSTRUCTORS
//=============================================================================
	/**
	 * Construct a new LegalLiabilityReport	
	 */
	public LegalLiabilityReport(ReportSettings aJob, cfsCfgMaster	cfgMaster) {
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
		// This is set on the shared job, so it overrides any row count the job carried in.
		reportData.rowCount = 25;
		//
		// Create the strings for this report that need to be dynamically
		// translated (at run time) based on language preference.
		//
		initReportStrings();
		//
		//Make sure the report is not built and displayed until it is ready.
		//
		ready = false ;
	} 

	
//=============================================================================
//                                                           CREATE THE REPORT
//=============================================================================

	/**
	 * Get Html String that is complete report.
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
			// recordsWritten is a millisecond timestamp here. elapsedTime is the span from
			// recordsRead to now.
			reportData.recordsWritten = LogDateUtil.nowMillis();
			reportData.elapsedTime = LogDateUtil.formatDuration(reportData.recordsRead,
													   				reportData.recordsWritten);
											     			 
			// The request HTML is appended into headerBuffer itself, so the header that follows
			// includes it.
			headerText.append(getReportRequestHtml());					     			 
			report.append(headerText.toString());
			report.append(noDataText.toString());
		}
		else {
			reportData.recordsWritten = LogDateUtil.nowMillis();
			reportData.elapsedTime = LogDateUtil.formatDuration(reportData.recordsRead,
													   				reportData.recordsWritten);
			//
			//	Append all the stringbuffers that we filled and made available for 
			//  access.
			// 
			headerText.append(getReportRequestHtml());
			report.append(headerText.toString());
			report.append(getTableOfContents());
			report.append(getReportHighlightsHtml());
			spareText1.append(buildExtraSection());
			report.append(spareText1.toString());
			report.append(spareText2.toString());
			report.append(warningText.toString());
			report.append(hitsText.toString()); 
			report.append(ungroupedText.toString()); 
				// Without extended reporting, only the hourly section follows the table, and
				// hourlyBuffer must be non-null. With extended reporting, top categories, top
				// users and hourly are each added only when their buffer exists.
				if (!cfgMaster.settings.isExtendedReporting())
				report.append(optionsText.toString()); 
			else {
				if (filterText != null)
					report.append(filterText.toString());
	
				if (requestText != null)
					report.append(requestText.toString());
	
				if (optionsText != null)
					report.append(optionsText.toString());    
			}
			
			// These trailing sections are appended in both modes, in this order.
			report.append(footerText.toString());
			report.append(spareText3.toString());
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
