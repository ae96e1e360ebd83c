package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import wc.utils.list.pluginCfgData;

/**
 * Reads plugins.xml as pluginCfgData.toXml writes it: each &lt;new&gt; entry becomes a
 * pluginCfgData whose &lt;class plugin="fqcn"/&gt; creates its plugin.
 */
public class PluginXmlReader extends XmlConfigReader2
{
	private final List<pluginCfgData> plugins = new ArrayList<pluginCfgData>();

	public PluginXmlReader(String path)
	{
		super(path);
	}

	/**
	 * A file that cannot be read yields the plugins read before the fault (parse2 logs it).
	 */
	public void parse()
	{
		plugins.clear();
		parse2();
	}

	@Override
	public void setRootObject(Object o)
	{
		if (o instanceof pluginCfgData)
		{
			plugins.add((pluginCfgData) o);
		}
	}

	public Collection<pluginCfgData> getPlugins()
	{
		return plugins;
	}
}
