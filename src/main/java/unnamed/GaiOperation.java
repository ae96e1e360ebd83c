package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import wc.utils.logging.logging;

/**
 * A change to the groups-and-IDs tree, run by JobRunner: the selected groups and IDs, the progress
 * (0-100) and status text the job shows, and the keys of the entries it changed.
 */
public abstract class GaiOperation
{
	protected List<Long> groupUids = new ArrayList<Long>();
	protected List<String> ids = new ArrayList<String>();
	protected String statusMessage = "";
	protected int progress = 0;
	private final Set<String> modified = new LinkedHashSet<String>();

	public abstract boolean runOperation();

	/** Notes that the entry with this key (group uid or ID name) was changed. */
	protected void markModified(String key)
	{
		modified.add(key);
	}

	/** Ends the change, saving the tree when entries were changed: true when they were. */
	protected boolean commit()
	{
		if (logging.getInstance().pminReady())
			logging.getInstance().pmin("gaiOperation", "commit", "OK: " + modified.size() + " entries changed (revision " + DataManager.getInstance().getRevision() + ")");
		boolean changed = !modified.isEmpty();
		if (changed)
		{
			DataManager.getInstance().save();
		}
		modified.clear();
		return changed;
	}

	/** Sets the field values on the entry. */
	protected void applyFields(ReportRequest entry, HashMap fields)
	{
		entry.setFields(fields);
	}
}
