package unnamed;

import java.util.Calendar;

import wc.cf.server.cfsCfgMaster;
import wc.utils.ad.adManager;
import wc.utils.array.array;
import wc.utils.gai.gaiImportTextfileData;
import wc.utils.jobqueue.jobQueue;
import wc.utils.logging.logging;

/**
 * Runs forever on its own thread. Once an hour it queues a text file import, but only while
 * automatic Active Directory import is disabled (schedTimeGet() == -1). The two import paths never
 * both run from these threads.
 */
public class TextFileImportThread implements Runnable
{
	private static String logTag = "cfsTextFileImportThread";
	private cfsCfgMaster config = null;
	public static final int INTERVAL = 60; // Frequency (in minutes) of the Text File import check
	/**
	 * The value -1 matches no hour of the day, so the first check always proceeds.
	 */
	private int lastHour = -1;
	
	public TextFileImportThread(cfsCfgMaster config)
	{
		String method = "cfsTextFileImportThread";
		this.config = config;
	}
	
	public void run() 
	{	
		// Rename the thread
		Thread.currentThread().setName("textfile-" + StringUtil.getToken(Thread.currentThread().getName(), "-", 2));

		// The loop never exits. An exception is logged, and the thread waits for the next hour
		// instead of dying.
		while (true) 
		{
			try 
			{
				// Process a text file import
				this.checkTextFileImport();
				
				// Wait until the top of the hour.
				this.waitUntilNextHour();	
			}
			catch (Exception e) 
			{
				// Check the logging status
				if (logging.getInstance().perrReady()) 
				{
					// Log the stack trace.
					logging.getInstance().perrStackTrace(TextFileImportThread.logTag, "run", e);
				}
				
				// Wait until the next hour.
				this.waitUntilNextHour();	
			}
		}
	}
	
	/**
	 * The same-hour test comes before the AD schedule is read, so the schedule is read at most
	 * once per hour. lastHour is saved whether or not an import was attempted. An early wake-up in
	 * the same hour therefore does nothing.
	 */
	private void checkTextFileImport()
	{
		// Get the current hour.
		int currentHour = LogDateUtil.getHourNow();
		
		// Check to see the last hour is this hour
		if (this.lastHour == currentHour) 
		{
			// Check the logging status
			if (logging.getInstance().pminReady()) 
			{
				logging.getInstance().pmin(TextFileImportThread.logTag, "check", "This hour is the same as the previous hour, we have alread done our check, lets just let it sleep again");
			}
		}
		else 
		{
			// Check to see if the AD import system is enabled
			if (adManager.getInstance().schedTimeGet() == -1)
			{
				// Check the logging status
				if (logging.getInstance().pminReady()) 
				{
					logging.getInstance().pmin(TextFileImportThread.logTag, "check", "Automatic AD import is disabled, so check import files.");
				}
				
				// Check the logging status
				if (logging.getInstance().pmedReady()) 
				{
					logging.getInstance().pmed(TextFileImportThread.logTag, "check", "currentHour(" + currentHour + ")");
				}
				
				// Import
				this.importTextFile();
			}
			else
			{
				// Check the logging status
				if (logging.getInstance().pminReady()) 
				{
					logging.getInstance().pmin(TextFileImportThread.logTag, "check", "Automatic AD import is enabled, so do not perform automatic text file import.");
				}
			}
		}
		
		// Save the last hour
		this.lastHour = currentHour;
	}
	
	/**
	 * Blocks this thread, polling once a minute until DataManager reports ready. The wait has no
	 * limit, so no hourly check runs while it waits. A job is queued only when current data exists
	 * and reports that an import is needed. The box must also be neither a secondary nor have
	 * secondaries.
	 */
	private void importTextFile()
	{
		// Import once the GAI system is ready.
		while (DataManager.getInstance().isReady() == false)
		{
			// Check the logging status
			if (logging.getInstance().pdebugReady()) 
			{
				logging.getInstance().pdebug(TextFileImportThread.logTag, "importNow", "GAI system not ready, sleep for a minute until it is.");
			}
			
			// Sleep one minute
			try 
			{
				// An interrupted sleep is only logged, and the loop polls readiness again at once.
				ThreadUtil.sleep(60000L);
			}
			catch (Exception e) 
			{
				// Check the logging status
				if (logging.getInstance().perrReady()) 
				{
					// Log the details
					logging.getInstance().perr(TextFileImportThread.logTag, "importNow", "ERROR:GAI system ready sleep, interrupted! (" + e + ")");
				}
			}
		}
		
		// Get the data
		gaiImportTextfileData data = GaiImportTextfileManager.getInstance().getCurrentData();
		
		// Check the data
		if (data != null && data.isImportNeeded()) 
		{
			// Check to see if this box is not a secondary and has no secondaries
			if (!array.getInstance().isSecondary() && !array.getInstance().hasSecondaries()) 
			{
				// Setup the job
				TextfileImportJob job = new TextfileImportJob(null, this.config);
							
				// Place the job in the job queue.
				jobQueue.getInstance().enqueue(job, true);
			}
			else 
			{
				// Check the logging status
				if (logging.getInstance().pdebugReady()) 
				{
					logging.getInstance().pdebug(TextFileImportThread.logTag, "importNow", "Do not import textfile if box is configured in an array.");
				}
			}
		}
	}
	/**
	 * Sleeps until five seconds past the next top of the hour. The extra five seconds ensure the
	 * next check reads the new hour. clear() zeroes the milliseconds that set() would otherwise
	 * keep. The -1 adapts the month to Calendar's zero-based months. Example: at 09:59:58 the
	 * target is 10:00:00, and the sleep is 2,000 + 5,000 = 7,000 ms.
	 */
	private void waitUntilNextHour()
	{
		String method = "waitUntilNextHour";
		
		// Create a calendar object and time long for our next hour and now. 
		Calendar calendar = null;
		long now;
		// Holds now plus one hour; only its date and hour fields are used, so day, month and year
		// rollovers are handled.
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
			calendar.set(LogDateUtil.getYear(eightMinutesFromNow), LogDateUtil.getMonthNumber(eightMinutesFromNow) - 1, LogDateUtil.getDayOfMonth(eightMinutesFromNow), LogDateUtil.getHourOfDay(eightMinutesFromNow), 0, 0);

			// Get the date/time that is the next hour. then subtract
			// the milliseconds from now to the next hour. plus 5
			// seconds to the wait time so that we are sure we 
			// are in the correct hour.
			long sleepMillis = (calendar.getTime().getTime() - now) + 5000;

			// Check the logging status
			if (logging.getInstance().pmedReady()) 
			{
				// Log the details
				logging.getInstance().pmed(TextFileImportThread.logTag, method, LogDateUtil.nowMillis() + ":" + LogDateUtil.formatDefaultLocale(LogDateUtil.nowMillis()) + ":" + "sleep(" + sleepMillis + " ms)," + "current+sleep(" + (now + sleepMillis) + " ms)," + "current+sleep(" + LogDateUtil.formatDefaultLocale(now + sleepMillis) + ")");
			}

			// Sleep until the next hour.
			ThreadUtil.sleep(sleepMillis);

			// Check the logging status
			if (logging.getInstance().pmedReady()) 
			{
				// Log the details
				logging.getInstance().pmed(TextFileImportThread.logTag, method, LogDateUtil.nowMillis() + ":" + LogDateUtil.formatDefaultLocale(LogDateUtil.nowMillis()) + ":" + "Waking Up->" + LogDateUtil.formatDateTimeWithWeekday(LogDateUtil.nowMillis()));
			}
		}
		catch (Exception e) 
		{
			// Check the logging status
			if (logging.getInstance().perrReady()) 
			{
				// Log the details.
				logging.getInstance().perr(TextFileImportThread.logTag, method, "ERROR:sleep was interrupted!");
			}
		}
	}
}
