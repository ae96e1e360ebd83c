/*
 * Renders log records as coloured lines of an HTML page: getHead opens the page and a pre block,
 * each format call adds one line, and getTail closes both. A line reads thread name, "@", ISO
 * date, "->" and the formatted message, e.g. "main@<date>->started".
 */
package unnamed;

import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Format profiler data in html format.
 */
public class ProxyProfilerFormatter extends Formatter {
	
	private static final String FORMATTER_NAME = "loggingProxyProfilerFormatter";
	
	public ProxyProfilerFormatter() {
		
	}
	
	/**
	 * @see java.util.logging.Formatter#getHead(java.util.logging.Handler)
	 */
	public String getHead(Handler h) {
		return "\n<html><head><title>... profiler log ...</title></head><style>body{color:black;background-color:white;}pre{font-size:10px;}</style><body><pre><b>Profiler 2.0 Log</b>\n";
	}

	/**
	 * @see java.util.logging.Formatter#getTail(java.util.logging.Handler)
	 */
	public String getTail(Handler h) {
		return "</pre></body></html>\n";
	}

	/**
	 * @see java.util.logging.Formatter#format(java.util.logging.LogRecord)
	 */
	public String format(LogRecord lr) {
		StringBuffer sb = new StringBuffer();
		
		// SEVERE is red, WARNING and FINER share the same green, and CONFIG gets its own colour;
		// any other level gets no font tag.
		if (lr.getLevel()==Level.SEVERE) {
			sb.append("<font color=\"red\">");
		}
		else if (lr.getLevel()==Level.WARNING) {
			sb.append("<font color=\"#339933\">");
		}
		else if (lr.getLevel()==Level.FINER) {
			sb.append("<font color=\"#339933\">");			
		}	
		else if (lr.getLevel()==Level.CONFIG) {
			sb.append("<font color=\"#9900FF\">");
		}		
		// Thread.currentThread() is the thread running format, which is the logging thread only
		// when the handler formats while publishing.
		sb.append(Thread.currentThread().getName());
		sb.append("@");		
		sb.append(LogDateUtil.formatIsoDateTime(lr.getMillis()));
		sb.append("->");
		sb.append(formatMessage(lr));				
		// Must list the same four levels as the opening tags so that each font tag is closed
		// exactly once.
		if (lr.getLevel()==Level.SEVERE || lr.getLevel()==Level.WARNING || lr.getLevel()==Level.FINER || lr.getLevel()==Level.CONFIG) {
			sb.append("</font>");
		}
		sb.append("\n");
		return sb.toString();
	}

}
