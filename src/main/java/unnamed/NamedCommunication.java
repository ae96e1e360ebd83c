package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wc.utils.array.arrayJettyUtilities;

/**
 * Class allows you to execute a name class/method/params for gathering data from the slave
 * machines.  You can either just execute and return as a string, can also add a list of
 * return names and all values at that path are parsed out individually for the collector
 *
 */
public class NamedCommunication extends Communication
{
	/**
	 * if included then the results that get to us are stored under these names in the
	 * results collection
	 */
	private List<String> resultNames;

	/**
	 * the full list of results {key{name{object}}}
	 */
	private Map<String, Map<String, Object>> results;

	/**
	 * The named collection instance
	 */
	private String key = "";

	/**
	 * The description of the command
	 */
	private String description = "";

	/**
	 * A null resultNames becomes an empty list, so every value is then stored under its position.
	 * description starts as null, so equals is false and hashCode is 93 until setDescription is
	 * called.
	 */
	public NamedCommunication(String key, List<String> resultNames)
	{
		super();
		this.description = null;
		this.key = key;
		this.resultNames = resultNames;
		if (this.resultNames == null)
			this.resultNames = new ArrayList<String>();
		results = new HashMap<String, Map<String, Object>>();
	}

	/**
	 * Converts the instance into the inner command call.
	 *
	 * @param startWhitespace The leading whitespace needed to align this value.
	 * @return The needed xml to replay on the other side.
	 */
	public String toXmlScript(String startWhitespace)
	{
		// Recreated on the other side by passing key and resultNames as constructor parameters.
		// setDescription is then called with dropResponse so no value comes back.
		StringBuffer results = new StringBuffer();

		results.append(startWhitespace).append("<command>\n");
		String nextWhitespace = startWhitespace + "\t";
		results.append(nextWhitespace).append("<object class=\"").append(this.getClass().getCanonicalName()).append(
				"\" >\n");
		// adds names themselves to method invocation
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(key);
		params.add(resultNames);
		results.append(XmlCommandBuilder.buildXmlParams(params, nextWhitespace));
		results.append(nextWhitespace).append("</object>\n");
		// now set the description on the other side
		params.clear();
		params.add(description);
		results.append(XmlCommandBuilder.buildXmlMethod("setDescription", true, null, params, nextWhitespace));
		// close the command
		results.append(startWhitespace).append("</command>\n");
		return results.toString();
	}

	/**
	 * Resolve the main target name to the internal name
	 *
	 * @return The HttpRequest for sending to other machine(s).
	 */
	@Override
	public HttpRequest resolveTarget()
	{
		// key names the command that CommandFactory turns into the request.
		return CommandFactory.create(key);
	}

	/**
	 * Call to record any communication response to the communications object.
	 * If the response content is a list of values, the values are stored by name
	 * (or position) under the key.
	 *
	 * @param key      The key associated with this communication. null is a valid value.
	 * @param response Could be null
	 * @param error
	 */
	@Override
	public void recordResponse(String key, HttpResponseHeader response, String error)
	{
		// The base class records the error or response first. It ignores them once done.
		super.recordResponse(key, response, error);

		// add the data to our results if the content is a list of values
		if (response != null && response.getContent() != null)
		{
			List<?> arrayConvert = arrayJettyUtilities
					.arrayConvert(response.getContentString());
			// Only content whose first converted element is an ArrayList is parsed into named
			// values; other content is kept only as the raw response.
			if (!arrayConvert.isEmpty() && arrayConvert.get(0) instanceof ArrayList<?>)
			{
				Map<String, Object> nextResults = new HashMap<String, Object>();
				// iterate through the results and either use the name associated with position otherwise we use position
				int iResult = 0;
				for (Object val : (ArrayList<?>) arrayConvert.get(0))
				{
					// With resultNames ["host", "port"] and three values, the entries are stored
					// as "host", "port" and "2".
					String name = iResult < resultNames.size() ? resultNames.get(iResult) : "" + iResult;
					nextResults.put(name, val);
					iResult++;
				}
				// Replaces any earlier entry for the same key. A null key is allowed.
				results.put(key, nextResults);
			}
		}
	}

	public final void setDescription(String description)
	{
		this.description = description;
	}

	public final void setKey(String compKey)
	{
		this.key = compKey;
	}

	public final String getKey()
	{
		return key;
	}

	@Override
	public String getDescription()
	{
		return description;
	}

	/**
	 * Returns null when no list of values was parsed for that key.
	 */
	public Map<String, Object> getResponse(String clientUniqueName)
	{
		return results.get(clientUniqueName);
	}

	public Map<String, Map<String, Object>> getResults()
	{
		return results;
	}
}
