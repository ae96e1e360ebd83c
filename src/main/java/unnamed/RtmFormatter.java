package unnamed;

import java.util.Locale;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;
import wc.utils.utilProperties;

/**
 * Formats firewall log records into rows for the real-time monitor.
 */
public class RtmFormatter extends Formatter{
	
	private static final String FORMATTER_NAME = "loggingRtmProtocolFormatter";
	
	//format strings
	private String header;	
	private String label;
	private String data;
	private String footer;	
	
	//label indicators - replacements for data values
	private static final String ALLOWED_LABEL = "lpvAllowed";
	private static final String BLOCKED_LABEL = "lpvBlocked";
	
	//class indicators
	private static final String DATA_ON_LABEL = "DataOn";
	private static final String DATA_OFF_LABEL = "DataOff";	
	
	/**
	 * Alternates the row style; resetCounter makes the next row start with DataOn.
	 */
	private int rowCount = 0;
	
	public RtmFormatter() {
		header = utilProperties.getPropValue("rbRealTimeFirewallMonitor","header","ERROR: header");
		label = utilProperties.getPropValue("rbRealTimeFirewallMonitor","label","ERROR: label");
		data = utilProperties.getPropValue("rbRealTimeFirewallMonitor","data","ERROR: data");		
		footer = utilProperties.getPropValue("rbRealTimeFirewallMonitor","footer","ERROR: footer");		
	}

	/**
	 * @see java.util.logging.Formatter#getHead(java.util.logging.Handler)
	 */
	public String getHead(Handler h) {
		return "";
	}

	/**
	 * @see java.util.logging.Formatter#getTail(java.util.logging.Handler)
	 */
	public String getTail(Handler h) {
		return "";

	}
	/**
	 * Fills the data format with the record's parameters: resolves the user, reformats the date,
	 * defaults the size to 0, and adds the decision label and the alternating row style.
	 */
	public String format(LogRecord lr) {
		// Yields "" when the record or its parameters are null, when the parameter count is
		// neither 10 nor 11, or when any step throws.
		StringBuffer retval = new StringBuffer();		
		try {
			if (lr!=null) {
				Object oa[] = lr.getParameters();
				if (oa!=null) {
					Object oaf[] = new Object[0];
					// Both accepted counts grow to 13 slots, with 11 holding the decision label
					// and 12 the row style. With 10 parameters, slot 10 (port) stays null.
					if (oa.length==11) {
						oaf = new Object[oa.length+2];
					}
					else if (oa.length==10) {
						oaf = new Object[oa.length+3];
					}
					if (oaf.length==13) {						
						for (int i=0; i<oa.length; i++) {
							oaf[i] = oa[i];
						}
						
						// Expects strings at 0 date, 1 IP, 5 size, 7 user, 9 decision and 10 port.
						// Any other type throws here and is logged below.
						String ipa = (String)oaf[1];
						
						String dallie = (String)oaf[7];
						if (dallie==null) {
							dallie="-";
						}
						if (dallie!=null) {
							// The %20-encoded name, not the raw one, is what resolveUser receives.
							dallie = dallie.replace(" ","%20");
						}
						String dac = (String)oaf[0];
						String size = (String)oaf[5];
						String decision = (String)oaf[9];
						String port = (String)oaf[10];
						
						// "-" means no user, so the IP is shown in its place.
						oaf[7] = (dallie.equals("-") ? ipa : cfsCfgMaster.resolveUser(dallie));						
						try {
							// Parses English month names in the "[dd/MMM/yyyy:HH:mm:ss" form,
							// leading bracket included. Any parse failure leaves the raw value in
							// place.
							oaf[0] = LogDateUtil.formatDefaultLocale((new LocalizedDateFormat("[dd/MMM/yyyy:HH:mm:ss",Locale.ENGLISH)).parse(dac).getTime());
						}
						catch (Exception pe) {
							//keep the original date value if it can't be parsed
						}
						oaf[5] = ((size!=null && !size.equals("")) ? size : "0");	
						oaf[10] = port;
																
						//set label
						if (decision.equals("BLOCKED")) {
							oaf[11] = BLOCKED_LABEL;
						}
						else {
							oaf[11] = ALLOWED_LABEL;
						}
						
						//add data-on/off style
						if ((rowCount++ % 2) == 0) {
							oaf[12] = DATA_ON_LABEL;
						}
						else {
							oaf[12] = DATA_OFF_LABEL;							
						}
						
						retval.append(utilProperties.format(data,oaf));							
					}
				}
			}
		}
		catch (Exception e) {
			if (logging.getInstance().perrReady()) logging.getInstance().perr(FORMATTER_NAME,"format","CRH:RTMERROR:to the rtm(" + e.toString() + ")");				    		    										
		}
		return retval.toString();
	}
	
	public String getHeader() {
		return header;
	}

	/**
	 * @return Returns the label.
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * @return Returns the data.
	 */
	public String getData() {
		return data;
	}
	
	/**
	 * @return Returns the footer.
	 */
	public String getFooter() {
		return footer;
	}	
	
	public void resetCounter() {
		rowCount = 0;
	}
}
