package unnamed;

/**
 * A log source kept in a database: its log is listed as daily chunks by name.
 */
public interface LogDataSource {
	/** Whether the log has any entry. */
	boolean hasEntries();

	/** The number of log entries of the chunk; -1 when it cannot be had. */
	long getSize(String chunk);
}
