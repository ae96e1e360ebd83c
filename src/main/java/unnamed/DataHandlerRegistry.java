package unnamed;

/**
 * Gives the data handler of a groups-and-IDs entry by its key: disposing it removes the entry
 * from the tree.
 */
public final class DataHandlerRegistry
{
	private static final DataHandlerRegistry instance = new DataHandlerRegistry();

	public static DataHandlerRegistry getInstance()
	{
		return instance;
	}

	/** The handler of the entry (group uid or ID name), or null when there is no such entry. */
	public DataHandler lookup(String key)
	{
		final EntrySet set = DataManager.getInstance().getEntrySet();
		final ReportRequest entry = set.getEntry(key);
		return (entry == null) ? null : () -> set.removeEntry(entry);
	}
}
