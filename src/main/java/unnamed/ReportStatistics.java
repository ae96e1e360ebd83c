package unnamed;

import wc.utils.logging.logging;

/**
 * The progress list of the last report or import run: written to the debug log once the run is
 * over, then cleared for the next run.
 */
public class ReportStatistics {

	public static void flush() {
		ReportWriterState monitor = ReportWriter.jobMonitor;
		if (monitor == null) {
			return;
		}
		if (logging.getInstance().pdebugReady()) {
			logging.getInstance().pdebug("reportStatistics", "flush", "reports(" + monitor.reportNames + ") elapsed(" + monitor.getElapsedTime() + ")");
		}
		monitor.resetLists();
	}
}
