package unnamed;

import java.util.HashMap;
import java.util.Map;

import wc.utils.gai.gaiFieldData;

/**
 * The user fields of the groups-and-IDs tree, by field name.
 */
public final class FieldRegistry
{
	private static FieldRegistry instance = null;

	private final Map<String, gaiFieldData> fields = new HashMap<String, gaiFieldData>();

	public static synchronized FieldRegistry getInstance()
	{
		if (instance == null)
		{
			instance = new FieldRegistry();
		}
		return instance;
	}

	/**
	 * The field with this name, or null when none is known.
	 */
	public synchronized gaiFieldData getField(String name)
	{
		return fields.get(name);
	}
}
