/*
 * Base user audit report that assembles the whole page. buildReportText records the session, group
 * and id keys, loads the group data and policies, and then either writes header, request details,
 * no-data text and footer, or first calls getStubReport and only afterwards stamps the write time
 * and composes table of contents, highlights, optional summary, spare sections, the detail and
 * footerText. The base getStubReport builds a summary section from the report table's sites and
 * visit counts. Helpers supply the header and footer templates, appendix notes, temp file deletion
 * and report paths, plus a low-level data loop that calls the onUrlAdded and onLowLevelFile hooks,
 * which are empty here.
 */
package unnamed;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;
import wc.utils.utilProductPaths;
import wc.utils.utilProperties;
import wc.utils.utilReportTypes;

public class UserAuditReportBase extends ReportBuilder
{
	static private String masterLogSource = "rbUserAuditMaster";

	/**
	 * resetPending and buffer are set by a subclass's resetBuffer; here both stay at these values.
	 */
	public boolean resetPending = true;
	public int pageLimit = -1;
	public StringBuffer buffer = null;
	public String currentUrl = null;
	public int visitCount = 0;
	public String selectedReport = null;
	public String separator = ") ";
	public int labelWidth = 0;
	public int dataWidth = 0;
	public int maxColumns = 0;
	public int listWidth = 0;
	public Object[] emptyArgs = {""};
	/**
	 * Stays -1 until a detail subclass stores the number of collected lines.
	 */
	public int urlCount = -1;
	/**
	 * Negative means the cap on hyperlinked urls has not been loaded from configuration yet.
	 */
	public int hyperlinkUrlLimit = -1;
	public String noVisitsMessage = "";

	public UserAuditReportBase(){
	}

	@Override
	public String buildReportText(ReportWriter dataController, String reportDirectoryLabel, String contentFilterName, String labelBase, ReportRequest request)
	{
		// This local shadows the reportData field, so every use of the report settings in this
		// method goes through this.reportData.
		StringBuffer reportData = new StringBuffer();

		if (logging.getInstance().pminReady())
		{
			logging.getInstance().pmin(masterLogSource, "createReport", "BEGIN...");
		}

		this.reportSession = dataController;
		// groupKey and idKey must be set before getGroupDataObject and getIdDataObjects, which
		// take them as arguments.
		groupKey = reportDirectoryLabel;
		groupName = TextUtil.getGroupNameForKey(reportDirectoryLabel);
		idKey = contentFilterName;
		categoryKey = labelBase;

		clearCurrentIndex();

		currentGroupData = getGroupDataObject(groupKey, idKey);
		idDataMap = getIdDataObjects(groupKey, idKey);
		loadPolicies(request);

		// If the buffers cannot be built, the page is only the header, the request details, the
		// no-data text and the page footer.
		if (buildReportBuffers() == false)
		{
			// The elapsed time runs from recordsRead to the moment stamped here.
			this.reportData.recordsWritten = LogDateUtil.nowMillis();
			this.reportData.elapsedTime = LogDateUtil.formatDuration(this.reportData.recordsRead, this.reportData.recordsWritten);

			headerText.append(getReportRequestHtml());

			reportData.append(headerText.toString());
			reportData.append(noDataText.toString());
			reportData.append(footerText.toString());
		}
		else
		{
			// The detail is built before recordsWritten is stamped, so the elapsed time includes
			// it; this is also where subclasses refill footerText, which is read below.
			spareText1.append(getStubReport());

			this.reportData.recordsWritten = LogDateUtil.nowMillis();
			this.reportData.elapsedTime = LogDateUtil.formatDuration(this.reportData.recordsRead, this.reportData.recordsWritten);

			headerText.append(getReportRequestHtml());
			reportData.append(headerText.toString());

			// When the group has no visits (listed ascending or descending), a notice replaces all
			// sections and the built detail is not written.
			if (this.reportData.ascending && !currentGroupData.hasTotalVisits())
			{
				noVisitsMessage = utilProperties.getPropValue("propsReportLabels", "webPageVisitsNotFound", "No Web Page Visits Found for this Time Period.");
				reportData.append(ReportHelper.errorBlock(noVisitsMessage));
			}
			else if (!this.reportData.ascending && !currentGroupData.hasTotalVisits())
			{
				noVisitsMessage = utilProperties.getPropValue("propsReportLabels", "webPageVisitsNotFound", "No Web Page Visits Found for this Time Period.");
				reportData.append(ReportHelper.errorBlock(noVisitsMessage));
			}
			else
			{
				// Table of contents, highlights, summary, the spare sections, the detail in
				// spareText1 and then footerText are written in this fixed order.
				reportData.append(getTableOfContents());
				reportData.append(getReportHighlightsHtml());

				if (cfgMaster.reportSettings.includeSummary())
				{
					spareText2.append(getSummaryHtml());
				}

				// spareText2 is appended whether or not the summary option filled it.
				reportData.append(spareText2.toString());
				reportData.append(spareText3.toString());
				reportData.append(spareText4.toString());
				reportData.append(spareText5.toString());
				reportData.append(spareText1);
				reportData.append(footerText.toString());
			}
		}

		reportData.append(footnoteText.toString());

		if (logging.getInstance().pminReady())
		{
			logging.getInstance().pmin(masterLogSource, "createReport", "END.");
		}

		return reportData.toString();
	} /* end createReport() */

	@Override
	public String getTableOfContents(){
		StringBuffer tocBuffer = new StringBuffer();
		reportSession.jobMonitor.updateElapsedTime();
		// Each call reports progress message 17 and raises the job's progress by 3 percent.
		reportSession.jobMonitor.formatMessage(17, new Object[0]);
		reportSession.jobMonitor.setProgressPercent(reportSession.jobMonitor.getProgressPercent() + 3);

		String header = utilProperties.getPropValue("rbTableOfContents", "header", "ERROR:rbTableOfContents:header");
		String label = utilProperties.getPropValue("rbTableOfContents", "label", "ERROR:rbTableOfContents:label");
		String data = utilProperties.getPropValue("rbTableOfContents", "data", "ERROR:rbTableOfContents:data");
		String footer = utilProperties.getPropValue("rbTableOfContents", "footer", "ERROR:rbTableOfContents:footer");
		Object[] args = new Object[5];

		resetReportLists();

		args[0] = utilProperties.getPropValue("propsReportLabels", "toc.header", "ERROR");
		args[1] = utilProperties.getPropValue("propsReportLabels", "toc.label", "ERROR");
		// args is shared: slots 0 and 1 fill the header, slot 2 fills the label, and each data
		// entry rewrites only slots 3 and 4 with its text and target.
		tocBuffer.append(utilProperties.format(header, args));

		args[2] = "Please Select";
		tocBuffer.append(utilProperties.format(label,args));

		// Report types other than category audit get highlights, summary, table and footnote
		// entries, detail or summary types add one matching entry, and the appendix entry always
		// comes last.
		if (utilReportTypes.isCategoryAuditReport(cfgMaster.reportSettings.getReportType()) == false)
		{
			args[3] = ReportHelper.highlightsLabel;
			args[4] = ReportHelper.highlightsLabel;
			tocBuffer.append(utilProperties.format(data, args));

			args[3] = ReportHelper.summaryLabel;
			args[4] = ReportHelper.summaryLabel;
			tocBuffer.append(utilProperties.format(data, args));

			args[3] = ReportHelper.tableLabel;
			args[4] = ReportHelper.tableLabel;
			tocBuffer.append(utilProperties.format(data, args));

			args[3] = ReportHelper.footnotesLabel;
			args[4] = ReportHelper.footnotesLabel;
			tocBuffer.append(utilProperties.format(data, args));
		}


		if (utilReportTypes.isCategoryAuditDetailReport(cfgMaster.reportSettings.getReportType()) ||
				utilReportTypes.isUserAuditDetailReport(cfgMaster.reportSettings.getReportType()))
		{
			args[3] = utilProperties.getPropValue("propsReportLabels", "userAuditDetail", "ERROR");
			args[4] = args[3];
			tocBuffer.append(utilProperties.format(data, args));
		}
		else if (utilReportTypes.isCategoryAuditSummaryReport(cfgMaster.reportSettings.getReportType()) ||
				 utilReportTypes.isUserAuditSummaryReport(cfgMaster.reportSettings.getReportType()))
		{
			args[3] = utilProperties.getPropValue("propsReportLabels","userAuditSummary", "ERROR");
			args[4] = args[3];
			tocBuffer.append(utilProperties.format(data, args));
		}

		//config and appendix
		args[3] = ReportHelper.TOC_APPENDIX;
		args[4] = ReportHelper.TOC_APPENDIX;
		tocBuffer.append(utilProperties.format(data, args));

		tocBuffer.append(footer);
		return tocBuffer.toString();
	}
	/*
	* Builds header text
	*/
	public String buildHeader(String bundleName) {
		//report name
		//id
		//path and id
		//display mode

		String rptName = utilProperties.getPropValue(bundleName, "userAuditDetail", "User Audit Details");
		// Placeholders are the report name, the "For ID" label, the group/id path and a display
		// mode, which is "MultipleLine" in the stage process, "TextOnly" at stage finish and
		// "SingleLine" otherwise.
		Object args[] = {rptName, getForIdLabel(), getReportIdPath(), "SingleLine"};

		if (this.reportData.isStageProcess())
		{
			args[3] = "MultipleLine";
		}
		else if (this.reportData.isStageFinish())
		{
			args[3] = "TextOnly";
		}

		return utilProperties.getPropValue("rbUserAudit", "header", "ERROR_rbUserAudit:header", args);
	}

	/**
	* get report section of the report: for the summary reports, the Web sites of the audit lines
	* with their category and visits, most visited first
	*/
	public StringBuffer getStubReport()
	{
		StringBuffer out = new StringBuffer();
		String title = utilProperties.getPropValue("propsReportLabels", "userAuditSummary", "User Audit Summary");

		// When no unique sites can be built, the section is only the no-visits error block.
		if (buildUniqueSites() == false)
		{
			out.append(ReportHelper.errorBlock(utilProperties.getPropValue("propsReportLabels", "webPageVisitsNotFound", "No Web Page Visits Found for This Time Period.")));
			return out;
		}

		// each entry: site -> {category index, visits}
		Vector rows = new Vector();
		// Each table value is a Vector holding the category index at 0 and the visit count at 1,
		// both as Integer; rows are compared by that count.
		Iterator sites = this.reportData.processor.reportTable.entrySet().iterator();
		while (sites.hasNext())
		{
			Map.Entry site = (Map.Entry) sites.next();
			Vector value = (Vector) site.getValue();
			rows.add(new SortableData((String) site.getKey(), ((Integer) value.elementAt(1)).intValue(), 0, 0.0,
				listhackInterface.getInstance().getNameAt(((Integer) value.elementAt(0)).intValue()), SortableData.SORT_BY_INT));
		}
		Collections.sort(rows);

		// The shared name, value and count lists are cleared and then filled in sorted order, and
		// buildSection reads them as elementNames, elementValues and elementNumbers.
		resetReportLists();
		for (int i = 0; i < rows.size(); i++)
		{
			SortableData row = (SortableData) rows.elementAt(i);
			// Site and category name are escaped before they go into the HTML section.
			addName(escapeHtml(row.name));
			addValue(escapeHtml(row.label));
			addCount(row.intValue);
		}

		out.append(ReportHelper.buildSection("", title, ReportHelper.sectionStyle, title, ReportHelper.sectionTitle,
			ReportHelper.defaultSectionLabel, ReportHelper.visitsLabel, elementNames, elementValues, elementNumbers, false, ""));
		return out;
	}

	/* end getStubReport() */
	/**
	* getFooter
	*/
	public String getFooter()
	{
		String footer = utilProperties.getPropValue("rbUserAudit", "footer", "ERROR_rbUserAudit:footer");

		return footer;
	}

	/* delete file -- used to clean up
	 * @param customName custom field
	 * @return if delete succeeded
	 */
	@Override
	public boolean deleteTempFile(String customName)
	{
		boolean status = false;
		LogFile summaryLog = null;

		// A null or empty name means the temp file recorded for idKey. Returns false when
		// nothing is found and when the delete fails.
		if ((customName == null) || customName.equals(""))
		{
			summaryLog = (LogFile) reportData.summaryMap.get(idKey);

			if (summaryLog != null)
			{
				customName = summaryLog.getFileName();
			}
			else
			{
				customName = null;
			}
		}

		if (customName != null)
		{
			status = FileUtil.delete(customName);

			if (!status)
			{
				if (logging.getInstance().perrReady())
				{
					logging.getInstance().perr(masterLogSource, "deleteTempFile", "ERROR:Unable to remove the file(" + customName + ")");
				}
			}
			else
			{
				if (logging.getInstance().pminReady())
				{
					logging.getInstance().pmin(masterLogSource, "deleteTempFile", "DELETED(" + FileUtil.getDisplayPath(customName) + ")");
				}
			}
		}

		return status;
	}

	public void deleteAllTempFiles(HashSet allCustomHash){
		boolean                     status = false;
		String                      customName = "";

		// XML output has no temp files, so nothing is deleted and only a log line is written.
		if (cfgMaster.isXmlOutput() == true)
		{
			if (logging.getInstance().pminReady())
			{
				logging.getInstance().pmin(masterLogSource, "deleteAllTempFiles", "xml has nothing to delete.");
			}
		}
		else
		{
			for (Iterator currentKey = allCustomHash.iterator(); currentKey.hasNext(); )
			{
				customName = (String) currentKey.next();

				// Each name is normalized into a file under the user audit reports path; for
				// example "Sales Team/East" becomes "~salesteam_east.txt".
				customName = customName.toLowerCase();
				customName = StringUtil.stripChars(customName, " ");
				customName = customName.replace('/', '_');
				customName = getReportsPath("~" + customName + ".txt");
				// A failed delete is logged and the loop goes on with the next name.
				status = FileUtil.delete(customName);

				if (status == false)
				{
					if (logging.getInstance().perrReady())
					{
						logging.getInstance().perr(masterLogSource, "deleteAllTempFiles", "ERROR:Unable to remove the file(" + customName + ")");
					}
				}
				else
				{
					if (logging.getInstance().pminReady())
					{
						logging.getInstance().pmin(masterLogSource, "deleteAllTempFiles", "DELETED(" + FileUtil.getDisplayPath(customName) + ")");
					}
				}
			}
		}
	}

	//####################
	// STATIC METHODS
	//
	public static String getPathPrefix(String keyword)
	{
		String out = "";
		// Returns the text before the first backslash, for example "grp\file" gives "grp"; a
		// backslash at index 0 or no backslash gives "".
		int  current = keyword.indexOf("\\");

		if (current > 0)
		{
			out = keyword.substring(0, current);
		}

		return out;
	}

	/*
	* opposite of getPathPrefix(), gets the part after the
	* first backslash of a path
	*/
	public static String getFileName(String keyword)
	{
		String out = keyword;
		// A backslash at index 0, or none at all, returns the keyword unchanged; otherwise
		// "grp\file" gives "file".
		int  current = keyword.indexOf("\\");

		if (current > 0)
		{
			out = keyword.substring(current + 1, keyword.length());
		}

		return out;
	}

	/* end getFileName() */
	public static String getReportsUserAuditPath(String group, String file)
	{
		String out = "";

		// An empty group puts the file directly under the user audit reports path; otherwise group
		// and file are joined with the platform separator.
		if (group.equals("") == false)
		{
			out = utilProductPaths.createReportsUserAuditPath(group + utilProductPaths.getFileSeparator() + file);
		}
		else
		{
			out = utilProductPaths.createReportsUserAuditPath(file);
		}

		return out;
	}

	public static String getReportsPath(String relativePath)
	{
		String out;
		out = utilProductPaths.createReportsUserAuditPath(relativePath);

		return out;
	}

	/**
	 * GetAppendixNotes
	 */
	@Override
	public String getAppendixNotes()
	{
		// The 13 slots fill the appendix template: the appendix label, six general notes (note 4
		// takes the retention setting), four user audit notes, the url cap notice and a link.
		Object[] temp = new Object[13];
		StringBuffer out = new StringBuffer();
		String label = "rbUserAudit";

		// default notes
		temp[0] = ReportHelper.TOC_APPENDIX;
		temp[1] = utilProperties.getPropValue("propsReportLabels", "appendix.note.1", "ERROR");
		temp[2] = utilProperties.getPropValue("propsReportLabels", "appendix.note.2", "ERROR");
		temp[3] = utilProperties.getPropValue("propsReportLabels", "appendix.note.3", "ERROR");
		temp[4] = utilProperties.getPropValue("propsReportLabels", "appendix.note.4", "ERROR", cfgMaster.getRetentionSetting());
		temp[5] = utilProperties.getPropValue("propsReportLabels", "appendix.note.5", "ERROR");
		temp[6] = utilProperties.getPropValue("propsReportLabels", "appendix.note.6", "ERROR");

		//user audit notes
		temp[7] = utilProperties.getPropValue("propsReportLabels", "appendix.note.userAudit.1", "ERROR");
		temp[8] = utilProperties.getPropValue("propsReportLabels", "appendix.note.userAudit.2", "ERROR");
		temp[9] = utilProperties.getPropValue("propsReportLabels", "appendix.note.userAudit.3", "ERROR");
		temp[10] = utilProperties.getPropValue("propsReportLabels", "appendix.note.userAudit.4", "ERROR");
		temp[11] = getUrlsCapNotice();

		temp[12] = "http://www.vendor.example/cgi-bin/page?redirect=1006";

		out.append(utilProperties.getPropValue(label, "appendix", "ERROR", temp));

		return out.toString();
	}

	/* end getAppendixNotes */
	/**
	 * reset the report buffer
	 */
	public void resetBuffer()
	{
		// Does nothing here; subclasses override it, and loadLowLevelData calls it before walking
		// the names.
		String methodName = "resetBuffer";
	}
	/* end resetBuffer() */


	public void onUrlAdded(String fileName){

	}

	public String getForIdLabel(){
		return utilProperties.getPropValue("propsReportLabels", "forId", "For ID");
	}
	public String getReportIdPath(){
		// Relies on groupName and idKey, which buildReportText sets.
		return groupName + "/" + TextUtil.getEntryLabel(idKey);
	}

	/**
	 * passes each of the given names, and in sample mode the matching
	 * low level data file path, to the subclass hooks
	 */
	public boolean loadLowLevelData(Vector urlNames){
		String methodName = "getXmlLowlevelDataForReport";
		String prefix = "";
		boolean status = true;

		try
		{
			resetBuffer();

			for (int j = 0; j < urlNames.size(); j++)
			{
				String fileName = (String) urlNames.elementAt(j);

				// Sets the job's progress message index to 13 for each name.
				reportSession.jobMonitor.setMessageIndex(13);

				onUrlAdded(fileName);

				String lowLevelFile = "";

				// A low-level path under the "samplereports" database directory, built as "low"
				// plus the name, is made only for sample reports; otherwise the hook gets "".
				if (reportSession.jobMonitor.parent.isSampleReport())
				{
					lowLevelFile = utilProductPaths.createDbPath("samplereports") + utilProductPaths.getFileSeparator() + "low" + fileName;
				}

				onLowLevelFile(lowLevelFile);
			}

		}
		catch (Exception e)
		{
			// Any exception stops the loop, so the remaining names are skipped; it is logged and
			// the method returns false.
			ErrorLog.logError(masterLogSource, methodName, e);

			if (logging.getInstance().perrReady())
			{
				logging.getInstance().perr(masterLogSource, methodName, "ERROR:" + e.toString());
			}

			if (logging.getInstance().perrReady())
			{
				logging.getInstance().perrStackTrace(masterLogSource, methodName, e);
			}

			status = false;
		}

		return status;
	}

	public void onLowLevelFile(String lowLevelFile){
	}

}
