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
	public LegalLiabilityReport(ReportJob aJob, cfsCfgMaster	cfgMaster) {
		super();
		String ownerName = "constructor";
		this.job = aJob;
		this.cfgMaster = cfgMaster;
		categoryLookup = new UtilHashTable();
		userLookup = new UtilHashTable();
		//
		// Initialize variables needed to do paging. This report always uses
		// a row count of 25.
		//
		pageIndex = 0;
		// This is set on the shared job, so it overrides any row count the job carried in.
		job.rowCount = 25;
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
	 public String createReport(CfsDataController aSession,
	 														String 	aGroupKey,
	                             	String 	aGroupLabel,
	                             	String 	aGroupTitle,
	                             	ReportRequest aRequest
                             	) {
		String ownerName = "createReport";
		StringBuffer report = new StringBuffer(); 
		this.reportSession = aSession;
		groupKey = aGroupKey;
		groupName = GroupTreeUtil.getGroupNameForKey(groupKey);
		groupLabel = aGroupLabel;
		groupTitle = aGroupTitle;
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
			// recordsWritten is a millisecond timestamp here. elapsedTime is the span from
			// recordsRead to now.
			job.recordsWritten = DateUtils.nowMillis();
			job.elapsedTime = DateUtils.formatDuration(job.recordsRead,
													   				job.recordsWritten);
											     			 
			// The request HTML is appended into headerBuffer itself, so the header that follows
			// includes it.
			headerBuffer.append(getReportRequestHtml());					     			 
			report.append(headerBuffer.toString());
			report.append(noDataBuffer.toString());
		}
		else {
			job.recordsWritten = DateUtils.nowMillis();
			job.elapsedTime = DateUtils.formatDuration(job.recordsRead,
													   				job.recordsWritten);
			//
			//	Append all the stringbuffers that we filled and made available for 
			//  access.
			// 
			headerBuffer.append(getReportRequestHtml());
			report.append(headerBuffer.toString());
			report.append(getTableOfContents());
			report.append(getReportHighlightsHtml());
			extraBuffer.append(buildExtraSection());
			report.append(extraBuffer.toString());
			report.append(summaryBuffer.toString());
			report.append(detailBuffer.toString());
			report.append(chartBuffer.toString()); 
			report.append(tableBuffer.toString()); 
				// Without extended reporting, only the hourly section follows the table, and
				// hourlyBuffer must be non-null. With extended reporting, top categories, top
				// users and hourly are each added only when their buffer exists.
				if (!cfgMaster.settings.isExtendedReporting())
				report.append(hourlyBuffer.toString()); 
			else {
				if (topCategoriesBuffer != null)
					report.append(topCategoriesBuffer.toString());
	
				if (topUsersBuffer != null)
					report.append(topUsersBuffer.toString());
	
				if (hourlyBuffer != null)
					report.append(hourlyBuffer.toString());    
			}
			
			// These trailing sections are appended in both modes, in this order.
			report.append(appendixBuffer.toString());
			report.append(footnoteBuffer.toString());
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
