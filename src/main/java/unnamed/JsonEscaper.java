package unnamed;

/**
 * Escapes text for XML attributes, and undoes it.
 */
public class JsonEscaper {

	/** The XML prologue and root element opening of a settings file read by XmlConfigReader2. */
	public static String xmlHeader() {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<top>\n";
	}

	/** The root element closing that matches xmlHeader(). */
	public static String xmlFooter() {
		return "</top>\n";
	}

	public static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	public static String decode(String text) {
		return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
	}

	public static String unescape(String text) {
		return decode(text);
	}
}
