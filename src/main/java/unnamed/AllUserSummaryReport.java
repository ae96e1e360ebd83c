/*
 * Builds the all-user summary report: one table row per id in the group, giving that id's
 * acceptable, unacceptable and neutral visit counts and its total visits, followed by a total row
 * for the whole group. buildReportText calls buildReportBuffers, which fills the header, table and
 * appendix buffers. The table comes from buildAllUserSection, which uses loadAllUserSummary, and
 * that in turn sums visits per classification through countVisits. The steps share inherited
 * buffers and the element vectors, plus the static ReportBuilder.sortedIds array, so the lists
 * must be loaded before createSection reads them.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import wc.cf.server.cfsCfgMaster;
import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;
import wc.utils.utilProperties;

/** All User Summary Report Builder. */
public class AllUserSummaryReport extends ReportBuilder {
	private static String reportKey = "rbAllUserSummary";
	/**
	 * Caps how many sorted ids are read for rows; ids past the first 10000 get no row of their own
	 * but still count in the total row.
	 */
	private static int MAX_ROWS = 10000;
	
	/** Constructor. */
	public AllUserSummaryReport(ReportSettings inSettings, cfsCfgMaster inMaster){
		this.reportData = inSettings;
		this.cfgMaster = inMaster;
		this.tempGroupMap = new ReportDataMap();
		this.tempIdMap = new ReportDataMap();
		this.visibleIdCount = 0;
		// Each build of this report uses a row count of 25.
		this.reportData.rowCount = 25;
		initReportStrings();
		this.sampleReport = false;
	}

	/** Gets HTML Parts and Assembles them Into a Page. */
	@Override
	public String buildReportText(ReportWriter inSession, String inKey, String inId, String inEntry, ReportRequest inContext) {
		String methodName = "";
		StringBuffer buf = new StringBuffer();
		this.reportSession = inSession;
		this.groupKey = inKey;
		this.groupName = TextUtil.getGroupNameForKey(inKey);
		this.idKey = inId;
		this.categoryKey = inEntry;
		this.clearCurrentIndex();
		this.currentGroupData = getGroupDataObject(groupKey, idKey);
		this.idDataMap = getIdDataObjects(groupKey, idKey);
		loadPolicies(inContext);
		// A false result means the group had no data, so only the header and the no-data text are
		// emitted.
		if (!buildReportBuffers()) {
			this.reportData.recordsWritten = LogDateUtil.nowMillis();
			this.reportData.elapsedTime = LogDateUtil.formatDuration(this.reportData.recordsRead, this.reportData.recordsWritten);
			headerText.append(this.getReportRequestHtml());
			buf.append(headerText.toString());
			buf.append(noDataText.toString());
		} else {
			this.reportData.recordsWritten = LogDateUtil.nowMillis();
			this.reportData.elapsedTime = LogDateUtil.formatDuration(this.reportData.recordsRead, this.reportData.recordsWritten);
			headerText.append(this.getReportRequestHtml());
			buf.append(headerText.toString());
			buf.append(this.getTableOfContents());
			buf.append(this.getReportHighlightsHtml());
			spareText1.append(this.getSubtitle());
			buf.append(spareText1.toString());
			// spareText2 holds the all-user table that buildReportBuffers built.
			buf.append(spareText2.toString());
			buf.append(footerText.toString());
		}
		buf.append(footnoteText.toString());
		return buf.toString();
	}

	/** Gets All User Visits By An Ordered Set Of Categories. */
	@Override
	public boolean buildReportBuffers(){
		String methodName = "getBuffersOfInformation";
		boolean hasData = true;
		this.setFootnote();
		this.resetBuffers();
		this.resetSummaryBuckets();

		if (logging.getInstance().pminReady())
			logging.getInstance().pmin(reportKey,
										methodName,
										"current:Group,ID(" + groupName + "," + idKey + ")...");

		// add report request panel
		headerText.append(getReportTypeTitle(reportData.getReportType()));

		// add intro customer text
		headerText.append(this.getCustomerTextHtml());

		// add intro text
		headerText.append(this.getEvalInfoHtml(cfgMaster.evaluationMode));

		// add footnote sample if appropriate
		headerText.append(footnoteSample);

		// add footnotes if appropriate
		headerText.append(this.getFootnoteBuffer());
		
		// With no data, the table and appendix are skipped, but the footer and addUngroupedIds
		// still run, so every build ends the same way.
		if (hasNoData()) {
			hasData = false;
			if (logging.getInstance().pminReady())
				logging.getInstance().pmin(reportKey,
											methodName,
											"no data for the group(" + groupName + ")");
		} else {
			// The progress message is set before the table work, so the monitor shows it while
			// rows are built.
			reportSession.jobMonitor.setMessageIndex(13);
			spareText2.append(buildAllUserSection());
			footerText.append(this.getAppendixHtml());
		}
		footnoteText.append(ReportHelper.getFooter());
		this.addUngroupedIds();
		return hasData;
	}

	/** Gets Report Table Of Contents. */
	@Override
	public String getTableOfContents() {
		StringBuffer buf = new StringBuffer();

		// update elapsed time before any progress is reported
		reportSession.jobMonitor.updateElapsedTime();

		// Each call adds 3 to the job's progress percent after posting message 17.
		reportSession.jobMonitor.formatMessage(17, new Object[0]);
		reportSession.jobMonitor.setProgressPercent(reportSession.jobMonitor.getProgressPercent() + 3);
		String header = utilProperties.getPropValue("rbTableOfContents","header","ERROR:rbTableOfContents:header");
		String label = utilProperties.getPropValue("rbTableOfContents","label","ERROR:rbTableOfContents:label");
		String links = utilProperties.getPropValue("rbTableOfContents","data","ERROR:rbTableOfContents:data");
		String footer = utilProperties.getPropValue("rbTableOfContents","footer","ERROR:rbTableOfContents:footer");
		// Slots 0 and 1 hold the header and label text, and slot 2 holds the prompt. Slots 3 and 4
		// are overwritten for each link, so the same array formats every entry.
		Object[] msgArgs = new Object[5];
		this.resetReportLists();
		msgArgs[0] = utilProperties.getPropValue("propsReportLabels","toc.header","ERROR");
		msgArgs[1] = utilProperties.getPropValue("propsReportLabels","toc.label","ERROR");
		buf.append(utilProperties.format(header, msgArgs));
		msgArgs[2] = "Please Select";
		buf.append(utilProperties.format(label, msgArgs));
		// The contents hold exactly two links: the all-user summary and the default section.
		msgArgs[3] = ReportBuilder.allUserSummaryLabel;
		msgArgs[4] = ReportBuilder.allUserSummaryLabel;
		buf.append(utilProperties.format(links, msgArgs));
		msgArgs[3] = ReportHelper.defaultSectionLabel;
		msgArgs[4] = ReportHelper.defaultSectionLabel;
		buf.append(utilProperties.format(links, msgArgs));
		// add footer
		buf.append(footer);
		return buf.toString();
	}

	/** Gets All User Visits By An Ordered Set Of Categories. */
	public String buildAllUserSection(){
		StringBuffer buf = new StringBuffer();
		// When loading finds nothing, the section is an empty string.
		if (loadAllUserSummary()){
			// The vectors are used for different columns here: elementNumbers holds acceptable
			// counts, elementPercentValues holds unacceptable counts, elementBytes holds neutral
			// counts and elementTotals holds total visits.
			buf.append(ReportHelper.createSection(reportKey,
												ReportHelper.SECTION_TABLE,
												utilProperties.getPropValue("propsGlobalStrings", "global.allUserVisitsByClassification", "ERROR"),
												utilProperties.getPropValue("propsGlobalStrings", "global.visitsByClassification", "ERROR"),
												"NOT_USED", "NOT_USED",
												cfgMaster.getDisplayUnits(),
												elementNames,
												elementNumbers,
												elementPercentValues,
												elementBytes,
												elementTotals,
												true, "",
												interactiveLinks));
		}
		return buf.toString();
	}
	
	/** Gets and Count Content For a Groups All User Visits By An Ordered Set of Categries. 
	* Returns: true if values loaded, else false.
	*/
	public boolean loadAllUserSummary(){
		String methodName = "getAllUserSummary";
		boolean hasData = false;
		this.currentGroup = this.currentGroupData;
		// Groups without total visits produce no lists, and the method returns false.
		if(this.currentGroup.hasTotalVisits()){
			if (logging.getInstance().pminReady())
				logging.getInstance().pmin(reportKey,
											methodName,
											"YES \"All User Summary\" for the Group(" + groupName + ")");
			this.resetReportLists();
			// These three vectors are replaced on every load, so rows never carry over from a
			// previous build.
			elementPercentValues = new Vector();
			elementBytes = new Vector();
			elementTotals = new Vector();

			// load the group entries and their visit totals
			int j = 0;
			idSource = idDataMap;
			// sortedIds and rowCounts are sized to the id map and filled in step, with each id
			// object paired with its total visits.
			ReportBuilder.sortedIds = new GroupDataObject[idSource.size()];
			rowCounts = new int[idSource.size()];
			Enumeration e = idSource.keys();
			Enumeration es = idSource.elements();
			// Keys and values are walked together only to stay in step; the key is discarded and
			// only the value object is kept.
			while (e.hasMoreElements() & es.hasMoreElements()) {
				e.nextElement();
				currentIdObject = (GroupDataObject) es.nextElement();
				ReportBuilder.sortedIds[j] = currentIdObject;
				rowCounts[j++] = currentIdObject.getTotalVisits();
			}

			// The ids are sorted before rows are taken, so the MAX_ROWS cap applies to the sorted
			// order.
			this.sortGroupDataObjects(1);
			this.visibleIdCount = 0;
			int totalTops = 0;
			for (int i = 0; i < rowCounts.length && i < MAX_ROWS; i++) {
				GroupDataObject thisGroup = ReportBuilder.sortedIds[i];
				// Ids with zero visits are skipped and not counted in visibleIdCount. For example,
				// totals 5, 0 and 2 give two id rows and then the total row.
				if (thisGroup.getTotalVisits() > 0) {
					elementNames.addElement(buildDisplayFullName(thisGroup.getName(),
																		buildDisplayId(thisGroup.getName(),
																						thisGroup.getIdCounter())));
					this.addSiteLink(thisGroup.getName(),
										buildDisplayId(thisGroup.getName(),
														thisGroup.getIdCounter()));
					// add values based on this group
					elementNumbers.addElement(new Integer(countVisits(ReportConstants.getAcceptableKey(),
																					thisGroup)));
					elementPercentValues.addElement(new Integer(countVisits(ReportConstants.getUnacceptableKey(),
																					thisGroup)));
					elementBytes.addElement(new Integer(countVisits(ReportConstants.getNeutralKey(),
																					thisGroup)));
					elementTotals.addElement(new Integer(thisGroup.getTotalVisits()));
					visibleIdCount++;
				}
			}

			// add the total row
			elementNames.addElement(ReportHelper.TOTAL_LABEL);
			this.addInteractiveLink(ReportHelper.TOTAL_LABEL);

			// add resolved values from groupData
			elementNumbers.addElement(new Integer(countVisits(ReportConstants.getAcceptableKey(),
																			this.currentGroupData)));
			elementPercentValues.addElement(new Integer(countVisits(ReportConstants.getUnacceptableKey(),
																			this.currentGroupData)));
			elementBytes.addElement(new Integer(countVisits(ReportConstants.getNeutralKey(),
																			this.currentGroupData)));
			elementTotals.addElement(new Integer(this.currentGroupData.getTotalVisits()));

			// The total row was just added, so this is true whenever the group has total visits.
			if (elementNames.size() > 0)
				hasData = true;
		} else{
			if (logging.getInstance().pminReady())
				logging.getInstance().pmin(reportKey,
											methodName,
											"NO \"Activity Top Ids\" for the Group(" + groupName + ")");
		}
		return hasData;
	}

	/** Gets Total Visits for a Category Key in a GroupDataObject. 
	* Returns: Total Number of Visits for The Group.
	*/
	private int countVisits(String inCatKey, GroupDataObject inData) {
		// Sums visits over the category entries whose classification matches inCatKey. For
		// example, entries 10 with 4 visits and 11 with 3 visits, where only 10 is classified
		// under that key, give 4.
		int keyId = ReportConstants.getClassificationIndex(inCatKey);
		int total = 0;
		int catId;
		CategoryData catData;
		Iterator it;
		Map.Entry entry;
		for (it = inData.getCategoryEntries().iterator(); it.hasNext(); ) {
			entry = (Map.Entry) it.next();
			catId = ((Integer) entry.getKey()).intValue();
			catData = (CategoryData) entry.getValue();
			if (keyId == listhackInterface.getInstance().getClassification(catId)) {
				total += catData.getVisits();
			}
		}
		return total;
	}

	/** Gets Notes For the Report Appendix. */
	@Override
	public String getAppendixNotes() {
		StringBuffer buf = new StringBuffer();
		Object[] msgArgs = new Object[4];
		// The appendix template gets the default section label, two property notes (the second
		// uses the retention setting) and a fixed web address.
		msgArgs[0] = ReportHelper.defaultSectionLabel;
		msgArgs[1] = utilProperties.getPropValue("propsReportLabels","appendix.note.2","ERROR");
		msgArgs[2] = utilProperties.getPropValue("propsReportLabels","appendix.note.4","ERROR",cfgMaster.getRetentionSetting());
		msgArgs[3] = "http://www.reports.example/cgi-bin/page?redirect=1006";
		buf.append(utilProperties.getPropValue(reportKey, "appendix","ERROR",msgArgs));
		return buf.toString();
	}

	/** Gets the Report Name. */
	@Override
	public String getName() {
		return reportKey;
	}
}
