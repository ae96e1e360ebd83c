package unnamed;

import java.util.logging.LogRecord;

import wc.utils.list.listhackInterface;
import wc.utils.logging.loggingRtmFilterData;

/**
 * A Filter for web real-time monitor records (0 IP, 1 user, 5 URL) on the same user criteria as the
 * protocol monitor's filter, which reads IP and user at 1 and 7, and on the selected categories.
 */
public class RtmWebFilter extends RtmProtocolFilter {

	private final loggingRtmFilterData filterData;

	public RtmWebFilter(loggingRtmFilterData filterData) {
		super(filterData);
		this.filterData = filterData;
	}

	public boolean isLoggable(LogRecord record) {
		Object oa[] = (record == null) ? null : record.getParameters();
		if (oa == null || oa.length < 2) {
			return true;
		}
		Object view[] = new Object[8];
		view[1] = oa[0];
		view[7] = oa[1];
		LogRecord protocolRecord = new LogRecord(record.getLevel(), record.getMessage());
		protocolRecord.setParameters(view);
		return super.isLoggable(protocolRecord)
				&& filterData.isCategoryRequested(listhackInterface.getInstance().getIndexFor((String) oa[5]));
	}
}
