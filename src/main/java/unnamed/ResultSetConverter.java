package unnamed;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import wc.utils.database.dbRecord;

/**
 * The rows of a query as JSON text: an array with one object (column: value) per row.
 */
public class ResultSetConverter {

	public String convert(List<dbRecord> rows) {
		JSONArray result = new JSONArray();
		for (dbRecord row : rows) {
			JSONObject object = new JSONObject();
			for (String column : row.getColumnNames()) {
				object.put(column, row.getValue(column, JSONObject.NULL));
			}
			result.put(object);
		}
		return result.toString();
	}
}
