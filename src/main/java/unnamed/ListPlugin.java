package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * A URL list plugin: loads a list, categorizes URLs and reports the state of its list. Status
 * values: 0 OK, 1 to 999 warning, 1000 and up error (1001 not found, 1002 not initialized, 1003
 * too old).
 */
public interface ListPlugin
{
	boolean startup(String listFile, boolean useOnlyPositive);

	boolean shutdown();

	boolean reload();

	boolean update(String src, String dst);

	void loadCategoryNames();

	void loadProperties();

	String getPluginName();

	String getPluginDescription();

	String getPluginVersion();

	String getPluginVendor();

	Category getCategory(CategoryKey key);

	Integer convertStandardToPlusPositiveIndex(int index);

	Collection<Category> getCategories();

	List<String> getSupplementalUrlsForCategory(Category category);

	Set<ListHeader> listsGet();

	long getLastDate();

	int listStatusGet();

	void removeAllSupplementalUrlsForCategory(Category category);

	void addSupplementalUrl(Category category, String url, boolean isDomain);

	String listStatusMessageGet();

	boolean isError();

	boolean isWarning();

	boolean isOk();

	boolean isErrorNotFound(int status);

	boolean isErrorNotInitialized(int status);

	boolean isErrorAge(int status);

	boolean isAsia();

	int listAgeGet();

	ArrayList<String> getTestUrls();

	boolean isAnyUrls(Category category);

	long numberOfUrlsGet(Category category);

	boolean getProtocols(String first, String second);
}
