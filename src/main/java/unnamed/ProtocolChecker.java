package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Set;

import wc.utils.logging.logging;
import wc.utils.war.warFileHandler;

/**
 * The protocol endpoints of the full list: Data/protocols.txt in the list directory, one
 * "domain:port" a line ('#' starts a comment), plus those of Data/extraProtocols.txt of a list
 * that carries further protocols. check tells whether a domain and port are listed.
 */
public class ProtocolChecker
{
	private static final String				LOG_SOURCE	= "ProtocolChecker";
	private static final ProtocolChecker	instance	= new ProtocolChecker();

	private Set<String>						endpoints	= new HashSet<String>();
	private boolean							changed		= false;
	private final Set<String>				informed	= new HashSet<String>();

	public static ProtocolChecker getInstance()
	{
		return instance;
	}

	/**
	 * Replaces the endpoints with those of the list at listPath; none when it has no protocol file.
	 */
	public synchronized void load(warFileHandler war, String listPath)
	{
		Set<String> loaded = read(war, listPath + "/Data/protocols.txt");
		if (!loaded.equals(endpoints))
			informed.clear();
		changed |= !loaded.equals(endpoints);
		endpoints = loaded;
	}

	public void loadProtocols(warFileHandler war, String listPath)
	{
		load(war, listPath);
	}

	/**
	 * Adds the endpoints of the list's Data/extraProtocols.txt.
	 */
	public synchronized void loadExtraProtocols(warFileHandler war, String listPath)
	{
		Set<String> loaded = new HashSet<String>(endpoints);
		loaded.addAll(read(war, listPath + "/Data/extraProtocols.txt"));
		if (!loaded.equals(endpoints))
			informed.clear();
		changed |= !loaded.equals(endpoints);
		endpoints = loaded;
	}

	private Set<String> read(warFileHandler war, String path)
	{
		Set<String> loaded = new HashSet<String>();
		try
		{
			if (war.fileExists(path))
			{
				BufferedReader in = new BufferedReader(new InputStreamReader(war.openInputStream(path)));
				try
				{
					for (String line; (line = in.readLine()) != null;)
					{
						line = line.trim().toLowerCase();
						if (line.length() > 0 && !line.startsWith("#"))
							loaded.add(line);
					}
				}
				finally
				{
					in.close();
				}
			}
		}
		catch (IOException e)
		{
			if (logging.getInstance().perrReady())
				logging.getInstance().perrStackTrace(LOG_SOURCE, "load", e);
		}
		return loaded;
	}

	/**
	 * True when the endpoints changed since the last check of this server's protocols.
	 */
	public synchronized boolean checkProtocols(String serverId)
	{
		boolean result = changed && informed.add(serverId);
		return result;
	}

	/**
	 * True when the host or its domain is listed on any port.
	 */
	public synchronized boolean checkProtocols(String host, String domain)
	{
		for (String endpoint : endpoints)
		{
			String name = StringUtil.getField(endpoint, ":", 1);
			if (name.equalsIgnoreCase(host) || name.equalsIgnoreCase(domain))
				return true;
		}
		return false;
	}

	/**
	 * True when the host and port of the URL (port 80 when it names none), or the address on that
	 * port, are listed.
	 */
	public boolean isAllowed(String url, String ipAddress)
	{
		String hostPort = StringUtil.getField(StringUtil.normalizeUrl(url), "/", 1);
		String port = StringUtil.getField(hostPort, ":", 2);
		if (port.equals(""))
			port = "80";
		return check(StringUtil.getField(hostPort, ":", 1), port) || check(ipAddress, port);
	}

	public synchronized boolean check(String domain, String port)
	{
		return endpoints.contains((domain + ":" + port).toLowerCase());
	}
}
