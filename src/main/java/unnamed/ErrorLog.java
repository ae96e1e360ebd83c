package unnamed;

import java.io.PrintWriter;
import java.io.StringWriter;

import wc.utils.logging.logging;
import wc.utils.utilProductPaths;

/**
 * Writes an exception with its stack trace to the error log file (<log>/errors.log) and the
 * debug log.
 */
public class ErrorLog {

	/** Appends the exception to the error log; returns the log file's path (for mail text). */
	public static synchronized String logError(String source, String method, Exception e) {
		String path = utilProductPaths.createLogPath("errors.log");
		StringWriter trace = new StringWriter();
		e.printStackTrace(new PrintWriter(trace));
		new FileUtil().writeFile(path, LogDateUtil.formatDefaultLocale(LogDateUtil.nowMillis()) + " " + source + ":" + method
				+ "\n" + trace + "\n", false);
		if (logging.getInstance().perrReady()) {
			logging.getInstance().perrStackTrace(source, method, e);
		}
		return path;
	}
}
