package unnamed;

import java.text.MessageFormat;

/**
 * Building blocks of the HTML reports.
 */
public final class ReportHelper {

	/** A report section: {0} id prefix, {1} section name, {2} title, {3} body, {4} footer. */
	public static final String REPORT_TEMPLATE = "<DIV ID=\"{0}{1}\" CLASS=\"{1}\"><H3>{2}</H3>\n{3}{4}</DIV>\n";

	/** The section made from the template. */
	public static String buildSection(String idPrefix, String name, String template, String title, StringBuffer body, String footer) {
		return MessageFormat.format(template, idPrefix, name, title, body.toString(), footer);
	}
}
