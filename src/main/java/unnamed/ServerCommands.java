package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import wc.cf.server.cfsCfgMaster;
import wc.utils.array.array;

/**
 * <p>Builds the XML commands sent to other machines and sends communications
 * to them, collecting their results.</p>
 */
public class ServerCommands
{
	private static final String calMasterName = "calMaster";
	/**
	 * Read once when the class is initialised; every collectResults and collectNamedResults call
	 * passes this same value to the sender.
	 */
	private static final long masterStamp = ReportWriter.configMaster.getStartStamp();

	// user authentication info to attach to all directly sent commands
	private String authUser = null;
	private String authSecret = null;

	// last Communication that was sent
	private Communication comm = null;

	/**
	 * The files passed to the transfer commands; cleared after each transfer command is built.
	 */
	public HashSet<String> files = new HashSet<String>();

	/**
	 * The names of the methods that have been built into commands.
	 */
	public ArrayList<String> calledMethods = new ArrayList<String>();

	/**
	 * The list of parameters for the command being built.
	 */
	public ArrayList<Object> params = new ArrayList<Object>();

	/** Reference the cfsCfgMaster in a convenient fashion */
	public cfsCfgMaster master = ReportWriter.configMaster;

	/**
	 * Resets the method and params lists.
	 */
	public void reset()
	{
		calledMethods.clear();
		params.clear();
	}

	/**
	 * Builds transferFile with option 0. Like buildTransferFileOption, it consumes and empties
	 * files.
	 */
	public String buildTransferFile()
	{
		return buildTransferFileOption(0);
	}

	/**
	 * The remote transferFile receives its arguments in this order: files, the local unique name,
	 * master, option. Reordering the adds changes what the remote side receives.
	 */
	public String buildTransferFileOption(int option)
	{
		StringBuffer results = new StringBuffer();
		// params is shared instance state, so it is cleared first to keep values from the previous
		// build out of this command.
		params.clear();
		params.add(files);
		params.add(array.getInstance().localGet().uniqueNameGet());
		params.add(master);
		params.add(Integer.valueOf(option));
		results.append(XmlCommandBuilder.buildStaticXmlCommand("wc.utils.array.arrayJettyUtilities", "transferFile", params));
		calledMethods.add("transferFile");
		// params holds the files set itself, not a copy. Clearing it before the XML string is
		// built would send an empty file list.
		files.clear();
		return results.toString();
	}

	public String buildTransferLog()
	{
		StringBuffer results = new StringBuffer();
		params.clear();
		params.add(files);
		params.add(array.getInstance().localGet().uniqueNameGet());
		params.add(master);
		results.append(XmlCommandBuilder.buildStaticXmlCommand("wc.utils.array.arrayJettyUtilities", "transferLog", params));
		calledMethods.add("transferLog");
		files.clear();
		return results.toString();
	}

	/**
	 * The target is master itself rather than a class, so master is described as an object ahead
	 * of the putConfiguration call.
	 */
	public String buildPutConfiguration(int option)
	{
		StringBuffer results = new StringBuffer();
		params.clear();
		params.add(Integer.valueOf(option));
		results.append(XmlCommandBuilder.buildXmlCommand(master, "putConfiguration", params));
		calledMethods.add("putConfiguration");
		return results.toString();
	}

	public String buildRestartService()
	{
		StringBuffer results = new StringBuffer();
		params.clear();
		// params is empty, so the call node is written with no params element.
		results.append(XmlCommandBuilder.buildStaticXmlCommand("wc.utils.array.arrayJettyUtilities", "restartService", params));
		calledMethods.add("restartService");
		return results.toString();
	}

	/**
	 * Sends the communication and waits for the expected keys, then collects
	 * the error or the response content of each key.
	 *
	 * @param comm      The communication to send.
	 * @param keys   The keys that are expected in the returning responses.
	 * @return A map of keys to their error message or, if there is none, their response content.
	 */
	public Map<String, String> collectResults(Communication comm, Collection<String> keys)
	{
		HashMap<String, String> results = new HashMap<String, String>();

		// Keys must be registered before sending. expire() gives a timeout error only to expected
		// keys that have no answer yet.
		comm.addExpectedKeys(keys);

		// add comm
		CommSender sender = new CommSender();
		// Null credentials are passed on as they are when setCredentials was never called.
		comm.setCredentials(authUser, authSecret);
		sender.send(comm, masterStamp);

		// grab results and build result map
		String error;
		HttpHeader resultsW;
		// An error takes precedence over a response for the same key. A key with neither is left
		// out of the map, so callers must not assume every key is present.
		for (String cKey : keys)
		{
			error = comm.getError(cKey);
			resultsW = comm.getResult(cKey);
			if (error != null)
				results.put(cKey, error);
			else if (resultsW != null)
				results.put(cKey, resultsW.getContentString());
		}

		// save comm
		this.comm = comm;

		return results;
	}

	/**
	 * Collects the results using a getValues path.  Allows access to com's results
	 * without converting it to a single string.
	 */
	public Map<String, Map<String, Object>> collectNamedResults(String type, List<String> getValuesPath,
	                                                            Collection<String> keys, String description)
	{
		// type becomes the communication key, which resolveTarget turns into the request. The
		// returned map is the communication's own results map.
		NamedCommunication comm = new NamedCommunication(type, getValuesPath);
		comm.addExpectedKeys(keys);
		comm.setDescription(description);

		// add comm
		comm.setCredentials(authUser, authSecret);
		CommSender sender = new CommSender();
		sender.send(comm, masterStamp);

		Map<String, Map<String, Object>> results = comm.getResults();

		// save comm
		this.comm = comm;

		return results;
	}

	/**
	 * Blindly sends the communication to targets and doesn't worry about any results.  The
	 * communication is marked as closing.
	 */
	public void sendNamed(String type, List<String> getValuesPath, Collection<String> keys, String description)
	{
		NamedCommunication comm = new NamedCommunication(type, getValuesPath);
		comm.addExpectedKeys(keys);
		comm.setDescription(description);
		// Marked closing before sending. This overload of send does not receive masterStamp.
		comm.markClosing();

		// add comm
		comm.setCredentials(authUser, authSecret);
		CommSender sender = new CommSender();
		sender.send(comm);
		this.comm = comm;
	}

	/**
	 * Blindly sends the communication to targets and doesn't worry about any results.  A call back function is
	 * passed.  The communication is marked as closing.
	 */
	public void sendNamedWithCallback(String type, List<String> getValuesPath, Collection<String> keys, CommCallback callback,
	                                  String description)
	{
		NamedCommunication comm = new NamedCommunication(type, getValuesPath);
		comm.addExpectedKeys(keys);
		comm.setDescription(description);
		comm.markClosing();

		// add comm
		comm.setCredentials(authUser, authSecret);
		CommSender sender = new CommSender();
		// The callback is the only way results from this send are seen.
		sender.send(comm, callback);
		this.comm = comm;
	}

	// ///////////////////////////////////////////////////////////////////////////
	// Accessors
	// ///////////////////////////////////////////////////////////////////////////

	/**
	 * Returns the last Communication instance sent by this instance.
	 * Could be null if no communication has been sent yet.
	 *
	 * @return The last communication object
	 */
	public final Communication getComm()
	{
		return this.comm;
	}

	/**
	 * Allow setting of the credentials that will be used for any commands sent.
	 */
	public final void setCredentials(String authUser, String authSecret)
	{
		this.authUser = authUser;
		this.authSecret = authSecret;
	}
}
