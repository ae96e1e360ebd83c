package unnamed;

import wc.utils.logging.logging;

/**
 * Frees memory between the stages of a report or import: runs the garbage collector and logs
 * the heap left in use.
 */
public class MemoryHelper {

	public static void collectGarbage() {
		Runtime rt = Runtime.getRuntime();
		rt.gc();
		if (logging.getInstance().pdebugReady()) {
			logging.getInstance().pdebug("memoryHelper", "collectGarbage", "used(" + (rt.totalMemory() - rt.freeMemory()) + ") max(" + rt.maxMemory() + ")");
		}
	}

	/** Drops the cached report strings, then collects. */
	public static void releaseCache() {
		java.util.ResourceBundle.clearCache();
		collectGarbage();
	}
}
