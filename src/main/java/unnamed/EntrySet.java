package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The groups-and-IDs tree held by DataManager: groups by id, IDs by name, each under the group
 * named by its parent id.
 */
public class EntrySet
{
	private final Map<Long, ReportRequest> groups = new LinkedHashMap<Long, ReportRequest>();
	private final Map<String, ReportRequest> ids = new LinkedHashMap<String, ReportRequest>();
	private long revision = 0;

	/**
	 * Adds or replaces an entry (a group by id, an ID by name).
	 */
	public synchronized void add(ReportRequest entry)
	{
		if (entry.getGroupId() != 0)
		{
			groups.put(entry.getId(), entry);
		}
		else
		{
			ids.put(entry.getName(), entry);
		}
		revision++;
	}

	public synchronized long getRevision()
	{
		return revision;
	}

	/**
	 * The id of the first group with this name, or -1.
	 */
	public synchronized long lookupGroupId(String name)
	{
		for (ReportRequest group : groups.values())
		{
			if (group.getName().equals(name))
			{
				return group.getGroupId();
			}
		}
		return -1;
	}

	public synchronized ReportRequest getGroup(long groupId)
	{
		return groups.get(groupId);
	}

	/**
	 * The ID with this name, else the group whose id text this is, else null.
	 */
	public synchronized ReportRequest getEntry(String key)
	{
		ReportRequest entry = ids.get(key);
		if (entry == null)
		{
			entry = groups.get(NumberUtil.parseLong(-1, key));
		}
		return entry;
	}

	/**
	 * Groups first, then IDs.
	 */
	public synchronized Collection<ReportRequest> getAllEntries()
	{
		ArrayList<ReportRequest> all = new ArrayList<ReportRequest>(groups.values());
		all.addAll(ids.values());
		return all;
	}

	public Iterator<ReportRequest> entryIterator()
	{
		return getAllEntries().iterator();
	}

	/**
	 * The IDs directly in the group.
	 */
	public synchronized Collection<ReportRequest> getMembers(long groupId)
	{
		ArrayList<ReportRequest> members = new ArrayList<ReportRequest>();
		for (ReportRequest id : ids.values())
		{
			if (id.getParentGroupId() == groupId)
			{
				members.add(id);
			}
		}
		return members;
	}

	public int getEntryCount(long groupId)
	{
		return getMembers(groupId).size();
	}

	/**
	 * The groups directly under the group.
	 */
	public synchronized ArrayList<ReportRequest> getSubGroups(long groupId)
	{
		ArrayList<ReportRequest> subGroups = new ArrayList<ReportRequest>();
		for (ReportRequest group : groups.values())
		{
			if (group.getParentGroupId() == groupId)
			{
				subGroups.add(group);
			}
		}
		return subGroups;
	}

	/**
	 * The subgroups, then the IDs, directly under the group.
	 */
	public ArrayList<ReportRequest> getChildEntries(long groupId)
	{
		ArrayList<ReportRequest> children = getSubGroups(groupId);
		children.addAll(getMembers(groupId));
		return children;
	}

	/**
	 * Every group and ID below the group, at any depth.
	 */
	public ArrayList<ReportRequest> getSubEntries(long groupId)
	{
		ArrayList<ReportRequest> entries = new ArrayList<ReportRequest>();
		for (ReportRequest child : getChildEntries(groupId))
		{
			entries.add(child);
			if (child.getGroupId() != 0 && !getGroupLineage(groupId).contains(child))
			{
				entries.addAll(getSubEntries(child.getGroupId()));
			}
		}
		return entries;
	}

	/**
	 * The group and its ancestors, the group first; it stops at a missing group.
	 */
	public synchronized List<ReportRequest> getGroupLineage(long groupId)
	{
		List<ReportRequest> lineage = new ArrayList<ReportRequest>();
		ReportRequest group = groups.get(groupId);
		while (group != null && !lineage.contains(group))
		{
			lineage.add(group);
			group = groups.get(group.getParentGroupId());
		}
		return lineage;
	}

	/**
	 * True when the entry is in the tree under rootId: its group (or the group itself) has rootId
	 * in its lineage.
	 */
	public boolean isValidEntry(ReportRequest entry, long rootId)
	{
		if (entry == null)
		{
			return false;
		}
		long groupId = entry.getGroupId() != 0 ? entry.getGroupId() : entry.getParentGroupId();
		for (ReportRequest group : getGroupLineage(groupId))
		{
			if (group.getGroupId() == rootId)
			{
				return true;
			}
		}
		return false;
	}

	public ReportRequest findGroup(long groupId)
	{
		return getGroup(groupId);
	}

	public synchronized ReportRequest findId(String name)
	{
		return ids.get(name);
	}

	/** The first group with this name, or null. */
	public synchronized ReportRequest findGroupByName(String name)
	{
		for (ReportRequest group : groups.values())
		{
			if (group.getName().equals(name))
			{
				return group;
			}
		}
		return null;
	}

	/** Every group and ID below the group. */
	public List getChildren(Long groupId)
	{
		return getSubEntries(groupId);
	}

	/** The subgroups and IDs directly under the group, as they are now. */
	public ArrayList copyChildren(Long groupId)
	{
		return getChildEntries(groupId);
	}

	/** Places the group under the parent group. */
	public synchronized void addChildGroup(long parentId, long groupId)
	{
		ReportRequest group = groups.get(groupId);
		if (group != null)
		{
			FieldMap fields = group.getFields();
			fields.put("parentUid", String.valueOf(parentId));
			update(fields);
		}
	}

	/** Places the ID under the group. */
	public synchronized void addChildId(long parentId, String name)
	{
		ReportRequest id = ids.get(name);
		if (id != null)
		{
			FieldMap fields = id.getFields();
			fields.put("parentUid", String.valueOf(parentId));
			update(fields);
		}
	}

	/** Takes the entry out of the tree; null when it was not there. */
	public synchronized ReportRequest removeEntry(ReportRequest entry)
	{
		ReportRequest removed = entry.isGroup() ? groups.remove(entry.getId()) : ids.remove(entry.getName());
		if (removed != null)
		{
			revision++;
		}
		return removed;
	}

	/**
	 * Adds or replaces the entry the fields describe (uid above 0: a group, else the ID of that
	 * name) under the group parentUid; false when there is no such group.
	 */
	public synchronized boolean update(FieldMap fields)
	{
		long uid = NumberUtil.parseLong(0, fields.get("uid"));
		long parentId = NumberUtil.parseLong(-1, fields.get("parentUid"));
		if (!groups.containsKey(parentId) && !(uid > 0 && parentId == 0))
		{
			return false;
		}
		ReportRequest old = (uid > 0) ? groups.get(uid) : ids.get(fields.get("name"));
		String fullName = fields.get("fullname");
		ReportRequest entry = new ReportRequest(uid, parentId, uid > 0, fields.get("name"), (fullName == null) ? "" : fullName,
				(old == null) ? "" : old.getAlternateName(), (old == null) ? "" : old.getDisplayValue(), (old == null) || old.isEnabled());
		entry.setFields(fields);
		add(entry);
		return true;
	}

	/** A group id not in use. */
	public synchronized long nextGroupId()
	{
		long next = 1;
		for (Long groupId : groups.keySet())
		{
			next = Math.max(next, groupId + 1);
		}
		return next;
	}

	/**
	 * The key matches the pattern exactly or, where the pattern starts and/or ends with "*", by
	 * the rest of the pattern as its suffix, prefix or part.
	 */
	public boolean isKeyMatch(String pattern, String key)
	{
		boolean lead = pattern.startsWith("*");
		boolean trail = pattern.length() > 1 && pattern.endsWith("*");
		String core = pattern.substring(lead ? 1 : 0, pattern.length() - (trail ? 1 : 0));
		if (lead && trail)
		{
			return key.contains(core);
		}
		if (lead)
		{
			return key.endsWith(core);
		}
		if (trail)
		{
			return key.startsWith(core);
		}
		return key.equals(pattern);
	}
}
