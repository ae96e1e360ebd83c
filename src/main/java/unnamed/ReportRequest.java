package unnamed;

import java.util.Map;

/**
 * An entry of the groups-and-IDs tree: a group (its group id is its id) or an ID (group id 0),
 * placed under the group whose id is its parent id; the enterprise group has parent 0.
 */
public class ReportRequest
{
	private final long id;
	private final long parentId;
	private final boolean group;
	private final String name;
	private final String fullName;
	private final String alternateName;
	private final String displayValue;
	private final boolean enabled;
	private final FieldMap fields = new FieldMap();

	public ReportRequest(long id, long parentId, boolean group, String name, String fullName,
			String alternateName, String displayValue, boolean enabled)
	{
		this.id = id;
		this.parentId = parentId;
		this.group = group;
		this.name = name;
		this.fullName = fullName;
		this.alternateName = alternateName;
		this.displayValue = displayValue;
		this.enabled = enabled;
	}

	public Long getId()
	{
		return id;
	}

	public Long getParentId()
	{
		return parentId;
	}

	public long getGroupId()
	{
		return group ? id : 0;
	}

	public long getParentGroupId()
	{
		return parentId;
	}

	public String getName()
	{
		return name;
	}

	public String getFullName()
	{
		return fullName;
	}

	/** The login name of an ID (its name). */
	public String getLoginName()
	{
		return name;
	}

	public boolean isGroup()
	{
		return group;
	}

	public String getAlternateName()
	{
		return alternateName;
	}

	public String getDisplayValue()
	{
		return displayValue;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	/**
	 * The full name, or the given text when there is none.
	 */
	public String getLabel(String noFullName)
	{
		return hasFullName() ? fullName : noFullName;
	}

	/**
	 * "full name (name)", or the name alone when there is no other full name; cut to maxLength
	 * characters when maxLength is above 0.
	 */
	public String formatLabel(int maxLength)
	{
		String label = hasFullName() && !fullName.equals(name) ? fullName + " (" + name + ")" : name;
		return maxLength > 0 && label.length() > maxLength ? label.substring(0, maxLength) : label;
	}

	/**
	 * A group shows as "name (id)", an ID as its formatLabel(0).
	 */
	@Override
	public String toString()
	{
		return group ? name + " (" + id + ")" : formatLabel(0);
	}

	/** The group id, 0 for an ID. */
	public long getUid()
	{
		return getGroupId();
	}

	/** The uid of the display-categories policy given to the entry, "Default" when none. */
	public String getDisplayCategoriesUid()
	{
		String uid = getFields().get("displayCategoriesUid");
		return uid == null ? "Default" : uid;
	}

	/** The uid of the threshold policy given to the entry, "Default" when none. */
	public String getThresholdUid()
	{
		String uid = getFields().get("thresholdUid");
		return uid == null ? "Default" : uid;
	}

	/** The uid of the maximum-IDs policy given to the entry, "Default" when none. */
	public String getMaxIdsUid()
	{
		String uid = getFields().get("maxIdsUid");
		return uid == null ? "Default" : uid;
	}

	/** The key of the entry in the tree: the group id as text, or the ID's name. */
	public String getKey()
	{
		return group ? String.valueOf(id) : name;
	}

	public String getParentName()
	{
		return TextUtil.getGroupName(parentId);
	}

	/** A copy of the entry's fields: those set on it, then name, fullname, uid, parentUid, parentName. */
	public FieldMap getFields()
	{
		FieldMap map = new FieldMap();
		synchronized (fields)
		{
			map.putAll(fields);
		}
		map.put("name", name);
		map.put("fullname", fullName);
		map.put("uid", String.valueOf(getUid()));
		map.put("parentUid", String.valueOf(parentId));
		map.put("parentName", getParentName());
		return map;
	}

	/** Sets further fields (e.g. emailAddress); name, uid and parent are the entry's own. */
	public void setFields(Map<String, String> values)
	{
		synchronized (fields)
		{
			fields.putAll(values);
		}
	}

	/** The entry is the one the groups-and-IDs tree holds (not a copy read from elsewhere). */
	public boolean isResolved()
	{
		return DataManager.getInstance().getEntrySet().getAllEntries().contains(this);
	}

	/** The e-mail address field; the field's default when it is not set. */
	public String getEmailAddress()
	{
		return getFieldOrDefault("emailAddress");
	}

	/** The save directory field; the field's default when it is not set, "Default" without one (as migration writes it). */
	public String getSaveDirectory()
	{
		String directory = getFieldOrDefault("saveDirectory");
		return (directory.length() > 0) ? directory : "Default";
	}

	private String getFieldOrDefault(String key)
	{
		synchronized (fields)
		{
			if (fields.get(key) != null)
			{
				return fields.get(key);
			}
		}
		wc.utils.gai.gaiFieldData field = FieldRegistry.getInstance().getField(key);
		return (field != null) ? field.fieldDefaultGet() : "";
	}

	private boolean hasFullName()
	{
		return fullName != null && fullName.length() > 0;
	}
}
