package unnamed;

/**
 * Holds the groups-and-IDs tree. A new tree has the built-in groups Enterprise (1) and, under
 * it, Ungrouped IDs (2) and VIP (3).
 */
public final class DataManager
{
	private static DataManager instance = null;

	private final EntrySet entrySet = new EntrySet();

	private DataManager()
	{
		entrySet.add(new ReportRequest(1, 0, true, "Enterprise", "", "", "", true));
		entrySet.add(new ReportRequest(2, 1, true, "Ungrouped IDs", "", "", "", true));
		entrySet.add(new ReportRequest(3, 1, true, "VIP", "", "", "", true));
	}

	public static synchronized DataManager getInstance()
	{
		if (instance == null)
		{
			instance = new DataManager();
		}
		return instance;
	}

	public EntrySet getEntrySet()
	{
		return entrySet;
	}

	/** The tree is built with the instance. */
	public boolean isReady()
	{
		return entrySet != null;
	}

	/** The store of groups and IDs (the same as getEntrySet()). */
	public EntrySet getIntParser()
	{
		return entrySet;
	}

	/** Adds or replaces the entry the fields describe; false when its parent group is not there. */
	public boolean update(FieldMap fields)
	{
		return entrySet.update(fields);
	}

	/**
	 * Counts the changes to the tree.
	 */
	public long getRevision()
	{
		return entrySet.getRevision();
	}
}
