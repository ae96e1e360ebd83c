package unnamed;

/**
 * Base of the jobs run by the job queue: the queue calls dependenciesCheck(), performJob() and
 * completeVerificationCheck() in turn; a running job reports its status text and progress here and
 * polls isStopRequested().
 */
public abstract class JobRunData
{
	private String name;
	private final int priority;
	private volatile String message = "";
	private volatile int progress = 0;
	private volatile boolean stopRequested = false;
	private volatile String description = "";
	private volatile boolean successful = false;
	private volatile boolean finished = false;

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

	public void setDescription(String description)
	{
		this.description = description;
	}

	public void setJobName(String name)
	{
		this.name = name;
	}

	public void percentSet(int percent)
	{
		setProgress(percent);
	}

	// Jobs made on a scheduler thread (the list updater's "autolist-<n>") run on schedule; the others on request.
	private final boolean manual = !Thread.currentThread().getName().startsWith("autolist-");

	/** True when a user asked for the job, false when a schedule queued it. */
	public boolean isManual()
	{
		return manual;
	}

	/** The job as an XML object element, as the queue writes it down. */
	public String toXmlScript(String prefix)
	{
		return prefix + "<object class=\"" + getClass().getName() + "\">\n" + prefix + "</object>\n";
	}

	/** Marks the result of the run. */
	public void setSuccessful(boolean successful)
	{
		this.successful = successful;
	}

	public void setStatusMessage(String message)
	{
		setMessage(message);
	}

	/** True once the queue has run the job. */
	public boolean isFinished()
	{
		return finished;
	}

	/** Called by the queue when the job has run. */
	public void markFinished()
	{
		finished = true;
	}
}
