package unnamed;

/**
 * A web category of a URL list plugin: its uid (the list index), names, file, classification and
 * flags. Subclasses fill the protected fields from text (internalCategoryData).
 */
public class Category implements Comparable<Category>
{
	protected String	keyword					= "";
	protected int		classification			= 0;
	protected int		defaultAbuse			= 1;
	protected int		uid						= 0;
	protected boolean	defaultDisplayCategoryOn	= true;
	protected boolean	defaultIsBlocked		= false;
	protected boolean	displayEvalUrls			= false;
	protected boolean	displayIdsInTable		= false;
	protected boolean	isCustom				= false;
	protected boolean	isFinal					= false;
	protected boolean	isLegalLiability		= false;
	protected boolean	isPositive				= false;
	protected boolean	isVisit					= false;
	protected boolean	isAuditable				= false;
	protected boolean	isDefault				= false;

	private String		name			= "";
	private String		displayName		= "";
	private String		shortName		= "";
	private String		description		= "";
	private String		fileName		= "";
	private String		group			= "";
	private String		pluginName		= "";
	private boolean		nameSet			= false;
	private boolean		changed			= false;
	private String		label			= "";
	private boolean		listed			= false;

	public int getUid()
	{
		return uid;
	}

	public int uidGetInt()
	{
		return uid;
	}

	/**
	 * The list index is the uid.
	 */
	public int getIndex()
	{
		return uid;
	}

	/**
	 * The index of the classification (0 neutral, 1 acceptable, 2 unacceptable) as stored in the
	 * database.
	 */
	public int getDbIndex()
	{
		return classification;
	}

	public void setDbIndex(int index)
	{
		classification = index;
	}

	public void setClassification(int c)
	{
		classification = c;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String n)
	{
		name = n;
	}

	public boolean isNameSet()
	{
		return nameSet;
	}

	public void setNameSet(boolean b)
	{
		nameSet = b;
	}

	public void setDisplayName(String n)
	{
		displayName = n;
	}

	public void setShortName(String n)
	{
		shortName = n;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String d)
	{
		description = d;
	}

	public String getFileName()
	{
		return fileName;
	}

	public void setFileName(String f)
	{
		fileName = f;
	}

	/** The name the list file gives the category. */
	public String getLabel()
	{
		return label;
	}

	public void setLabel(String l)
	{
		label = l;
	}

	public void setGroup(String g)
	{
		group = g;
	}

	public void setPluginName(String p)
	{
		pluginName = p;
	}

	public void setChanged(boolean c)
	{
		changed = c;
	}

	/** Blocked by a new policy unless the policy says otherwise. */
	public boolean isDefaultSelected()
	{
		return defaultIsBlocked;
	}

	public boolean isLegalLiability()
	{
		return isLegalLiability;
	}

	/** The visits a day above which a user's visits of this category count as abuse, unless a policy says otherwise. */
	public int getDefaultAbuse()
	{
		return defaultAbuse;
	}

	/** True when the reports list the IDs of this category in a table of its own. */
	public boolean displaysIds()
	{
		return displayIdsInTable;
	}

	// The names the older list plugin uses for the members above.
	public int uidGet()
	{
		return uid;
	}

	public void nameSet(String n)
	{
		setName(n);
	}

	public void displayNameSet(String n)
	{
		setDisplayName(n);
	}

	public String displayNameGet()
	{
		return displayName;
	}

	public void descriptionSet(String d)
	{
		setDescription(d);
	}

	public void fileNameSet(String f)
	{
		setFileName(f);
	}

	public String fileNameGet()
	{
		return fileName;
	}

	public void typeSet(String t)
	{
		setGroup(t);
	}

	public boolean isVisitGet()
	{
		return isVisit;
	}

	/** The list names the category (it holds URLs of the list). */
	public boolean isListed()
	{
		return listed;
	}

	public void isListedSet(boolean l)
	{
		listed = l;
	}

	/** Shown to users: every category but a final one (a list's own default, such as D_Other). */
	public boolean isPublic()
	{
		return !isFinal;
	}

	public boolean isPositive()
	{
		return isPositive;
	}

	public boolean isVisit()
	{
		return isVisit;
	}

	public boolean getVisitValue()
	{
		return isVisit;
	}

	public boolean isDefault()
	{
		return isDefault;
	}

	/**
	 * A plugin's default category stands for "not found in this list".
	 */
	public boolean isUnresolved()
	{
		return isDefault;
	}

	/**
	 * Custom categories are the flagged ones.
	 */
	public boolean isFlagged()
	{
		return isCustom;
	}

	public boolean isRestricted()
	{
		return defaultIsBlocked;
	}

	public boolean isEnabled()
	{
		return defaultDisplayCategoryOn;
	}

	public boolean isMarked()
	{
		return isAuditable;
	}

	public int getWeight()
	{
		return defaultAbuse;
	}

	/** Categories are ordered by their uid. */
	public int compareTo(Category other)
	{
		return Integer.compare(uid, other.uid);
	}

	public String getDetails()
	{
		return "uid(" + uid + "),name(" + name + "),display(" + displayName + "),short(" + shortName + "),file(" + fileName
				+ "),group(" + group + "),plugin(" + pluginName + "),keyword(" + keyword + "),class(" + classification
				+ "),positive(" + isPositive + "),custom(" + isCustom + "),visit(" + isVisit + "),changed(" + changed + ")";
	}
}
