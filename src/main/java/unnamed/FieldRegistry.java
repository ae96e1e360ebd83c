package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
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

	/**
	 * Reads the fields of the file (db/gai/fields.cfg: gaiFieldData objects as XmlConfigReader2
	 * reads them), keyed by name.
	 */
	public void load(String path)
	{
		new XmlConfigReader2(path)
		{
			@Override
			public void setRootObject(Object o)
			{
				if (o instanceof gaiFieldData)
				{
					synchronized (FieldRegistry.this)
					{
						fields.put(((gaiFieldData) o).fieldNameGet(), (gaiFieldData) o);
					}
				}
			}
		}.parse2();
	}

	/** The fields ordered by position. */
	public synchronized List<gaiFieldData> getFields()
	{
		List<gaiFieldData> ordered = new ArrayList<gaiFieldData>(fields.values());
		Collections.sort(ordered);
		return ordered;
	}
}
