package unnamed;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;

import wc.utils.utilProperties;

/**
 * Building blocks of the HTML reports: the page header and footer, message blocks, and the
 * tables the report builders fill from their element lists.
 */
public final class ReportHelper {

	/** A report section: {0} id prefix, {1} section name, {2} title, {3} body, {4} footer. */
	public static final String REPORT_TEMPLATE = "<DIV ID=\"{0}{1}\" CLASS=\"{1}\"><H3>{2}</H3>\n{3}{4}</DIV>\n";

	public static final String defaultColor = "default";
	public static final String percentSign = "%";
	public static final String valueLabel = "Total";
	public static final String TOTAL_LABEL = "Total";
	public static final String nameColumn = "Name";
	public static final String valueColumn = "Value";
	public static final String summaryHeaderLabel = "Summary";
	public static final String summaryTitle = "Summary";
	public static final String sectionTitle = "Web Sites";
	public static final String defaultSectionLabel = "Category";
	public static final String topCategoriesTitle = "Activity by Top Categories";
	public static final String topIdsTitle = "Top Users or Workstations";
	public static final String hourlyActivityTitle = "Hourly Activity";
	public static final String hourlyVolumeTitle = "Hourly Volume";
	public static final String hourlyNoteLabel = "Hourly Information";
	public static final String TOC_TOP_SITES = "Top Web Sites";
	public static final String TOC_APPENDIX = "Appendix";
	public static final String DEFAULT_COLUMN = "Activity";
	public static final String DEFAULT_SUFFIX = "";
	public static final String hitsLabel = "Hits";
	public static final String visitsLabel = "Visits";
	public static final String abuseLabel = "Visits Over Threshold";
	public static final String activityLabel = "Activity by Category Level";
	public static final String highlightsLabel = "Report Highlights";
	public static final String summaryLabel = "Summary";
	public static final String tableLabel = "Web Page Visits";
	public static final String footnotesLabel = "Footnotes";
	public static final String abuseLabelA = "Other Categories ";
	public static final String abuseLabelB = "Other Users or Workstations ";
	public static final String reportTypeAnchor = "reportType";
	public static final String userBandwidthAnchor = "userBandwidth";
	public static final String activityHourlyAnchor = "activityHourly";
	public static final String hourlyInfoAnchor = "hourlyInfo";
	public static final String supplementalAnchor = "supplemental";
	public static final String SECTION_TABLE = "rbSection";
	public static final String highLevelLayout = "footer.highLevel";
	public static final String categoryLayout = "footer.category";
	public static final String activityHourlyLayout = "footer.activityHourly";
	public static final String userBandwidthLayout = "footer.userBandwidth";
	public static final String footerKeyB = "footer.topCategories";
	public static final String footerKeyC = "footer.topIds";
	public static final String footerKeyE = "footer.category";
	public static final String footerKeyF = "footer.activityHourly";
	public static final String footerKeyG = "footer.volumeHourly";
	public static final String footerKeyH = "footer.summary";
	public static final String placeholderName = "Your Name";
	public static final String placeholderCompany = "Your Company";
	public static final String noDataForGroupText = "No data was found for this group.";
	public static final String noDataForPeriodText = "No data was found for this time period.";
	public static final String helpTitle = "Possible reasons";
	public static final String helpImport = "The data of this time period has not been imported yet.";
	public static final String helpLogs = "The log files of this time period are not in the configured log directory.";
	public static final String helpLogins = "The logs hold no login names: try the IP address ID type.";
	public static final String anonymousIdPrefix = "ID #";
	public static final String reportTitleSuffix = " Report";
	public static final String entryNameFormat = "[{0}]";
	public static final String defaultLink = "";
	public static final String noteClass = "rbNote";
	public static final String sectionClass = "rbSection";
	public static final String sectionStyle = "rbSection";
	public static final String tableStyle = "rbTable";
	public static final String headerStyle = "rbHeader";
	public static final String rowStyle = "rbRow";
	public static final String sectionWidth = "100%";
	public static final String sectionAlign = "left";
	public static final String sectionBorder = "0";

	private static boolean alternateRows = false;
	private static int rowIndex = 0;

	/** The section made from the template. */
	public static String buildSection(String idPrefix, String name, String template, String title, StringBuffer body, String footer) {
		return MessageFormat.format(template, idPrefix, name, title, body.toString(), footer);
	}

	/** Turns the shading of every other table row on or off, starting with an unshaded row. */
	public static void setCollecting(boolean on) {
		alternateRows = on;
		rowIndex = 0;
	}

	public static void reset() {
		setCollecting(false);
	}

	/** Called once at start-up: the page builders start with no section open. */
	public static void initialize() {
		reset();
	}

	/** The start of a report page: title and the license lines. */
	public static String buildHeader(boolean hasCategories, String cssPrefix, String productName, String edition, String title, String licenseInfo) {
		String name = escape(productName + (edition == null || edition.equals("") ? "" : " " + edition) + title);
		return "<HTML><HEAD><TITLE>" + name + "</TITLE></HEAD>\n<BODY CLASS=\"" + cssPrefix + (hasCategories ? "" : "NoCategories")
			+ "\">\n<H1>" + name + "</H1>\n<PRE CLASS=\"" + cssPrefix + "License\">" + escape(licenseInfo) + "</PRE>\n";
	}

	public static String getHeaderExtra() {
		return "<HR>\n";
	}

	/** The end of a report page. */
	public static String getFooter() {
		return "</BODY></HTML>\n";
	}

	public static String errorBlock(String message) {
		return block("rbError", "Error", message);
	}

	public static String warningBlock(String message) {
		return block("rbWarning", "Warning", message);
	}

	/** A plain-text list: the title, then one line per entry. */
	public static String buildSection(String title, Collection lines) {
		StringBuffer sb = new StringBuffer(title).append('\n');
		for (Object line : lines) {
			sb.append(line).append('\n');
		}
		return sb.toString();
	}

	/** A two-column table of names and values. */
	public static String buildNameValueTable(String css, String title, String nameHeader, String valueHeader,
			List names, List values, List colors, boolean shaded, String footer) {
		StringBuffer sb = tableStart(css, title, null, new String[] { nameHeader, valueHeader });
		for (int i = 0; i < names.size(); i++) {
			row(sb, at(colors, i), new Object[] { names.get(i), at(values, i) });
		}
		return tableEnd(sb, footer);
	}

	/**
	 * A table of names with their counts: the count (showCount), the counts at or under and over
	 * the threshold (abuse with showBelow / showAbove), bytes in the display units (showBytes) and
	 * the share of the total (showPercent); markup holds the total row (label, total, percent),
	 * links the interactive names. At most maxRows rows; a row without a name is left out.
	 */
	public static String buildDataTable(boolean abuse, boolean hasCategories, String css, String labelColor, String headerColor,
			boolean showCount, boolean showBelow, boolean showAbove, boolean showBytes, boolean showPercent, String title, int columns,
			List names, List counts, List below, List above, List doubles, List bytes, List percents, String units,
			List percentages, List colors, List markup, boolean showTotal, int maxRows, String footnote, String footerKey,
			List links, String titleLink) {
		boolean withBelow = abuse && showBelow;
		boolean withAbove = abuse && showAbove;
		String[] head = { nameColumn, showCount ? visitsLabel : null, withBelow ? "At or Under Threshold" : null,
			withAbove ? "Over Threshold" : null, showBytes ? "Bytes (" + unitName(units) + ")" : null, showPercent ? percentSign : null };
		StringBuffer sb = tableStart(css, titleLink == null ? escape(title) : titleLink, headerColor, head);
		double total = 0;
		for (Object count : counts) {
			total += count instanceof Number ? ((Number)count).doubleValue() : 0;
		}
		for (int i = 0; i < names.size() && i < maxRows; i++) {
			if (names.get(i) == null) {
				continue;
			}
			Object name = links != null && i < links.size() ? links.get(i) : escape(String.valueOf(names.get(i)));
			Object count = at(counts, i);
			String percent = at(percentages, i) != null ? String.valueOf(percentages.get(i))
				: count instanceof Number && total > 0 ? NumberUtil.format("0.0", ((Number)count).doubleValue() * 100 / total) + percentSign : "";
			row(sb, at(colors, i), new Object[] { name, showCount ? count : null, withBelow ? at(below, i) : null,
				withAbove ? at(above, i) : null, showBytes ? inUnits(at(doubles, i), units) : null, showPercent ? percent : null });
		}
		if (showTotal && markup.size() >= 3) {
			row(sb, labelColor, new Object[] { "<B>" + markup.get(0) + "</B>", showCount ? markup.get(1) : null, withBelow ? "" : null,
				withAbove ? "" : null, showBytes ? (markup.size() > 3 ? inUnits(markup.get(2), units) : "") : null,
				showPercent ? markup.get(markup.size() - 1) : null });
		}
		return tableEnd(sb, (footnote == null ? "" : footnote) + utilProperties.getPropValue("propsReportLabels", footerKey, ""));
	}

	/** The data table without links. */
	public static String buildSummaryTable(boolean abuse, boolean hasCategories, String css, String labelColor, String headerColor,
			boolean showCount, boolean showBelow, boolean showAbove, boolean showBytes, boolean showPercent, String title, int columns,
			List names, List counts, List below, List above, List doubles, List bytes, List percents, String units,
			List percentages, List colors, List markup, boolean showTotal, int maxRows, String footnote, String footerKey) {
		return buildDataTable(abuse, hasCategories, css, labelColor, headerColor, showCount, showBelow, showAbove, showBytes,
			showPercent, title, columns, names, counts, below, above, doubles, bytes, percents, units, percentages, colors, markup,
			showTotal, maxRows, footnote, footerKey, null, null);
	}

	/** A three-column table in a section named idPrefix + name. */
	public static String buildSection(String idPrefix, String name, String style, String title, String head1, String head2,
			String head3, List col1, List col2, List col3, boolean shaded, String footer) {
		StringBuffer sb = tableStart(style, "<A NAME=\"" + idPrefix + name + "\"></A>" + escape(title), null,
			new String[] { head1, head2, head3 });
		for (int i = 0; i < col1.size(); i++) {
			row(sb, null, new Object[] { col1.get(i), at(col2, i), at(col3, i) });
		}
		return tableEnd(sb, footer);
	}

	/** The visits of each entry by classification (acceptable, unacceptable, neutral) and in all. */
	public static String createSection(String anchor, String css, String title, String subtitle, String unused1, String unused2,
			String units, List names, List acceptable, List unacceptable, List neutral, List totals, boolean shaded,
			String footnote, List links) {
		StringBuffer sb = tableStart(css, "<A NAME=\"" + anchor + "\"></A>" + escape(title) + "<BR><SMALL>" + escape(subtitle)
			+ "</SMALL>", null, new String[] { nameColumn, ReportConstants.getClassificationName(1),
			ReportConstants.getClassificationName(2), ReportConstants.getClassificationName(0), valueLabel });
		for (int i = 0; i < names.size(); i++) {
			Object name = links != null && i < links.size() ? links.get(i) : escape(String.valueOf(names.get(i)));
			row(sb, null, new Object[] { name, at(acceptable, i), at(unacceptable, i), at(neutral, i), at(totals, i) });
		}
		return tableEnd(sb, footnote);
	}

	private static String block(String css, String title, String message) {
		return "<TABLE CLASS=\"" + css + "\"><TR><TH>" + title + "</TH></TR><TR><TD>" + message + "</TD></TR></TABLE>\n";
	}

	private static StringBuffer tableStart(String css, String title, String headerColor, String[] heads) {
		StringBuffer sb = new StringBuffer("<TABLE CLASS=\"").append(css).append("\">\n<CAPTION>").append(title).append("</CAPTION>\n<TR");
		if (headerColor != null) {
			sb.append(" CLASS=\"").append(headerColor).append('"');
		}
		sb.append('>');
		for (String head : heads) {
			if (head != null) {
				sb.append("<TH>").append(escape(head)).append("</TH>");
			}
		}
		rowIndex = 0;
		return sb.append("</TR>\n");
	}

	private static void row(StringBuffer sb, Object color, Object[] cells) {
		sb.append("<TR CLASS=\"").append(color == null ? defaultColor : color);
		if (alternateRows && rowIndex++ % 2 == 1) {
			sb.append(" shaded");
		}
		sb.append("\">");
		for (Object cell : cells) {
			if (cell != null) {
				sb.append("<TD>").append(cell).append("</TD>");
			}
		}
		sb.append("</TR>\n");
	}

	private static String tableEnd(StringBuffer sb, String footer) {
		sb.append("</TABLE>\n");
		if (footer != null && !footer.equals("")) {
			sb.append("<P CLASS=\"").append(noteClass).append("\">").append(footer).append("</P>\n");
		}
		return sb.toString();
	}

	private static Object at(List list, int i) {
		return list != null && i < list.size() ? list.get(i) : null;
	}

	private static String unitName(String units) {
		return units == null || units.equals("") ? "kB" : units;
	}

	/** Bytes in the display units (B, kB, MB or GB; kB when none). */
	private static String inUnits(Object bytes, String units) {
		if (!(bytes instanceof Number)) {
			return bytes == null ? "" : String.valueOf(bytes);
		}
		String unit = unitName(units).toUpperCase();
		double divisor = unit.equals("B") ? 1 : unit.equals("MB") ? 1048576 : unit.equals("GB") ? 1073741824 : 1024;
		return NumberUtil.format("#,##0.##", ((Number)bytes).doubleValue() / divisor);
	}

	private static String escape(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
