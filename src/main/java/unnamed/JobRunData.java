package unnamed;

/**
 * Base of the jobs run by the job queue: the queue calls dependenciesCheck(), performJob() and
 * completeVerificationCheck() in turn; a running job reports its status text and progress here and
 * polls isStopRequested().
 */
public abstract class JobRunData
{
	private final String name;
	private final int priority;
	private volatile String message = "";
	private volatile int progress = 0;
	private volatile boolean stopRequested = false;

	public JobRunData(String name, int priority)
	{
		this.name = name;
		this.priority = priority;
	}

	/** Runs before performJob; a job that waits on others checks for them here. */
	public void dependenciesCheck()
	{
	}

	/** Does the work; true on success. */
	public abstract boolean performJob();

	/** Runs after performJob; false when the result did not verify. */
	public boolean completeVerificationCheck()
	{
		return true;
	}

	/** Asks the running job to stop at its next check. */
	public void cancelJob()
	{
		stopRequested = true;
	}

	public boolean isStopRequested()
	{
		return stopRequested;
	}

	public String getName()
	{
		return name;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public void statusSet(String message)
	{
		setMessage(message);
	}

	public void setProgress(int percent)
	{
		progress = percent;
	}
}
