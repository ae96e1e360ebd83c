/*
 * Renders the detail section of a user audit report as HTML rows. getStubReport sorts the
 * collected audit lines, splits each into fields at the URL store's indexes, and writes one label
 * row per new user id, then numbered data rows, closing each user's block with a footer. Rows are
 * kept only when the category display policy and the requested group and id accept them. The page
 * cell comes from buildUrlLink or buildEscapedLink, chosen by the job's display mode, while
 * isHyperlinkAllowed decides from the url count whether anchors are written at all.
 */
package unnamed;

import java.util.Collections;
import java.util.Locale;
import java.util.Vector;

import wc.cf.server.cfsCfgMaster;
import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;
import wc.utils.utilProperties;

public class UserAuditDetailReport2 extends UserAuditReportBase
{
	/**
	 * Serves as the logging source and is also the name returned by getName.
	 */
	static private String logSource = "rbUserAuditDetail";

	public UserAuditDetailReport2(ReportSettings job, cfsCfgMaster cfgMaster)
	{
		reportData = job;
		this.cfgMaster = cfgMaster;
		tempGroupMap = new ReportDataMap();
		tempIdMap = new ReportDataMap();
		visibleIdCount = 0;
		reportData.rowCount = 25;

		initReportStrings();

		sampleReport = false;
		// A value of -1 marks the hyperlink cap as not yet loaded, so isHyperlinkAllowed reads the
		// configuration on its first call.
		hyperlinkUrlLimit = -1;
	}

	@Override
	public StringBuffer getStubReport(){
		String                              custom = "";
		Object[]                            args = {custom};

		StringBuffer                        out = new StringBuffer();

		if (cfgMaster.isXmlOutput() == false)
		{
			args[0] = custom;
		}

		Vector urls = collectUrls();

		/* sort the urls */
		Stopwatch  timer2 = new Stopwatch();
		// The grouping below opens a new user block whenever the id differs from the previous
		// line's id, so it relies on this order putting each user's lines next to each other.
		Collections.sort(urls);

		if (logging.getInstance().pminReady())
		{
			logging.getInstance().pmin(logSource, "createDetailedReport", "URL Sort Time(" + timer2.elapsed() + ") on \"" + urls.size() + "\" urls.");
		}

		urlCount = urls.size();

		// With no lines, only the error block is written; the header, footers and footerText are
		// left untouched.
		if (urls.size() <= 0){
			/* if we have no URLS -- return */
			noVisitsMessage = utilProperties.getPropValue("propsReportLabels", "webPageVisitsNotFound", "No Web Page Visits Found for This Time Period.");

			out.append(ReportHelper.errorBlock(noVisitsMessage));
		}
		else
		{
			if (logging.getInstance().pmedReady())
			{
				logging.getInstance().pmed(logSource, "createDetailedReport", "we have URLS(" + urls.size() + ")");
			}

			out.append(buildHeader("propsReportLabels"));

			// Width of the formatted line count; for example, 1234 lines formatted as "1,234" give
			// a width of 5.
			labelWidth = StringUtil.formatCount(urlCount, Locale.getDefault()).length();
			maxColumns = 25;
			dataWidth = (LogDateUtil.formatNowDateTimeStyled().length()) + 3;
			listWidth = listhackInterface.getInstance().getMaxLength();

			//determine if we should show bytes or not....
			String suffix = ".nobytes";

			// The same test guards al[9] further down, so the ".bytes" templates are only chosen
			// when the byte cell is actually filled.
			if ((cfgMaster.isByteCountEnabled()) && (currentGroupData.getTotalBytes() > 0D))
			{
				suffix = ".bytes";
			}

			// The four templates are read once, before the loop, and the property bundle is closed
			// right after.
			utilProperties props = new utilProperties("rbUserAudit");
			String header = props.getString("header", "ERRORheader");
			String label = props.getString("label" + suffix, "ERRORlabel" + suffix);
			String data = props.getString("data" + suffix, "ERRORdata" + suffix);
			String footer = props.getString("dataFooter", "ERRORdata");
			props.close();

			// currentVisits numbers the users shown, pageHits numbers the rows within one user and
			// drives the striping, and hits counts every row written.
			int currentVisits = 0;
			int                         hits = 0;
			int                         pageHits = 0;
			String                      previousUrl = "";
			String categoryName = "";
			String categoryId = "";

			String                      currentUrl = "";
			String                      currentId = "";
			String			totalTime = "";
			String			fileName = "";
			String			fileInfo = "";

			String extraId = "";
			int                         currentCategoryId = -1;
			String subCategory = "";
			String hitsStr = "";

			String status = "";
			// Decided once for the whole list, so every row gets the same link style.
			boolean allowLinks = isHyperlinkAllowed(urls.size());
			// Reused for every row, so a slot that is not assigned on a row (al[6] when no display
			// mode matches, al[9] when bytes are hidden) keeps the previous row's value.
			Object[] al = new Object[10];

			int                         cost =0;

			for (int selected = 0; selected < urls.size(); selected++)
			{
				currentUrl = (String) urls.elementAt(selected);

				//user id
				currentId = StringUtil.getToken(currentUrl, StringUtil.fieldSeparator, cfgMaster.urlStore.getIdIndex());

				//status
				status = StringUtil.getToken(currentUrl, StringUtil.fieldSeparator, cfgMaster.urlStore.getStatusIndex());

				// Both a missing status and one of exactly two spaces become an empty cell.
				if (status == null)
				{
					status = "";
				}
				else if (status.equals("  "))
				{
					status = "";
				}

				//category, optionally followed by a sub category after a "/"
				subCategory = "";
				categoryId = StringUtil.getToken(currentUrl, StringUtil.fieldSeparator, cfgMaster.urlStore.getCategoryIndex());

				// The part before and after the "/" are each taken at the part index configured in
				// the URL store; without "/", the sub category stays empty.
				if (categoryId.indexOf("/") > -1)
				{
					subCategory = StringUtil.getToken(categoryId, "/", cfgMaster.urlStore.getSubCategoryPartIndex());
					categoryId = StringUtil.getToken(categoryId, "/", cfgMaster.urlStore.getCategoryPartIndex());
				}

				// A category field that does not parse becomes index 0.
				currentCategoryId = NumberUtil.parseInt(0, categoryId);
				categoryName = listhackInterface.getInstance().getNameAt(currentCategoryId);

				//time
				totalTime = StringUtil.getToken(currentUrl, StringUtil.fieldSeparator, cfgMaster.urlStore.getTimeIndex());
				// The time field is parsed as a long, with 0 when it is unreadable, and then
				// formatted for the default locale.
				totalTime = LogDateUtil.formatDefaultLocale(NumberUtil.parseLong(0L, totalTime));

				//url
				fileName = StringUtil.getToken(currentUrl, StringUtil.fieldSeparator, cfgMaster.urlStore.getUrlIndex());

				//bytes
				fileInfo = StringUtil.getToken(currentUrl, StringUtil.fieldSeparator, cfgMaster.urlStore.getBytesIndex());
				fileInfo = NumberUtil.formatNumber(fileInfo, Locale.getDefault());

				cost = listhackInterface.getInstance().getClassification(currentCategoryId);
				// Reset on every line so that a value from an earlier line cannot be used when the
				// extra id feature is off.
				extraId = null;

				if (cfgMaster.isExtraIdEnabled())
				{
					extraId = StringUtil.getToken(currentUrl, StringUtil.fieldSeparator, cfgMaster.urlStore.getExtraIdIndex());
				}

				//check to see if we are supposed to display for this category
				//and only add to table if it matches what the user wants...
				if ((displayCategoriesPolicy.isCategoryDisplayOn(currentCategoryId)) &&
						(TextUtil.isUserRequested(currentId, groupKey, idKey)))
				{
					// previousUrl holds the last user id shown, not a URL; it stays empty until
					// the first accepted row, which is why no footer is written before the first
					// label.
					if (currentId.equals(previousUrl) == false)
					{
						currentVisits++;
						pageHits = 0;

						//no footer before the first user
						if (previousUrl.equals("") == false)
						{
							out.append(footer);
						}

						previousUrl = currentId;

						// The second header cell is blank unless extra ids are enabled, in which
						// case it reads "Extra ID".
						Object[] args2 = {buildDisplayId(TextUtil.getEntryLabel(currentId), currentVisits), "&nbsp;"};

						if (cfgMaster.isExtraIdEnabled())
						{
							args2[1] = "Extra ID";
						}

						out.append(utilProperties.format(label, args2));
					}

					hits++;
					al[0] = "DataOn";

					// pageHits is tested before it is incremented, so each user's first row is
					// "DataOff" and the second is "DataOn".
					if ((pageHits % 2) == 0)
					{
						al[0] = "DataOff";
					}

					pageHits++;
					hitsStr = NumberUtil.format("E", pageHits);
					al[1] = NumberUtil.formatNumber(hitsStr, Locale.getDefault());
					al[2] = "&nbsp;";

					if (cfgMaster.isExtraIdEnabled())
					{
						// The extra id cell stays blank when either the extra id or the user id is
						// missing or equal to "-".
						if ((extraId == null) || (currentId == null))
						{
							al[2] = "&nbsp;";
						}
						else if (extraId.equals("-") || currentId.equals("-"))
						{
							al[2] = "&nbsp;";
						}
						else
						{
							al[2] = buildDisplayId(extraId, currentVisits);
						}
					}

					al[3] = totalTime;
					al[4] = categoryName;
					al[5] = status;
					al[7] = subCategory;

					if (cfgMaster.customFieldsEnabled)
					{
						if (reportSession.jobMonitor.parent.isSampleReport())
						{
							if (reportSession.jobMonitor.parent.displayAsLink())
							{
								al[6] = buildUrlLink(allowLinks, fileName);
							}
							else if (reportSession.jobMonitor.parent.displayAsEscapedText())
							{
								al[6] = buildEscapedLink(allowLinks, fileName);
							}
							else if (reportSession.jobMonitor.parent.displayAsUrl())
							{
								al[6] = buildUrlLink(allowLinks, fileName);
							}
						}
						else
						{
							// For a category index the list does not contain, the cell shows the
							// category name through entryNameFormat instead of the page.
							if (listhackInterface.getInstance().containsIndex(currentCategoryId) == false)
							{
								args[0] = listhackInterface.getInstance().getNameAt(currentCategoryId);
								al[6] = utilProperties.format(ReportHelper.entryNameFormat, args);
							}
							else
							{
								if (reportSession.jobMonitor.parent.displayAsLink())
								{
									al[6] = buildUrlLink(allowLinks, fileName);
								}
								else if (reportSession.jobMonitor.parent.displayAsEscapedText())
								{
									al[6] = buildEscapedLink(allowLinks, fileName);
								}
								else if (reportSession.jobMonitor.parent.displayAsUrl())
								{
									al[6] = buildUrlLink(allowLinks, fileName);
								}
							}
						}
					}
					else
					{
						//this is the normal field
						if (reportSession.jobMonitor.parent.displayAsLink())
						{
							al[6] = buildUrlLink(allowLinks, fileName);
						}
						else if (reportSession.jobMonitor.parent.displayAsEscapedText())
						{
							al[6] = buildEscapedLink(allowLinks, fileName);
						}
						else if (reportSession.jobMonitor.parent.displayAsUrl())
						{
							al[6] = buildUrlLink(allowLinks, fileName);
						}
					}

					if ((cfgMaster.isByteCountEnabled()) && (currentGroupData.getTotalBytes() > 0D))
					{
						al[9] = fileInfo;
					}

					// The category's classification selects the CSS class used for the row.
					if (ReportConstants.isAcceptable(cost))
					{
						al[8] = "adAcceptable";
					}
					else if (ReportConstants.isUnacceptable(cost))
					{
						al[8] = "adUnacceptable";
					}
					else
					{
						al[8] = "adNeutral";
					}

					out.append(utilProperties.format(data, al));
				}
			} /* end */

			// Closes the last user's block; it is skipped when no row passed the filters.
			if (previousUrl.equals("") == false)
			{
				out.append(footer);
			}

			if (cfgMaster.isXmlOutput() == false)
			{
				// An empty name makes the base deleteTempFile remove the temp file recorded under
				// idKey.
				deleteTempFile(custom);
			}

			out.append(getFooter());

			// footerText is replaced with the appendix; buildReportText appends it after this
			// detail section.
			footerText.delete(0, footerText.length());
			footerText.append(getAppendixHtml());
		}

		return out;
	}

	@Override
	public void resetBuffer()
	{
		String methodName = "resetBuffer";
		// Marks a reset as pending and replaces the buffer; loadLowLevelData calls this before
		// walking its names.
		resetPending = true;
		buffer = new StringBuffer();
	}

	/**
	 * based on the number of urls we get, decide if we need to display
	 * a hyperlink. If the number of urls is above the cap, then we do
	 * not show hyperlinks.
	 */
	private boolean isHyperlinkAllowed(int urlCount){
		// Non-XML output never gets links. For XML, the cap is read once from
		// "maxUrlsWithHyperlinks" (default 50000): with 50000 urls links are allowed, and with
		// 50001 they are not.
		boolean status = false;

		if (cfgMaster.isXmlOutput())
		{
			if (hyperlinkUrlLimit < 0)
			{
				hyperlinkUrlLimit = NumberUtil.parseInt(50000, ConfigStore.getInstance().getValue("maxUrlsWithHyperlinks", "50000"));
			}

			status = (urlCount <= hyperlinkUrlLimit);
		}

		return status;
	}

	private String buildUrlLink(boolean allowHyperlink, String link){
		// The visible text is shortened, except during the stage process, and then escaped, while
		// the href carries the full escaped link.
		String truncatedLink = StringUtil.escapeHtml(truncateUrl(reportData.isStageProcess() == false, link)).toString();

		if (allowHyperlink) {
			link = "<a href=\"" + StringUtil.escapeHtml(link).toString() + "\" target=\"_blank\">" + truncatedLink + "</a>";
		}else{
			link = truncatedLink;
		}

		return link;
	}

	private String buildEscapedLink(boolean allowHyperlink, String link){
		// Same result shape as buildUrlLink: the text is shortened, then escaped, and it is
		// wrapped in an anchor only when links are allowed.
		String truncatedLink = truncateUrl(reportData.isStageProcess() == false, link);
		StringBuffer escapedLink = StringUtil.escapeHtml(truncatedLink);

		if (allowHyperlink){
			link = "<a href=\"" + StringUtil.escapeHtml(link).toString() + "\" target=\"_blank\">" + escapedLink + "</a>";
		}else{
			link = escapedLink.toString();
		}

		return link;
	}

	private static String truncateUrl(boolean useTruncatedUrl, String url){
		String truncatedUrl = url;
		// Example: a 200-character url becomes its first 150 characters plus "...snip", 157
		// characters in all; urls of 150 characters or fewer are unchanged.
		if (useTruncatedUrl && (truncatedUrl.length() > 150)) {
			truncatedUrl = url.substring(0, 150) + "...snip";
		}
		return truncatedUrl;
	}

	@Override
	public String getName(){
		return logSource;
	}

}
