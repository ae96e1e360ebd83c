package wc.utils;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Localised texts from the property bundles (<name>.properties on the class path). Every
 * caller passes the default text used when a bundle or key is missing.
 */
public class utilProperties {

	private ResourceBundle bundle;

	public utilProperties(String bundleName) {
		try {
			bundle = ResourceBundle.getBundle(bundleName);
		} catch (MissingResourceException e) {
			bundle = null;
		}
	}

	public String getString(String key, String defaultText) {
		try {
			return bundle == null ? defaultText : bundle.getString(key);
		} catch (MissingResourceException e) {
			return defaultText;
		}
	}

	public void close() {
		bundle = null;
	}

	public static String getPropValue(String bundleName, String key, String defaultText) {
		return new utilProperties(bundleName).getString(key, defaultText);
	}

	public static String getPropValue(String bundleName, String key, String defaultText, Object[] args) {
		return format(getPropValue(bundleName, key, defaultText), args);
	}

	/**
	 * Replaces each {n} of the pattern by the text of args[n]; everything else, quotes
	 * included, stays as it is.
	 */
	public static String format(String pattern, Object[] args) {
		StringBuilder result = new StringBuilder(pattern);
		for (int i = args.length - 1; i >= 0; i--) {
			String mark = "{" + i + "}";
			String value = String.valueOf(args[i]);
			for (int at = result.indexOf(mark); at >= 0; at = result.indexOf(mark, at + value.length())) {
				result.replace(at, at + mark.length(), value);
			}
		}
		return result.toString();
	}
}
