package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import wc.utils.utilProductPaths;
import wc.utils.gai.gaiFieldData;
import wc.utils.logging.logging;

/**
 * Holds the groups-and-IDs tree. A new tree has the built-in groups Enterprise (1) and, under
 * it, Ungrouped IDs (2) and VIP (3); the tree's files in the gai folder (fields.cfg, then
 * gai0.cfg, gai1.cfg, ... as migration writes them) are read into it.
 */
public final class DataManager
{
	private static DataManager instance = null;

	private final EntrySet entrySet = new EntrySet();

	private boolean loadFailed = false;

	private DataManager()
	{
		entrySet.add(new ReportRequest(1, 0, true, "Enterprise", "", "", "", true));
		entrySet.add(new ReportRequest(2, 1, true, "Ungrouped IDs", "", "", "", true));
		entrySet.add(new ReportRequest(3, 1, true, "VIP", "", "", "", true));
		if (new File(utilProductPaths.createGaiPath("fields.cfg")).isFile())
		{
			FieldRegistry.getInstance().load(utilProductPaths.createGaiPath("fields.cfg"));
		}
		List<gaiFieldData> names = FieldRegistry.getInstance().getFields();
		for (int i = 0; new File(utilProductPaths.createGaiPath("gai" + i + ".cfg")).isFile(); i++)
		{
			try (BufferedReader in = new BufferedReader(new FileReader(utilProductPaths.createGaiPath("gai" + i + ".cfg"))))
			{
				for (String line = in.readLine(); line != null; line = in.readLine())
				{
					// a FieldMap.toLine() record: the fields' values by position, "|" between them
					String[] values = line.split("\\|", -1);
					FieldMap fields = new FieldMap();
					for (int f = 0; f < values.length && f < names.size(); f++)
					{
						fields.put(names.get(f).fieldNameGet(), values[f]);
					}
					entrySet.update(fields);
				}
			}
			catch (IOException e)
			{
				if (logging.getInstance().perrReady())
					logging.getInstance().perr("dataManager", "load", "ERROR: gai" + i + ".cfg " + e);
				loadFailed = true;
			}
		}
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
	 * Writes the tree to gai0.cfg, gai1.cfg, ... (4000 records a file, each group before its
	 * members, as migration writes them); false when a file cannot be written, or when the
	 * files could not all be read at load (they are then left as they are).
	 */
	public boolean save()
	{
		if (loadFailed)
		{
			return false;
		}
		List<ReportRequest> entries = new ArrayList<ReportRequest>();
		entries.add(entrySet.getGroup(1));
		entries.addAll(entrySet.getSubEntries(1));
		boolean saved = true;
		StringBuffer text = new StringBuffer();
		int file = 0;
		for (int i = 0; i < entries.size(); i++)
		{
			text.append(entries.get(i).getFields().toLine()).append('\n');
			if ((i + 1) % 4000 == 0 || i + 1 == entries.size())
			{
				saved &= new FileUtil().writeFile(utilProductPaths.createGaiPath("gai" + file++ + ".cfg"), text, true);
				text.setLength(0);
			}
		}
		// the files left over from a larger tree
		while (new File(utilProductPaths.createGaiPath("gai" + file + ".cfg")).delete())
		{
			file++;
		}
		return saved;
	}

	/**
	 * Counts the changes to the tree.
	 */
	public long getRevision()
	{
		return entrySet.getRevision();
	}
}
