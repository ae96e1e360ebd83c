package wc.utils.list;

import unnamed.ListHeader;
import unnamed.ListPlugin;
import unnamed.NumberUtil;

/**
 * The registration of one list plugin in plugins.xml: its class, list file, download locations
 * and order (plugins are kept and started in ascending order). toXml writes the form
 * PluginXmlReader reads back, the plugin as an object of its class.
 */
public class pluginCfgData implements Comparable<pluginCfgData>
{
	private String		listFilename			= "";
	private String		pluginClassName			= "";
	private ListPlugin	plugin					= null;
	private String		remoteUrl				= "";
	private String		remoteFtp				= "";
	private int			order					= 0;
	private String		downloadTime			= "0";
	private boolean		disabled				= false;
	private boolean		useListCache			= false;
	private boolean		addListFileToClasspath	= false;
	private boolean		useOnlyPositive			= false;
	private boolean		initialized				= false;
	private boolean		testing		= false;

	public void listFilenameSet(String s)
	{
		listFilename = s;
	}

	public String listFilenameGet()
	{
		return listFilename;
	}

	public void pluginClassNameSet(String s)
	{
		pluginClassName = s;
	}

	public String pluginClassNameGet()
	{
		return pluginClassName;
	}

	public void pluginSet(ListPlugin p)
	{
		plugin = p;
	}

	public ListPlugin pluginGet()
	{
		return plugin;
	}

	public void remoteUrlSet(String s)
	{
		remoteUrl = s;
	}

	public void remoteFtpSet(String s)
	{
		remoteFtp = s;
	}

	public String remoteUrlGet()
	{
		return remoteUrl;
	}

	public String remoteFtpGet()
	{
		return remoteFtp;
	}

	public void orderSet(String s)
	{
		order = NumberUtil.parseInt(0, s);
	}

	public int orderGet()
	{
		return order;
	}

	public void downloadTimeSet(String s)
	{
		downloadTime = s;
	}

	public void disabledSet(String s)
	{
		disabled = Boolean.parseBoolean(s.trim());
	}

	public void disabledSet(boolean b)
	{
		disabled = b;
	}

	public boolean disabledGet()
	{
		return disabled;
	}

	public void useListCacheSet(String s)
	{
		useListCache = Boolean.parseBoolean(s.trim());
	}

	public void addListFileToClasspathSet(String s)
	{
		addListFileToClasspath = Boolean.parseBoolean(s.trim());
	}

	public void useOnlyPositiveSet(String s)
	{
		useOnlyPositive = Boolean.parseBoolean(s.trim());
	}

	public boolean useOnlyPositiveGet()
	{
		return useOnlyPositive;
	}

	/** Testing: the old list plugin stops loading its list early. */
	public void testingSet(String s)
	{
		testing = Boolean.parseBoolean(s.trim());
	}

	public boolean wavecrestTestingGet()
	{
		return testing;
	}

	public void initializedSet(boolean b)
	{
		initialized = b;
	}

	public boolean initializedGet()
	{
		return initialized;
	}

	/**
	 * True when a loaded list of the plugin carries protocol definitions.
	 */
	public boolean updatingProtocolDefinitions()
	{
		if (plugin != null && plugin.listsGet() != null)
		{
			for (ListHeader header : plugin.listsGet())
			{
				if (header.hasProtocols())
				{
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public int compareTo(pluginCfgData o)
	{
		return Integer.compare(order, o.order);
	}

	public String toXml()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("\t<new class=\"").append(getClass().getName()).append("\">\n");
		sb.append("\t\t<set pluginClassName=\"").append(xml(pluginClassName)).append("\"/>\n");
		sb.append("\t\t<set listFilename=\"").append(xml(listFilename)).append("\"/>\n");
		sb.append("\t\t<set remoteUrl=\"").append(xml(remoteUrl)).append("\"/>\n");
		sb.append("\t\t<set remoteFtp=\"").append(xml(remoteFtp)).append("\"/>\n");
		sb.append("\t\t<set order=\"").append(order).append("\"/>\n");
		sb.append("\t\t<set downloadTime=\"").append(xml(downloadTime)).append("\"/>\n");
		sb.append("\t\t<set disabled=\"").append(disabled).append("\"/>\n");
		sb.append("\t\t<set useListCache=\"").append(useListCache).append("\"/>\n");
		sb.append("\t\t<set addListFileToClasspath=\"").append(addListFileToClasspath).append("\"/>\n");
		sb.append("\t\t<set useOnlyPositive=\"").append(useOnlyPositive).append("\"/>\n");
		if (plugin != null)
			sb.append("\t\t<class plugin=\"").append(plugin.getClass().getName()).append("\"/>\n");
		sb.append("\t</new>\n");
		return sb.toString();
	}

	public String toProfiler()
	{
		return "plugin(" + pluginClassName + "),file(" + listFilename + "),order(" + order + "),initialized(" + initialized
				+ "),disabled(" + disabled + ")\n";
	}

	@Override
	public String toString()
	{
		return "class(" + pluginClassName + "),file(" + listFilename + "),remoteUrl(" + remoteUrl + "),remoteFtp(" + remoteFtp
				+ "),order(" + order + "),downloadTime(" + downloadTime + "),disabled(" + disabled + "),useListCache("
				+ useListCache + "),addListFileToClasspath(" + addListFileToClasspath + "),useOnlyPositive(" + useOnlyPositive
				+ "),initialized(" + initialized + ")";
	}

	private static String xml(String s)
	{
		return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
