package unnamed;

import java.util.logging.Filter;
import java.util.logging.LogRecord;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;
import wc.utils.logging.loggingRtmFilterData;

/**
 * A Filter for web real-time monitor records (0 IP, 1 user) based on user criteria:
 * VIP group members are dropped, the rest must match the selected groups or ids.
 */
public class RtmWebFilter implements Filter {

	private static final String FILTER_NAME = "loggingRtmWebFilter";

	private loggingRtmFilterData filterData = null;

	public RtmWebFilter(loggingRtmFilterData filterData) {
		this.filterData = filterData;
	}

	public boolean isLoggable(LogRecord record) {
		boolean retval = true;
		if (record!=null) {
			try {
				Object oa[] = record.getParameters();
				if (oa!=null && oa.length >= 2) {
					String ip = (String)oa[0];
					String u = (String)oa[1];
					if (u==null) {
						u = "-";
					}
					if (TextUtil.getGroupIdOrDefault(u.startsWith("-") ? ip : cfsCfgMaster.resolveUser(u))==TextUtil.getVipGroupId()) {
						retval = false;
					}
					else if (!filterData.isFilterOff() && filterData.isFilterUser()) {
						if (filterData.groupsGet().size() > 0 || filterData.idsGet().size() > 0) {
							retval = TextUtil.isUserRequested(ip,filterData.groupsStringsGet(),filterData.idsGet());
							if (!u.startsWith("-")) {
								retval |= TextUtil.isUserRequested(cfsCfgMaster.resolveUser(u),filterData.groupsStringsGet(),filterData.idsGet());
							}
						}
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
