package wc.utils.wfw;

import wc.utils.utilProperties;

/**
 * Builds a whole HTML page: the head with title and style sheet, then the added content.
 */
public class wfwPage extends wfwComponent {
	private String title = "";
	private String builtBy = "";
	private StringBuffer content = new StringBuffer();

	/** Starts a new page with the title and the style sheet. */
	public void set(String title, String style) {
		this.title = title == null ? "" : title;
		styleSet(style);
		builtBy = "";
		content = new StringBuffer();
	}

	/** Notes in the page which class and method built it. */
	public void builtBySet(Class<?> builder, String name, String method) {
		builtBy = "<!-- " + builder.getName() + " (" + name + "." + method + ") -->\n";
	}

	public void add(String html) {
		content.append(html);
	}

	public String build() {
		return utilProperties.getPropValue(propFileGet(), "page",
				"<HTML>\n<HEAD><TITLE>{0}</TITLE><LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"{1}\"></HEAD>\n{2}{3}</HTML>\n",
				new Object[] { title, styleGet(), builtBy, content });
	}
}
