/*
 * Maps a java.util.logging error code to a readable name. It then writes the message, that name
 * and the exception's stack trace to the program's own error log.
 */
package unnamed;

import java.util.logging.ErrorManager;

import wc.utils.logging.logging;

/**
 * A handler class that internally handles exceptions corresponding
 * to various types of Errors that occur while using Handlers
 *
 */
public class LoggingErrorManager extends ErrorManager
{
	private static final String componentName = "loggingErrorManager";

	public LoggingErrorManager()
	{
	}

	public void error(String msg, Exception e, int errCode)
	{
		// Any code other than the six standard ErrorManager constants keeps "Unknown".
		String name = "Unknown";

		if (errCode == java.util.logging.ErrorManager.CLOSE_FAILURE)
		{
			name = "close failure";
		}
		else if (errCode == java.util.logging.ErrorManager.FLUSH_FAILURE)
		{
			name = "flush failure";
		}
		else if (errCode == java.util.logging.ErrorManager.FORMAT_FAILURE)
		{
			name = "format failure";
		}
		else if (errCode == java.util.logging.ErrorManager.GENERIC_FAILURE)
		{
			name = "generic failure";

		}
		else if (errCode == java.util.logging.ErrorManager.OPEN_FAILURE)
		{
			name = "open failure";
		}
		else if (errCode == java.util.logging.ErrorManager.WRITE_FAILURE)
		{
			name = "write failure";

		}
		// Readiness is checked before each of the three writes.
		if (logging.getInstance().perrReady())
			logging.getInstance().perr(componentName, "error", "ERROR:msg("+msg+")");
		if (logging.getInstance().perrReady())
			logging.getInstance().perr(componentName, "error", "ERROR:code("+name+")");
		if (logging.getInstance().perrReady())
			logging.getInstance().perrStackTrace(componentName, "error", e);
	}
}
