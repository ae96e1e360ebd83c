package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <code>Communication</code> is an abstract class used to track the
 * communication of an <code>HttpRequest</code> or standard java command object.  Classes using this abstract class
 * should override its <code>resolveTarget</code> method to provide a HttpRequest.
 *
 */
public abstract class Communication
{
	private static final String componentName = "commMessage";

	/**
	 * True if we are dropping the results value
	 */
	public boolean closing = false;

	/**
	 * our set of expected return keys
	 */
	public HashSet<String> expectedKeys = new HashSet<String>();

	/**
	 * This flag is set when no more responses are recorded.
	 */
	private boolean done = false;

	/**
	 * The error Map so we can match error to key.
	 */
	private HashMap<String, String> errors = new HashMap<String, String>();

	/**
	 * The resposne Map so we can match response to key. It is initially empty.
	 */
	private HashMap<String, HttpResponseHeader> responses = new HashMap<String, HttpResponseHeader>();

	/**
	 * The user name associated with a request
	 */
	private String authUser = null;

	/**
	 * The user password associated with a request
	 */
	private String authSecret = null;

	/**
	 * lock field
	 */
	private java.util.concurrent.Semaphore lock = new java.util.concurrent.Semaphore(1);

	// ///////////////////////////////////////////////////////////////////////////
	// External Interface
	// ///////////////////////////////////////////////////////////////////////////
	/**
	 * Add the set of values to the expected keys collection. These are the keys that we expect to
	 * see on the returning responses.
	 */
	public void addExpectedKeys(Collection<String> keys)
	{
		// expectedKeys is a set, so duplicate keys collapse into one.
		expectedKeys.addAll(keys);
	}

	public void expectKey(String userUniqueName)
	{
		expectedKeys.add(userUniqueName);
	}

	public void markClosing()
	{
		closing = true;
	}

	/**
	 * Flag as done so no more responses are recorded.
	 */
	public void markDone()
	{
		// Unlike expire, this adds no timeout errors and does not take the lock.
		this.done = true;
	}

	/**
	 * Return true if the communication results have completely
	 * returned. In this case we have timed out or return abnormally
	 * in all cases.
	 *
	 * @return true is done regardless of status of result.
	 */
	public boolean isDone()
	{
		return done;
	}

	public boolean isClosing()
	{
		return closing;
	}

	/**
	 * Returns true if the call collection has no errors.
	 *
	 * @return true if no errors have been recorded.
	 */
	public boolean isErrorFree()
	{
		return (errors.isEmpty());
	}

	/**
	 * Creates a 2k output stream that can be used to collect the
	 * results of a response and quickly process.  It can still grow
	 * if needed.
	 *
	 * @return The output stream that can be used to store the returning response.
	 * @throws IOException If an IOException occurs trying to build the output buffer whiich currently
	 * cannot occur.
	 */
	public OutputStream createOutputBuffer() throws IOException
	{
		// 2048 is only the initial capacity; the buffer grows as needed.
		return new ByteArrayOutputStream(2048);
	}

	/**
	 * Method to add the returning response into the commMessage for later processing.  The method will either
	 * add a error entry or a result entry.
	 *
	 * @param uniqueKey The unique key associated with this response.
	 * @param res       The response if no error occured.
	 * @param error     Set if there was a problem with the sent request.
	 */
	public void recordResponse(String uniqueKey, HttpResponseHeader res, String error)
	{
		// the reason we are waiting is to protect errors and responses from getting themselves out
		// of sync if the comm is timing out.
		lock.acquireUninterruptibly();

		// Once done, later responses and errors are dropped silently. An error wins over a
		// response, and a call with neither is recorded as an error.
		if (!done)
		{
			// if we get a response after we timeout we don't add it
			if (error != null)
				errors.put(uniqueKey, error);
			else if (res != null)
				((HashMap) responses).put(uniqueKey, res);
			else
				errors.put(uniqueKey, "ERROR: Do not have enough information about communication result.");
		}

		lock.release();
	}

	/**
	 * Returns the HttpRequest that is used for communication with the other machines.
	 *
	 * @return The HttpRequest used to send the communication.
	 */
	public abstract HttpRequest resolveTarget();

	/**
	 * expire() is called on this message when we no longer care to
	 * wait for a response from the callee.  This will add a timeout error
	 * to all non answered keys and set the <code>done</code> flag to true.
	 */
	public final void expire()
	{
		// lock data so that we don't have an error and result for a given key
		lock.acquireUninterruptibly();

		// Only expected keys without an error or a response get the timeout error. Keys that
		// already answered keep their result.
		for (String key : expectedKeys)
		{
			// if they don't have a result and have yet to timeout then the
			// this is an error
			if (!errors.containsKey(key) && !responses.containsKey(key))
				errors.put(key, "ERROR: Message has timed out!");
		}

		// Set while still holding the lock, so a recordResponse that is waiting will see done and
		// be ignored.
		done = true;

		lock.release();
	}

	// ///////////////////////////////////////////////////////////////////////////
	// Standard Communication override logic
	// ///////////////////////////////////////////////////////////////////////////
	@Override
	public boolean equals(Object obj)
	{
		// Equality depends only on the descriptions, and a null description never matches, not
		// even itself. When equal and obj is a NamedCommunication, obj's key is overwritten with
		// this key, so equals calls from hash-based collections can change keys.
		boolean equals = false;
		if (obj instanceof Communication)
		{
			String objDesc = ((Communication) obj).getDescription();
			String thisDesc = this.getDescription();
			if (thisDesc != null && objDesc != null)
				equals = thisDesc.equals(objDesc);
			// an equal named communication takes over this communication's key
			if (equals && obj instanceof NamedCommunication)
			{
				NamedCommunication newComm = (NamedCommunication) obj;
				NamedCommunication oldComm = (NamedCommunication) this;
				newComm.setKey(oldComm.getKey());
			}
		}
		return equals;
	}

	@Override
	public int hashCode()
	{
		// based on the description only
		int hash = 31 * 3;
		// Consistent with equals: 93 plus the description hash, or 93 when the description is
		// null.
		hash += (getDescription() != null) ? this.getDescription().hashCode() : 0;
		return hash;
	}

	/**
	 * Convert the communication into a JSONObject
	 *
	 * @return The JSONObject to return to be converted to a string
	 */
	public JSONObject toJson() throws JSONException
	{
		JSONObject json = new JSONObject();

		// org.json removes a key that is put with a null value, so a null description gives an
		// empty object.
		json.put("description", this.getDescription());

		return json;
	}

	public void setCredentials(String authUser, String authSecret)
	{
		this.authUser = authUser;
		this.authSecret = authSecret;
	}

	// ///////////////////////////////////////////////////////////////////////////
	// Accessors
	// ///////////////////////////////////////////////////////////////////////////
	public String getAuthUser()
	{
		return this.authUser;
	}

	public String getAuthSecret()
	{
		return this.authSecret;
	}

	public boolean hasCredentials()
	{
		// Both the user and the secret must be set.
		return this.authUser != null
				&& this.authSecret != null;
	}

	public Collection<String> getExpectedKeys()
	{
		// Returns the live set, not a copy.
		return expectedKeys;
	}

	/**
	 * Allow access to the return of a specific key to this
	 * method call.
	 *
	 * @param uniqueName The generated key for the method call
	 * @return The http result of the call
	 */
	public final HttpResponseHeader getResult(String uniqueName)
	{
		return (HttpResponseHeader) responses.get(uniqueName);
	}

	/**
	 * Allow access to the error of a specific key to this
	 * method call.
	 *
	 * @param uniqueName The generated key for the method call
	 * @return The error of the call
	 */
	public final String getError(String uniqueName)
	{
		return errors.get(uniqueName);
	}

	public String getDescription()
	{
		// The base class has no description, so base instances never compare equal.
		return null;
	}
}
