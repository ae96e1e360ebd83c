package unnamed;

import wc.utils.logging.logging;

/**
 * The options and run state of one report request that its ReportWriterState reports on.
 * recordsRead and recordsWritten hold the start and the latest time in millis (see
 * ReportWriterState.setStartTime).
 */
public class ReportOptions {

	private static final String LOG_COMPONENT = "reportOptions";

	public long recordsRead = 0L;
	public long recordsWritten = 0L;
	public String elapsedTime = "00:00:00";

	// writes the run state to the debug log
	public void dumpState() {
		if (logging.getInstance().pdebugReady()) {
			logging.getInstance().pdebug(LOG_COMPONENT, "dumpState", "recordsRead(" + recordsRead + ") recordsWritten(" + recordsWritten + ") elapsedTime(" + elapsedTime + ")");
		}
	}
}
