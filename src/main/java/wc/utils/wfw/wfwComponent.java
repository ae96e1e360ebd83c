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
	private String value = "";
	private String textColor = "";
	private String width = "";
	private String height = "";
	private String source = "";
	private String maxlength = "";
	private int border = -1;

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

	public String styleGet() {
		return style;
	}

	public String buildStyleCode() {
		return style.equals("") ? "" : " CLASS=\"" + style + "\"";
	}

	public void compSizeSet(int size) {
		compSize = "" + size;
	}

	public void compSizeSet(String size) {
		compSize = size == null ? "" : size;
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

	public String buildOnclickCode() {
		return onclick.equals("") ? "" : " onClick=\"" + onclick + "\"";
	}

	/** The script call that opens the groups-and-IDs picker window. */
	public String onclickPopupGet() {
		return prop("onclick.popup", "openGaiPopup()");
	}

	public String valueGet() {
		return value;
	}

	public void valueSet(String value) {
		this.value = value == null ? "" : value;
	}

	public String buildValueCode() {
		return value.equals("") ? "" : " VALUE=\"" + value + "\"";
	}

	public void textColorSet(String textColor) {
		this.textColor = textColor == null ? "" : textColor;
	}

	public String buildTextColorCode() {
		return textColor.equals("") ? "" : " COLOR=\"" + textColor + "\"";
	}

	public void widthSet(String width) {
		this.width = width == null ? "" : width;
	}

	public String buildWidthCode() {
		return width.equals("") ? "" : " WIDTH=\"" + width + "\"";
	}

	public void heightSet(String height) {
		this.height = height == null ? "" : height;
	}

	public String buildHeightCode() {
		return height.equals("") ? "" : " HEIGHT=\"" + height + "\"";
	}

	public void sourceSet(String source) {
		this.source = source == null ? "" : source;
	}

	public String buildSourceCode() {
		return source.equals("") ? "" : " SRC=\"" + source + "\"";
	}

	/** A negative border leaves the attribute out. */
	public void borderSet(int border) {
		this.border = border;
	}

	public String buildBorderCode() {
		return border < 0 ? "" : " BORDER=\"" + border + "\"";
	}

	public void maxlengthSet(String maxlength) {
		this.maxlength = maxlength == null ? "" : maxlength;
	}

	public String buildMaxlengthCode() {
		return maxlength.equals("") ? "" : " MAXLENGTH=\"" + maxlength + "\"";
	}

	/** Opens a styled span: {0} is the style code. */
	public String spanHeaderGet() {
		return prop("spanHeader", "<SPAN{0}>");
	}

	public String spanFooterGet() {
		return prop("spanFooter", "</SPAN>");
	}

	public String breakGet() {
		return prop("break", "<BR>\n");
	}

	/** Closes the parameters of a form, before its footer. */
	public String endOfFormParamGet() {
		return prop("endOfFormParam", "\n");
	}

	/** The name a wizard button submits. */
	public String buttonPressedLabelGet() {
		return prop("label.buttonPressed", "ButtonPressed");
	}

	public String backLabelGet() {
		return prop("label.back", "< Back");
	}

	public String nextLabelGet() {
		return prop("label.next", "Next >");
	}

	public String finishLabelGet() {
		return prop("label.finish", "Finish");
	}

	public String deleteLabelGet() {
		return prop("label.delete", "Delete");
	}

	public String okLabelGet() {
		return prop("label.ok", "OK");
	}

	private static String prop(String key, String defaultText) {
		return utilProperties.getPropValue(PROP_FILE, key, defaultText);
	}

	public String readonlyCodeGet() {
		return readonlyCode;
	}

	public String disableCodeGet() {
		return disableCode;
	}
}
