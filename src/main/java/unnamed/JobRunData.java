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
	private volatile String title = "";
	private volatile boolean successful = false;
	private volatile boolean finished = false;
	private volatile String refName = null;
	private final String queueName;
	private volatile long intervalMillis = 0;
	private volatile boolean persistent = true;
	private volatile boolean systemJob = false;
	/** A quiet job reports no messages to the user. */
	protected boolean quiet = false;

	private static final java.util.concurrent.atomic.AtomicLong lastJobId = new java.util.concurrent.atomic.AtomicLong(0);
	private final long jobId = lastJobId.incrementAndGet();

	/** Who asked for the job. */
	public String owner = "";
	/** Queued jobs that must run before this one. */
	private final java.util.Set<JobRunData> dependencies = new java.util.HashSet<JobRunData>();

	public JobRunData(String name, int priority)
	{
		this.name = name;
		this.priority = priority;
		this.queueName = name;
	}

	/** Runs before performJob; a job that waits on others checks for them here. */
	public void dependenciesCheck()
	{
	}

	public String getOwner()
	{
		return owner;
	}

	/** 0 high, 1 medium, 2 low. */
	public int getPriority()
	{
		return priority;
	}

	/** True while the job queue runs this job. */
	public boolean isRunning()
	{
		return wc.utils.jobqueue.jobQueue.getInstance().isRunning(this);
	}

	/** A user may take the job out of the queue; the server's own jobs stay. */
	public boolean isRemovable()
	{
		return !systemJob;
	}

	/** Unique among the jobs of this run. */
	public long getJobId()
	{
		return jobId;
	}

	/** The job was asked for by another member of the array (its owner names that member). */
	public boolean isRemoteJob()
	{
		wc.utils.array.arrayData local = wc.utils.array.array.getInstance().localGet();
		return owner != null && !owner.equals("") && local != null && !owner.equals(local.uniqueNameGet());
	}

	/** The text of the mail that reports the job; none by default. */
	public String getEmailBody()
	{
		return "";
	}

	/** The web-page link (path and query) that shows the job; none by default. */
	public String toCgi()
	{
		return "";
	}

	/** The job waits until these queued jobs have run. */
	public void addDependencies(java.util.Collection<JobRunData> jobs)
	{
		dependencies.addAll(jobs);
	}

	public java.util.Set<JobRunData> getDependencies()
	{
		return dependencies;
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

	public boolean isCancelled()
	{
		return stopRequested;
	}

	/** Marks the start of the work: progress back to 0, no status text. */
	public void begin()
	{
		progress = 0;
		message = "";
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

	public String getDescription()
	{
		return description;
	}

	/** The title of the job, e.g. "Importing Users". */
	public void titleSet(String title)
	{
		this.title = title;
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

	public void setSuccess(boolean successful)
	{
		setSuccessful(successful);
	}

	/** The name of what the job works on (e.g. the file it imports); null when none. */
	public void setRefName(String refName)
	{
		this.refName = refName;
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

	/** The queue (type) the job was made for; setName does not change it. */
	public String getQueueName()
	{
		return queueName;
	}

	public void setName(String name)
	{
		setJobName(name);
	}

	/** Above 0 the queue runs the job again this long after each run. */
	public void setIntervalMillis(long intervalMillis)
	{
		this.intervalMillis = intervalMillis;
	}

	public long getIntervalMillis()
	{
		return intervalMillis;
	}

	public void setPersistent(boolean persistent)
	{
		this.persistent = persistent;
	}

	/** A background job runs for the server, not for a user waiting on it. */
	public boolean isBackground()
	{
		return systemJob;
	}

	/** A system job is the server's own, not one a user asked for. */
	public void setSystemJob(boolean systemJob)
	{
		this.systemJob = systemJob;
	}

	public void setSucceeded(boolean successful)
	{
		setSuccessful(successful);
	}

	public void setComplete(boolean successful)
	{
		setSuccessful(successful);
	}

	/** Adds a line to the status text. */
	public void addMessage(String line)
	{
		setMessage(message.length() == 0 ? line : message + "\n" + line);
	}

	public void logMessage(String line)
	{
		addMessage(line);
	}

	public void setResultMessage(String message)
	{
		setMessage(message);
	}

	/** True once the job was cancelled. */
	public boolean isAborted()
	{
		return stopRequested;
	}

	/** The progress of the run, 0 to 100. */
	public int getPercent()
	{
		return progress;
	}

	/** Called by the queue when the job has run. */
	public void markFinished()
	{
		finished = true;
	}
}
