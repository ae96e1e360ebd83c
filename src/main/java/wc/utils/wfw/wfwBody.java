package wc.utils.wfw;

import unnamed.PolicyForm;
import wc.utils.utilProperties;

/**
 * Builds the BODY of a page: background, menu, the title (a link when one is given) and the
 * added content, closed by the product line of the form's configuration.
 */
public class wfwBody extends wfwComponent {
	/** The background image of the pages. */
	public static String bgImage = utilProperties.getPropValue(propFileGet(), "bgImage", "/images/background.gif");

	private String title = "";
	private String titleStyle = "";
	private String link = "";
	private String background = "";
	private String menu = "";
	private StringBuffer content = new StringBuffer();

	/** Starts a new body. */
	public void set(String title, String titleStyle, String link, String bgImage, String menu) {
		this.title = title == null ? "" : title;
		this.titleStyle = titleStyle == null ? "" : titleStyle;
		this.link = link == null ? "" : link;
		this.background = bgImage == null ? "" : bgImage;
		this.menu = menu == null ? "" : menu;
		content = new StringBuffer();
	}

	/** Adds content; null adds nothing. */
	public void add(CharSequence html) {
		if (html != null) {
			content.append(html);
		}
	}

	public String build(PolicyForm form) {
		String heading = link.equals("") ? title : "<A HREF=\"" + link + "\">" + title + "</A>";
		return utilProperties.getPropValue(propFileGet(), "body",
				"<BODY BACKGROUND=\"{0}\">\n{1}\n<P CLASS=\"{2}\">{3}</P>\n{4}\n<P CLASS=\"footer1\">{5}</P>\n</BODY>\n",
				new Object[] { background, menu, titleStyle, heading, content, form.config.getProductName() });
	}
}
