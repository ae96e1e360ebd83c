package unnamed;

/**
 * error is non-null when the communication for key failed.
 */
public interface CommCallback
{
	/**
	 * Called when a communication with a key has completed.
	 */
	void communicationComplete(String key, Communication comm, HttpRequest request, HttpResponseHeader response,
	                           String error);
}
