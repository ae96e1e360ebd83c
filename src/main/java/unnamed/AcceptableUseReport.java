package unnamed;

import wc.cf.server.cfsCfgMaster;

/**
 * Report with a fixed name. Its sections come from buffers filled by buildReportBuffers.
 */
public class AcceptableUseReport extends ReportBuilder {
	private static String reportKey = "rbAcceptable";

	/** Constructor. */
	public AcceptableUseReport(ReportSettings inSettings, cfsCfgMaster inMaster){
		this.reportData = inSettings;
		this.cfgMaster = inMaster;
		this.primaryMap = new ReportDataMap();
		this.secondaryMap = new ReportDataMap();
		this.nonEmptyCount = 0;
		// This writes to the settings object passed in, so the caller's settings also see a row
		// count of 25.
		this.reportData.rowCount = 25;
		initReportStrings();
		this.sampleReport = false;
	}

	/** Gets HTML Parts and Assembles them Into a Page. */
	@Override
	public String renderPage(ReportWriter inSession, String inKey, String inId, String inEntry, ReportContext inContext) {
		String methodName = "";
		StringBuffer buf = new StringBuffer();
		this.reportSession = inSession;
		this.groupKey = inKey;
		this.groupName = TextUtil.getGroupNameForKey(inKey);
		this.groupId = inId;
		this.entryKey = inEntry;
		this.clearSortOrder();
		this.groupData = findGroupData(groupKey, groupId);
		this.groupEntries = buildGroupEntries(groupKey, groupId);
		// The context is applied after group data and entries are loaded and before the buffers
		// are built from them.
		applyContext(inContext);
		if (!buildReportBuffers()) {
			// Elapsed time runs from recordsRead to this stamp. Both are set before the request
			// panel is appended to the header.
			this.reportData.recordsWritten = LogDateUtil.nowMillis();
			this.reportData.elapsedTime = LogDateUtil.formatDuration(this.reportData.recordsRead, this.reportData.recordsWritten);
			headerBuffer.append(this.getReportRequestHtml());
			buf.append(headerBuffer.toString());
			buf.append(footerBuffer.toString());
		} else {
			this.reportData.recordsWritten = LogDateUtil.nowMillis();
			this.reportData.elapsedTime = LogDateUtil.formatDuration(this.reportData.recordsRead, this.reportData.recordsWritten);
			headerBuffer.append(this.getReportRequestHtml());
			buf.append(headerBuffer.toString());
			buf.append(this.getTableOfContents());
			buf.append(this.getReportHighlightsHtml());
			subtitleBuffer.append(this.getSubtitle());
			buf.append(subtitleBuffer.toString());
			buf.append(activityBuffer.toString());
			buf.append(volumeBuffer.toString());
			buf.append(customerBuffer.toString());
			buf.append(emailBuffer.toString());
			buf.append(appendixBuffer.toString());
		}
		// The closing markup is appended whether or not data was found.
		buf.append(closingBuffer.toString());
		return buf.toString();
	}

	/** Gets Report Subtitle. */
	@Override
	public String getSubtitle() {
		// This always returns an empty string, so the subtitle buffer gains nothing from it.
		StringBuffer buf = new StringBuffer();
		return buf.toString();
	}

	/** Gets the Report Name. */
	@Override
	public String getName() {
		return reportKey;
	}

}
