package wc.utils.jobqueue;

import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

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
	private volatile JobRunData current = null;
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
		while (waitForCompletion && (queue.contains(job) || current == job))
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

	/** True while the queue runs a job. */
	public boolean isRunning()
	{
		return current != null;
	}

	/** True while the queue runs this job. */
	public boolean isRunning(JobRunData job)
	{
		return current == job;
	}

	/** The running job, if any, followed by the waiting jobs in queue order. */
	public synchronized java.util.List<JobRunData> getAllJobs() throws InterruptedException
	{
		java.util.List<JobRunData> jobs = new java.util.ArrayList<JobRunData>(queue);
		JobRunData job = current;
		if (job != null)
		{
			jobs.add(0, job);
		}
		return jobs;
	}

	/** Takes the waiting removable jobs with these ids out of the queue. */
	public synchronized void removeJobs(int[] jobIds) throws InterruptedException
	{
		for (int id : jobIds)
		{
			for (java.util.Iterator<JobRunData> i = queue.iterator(); i.hasNext();)
			{
				JobRunData job = i.next();
				if (job.getJobId() == id && job.isRemovable())
				{
					i.remove();
					job.cancelJob();
					doneId++;
					notifyAll();
				}
			}
		}
	}

	/**
	 * The queue's metadata as JSON: whether a job runs, how many jobs were enqueued and finished, and the jobs
	 * (the running one first, then the waiting ones in order).
	 */
	@Override
	public synchronized String toString()
	{
		JSONArray jobs = new JSONArray();
		JobRunData running = current;
		LinkedList<JobRunData> all = new LinkedList<JobRunData>(queue);
		if (running != null)
		{
			all.addFirst(running);
		}
		for (JobRunData job : all)
		{
			jobs.put(new JSONObject().put("id", job.getJobId()).put("name", job.getName()).put("description", job.getDescription())
					.put("priority", job.getPriority()).put("percent", job.getPercent()).put("running", job == running));
		}
		return new JSONObject().put("running", running != null).put("enqueued", lastId).put("finished", doneId).put("jobs", jobs).toString();
	}

	/** Wakes every thread waiting on the queue's lock (a caller held up by enqueue, the worker). */
	public synchronized void releaseLock()
	{
		notifyAll();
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

	/** A job whose dependencies are still queued goes to the end of the queue, behind them. */
	private synchronized boolean requeuedBehindDependencies(JobRunData job)
	{
		job.getDependencies().retainAll(queue);
		if (job.getDependencies().isEmpty())
		{
			return false;
		}
		queue.addLast(job);
		return true;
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
				current = job;
			}
			running.set(job);
			boolean waiting = false;
			try
			{
				job.dependenciesCheck();
				waiting = requeuedBehindDependencies(job);
				if (!waiting)
				{
					job.performJob();
					job.completeVerificationCheck();
				}
			}
			catch (RuntimeException e)
			{
				loggingEvent.systemError("Job (" + job.getName() + ") failed: " + e);
			}
			finally
			{
				running.remove();
				current = null;
				if (!waiting)
				{
					job.markFinished();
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
}
