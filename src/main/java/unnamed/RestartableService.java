package unnamed;

/**
 * A service the server can restart in place (the memory job, an array transfer that changed its
 * configuration).
 */
public interface RestartableService {

	/** True when the service takes the array's log files along in a transfer. */
	public boolean transfersLogs();

	/** Stops the service and starts it again. */
	public void restart();
}
