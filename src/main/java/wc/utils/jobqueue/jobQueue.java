package wc.utils.jobqueue;

import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.JobFilter;
import unnamed.JobRunData;
import unnamed.SearchResults;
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
	private final Timer repeater = new Timer("jobQueue-repeat", true);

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

	/**
	 * The waiting jobs the filter matches, each with its place in the queue (0 = next); with
	 * firstOnly the search stops at the first match. The results are complete when the whole queue was searched.
	 */
	public synchronized SearchResults searchQueue(JobFilter filter, boolean firstOnly)
	{
		SearchResults results = new SearchResults();
		int position = 0;
		for (JobRunData job : queue)
		{
			if (filter.matches(job))
			{
				results.addResult(job, Integer.valueOf(position));
				if (firstOnly)
				{
					return results;
				}
			}
			position++;
		}
		results.markComplete();
		return results;
	}

	/** The job running on the calling thread, or null when it is not the queue's thread. */
	public JobRunData getCurrentRunningData()
	{
		return running.get();
	}

	/** Queues a job with an interval again once the interval has passed, unless it was cancelled. */
	private void repeat(final JobRunData job)
	{
		if (job.getIntervalMillis() > 0 && !job.isStopRequested())
		{
			repeater.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					enqueue(job, false);
				}
			}, job.getIntervalMillis());
		}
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
				repeat(job);
				synchronized (this)
				{
					doneId++;
					notifyAll();
				}
			}
		}
	}
}
