package unnamed;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import wc.cf.server.cfsCfgMaster;
import wc.utils.list.listhackInterface;
import wc.utils.utilProperties;

/**
 * Builds the denied-activity report, keyed "rbDenied". Pages are always 25 rows and the job is
 * forced to non-detailed. The table of contents lists a category only when that category has data
 * to show.
 */
public class DeniedReport extends ReportBuilder {
	/**
	 * Returned by getName as the internal props name of this report.
	 */
	private static String reportKey = "rbDenied";

//=============================================================================
//                                                                 CONSTRUCTORS
//=============================================================================
	/**
	 * Construct a new DeniedReport object.
	 */
	public DeniedReport(ReportSettings aJob, cfsCfgMaster cfgMaster) {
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
		 // These fields are set on the passed job object itself, so anything else holding the same
		 // job sees 25 rows and non-detailed after construction.
		 reportData.rowCount = 25;
		 reportData.detailed = false;
		 	 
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
		groupKey = aGroupKey;
		groupName = TextUtil.getGroupNameForKey(groupKey);
		idKey = aGroupLabel;
		 categoryKey = aGroupTitle;
		 // Sort order is cleared before the tables are rebuilt, so data already in memory is not
		 // re-sorted for this group.
		 clearCurrentIndex();	// don't sort data currently stored in memory
		 
		//
		// Build the category and user tables for this group.
		//
		currentGroupData = getGroupDataObject(groupKey, idKey);
		// Both tables must be built before getTableOfContents runs, because it reads
		// categoryTable.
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
				// recordsWritten is used as a millisecond timestamp here. elapsedTime is formatted
				// as the span from recordsRead to now.
				reportData.recordsWritten = LogDateUtil.nowMillis();
				reportData.elapsedTime =
									LogDateUtil.formatDuration(reportData.recordsRead,
																					 reportData.recordsWritten);
							
				// The request HTML goes into headerBuffer itself, not only into the report, so
				// every later read of headerBuffer includes it.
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
				// getTableOfContents is called only when there is data. Each call advances job
				// progress by 3 and resets the report lists.
				report.append(getTableOfContents());
				report.append(getReportHighlightsHtml());
 				spareText1.append(buildExtraSection());
				report.append(spareText1.toString());
				report.append(spareText2.toString());
				report.append(warningText.toString());
				report.append(hitsText.toString()); 
				report.append(ungroupedText.toString());
				report.append(filterText.toString());
				report.append(requestText.toString());  
				report.append(optionsText.toString());
				report.append(footerText.toString());
				report.append(spareText3.toString());
				// Append order here is the order of sections in the HTML output.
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
//                                                      RETURN TABLE OF CONTENTS
//=============================================================================

	/**
	 * Build and return the Table of Contents string.
	 *
	 * @return String which is the table of contents as HTML.
	 */
	@Override
	 public String getTableOfContents() {
		// Builds the TOC from four props templates. labelDataArgs keeps its values between format
		// calls, so each row reuses whatever header, label and row text was set before it.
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

		// A missing property falls back to an "ERROR:..." string, which then shows up in the HTML.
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
		// Slots 0 and 1 hold the header and label text and stay fixed for every later row.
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
		spb.append(utilProperties.format(row, labelDataArgs));
		
			//
			// Create and append Top Categories Table Of Contents Listing
			//
			labelDataArgs[3] = ReportHelper.topCategoriesTitle;
			// The same constant fills slots 3 and 4, so one value serves both the displayed text
			// and the second placeholder.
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
		// Top Sites
		//
		// Create and append Top Sites Table Of Contents Listing
		//
		labelDataArgs[3] = ReportHelper.TOC_TOP_SITES;
		labelDataArgs[4] = ReportHelper.TOC_TOP_SITES;
		spb.append(utilProperties.format(data, labelDataArgs)); 

		//
		// Hourly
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
		// Summary Statistics
		//
		labelDataArgs[3] = ReportHelper.summaryTitle;
		labelDataArgs[4] = ReportHelper.summaryTitle;
		spb.append(utilProperties.format(data, labelDataArgs));

		// First pass: find whether any category would be listed, so the "top users in category"
		// heading is only written when at least one entry follows it.
		boolean topCatDisplayed = false;

		//
		// We iterate over the categories once to see whether we even need to
		// create this portion of the TOC (i.e. no point showing a sub-topic 
		// if we are not going to follow through with a target on the page).
		//
		for (Iterator e = currentGroupData.getCategoryEntries().iterator(); e.hasNext(); ) {
			Map.Entry catEntry = (Map.Entry) e.next();
			// Entries must have Integer keys and CategoryData values, or these casts throw
			// ClassCastException.
			int id = ((Integer) catEntry.getKey()).intValue();
			CategoryData stats = (CategoryData) catEntry.getValue();
			
			//
			// If we have something to show
			//
			if (   (   (!listhackInterface.getInstance().isSupplemental(id) && stats.hasVisits())
					|| (listhackInterface.getInstance().isSupplemental(id) && stats.hasHits())
				   )
				  && listhackInterface.getInstance().isEnabled(id)
				  && displayCategoriesPolicy.isCategoryDisplayOn(id)
			  )
			{
				topCatDisplayed = true;
				break;
			}
		}
	
		if (topCatDisplayed) {
							
			//
			// Iterate again, this time listing each category that has
			// data to show.
			//
			labelDataArgs[2] = utilProperties.getPropValue("propsReportLabels", 
															    "toc.topusersincat",
																"ERROR");
			spb.append(utilProperties.format(row, labelDataArgs));	
			Set listhack = listhackInterface.getInstance().getCategorySet();
			// Copying into a TreeSet lists categories in natural order. Category must be
			// Comparable, or the copy throws.
			Set tmp = new TreeSet();
			tmp.addAll(listhack);

			for (Iterator it = tmp.iterator(); it.hasNext();) {
				Category mt = (Category) it.next();

				int id = listhackInterface.getInstance().getIndex(mt);
				// Same rule as the first pass, but checked through categoryTable by id. The two
				// checks must stay in step, or the heading can appear with no rows under it.
				if (   (   (!listhackInterface.getInstance().isSupplemental(id) && currentGroupData.hasCategoryVisits(id))
						|| (listhackInterface.getInstance().isSupplemental(id) && currentGroupData.hasCategoryHits(id) )
					   )
					  && listhackInterface.getInstance().isEnabled(id)
					  && displayCategoriesPolicy.isCategoryDisplayOn(id)
				  )
				{
					labelDataArgs[3] = listhackInterface.getInstance().getNameAt(id);
					// Slot 3 takes the raw category name and slot 4 the name passed through
					// formatUserLabel.
					labelDataArgs[4] = formatCategoryLabelFromKey(
												listhackInterface.getInstance().getNameAt(id)
											);
					spb.append(utilProperties.format(data,labelDataArgs));
				}
			}
		}

		//
		// Close the table 
		//
		spb.append(endTable);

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
