package unnamed;

/**
 * Name and owner of the job (CacheJob) that rewrites blockprotocols.cfg for the sniffer.
 */
public final class BlockProtocolJobs {

	public static String getJobName() {
		return "Block Protocols Cache";
	}

	/** The owner of the protocol list jobs the server queues itself. */
	public static String getProtocolList() {
		return "system";
	}
}
