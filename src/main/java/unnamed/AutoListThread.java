/*
 * Runs a background thread that, once a day at a configured hour, queues a job to download and
 * reload URL list files. run loops forever, calling checkSchedule and then waitUntilNextHour. At
 * the scheduled hour, checkSchedule waits a random number of minutes and enqueues a
 * jobQueueDataList built around this object. performJob then tries each download method in order
 * through downloadLists. downloadLists calls downloadList for each list file, which uses
 * computeListsNeeded to pick the daily file names and stores a ListDownloadJob on the shared
 * config. The static status strings carry each outcome from the download step to reloadLists,
 * which loads the lists and reports the result by log or email.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Random;
import java.util.Vector;

import wc.cf.server.cfsCfgMaster;
import wc.cf.server.jobQueueDataList;
import wc.utils.jobqueue.jobQueue;
import wc.utils.list.listhackInterface;
import wc.utils.list.pluginCfgData;
import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;
import wc.utils.utilProductPaths;
import wc.utils.utilProperties;

/**
 * config, random and both status strings are static, so constructing a second instance replaces
 * them for every instance, and the static reloadLists reads the values left by the latest
 * download.
 */
public class AutoListThread implements Runnable {

    private static String logTag = "cfsAutoListThread";

    //////////////////////////////////////////////////
    //////////////////////////////////////////////////
    // Status
    //////////////////////////////////////////////////
    //////////////////////////////////////////////////
    public static cfsCfgMaster config = null;
    /**
     * Upper bound, exclusive, for the random delay in checkSchedule. The delay therefore always
     * ends within the scheduled hour.
     */
    public static final int MAX_RANDOM_MINUTES = 60;
    /**
     * Seeded once per constructor call and shared by all instances through the static field.
     */
    private static Random random = null;
    /**
     * Outcome of the latest downloadList call for the standard list. A leading "ERROR" marks a
     * failure, and a trailing "nothing to download" means the list is already current. performJob
     * and reloadLists both branch on this text.
     */
    public static String stdListStatus = "";
    /**
     * Outcome for the ASIA plugin's list. It stays empty when that plugin is absent, and it copies
     * stdListStatus when the standard download failed.
     */
    public static String asiaListStatus = "";
    /**
     * Replaced by checkSchedule with a freshly queued job and by performJob with the job it is
     * running. downloadLists reads its manual flag, and downloadList passes it to each
     * ListDownloadJob.
     */
    private JobRunData currentJob = null;
    /**
     * Return code of the last enqueue. By the log messages, 1 means the job is running, 0 means it
     * is queued, and -1 means it was not added.
     */
    private int enqueueResult = -1;
    /**
     * Rebuilt from scratch by computeListsNeeded on every downloadList call. It holds list file
     * names in date order.
     */
    private ArrayList<String> pendingLists = null;
    /**
     * Set true as soon as any pending list is attempted, and cleared by performJob after a
     * successful download. A download that finds nothing to fetch leaves it unchanged.
     */
    private boolean downloadPending = false;
    /**
     * Cleared at the start of downloadList and set only when performJob has tried its methods, so
     * it is false while a download is in progress.
     */
    private boolean downloadFinished = false;
    /**
     * Set at the end of every check that gets past the enabled test. A second wake-up in the same
     * hour, such as after an interrupted sleep, then does nothing.
     */
    private int lastCheckHour = -1;    // the previous hour modulo by 24

    //////////////////////////////////////////////////
    //////////////////////////////////////////////////
    // Constructors
    //////////////////////////////////////////////////
    //////////////////////////////////////////////////
    public AutoListThread(cfsCfgMaster cfg) {
        // Overwrites the static config that every other method, including the static reloadLists,
        // reads.
        config = cfg;
        // The seed mixes the server id, the server seed value and the current time, so the random
        // delay varies per server and per start.
        int seedParam = NumberUtil.parseInt(123, config.getServerId());
        random = new Random(seedParam +
                            cfsCfgMaster.serverInfo.seedValue +
                            LogDateUtil.nowMillis());
    }

    /**
     * Standard Thread run loop.
     */
    @Override
    public void run() {
        // The new name keeps the field at index 2 of the old thread name split on "-", so log
        // lines stay traceable to the original thread.
        String threadName = Thread.currentThread().getName();
        String threadId = StringUtil.getField(threadName, "-", 2);

        String name = "autolist-";
        Thread.currentThread().setName(name + threadId);

        // The outer loop exists only to survive exceptions. The inner loop never ends on its own.
        while (true) {
            try {
                while (true) {

                    // The check comes before the first sleep, so a thread started during the
                    // scheduled hour can act at once.
                    checkSchedule();
                    waitUntilNextHour();
                }
            } catch (Exception e) {
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perrStackTrace(logTag, "run", e);
                }
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perr(logTag, "run", "caught exception. allow thread to keep running.");
                }
                // Sleeping before retrying keeps a persistent failure from spinning the loop and
                // flooding the log.
                waitUntilNextHour();
            }
        }

    }

    /**
     * Time to download the lists???
     */
    public void checkSchedule() {
        String methodName = "check";
        String msg = null;

        // Returning here skips the lastCheckHour update, so enabling downloads later in the
        // scheduled hour still allows a run that hour.
        if (config.isAutoDownloadEnabled() == false) {
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(logTag, methodName,
                        "Automatic Download of the List is not enabled");
            }
            return;
        }

        if (logging.getInstance().pminReady()) {
            logging.getInstance().pmin(logTag, methodName,
                    "Automatic Download of the List is enabled");
        }

        // Converts the configured 12-hour value and meridiem to 0-23, which is the form
        // currentHour returns.
        int scheduledHrs = scheduledHour(
                config.getScheduleHour(),
                config.getScheduleMeridiem());

        // The guard checks the last hour processed before the schedule, so a repeated wake-up
        // within one hour never queues a second job.
        if (lastCheckHour == currentHour()) {
            msg = "This hour is the same as the previous hour, we have already done our check, lets just let it sleep again";
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(logTag, methodName, msg);
            }

        } else if (currentHour() != scheduledHrs) {
            msg = "NOT READY: scheduled(" + scheduledHrs + "),current(" + currentHour() + ")";
            if (logging.getInstance().pmedReady()) {
                logging.getInstance().pmed(logTag, methodName, msg);
            }
        } else if (((Integer) config.getKeyInfo().get(2)).intValue() == 3) {
            msg = "NOT READY: KEY Expired!";
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(logTag, methodName, msg);
            }
        } else {
            msg =  "READY: scheduled(" + scheduledHrs + ")" +
                   ",current(" + currentDayName() + "/" + currentHour() + ")";
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(logTag, methodName, msg);
            }

            // Wait random minutes up to an hour
            int randomMinutes = Math.abs(random.nextInt()) % MAX_RANDOM_MINUTES;
            // The check usually runs about 5 seconds past the hour, so minuteOfHour is normally 0.
            // For example, a random value of 40 at minute 0 sleeps 40 minutes, and a value below
            // the current minute does not wait at all.
            int minuteOfHour = LogDateUtil.getMinuteOfHour(LogDateUtil.nowMillis());
            if (randomMinutes - minuteOfHour > 0) {
                if (logging.getInstance().pdebugReady()) {
                    msg = "now waiting random minutes (" + (randomMinutes - minuteOfHour) + ") to actually perform list update";
                    logging.getInstance().pdebug(logTag, methodName, msg);
                }
                ThreadUtil.sleep((randomMinutes - minuteOfHour) * LogDateUtil.millisPerMinute);
            }

            // Queue a job to perform this asynchronously
            currentJob = new jobQueueDataList(this);
            enqueueResult = jobQueue.getInstance().enqueue(currentJob, false);
            if (enqueueResult == 1) {
                msg = "added to the queue and is now running";
                if (logging.getInstance().pminReady()) {
                    logging.getInstance().pmin(logTag, methodName, msg);
                }
            } else if (enqueueResult == 0) {
                msg = "added to the queue and is not running yet";
                if (logging.getInstance().pminReady()) {
                    logging.getInstance().pmin(logTag, methodName, msg);
                }
            } else if (enqueueResult == -1) {
                msg = "ERROR:could not add to the queue";
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perr(logTag, methodName, msg);
                }
            }
        }
        // Recorded on every path after the enabled test, including "not ready", so each hour is
        // evaluated only once.
        lastCheckHour = currentHour();
    }

    /**
     *
     * @param jobData JobRunData
     * @return boolean
     */
    public boolean performJob(JobRunData jobData) {
        String methodName = "performJob";
        boolean loadedOK = false;
        this.currentJob = jobData;
        String msg = null;

        //////////////////////////////////////////////////////////
        //////////////////////////////////////////////////////////
        //////////////////////////////////////////////////////////
        //////////////////////////////////////////////////////////
        // Download Updated List(s)
        //////////////////////////////////////////////////////////
        //////////////////////////////////////////////////////////

        //
        // Derive the ordered list of download methods
        //
        Vector downloadMethodList = new Vector();
        if (config.getDownloadMethod().equals("HTTP")) {
            if (config.isHttpProxyEnabled()) {
                downloadMethodList.addElement("HTTP PROXY");
            }
            downloadMethodList.addElement("HTTP N/A");
            if (config.isFtpPassive()) {
                downloadMethodList.addElement("FTP PASSIVE");
                downloadMethodList.addElement("FTP ACTIVE");
            } else {
                downloadMethodList.addElement("FTP ACTIVE");
                downloadMethodList.addElement("FTP PASSIVE");
            }
        } else {
            if (config.isFtpPassive()) {
                downloadMethodList.addElement("FTP PASSIVE");
                downloadMethodList.addElement("FTP ACTIVE");
            } else {
                downloadMethodList.addElement("FTP ACTIVE");
                downloadMethodList.addElement("FTP PASSIVE");
            }
            if (config.isHttpProxyEnabled()) {
                downloadMethodList.addElement("HTTP PROXY");
            }
            downloadMethodList.addElement("HTTP N/A");
        }

        boolean foundGoodDownload = false;
        // The loop stops at the first method that either finds nothing to download or downloads
        // and reloads successfully. A reload failure leaves foundGoodDownload false, so the next
        // method downloads again.
        for (int i = 0; !foundGoodDownload & i < downloadMethodList.size(); i++) {

            // either succeeds (downloads the updated list) or fails
            String downloadMethod = (String) downloadMethodList.elementAt(i);
            // downloadLists resets and refills both static status strings, so the checks below see
            // only this method's outcome.
            downloadLists(downloadMethod);

            // Only the standard list decides "up to date". The ASIA list is not downloaded
            // separately when the standard one needs nothing.
            if (stdListStatus.endsWith("nothing to download")) {
                // if the std list does not need to be downloaded then no need for the asia list.
                foundGoodDownload = true;
                if (logging.getInstance().pminReady()) {
                    msg = "download status:" + stdListStatus;
                    logging.getInstance().pmin(logTag, methodName, msg);
                }
            } else if (!stdListStatus.startsWith("ERROR") &&
                       !asiaListStatus.startsWith("ERROR") &&
                       downloadPending) {
                // Cleared before the reload, so a failed reload does not leave a stale pending
                // flag for the next method's check.
                downloadPending = false;

                if (logging.getInstance().pminReady()) {
                    msg = "download status:" + downloadMethod + " SUCCESSFUL";
                    logging.getInstance().pmin(logTag, methodName, msg);
                }

                //////////////////////////////////////////////////////////
                //////////////////////////////////////////////////////////
                //////////////////////////////////////////////////////////
                //////////////////////////////////////////////////////////
                // At this point the new list has been downloaded.
                // Attempt to reload the list.
                //////////////////////////////////////////////////////////
                //////////////////////////////////////////////////////////
                //////////////////////////////////////////////////////////
                //////////////////////////////////////////////////////////
                if (reloadLists(currentJob)) {
                    // Marks success only after reloadLists reports the lists loaded. Protocol
                    // updates below run only on this path.
                    foundGoodDownload = true;
                    if (logging.getInstance().pminReady()) {
                        msg = "reload status:" + downloadMethod + " SUCCESSFUL";
                        logging.getInstance().pmin(logTag, methodName, msg);
                    }
                    if (config.isProtocolCheckEnabled()) {
                        boolean protocolsUpdated =
                                ProtocolChecker.getInstance().checkProtocols(config.getServerId());
                        // The protocol filter is recompiled only when listhackInterface reports
                        // that it applied the update.
                        if (listhackInterface.getInstance().applyProtocolUpdate(protocolsUpdated)) {
                            config.protocolFilter.compile();
                        }
                    }

                    loadedOK = true;
                    loggingEvent.list("list(s) downloaded and loaded successfully");

                    // msg is reused here as the plugin lookup key for the standard list, not as a
                    // log message.
                    msg = "Standard Wavecrest URL List";
                    if (config.productInfo.isProtocolUpdateEnabled() &&
                        listhackInterface.getInstance().getPlugin(msg).
                        updatingProtocolDefinitions()) {
                        // Reread the protocol definitions
                        listhackInterface.getInstance().loadProtocols(utilProductPaths.createDbPath("protocols.xml"));

                        // Set the network manager's protocols
                        NetworkManager.getInstance().reloadProtocols();
                    }

                } else {
                    if (logging.getInstance().pminReady()) {
                        msg = "reload status:" + downloadMethod + " FAILED";
                        logging.getInstance().pmin(logTag, methodName, msg);
                    }
                    loggingEvent.listError("list(s) downloaded successfully, but reload failed");
                }
            } else {
                if (logging.getInstance().pminReady()) {
                    msg = "download status:" + downloadMethod + " FAILED";
                    logging.getInstance().pmin(logTag, methodName, msg);
                }
            }
        }
        // Set even when every method failed. It marks that the attempt is over, not that it
        // succeeded.
        downloadFinished = true;
        // Records the database status after every job, whatever the download outcome.
        recordStatus();
        return loadedOK;
    }

    /**
     * Download list using the method given.
     * Record the progress and the outcome of each individual download.
     * @param downloadMethod String The download method
     */
    public void downloadLists(String downloadMethod) {
        // The standard list's file name becomes the target of every file fetched in the first
        // downloadList call.
        String stdListFile = listhackInterface.getInstance().
                             getPlugin("Standard Wavecrest URL List").listFilenameGet();
        // Both statuses are cleared first so a failure from a previous method cannot be mistaken
        // for this one's result.
        stdListStatus = "";
        asiaListStatus = "";
        stdListStatus = downloadList(downloadMethod, currentJob.isManual(), stdListFile);
        // After a standard-list error the ASIA download is skipped, and its status copies the
        // error so later checks also see a failure there.
        if (stdListStatus.startsWith("ERROR")) {
            asiaListStatus = stdListStatus;
        } else {
            pluginCfgData pluginAsia = listhackInterface.getInstance().getPlugin("ASIA");
            // Without the ASIA plugin, asiaListStatus stays empty, which the success test in
            // performJob treats as no error.
            if (pluginAsia != null) {    // asia plug-in installed
                String asiaListFile = pluginAsia.listFilenameGet();
                asiaListStatus = downloadList(downloadMethod, currentJob.isManual(), asiaListFile);
            }
        }
    }

    /**
     * Download a list from the website.
     * @param downloadMethod String the technique for retrieving the updated list
     * @param manual boolean the web administrator or the system perform the refresh of the lists
     * @param listFileName String the name of the derived list file
     * @return String the accumulated download message
     */
    public String downloadList(String downloadMethod, boolean manual, String listFileName) {

        // "HTTP PROXY", "HTTP N/A"
        // "FTP ACTIVE", "FTP PASSIVE"
        String httpFtp = StringUtil.getField(downloadMethod, " ", 1);
        // For "FTP PASSIVE", httpFtp is the first word "FTP" and passiveProxyNA the second word
        // "PASSIVE". The second word is passed on as the mode or method parameter.
        String passiveProxyNA = StringUtil.getField(downloadMethod, " ", 2);
        StringBuffer msg = new StringBuffer();
        boolean atLeastOneListNewer = false;

        // Cleared per call, so isDownloadFinished reports false while any list file is being
        // fetched.
        downloadFinished = false;

        // Compute Lists Needed
        computeListsNeeded();
        // computeListsNeeded has just replaced pendingLists, so this count reflects today's
        // computation.
        if (logging.getInstance().pdebugReady()) {
            msg = new StringBuffer();
            msg.append("number of list updates to get current(");
            msg.append(pendingLists.size());
            msg.append(")");
            logging.getInstance().pdebug(logTag, "downloadList", msg.toString());
        }
        // The event log only records a download count when there is something to fetch.
        if (pendingLists.size() > 0) {
            loggingEvent.list("a total of " + pendingLists.size() +
                              " list file(s) to be downloaded");
        }

        /////////////////////////////////////////////////
        /////////////////////////////////////////////////
        /////////////////////////////////////////////////
        // loop thru all lists that need to be downloaded
        /////////////////////////////////////////////////
        /////////////////////////////////////////////////
        /////////////////////////////////////////////////
        pluginCfgData standardListPluginData = listhackInterface.getInstance().
                                               getPlugin("Standard Wavecrest URL List");
        // Each pending file name is fetched in order with its own ListDownloadJob, so one bad file
        // does not stop the rest.
        for (int i = 0; i < pendingLists.size(); i++) {
            // here is where we do the downloaded
            String listAvail = (String) pendingLists.get(i);
            // Set before the attempt. A failing file still marks a download as pending, but its
            // "ERROR" status keeps performJob from treating it as a success.
            downloadPending = true;

            // calculate the HTTP and FTP urls
            StringBuffer httpUrl, ftpUrl;
            // The HTTP URL keeps the plugin's remote URL minus as many trailing characters as
            // FileUtil.lastSegment returns, then appends the pending file name in place of that
            // segment.
            httpUrl = new StringBuffer();
            httpUrl.append(standardListPluginData.
                           remoteUrlGet().substring(0,
                    standardListPluginData.
                    remoteUrlGet().length() -
                    FileUtil.lastSegment(
                    standardListPluginData.
                    remoteUrlGet()).length()));
            httpUrl.append(listAvail);

            // The FTP URL is the plugin's FTP base. A "/" is added only when missing, so the file
            // name is never glued onto the last directory.
            ftpUrl = new StringBuffer();
            ftpUrl.append(standardListPluginData.remoteFtpGet());

            if (!standardListPluginData.remoteFtpGet().endsWith("/")) {
                ftpUrl.append("/");
            }

            ftpUrl.append(listAvail);

            if (logging.getInstance().pdebugReady()) {
                logging.getInstance().pdebug(logTag, "downloadList", "httpUrl (" + httpUrl + ")");
            }
            if (logging.getInstance().pdebugReady()) {
                logging.getInstance().pdebug(logTag, "downloadList", "ftpUrl(" + ftpUrl + ")");
            }

            // Positional parameters read by ListDownloadJob.setParams. The FTP and HTTP arrays
            // share only positions 0, 8 and 9, so the array must match the job type chosen below.
            String[] paramsFTP = new String[10];

            // 0: Manual or Scheduled
            if (manual) {
                // Position 0 records whether the refresh was started manually or by the schedule.
                paramsFTP[0] = "Manual";
            } else {
                paramsFTP[0] = "Scheduled";
            }
            // 1: Server
            paramsFTP[1] = config.getFtpServer();

            // 2: User Name
            paramsFTP[2] = config.getFtpUserName();

            // 3: Port (default 21)
            paramsFTP[3] = "" + NumberUtil.valueOrDefault(21, config.getFtpPort());

            // 4: timeout
            paramsFTP[4] = String.valueOf(config.getFtpTimeout());

            // 5: Retry Attempts
            paramsFTP[5] = String.valueOf(config.getFtpRetries());

            // 6: usePassiveMode
            paramsFTP[6] = passiveProxyNA;

            // 7: ftpUrl
            paramsFTP[7] = ftpUrl.toString();

            // 8: listFileName
            paramsFTP[8] = listFileName + ".NEW";

            // 9: list -- plugin type name
            paramsFTP[9] = "list";

            // Both arrays are built for every file even though only one is used, which keeps the
            // choice to a single test below.
            String[] paramsHTTP = new String[10];

            // 0: scheduledString
            if (manual) {
                // Position 0 records whether the refresh was started manually or by the schedule.
                paramsHTTP[0] = "Manual";
            } else {
                paramsHTTP[0] = "Scheduled";
            }

            // 1: urlString
            paramsHTTP[1] = httpUrl.toString();

            // 2: methodString
            paramsHTTP[2] = passiveProxyNA;

            // 3: DownloadHTTP_userName
            paramsHTTP[3] = config.getHttpUserName();

            // 4: DownloadHTTP_userPass
            paramsHTTP[4] = "" + config.getHttpUserPassword();

            // 5: DownloadHTTP_proxyName
            paramsHTTP[5] = config.getHttpProxyName();

            // 6: DownloadHTTP_proxyPass
            paramsHTTP[6] = config.getHttpProxyPassword();

            // 7: DownloadHTTP_proxyPort
            paramsHTTP[7] = config.getHttpProxyPort();

            // 8: listFileName
            paramsHTTP[8] = listFileName + ".NEW";

            // 9: list -- plugin type name
            paramsHTTP[9] = "list";

            // Type 1 is HTTP and type 2 is FTP. Each pending file replaces config.listDownloadJob,
            // so after the loop it holds the job for the last file, which reloadLists finishes.
            if (httpFtp.equals("HTTP")) {
                // HTTP is the Starting download place (1 = HTTP)
                config.listDownloadJob =
                        new ListDownloadJob(currentJob, 1);
                config.listDownloadJob.setParams(paramsHTTP);
            } else {
                // 2 = FTP
                config.listDownloadJob =
                        new ListDownloadJob(currentJob, 2);
                config.listDownloadJob.setParams(paramsFTP);
            }

            // process any download error
            if (!config.listDownloadJob.isValid()) {
                // The "ERROR:" prefix matters: the failure status is returned below and performJob
                // checks it with startsWith("ERROR").
                config.listDownloadJob.setStatus("ERROR:" + config.listDownloadJob.getStatus());

                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perr(logTag, "downloadList", config.listDownloadJob.getStatus());
                }
                // Skipping ahead leaves atLeastOneListNewer unchanged and does not mark a pending
                // list file for this failed download.
                continue;
            }

            // set an overall status
            atLeastOneListNewer = true;

            // Reached only for a valid job. Before logging, this file counts toward the overall
            // success message.
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(logTag, "downloadList", "download ok:" + config.listDownloadJob.getStatus());
            }

            // set the backup list status in the listhack to indicate we need to
            // do a list load
            listhackInterface.getInstance().setPendingListFile(
                    "Standard Wavecrest URL List",
                    listhackInterface.getInstance().getPlugin(
                    "Standard Wavecrest URL List").listFilenameGet() + ".NEW");
        }

        // conditionally provide message because the list(s) are up to date
        //
        if (pendingLists.isEmpty()) {
            // Matches the "nothing to download" suffix that performJob treats as already current.
            msg = new StringBuffer("download ok: nothing to download");
        } else {
            if (atLeastOneListNewer) {
                // One valid file is enough for a success message, even if other files failed.
                msg = new StringBuffer("download ok: Downloaded at least one list");
            } else {
                // When every file failed, the last job's status is returned. It starts with
                // "ERROR:" and so marks the whole pass as failed.
                msg = new StringBuffer(config.listDownloadJob.getStatus());
            }
            // config.listDownloadJob is non-null here because pendingLists had at least one entry,
            // so the loop created a job.
            config.listDownloadJob.setPending(downloadPending);
        }

        // This text becomes stdListStatus or asiaListStatus in downloadLists.
        return msg.toString();
    }

    /**
     * This method determines all the list updates we need to get to be current.
     */
    public void computeListsNeeded() {
        String methodName = "listsToGetCurrent";

        String msg = null;

        // Today's date at midnight in the list header time zone. Month is reduced by one because
        // Calendar's MONTH field is zero-based.
        Calendar calT = Calendar.getInstance(ListHeader.getTimeZone());
        Calendar currentCal = Calendar.getInstance(ListHeader.getTimeZone());
        currentCal.set(Calendar.YEAR, LogDateUtil.getYear(calT.getTimeInMillis()));
        currentCal.set(Calendar.MONTH, LogDateUtil.getMonthNumber(calT.getTimeInMillis()) - 1);
        currentCal.set(Calendar.DAY_OF_MONTH, LogDateUtil.getDayOfMonth(calT.getTimeInMillis()));
        currentCal.set(Calendar.HOUR_OF_DAY, 0);
        currentCal.set(Calendar.MINUTE, 0);
        currentCal.set(Calendar.SECOND, 0);
        currentCal.set(Calendar.MILLISECOND, 0);
        // Moving back two days means the newest file requested is the one dated two days before
        // today. For example, on the 15th the range ends at the 13th.
        currentCal.add(Calendar.DATE, (-2));

        //
        // Start with date of the last downloaded header.
        // Add 1 day
        // Loop until reach the current date
        // Add all headers retrieved to this loop
        //
        pluginCfgData standardListPluginData = listhackInterface.getInstance().
                                               getPlugin("Standard Wavecrest URL List");
        // The range starts the day after the standard plugin's last loaded list date, at midnight.
        Calendar lastUpdateCal = ListHeader.toCalendar(standardListPluginData.pluginGet().getLastDate());
        lastUpdateCal.set(Calendar.HOUR_OF_DAY, 0);
        lastUpdateCal.set(Calendar.MINUTE, 0);
        lastUpdateCal.set(Calendar.SECOND, 0);
        lastUpdateCal.set(Calendar.MILLISECOND, 0);
        lastUpdateCal.add(Calendar.DATE, 1);

        // A year before 2000 is treated as having no usable last date. The range then starts from
        // the first day of the current month, stepping back a day at a time until field 3 of the
        // normalized header reads "01".
        if (lastUpdateCal.get(Calendar.YEAR) < 2000) {
            lastUpdateCal.clear();
            lastUpdateCal.set(Calendar.YEAR, currentCal.get(Calendar.YEAR));
            lastUpdateCal.set(Calendar.MONTH, currentCal.get(Calendar.MONTH));
            lastUpdateCal.set(Calendar.DAY_OF_MONTH, 1);
            lastUpdateCal.set(Calendar.HOUR_OF_DAY, 0);
            lastUpdateCal.set(Calendar.MINUTE, 0);
            lastUpdateCal.set(Calendar.SECOND, 0);
            lastUpdateCal.set(Calendar.MILLISECOND, 0);
            while (!StringUtil.getField(ListHeader.normalizeHeader(ListHeader.formatListHeader(lastUpdateCal.getTimeInMillis())), " ", 3).
                   equals("01")) {
                lastUpdateCal.add(Calendar.DATE, -1);
            }
        }

        // Only the millisecond value of these headers matters, as it is used for compareTo and
        // toFileName. The other constructor arguments are placeholders.
        ListHeader current_h = new ListHeader(
                currentCal.getTimeInMillis(),
                -1,
                "",
                -1,
                false,
                false,
                false,
                false,
                false,
                "");
        ListHeader nextUpdateMonthly_h = new ListHeader(
                lastUpdateCal.getTimeInMillis(),
                -1,
                "",
                -1,
                false,
                false,
                false,
                false,
                false,
                "");

        if (logging.getInstance().pdebugReady()) {
            msg = "current(" + ListHeader.formatListHeader(current_h.getMillis()) +
                  "),millis(" + currentCal.getTimeInMillis() + ")";
            logging.getInstance().pdebug(logTag, methodName, msg);
        }
        if (logging.getInstance().pdebugReady()) {
            msg = "nextUpdate(" + ListHeader.formatListHeader(nextUpdateMonthly_h.getMillis()) +
                  "),millis(" + lastUpdateCal.getTimeInMillis() + ")";
            logging.getInstance().pdebug(logTag, methodName, msg);
        }

        pendingLists = new ArrayList<>();
        // Inclusive at both ends. For example, with a last date of the 10th and today the 15th,
        // the range is the 11th to the 13th, so three file names are added.
        while (current_h.compareTo(nextUpdateMonthly_h) >= 0) {
            String listAvail = ListHeader.toFileName(nextUpdateMonthly_h.getMillis());
            ///////////////////////////////////////////////////
            // Add this list to the list of files to be loaded
            ///////////////////////////////////////////////////
            if (!config.isMonthlyUpdateOnly() ||
                (config.isMonthlyUpdateOnly() && StringUtil.getField(ListHeader.normalizeHeader(
                        ListHeader.formatListHeader(lastUpdateCal.getTimeInMillis())), " ", 3
                        ).equals("01"))) {
                if (logging.getInstance().pdebugReady()) {
                    logging.getInstance().pdebug(logTag, methodName, "List Needed(" + listAvail + ")");
                }
                // clear the array-list if the date indicates its day 1
                if (StringUtil.getField(ListHeader.normalizeHeader(
                        ListHeader.formatListHeader(lastUpdateCal.getTimeInMillis())), " ", 3).equals("01")) {
                    pendingLists = new ArrayList<>();
                }
                pendingLists.add(listAvail);
            }

            // lastUpdateCal and nextUpdateMonthly_h always hold the same instant, so the day-1
            // tests above, which read lastUpdateCal, apply to the file name just computed.
            lastUpdateCal.add(Calendar.DATE, 1);

            nextUpdateMonthly_h = new ListHeader(
                    lastUpdateCal.getTimeInMillis(),
                    -1,
                    "",
                    -1,
                    false,
                    false,
                    false,
                    false,
                    false,
                    "");

            if (logging.getInstance().pdebugReady()) {
                msg = "loop:current(" + ListHeader.formatListHeader(current_h.getMillis()) + ")";
                logging.getInstance().pdebug(logTag, methodName, msg);
            }
            if (logging.getInstance().pdebugReady()) {
                msg = "loop:lastUpdate(" + ListHeader.formatListHeader(nextUpdateMonthly_h.getMillis()) + ")";
                logging.getInstance().pdebug(logTag, methodName, msg);
            }
        }

        // all days are up to date, no lists are needed
        if (pendingLists.isEmpty()) {
            if (logging.getInstance().pdebugReady()) {
                logging.getInstance().pdebug(logTag, methodName, "NEEDED:list is current");
            }
            return;
        }

        // log the pending lists for information
        Iterator iter = pendingLists.iterator();
        while (iter.hasNext()) {
            String fileName = (String) iter.next();
            if (logging.getInstance().pdebugReady()) {
                logging.getInstance().pdebug(logTag, methodName, "NEEDED(" + fileName + ")");
            }
        }
    }

    /**
     * Reload lists after the list is downloaded
     * @param jobData JobRunData
     * @return boolean
     */
    public static boolean reloadLists(JobRunData jobData) {
        // Works entirely from the static status strings and config.listDownloadJob left by the
        // latest downloadLists call.
        boolean loadedOK = false;
        String msg = "";
        StringBuffer emailMsg = new StringBuffer();

        // Either "Problem" or "ERROR" anywhere in the standard status counts as a failure. The job
        // is then neither finished nor applied.
        if ((stdListStatus.indexOf("Problem") > -1) |
            (stdListStatus.indexOf("ERROR") > -1)) {
            msg = stdListStatus;
            emailMsg.append("An ERROR Occurred Downloading the Standard Acme URL List:");
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(logTag, "reloadLists", emailMsg.toString());
            }
            // The error text comes from the shared download job, which is the job for the last
            // file attempted.
            emailMsg.append(config.listDownloadJob.getErrorMessage());
        } else if ((asiaListStatus.indexOf("Problem") > -1) |
                   (asiaListStatus.indexOf("ERROR") > -1)) {
            msg = asiaListStatus;
            emailMsg.append("An ERROR Occurred Downloading the Acme List:");
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(logTag, "reloadLists", emailMsg.toString());
            }
            emailMsg.append(config.listDownloadJob.getErrorMessage());
        } else {
            // finish runs before setListState and before the load check, so isListLoaded below
            // reflects the newly downloaded file.
            config.listDownloadJob.finish();
            config.setListState(Integer.valueOf(2));

            // A download can succeed while loading fails. The listhack status message is then
            // appended to the email and also becomes the job's status.
            if (!listhackInterface.getInstance().isListLoaded()) {
                emailMsg.append("An ERROR Occurred Loading the Standard Acme URL List:");
                if (logging.getInstance().pminReady()) {
                    logging.getInstance().pmin(logTag, "reloadLists", emailMsg.toString());
                }
                emailMsg.append("\n");
                emailMsg.append("\n");
                emailMsg.append(listhackInterface.getInstance().getStatusMessage());
                emailMsg.append("\n");
                emailMsg.append(utilProperties.getPropValue("propsCyfinListDownload",
                        "loadingErrors", "\tIs the Standard Acme URL List > 30 Days old?\n"));
                emailMsg.append(utilProperties.getPropValue("propsCyfinListDownload",
                        "loadingErrors.s1", "\tPlease call technical support.\n"));
                config.listDownloadJob.setStatus(listhackInterface.getInstance().getStatusMessage());
            } else {
                /// create the list message for the backup list
                emailMsg.append("Acme URL List ");
                if (jobData.isManual()) {
                    emailMsg.append("Manual ");
                } else {
                    emailMsg.append("Scheduled ");
                }
                emailMsg.append("Update Status:");
                emailMsg.append("\n\t");
                // applyResults must run before getStatus, because the status appended to the
                // report is read after it.
                config.listDownloadJob.applyResults();
                msg = config.listDownloadJob.getStatus();
                emailMsg.append(msg);
                emailMsg.append("\n");
                emailMsg.append("\n");
                if (logging.getInstance().pminReady()) {
                    logging.getInstance().pmin(logTag, "reloadLists", "Acme List(s) are Re-loaded and ready.");
                }

                // The only path that returns true: the download had no errors and the list is
                // loaded.
                loadedOK = true;
            }
        }

        // Log-only mode overrides both email settings. Otherwise mail goes out on every run, or on
        // error only while the list is not loaded. A download error alone does not send mail when
        // the previously loaded list is still in place.
        if (config.isLogOnlyNotification()) {    // only log the message, do not send email
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(logTag, "reloadLists", emailMsg.toString());
            }
        } else if (config.isNotifyAlways() ||
                   (config.isNotifyOnError() &&
                    !listhackInterface.getInstance().isListLoaded())) {
            StringBuffer subject = new StringBuffer();

            if (config.isServerNameInSubject()) {
                // The server name is prefixed only when it differs from the default "vendor
                // product" name, so default installs get a plain subject.
                if (!config.getServerName().equals(cfsCfgMaster.productInfo.getVendorName() + " " +
                                                   cfsCfgMaster.productInfo.getProductName())) {
                    subject.append(config.getServerName());
                    subject.append(": ");
                }
            }
            subject.append(cfsCfgMaster.productInfo.getProductTitle());
            subject.append(" : ");

            subject.append("Acme URL List ");

            subject.append(" Update");

            // A "NOT_SET" user or password is passed as null. A failed send is only logged and
            // does not change the returned result.
            EmailSender emailSender = new EmailSender(NumberUtil.parseInt(25, config.getSmtpPort()));
            if (!emailSender.send(
                    config.getSmtpServer(),
                    config.getMailFrom(),
                    config.getMailTo(),
                    subject.toString(),
                    "",
                    emailMsg.toString(),
                    config.getSmtpUser().equals("NOT_SET") ? null : config.getSmtpUser(),
                    config.getSmtpPassword().equals("NOT_SET") ? null : config.getSmtpPassword())) {
                if (logging.getInstance().pminReady()) {
                    logging.getInstance().pmin(logTag, "reloadLists",
                            "ERROR sending(" + emailSender.log.toString() + ")");
                }
            } else {
                if (logging.getInstance().pminReady()) {
                    logging.getInstance().pmin(logTag, "reloadLists",
                            "OK sent(" + emailSender.log.toString() + ")");
                }
            }
        }

        return loadedOK;
    }

    /**
     * Update the status of the error database.
     */
    public void recordStatus() {
        // Any database state other than 1 writes an "ERROR:" status that includes
        // cfsCfgMaster.databaseError. State 1 leaves the status untouched.
        if (config.getDatabaseState() != 1) {
            config.setDatabaseStatus("ERROR:" + cfsCfgMaster.databaseError);
        }
    }

    /**
     * Loop to sleep thru the hour.  wake up at 0 minutes and 5 seconds.
     */
    public void waitUntilNextHour() {
        String methodName = "waitUntilNextHour";
        String msg;
        try {
            Calendar cal = Calendar.getInstance();
            long now = LogDateUtil.nowMillis();
            // Target time: the next hour boundary plus 5 seconds. For example, at 14:37:20 the
            // target is 15:00:00, so the thread sleeps 22 minutes 45 seconds.
            long millis = now + LogDateUtil.millisPerHour;
            cal.clear();
            cal.set(
                    LogDateUtil.getYear(millis),
                    LogDateUtil.getMonthNumber(millis) - 1,
                    LogDateUtil.getDayOfMonth(millis),
                    LogDateUtil.getHourOfDay(millis),
                    0,
                    0);

            // Minutes and seconds are set to zero, and clear() zeroes the milliseconds, so
            // nextHour is exactly the top of the following hour.
            java.util.Date nextHour = cal.getTime();
            long nextHourLong = nextHour.getTime();
            // sleep until 5 seconds past the start of the next hour
            long sleepTime = nextHourLong - now + 5000;

            if (logging.getInstance().pmedReady()) {
                msg = LogDateUtil.nowMillis() + ":" +
                      LogDateUtil.formatDefaultLocale(LogDateUtil.nowMillis()) + ":" +
                      "sleep(" + sleepTime + " ms)," +
                      "current+sleep(" + (now + sleepTime) + " ms)," +
                      "current+sleep(" + LogDateUtil.formatDefaultLocale(
                        now + sleepTime) + ")";
                logging.getInstance().pmed(logTag, methodName, msg);
            }

            // An interruption lands in the catch below and returns early. The lastCheckHour guard
            // in checkSchedule then stops a second check in the same hour.
            ThreadUtil.sleep(sleepTime);

            if (logging.getInstance().pmedReady()) {
                msg = LogDateUtil.nowMillis() + ":" +
                      LogDateUtil.formatDefaultLocale(LogDateUtil.nowMillis()) + ":" +
                      "Waking Up->" + LogDateUtil.formatDateTimeWithWeekday(
                        LogDateUtil.nowMillis());
                logging.getInstance().pmed(logTag, methodName, msg);
            }
        } catch (Exception e) {
            if (logging.getInstance().pminReady()) {
                msg = "Schedule was interrupted!";
                logging.getInstance().pmin(logTag, methodName, msg);
            }
        }
    }

    /**
     *
     * @param year int
     * @param month int
     * @param day int
     * @param hourOfDay int
     * @param min int
     * @param sec int
     * @return long
     */
    private static long toTimeMillis(int year, int month, int day,
                                     int hourOfDay, int min, int sec) {
        String methodName = "getDateTime";

        Calendar calT = Calendar.getInstance();
        calT.clear();
        // The month is passed straight to Calendar.set, so callers must give it zero-based.
        calT.set(year, month, day, hourOfDay, min, sec);
        return calT.getTime().getTime();
    }

    /**
     * Return the current hour of the day
     * @return int the current hour (0-23)
     */
    private int currentHour() {

        short hour = 0;
        Calendar calT = Calendar.getInstance();
        calT.clear();
        calT.setTime(new java.util.Date());

        // Hour 0-23 of the current time, compared against scheduledHour and lastCheckHour.
        return LogDateUtil.getHourOfDay(calT.getTime().getTime());
    }

    /**
     *
     * @return String
     */
    private String currentDayName() {

        String dayOfWeekStr = " ERROR";
        Calendar calT = Calendar.getInstance();
        calT.clear();
        calT.setTime(new java.util.Date());

        long millis = calT.getTime().getTime();
        // Used only in the "READY" log message.
        return LogDateUtil.weekdayNames[LogDateUtil.getWeekdayIndex(millis)];
    }

    /**
     * Return the scheduled hour of the day
     * @param hours String
     * @param meridiem String
     * @return int
     */
    private int scheduledHour(String hours, String meridiem) {
        // Examples: 12 AM becomes 0, 3 AM stays 3, 12 PM stays 12 and 3 PM becomes 15. Any
        // meridiem other than the AM marker is treated as PM.
        int hour = NumberUtil.parseInt(0, hours);
        if (meridiem.equals(LogDateUtil.amMarker)) {
            if (hour == 12) {
                hour = 0;
            }
        } else {
            if (hour != 12) {
                hour += 12;
            }
        }
        return hour;
    }

    /**
     * Has a download been initialized but not reloaded into the listhack.
     * @return boolean
     */
    public final boolean isDownloadPending() {
        // True from the first attempted list file until performJob records a successful download.
        return downloadPending;
    }

    /**
     * Has the download job finished.
     * @return boolean
     */
    public final boolean isDownloadFinished() {
        // False while downloadList is working, and true once performJob has finished trying its
        // methods.
        return downloadFinished;
    }

    /**
     * generate an XML String for an object and output an absolute XML path
     * @param basePath String the XML path leading up to the object that is the
     *                        root object being serialized.
     * @return String the XML representation of the objects
     */
    public String toXmlScript(String basePath) {
        // Wraps the configuration's parameters in an object element named after this class. Every
        // line is prefixed with basePath.
        StringBuffer script = new StringBuffer();
        script.append(basePath);
        script.append("<object class=\"");
        script.append(getClass().getName());
        script.append("\">");
        script.append("\n");

        // create a list of objects to be serialized, in this case only the
        // configuration.
        ArrayList objectsInScope = new ArrayList();
        // Only the shared config is serialized. The download state fields are not included.
        objectsInScope.add(config);

        // output the script with the parameters for all objects in scope.
        script.append(XmlCommandBuilder.buildXmlParams(objectsInScope, basePath));

        // close out this object
        script.append(basePath);
        script.append("</object>").append("\n");

        return script.toString();
    }

} //end of AutoListThread
