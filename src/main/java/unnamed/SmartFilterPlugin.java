package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import wc.utils.list.standardListPluginV7;
import wc.utils.logging.loggingEvent;

/**
 * Plugin for a third-party list file. Reading that list format is not supported, so the plugin
 * never initializes: it reports its list as not initialized (or not found) and has no
 * categories. What that status means (isError, isWarning...) is the standard list plugin's.
 */
public class SmartFilterPlugin extends standardListPluginV7
{
	/**
	 * Information about the loaded list.
	 */
	public static class ListInfo
	{
		public String version = "";
	}

	public ListInfo		listInfo	= new ListInfo();

	private final String	version;
	private String			listFile	= "";

	protected SmartFilterPlugin(String version)
	{
		this.version = version;
	}

	/**
	 * Whether the list file is of version 4, told by its name (e.g. list_v4.bin).
	 */
	public static boolean isVersion4(String file)
	{
		return new File(file).getName().toLowerCase().contains("v4");
	}

	@Override
	public boolean startup(String listFile, boolean useOnlyPositive)
	{
		this.listFile = listFile;
		loggingEvent.listError(getPluginDescription() + ": the list format of " + listFile + " is not supported");
		return false;
	}

	@Override
	public boolean shutdown()
	{
		return true;
	}

	@Override
	public boolean reload()
	{
		return false;
	}

	@Override
	public boolean update(String src, String dst)
	{
		return false;
	}

	@Override
	public void loadCategoryNames()
	{
	}

	@Override
	public void loadProperties()
	{
	}

	@Override
	public String getPluginName()
	{
		return "SmartFilter";
	}

	@Override
	public String getPluginDescription()
	{
		return getPluginName() + " " + version;
	}

	@Override
	public String getPluginVersion()
	{
		return version;
	}

	@Override
	public String getPluginVendor()
	{
		return "";
	}

	@Override
	public Category getCategory(CategoryKey key)
	{
		return null;
	}

	@Override
	public Integer convertStandardToPlusPositiveIndex(int index)
	{
		return -1;
	}

	@Override
	public Collection<Category> getCategories()
	{
		return Collections.emptyList();
	}

	@Override
	public List<String> getSupplementalUrlsForCategory(Category category)
	{
		return Collections.emptyList();
	}

	@Override
	public long getLastDate()
	{
		return -1;
	}

	@Override
	public int listStatusGet()
	{
		return new File(listFile).exists() ? 1002 : 1001;
	}

	@Override
	public void removeAllSupplementalUrlsForCategory(Category category)
	{
	}

	@Override
	public void addSupplementalUrl(Category category, String url, boolean isDomain)
	{
	}

	@Override
	public String listStatusMessageGet()
	{
		return getPluginDescription() + ": list " + listFile + (listStatusGet() == 1001 ? " not found" : " not initialized");
	}

	@Override
	public int listAgeGet()
	{
		return 0;
	}

	@Override
	public ArrayList<String> getTestUrls()
	{
		return new ArrayList<String>();
	}

	@Override
	public boolean isAnyUrls(Category category)
	{
		return false;
	}

	@Override
	public long numberOfUrlsGet(Category category)
	{
		return 0;
	}

	@Override
	public boolean getProtocols(String first, String second)
	{
		return false;
	}
}
