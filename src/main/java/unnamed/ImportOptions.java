package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import wc.utils.policy.policyData;

/**
 * The groups and IDs read by an import (text file or directory), applied to the groups-and-IDs
 * tree in one operation. A group path "Europe\Sales" lies under Enterprise (empty levels are
 * skipped); a group already in the tree is found by name where its path starts, and the groups
 * after it are placed under it.
 */
public class ImportOptions extends GaiOperation
{
	private boolean onlyAddNew = false;
	private final List<String[]> users = new ArrayList<String[]>();
	private final Map<String, String> groupEmails = new LinkedHashMap<String, String>();
	private final List<String> paths = new ArrayList<String>();
	private final List<FieldMap> idFields = new ArrayList<FieldMap>();
	private final Map<Long, List<FieldMap>> idMap = new LinkedHashMap<Long, List<FieldMap>>();

	/** With onlyAddNew, IDs already in the tree stay as they are. */
	public void setOnlyAddNew(boolean onlyAddNew)
	{
		this.onlyAddNew = onlyAddNew;
	}

	public void onlyAddNewSet(boolean onlyAddNew)
	{
		setOnlyAddNew(onlyAddNew);
	}

	/** A user line: its ID, full name, e-mail, group path (none: Ungrouped IDs) and block policy (copied). */
	public void addUser(ImportLine line)
	{
		String path = line.getPath();
		if (path.replace("\\", "").length() == 0)
			path = TextUtil.getUngroupedGroupName();
		if (line.getId() != null && line.getId().length() > 0)
			users.add(new String[] { line.getId(), line.getFullname(), line.getEmail(), path, line.getBlockPolicy() });
	}

	/** An ID placed by a directory import. */
	public void add(ImportLine line)
	{
		addUser(line);
	}

	/** A group line: PARENT1 is the group, PARENT2.. its ancestors, EMAIL its address. */
	public void addGroup(ImportLine line)
	{
		if (line.getParent1() != null && line.getParent1().length() > 0)
			groupEmails.put(line.getPath(), line.getEmail());
	}

	/** IDs to place, as their fields (name, fullname), by the uid of their group. */
	public Map<Long, List<FieldMap>> getIdMap()
	{
		return idMap;
	}

	/** Takes the IDs of getIdMap into the import under their groups, then finish(). */
	public void validate()
	{
		for (Map.Entry<Long, List<FieldMap>> group : idMap.entrySet())
			for (FieldMap id : group.getValue())
				users.add(new String[] { id.get("name"), id.get("fullname"), id.get("emailAddress"),
						TextUtil.getGroupName(group.getKey()), id.get("blockPolicy") });
		finish();
	}

	/** Turns what was read into the group paths to place (users' first, group lines' last) and the ID fields. */
	public void finish()
	{
		for (String[] user : users)
		{
			if (!paths.contains(user[3]))
				paths.add(user[3]);
			FieldMap id = new FieldMap();
			id.put("name", user[0]);
			if (user[1] != null)
				id.put("fullname", user[1]);
			if (user[2] != null)
				id.put("emailAddress", user[2]);
			id.put("line", user[3]);
			if (user[4] != null)
				id.put("blockPolicy", user[4]);
			idFields.add(id);
		}
		paths.addAll(groupEmails.keySet());
		ids.clear();
		for (FieldMap id : idFields)
			ids.add(id.get("name"));
	}

	@Override
	public boolean runOperation()
	{
		EntrySet tree = DataManager.getInstance().getEntrySet();
		Map<String, Long> placed = new HashMap<String, Long>();
		int max = paths.size() + idFields.size();
		int counter = 0;

		statusMessage = "Importing " + paths.size() + " groups and " + idFields.size() + " ids.";
		for (String path : paths)
		{
			long parent = TextUtil.getEnterpriseGroupId();
			boolean first = true;
			for (String name : path.split("\\\\"))
			{
				if (name.length() == 0)
					continue;
				ReportRequest group = tree.findGroupByName(name);
				if (group == null || (!first && group.getParentGroupId() != parent && group.getUid() != parent))
				{
					FieldMap fields = (group == null) ? new FieldMap() : group.getFields();
					if (group == null)
					{
						fields.put("uid", "" + tree.nextGroupId());
						fields.put("name", name);
						fields.put("fullname", "");
					}
					fields.put("parentUid", "" + parent);
					tree.update(fields);
					group = tree.findGroupByName(name);
					markModified(group.getKey());
				}
				parent = group.getUid();
				first = false;
			}
			placed.put(path, parent);
			String email = groupEmails.get(path);
			if (email != null && email.length() > 0)
			{
				HashMap<String, String> fields = new HashMap<String, String>();
				fields.put("emailAddress", email);
				applyFields(tree.getGroup(parent), fields);
				markModified("" + parent);
			}
			progress = counter++ * 90 / max;
		}

		for (FieldMap id : idFields)
		{
			ReportRequest old = tree.findId(id.get("name"));
			if (old == null || !onlyAddNew)
			{
				FieldMap fields = (old == null) ? new FieldMap() : old.getFields();
				fields.putAll(id);
				fields.put("uid", "0");
				fields.put("parentUid", "" + placed.get(id.get("line")));
				tree.update(fields);
				markModified(id.get("name"));
				policyData policy = (id.get("blockPolicy") == null) ? null : PolicyStore.getInstance().getPolicy("BLOCK", id.get("blockPolicy"));
				if (policy != null)
					policy.userAdd(id.get("name"));
			}
			progress = counter++ * 90 / max;
		}
		progress = 91;
		boolean ret = commit();
		statusMessage = "OK: Finished importing groups and ids.";
		progress = 100;
		return ret;
	}
}
