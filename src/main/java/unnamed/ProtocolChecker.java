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
 * "domain:port" a line ('#' starts a comment). check tells whether a domain and port are listed.
 */
public class ProtocolChecker
{
	private static final String				LOG_SOURCE	= "ProtocolChecker";
	private static final ProtocolChecker	instance	= new ProtocolChecker();

	private Set<String>						endpoints	= new HashSet<String>();

	public static ProtocolChecker getInstance()
	{
		return instance;
	}

	/**
	 * Replaces the endpoints with those of the list at listPath; none when it has no protocol file.
	 */
	public synchronized void load(warFileHandler war, String listPath)
	{
		Set<String> loaded = new HashSet<String>();
		String path = listPath + "/Data/protocols.txt";
		try
		{
			if (war.fileExists(path))
			{
				BufferedReader in = new BufferedReader(new InputStreamReader(war.openInputStream(path)));
				for (String line; (line = in.readLine()) != null;)
				{
					line = line.trim().toLowerCase();
					if (line.length() > 0 && !line.startsWith("#"))
						loaded.add(line);
				}
				in.close();
			}
		}
		catch (IOException e)
		{
			if (logging.getInstance().perrReady())
				logging.getInstance().perrStackTrace(LOG_SOURCE, "load", e);
		}
		endpoints = loaded;
	}

	public synchronized boolean check(String domain, String port)
	{
		return endpoints.contains((domain + ":" + port).toLowerCase());
	}
}
