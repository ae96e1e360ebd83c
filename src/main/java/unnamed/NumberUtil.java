package unnamed;

import java.text.DecimalFormat;

/**
 * Number parsing with a default (the default comes first) and number formatting.
 */
public class NumberUtil {

	public static int parseInt(int defaultValue, String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static int parseIntOrDefault(int defaultValue, String text) {
		return parseInt(defaultValue, text);
	}

	public static int parseOrDefault(int defaultValue, String text) {
		return parseInt(defaultValue, text);
	}

	public static int parseIntOrDefault(String text, int defaultValue) {
		return parseInt(defaultValue, text);
	}

	/**
	 * Parses text in the given radix, trimmed first when trim is set.
	 */
	public static int parseInt(int defaultValue, String text, int radix, boolean trim) {
		try {
			return Integer.parseInt(trim ? text.trim() : text, radix);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static Long toLong(long defaultValue, String text) {
		return Long.valueOf(parseLong(defaultValue, text));
	}

	public static long parseLong(long defaultValue, String text) {
		try {
			return Long.parseLong(text.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static long parseLongOrDefault(long defaultValue, String text) {
		return parseLong(defaultValue, text);
	}

	/**
	 * The double cut to a long, or the default when it is not a number.
	 */
	public static long toLongOrDefault(long defaultValue, double value) {
		return Double.isNaN(value) ? defaultValue : (long) value;
	}

	public static int toInt(int defaultValue, String text) {
		return parseInt(defaultValue, text);
	}

	/**
	 * The value as text, or the default text when it can not be had.
	 */
	public static String toStringOr(String defaultText, int value) {
		return String.valueOf(value);
	}

	public static String toStringOr(String defaultText, long value) {
		return String.valueOf(value);
	}

	public static double parseDouble(double defaultValue, String text) {
		try {
			return Double.parseDouble(text.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/** The size class of a byte count: 0 bytes, 1 kB, 2 MB, 3 GB and more. */
	public static int sizeCategory(double bytes) {
		int c = 0;
		for (double b = bytes; b >= 1024 && c < 3; b /= 1024) {
			c++;
		}
		return c;
	}

	/**
	 * The part as a percentage of the whole, 0 when the whole is not positive.
	 */
	/** The number of the text with the locale's grouping, the text itself when it is not a number. */
	public static String formatNumber(String text, java.util.Locale locale) {
		try {
			return java.text.NumberFormat.getIntegerInstance(locale).format(Long.parseLong(text.trim()));
		} catch (NumberFormatException e) {
			return text;
		}
	}

	public static double percent(double part, double whole) {
		return (whole > 0) ? part * 100 / whole : 0;
	}

	/**
	 * The value if it is positive, else the default.
	 */
	public static int valueOrDefault(int defaultValue, int value) {
		return value > 0 ? value : defaultValue;
	}

	/**
	 * Formats the value with a DecimalFormat pattern.
	 */
	public static String format(String pattern, long value) {
		return new DecimalFormat(pattern).format(value);
	}

	public static String format(String pattern, double value) {
		return new DecimalFormat(pattern).format(value);
	}

	/**
	 * The value as text, at least as wide as the pad text.
	 */
	public static String pad(String padText, int value) {
		String text = String.valueOf(value);
		while (text.length() < padText.length()) {
			text = "0" + text;
		}
		return text;
	}

	/**
	 * Bytes as lower case hex text.
	 */
	public static String encodeBytes(byte[] bytes) {
		StringBuilder text = new StringBuilder();
		for (byte b : bytes) {
			text.append(String.format("%02x", b & 0xff));
		}
		return text.toString();
	}

	/**
	 * Hex text (as encodeBytes writes it) back to bytes.
	 */
	public static byte[] toBytes(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}
}
