package unnamed;

import java.util.ArrayList;
import java.util.Calendar;

import wc.utils.array.array;
import wc.utils.jobqueue.jobQueue;
import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;
import wc.utils.xml.xmlLogfiles;

/**
 * Runs forever on its own thread. Once an hour it compares the current hour with the configured
 * import hour and the import-delete hour. It queues an import job, delete jobs for expired import
 * data, or both.
 */
public class ImportDataThread implements Runnable {
    private static String logTag = "cfsImportDataThread";
    public ReportWriter importConfig = null;
    public static final int INTERVAL = 60; // Frequency (in minutes) of the
                                           // import data check
    private int lastHour = -1;

    public ImportDataThread(ReportWriter importConfig) {
        super();

        this.importConfig = importConfig;
        // ImportDataJob.dataController is static and shared. Whichever of this constructor and the
        // DeleteLogfilesThread constructor runs last decides which controller every ImportDataJob
        // uses.
        ImportDataJob.dataController = this.importConfig;
    }

    public void run() {
        String method = "run";

        // Rename the thread
        Thread.currentThread().setName("import-" + StringUtil.getToken(Thread.currentThread().getName(), "-", 2));

        // The loop never exits. Exceptions, including ones from the delete scan, are logged, and
        // the thread sleeps to the next hour rather than ending.
        while (true) {
            try {
                // Process an import
                this.checkImportData();

                // Wait until the top of the hour.
                this.waitUntilNextHour();
            } catch (Exception e) {
                // Check the logging status
                if (logging.getInstance().perrReady()) {
                    // Log the stack trace.
                    logging.getInstance().perrStackTrace(ImportDataThread.logTag, method, e);
                }

                // Check the logging status
                if (logging.getInstance().perrReady()) {
                    // Log a message
                    logging.getInstance().perr(ImportDataThread.logTag, method, "caught exception. allow thread to keep running.");
                }

                // Wait until the next hour.
                this.waitUntilNextHour();
            }
        }
    }

    /**
     * The gates are checked in order: imports disabled, secondary box in an enabled array, then
     * both hours negative. Only after passing them does the same-hour test run. lastHour is saved
     * only when the full check runs. Disabling and re-enabling within one hour can therefore still
     * let that hour's check run. With only one of the two hours negative, the other is still
     * compared on its own.
     */
    private void checkImportData() {
        // Get the current hour.
        int currentHour = LogDateUtil.getHourNow();

        // Get our imports scheduling details.
        int importHour = this.importConfig.configMaster.getImportHour();
        // A negative value means the delete step is unscheduled. The import hour follows the same
        // rule.
        int deleteHour = this.importConfig.configMaster.getImportDeleteHour();

        // Check to see the imports are enabbled.
        if (this.importConfig.configMaster.isImportedDataEnabled() == false) {
            // Check the logging status
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(ImportDataThread.logTag, "check", "Import data is not enabled.");
            }
        } else if (this.importConfig.configMaster.settings.isArrayEnabled() == true && array.getInstance().isSecondary() == true) {
            // Check the logging status
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(ImportDataThread.logTag, "check", "Scheduled import data should not run on a secondary Cyfin reporter box.");
            }
        } else if (importHour < 0 && deleteHour < 0) {
            // Check the logging status
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(ImportDataThread.logTag, "check", "Import data is enabled, but nothing is scheduled.");
            }
        } else {
            // Check to see the last hour is this hour
            if (this.lastHour == currentHour) {
                // Check the logging status
                if (logging.getInstance().pminReady()) {
                    logging.getInstance().pmin(ImportDataThread.logTag, "check", "This hour is the same as the previous hour, we have already performed our check, lets just let it sleep again");
                }
            } else {
                // Check the logging status
                if (logging.getInstance().pminReady()) {
                    logging.getInstance().pmin(ImportDataThread.logTag, "check", "Import data is enabled, and scheduled.");
                }

                // Check the logging status
                if (logging.getInstance().pmedReady()) {
                    logging.getInstance().pmed(ImportDataThread.logTag, "check", "currentHour(" + currentHour + ")");
                }

                // Check whether the scheduled import hour and current
                // hour match.
                if (currentHour != importHour) {
                    // Check the logging status
                    if (logging.getInstance().pmedReady()) {
                        logging.getInstance().pmed(ImportDataThread.logTag, "check", "NOT READY:scheduledImportHour(" + importHour + ")," + "current Hour(" + currentHour + ")");
                    }
                } else {
                    // Check the logging status
                    if (logging.getInstance().pminReady()) {
                        logging.getInstance().pmin(ImportDataThread.logTag, "check", "READY:scheduledImportHour(" + importHour + ")," + "current Hour(" + currentHour + ")");
                    }

                    // Skips the import while a job with the import job id is still queued. This
                    // prevents a slow import from stacking duplicate jobs each day. The skip is
                    // logged as an error so it stays visible.
                    if (jobQueue.getInstance().isJobEnqueued(JobTypes.getImportJobId()) == true) {
                        // Check the logging status
                        if (logging.getInstance().perrReady()) {
                            // Log the details.
                            logging.getInstance().perr(ImportDataThread.logTag, "check", "ERROR: Previous imports job already in queue. Do NOT add.");
                        }
                    } else {
                        // Check the logging status
                        if (logging.getInstance().pdebugReady()) {
                            // Log the details.
                            logging.getInstance().pdebug(ImportDataThread.logTag, "check", "OK: No previous imports job in queue. Add.");
                        }

                        // Start our import job.
                        ImportDataJob job = new ImportDataJob(this.importConfig);

                        // Add it to the queue.
                        jobQueue.getInstance().enqueue(job, true);
                    }
                }

                // Checked independently of the import hour. When both hours match, the import job
                // is queued before any delete jobs.
                if (currentHour != deleteHour) {
                    // Check the logging status
                    if (logging.getInstance().pmedReady()) {
                        logging.getInstance().pmed(ImportDataThread.logTag, "check", "NOT READY:scheduledDeleteHour(" + deleteHour + ")," + "current Hour(" + currentHour + ")");
                    }
                } else {
                    // Check the logging status
                    if (logging.getInstance().pminReady()) {
                        logging.getInstance().pmin(ImportDataThread.logTag, "check", "READY:scheduledDeleteHour(" + deleteHour + ")," + "current Hour(" + currentHour + ")");
                    }

                    // Remove any expired import data.
                    this.deleteExpiredImportData();
                }

                // Save the last hour
                this.lastHour = currentHour;
            }
        }
    }

    /**
     * Collects each import data record whose import date is set (non-zero) and older than now
     * minus the delete constraint. It then queues one delete job per record, owned by "System".
     * Records are only collected during the scan. Delete jobs are queued after every configuration
     * has been read. With no logfile configurations, nothing is logged or queued.
     */
    private void deleteExpiredImportData() {
        String method = "deleteImportData";

        // Get the delete constraint.
        String deleteConstraint = this.importConfig.configMaster.getImportDeleteConstraint();

        // Allocate memory for our list.
        ArrayList<DataRecord> remove = new ArrayList<DataRecord>();

        // Convert the day based delete constraints to month based ones.
        if (deleteConstraint.equals("30-D")) {
            // Only these three exact strings are rewritten, for example "60-D" becomes "2-M". Any
            // other constraint reaches subtractPeriodFromNow unchanged. A null constraint throws
            // at the first equals; run logs it and waits for the next hour.
            deleteConstraint = "1-M";
        } else if (deleteConstraint.equals("60-D")) {
            deleteConstraint = "2-M";
        } else if (deleteConstraint.equals("90-D")) {
            deleteConstraint = "3-M";
        }

        // Check the logging status
        if (logging.getInstance().pminReady()) {
            // Log the details.
            logging.getInstance().pmin(ImportDataThread.logTag, method, "The Delete Constraint: (" + deleteConstraint + ")");
        }

        // Check for any xml configs.
        if (this.importConfig.configMaster.xmgr.isEmpty() == false) {
            // Look through each xml config and collect any expired files
            // in the list.
            for (xmlLogfiles config : this.importConfig.configMaster.xmgr.getXmlLogfiles()) {
                // Make sure there is something to process
                if (config.anyLogs() == true) {
                    // Configurations with logs but no import data are skipped, and only a message
                    // is logged.
                    if (config.anyImportData() == true) {
                        // Iterate through the logfile list for this configuration.
                        for (DataRecord file : config.getSortedUtilLogfileDataIterator()) {
                            // Check to make sure the import date
                            // for this file is set.
                            if (file.getImportDate() != 0) {
                                // Make sure the date is old enough to be
                                // deleted.
                                long minDate = LogDateUtil.subtractPeriodFromNow(deleteConstraint);
                                // The cutoff is recomputed for each record, so it moves slightly
                                // during a long scan. The comparison is strict, so a record dated
                                // exactly on the cutoff is kept.
                                if (file.getImportDate() < minDate) {
                                    // Add it to the list.
                                    remove.add(file);
                                }
                            }
                        }
                    } else {
                        // Check the logging status
                        if (logging.getInstance().pminReady()) {
                            // Log the details.
                            logging.getInstance().pmin(ImportDataThread.logTag, method, "No import data for this configuration.");
                        }
                    }
                } else {
                    // Check the logging status
                    if (logging.getInstance().pminReady()) {
                        // Log the details.
                        logging.getInstance().pmin(ImportDataThread.logTag, method, "No files for this configuration.");
                    }
                }
            }

            // Check if we have anything to remove.
            if (remove.isEmpty() == true) {
                // Log the details.
                loggingEvent.importData("there is no import data to automatically delete at this time.");
            } else {
                // Save the size of the list.
                int listSize = remove.size();

                // Log the details.
                loggingEvent.importData("number of import data files to automatically delete \"" + listSize + "\"");

                // Iterate through each file to remove.
                for (DataRecord file : remove) {
                    // Add a job to remove the file.
                    int status = ImportDataJob.enqueueDelete(file, "System");

                    // Check the logging status
                    if (logging.getInstance().pminReady()) {
                        // Log the details.
                        logging.getInstance().pmin(ImportDataThread.logTag, method, "Job Queue status for adding (" + status + ")");
                    }

                    // Check the logging status
                    if (logging.getInstance().pminReady()) {
                        // Log the details.
                        logging.getInstance().pmin(ImportDataThread.logTag, method, "Removing expired Import Data for file: (" + file.getName() + ")");
                    }

                    // Log the details.
                    loggingEvent.system("Removing expired Import Data for file \"" + file.getName() + "\"");
                }
            }
        }
    }

    /**
     * Sleeps until five seconds past the next top of the hour, so the following check reads the
     * new hour. clear() zeroes milliseconds that set() would keep, and the -1 adapts to Calendar's
     * zero-based months. Example: at 06:15:00 the target is 07:00:00, and the sleep is 2,700,000 +
     * 5,000 = 2,705,000 ms. An interrupted sleep is only logged. The next check then runs early,
     * and lastHour keeps it from repeating the same hour.
     */
    private void waitUntilNextHour() {
        String method = "waitUntilNextHour";

        // Create a calendar object and time long for our next hour and now.
        Calendar calendar = null;

        // Surround the interrupt with a try catch.
        try {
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

            // Get the date/time that is the next hour. then subtract the
            // milliseconds from now to the next hour. plus 5 seconds to
            // the wait time so that we are sure we are in the correct hour.
            long sleepMillis = calendar.getTime().getTime() - now + 5000;

            // Check the logging status
            if (logging.getInstance().pmedReady()) {
                // Log the details
                logging.getInstance().pmed(ImportDataThread.logTag, method, LogDateUtil.nowMillis() + ":" + LogDateUtil.formatDefaultLocale(LogDateUtil.nowMillis()) + ":" + "sleep(" + sleepMillis + " ms)," + "current+sleep(" + (now + sleepMillis) + " ms),"
                        + "current+sleep(" + LogDateUtil.formatDefaultLocale(now + sleepMillis) + ")");
            }

            // Set the thread to sleep until the next hour.
            ThreadUtil.sleep(sleepMillis);

            // Check the logging status
            if (logging.getInstance().pmedReady()) {
                // Log the details
                logging.getInstance().pmed(ImportDataThread.logTag, method, LogDateUtil.nowMillis() + ":" + LogDateUtil.formatDefaultLocale(LogDateUtil.nowMillis()) + ":" + "Waking Up->"
                        + LogDateUtil.formatDateTimeWithWeekday(LogDateUtil.nowMillis()));
            }
        } catch (Exception e) {
            // Check the logging status
            if (logging.getInstance().perrReady()) {
                // Log the details.
                logging.getInstance().perr(ImportDataThread.logTag, method, "ERROR:sleep was interrupted!");
            }
        }
    }
}
