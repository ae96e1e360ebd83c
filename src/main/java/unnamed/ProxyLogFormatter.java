package unnamed;

import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import wc.utils.logging.logging;
import wc.utils.utilProperties;

/**
 * A custom log formatter for the proxy and firewall logging.
 *
 */
public class ProxyLogFormatter extends Formatter
{
	private static final String componentName = "loggingProxyFormatter";
	/**
	 * Replaced by the extended format in the constructor; only setLogFormat installs another.
	 * Placeholders {3} and {11} are not used, and {12} appears only in the extended format.
	 */
	private String logFormat = "{0} - {1} {2} +000] \"{4} {5} {6}\" {7} {8} {9} {10}";
	private static final String logFormatExtended = "{0} - {1} {2} +000] \"{4} {5} {6}\" {7} {8} {9} {10} \"{12}\"";

	/**
	 * Whether or not to include the document type as a header
	 */
	private boolean headerEnabled = false;

	/**
	 * Whether or not the logs are rotating
	 */
	private boolean rotating = true;

	/**
	 * The time of the last rotation (still used for day to day)
	 */
	private long lastRotationTime = -1;

	/**
	 * Constructor using the extended log format.
	 *
	 * @param header whether to write the format header
	 * @param rotating whether the logs are rotated daily
	 */
	public ProxyLogFormatter( boolean header, boolean rotating)
	{
		// default initially to using all data
		this.logFormat = logFormatExtended;
		this.headerEnabled = header;
		this.rotating = rotating;
	}

	/**
	 * Returns the format description line if the header is enabled, otherwise an empty string.
	 */
	public String getHead(Handler h)
	{
		String newHead = "";
		if (headerEnabled)
		{
			newHead = "format=" +
					"%Ses->client.ip% - " +
					"%Req->vars.pauth-user% " +
					"[%SYSDATE%] " +
					"\"%Req->reqpb.proxy-request%\" " +
					"%Req->srvhdrs.clf-status% " +
					"%Req->vars.p2c-cl% " +
					"%Req->srvhdrs.clf-ct% " +
					"%Req->vars.wc-rc% " +
					"\"%Req->headers.user-agent%\"\n";
		}
		return newHead;
	}

	/**
	 * Overrides the default tail by returning an empty string.
	 */
	public String getTail(Handler h)
	{
		return "";
	}

	/**
	 * Customize the proxy log lines.
	 */
	public String format(LogRecord record)
	{
		StringBuffer sb = new StringBuffer();

		// The parameters are copied so the replacements below do not change the record's own
		// array. Index 1 must be a String user, 2 a Long time, and 8 and 9 Strings.
		Object[] tempParams = record.getParameters();

		if (tempParams != null)
		{
			Object[] params = new Object[tempParams.length];
			for (int ii = 0; ii < params.length; ii++)
			{
				params[ii] = tempParams[ii];
			}

			// Add selected fields
			String user = (String) params[1];
			Long date = (Long) params[2];
			String size = (String)params[8];
			String httpIdent = (String)params[9];

			// Spaces become %20 so the user stays a single field; a missing user is written as
			// "-".
			params[1] = user == null
							? "-"
							: user.replace(" ", "%20");

			// convert the params to Apache Date format
			params[2] = LogDateUtil.formatApacheDate(date);

			// A null or empty size is written as "0". A null ident or the text "null" is written
			// as "-".
			params[8] = (size != null && !size.equals("")) ? size : "0";
			params[9] = (httpIdent != null && !httpIdent.equals("null")) ? httpIdent : "-";

			// return a non ; portion of the string
			String ua = (String)params[9];
			// Only a ";" after the first character triggers the split; a leading ";" leaves the
			// value unchanged.
			if (ua.indexOf(";") > 0)
			{
				params[9] = StringUtil.getToken(ua, ";", 1);
			}

			sb.append(utilProperties.format(logFormat, params));
			sb.append("\n");

			// figure out if there has been a rotation
			if (rotating)
			{
				// The first record only seeds the time. Rotation happens on the first later record
				// whose date falls on a new day according to daysBetween, after the line has been
				// formatted.
				if (lastRotationTime == -1)
				{
					lastRotationTime = date;
				}
				else if (LogDateUtil.daysBetween(lastRotationTime, date.longValue()) > 0)
				{
					lastRotationTime = date;
					if (logging.getInstance().isProxyLogging())
					{
						// rotate the logfiles
						logging.getInstance().rotateProxyLogfile(logging.getLogfileDate(date));
					}
					if (logging.getInstance().isFirewallLogging())
					{
						// rotate the logfiles
						logging.getInstance().rotateFirewallLogfile(logging.getLogfileDate(date));
					}
				}
			}
		}
		else
		{
			// Records without parameters pass their message through unformatted, with no newline
			// added.
			sb.append(record.getMessage());
		}
		return sb.toString();
	}

	/**
	 * The default toString method
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		if (rotating)
			sb.append("rotating");
		else
			sb.append("not rotating");
		return sb.toString();
	}


	// Accessors
	public String getLogFormat()
	{
		return logFormat;
	}

	public boolean isHeaderEnabled()
	{
		return headerEnabled;
	}

	public boolean isRotating()
	{
		return rotating;
	}

	public long getLastRotationTime()
	{
		return lastRotationTime;
	}

	// Mutators
	public void setLogFormat(String logFormat)
	{
		this.logFormat = logFormat;
	}

	public void setHeaderEnabled(boolean headerEnabled)
	{
		this.headerEnabled = headerEnabled;
	}

	public void setRotating(boolean rotating)
	{
		this.rotating = rotating;
	}

	public void setLastRotationTime(long lastRotationTime)
	{
		this.lastRotationTime = lastRotationTime;
	}
}
