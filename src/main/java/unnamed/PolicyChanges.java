package unnamed;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A policy assignment run by JobRunner: sets the policy uid fields (filterUid, contentUid,
 * protocolUid, thresholdUid, ...) on every listed group and ID of the groups-and-IDs tree.
 */
public class PolicyChanges extends GaiOperation
{
	private final Map<String, String> parameters = new LinkedHashMap<String, String>();

	public void setParameter(String key, String value)
	{
		parameters.put(key, value);
	}

	public void addGroup(long groupUid)
	{
		groupUids.add(Long.valueOf(groupUid));
	}

	public void addUser(String id)
	{
		ids.add(id);
	}

	public List<Long> getGroups()
	{
		return groupUids;
	}

	public List<String> getUsers()
	{
		return ids;
	}

	@Override
	public boolean runOperation()
	{
		EntrySet entries = DataManager.getInstance().getEntrySet();
		int total = groupUids.size() + ids.size();
		int done = 0;
		for (Long groupUid : groupUids)
		{
			apply(entries.getGroup(groupUid.longValue()), String.valueOf(groupUid));
			progress = (++done * 100) / total;
		}
		for (String id : ids)
		{
			apply(entries.getEntry(id), id);
			progress = (++done * 100) / total;
		}
		progress = 100;
		statusMessage = "Policy set on " + done + " groups and IDs";
		commit();
		return true;
	}

	private void apply(ReportRequest entry, String key)
	{
		if (entry != null)
		{
			FieldMap fields = entry.getFields();
			fields.putAll(parameters);
			DataManager.getInstance().update(fields);
			markModified(key);
		}
	}
}
