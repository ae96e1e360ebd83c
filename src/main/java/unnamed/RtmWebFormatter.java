package unnamed;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;
import wc.utils.utilProperties;

/**
 * Formats proxy log records into rows for the web real-time monitor.
 */
public class RtmWebFormatter extends Formatter {

	private static final String FORMATTER_NAME = "loggingRtmWebFormatter";
	private static final String BUNDLE = "rbRealTimeWebMonitor";

	private String header;
	private String label;
	private String data;
	private String footer;

	/**
	 * Alternates the row style; resetCounter makes the next row start with DataOn.
	 */
	private int rowCount = 0;

	public RtmWebFormatter() {
		header = utilProperties.getPropValue(BUNDLE,"header","ERROR: header");
		label = utilProperties.getPropValue(BUNDLE,"label","ERROR: label");
		data = utilProperties.getPropValue(BUNDLE,"data","ERROR: data");
		footer = utilProperties.getPropValue(BUNDLE,"footer","ERROR: footer");
	}

	/**
	 * Fills the data format with the proxy record's parameters (0 IP, 1 user, 2 time, 8 size):
	 * the user is resolved (the IP when there is none), the time formatted, the size defaults to
	 * 0, and the row style is added after the parameters. "" when the record does not fit.
	 */
	public String format(LogRecord lr) {
		StringBuffer retval = new StringBuffer();
		try {
			Object oa[] = (lr != null) ? lr.getParameters() : null;
			if (oa != null && oa.length >= 9) {
				Object oaf[] = new Object[oa.length + 1];
				for (int i = 0; i < oa.length; i++) {
					oaf[i] = oa[i];
				}
				String u = (String) oaf[1];
				String size = (String) oaf[8];
				oaf[1] = (u == null || u.startsWith("-")) ? oaf[0] : cfsCfgMaster.resolveUser(u.replace(" ","%20"));
				oaf[2] = LogDateUtil.formatDefaultLocale(((Long) oaf[2]).longValue());
				oaf[8] = ((size != null && !size.equals("")) ? size : "0");
				oaf[oa.length] = ((rowCount++ % 2) == 0) ? "DataOn" : "DataOff";
				retval.append(utilProperties.format(data, oaf));
			}
		}
		catch (Exception e) {
			if (logging.getInstance().perrReady()) logging.getInstance().perr(FORMATTER_NAME,"format","RTMERROR:to the rtm(" + e.toString() + ")");
		}
		return retval.toString();
	}

	public String getHeader() {
		return header;
	}

	public String getLabel() {
		return label;
	}

	public String getFooter() {
		return footer;
	}

	public void resetCounter() {
		rowCount = 0;
	}
}
