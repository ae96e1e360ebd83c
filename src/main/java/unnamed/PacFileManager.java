package unnamed;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import wc.utils.utilProductPaths;
import wc.utils.proxySettings.proxySettingsData;

/**
 * The proxy auto-configuration: the settings (pac/proxy.xml) and the PAC file browsers load
 * (pac/proxy.pac), both under the web root.
 */
public class PacFileManager
{
	private static final String KEY = "default";
	private static PacFileManager instance = null;

	private final Map<String, proxySettingsData> settings = new LinkedHashMap<String, proxySettingsData>();

	private PacFileManager()
	{
		if (new File(proxySettingsPathGet()).exists())
		{
			new XmlConfigReader2(proxySettingsPathGet()) {
				@Override
				public void setRootObject(Object o)
				{
					if (o instanceof proxySettingsData)
						proxySettingsAdd((proxySettingsData) o);
				}
			}.parse2();
		}
	}

	public static synchronized PacFileManager getInstance()
	{
		if (instance == null)
			instance = new PacFileManager();
		return instance;
	}

	public static String proxySettingsPathGet()
	{
		return utilProductPaths.createJettyInterfacePath("pac" + File.separator + "proxy.xml");
	}

	public static String pacFilePathGet()
	{
		return utilProductPaths.createJettyInterfacePath("pac" + File.separator + "proxy.pac");
	}

	/** Reads the saved settings again on the next use. */
	public static synchronized void pacFileReload()
	{
		instance = null;
	}

	public Map<String, proxySettingsData> proxySettingsMapGet()
	{
		return settings;
	}

	public void proxySettingsAdd(proxySettingsData data)
	{
		settings.put(KEY, data);
	}

	/** The proxies, one a line, as the settings page shows them. */
	public String proxiesGet()
	{
		return settings.containsKey(KEY) ? String.join("\r\n", settings.get(KEY).proxysGet()) : "";
	}

	/** The URLs reached directly, one a line. */
	public String directsGet()
	{
		return settings.containsKey(KEY) ? String.join("\r\n", settings.get(KEY).bypassUrlsGet()) : "";
	}

	public String proxySettingsXmlGet()
	{
		StringBuffer xml = new StringBuffer("<top>\n");
		for (proxySettingsData data : settings.values())
			xml.append(data.toXml());
		return xml.append("</top>\n").toString();
	}

	/** FindProxyForURL: DIRECT for the bypass URLs (shell patterns on host or URL), else the proxies in order. */
	public String pacFileGet()
	{
		StringBuffer pac = new StringBuffer("function FindProxyForURL(url, host)\n{\n");
		String proxies = "";
		for (proxySettingsData data : settings.values())
		{
			for (String url : data.bypassUrlsGet())
				pac.append("\tif (shExpMatch(host, \"").append(url).append("\") || shExpMatch(url, \"").append(url).append("\")) return \"DIRECT\";\n");
			for (String proxy : data.proxysGet())
				proxies += "PROXY " + proxy + "; ";
		}
		return pac.append("\treturn \"").append(proxies).append("DIRECT\";\n}\n").toString();
	}

	/** After the server's name or address changed: proxies named by the old one point at the new one, saved. */
	public void hostUpdate(String oldHost, String newHost, String oldIp, String newIp)
	{
		for (proxySettingsData data : settings.values())
		{
			List<String> proxies = data.proxysGet();
			for (int i = 0; i < proxies.size(); i++)
			{
				String host = StringUtil.getField(proxies.get(i), ":", 1);
				String rest = proxies.get(i).substring(host.length());
				if (oldHost != null && newHost != null && !newHost.trim().equals("") && host.equalsIgnoreCase(oldHost))
					proxies.set(i, newHost + rest);
				else if (oldIp != null && newIp != null && !newIp.equals("") && host.equals(oldIp))
					proxies.set(i, newIp + rest);
			}
		}
		FileUtil files = new FileUtil();
		files.writeFile(proxySettingsPathGet(), proxySettingsXmlGet(), true);
		files.writeFile(pacFilePathGet(), pacFileGet(), true);
	}
}
