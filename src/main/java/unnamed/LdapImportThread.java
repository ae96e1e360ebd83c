package unnamed;

import java.util.Calendar;

import wc.cf.server.cfsCfgMaster;
import wc.utils.ad.adManager;
import wc.utils.ad.jobQueueDataAd;
import wc.utils.jobqueue.jobQueue;
import wc.utils.logging.logging;

/**
 * Runs forever on its own thread. Once an hour it checks whether the scheduled Active Directory
 * import hour has arrived and, if so, queues one import job.
 */
public class LdapImportThread implements Runnable
{
	private static String logTag = "cfsLdapImportThread";
	public cfsCfgMaster config = null;
	public static final int INTERVAL = 60; // Frequency (in minutes) of the AD import check
	/**
	 * The value -1 matches no hour of the day, so the first check is never treated as a repeat.
	 */
	private int lastHour = -1;

	public LdapImportThread(cfsCfgMaster config)
	{
		String method = "cfsLdapImportThread";
		this.config = config;
	}

	public void run()
	{
		// Rename the thread
		Thread.currentThread().setName("ldap-" + StringUtil.getToken(Thread.currentThread().getName(), "-", 2));

		// The loop never exits. An exception from a check is logged, and the thread still sleeps
		// to the next hour, so a failure costs only that hour's check.
		while (true)
		{
			try
			{
				// Check the schedule
				this.checkSchedule();

				// Wait until the top of the hour.
				this.waitUntilNextHour();
			}
			catch (Exception e)
			{
				// Check the logging status
				if (logging.getInstance().perrReady())
				{
					// Log the stack trace.
					logging.getInstance().perrStackTrace(logTag, "run", e);
				}

				// Wait until the next hour.
				this.waitUntilNextHour();
			}
		}
	}

	/**
	 * A schedTimeGet() value of -1 means automatic import is disabled. Any other value is compared
	 * with the current hour. lastHour is saved on every path, including the disabled path. A
	 * wake-up that lands in the same hour again, for example after an interrupted sleep, therefore
	 * cannot queue a second import.
	 */
	private void checkSchedule()
	{
		// Get the current hour
		int currentHour = LogDateUtil.getHourNow();

		// Check to see if the scheduled time for automatic
		// Active Directory imports is set to Disabled.
		if (adManager.getInstance().schedTimeGet() == -1)
		{
			// Check the logging status
			if (logging.getInstance().pminReady())
			{
				logging.getInstance().pmin(logTag, "check", "Automatic Active Directory import is not enabled.");
			}
		}
		else
		{
			// Check the logging status
			if (logging.getInstance().pminReady())
			{
				logging.getInstance().pmin(logTag, "check", "Automatic Active Directory import is enabled.");
			}

			// Check the logging status
			if (logging.getInstance().pmedReady())
			{
				logging.getInstance().pmed(logTag, "check", "currentHour(" + currentHour + ")");
			}

			// Check to see if the current hour is the same as
			// the last hour.
			if (this.lastHour == currentHour)
			{
				// Check the logging status
				if (logging.getInstance().pminReady())
				{
					logging.getInstance().pmin(logTag, "check", "This hour is the same as the previous hour, we have alread done our check, lets just let it sleep again");
				}
			}
			else
			{
				// Get the currently scheduled time for automatic AD imports.
				int scheduledHour = adManager.getInstance().schedTimeGet();

				// Check whether the scheduled AD import hour and current import hour match.
				if (currentHour != scheduledHour)
				{
					// Check the logging status
					if (logging.getInstance().pmedReady())
					{
						logging.getInstance().pmed(logTag, "check", "NOT READY:scheduledHour(" + scheduledHour + ")," + "current Hour(" + currentHour + ")");
					}
				}
				else
				{
					// Check the logging status
					if (logging.getInstance().pminReady())
					{
						logging.getInstance().pmin(logTag, "check", "READY:scheduledHour(" + scheduledHour + ")," + "current Hour(" + currentHour + ")");
					}

					// Queue a job to get the data from the domain controllers.
					if (enqueueLdapImport(this.config) == false)
					{
						// Check the logging status
						if (logging.getInstance().perrReady())
						{
							logging.getInstance().perr(logTag, "check", "ERROR:unable to get the ldap data.");
						}
					}
				}
			}
		}

		// Save the last hour
		this.lastHour = currentHour;
	}

	/**
	 * Static so that an import can also be queued outside the schedule. status is never changed,
	 * so this returns true whenever enqueue returns without throwing.
	 */
	public static boolean enqueueLdapImport(cfsCfgMaster cfg)
	{
		boolean status = true;

		// Create our job.
		jobQueueDataAd job = new jobQueueDataAd(null, cfg);

		// Add it to the job queue.
		jobQueue.getInstance().enqueue(job, false);

		return status;
	}

	/**
	 * Sleeps until five seconds past the next top of the hour. The extra five seconds make sure
	 * the hour read after waking is the new one. Calendar.clear() also zeroes the milliseconds,
	 * which Calendar.set(y, m, d, h, min, s) leaves untouched. Calendar months are zero-based,
	 * hence the -1 on getMonthNumber. Example: at 14:37:20 the calendar becomes 15:00:00, and the
	 * sleep is 1,360,000 + 5,000 = 1,365,000 ms.
	 */
	private void waitUntilNextHour()
	{
		String method = "waitUntilNextHour";

		// Create a calendar object.
		Calendar calendar = null;

		// Allocate memory for our needed variables.
		long now;
		// Holds now plus one hour, and only its year, month, day and hour are used. Adding a whole
		// hour carries correctly across midnight and across month and year ends.
		long eightMinutesFromNow;

		// Surround the interrupt with a try catch.
		try
		{
			// Allocate a calendar object to determine
			// the next hour.
			calendar = Calendar.getInstance();

			// Get the current date and time in milliseconds.
			now = LogDateUtil.nowMillis();

			// Add one hour to now so that we know what the next hour is.
			eightMinutesFromNow = now + (LogDateUtil.millisPerHour);

			// Call clear to reset out calendar object.
			calendar.clear();

			// Setup the calendar object to be the next hour.
			calendar.set(LogDateUtil.getYear(eightMinutesFromNow), LogDateUtil.getMonthNumber(eightMinutesFromNow) - 1, LogDateUtil.getDayOfMonth(eightMinutesFromNow),
					LogDateUtil.getHourOfDay(eightMinutesFromNow), 0, // minute
					0); // second

			// Get the date/time that is the next hour. then subtract
			// the milliseconds from now to the next hour. plus 5
			// seconds to the wait time so that we are sure we
			// are in the correct hour.
			long sleepMillis = (calendar.getTime().getTime() - now) + 5000L;

			// Check the logging status
			if (logging.getInstance().pmedReady())
			{
				// Log the details
				logging.getInstance().pmed(logTag, method, LogDateUtil.nowMillis() + ":" + LogDateUtil.formatDefaultLocale(LogDateUtil.nowMillis()) + ":" + "sleep(" + sleepMillis + " ms)," + "current+sleep(" + (now + sleepMillis) + " ms)," + "current+sleep(" + LogDateUtil.formatDefaultLocale(now + sleepMillis) + ")");
			}

			// Sleep until the next hour.
			ThreadUtil.sleep(sleepMillis);

			// Check the logging status
			if (logging.getInstance().pmedReady())
			{
				// Log the details
				logging.getInstance().pmed(logTag, method, LogDateUtil.nowMillis() + ":" + LogDateUtil.formatDefaultLocale(LogDateUtil.nowMillis()) + ":" + "Waking Up->" + LogDateUtil.formatDateTimeWithWeekday(LogDateUtil.nowMillis()));
			}
		}
		catch (Exception e)
		{
			// Check the logging status
			if (logging.getInstance().perrReady())
			{
				// Log the details.
				logging.getInstance().perr(logTag, method, "ERROR:sleep was interrupted!");
			}
		}
	}
}
