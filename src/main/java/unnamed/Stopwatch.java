package unnamed;

/**
 * Measures the time since it was made, for log lines.
 */
public class Stopwatch {

	private long startMillis = System.currentTimeMillis();

	/** Measures from now. */
	public void start() {
		startMillis = System.currentTimeMillis();
	}

	/**
	 * The elapsed time as text, e.g. "125 ms".
	 */
	public String getElapsed() {
		return (System.currentTimeMillis() - startMillis) + " ms";
	}

	public String elapsedTime() {
		return getElapsed();
	}

	public String elapsedText() {
		return getElapsed();
	}

	public String elapsed() {
		return getElapsed();
	}
}
