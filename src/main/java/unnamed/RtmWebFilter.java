package unnamed;

import java.util.logging.LogRecord;

import wc.utils.logging.loggingRtmFilterData;

/**
 * A Filter for web real-time monitor records (0 IP, 1 user) on the same user criteria as the
 * protocol monitor's filter, which reads IP and user at 1 and 7.
 */
public class RtmWebFilter extends RtmProtocolFilter {

	public RtmWebFilter(loggingRtmFilterData filterData) {
		super(filterData);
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
		return super.isLoggable(protocolRecord);
	}
}
