package wc.utils.wfw;

import wc.utils.utilProperties;

/**
 * Builds an HTML table section: an optional title row, then one label/value row per add().
 */
public class wfwSection extends wfwComponent {
	private String title = "";
	private StringBuffer rows = new StringBuffer();

	/**
	 * Starts a new section with the given title (none when empty).
	 */
	public void set(String title) {
		this.title = title == null ? "" : title;
		rows = new StringBuffer();
	}

	/**
	 * Adds a row; each cell gets its own vertical alignment.
	 */
	public void add(String labelAlign, String label, String valueAlign, String value) {
		rows.append(utilProperties.getPropValue(propFileGet(), "sectionRow",
				"<TR><TD VALIGN=\"{0}\">{1}</TD><TD VALIGN=\"{2}\">{3}</TD></TR>",
				new Object[] { labelAlign, label, valueAlign, value }));
		rows.append("\n");
	}

	/** Adds a label/value row aligned to the top. */
	public void add(String label, String value) {
		add("TOP", label, "TOP", value);
	}

	/** Adds a row whose cells also get their width in percent. */
	public void add(String labelAlign, String labelWidth, String label, String valueAlign, String valueWidth, String value) {
		rows.append(utilProperties.getPropValue(propFileGet(), "sectionRowWidths",
				"<TR><TD VALIGN=\"{0}\" WIDTH=\"{1}%\">{2}</TD><TD VALIGN=\"{3}\" WIDTH=\"{4}%\">{5}</TD></TR>",
				new Object[] { labelAlign, labelWidth, label, valueAlign, valueWidth, value }));
		rows.append("\n");
	}

	public String spaceCharGet() {
		return "&nbsp;";
	}

	public StringBuffer build() {
		StringBuffer buf = new StringBuffer();
		buf.append(utilProperties.getPropValue(propFileGet(), "sectionHeader", "<TABLE>"));
		buf.append("\n");
		if (!title.equals("")) {
			buf.append(utilProperties.getPropValue(propFileGet(), "sectionTitle",
					"<TR><TH COLSPAN=\"2\">{0}</TH></TR>", new Object[] { title }));
			buf.append("\n");
		}
		buf.append(rows);
		buf.append(utilProperties.getPropValue(propFileGet(), "sectionFooter", "</TABLE>"));
		buf.append("\n");
		return buf;
	}
}
