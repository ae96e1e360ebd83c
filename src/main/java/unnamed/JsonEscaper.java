package unnamed;

/**
 * Escapes text for XML attributes, and undoes it.
 */
public class JsonEscaper {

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
