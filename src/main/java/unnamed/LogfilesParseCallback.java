/*
 * Receives the completion of a named communication that fetched logfile configuration content for
 * one uid. An error, a non-NamedCommunication, an empty result or an unknown uid each ends in an
 * error log entry. Otherwise the first result value is handed to the matching logfile
 * configuration for parsing, wrapped in progress log lines.
 */
package unnamed;

import java.util.Map;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;
import wc.utils.xml.xmlLogfiles;

public class LogfilesParseCallback implements CommCallback
{
	private static final String componentName = "xmlParseLogfilesCallback";
	private String uid;

	public LogfilesParseCallback(String uid)
	{
		this.uid = uid;
	}

	/**
	 * Synchronized so that concurrent completions on this instance parse one at a time.
	 */
	@Override
	public synchronized void communicationComplete(String key, Communication comm, HttpRequest request,
	                                               HttpResponseHeader response, String error)
	{
		String nodeName = "communicationComplete";
		if (error != null)
		{
			if (logging.getInstance().perrReady())
				logging.getInstance().perr(componentName, nodeName, "ERROR: Could not load logfiles.xml data for (" + uid +
						")." + error);
		}
		else if (!(comm instanceof NamedCommunication))
		{
			if (logging.getInstance().perrReady())
				logging.getInstance().perr(componentName, nodeName, "ERROR: Invalid callback. "+comm);
		}
		else
		{
			NamedCommunication results = (NamedCommunication) comm;
			Map<String, Object> values = results.getResponse(key);
			// Null when recordResponse stored nothing for this key, because the content did not
			// convert to a non-empty list whose first element is an ArrayList.
			if (values == null || values.isEmpty())
			{
				if (logging.getInstance().perrReady())
					logging.getInstance().perr(componentName, nodeName, "ERROR: Invalid response from primary.");
			}
			else
			{
				// the logfiles content is the value at the first result position
				String xmllogfiles = (String) values.get("0");
				// Looked up on every call, so the current configuration for the uid is used.
				xmlLogfiles xmlLf = cfsCfgMaster.xmgr.getXmlLogfiles(uid);
				if (xmlLf == null)
				{
					if (logging.getInstance().perrReady())
						logging.getInstance().perr(componentName, nodeName, "ERROR: No logfile configuration with uid (" + uid +
								")");
				}
				else
				{
					if (logging.getInstance().pminReady())
						logging.getInstance().pmin(componentName, nodeName, "OK: Logfile UID (" + uid + ") parsing data...");

					xmlLf.parseXmlLogfilesFile(xmllogfiles);

					if (logging.getInstance().pminReady())
						logging.getInstance().pmin(componentName, nodeName, "OK: Logfile UID (" + uid + ") parsing data...DONE!");
				}
			}
		}
	}
}
