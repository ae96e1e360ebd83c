package unnamed;

/**
 * The memory of the server's Java heap.
 */
public class JvmMemory {

	/** Megabytes of heap in use, held from the system and at most allowed. */
	public static long[] usage() {
		Runtime rt = Runtime.getRuntime();
		long mb = 1024L * 1024L;
		return new long[] { (rt.totalMemory() - rt.freeMemory()) / mb, rt.totalMemory() / mb, rt.maxMemory() / mb };
	}
}
