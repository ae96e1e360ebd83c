package unnamed;

import java.util.HashMap;
import java.util.LinkedHashMap;

import wc.utils.gai.gaiFieldData;

/**
 * The fields of one groups-and-IDs entry by name (name, uid, fullname, parentUid, parentName).
 */
public class FieldMap extends LinkedHashMap<String, String> {

	public HashMap<String, String> copy() {
		return new HashMap<String, String>(this);
	}

	/**
	 * The record as one line of a groups-and-IDs file: the values of the FieldRegistry's fields
	 * by position, "|" between them; a field not set takes its default ("" when none).
	 */
	public String toLine() {
		StringBuffer line = new StringBuffer();
		String separator = "";
		for (gaiFieldData field : FieldRegistry.getInstance().getFields()) {
			String value = get(field.fieldNameGet());
			if (value == null) {
				value = (field.fieldDefaultGet() == null) ? "" : field.fieldDefaultGet();
			}
			line.append(separator).append(value);
			separator = "|";
		}
		return line.toString();
	}
}
