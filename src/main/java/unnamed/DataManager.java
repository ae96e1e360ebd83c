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

	/**
	 * Counts the changes to the tree.
	 */
	public long getRevision()
	{
		return entrySet.getRevision();
	}
}
