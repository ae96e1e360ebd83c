package unnamed;

/**
 * Queue names and repeat intervals of the accounts save and the memory (service restart) jobs;
 * an interval of 0 runs the job once.
 */
public final class JobSettings {

	public static String getWriteQueueName() {
		return "Access Accounts Save";
	}

	public static long getWriteInterval() {
		return 0L;
	}

	public static String getMemoryQueueName() {
		return "Memory";
	}

	public static long getMemoryInterval() {
		return 24L * 60 * 60 * 1000;
	}
}
