/*
 * Builds the acceptable-use report page by binding the session, group, id and category keys to
 * inherited fields and loading the group data, id data and policies for them. It then runs the
 * inherited buffer builder and joins the filled buffers into one HTML string. A page with no data
 * gets only the header and no-data text, and the footnote buffer closes every page.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;

public class AcceptableUseReport extends ReportBuilder {
	/**
	 * Returned by getName as this report's identifying key.
	 */
	private static String reportKey = "rbAcceptable";

	/** Constructor. */
	public AcceptableUseReport(ReportSettings inSettings, cfsCfgMaster inMaster){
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
		// The selected index is cleared before the group and id lookups below, which may depend on
		// it.
		this.clearCurrentIndex();
		this.currentGroupData = getGroupDataObject(groupKey, idKey);
		this.idDataMap = getIdDataObjects(groupKey, idKey);
		loadPolicies(inContext);
		// buildReportBuffers fills the text buffers and returns false when there is nothing to
		// show, which selects the short header-plus-no-data page.
		if (!buildReportBuffers()) {
			// The finish time is stored in recordsWritten, and the elapsed text is formatted
			// between recordsRead and that time.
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
			buf.append(warningText.toString());
			buf.append(hitsText.toString());
			buf.append(filterText.toString());
			buf.append(requestText.toString());
			buf.append(footerText.toString());
		}
		buf.append(footnoteText.toString());
		return buf.toString();
	}

	/** Gets Report Subtitle. */
	@Override
	public String getSubtitle() {
		// The subtitle is always empty, so spareText1 gains nothing from it.
		StringBuffer buf = new StringBuffer();
		return buf.toString();
	}

	/** Gets the Report Name. */
	@Override
	public String getName() {
		return reportKey;
	}

}
