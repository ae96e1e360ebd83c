/*
 * Decides which real-time monitor records pass, using the client IP at parameter 1 and the user at
 * parameter 7. Records whose resolved user, or IP for anonymous users, is in the VIP group are
 * dropped; otherwise, with user filtering on, a record passes only if its IP or resolved user is
 * requested.
 */
package unnamed;

import java.util.logging.Filter;
import java.util.logging.LogRecord;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;
import wc.utils.logging.loggingRtmProtocolFilterData;

/**
 * A Filter for real-time monitor records based on user criteria.
 */
public class RtmProtocolFilter implements Filter {
	
	private static final String FILTER_NAME = "loggingRtmProtocolFilter";
	
	private loggingRtmProtocolFilterData filterData = null;
	
	public RtmProtocolFilter(loggingRtmProtocolFilterData filterData) {
		this.filterData = filterData;		
	}

	/**
	 * @see java.util.logging.Filter#isLoggable(java.util.logging.LogRecord)
	 */
	public boolean isLoggable(LogRecord record) {
		// Defaults to passing: null records, arrays shorter than eight and exceptions during the
		// checks all leave this true.
		boolean retval = true;
		//filter out entries based on user criteria
		if (record!=null) {
			try {
				Object oa[] = record.getParameters();			
				if (oa!=null && oa.length >= 8) {
					String ip = (String)oa[1];
					String u = (String)oa[7];
					if (u==null) {
						u = "-";
					}
					// A user starting with "-" counts as anonymous, so the IP stands in for a
					// resolved user.
					if (TextUtil.getGroupIdOrDefault(u.startsWith("-") ? ip : cfsCfgMaster.resolveUser(u))==TextUtil.getVipGroupId()) {	
						retval = false;
					}
					else if (!filterData.isFilterOff() && filterData.isFilterUser()) {
						boolean bir = true;
						// With no groups and no ids requested, bir stays true and every non-VIP
						// record passes.
						if (filterData.groupsGet().size() > 0 || filterData.idsGet().size() > 0) {
							boolean bip = TextUtil.isUserRequested(ip,filterData.groupsStringsGet(),filterData.idsGet());				
							if (u.startsWith("-")) {
								bir = bip;
							}
							else {
								boolean bu = TextUtil.isUserRequested(cfsCfgMaster.resolveUser(u),filterData.groupsStringsGet(),filterData.idsGet());											
								// Either the IP or the resolved user matching is enough.
								bir = bip | bu;
							}
						}
						retval &= bir;
					}
				}
			}
			catch (Exception e){
				if (logging.getInstance().perrReady()) logging.getInstance().perrStackTrace(FILTER_NAME,"isLoggable",e);				    		    										
			}
		}
		return retval;			
	}	
}
