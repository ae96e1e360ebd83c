package unnamed;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads a KEY=value configuration file such as <db>/cfs.cfg: lines starting with # are
 * comments, and quotes around a value are dropped.
 */
public class ConfigDbReader {

	/**
	 * All the values of the file; null when the file can not be read.
	 */
	public static Map<String, String> readValues(String filePath) {
		Map<String, String> values = new HashMap<String, String>();
		try (BufferedReader in = new BufferedReader(new FileReader(filePath))) {
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				int equals = line.indexOf('=');
				if (line.trim().startsWith("#") || equals < 0) {
					continue;
				}
				String value = line.substring(equals + 1).trim();
				if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) {
					value = value.substring(1, value.length() - 1);
				}
				values.put(line.substring(0, equals).trim(), value);
			}
		} catch (IOException e) {
			return null;
		}
		return values;
	}

	/**
	 * The value of key in the file, or "" when the file or the key is missing.
	 */
	public static String getValue(String filePath, String key) {
		Map<String, String> values = readValues(filePath);
		String value = (values == null) ? null : values.get(key);
		return (value == null) ? "" : value;
	}
}
