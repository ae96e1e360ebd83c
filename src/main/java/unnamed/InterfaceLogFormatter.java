package unnamed;

import java.util.logging.LogRecord;

import wc.utils.logging.logging;
import wc.utils.utilProperties;

/**
 * Basic Apache log formatting.
 */
public class InterfaceLogFormatter extends ProxyLogFormatter {

    private static final String FORMATTER_NAME = "loggingInterfaceFormatter";
    
	public InterfaceLogFormatter(boolean applyHeaderAndFooter, boolean applyRotation) {
		super(applyHeaderAndFooter, applyRotation);
		// Placeholders 0 to 7 fill this layout. The time zone is always written as the literal
		// "+000" after the date.
		setLogFormat("{0} - {1} {2} +000] \"{3} {4} {5}\" {6} {7}");
	}	

	/**
	 * Formats the record's parameters with the log format. Parameter 1 (user) gets spaces
	 * encoded or "-" when missing, parameter 2 (time) is formatted as an Apache date and
	 * parameter 7 (size) defaults to "0". Rotates the log files when a new day starts.
	 */
	public String format(LogRecord record) {
		StringBuffer sb = new StringBuffer();
		
		// Without parameters the raw message is written and no rotation check happens.
		Object oa[] = record.getParameters();
		if (oa!=null) {
			Object oaf[] = new Object[oa.length];
			for (int i=0; i<oaf.length; i++) {
				oaf[i] = oa[i];
			}
			
			String u = (String)oaf[1];
			// Parameter 2 must be a Long in epoch milliseconds. Parameter 1 (user) and 7 (size)
			// must be strings.
			Long d = (Long)oaf[2];
			String size = (String)oaf[7];
			
			oaf[1] = ((u!=null ? u.replace(" ","%20") : "-"));
			oaf[2] = LogDateUtil.formatApacheDate(d);
			oaf[7] = ((size!=null && !size.equals("")) ? size : "0");
			
			sb.append(utilProperties.format(getLogFormat(),oaf));			
			sb.append("\n");										
			
			//check if logfiles need rotating
			if (isRotating()) {					
				if (getLastRotationTime()==-1) {
					setLastRotationTime(d.longValue());
				}
				else {					
					// Moving lastRotationTime to this record means both logs rotate once for the
					// new day. The next rotation then waits for a later day.
					if (LogDateUtil.daysBetween(getLastRotationTime(), d.longValue()) > 0) {
						setLastRotationTime(d.longValue());
						if (logging.getInstance().isInterfaceLogging()) {
							logging.getInstance().rotateInterfaceLogfile(logging.getLogfileDate(d));						
						}
						if (logging.getInstance().isFirewallLogging()) {
							logging.getInstance().rotateFirewallLogfile(logging.getLogfileDate(d));
						}						
					}
				}
			}
		}
		else {
			sb.append(record.getMessage());
		}				
		return sb.toString();
	}
}
