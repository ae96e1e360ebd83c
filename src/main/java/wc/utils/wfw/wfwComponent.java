package wc.utils.wfw;

import wc.utils.utilProperties;

/**
 * Base of the wfw HTML widgets: name, style, size and onclick attributes, and the read-only and
 * disabled codes, with templates from the wfw property bundle.
 */
public class wfwComponent {
	private static final String PROP_FILE = "propsWfw";

	private String name = "";
	private String style = "";
	private String compSize = "";
	private String onclick = "";
	private String readonlyCode = "";
	private String disableCode = "";

	public static String propFileGet() {
		return PROP_FILE;
	}

	/**
	 * Clears the style and onclick and loads the read-only and disabled codes.
	 */
	public void init() {
		style = "";
		onclick = "";
		readonlyCode = utilProperties.getPropValue(PROP_FILE, "readonlyCode", " READONLY");
		disableCode = utilProperties.getPropValue(PROP_FILE, "disableCode", " DISABLED");
	}

	public void nameSet(String name) {
		this.name = name == null ? "" : name;
	}

	public String nameGet() {
		return name;
	}

	public void styleSet(String style) {
		this.style = style == null ? "" : style;
	}

	public String buildStyleCode() {
		return style.equals("") ? "" : " CLASS=\"" + style + "\"";
	}

	public void compSizeSet(int size) {
		compSize = "" + size;
	}

	public String buildSizeCode() {
		return compSize.equals("") ? "" : " SIZE=\"" + compSize + "\"";
	}

	public void onclickSet(String onclick) {
		this.onclick = onclick == null ? "" : onclick;
	}

	public String onclickGet() {
		return onclick;
	}

	public String readonlyCodeGet() {
		return readonlyCode;
	}

	public String disableCodeGet() {
		return disableCode;
	}
}
