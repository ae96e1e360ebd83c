package unnamed;

/**
 * The outcome of a transfer run in another thread: succeeded or failed, and complete once the
 * run has ended.
 */
public class TransferStatus {

	private volatile boolean succeeded = false;
	private volatile boolean complete = false;

	public void markFailed() {
		succeeded = false;
	}

	public void markSucceeded() {
		succeeded = true;
	}

	public void markComplete() {
		complete = true;
	}

	public boolean isDone() {
		return complete;
	}

	public boolean isFailed() {
		return complete && !succeeded;
	}
}
