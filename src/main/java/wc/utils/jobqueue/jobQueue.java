package wc.utils.jobqueue;

import java.util.LinkedList;

import unnamed.JobRunData;
import wc.utils.logging.loggingEvent;

/**
 * The job queue: one worker thread, started on first use, runs the enqueued jobs in order through
 * dependenciesCheck(), performJob() and completeVerificationCheck().
 */
public final class jobQueue implements Runnable
{
	private static jobQueue instance = null;

	private final LinkedList<JobRunData> queue = new LinkedList<JobRunData>();
	private final ThreadLocal<JobRunData> running = new ThreadLocal<JobRunData>();
	private int lastId = 0;
	private int doneId = 0;

	private jobQueue()
	{
	}

	public static synchronized jobQueue getInstance()
	{
		if (instance == null)
		{
			instance = new jobQueue();
			Thread worker = new Thread(instance, "jobQueue");
			worker.setDaemon(true);
			worker.start();
		}
		return instance;
	}

	/**
	 * Adds the job to the end of the queue and returns its id; with waitForCompletion the call
	 * returns once the job has run.
	 */
	public synchronized int enqueue(JobRunData job, boolean waitForCompletion)
	{
		queue.addLast(job);
		int id = ++lastId;
		notifyAll();
		while (waitForCompletion && doneId < id)
		{
			try
			{
				wait();
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
				break;
			}
		}
		return id;
	}

	/** True when a job of this name waits in the queue. */
	public synchronized boolean isJobEnqueued(String name)
	{
		for (JobRunData job : queue)
		{
			if (job.getName().equals(name))
			{
				return true;
			}
		}
		return false;
	}

	/** The job running on the calling thread, or null when it is not the queue's thread. */
	public JobRunData getCurrentRunningData()
	{
		return running.get();
	}

	@Override
	public void run()
	{
		while (true)
		{
			JobRunData job;
			synchronized (this)
			{
				while (queue.isEmpty())
				{
					try
					{
						wait();
					}
					catch (InterruptedException e)
					{
						return;
					}
				}
				job = queue.removeFirst();
			}
			running.set(job);
			try
			{
				job.dependenciesCheck();
				job.performJob();
				job.completeVerificationCheck();
			}
			catch (RuntimeException e)
			{
				loggingEvent.systemError("Job (" + job.getName() + ") failed: " + e);
			}
			finally
			{
				job.markFinished();
				running.remove();
				synchronized (this)
				{
					doneId++;
					notifyAll();
				}
			}
		}
	}
}
