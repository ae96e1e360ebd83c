package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.TreeMap;

/**
 * Reads Data/categories.xml of a list: each &lt;new class="wc.utils.list.internalCategoryData"&gt;
 * with &lt;set uid=".." classification=".." isPositive=".." .../&gt; and
 * &lt;method setName=".." setDescription=".." setFileName=".."/&gt; becomes a category of the
 * plugin, kept by uid.
 */
public class CategoriesXmlParser extends XmlConfigReader2
{
	private final String						pluginName;
	private final TreeMap<Integer, Category>	categories	= new TreeMap<Integer, Category>();

	/**
	 * @param propDir the property directory of the plugin; the names are read from the file.
	 */
	public CategoriesXmlParser(InputStream categoriesXml, String pluginName, String propDir)
	{
		super(categoriesXml);
		this.pluginName = pluginName;
	}

	public void parse() throws IOException
	{
		categories.clear();
		if (!parse2())
		{
			throw new IOException("cannot read the categories");
		}
	}

	@Override
	public void setRootObject(Object o)
	{
		if (o instanceof Category)
		{
			((Category) o).setPluginName(pluginName);
			categories.put(((Category) o).getUid(), (Category) o);
		}
	}

	public TreeMap<Integer, Category> getCategories()
	{
		return categories;
	}

	public TreeMap<Integer, Category> categoriesGet()
	{
		return getCategories();
	}
}
