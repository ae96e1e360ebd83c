package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Text helpers: delimited fields (indexes start at 1, a missing field is ""), padding and
 * the normalizing of URLs and domains used as list keys.
 */
public class StringUtil {

	/** The protocol name as reports show it, e.g. "HTTP" for "http"; "HTTP" when none. */
	public static String formatProtocol(String protocol) {
		return (protocol == null || protocol.length() == 0) ? "HTTP" : protocol.toUpperCase();
	}

	/** Separates the fields of a report data line (the audit lines of the queries). */
	public static final String fieldSeparator = "\t";

	/** Separate the parts of a path picker entry: qualifier, item, display name (DELIMITER) or value and display name (ALT_DELIMITER). */
	public static final String DELIMITER = "|";
	public static final String ALT_DELIMITER = "*";

	/**
	 * Splits text on the delimiter (taken literally); empty fields are kept.
	 */
	private static List<String> split(String text, String delimiter) {
		List<String> parts = new ArrayList<String>();
		if (text == null) {
			return parts;
		}
		int start = 0;
		int next;
		while (delimiter.length() > 0 && (next = text.indexOf(delimiter, start)) >= 0) {
			parts.add(text.substring(start, next));
			start = next + delimiter.length();
		}
		parts.add(text.substring(start));
		return parts;
	}

	/**
	 * Returns field number index (1 based) of the delimited text, or "" when there is none.
	 */
	public static String getField(String text, String delimiter, int index) {
		List<String> parts = split(text, delimiter);
		return (index >= 1 && index <= parts.size()) ? parts.get(index - 1) : "";
	}

	/** The text URL-encoded (UTF-8), e.g. "|" as "%7C", to keep it in an XML attribute. */
	public static String encode(String text) {
		return java.net.URLEncoder.encode(text, java.nio.charset.StandardCharsets.UTF_8);
	}

	public static String decode(String text) {
		return java.net.URLDecoder.decode(text, java.nio.charset.StandardCharsets.UTF_8);
	}

	/** The parts of the text between the separators, as a set (splitList). */
	public static java.util.Set<String> splitToSet(String text, String separators) {
		return new java.util.LinkedHashSet<String>(splitList(text, separators));
	}

	/** The base with the parameters as its query, names and values URL-encoded. */
	public static String buildUrl(String base, java.util.LinkedHashMap<String, String> parameters) {
		StringBuilder sb = new StringBuilder(base);
		char sep = base.indexOf('?') >= 0 ? '&' : '?';
		try {
			for (java.util.Map.Entry<String, String> e : parameters.entrySet()) {
				sb.append(sep).append(java.net.URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(java.net.URLEncoder.encode(e.getValue(), "UTF-8"));
				sep = '&';
			}
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	/** The parts of the text between any of the separator characters, trimmed, empty ones left out. */
	public static java.util.ArrayList<String> splitList(String text, String separators) {
		java.util.ArrayList<String> list = new java.util.ArrayList<String>();
		java.util.StringTokenizer st = new java.util.StringTokenizer(text == null ? "" : text, separators);
		while (st.hasMoreTokens()) {
			String part = st.nextToken().trim();
			if (part.length() > 0) {
				list.add(part);
			}
		}
		return list;
	}

	/** A name typed by the user made fit to be a uid: trimmed, only letters, digits, spaces, '-', '_' and '.' kept. */
	public static String sanitize(String text) {
		return text.replaceAll("[^\\p{L}\\p{N} ._-]", "").trim();
	}

	public static String getToken(String text, String delimiter, int index) {
		return getField(text, delimiter, index);
	}

	public static String field(String text, String delimiter, int index) {
		return getField(text, delimiter, index);
	}

	public static String splitField(String text, String delimiter, int index) {
		return getField(text, delimiter, index);
	}

	public static String splitPart(String text, String delimiter, int index) {
		return getField(text, delimiter, index);
	}

	public static String splitAndPick(String text, String delimiter, int index) {
		return getField(text, delimiter, index);
	}

	/**
	 * Splits into at most limit fields and returns the last: splitLimit("a=b=c", "=", 2) gives
	 * "b=c"; "" when there are fewer fields.
	 */
	public static String splitLimit(String text, String delimiter, int limit) {
		List<String> parts = split(text, delimiter);
		if (parts.size() < limit) {
			return "";
		}
		StringBuilder rest = new StringBuilder(parts.get(limit - 1));
		for (int i = limit; i < parts.size(); i++) {
			rest.append(delimiter).append(parts.get(i));
		}
		return rest.toString();
	}

	/**
	 * Removes every character of chars from the text.
	 */
	public static String stripChars(String text, String chars) {
		StringBuilder result = new StringBuilder();
		for (char c : text.toCharArray()) {
			if (chars.indexOf(c) < 0) {
				result.append(c);
			}
		}
		return result.toString();
	}

	/**
	 * Pads the text with padChar to width; "__RIGHT" aligns the text to the right (pads on the
	 * left), anything else to the left.
	 */
	public static String padString(String text, String padChar, int width, String align) {
		StringBuilder pad = new StringBuilder();
		while (text.length() + pad.length() < width) {
			pad.append(padChar);
		}
		return "__RIGHT".equals(align) ? pad + text : text + pad;
	}

	/**
	 * The text left aligned, padded with padChar to width (the FormatUtil.pad of the callers).
	 */
	public static String pad(String text, String padChar, int width) {
		return padString(text, padChar, width, "__LEFT");
	}

	/**
	 * True for a dotted IPv4 address.
	 */
	public static boolean isIpAddress(String text) {
		List<String> parts = split(text, ".");
		if (parts.size() != 4) {
			return false;
		}
		for (String part : parts) {
			if (!part.matches("\\d{1,3}") || Integer.parseInt(part) > 255) {
				return false;
			}
		}
		return true;
	}

	/**
	 * A URL as a list key: lower case, without scheme, leading "www." or trailing "/".
	 */
	public static String normalizeUrl(String url) {
		String result = url.trim().toLowerCase();
		int scheme = result.indexOf("://");
		if (scheme >= 0) {
			result = result.substring(scheme + 3);
		}
		if (result.startsWith("www.")) {
			result = result.substring(4);
		}
		while (result.endsWith("/")) {
			result = result.substring(0, result.length() - 1);
		}
		return result;
	}

	/**
	 * A domain as a list key: the host part of normalizeUrl, without a port.
	 */
	public static String normalizeDomain(String domain) {
		String result = getField(normalizeUrl(domain), "/", 1);
		return getField(result, ":", 1);
	}

	public static String getPart(String text, String delimiter, int index) {
		return getField(text, delimiter, index);
	}

	/**
	 * The text escaped for a double-quoted XML attribute.
	 */
	public static String escapeXmlAttribute(String text) {
		return JsonEscaper.escape(text);
	}

	/** The text escaped for an XML attribute; null as "". */
	public static String xmlEscape(String text) {
		return (text == null) ? "" : escapeXmlAttribute(text);
	}

	/** The text escaped for HTML (as xmlEscape). */
	public static StringBuffer escapeHtml(String text) {
		return new StringBuffer(xmlEscape(text));
	}

	/** True when the path ends with a / or \\ separator. */
	public static boolean endsWithSeparator(String path) {
		return path != null && (path.endsWith("/") || path.endsWith("\\"));
	}

	/**
	 * A header line as read up to its newline, without the trailing carriage returns.
	 */
	public static String toHeaderLine(String line) {
		int end = line.length();
		while (end > 0 && (line.charAt(end - 1) == '\r' || line.charAt(end - 1) == '\n')) {
			end--;
		}
		return line.substring(0, end);
	}

	/**
	 * A byte count in bytes, KB, MB or GB with one decimal ("1.5 MB").
	 */
	public static String formatBytes(double bytes) {
		int c = NumberUtil.sizeCategory(bytes);
		return new java.text.DecimalFormat("0.#").format(bytes / Math.pow(1024, c)) + new String[] { " bytes", " KB", " MB", " GB" }[c];
	}

	/** A count with the grouping of the locale ("12,345" in English). */
	public static String formatCount(double count, java.util.Locale locale) {
		return java.text.NumberFormat.getNumberInstance(locale).format(count);
	}

	/**
	 * The share of part in total as percent text with one decimal ("12.5%"); "0.0%" when total is 0.
	 */
	public static String formatPercent(double part, double total) {
		return new java.text.DecimalFormat("0.0").format(total == 0 ? 0 : part * 100 / total) + "%";
	}

	/**
	 * The domain of a URL or host: its last two labels ("www.a.example.com" gives
	 * "example.com"); an IP address stays whole.
	 */
	public static String extractDomain(String url) {
		String host = normalizeDomain(url == null ? "" : url);
		if (isIpAddress(host)) {
			return host;
		}
		int last = host.lastIndexOf('.');
		int dot = (last > 0) ? host.lastIndexOf('.', last - 1) : -1;
		return host.substring(dot + 1);
	}
}
