package unnamed;

import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Formats event log records as html rows of eventlog.html: time, level, user (parameter 0),
 * category (parameter 1) and message; errors in red.
 */
public class EventLogFormatter extends Formatter {

	public EventLogFormatter() {
	}

	/**
	 * Constant, because LogFileHandler keeps the rows right after it.
	 */
	public String getHead(Handler h) {
		return "<html><head><title>... event log ...</title></head><style>body{color:black;background-color:white;}pre{font-size:10px;}</style><body><pre><b>Event Log</b>\n";
	}

	public String getTail(Handler h) {
		return "</pre></body></html>\n";
	}

	public String format(LogRecord lr) {
		StringBuffer sb = new StringBuffer();
		Object parms[] = lr.getParameters();
		boolean error = (lr.getLevel() == Level.SEVERE);
		if (error) {
			sb.append("<font color=\"red\">");
		}
		sb.append(LogDateUtil.formatIsoDateTime(lr.getMillis()));
		sb.append(" ").append(lr.getLevel().getName());
		if ((parms != null) && (parms.length > 1)) {
			sb.append(" ").append(escapeHtml(parms[0])).append(" ").append(escapeHtml(parms[1]));
		}
		sb.append(" ").append(escapeHtml(lr.getMessage()));
		if (error) {
			sb.append("</font>");
		}
		sb.append("\n");
		return sb.toString();
	}

	private static String escapeHtml(Object o) {
		return String.valueOf(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
