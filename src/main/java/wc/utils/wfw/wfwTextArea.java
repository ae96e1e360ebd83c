package wc.utils.wfw;

import wc.utils.utilProperties;

/**
 * Builds a TEXTAREA with the lines added to it (HTML-escaped).
 */
public class wfwTextArea extends wfwComponent {
	private int rows = 0;
	private int cols = 0;
	private StringBuffer text = new StringBuffer();

	public wfwTextArea() {
		init();
	}

	/** Starts a new area: name, style, rows and columns; the text is emptied. */
	public void set(String name, String style, int rows, int cols) {
		nameSet(name);
		styleSet(style);
		this.rows = rows;
		this.cols = cols;
		text = new StringBuffer();
	}

	public void add(String line) {
		if (text.length() > 0) {
			text.append("\n");
		}
		text.append(String.valueOf(line).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
	}

	public String build() {
		return build(0);
	}

	/** An action of 1 makes the area read-only, 2 disables it. */
	public String build(int action) {
		String code = action == 1 ? readonlyCodeGet() : (action == 2 ? disableCodeGet() : "");
		return utilProperties.getPropValue(propFileGet(), "textarea",
				"<TEXTAREA NAME=\"{0}\"{1} ROWS=\"{2}\" COLS=\"{3}\"{4}>{5}</TEXTAREA>",
				new Object[] { nameGet(), buildStyleCode(), "" + rows, "" + cols, code, text });
	}
}
