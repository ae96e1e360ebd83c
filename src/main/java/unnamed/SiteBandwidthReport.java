package unnamed;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import wc.cf.server.cfsCfgMaster;
import wc.utils.list.listhackInterface;
import wc.utils.utilProperties;

/**
 * Site bandwidth report: a table of contents, highlights, then fixed summary sections and one
 * section per displayed category that has data.
 */
public class SiteBandwidthReport extends ReportBuilder {
	// Report name returned by getName().
	private static String siteAnalysisBandwidthKey = "rbSiteAnalysisBandwidth";

	/**
	 * Creates a site bandwidth report.
	 * 
	 * @param newReportData - The settings object shared between the report and
	 *    the report factory.
	 * @param newCfgMaster - Reference to the configuration master object.
	 */
	public SiteBandwidthReport(ReportSettings newReportData,
			cfsCfgMaster newCfgMaster) {
		// All fields are set before initReportStrings runs at the end of the constructor.
		reportData = newReportData;
		cfgMaster = newCfgMaster;
		primaryDataMap = new ReportDataMap();
		secondaryDataMap = new ReportDataMap();
		rowCounter = 0;
		// Reset the default number of report rows for this report type.
		reportData.rowCount = 25;
		initReportStrings();
		sampleReport = false;
	}


	/**
	 * <p>
	 * Render the report and return the data to the reportSession.
	 * </p>
	 * 
	 * @param newReportSession - Report session for this request.
	 * @param newReportKey - Report group identifier.
	 * @param newReportTitle - Report part of the report name.
	 * @param newReportId - Identification of the report.
	 * @param newReportContext - Context applied to the report.
	 * @return newHtmlReportString - The rendered report.
	 */
	@Override
	public String render(ReportWriter newReportSession, String newReportKey,
			String newReportTitle, String newReportId,
			ReportContext newReportContext) {

		String newHtmlReportString = "";
		StringBuffer reportString = new StringBuffer();

		/*
		 * For clarity, set some of the essentials.
		 */
		this.reportSession = newReportSession;
		// These fields must be set before clearSortOrder and getGroupDataObject run, since both
		// are handed or read the key and title.
		reportKey = newReportKey;
		groupName = TextUtil.getGroupNameForKey(newReportKey);
		reportTitle = newReportTitle;
		reportId = newReportId;

		/*
		 * Set the current category data source index.
		 */
		clearSortOrder();

		/*
		 * Retrieve the data source from the report object that will be used for
		 * getting data for this report.
		 */
		groupData = getGroupDataObject(reportKey, reportTitle);

		dataMap = getDataMap(reportKey, reportTitle);

		// Applied after groupData and dataMap are loaded, so the context acts on this request's
		// data.
		this.applyContext(newReportContext);

		// Check for an empty report.
		if (!buildReportBuffers()) {
			/*
			 * Empty report.
			 */
			reportData.recordsWritten = LogDateUtil.nowMillis();
			// recordsWritten now holds the current time in millis, so the duration runs from
			// recordsRead to this moment.
			reportData.elapsedTime = LogDateUtil.formatDuration(
					reportData.recordsRead, reportData.recordsWritten);

			// An empty report gets only the header, the empty notice and the footer; no table of
			// contents or sections.
			headerHtml.append(getReportRequestHtml());
			reportString.append(headerHtml.toString());
			reportString.append(emptyHtml.toString());

		} else {	
			/*
			 * Not an empty report; render data into buffers.
			 */
			reportData.recordsWritten = LogDateUtil.nowMillis();
			reportData.elapsedTime = LogDateUtil.formatDuration(
					reportData.recordsRead, reportData.recordsWritten);

			headerHtml.append(getReportRequestHtml());
			reportString.append(headerHtml.toString());
			reportString.append(this.getTableOfContents());
			reportString.append(this.getReportHighlightsHtml());
			// userBandwidthSection repeats this check and also returns an empty string when there
			// are no top sites.
			if (cfgMaster.reportOptions.isIdReportingEnabled()) {
				userSectionHtml.append(userBandwidthSection());			
			}
			reportString.append(userSectionHtml.toString());
			// The order of these appends is the order of sections on the page.
			reportString.append(highLevelHtml.toString());
			reportString.append(supplementalHtml.toString());
			reportString.append(hourlyHtml.toString());
			reportString.append(volumeHtml.toString());
			reportString.append(topSitesHtml.toString());
			reportString.append(categoryHtml.toString());
			reportString.append(hourHtml.toString());	
			reportString.append(idSectionHtml.toString());					
			reportString.append(bandwidthSectionHtml.toString());
			reportString.append(appendixHtml.toString());
			reportString.append(noteHtml.toString());
			reportString.append(closingHtml.toString());
		}
		/*
		 * Concatenate the footer onto the report string and return.
		 */
		reportString.append(footerHtml.toString());
		newHtmlReportString = reportString.toString();
		return newHtmlReportString;
	}
	/**
	 * Loads the report labels.
	 */
	@Override
	public void loadLabels() {
		allUserSummaryLabel = utilProperties.getPropValue(
				"propsReportLabels", "allUserSummary", "ERROR");
		topNonCatWebSitesLabel = utilProperties.getPropValue(
				"propsReportLabels", "topNonCatWebSites", "ERROR");
		topWebSitesLabel = utilProperties.getPropValue(
				"propsReportLabels", "topWebSites", "ERROR");
		reportHighlightsLabel = utilProperties.getPropValue(
				"propsReportLabels", "reportHighlights", "ERROR");
		hourlyInfoLabel = utilProperties.getPropValue(
				"propsReportLabels", "hourlyInfo", "ERROR");
		defaultSectionLabel = ReportSectionFactory.defaultSectionLabel;

		// One array is reused for all three classification labels, and each getPropValue call
		// reads params[0] as it stands at that moment.
		Object[] params = new Object[] { "" };

		catBytesReadLabel = utilProperties.getPropValue(
				"propsReportLabels", "catBytesRead", "ERROR");
		topIdBytesReadLabel = utilProperties.getPropValue(
				"propsReportLabels", "topIdBytesRead", "ERROR");
		params[0] = CategoryFormatter
				.formatLabel(CategoryFormatter.getCategoryLabelA());
		classificationBytesReadLabel1 = utilProperties
				.getPropValue("propsReportLabels",
						"classificationBytesRead",
						"ERROR_classificationBytesRead", params);
		params[0] = CategoryFormatter
				.formatLabel(CategoryFormatter.getCategoryLabelB());
		classificationBytesReadLabel2 = utilProperties
				.getPropValue("propsReportLabels",
						"classificationBytesRead",
						"ERROR_classificationBytesRead", params);
		params[0] = CategoryFormatter
				.formatLabel(CategoryFormatter.getCategoryLabelC());
		// Without ID reporting, the third label ignores the formatted category label C set just
		// above.
		if (!cfgMaster.reportOptions.isIdReportingEnabled()) {
			params[0] = "Individual Category";
		}
		classificationBytesReadLabel3 = utilProperties
				.getPropValue("propsReportLabels",
						"classificationBytesRead",
						"ERROR_classificationBytesRead", params);
	}
	/**
	 * <p>
	 * Produces the table of contents for the site bandwidth report.
	 * </p>
	 * 
	 * @return tocHtml - The table of contents with links to the sections of
	 *    the report, including one per displayed category.
	 */
	@Override
	public String getTableOfContents() {
		StringBuffer buffer = new StringBuffer();
		reportSession.jobMonitor.updateElapsedTime();
		// Each section builder advances progress by 3 percent. Progress is not capped here, so
		// enough sections can push it past 100.
		reportSession.jobMonitor.formatMessage(17, new Object[0]);
		reportSession.jobMonitor
				.setProgressPercent(reportSession.jobMonitor.getProgressPercent()
						+ 3);

		String tocHdr = utilProperties
				.getPropValue("rbTableOfContents", "header",
						"ERROR:rbTableOfContents:header");
		String tocHdrLbl = utilProperties
				.getPropValue("rbTableOfContents", "label",
						"ERROR:rbTableOfContents:label");
		String tocEntry = utilProperties.getPropValue("rbTableOfContents",
				"data", "ERROR:rbTableOfContents:data");

		String tocFoot = utilProperties
				.getPropValue("rbTableOfContents", "footer",
						"ERROR:rbTableOfContents:footer");
		// Slots: 0 and 1 are the title and heading, 2 is the row label, 3 and 4 are the entry link
		// and text. Slots keep their last value between format calls.
		Object[] p = new Object[5];

		// Make sure list data is current.
		resetReportLists();

		/*
		 * Header
		 */
		// Text for title bar.
		p[0] = utilProperties.getPropValue(
				"propsReportLabels", "toc.header", "ERROR");
		// Text for table heading (TOC row label).
		p[1] = utilProperties.getPropValue(
				"propsReportLabels", "toc.label", "ERROR");
		buffer.append(utilProperties.format(tocHdr, p));

		/*
		 * High Level
		 */
		// Table row link name (corresponds to TOC row label).
		p[2] = utilProperties.getPropValue("propsReportLabels",
				"toc.topcatsorusers", "ERROR");
		buffer.append(utilProperties.format(tocHdrLbl, p));
		// Table row dummy link name (corresponds to TOC row label).
		p[3] = ReportSectionFactory.userBandwidthAnchor;
		// Text to the right of report section (corresponds to TOC heading).
		p[4] = ReportSectionFactory.userBandwidthAnchor;
		buffer.append(utilProperties.format(tocEntry, p));

		p[3] = ReportSectionFactory.reportTypeAnchor;
		p[4] = ReportSectionFactory.reportTypeAnchor;
		buffer.append(utilProperties.format(tocEntry, p));

		p[3] = ReportSectionFactory.activityHourlyAnchor;
		p[4] = ReportSectionFactory.activityHourlyAnchor;
		buffer.append(utilProperties.format(tocEntry, p));

		/*
		 * Hourly and Appendix
		 */
		// Table row link name (corresponds to TOC row label).
		p[2] = utilProperties.getPropValue("propsReportLabels",
				"toc.hourlyorappendix", "ERROR");
		// p[3] and p[4] still hold the activity-hourly anchor when this label row is formatted.
		buffer.append(utilProperties.format(tocHdrLbl, p));
		// Table row dummy link name (corresponds to TOC row label).
		p[3] = ReportSectionFactory.hourlyInfoAnchor;
		// Text to the right of report section (corresponds to TOC heading).
		p[4] = ReportSectionFactory.hourlyInfoAnchor;
		buffer.append(utilProperties.format(tocEntry, p));

		p[3] = ReportBuilder.defaultSectionLabel;
		p[4] = ReportBuilder.defaultSectionLabel;
		buffer.append(utilProperties.format(tocEntry, p));

		// Check whether any displayed category has data.
		boolean foundCategories = false;
		// A category counts as present if it is displayed and has hits (for hit categories) or
		// visits (for all others). The scan stops at the first one found.
		Iterator i1 = ReportBuilder.groupData.getCategoryEntries()
				.iterator();
		while (i1.hasNext()) {
			Map.Entry entry = (Map.Entry) i1.next();
			int catKey = ((Integer) entry.getKey()).intValue();
			CategoryData cat = (CategoryData) entry.getValue();

			if (((!listhackInterface.getInstance().isHitCategory(
					catKey) && cat.hasVisits()) || (listhackInterface.getInstance().isHitCategory(
					catKey) && cat.hasHits()))
					&& ReportBuilder.displayCategoriesPolicy.isCategoryDisplayOn(catKey)) {
				foundCategories = true;
				break;
			}
		}
		if (foundCategories) {
			p[2] = utilProperties.getPropValue(
					"propsReportLabels", "toc.topusersincat",
					"ERROR");
			buffer.append(utilProperties.format(tocHdrLbl, p));
			// Copied into a TreeSet so entries appear in sorted key order. The keys must be
			// mutually comparable, or the add throws ClassCastException.
			Set keySet = listhackInterface.getInstance().getCategoryKeys();
			Set keys = new TreeSet();
			keys.addAll(keySet);
			Iterator categoryKeysIterator = keys.iterator();
			while (categoryKeysIterator.hasNext()) {
				CategoryKey catKey = (CategoryKey) categoryKeysIterator
						.next();
				int catKeyId = listhackInterface.getInstance().getCategoryIndex(catKey);
				// The same hit-or-visit rule as the scan above, but checked through groupData per
				// category index.
				if (((!listhackInterface.getInstance().isHitCategory(catKeyId) && ReportBuilder.groupData
						.hasCategoryVisits(catKeyId)) || (listhackInterface.getInstance().isHitCategory(
						catKeyId) && ReportBuilder.groupData.hasCategoryHits(catKeyId)))

						&& ReportBuilder.displayCategoriesPolicy.isCategoryDisplayOn(catKeyId)) {

					p[3] = listhackInterface.getInstance().getCategoryLabel(catKeyId);
					p[4] = getCategoryHtml(listhackInterface.getInstance().getCategoryLabel(catKeyId));
					buffer.append(utilProperties.format(tocEntry, p));
				}
			}
		}

		/*
		 * Footer
		 */ 
		buffer.append(tocFoot);

		return buffer.toString();
	}
	
	/**
	 * <p>
	 * Builds the high level section for the non-supplemental data.
	 * </p>
	 * 
	 * @return columnReportHtml - The html string for the section, or an empty
	 *    string when there is no data.
	 */
	@Override
	public String getReportTypeHtml() {
		StringBuffer buffer = new StringBuffer();
		reportSession.jobMonitor.updateElapsedTime();
		reportSession.jobMonitor.formatMessage(26, new Object[0]);
		reportSession.jobMonitor
				.setProgressPercent(reportSession.jobMonitor.getProgressPercent()
						+ 3);

		// If there is no data, then skip this step.
		if (hasSectionData("NOT Supplemental", 2)) {

			// Collecting is switched off both before and after the build, so it is off on return
			// whether or not a section was built.
			ReportSectionFactory.setCollecting(false);
			
			buffer.append(ReportSectionFactory
					.buildSection(
							reportData.isDetailed(),
							cfgMaster.reportOptions.isIdReportingEnabled(),
							"rbHighLevel",
							ReportSectionFactory.summaryHeaderLabel,
							ReportSectionFactory.summaryHeaderLabel,
							false,
							true,
							true,
							true,
							true,
							ReportSectionFactory.reportTypeAnchor,
							7,
							elementNames,
							elementNumbers,
							elementWidths,
							elementLinks,
							elementFormats,
							elementFlags,
							elementAlignments,
							cfgMaster.getDisplayOptions(),
							elementHeights,
							elementSpans,
							elementColors,
							true,
							99999,
							"",
							ReportSectionFactory.highLevelLayout));

			ReportSectionFactory.setCollecting(false);
		}

		return buffer.toString();
	}
	
	/**
	 * <p>
	 * Builds the high level section for the supplemental data.
	 * </p>
	 * 
	 * @return columnReportHtml - The html string for the section, or an empty
	 *    string when there is no data.
	 */
	@Override
	public String getSupplementalTypeHtml() {
		StringBuffer buffer = new StringBuffer();
		reportSession.jobMonitor.updateElapsedTime();
		reportSession.jobMonitor.formatMessage(19, new Object[0]);
		reportSession.jobMonitor
				.setProgressPercent(reportSession.jobMonitor.getProgressPercent()
						+ 3);

		// If there is no data, then skip this step.
		if (hasSectionData("Supplemental", 2)) {

			ReportSectionFactory.setCollecting(false);
			
			buffer.append(ReportSectionFactory
					.buildSection(
							reportData.isDetailed(),
							cfgMaster.reportOptions.isIdReportingEnabled(),
							"rbHighLevel",
							ReportSectionFactory.summaryHeaderLabel,
							ReportSectionFactory.summaryHeaderLabel,
							false,
							true,
							true,
							true,
							true,
							ReportSectionFactory.supplementalAnchor,
							7,
							elementNames,
							elementNumbers,
							elementWidths,
							elementLinks,
							elementFormats,
							elementFlags,
							elementAlignments,
							cfgMaster.getDisplayOptions(),
							elementHeights,
							elementSpans,
							elementColors,
							false,
							99999,
							"",
							ReportSectionFactory.highLevelLayout));

			ReportSectionFactory.setCollecting(false);
		}

		return buffer.toString();
	}

	
	/**
	 * <p>
	 * Builds the hourly activity section of the site report.
	 * </p>
	 * 
	 * @return siteActivityHtml -The html string for the site activity section,
	 *    or an empty string when there is no data.
	 */
	@Override
	public String getActivityHourlyHtml() {
		StringBuffer buffer = new StringBuffer();
		reportSession.jobMonitor.updateElapsedTime();
		reportSession.jobMonitor.formatMessage(20, new Object[0]);
		reportSession.jobMonitor
				.setProgressPercent(reportSession.jobMonitor.getProgressPercent()
						+ 3);

		// If there is no data, then skip this step.
		if (hasSectionData(2, false)) {
			ReportSectionFactory.setCollecting(false);
			
				// Differs from the high-level sections: 6 columns instead of 7, false for the
				// eighth argument, and noticeText as the note.
				buffer.append(ReportSectionFactory
						.buildSection(
								reportData.isDetailed(),
								cfgMaster.reportOptions.isIdReportingEnabled(),
								"rbHighLevel",
								ReportSectionFactory.summaryHeaderLabel,
								ReportSectionFactory.summaryHeaderLabel,
								false,
								false,
								true,
								true,
								true,
								ReportSectionFactory.activityHourlyAnchor,
								6,
								elementNames,
								elementNumbers,
								elementWidths,
								elementLinks,
								elementFormats,
								elementFlags,
								elementAlignments,
								cfgMaster.getDisplayOptions(),
								elementHeights,
								elementSpans,
								elementColors,
								true,
								99999,
								noticeText,
								ReportSectionFactory.activityHourlyLayout));

			ReportSectionFactory.setCollecting(false);
		}

		return buffer.toString();
	}
	
	/**
	 * <p>
	 * Build a category bandwidth section in the site bandwidth report.
	 * </p>
	 * @param catIndex - The current category index.
	 * @param sectionId -The section id to uniquely identify the nature of the
	 *    section.
	 * @return categorySectionHtml -The html  string for the category
	 *    section.
	 */
	@Override
	public String appendCategorySection(int catIndex, int sectionId) {
		StringBuffer buffer = new StringBuffer();
		// The display check reads ReportBuilder.currentIdIndex, not catIndex.
		if (hasSectionData(catIndex, sectionId, 2)
				&& ReportBuilder.displayCategoriesPolicy
						.isCategoryDisplayOn(ReportBuilder.currentIdIndex)) {
			// catIndex is narrowed to short, so values outside -32768..32767 wrap. The raw name is
			// the anchor; the formatted name is the heading.
			String ANCHOR_KEY = CategoryFormatter.getCategoryName((short)catIndex);
			String headerLabel = CategoryFormatter.formatLabel(CategoryFormatter
					.getCategoryName((short)catIndex)); 
				buffer.append(ReportSectionFactory.buildSection(
						reportData.isDetailed(), 
						cfgMaster.reportOptions.isIdReportingEnabled(), 
						"rbHighLevel", 
						ANCHOR_KEY, 
						headerLabel, 
						false, 
						false, 
						true, 
						true, 
						true, 
						sectionTypeKey, 
						6, 
						elementNames, 
						elementNumbers, 
						elementWidths, 
						elementLinks, 
						elementFormats, 
						elementFlags, 
						elementAlignments, 
						cfgMaster.getDisplayOptions(), 
						elementHeights,
						elementSpans,
						elementColors,
						true,
						99999,
						footnoteText,
						ReportSectionFactory.categoryLayout));
		}
		return buffer.toString();
	}	
	
	/**
	 * <p>
	 * Builds the user bandwidth section of the site bandwidth report.
	 * </p>
	 * 
	 * @return userBandwidthSectionHTML -The html string for the user bytes
	 *    sent and received section.
	 */
	@Override
	public String userBandwidthSection() {
		StringBuffer buffer = new StringBuffer();
		reportSession.jobMonitor.updateElapsedTime();
		reportSession.jobMonitor.formatMessage(24, new Object[0]);
		reportSession.jobMonitor
				.setProgressPercent(reportSession.jobMonitor.getProgressPercent()
						+ 3);

		/*
		 * Skip the section when ID reporting is off or there are no top sites.
		 */
		if (!cfgMaster.reportOptions.isIdReportingEnabled() || !hasTopSites()) {
			return "";
		}

		ReportSectionFactory.setCollecting(false);
					// Built with 0 columns and false as the eleventh argument, unlike the other
					// summary sections.
					buffer.append(ReportSectionFactory
							.buildSection(
									reportData.isDetailed(),
									cfgMaster.reportOptions.isIdReportingEnabled(),
									"rbHighLevel",
									ReportSectionFactory.summaryHeaderLabel,
									ReportSectionFactory.summaryHeaderLabel,
									false,
									true,
									true,
									true,
									false,
									ReportSectionFactory.userBandwidthAnchor,
									0,  //Number Columns
									elementNames,
									elementNumbers,
									elementWidths,
									elementLinks,
									elementFormats,
									elementFlags,
									elementAlignments,
									cfgMaster.getDisplayOptions(),
									elementHeights,
									elementSpans,
									elementColors,
									true,
									99999,
									"",
									ReportSectionFactory.userBandwidthLayout));

		ReportSectionFactory.setCollecting(false);
		
		return buffer.toString();
	}	
	
	@Override
	public String getExtraSectionHtml() {
		return "";
	}
	
	/**
	 * <p>
	 * Adds the accumulated total percentage.
	 * </p>
	 */
	@Override
	public void sortCategoryRows() {
		// Nothing is reordered here. Only the totalPercent field is passed to the accumulator.
		addTotalPercent(totalPercent);
	}
	
	/**
	 * <p>
	 * Update accumulators according to given data.
	 * </p>
	 *
	 * @param currentCatIndex - The current category or grouping index.
	 * @param totalPercent - Percentage to add.
	 */
	@Override
	public void updateValue(int currentCatIndex, double totalPercent) { 
		// The parameter shadows the totalPercent field, and currentCatIndex is not used.
		addTotalPercent(totalPercent);
	}
	
	/**
	 * Record sampled information, where there is a value and a calculated
	 * percentage found.
	 * 
	 * @param catIndex - The general category or grouping index.
	 * @param idIndex - The ID index of the specific URL of interest.
	 * @param value - Value returned by actual record found.
	 * @param percentage - Value as a percentage.
	 */ 
	public void recordSample(Object catIndex, Object idIndex, int value,
			double percentage) {
		// Only idIndex and percentage reach the accumulator; catIndex and value are ignored.
		recordValue(idIndex, percentage);	
	}	
	
	
	/**
	 * <p>
	 * Update the percentage accumulators.
	 * </p>
	 *
	 * @param index The index of the active category.
	 * @param percent The percentage of the active category or grouping.
	 * @param value The value of the entry.
	 * @param range The range to apply.
	 */
	public void recordRange(int index, double percent, int value, double range) {
		// index and value are ignored; only percent and range are applied.
		applyRange(percent, range);
	}


	
	/*
	 * A category has bandwidth data if it counts bytes sent or bytes read.
	 */
	@Override
	public boolean hasBandwidthData (int testIndex){
		// The non-short-circuit | calls both hasBytesSent and hasBytesRead every time; the result
		// equals that of ||.
		return (listhackInterface.getInstance().hasBytesSent(testIndex) | 
				listhackInterface.getInstance().hasBytesRead(testIndex));
	}


	@Override
	public String getName() {
		return siteAnalysisBandwidthKey;
	}
}
