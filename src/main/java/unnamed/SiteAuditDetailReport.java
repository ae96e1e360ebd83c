package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;

import wc.cf.server.cfsCfgMaster;
import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;
import wc.utils.utilProperties;

/**
 * Audit detail for one site, reusing the user audit detail report with the current category index
 * taken from the report id.
 */
public class SiteAuditDetailReport extends
		UserAuditDetailReport2 {

	private static String siteAuditDetailKey = "rbSiteAuditDetail";
	/**
	 * Creates a site audit info report.
	 * 
	 * @param newReportData
	 *            The data source for the report generator.
	 * @param newCfgMaster
	 *            The configuration master.
	 */
	public SiteAuditDetailReport(ReportSettings newReportData, cfsCfgMaster newCfgMaster) {
		super(newReportData, newCfgMaster);
	}

	/**
	 * Sets our reset flag and creates a new buffer for data each time.
	 */
	@Override
	public void resetBuffer() {
		// resetPending makes the next onUrlAdded skip its separator.
		resetPending = true;
		buffer = new StringBuffer();
	}

	/**
	 * Adds a separator between entries and the entry label when it differs
	 * from the key.
	 * 
	 * @param catKey
	 *            String category key
	 */
	@Override
	public void onUrlAdded(String catKey) {
		// The first entry after a reset gets no rule; each later entry is preceded by one.
		if (resetPending) {
			resetPending = false;
		} else {
			buffer.append("<HR COLOR=navy SIZE=1px>");
		}

		String entryLabel = TextUtil.getEntryLabel(catKey);
		// The label is written only when it differs from the key.
		if (!entryLabel.equals(catKey)){
			buffer.append(entryLabel);
		    buffer.append("<BR>"); 
			}
		}

	/*
	*  Overridden so files are not deleted until done with report; only logs.
	*  @param tmpFileStr				The temporary file.
	*
	****/
	@Override
	public boolean deleteTempFile(String tmpFileStr) {
		
		// Nothing is deleted, yet true is returned, so callers treat the file as handled while it
		// stays on disk.
		if (logging.getInstance().pminReady()){
			logging.getInstance().pmin(siteAuditDetailKey,"deleteTempFile", "DO NOT DELETE YET(" + FileUtil.getDisplayPath(tmpFileStr) + ")" );
		}
		return true;
	}

	/**
	 * @return String
	 */
	@Override
	public String getForIdLabel() {
		return utilProperties.getPropValue(
				"propsReportLabels", "forCategory",
				"For Category");
	}

	@Override
	public String getForIdValue() {
		return getCategoryNameFromKey(categoryKey);
	}

	@Override
	public boolean isCurrentIndex(int idIndex) {
		boolean matches = false;
		if (idIndex == ReportBuilder.currentIdIndex) {
			matches = true;
		}
		return matches;
	}

	/**
	 * Sets the current category index from the report id.
	 */
	@Override
	public void clearCurrentIndex() {
		// Ignores any sort state. It only sets the current category index from
		// categoryKey.
		setCurrentIndex(listhackInterface.getInstance().getIndexByName(categoryKey));
	}

	/**
	 * This sets the current category index from the report id.
	 * 
	 * @param newIdIndex
	 *            Ignored; the index is looked up from the report id.
	 */
	@Override
	public void setCurrentIndex(int newIdIndex) {
		// The argument is never used; the index always comes from the report id.
		ReportBuilder.currentIdIndex = listhackInterface.getInstance().getIndexByName(
				categoryKey);
	}

	@Override
	public String userBandwidthSection() {
		return "";
	}

	/**
	 * This report has no report type section.
	 * 
	 * @return An empty string.
	 */
	@Override
	public String getReportTypeHtml() {
		return "";
	}

	/**
	 * This will return a group data object with a particular grouping key,
	 * or null if group was not found
	 * 
	 * @param groupKey
	 *            the group key.
	 * @param id
	 *            the URL.
	 */
	@Override
	public GroupDataObject getGroupDataObject(String groupKey, String id) {
		// Stays null when the data map is empty, and callers receive null.
		GroupDataObject groupData = null;

		ReportDataMap dataMap = getIdDataObjects(groupKey, id);

		if (dataMap.size() >= 1) {	
			// Build one group data object keyed by the site.
			groupData = new GroupDataObject();
			groupData.setReported(true);
			groupData.setGroupKey(groupKey);
			groupData.setName(groupKey);
			groupData.setId(groupKey);

			// Copy the current category data from each entry into it.

			Enumeration e1 = dataMap.keys();
			Enumeration e2 = dataMap.elements();
			String key = "";
			GroupDataObject groupData1 = null;
			while (e1.hasMoreElements() && e2.hasMoreElements()) {
				key = (String) e1.nextElement();
				groupData1 = (GroupDataObject) e2.nextElement();
				// copyCategory reads ReportBuilder.currentIdIndex, so that index must already be
				// set (clearSortOrder sets it).
				groupData = groupData1.copyCategory(
						ReportBuilder.currentIdIndex, groupData, groupData1);
			}
		}

		if (groupData != null) {
			if (logging.getInstance().pminReady()){
				logging.getInstance().pmin(siteAuditDetailKey, "getGroupDataObject", groupKey + "," + id + ":found:" + groupData.toString());
			}			
		}
		else {
			if (logging.getInstance().pminReady()){
				logging.getInstance().pmin(siteAuditDetailKey, "getGroupDataObject", groupKey + "," + id + ":no group object found." );
			}	
		}
		return groupData;
	}

	/**
	 * This will build the time highlights table, and setting the elapsed time
	 * item.
	 */
	@Override
	public boolean getTimeHighlightsFlag() {
		resetReportLists();
		
		// This local shadows the utilProperties class, so the calls below go through this
		// instance.
		utilProperties utilProperties = new utilProperties(
				"propsReportLabels" );
		
		addName(utilProperties.getString(
				"timeToCreateReportLabel", "Time To Create Report"));
		addValue(reportData.elapsedTime);
		addInteractiveLink("Data");

		addName("Data Source");
		addValue( getDataSourceLabel());
		addInteractiveLink("Data");

		/*
		 * Show the record totals while the worker builds the report (it is busy then).
		 */
		if (reportSession.workerHandler.isBusy() && !cfgMaster.isImportedDataEnabled()){
			/*
			 * Bytes read is skipped when any log file data is non-ASCII.
			 */
			if (!cfgMaster.xmgr.anyNonAsciiLogfileData()) {
				addName(utilProperties.getString(
						"totalBytesReadForReportLabel", "Total Bytes Read For Report") );
				addValue(StringUtil.formatCount( reportData.totalRecords, Locale.getDefault() ));
				addInteractiveLink("Data");
			}			
			/*
			 * Newly added items are all of type "Data".
			 */
			addName(utilProperties.getString(
					"totalRecordsReadForReportLabel", "Total Records Read For Report/Not Used") );
			addValue(StringUtil.formatCount(reportData.processor.totalRecords, Locale.getDefault()) +
					" / " + 
					StringUtil.formatCount(reportData.processor.unusedRecords, Locale.getDefault()));
			addInteractiveLink("Data");
			
			addName(utilProperties.getString(
					"totalRecordsWithErrorsLabel", "Total Records With Errors" ));
			addValue(StringUtil.formatCount(reportData.processor.unusedParse, Locale.getDefault()));
			addInteractiveLink("Data");
		}
		// Always true, whether or not the record totals were added.
		return true;
	}

	/**
	 * Builds the header string for the report.
	 * 
	 * @param repType
	 *            The report type key for the specific report page.
	 */
	@Override
	public String buildHeader(String repType) {
		utilProperties.getPropValue(repType, "userAuditDetail",
				"User Audit Details");

		Object[] p = new Object[4];
		p[0] = "Audit Details";
		p[1] = "for";
		p[2] = "Web Sites";
		// Process stage takes precedence over finish stage; otherwise the header is single-line.
		p[3] = "SingleLine";

		if (reportData.isStageProcess()) {
			p[3] = "MultipleLine";
		} else if (reportData.isStageFinish()) {
			p[3] = "TextOnly";
		}

		return utilProperties.getPropValue("rbUserAudit", "header",
				"ERROR_rbUserAudit:header", 
				p);
	}

	/**
	 * Produces the table of contents with a sorted link per selected site.
	 * 
	 * @return The HTML string for the table of contents.
	 */
	@Override
	public String getTableOfContents() {
		StringBuffer tocHtml = new StringBuffer();
		reportSession.jobMonitor.updateElapsedTime();
		reportSession.jobMonitor.formatMessage(17, new Object[0]);
		reportSession.jobMonitor
				.setProgressPercent(reportSession.jobMonitor
						.getProgressPercent()
						+ 3);

		String tocHdr = utilProperties
				.getPropValue("rbTableOfContents", "header",
						"ERROR:rbTableOfContents:header");
		String tocHdrLbl = utilProperties.getPropValue("rbTableOfContents",
				"label", "ERROR:rbTableOfContents:label");
		String tocEntry = utilProperties.getPropValue("rbTableOfContents",
				"data", "ERROR:rbTableOfContents:data");

		String tocFoot = utilProperties
				.getPropValue("rbTableOfContents", "footer",
						"ERROR:rbTableOfContents:footer");
		Object[] p = new Object[5];

		// Make sure list data is current.
		resetReportLists();

		/*
		 * Header
		 */
		p[0] = utilProperties.getPropValue(
				"propsReportLabels", "toc.header", "ERROR");
		p[1] = utilProperties.getPropValue(
				"propsReportLabels", "toc.label", "ERROR");
		tocHtml.append(utilProperties.format(tocHdr, p));

		// Category section
		p[2] = "Please Select";
		tocHtml.append(utilProperties.format(tocHdrLbl, p));

		ArrayList newURLList = new ArrayList();

		Iterator reportedGroupIter = reportData.processor.getGroupValueIterator();
		GroupDataObject groupData = null;
		String name = null;
		// Numbers are assigned in iteration order to selected sites only, starting at 1. After the
		// sort below, the numbers need not appear in order.
		int rowCount = 1;
		while (reportedGroupIter.hasNext()) {
			groupData = (GroupDataObject) reportedGroupIter.next();
			name = groupData.getName();
			if (reportData.urlKeys.contains(name)) {
				newURLList.add(buildDisplayFullName(name,
						buildDisplayId(name, rowCount++)));
			}
		}

		// Anonymous IDs sort by number, everything else alphabetically.
		Collections.sort(newURLList, new Comparator() {
			public int compare(Object arg0, Object arg1) {
				int compareResult = 0;
				String s0 = (String) arg0;
				String s1 = (String) arg1;

				if (s0.startsWith("Anonymous ID-")
						&& s1.startsWith("Anonymous ID-")) {
					int pos0 = s0.indexOf("-");
					int pos1 = s1.indexOf("-");

					// The number after the first '-' is parsed, with 0 when unparsable. For
					// example, "Anonymous ID-9" sorts before "Anonymous ID-10", which plain
					// compareTo would reverse.
					int id0 = NumberUtil.parseInt(0, s0.substring(pos0 + 1));
					int id1 = NumberUtil.parseInt(0, s1.substring(pos1 + 1));

					if (id0 < id1) {
						compareResult = -1;
					} else {
						if (id0 > id1) {
							compareResult = 1;
						}
					}
				} else {
					// A mixed pair (only one anonymous) falls back to plain string order.
					compareResult = s0.compareTo(s1);
				}
				return compareResult;
			};
		});

		Iterator URLIter = newURLList.iterator();
		while (URLIter.hasNext()) {
			String url = (String) URLIter.next();
			p[3] = url; // Link to report name
			p[4] = url;
			tocHtml.append(utilProperties.format(tocEntry, p));
		}

		// The default section entry always comes last, after the sorted site links.
		p[3] = ReportHelper.defaultSectionLabel;
		p[4] = ReportHelper.defaultSectionLabel;
		tocHtml.append(utilProperties.format(tocEntry, p));

	
		tocHtml.append(tocFoot);

		return tocHtml.toString();
	}

	@Override
	public String getName() {
		return siteAuditDetailKey;
	}
}
