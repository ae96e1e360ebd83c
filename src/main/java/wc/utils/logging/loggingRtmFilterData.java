package wc.utils.logging;

/**
 * Filter settings of one real-time web monitor session (the protocol monitor's settings).
 */
public class loggingRtmFilterData extends loggingRtmProtocolFilterData {
}
