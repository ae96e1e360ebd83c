package unnamed;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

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
		tempGroupMap = new ReportDataMap();
		tempIdMap = new ReportDataMap();
		visibleIdCount = 0;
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
	public String buildReportText(ReportWriter newReportSession, String newReportKey,
			String newReportTitle, String newReportId,
			ReportRequest newReportContext) {

		String newHtmlReportString = "";
		StringBuffer reportString = new StringBuffer();

		/*
		 * For clarity, set some of the essentials.
		 */
		this.reportSession = newReportSession;
		// These fields must be set before clearSortOrder and getGroupDataObject run, since both
		// are handed or read the key and title.
		groupKey = newReportKey;
		groupName = TextUtil.getGroupNameForKey(newReportKey);
		idKey = newReportTitle;
		categoryKey = newReportId;

		/*
		 * Set the current category data source index.
		 */
		clearCurrentIndex();

		/*
		 * Retrieve the data source from the report object that will be used for
		 * getting data for this report.
		 */
		currentGroupData = getGroupDataObject(groupKey, idKey);

		idDataMap = getIdDataObjects(groupKey, idKey);

		// Applied after groupData and dataMap are loaded, so the context acts on this request's
		// data.
		this.loadPolicies(newReportContext);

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
			headerText.append(getReportRequestHtml());
			reportString.append(headerText.toString());
			reportString.append(noDataText.toString());

		} else {	
			/*
			 * Not an empty report; render data into buffers.
			 */
			reportData.recordsWritten = LogDateUtil.nowMillis();
			reportData.elapsedTime = LogDateUtil.formatDuration(
					reportData.recordsRead, reportData.recordsWritten);

			headerText.append(getReportRequestHtml());
			reportString.append(headerText.toString());
			reportString.append(this.getTableOfContents());
			reportString.append(this.getReportHighlightsHtml());
			// userBandwidthSection repeats this check and also returns an empty string when there
			// are no top sites.
			if (cfgMaster.product.hasCategories()) {
				spareText1.append(userBandwidthSection());			
			}
			reportString.append(spareText1.toString());
			// The order of these appends is the order of sections on the page.
			reportString.append(filterText.toString());
			reportString.append(spareText2.toString());
			reportString.append(optionsText.toString());
			reportString.append(spareText3.toString());
			reportString.append(requestText.toString());
			reportString.append(warningText.toString());
			reportString.append(spareText4.toString());	
			reportString.append(hitsText.toString());					
			reportString.append(ungroupedText.toString());
			reportString.append(footerText.toString());
			reportString.append(spareText5.toString());
			reportString.append(spareText6.toString());
		}
		/*
		 * Concatenate the footer onto the report string and return.
		 */
		reportString.append(footnoteText.toString());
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
		hourlyNote = ReportHelper.defaultSectionLabel;

		// One array is reused for all three classification labels, and each getPropValue call
		// reads params[0] as it stands at that moment.
		Object[] params = new Object[] { "" };

		catActLabel = utilProperties.getPropValue(
				"propsReportLabels", "catBytesRead", "ERROR");
		topIdActLabel = utilProperties.getPropValue(
				"propsReportLabels", "topIdBytesRead", "ERROR");
		params[0] = ReportConstants
				.getClassificationLabel(ReportConstants.getAcceptableKey());
		classificationActLabel = utilProperties
				.getPropValue("propsReportLabels",
						"classificationBytesRead",
						"ERROR_classificationBytesRead", params);
		params[0] = ReportConstants
				.getClassificationLabel(ReportConstants.getUnacceptableKey());
		classificationActLabelB = utilProperties
				.getPropValue("propsReportLabels",
						"classificationBytesRead",
						"ERROR_classificationBytesRead", params);
		params[0] = ReportConstants
				.getClassificationLabel(ReportConstants.getNeutralKey());
		// Without ID reporting, the third label ignores the formatted category label C set just
		// above.
		if (!cfgMaster.product.hasCategories()) {
			params[0] = "Individual Category";
		}
		classificationActLabelC = utilProperties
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
		p[3] = ReportHelper.userBandwidthAnchor;
		// Text to the right of report section (corresponds to TOC heading).
		p[4] = ReportHelper.userBandwidthAnchor;
		buffer.append(utilProperties.format(tocEntry, p));

		p[3] = ReportHelper.reportTypeAnchor;
		p[4] = ReportHelper.reportTypeAnchor;
		buffer.append(utilProperties.format(tocEntry, p));

		p[3] = ReportHelper.activityHourlyAnchor;
		p[4] = ReportHelper.activityHourlyAnchor;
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
		p[3] = ReportHelper.hourlyInfoAnchor;
		// Text to the right of report section (corresponds to TOC heading).
		p[4] = ReportHelper.hourlyInfoAnchor;
		buffer.append(utilProperties.format(tocEntry, p));

		p[3] = ReportHelper.defaultSectionLabel;
		p[4] = ReportHelper.defaultSectionLabel;
		buffer.append(utilProperties.format(tocEntry, p));

		// Check whether any displayed category has data.
		boolean foundCategories = false;
		// A category counts as present if it is displayed and has hits (for hit categories) or
		// visits (for all others). The scan stops at the first one found.
		Iterator i1 = ReportBuilder.currentGroupData.getCategoryEntries()
				.iterator();
		while (i1.hasNext()) {
			Map.Entry entry = (Map.Entry) i1.next();
			int catKey = ((Integer) entry.getKey()).intValue();
			CategoryData cat = (CategoryData) entry.getValue();

			if (((!listhackInterface.getInstance().isSupplemental(
					catKey) && cat.hasVisits()) || (listhackInterface.getInstance().isSupplemental(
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
			Vector keySet = listhackInterface.getInstance().getCategoryNames();
			Set keys = new TreeSet();
			keys.addAll(keySet);
			Iterator categoryKeysIterator = keys.iterator();
			while (categoryKeysIterator.hasNext()) {
				String catKey = (String) categoryKeysIterator
						.next();
				int catKeyId = listhackInterface.getInstance().getIndexByName(catKey);
				// The same hit-or-visit rule as the scan above, but checked through groupData per
				// category index.
				if (((!listhackInterface.getInstance().isSupplemental(catKeyId) && ReportBuilder.currentGroupData
						.hasCategoryVisits(catKeyId)) || (listhackInterface.getInstance().isSupplemental(
						catKeyId) && ReportBuilder.currentGroupData.hasCategoryHits(catKeyId)))

						&& ReportBuilder.displayCategoriesPolicy.isCategoryDisplayOn(catKeyId)) {

					p[3] = listhackInterface.getInstance().getNameAt(catKeyId);
					p[4] = formatCategoryLabelFromKey(listhackInterface.getInstance().getNameAt(catKeyId));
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
		if (collectTopCategories("NOT Supplemental", 2)) {

			// Collecting is switched off both before and after the build, so it is off on return
			// whether or not a section was built.
			ReportHelper.setCollecting(false);
			
			buffer.append(ReportHelper
					.buildSummaryTable(
							reportData.isAbuse(),
							cfgMaster.product.hasCategories(),
							"rbHighLevel",
							ReportHelper.summaryHeaderLabel,
							ReportHelper.summaryHeaderLabel,
							false,
							true,
							true,
							true,
							true,
							ReportHelper.reportTypeAnchor,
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
							true,
							99999,
							"",
							ReportHelper.highLevelLayout));

			ReportHelper.setCollecting(false);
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
		if (collectTopCategories("Supplemental", 2)) {

			ReportHelper.setCollecting(false);
			
			buffer.append(ReportHelper
					.buildSummaryTable(
							reportData.isAbuse(),
							cfgMaster.product.hasCategories(),
							"rbHighLevel",
							ReportHelper.summaryHeaderLabel,
							ReportHelper.summaryHeaderLabel,
							false,
							true,
							true,
							true,
							true,
							ReportHelper.supplementalAnchor,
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
							ReportHelper.highLevelLayout));

			ReportHelper.setCollecting(false);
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
		if (collectTopIds(2, false)) {
			ReportHelper.setCollecting(false);
			
				// Differs from the high-level sections: 6 columns instead of 7, false for the
				// eighth argument, and noticeText as the note.
				buffer.append(ReportHelper
						.buildSummaryTable(
								reportData.isAbuse(),
								cfgMaster.product.hasCategories(),
								"rbHighLevel",
								ReportHelper.summaryHeaderLabel,
								ReportHelper.summaryHeaderLabel,
								false,
								false,
								true,
								true,
								true,
								ReportHelper.activityHourlyAnchor,
								6,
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
								ReportHelper.hourlyNoteLabel,
								ReportHelper.activityHourlyLayout));

			ReportHelper.setCollecting(false);
		}

		return buffer.toString();
	}
	
	/**
	 * <p>
	 * Build a category bandwidth section in the site bandwidth report.
	 * </p>
	 * @param reportTypeIndex - The classification index of the section.
	 * @param catIdNum - The category index.
	 * @return categorySectionHtml -The html  string for the category
	 *    section.
	 */
	@Override
	public String getInfoPerCategoryHtml(int reportTypeIndex, int catIdNum) {
		StringBuffer buffer = new StringBuffer();
		// The display check reads the category index, as the table of contents does.
		if (collectCategoryInfo(reportTypeIndex, catIdNum, 2)
				&& ReportBuilder.displayCategoriesPolicy
						.isCategoryDisplayOn(catIdNum)) {
			// reportTypeIndex is narrowed to short, so values outside -32768..32767 wrap. The raw name is
			// the anchor; the formatted name is the heading.
			String ANCHOR_KEY = ReportConstants.getClassificationKey((short)reportTypeIndex);
			String headerLabel = ReportConstants.getClassificationLabel(ReportConstants
					.getClassificationKey((short)reportTypeIndex)); 
				buffer.append(ReportHelper.buildSummaryTable(
						reportData.isAbuse(), 
						cfgMaster.product.hasCategories(), 
						"rbHighLevel", 
						ANCHOR_KEY, 
						headerLabel, 
						false, 
						false, 
						true, 
						true, 
						true, 
						categoryLinkName, 
						6, 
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
						categoryLabel,
						ReportHelper.categoryLayout));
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
		if (!cfgMaster.product.hasCategories() || !hasTopSites()) {
			return "";
		}

		ReportHelper.setCollecting(false);
					// Built with 0 columns and false as the eleventh argument, unlike the other
					// summary sections.
					buffer.append(ReportHelper
							.buildSummaryTable(
									reportData.isAbuse(),
									cfgMaster.product.hasCategories(),
									"rbHighLevel",
									ReportHelper.summaryHeaderLabel,
									ReportHelper.summaryHeaderLabel,
									false,
									true,
									true,
									true,
									false,
									ReportHelper.userBandwidthAnchor,
									0,  elementNames,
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
									ReportHelper.userBandwidthLayout));

		ReportHelper.setCollecting(false);
		
		return buffer.toString();
	}	
	
	@Override
	public String buildExtraSection() {
		return "";
	}
	
	/**
	 * <p>
	 * Adds the accumulated total percentage.
	 * </p>
	 */
	@Override
	public void flushTotals() {
		// Nothing is reordered here. Only the totalPercent field is passed to the accumulator.
		addDoubleRow(totalPercent);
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
	public void addCategoryTotals(int currentCatIndex, double totalPercent) { 
		// The parameter shadows the totalPercent field, and currentCatIndex is not used.
		addDoubleRow(totalPercent);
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
	public void addCategoryTotalsRow(Object catIndex, Object idIndex, int value,
			double percentage) {
		// Only idIndex and percentage reach the accumulator; catIndex and value are ignored.
		addRangeFromDouble(idIndex, percentage);	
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
	public void addCategoryCounts(int index, double percent, int value, double range) {
		// index and value are ignored; only percent and range are applied.
		addRangeDoublePair(percent, range);
	}


	
	/*
	 * A category has bandwidth data if it counts bytes sent or bytes read.
	 */
	@Override
	public boolean hasCategoryData (int testIndex){
		// The list keeps no bytes flags per category: the bytes counted for it in the report say.
		return (reportData.processor.getOverallStats().getCategoryBytes(testIndex) > 0D);
	}


	@Override
	public String getName() {
		return siteAnalysisBandwidthKey;
	}
}
