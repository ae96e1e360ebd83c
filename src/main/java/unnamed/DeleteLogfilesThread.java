package unnamed;

import java.util.ArrayList;
import java.util.Calendar;

import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;
import wc.utils.xml.xmlLogfiles;

/**
 * Runs forever on its own thread. Once an hour, at the configured logfile delete hour, it scans
 * every logfile configuration for records whose end date is older than the delete constraint.
 */
public class DeleteLogfilesThread implements Runnable
{
	private static String logTag = "cfsDeleteLogfilesThread";
	public ReportWriter importConfig = null;
	public static final int INTERVAL = 60; // Frequency (in minutes) of the logfile delete check
	private int lastHourChecked = -1;
	/**
	 * The hour of the last full check. The value -1 matches no hour of the day, so the first check
	 * always proceeds.
	 */
	private int lastDeleteHour = -1;
	
	public DeleteLogfilesThread(ReportWriter importConfig)
	{
		super();
		
		this.importConfig = importConfig;	
		// ImportDataJob.dataController is static and shared with ImportDataThread. The controller
		// passed to whichever constructor ran last is the one in effect.
		ImportDataJob.dataController = this.importConfig;
	}
	
	public void run() 
	{	
		String method = "run";
		
		// Rename the thread
		Thread.currentThread().setName("delete.logfiles-" + StringUtil.getToken(Thread.currentThread().getName(), "-", 2));

		// The loop never exits. An exception is logged, and the thread sleeps to the next hour
		// instead of ending.
		while (true) 
		{
			try 
			{
				// Process the deletes.
				this.checkDeleteLogfiles();
				
				// Wait until the top of the hour.
				this.waitUntilNextHour();	
			}
			catch (Exception e) 
			{
				// Check the logging status
				if (logging.getInstance().perrReady()) 
				{
					// Log the stack trace.
					logging.getInstance().perrStackTrace(DeleteLogfilesThread.logTag, method, e);
				}
				
				// Check the logging status
				if (logging.getInstance().perrReady()) 
				{
					logging.getInstance().perr(DeleteLogfilesThread.logTag, method, "caught exception. allow thread to keep running.");
				}
				
				// Wait until the next hour.
				this.waitUntilNextHour();	
			}
		}
	}
	/**
	 * When deletion is disabled, nothing is recorded, not even lastDeleteHour. When it is enabled,
	 * lastDeleteHour is set after every full check, whether or not the hour matched the schedule.
	 * An early wake-up within the same hour therefore cannot run the scan twice.
	 */
	private void checkDeleteLogfiles()
	{			
		// Get the current hour.
		int currentHour = LogDateUtil.getHourNow();
		
		// Get the hour when the delete should run.
		int scheduledHour = this.importConfig.configMaster.getLogfileDeleteHour();
	
		// Make sure we are set to delete 
		if (this.importConfig.configMaster.isDeleteLogfilesEnabled() == true)
		{	
			// Check to see the last hour is this hour
			if (this.lastDeleteHour == currentHour) 
			{
				// Check the logging status
				if (logging.getInstance().pminReady()) 
				{
					logging.getInstance().pmin(DeleteLogfilesThread.logTag, "check", "This hour is the same as the previous hour, we have already performed our check, lets just let it sleep again");
				}
			}
			else 
			{	
				// Check whether the scheduled delete hour and current hour match.
				if (currentHour != scheduledHour) 
				{
					// Check the logging status
					if (logging.getInstance().pmedReady()) 
					{
						logging.getInstance().pmed(DeleteLogfilesThread.logTag, "check", "NOT READY:scheduledHour(" + scheduledHour +")," + "current Hour(" + currentHour + ")");
					}
				}
				else 
				{
					// Check the logging status
					if (logging.getInstance().pminReady()) 
					{
						logging.getInstance().pmin(DeleteLogfilesThread.logTag, "check", "READY:scheduledHour(" + scheduledHour +")," + "current Hour(" + currentHour + ")");
					}
					
					// Remove any expired logfiles in the system.
					this.deleteExpiredLogfiles();
				}	
				
				// Saved even when the hour did not match, so the next comparison with the schedule
				// happens only after the hour changes.
				this.lastDeleteHour = currentHour;
			}
		}
	}
	
	/**
	 * The constraint goes to subtractPeriodFromNow as read. Unlike the import-data delete, "30-D"
	 * style values are not rewritten. A record qualifies only when both its start and end dates
	 * are set (non-zero). A record with only one of them set is never selected. Collection
	 * finishes before the result list is acted on.
	 */
	private void deleteExpiredLogfiles()
	{
		String method = "delete";
		
		// Get the delete constraint.
		String deleteConstraint = this.importConfig.configMaster.getLogfileDeleteConstraint();
		
		// Allocate memory for our list.
		ArrayList<DataRecord> remove = new ArrayList<DataRecord>();
		
		// Check the logging status
		if (logging.getInstance().pminReady()) 
		{
			// Log the details.
			logging.getInstance().pmin(DeleteLogfilesThread.logTag, method, "The Delete Constraint: (" + deleteConstraint + ")");
		}
		
		// Check for any xml configs.
		if (this.importConfig.configMaster.xmgr.isEmpty() == true)
		{
			// Check the logging status
			if (logging.getInstance().pminReady()) 
			{
				// Log the details.
				logging.getInstance().pmin(DeleteLogfilesThread.logTag, method, "No logfile configurations detected");
			}
		}
		else
		{
			// Look through each xml config and collect any expired files
			// in the list.
			for (xmlLogfiles config : this.importConfig.configMaster.xmgr.getXmlLogfiles())
			{
				// Make sure there is something to process
				if (config.anyLogs() == true)
				{	
					// Iterate through the logfile list for this configuration.
					for (DataRecord file : config.getSortedUtilLogfileDataIterator())
					{
						// Check to make sure the start / end dates
						// for this file are set.
						if (file.getStartTime() != 0 && file.getStopTime() != 0)
						{
							// Make sure the end date is old enough to be deleted.
							long minDate = LogDateUtil.subtractPeriodFromNow(deleteConstraint);
							// The cutoff is recomputed for each record, so it moves slightly
							// during a long scan. The comparison is strict, so a record ending
							// exactly on the cutoff is kept.
							if (file.getStopTime() < minDate)
							{	
								// Add it to the list.
								remove.add(file);
							}
						}
					}
				}
				else
				{
					// Check the logging status
					if (logging.getInstance().pminReady()) 
					{
						// Log the details.
						logging.getInstance().pmin(DeleteLogfilesThread.logTag, method, "No files for this configuration.");
					}
				}
			}
			
			// Check if we have anything to remove.
			if (remove.isEmpty() == true)
			{	
				// Log the details.
				loggingEvent.system("there are no logiles to automatically delete at this time.");
			}
			else
			{
				// Save the size of the list.
				int listSize = remove.size();
				
				// Log the details.
				loggingEvent.system("number of logfiles files to automatically delete \"" + listSize + "\"");
							
				// Iterate through each file to remove.
				for (DataRecord file : remove)
				{
					// Check the logging status
					if (logging.getInstance().pminReady()) 
					{
						// Log the details.
						logging.getInstance().pmin(DeleteLogfilesThread.logTag, method, "FUTURE:Remove expired logfile \"" + file.getFileName() + "\"");
					}
				}
			}
		}
	}
	/**
	 * Sleeps until five seconds past the next top of the hour, so the following check reads the
	 * new hour. clear() zeroes milliseconds that set() would keep, and the -1 adapts to Calendar's
	 * zero-based months. Example: at 23:50:00, now plus one hour falls on the next day. The target
	 * becomes 00:00:00 that day, and the sleep is 600,000 + 5,000 = 605,000 ms.
	 */
	private void waitUntilNextHour()
	{
		String method = "waitUntilNextHour";
		
		// Create a calendar object and time long for our next hour and now. 
		Calendar calendar = null;
		
		// Surround the interrupt with a try catch.
		try 
		{	
			// Allocate a calendar object to determine
			// the next hour.
			calendar = Calendar.getInstance();

			// Get the current date and time in milliseconds.
			long now = LogDateUtil.nowMillis();

			// Add one hour to now so that we know what the next hour is.
			long eightMinutesFromNow = now + (LogDateUtil.millisPerHour);
			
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
				logging.getInstance().pmed(DeleteLogfilesThread.logTag, method, LogDateUtil.nowMillis() + ":" + LogDateUtil.formatDefaultLocale(LogDateUtil.nowMillis()) + ":" + "sleep(" + sleepMillis + " ms)," + "current+sleep(" + (now + sleepMillis) + " ms)," + "current+sleep(" + LogDateUtil.formatDefaultLocale(now + sleepMillis) + ")");
			}

			// Sleep until the next hour.
			ThreadUtil.sleep(sleepMillis);

			// Check the logging status
			if (logging.getInstance().pmedReady()) 
			{
				// Log the details
				logging.getInstance().pmed(DeleteLogfilesThread.logTag, method, LogDateUtil.nowMillis() + ":" + LogDateUtil.formatDefaultLocale(LogDateUtil.nowMillis()) + ":" + "Waking Up->" + LogDateUtil.formatDateTimeWithWeekday(LogDateUtil.nowMillis()));
			}
		}
		catch (Exception e) 
		{
			// Check the logging status
			if (logging.getInstance().perrReady()) 
			{
				// Log the details.
				logging.getInstance().perr(DeleteLogfilesThread.logTag, method, "ERROR:sleep was interrupted!");
			}
		}
	}
}
