/*
 * Holds the settings of one report, import or export request and runs it as a job on the shared
 * job queue. Setters fill the settings, and many of them parse strings with fallback defaults;
 * toXml writes the settings as set/add elements, and initialize copies them from another request.
 * The JobRunData overrides do the work: dependenciesCheck adds dependencies on queued import jobs,
 * performJob hands this object to a ReportRequestWorker stored on the ReportWriter,
 * completeVerificationCheck checks an import's data, and the two cancel methods reset that
 * writer's job monitor. cfg and CFSdata are static, so the last five-argument constructor call
 * sets them for every instance. dump and getEmailBody show the same settings in the log and in
 * mail text.
 */
package wc.cf.server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import unnamed.DataRecord;
import unnamed.FileTransferNotifier;
import unnamed.JobFilters;
import unnamed.JobRunData;
import unnamed.JobTypes;
import unnamed.JsonEscaper;
import unnamed.LogDateUtil;
import unnamed.LogfileDataReader;
import unnamed.NumberUtil;
import unnamed.PolicyData;
import unnamed.ReportConstants;
import unnamed.ReportDeliveryOptions;
import unnamed.ReportSettings;
import unnamed.ReportRequestWorker;
import unnamed.ReportStatistics;
import unnamed.ReportWriter;
import unnamed.SearchResults;
import unnamed.StringUtil;
import unnamed.TextUtil;
import unnamed.TimeframeFilters;
import unnamed.Category;
import unnamed.UrlPattern;

import wc.utils.array.array;
import wc.utils.jobqueue.jobQueue;
import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;
import wc.utils.timeframeFilter.timeframeFilterData;
import wc.utils.utilReportTypes;
import wc.utils.xml.xmlLogfiles;

public class cfsJobRequestData extends JobRunData {

    /**
     * Tag passed as the class name on every logging call in this class.
     */
    private static String CURRENT_CLASS_NAME = "cfsJobRequestData";

    /**
     * Stored as a boolean but written out as the yes/no label from thresholdingForThisReportGet,
     * both in toXml and in the email body.
     */
    private boolean thresholdingForThisReport  = false;
    /**
     * Names the logfile configuration; dependenciesCheck passes it to
     * cfg.xmgr.getFilenamesForTimeframe to find the logfiles of the report period.
     */
    private String logfileConfiguration = "all";
    /**
     * True means visits only; getEmailBody prints it as visits only, meaning images and similar
     * files are left out.
     */
    private boolean visitsForThisReport = false;
    /**
     * Holds one of the request type constants below once a *Set method picks one. dump and
     * getEmailBody call equals on it, so it must not be null when they run; requestTypeSet accepts
     * any value.
     */
    private String requestType          = "";

    private boolean jettyInterface = false;
    private String serverAliasName      = "";
    private String reportDelivery       = "";
    private String serverDnsName        = "";
    private int    serverPort = 0;
    private String identity             = "";
    /**
     * Replaced with new empty lists by the constructors, reset and the list setters. toXml writes
     * one add element per entry.
     */
    private List<String> selectedGroups            = null;
    private List<String> selectedIds               = null;
    /**
     * Null until a setter runs. toXml skips it while null, but dump and getEmailBody call methods
     * on it.
     */
    private Set<String> selectedCategories = null;
    /**
     * Holds the UrlPattern entries that setSelectedUrls builds from plain strings.
     */
    private Set<UrlPattern> selectedUrls = new HashSet<UrlPattern>();

    /**
     * Each entry is "url--title--urlName" as joined by the three-argument reportUrlsAdd, and
     * reportUrlsMapGet splits it again.
     */
    private List<String>   reportUrls = new ArrayList<String>();
    /**
     * Set by selectedCategoriesSet only when it fills in the default categories. It records the
     * report type those defaults came from.
     */
    private int    previousReportTypeIndex  = -1;
    private String identityEmailAddress = "";
    private String otherEmailAddress    = "";
    private String identitySaveDirectory= "";
    private String frequency            = "";
    /**
     * -1 means unset. The string setters also give -1 when parsing fails. These bounds are shown
     * only when frequency is "customtimeframe".
     */
    private long   startDateTime        = -1;
    private long   stopDateTime         = -1;
    private timeframeFilterData timeframeFilter = null;
    
    /**
     * Delivery code that ReportDeliveryOptions.labelForCode turns into text; the string setter
     * falls back to 0.
     */
    private int howToReceiveReport = 0;
    /**
     * Used as an index into utilReportTypes.reportTypeArray by dump and getEmailBody, so it must
     * be valid before they run. The no-argument constructor leaves it at -1.
     */
    private int typeOfReportIndex  = -1;
    private boolean interactiveReport = false;
    /**
     * Index into ReportConstants.idTypeNames. dump and getEmailBody check only the upper bound and
     * print unknown for values past the end.
     */
    private int     idType            = 0;
    private boolean anonymousIds      = false;
    /**
     * Data record of the logfile being imported. completeVerificationCheck does nothing while it
     * is null, but performJob, cancelRequest and toCgi read its file name for imports.
     */
    private DataRecord uld = null;
    private long   dateTimeStamp     = -1;

    private String exportDataStorageLocation = "";
    private String exportFilename            = "";
    private String exportDataFormat          = "";
    /**
     * Defaults to null, unlike the other string settings, which default to empty.
     */
    private String notifyEmailAddress        = null;
    private String reportFilename = "";

    /**
     * The five-argument constructor sets this to the current time in milliseconds; otherwise it
     * stays -1 until reportIdSet.
     */
    private long reportId = -1;
    private int hour = -1;

    public  ReportSettings reportJob = null;
    /**
     * Static and shared by every instance. It is set only by the five-argument constructor, and
     * dependenciesCheck and completeVerificationCheck dereference it.
     */
    private static cfsCfgMaster cfg = null;
    /**
     * Static writer shared by every instance. performJob stores its worker here, and cancelJob
     * checks its current jobRequestData to tell whether this job is the one running.
     */
    private static ReportWriter CFSdata = null;
    /**
     * Passed to the ReportRequestWorker that performJob creates.
     */
    public int requestTypeIndex = -1;

    private static final String MANUAL_REPORT_OLD = "MANUAL REPORT OLD";
    private static final String MANUAL_REPORT     = "MANUAL REPORT";
    /**
     * Evaluates to "SAMPLE MANUAL REPORT". dependenciesCheck adds no import dependencies for this
     * type.
     */
    private static final String MANUAL_REPORT_SAMPLE = "SAMPLE " + MANUAL_REPORT;
    private static final String SCHEDULED_REPORT  = "SCHEDULED REPORT";
    private static final String IMPORT_DATA       = "IMPORT_DATA";
    private static final String EXPORT_DATA       = "EXPORT_DATA";

    /**
     * URL detail codes. isUrlStyleSingle, isUrlStyleFullUrls and isUrlStyleText compare urlDetails
     * against them, and urlDetails starts as single.
     */
    private static final int URL_DETAILS_SINGLE    = 1;
    private static final int URL_DETAILS_FULL_URLS = 2;
    private static final int URL_DETAILS_TEXT      = 3;
    private int urlDetails = URL_DETAILS_SINGLE;

    /**
     * Set after the first requeue in completeVerificationCheck. The queue re-runs this same
     * object, so a second failed check sees true and does not requeue again.
     */
    private boolean requeuedJob = false;

    /**
     * Uses the default job type and priority 2 and leaves the static cfg and CFSdata unchanged.
     * Both lists start empty, so the list adders work at once.
     */
    public cfsJobRequestData() {
        super(JobTypes.defaultJobType(), 2);
        setStatusMessage("Initializing Report Engine...");
        selectedGroups = new ArrayList<String>();
        selectedIds    = new ArrayList<String>();
    }

    // copies the request settings from another request
    public void initialize(cfsJobRequestData source) {
        // Runs first so the group and id lists are fresh before the copies below.
        reset("");
        owner                     = source.getOwner();
        requestType               = source.requestTypeGet();
        // Copied before the categories at the end: selectedCategoriesSet fills an empty or null
        // source set with defaults chosen by this object's typeOfReportIndex.
        typeOfReportIndex         = source.typeOfReportIndexGet();
        reportDelivery            = source.reportDeliveryGet();
        howToReceiveReport        = source.howToReceiveReportGet();
        // The group and id setters copy into new ArrayLists, so later changes to the source lists
        // do not reach this request.
        selectedGroupsSet(source.selectedGroupsGet());
        selectedIdsSet(source.selectedIdsGet());
        urlDetails                = source.urlDetailsGet();
        serverAliasName = source.serverAliasNameGet();
        identity                  = source.identityGet();
        identityEmailAddress      = source.identityEmailAddressGet();
        otherEmailAddress         = source.otherEmailAddressGet();
        identitySaveDirectory     = source.identitySaveDirectoryGet();
        thresholdingForThisReport = source.isThresholdingForThisReportEnabled();
        logfileConfiguration      = source.logfileConfigurationGet();
        frequency                 = source.frequencyGet();
        startDateTime             = source.startDateTimeGet();
        stopDateTime              = source.stopDateTimeGet();
        // The filter object is shared by reference, not copied.
        timeframeFilter           = source.timeframeFilterGet();
        interactiveReport         = source.interactiveReportGet();
        idType                    = source.idTypeGet();
        interactiveReport         = source.interactiveReportGet();
        anonymousIds              = source.anonymousIdsGet();
        visitsForThisReport       = source.isVisitsForThisReportSelected();
        reportFilename            = source.reportFilenameGet();
        selectedCategoriesSet(source.selectedCategoriesGet());
        // Stores the source's URL set itself, so both requests share one set. reportUrls, the
        // export fields, uld, the server DNS name and port, and the jetty flag are not copied.
        selectedUrlsSet(source.selectedUrlsGet());
    }
    
    /**
     * Builds an XML document with one set element per scalar setting, under a new element that
     * names this class. Strings pass through xmlAttribute, while numbers and booleans are appended
     * as they are. Categories and URLs become single comma-joined attributes, while groups, ids
     * and report URLs become repeated add elements.
     */
    public String toXml() throws Exception {

        StringBuffer buffer = new StringBuffer();
        buffer.append(JsonEscaper.xmlHeader());
        buffer.append("\t<new class=\"").append(getClass().getName()).append("\">\n");
        // use set
        buffer.append("\t\t<set owner=\"").append(xmlAttribute(owner)).append("\" />\n");
        buffer.append("\t\t<set requestType=\"").append(requestType).append("\" />\n");
        buffer.append("\t\t<set typeOfReportIndex=\"").append(typeOfReportIndex).append("\" />\n");
        buffer.append("\t\t<set reportDelivery=\"").append(reportDelivery).append("\" />\n");
        buffer.append("\t\t<set howToReceiveReport=\"").append(howToReceiveReport).append("\" />\n");
        buffer.append("\t\t<set urlDetails=\"").append(urlDetails).append("\" />\n");
        buffer.append("\t\t<set serverAliasName=\"").append(xmlAttribute(serverAliasName)).append("\" />\n");
        buffer.append("\t\t<set identity=\"").append(xmlAttribute(identity)).append("\" />\n");
        buffer.append("\t\t<set identityEmailAddress=\"").append(xmlAttribute(identityEmailAddress)).append("\" />\n");
        buffer.append("\t\t<set otherEmailAddress=\"").append(xmlAttribute(otherEmailAddress)).append("\" />\n");
        buffer.append("\t\t<set identitySaveDirectory=\"").append(xmlAttribute(identitySaveDirectory)).append("\" />\n");
        // Writes the yes/no label, not a boolean. thresholdingForThisReportSet reads it back by
        // matching the start of the text against the yes label, ignoring case.
        buffer.append("\t\t<set thresholdingForThisReport=\"").append(thresholdingForThisReportGet()).append("\" />\n");
        buffer.append("\t\t<set logfileConfiguration=\"").append(xmlAttribute(logfileConfiguration)).append("\" />\n");
        buffer.append("\t\t<set frequency=\"").append(xmlAttribute(frequency)).append("\" />\n");
        buffer.append("\t\t<set startDateTime=\"").append(startDateTime).append("\" />\n");
        buffer.append("\t\t<set stopDateTime=\"").append(stopDateTime).append("\" />\n");

        // Only the filter's name is written; timeframeFilterNameSet looks the filter up again by
        // that name.
        if (timeframeFilterGet() != null) {
            buffer.append("\t\t<set timeframeFilterName=\"").append(xmlAttribute(timeframeFilterGet().nameGet())).append("\" />\n");
        }
        buffer.append("\t\t<set interactiveReport=\"").append(interactiveReport).append("\" />\n");
        buffer.append("\t\t<set idType=\"").append(idType).append("\" />\n");
        buffer.append("\t\t<set anonymousIds=\"").append(anonymousIds).append("\" />\n");
        buffer.append("\t\t<set visitsForThisReport=\"").append(visitsForThisReport).append("\" />\n");
        buffer.append("\t\t<set reportFilename=\"").append(xmlAttribute(reportFilename)).append("\" />\n");
        StringBuffer allBuffer = new StringBuffer();

        // Joins the entries in the set's iteration order with no spaces, so {A, B} becomes "A,B".
        // An empty set writes an empty attribute and a null set writes none.
        if (selectedCategories != null) {
            Iterator iterator = selectedCategories.iterator();
            while (iterator.hasNext()) {
                String current = (String)iterator.next();
                allBuffer.append(current);
                if (iterator.hasNext()) {
                    allBuffer.append(",");
                }
            }
            buffer.append("\t\t<set selectedCategories=\"").append(xmlAttribute(allBuffer.toString())).append("\" />\n");
        }

        allBuffer = new StringBuffer();
        // Each pattern is written with UrlPattern.toString and joined with commas, in the same way
        // as the categories.
        if (selectedUrls != null) {
            Iterator iterator = selectedUrls.iterator();
            while (iterator.hasNext()) {
                UrlPattern current = (UrlPattern)iterator.next();
                allBuffer.append(current.toString());
                if (iterator.hasNext()) {
                    allBuffer.append(",");
                }
            }
            buffer.append("\t\t<set selectedUrls=\"").append(xmlAttribute(allBuffer.toString())).append("\" />\n");
        }

        // Groups added through selectedGroupsAdd already have their backslashes doubled, and they
        // are written that way.
        if (selectedGroups != null) {
            Iterator  iterator = selectedGroups.iterator();
            while (iterator.hasNext()) {
                String current = (String)iterator.next();
                buffer.append("\t\t<add selectedGroups=\"").append(xmlAttribute(current)).append("\" />\n");
            }
        }

        if (selectedIds != null) {
            Iterator  iterator = selectedIds.iterator();
            while (iterator.hasNext()) {
                String current = (String)iterator.next();
                buffer.append("\t\t<add selectedIds=\"").append(xmlAttribute(current)).append("\" />\n");
            }
        }

        for (String current : reportUrls) {
            buffer.append("\t\t<add reportUrls=\"").append(xmlAttribute(current)).append("\" />\n");
        }

        buffer.append("\t</new>\n");
        buffer.append(JsonEscaper.xmlFooter());
        return buffer.toString();
    }

    /**
     * Null becomes the literal text "null"; selectedUrlsSet(String) treats that text as an empty
     * selection.
     */
    private static String xmlAttribute(String value) {
        return (value == null) ? "null" : JsonEscaper.escape(value);
    }

    // CFSdata constructor
    public cfsJobRequestData(String myJobName, int myPriority, ReportWriter clientside, cfsCfgMaster config, int requestTypeIndx) {
        // Also replaces the static CFSdata and cfg, which changes them for every existing
        // instance. The report type defaults to site analysis, and reportId takes the current
        // time.
        super(myJobName, myPriority);
        setStatusMessage("Initializing Report Engine...");
        reportId = System.currentTimeMillis();
        CFSdata = clientside;
        cfg = config;
        requestTypeIndex = requestTypeIndx;
        typeOfReportIndexSet(utilReportTypes.getSiteAnalysisIndex());
        reset("1");
    }
    
    public void reset(String from) {
        // The argument is not used. Only the group and id lists are replaced; every other setting
        // keeps its value, and lists taken earlier from the getters are no longer this object's.
        selectedGroups = new ArrayList<String>();
        selectedIds    = new ArrayList<String>();
    }

    // override to check for imports, and wait if necessary
    @Override
    public void dependenciesCheck() {
        // Applies only when imported data is enabled, the job has the default job type name and
        // the request is not a sample report. All three conditions must hold.
        if (   cfg.isImportedDataEnabled()
            && getName().equals(JobTypes.defaultJobType())
            && !MANUAL_REPORT_SAMPLE.equals(requestType)) {

            // submit a job that depends on all import jobs
            if (logging.getInstance().pdebugReady()) {
                logging.getInstance().pdebug(CURRENT_CLASS_NAME, "dependenciesCheck", "Submitting non-sample report and using import data, let's check to see if all import data is completed.");
            }
            // First dependency set: every queued job with the import job type name.
            SearchResults searchResults = jobQueue.getInstance().searchQueue(JobFilters.byName(JobTypes.importJobType()), false);
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(CURRENT_CLASS_NAME, "dependenciesCheck", "Job has (" + searchResults.getKeys().size() + ") logfiles match dependencies.");
            }
            // Dependencies are added only when the search found jobs.
            if (searchResults.getKeys().size() > 0) {
                addDependencies(searchResults.getKeys());
            }

            // find all imports needed by timeframe.
            if (   frequency == null
                || !frequency.equals("customtimeframe")) {
                long[] reportPeriod = LogDateUtil.getReportPeriod(frequency);
                startDateTime = reportPeriod[0];
                stopDateTime  = reportPeriod[1];
                frequency = "customtimeframe";
            }

            // Second dependency set: queued jobs whose logfile names fall in the report period of
            // the chosen logfile configuration.
            Set searchKey = cfg.xmgr.getFilenamesForTimeframe(logfileConfiguration, startDateTime, stopDateTime);
            searchResults = jobQueue.getInstance().searchQueue(JobFilters.takeLogfileNames(searchKey), false);
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(CURRENT_CLASS_NAME, "dependenciesCheck", "Job has (" + searchResults.getKeys().size() + ") import match dependencies.");
            }
            if (searchResults.getKeys().size() > 0) {
                addDependencies(searchResults.getKeys());
            }
        }
    }

    @Override
    public boolean completeVerificationCheck() {
        // Stays true for non-import jobs (uld null) and when no configuration exists for the
        // record. It becomes false only when the job is requeued.
        boolean success = true;
        if (uld != null) {
            String logfileName = uld.getFileName();
            loggingEvent.importData("Primary checking if (" + logfileName + ") finished succesfully.");
            xmlLogfiles xmlLogfileConfig = cfg.xmgr.getXmlLogfiles(uld.getUid());
            if (xmlLogfileConfig != null) {
                if (logging.getInstance().pdebugReady()) {
                    logging.getInstance().pdebug(CURRENT_CLASS_NAME, "completeVerificationCheck", "Logfile (" + uld.getFileName() + ") stored in configuration (" + xmlLogfileConfig.aliasGet() + ") w/ war file (" + uld.getWarFile() + ")");
                }
                // Reads the stored data back from the record's war file, using the parser and
                // engines of that logfile configuration.
                LogfileDataReader ldr = new LogfileDataReader(uld.getWarFile());
                ldr.configure(xmlLogfileConfig.getParser(), xmlLogfileConfig.dbEngineGet(), xmlLogfileConfig.xmlEngineGet());
                DataRecord readed = ldr.read();
                if (readed != null) {
                    if (logging.getInstance().pdebugReady()) {
                        logging.getInstance().pdebug(CURRENT_CLASS_NAME, "completeVerificationCheck", "Comparing (" + uld.getFileName() + "/" + uld.getStartYear() + "/" + uld.getStartMonth()
                                                     + ") to (" + readed.getFileName() + "/" + readed.getDataYear() + "/" + readed.getDataMonth() + ")");
                    }
                } else {
                    if (logging.getInstance().pdebugReady()) {
                        logging.getInstance().pdebug(CURRENT_CLASS_NAME, "completeVerificationCheck", "Could not extract data for (" + uld.getWarFile() + ")");
                    }
                }
                // The import counts as done only when the read-back year and month both match the
                // record's start. For example, a record starting in month 5 that reads back month
                // 4 fails this check.
                if (   readed != null
                    && uld.getStartYear() == readed.getDataYear()
                    && uld.getStartMonth() == readed.getDataMonth()) {
                    // Stores the extracted id, year and month with the current time on the record,
                    // then persists the logfile configuration.
                    uld.applyExtracted(readed.getDataRecordId(), readed.getDataYear(), readed.getDataMonth(), LogDateUtil.nowMillis());
                    xmlLogfileConfig.putConfiguredData();
                    loggingEvent.importData("Data imported succesfully for \"" + uld.getFileName() + "\"");
                } else {
                    if (!requeuedJob) {
                        // put the job back on the queue once
                        jobQueue.getInstance().enqueue(this, false);
                        loggingEvent.importDataError("Data did not imported succesfully for \"" + uld.getFileName() + "\" REQUEUED.");
                        success = false;
                        requeuedJob = true;
                    } else {
                        loggingEvent.importDataError("Data did not imported succesfully for \"" + uld.getFileName() + "\" NO MORE RE-QUEUES.");
                    }
                }
            } else {
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perr(CURRENT_CLASS_NAME, "completeVerificationCheck", "ERROR: Could not find configuration for (" + uld.getFileName() + "). Alias(" + uld.getUid() + ").");
                }
            }
        }
        return success;
    }

    // performs the actual request
    @Override
    public boolean performJob() {
        if (logging.getInstance().pminReady()) {
            logging.getInstance().pmin(CURRENT_CLASS_NAME, "performJob", "BEGIN...");
        }
        // Logs the full request before the worker is built.
        dump();
        // The worker is stored on the shared writer so that cancelRequest and cancelJob can reach
        // it while it runs.
        CFSdata.workerHandler = new ReportRequestWorker(this, CFSdata, requestTypeIndex, cfg);
        // The success flag and message are set from the request kind before run() starts, so they
        // describe the request, not the outcome of run(). The import message needs uld to be set.
        if (CFSdata.workerHandler.isReportRequest()) {
            setSuccess(true);
            setMessage("Successfully created \"" + utilReportTypes.getReportTypeInEnglish(CFSdata.workerHandler.jobRequest.typeOfReportIndexGet()) + "\" report");
        } else if (CFSdata.workerHandler.isImportRequest()) {
            setSuccess(true);
            setMessage("Successfully imported " + uld.getFileName());
        } else if (CFSdata.workerHandler.isExportRequest()) {
            setSuccess(true);
            setMessage("Successfully exported data");
        }

        // this action is where the work is done
        CFSdata.workerHandler.run();
        // Statistics are flushed after the worker finishes and before the profiling summary is
        // logged.
        ReportStatistics.flush();
        if (logging.getInstance().pminReady()) {
            logging.getInstance().pmin(CURRENT_CLASS_NAME, "performJob", "profiling statistics " + logging.getInstance().getProfilingStatistics());
        }

        // if it is a secondary import job, then notify primary so that the file can be transferred
        if (   CFSdata.workerHandler.isImportRequest()
            && isRemoteJob()
            && cfg.settings.isSecondaryTransferOn()
            && array.getInstance().isSecondary()) {
            if (logging.getInstance().pdebugReady()) {
                logging.getInstance().pdebug(CURRENT_CLASS_NAME, "performJob", "Importing of a job completed on a secondary proxy box. Notify primary of file transfer.");
            }
            FileTransferNotifier notifier = new FileTransferNotifier();
            // Sends the primary's unique name and the war file path of the imported record.
            notifier.notifyPrimary(array.getInstance().primaryGet().uniqueNameGet(), uld.getWarFile());
        }

        if (logging.getInstance().pminReady()) {
            logging.getInstance().pmin(CURRENT_CLASS_NAME, "performJob", "END.");
        }
        return true; // we always succeed!
    }

    /**
     * Given a request, and an autonamous CFSdata pointer to terminate requests, determines if this request
     * is OK to terminate.
     */
    public synchronized boolean cancelRequest(ReportWriter CFSdata) {
        // The CFSdata parameter hides the static field, so this method acts on the writer passed
        // in. It returns true only when that writer and its worker exist; ok is set before the
        // three monitor calls, so an exception from them still yields true.
        boolean ok = false;
        try {
            if (CFSdata == null) {
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perr(CURRENT_CLASS_NAME, "cancelRequest", "ERROR:cfsData is NULL. Unable to cancel job.");
                }
            } else if (CFSdata.workerHandler == null) {
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perr(CURRENT_CLASS_NAME, "cancelRequest", "ERROR:cfsData.jr is NULL. Unable to cancel job.");
                }
            } else {
                // Import cancels also mark the job as failed, with a message naming the logfile.
                if (CFSdata.workerHandler.isImportRequest()) {
                    setSuccess(false);
                    setMessage("Cancelled import of " + uld.getFileName());
                }
                // The config flag is restored only while the monitor is busy, and before
                // markNotBusy clears that state.
                if (CFSdata.jobMonitor.isBusy()) {
                    CFSdata.workerHandler.restoreConfigFlag();
                }
                ok = true;
                CFSdata.jobMonitor.markNotBusy();
                CFSdata.jobMonitor.reset(CFSdata.jobMonitor.parent);
                CFSdata.jobMonitor.resetLists();
            }
        } catch (Exception e) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "cancelRequest", e);
            }
        }
        return ok;
    }

    /**
     * If this job request is the currently running job, then the request is stopped so that the job
     * is not allowed to continue.
     */
    @Override
    public synchronized void cancelJob() {
        // The base class cancel always runs; the code below acts only when this job is the one the
        // shared writer is running.
        super.cancelJob();
        // Only cancel the currently running job
        try {
            // Matches on job id against the writer's current request, so cancelling a queued job
            // that is not running leaves the running worker alone.
            if (   (CFSdata != null)
                && (CFSdata.jobRequestData != null)
                && (CFSdata.jobRequestData.getJobId() == getJobId())) {
                if (logging.getInstance().pminReady()) {
                    logging.getInstance().pmin(CURRENT_CLASS_NAME, "cancelJob", "Cancelled job is currently running, so inform job to cancel.");
                }
                if (CFSdata.workerHandler == null) {
                    if (logging.getInstance().perrReady()) {
                        logging.getInstance().perr(CURRENT_CLASS_NAME, "cancelJob", "ERROR:unable to cancel job. CFSdata.jr is null");
                    }
                    return;
                }
                // Same sequence as cancelRequest: restore the flag if busy, clear busy, reset the
                // monitor to its parent, then clear its lists.
                if (CFSdata.jobMonitor.isBusy()) {
                    CFSdata.workerHandler.restoreConfigFlag();
                }
                CFSdata.jobMonitor.markNotBusy();
                CFSdata.jobMonitor.reset(CFSdata.jobMonitor.parent);
                CFSdata.jobMonitor.resetLists();
                if (logging.getInstance().pminReady()) {
                    logging.getInstance().pmin(CURRENT_CLASS_NAME, "cancelJob", "informed job to cancel");
                }
            } else {
                if (logging.getInstance().pminReady()) {
                    logging.getInstance().pmin(CURRENT_CLASS_NAME, "cancelJob", "Cancelled job not currently running, so just exit.");
                }
            }
        } catch (Exception e) {
            // Exceptions are logged and not rethrown, and the base cancel has already run by this
            // point.
            loggingEvent.system("ERROR: Exception during cancel of job. (" + e.toString() + ")");
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(CURRENT_CLASS_NAME, "cancelJob", "ERROR:(" + e +")");
            }
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "cancelJob", e);
            }
        }
    }

    /**
     * A null or empty set is replaced by defaults taken from the category list according to the
     * report type, and the first matching branch wins. Acceptable uses db index 1, custom uses
     * flagged categories, legal liability and its detail report use legal liability categories,
     * neutral uses index 0, top uncategorized sites uses only the uncategorized name, and
     * unacceptable uses index 2. Other report types get an empty set. A non-empty set is stored as
     * given, without a copy.
     */
    public void selectedCategoriesSet(Set<String> selectedCategories) {
        // if no categories selected then get all categories of type
        if (   selectedCategories == null
            || selectedCategories.isEmpty()) {
            // Reassigns the parameter only, so the caller's set is left untouched.
            selectedCategories = new HashSet<String>();
            previousReportTypeIndex = typeOfReportIndexGet();
            if (utilReportTypes.isAcceptableReport(typeOfReportIndexGet())) {
                for (Category cat : listhackInterface.getInstance().getCategorySet()) {
                    if (cat.getDbIndex() == 1) {
                        selectedCategories.add(cat.getName());
                    }
                }
            } else if (utilReportTypes.isCustomCategoriesReport(typeOfReportIndexGet())) {
                for (Category cat : listhackInterface.getInstance().getCategorySet()) {
                    if (cat.isFlagged()) {
                        selectedCategories.add(cat.getName());
                    }
                }
            } else if (   utilReportTypes.isLegalLiabilityReport(typeOfReportIndexGet())
                       || utilReportTypes.isLegalLiabilityDetailReport(typeOfReportIndexGet())) {
                for (Category cat : listhackInterface.getInstance().getCategorySet()) {
                    if (cat.isLegalLiability()) {
                        selectedCategories.add(cat.getName());
                    }
                }
            } else if (utilReportTypes.isNeutralReport(typeOfReportIndexGet())) {
                for (Category cat : listhackInterface.getInstance().getCategorySet()) {
                    if (cat.getDbIndex() == 0) {
                        selectedCategories.add(cat.getName());
                    }
                }
            } else if (utilReportTypes.isTopNonCatWebSitesReport(typeOfReportIndexGet())) {
                selectedCategories.add(listhackInterface.getInstance().getNameAt(listhackInterface.getInstance().getUncategorizedId()));
            } else if (utilReportTypes.isUnacceptableReport(typeOfReportIndexGet())) {
                for (Category cat : listhackInterface.getInstance().getCategorySet()) {
                    if (cat.getDbIndex() == 2) {
                        selectedCategories.add(cat.getName());
                    }
                }
            }
        }
        this.selectedCategories = selectedCategories;
    }

    public void selectedUrlsSet(Set<UrlPattern> selectedUrls) {
        // The set is stored without copying. Later changes made through either reference are seen
        // by both.
        this.selectedUrls = selectedUrls;
    }

    /**
     * Null, empty and the literal "null" give an empty selection. Any other value is split on
     * commas and duplicates collapse, so "*a*,b*,b*" yields two entries before setSelectedUrls
     * turns them into patterns.
     */
    public void selectedUrlsSet(String url) {
        Set<String> urlSet = new HashSet<String>();
        if (   (url != null)
            && !url.equals("null")
            && !url.equals("")) {
            String[] array = url.split(",");
            for (int index = 0; index < array.length; index++) {
                urlSet.add(array[index]);
            }
        }
        setSelectedUrls(urlSet);
    }

    /**
     * Copies the list into a set, so duplicate entries collapse before setSelectedUrls builds the
     * patterns.
     */
    public void selectedUrlsSet(List<String> selectedUrls) {
        Set<String> urlSet = new HashSet<String>();
        if (   selectedUrls != null
            && !selectedUrls.equals("null")) {
            for (String url : selectedUrls) {
                urlSet.add(url);
            }
        }
        setSelectedUrls(urlSet);
    }

    @Override
    public String toCgi() {
        PolicyData pd = new PolicyData();
        LinkedHashMap<String, String> hidden = new LinkedHashMap<String, String>();
        hidden.put(pd.logfileKey(), uld.getUid() + "_" + uld.getFileName());
        hidden.put(pd.typeKey(), pd.typeKey());
        hidden.put(pd.enabledKey(), "true");
        return StringUtil.buildUrl(pd.baseUrl(), hidden);
    }

    @Override
    public String toString() {
        StringBuffer buffer =  new StringBuffer();
        if (uld != null) {
            buffer.append(uld.getFileName());
        }
        return buffer.toString();
    }

    public void dump() {
        dump(false);
    }

    /**
     * Logs each setting at pmin level between matching banners. The retrieval form leaves out the
     * server alias and the delivery fields. Any exception, such as an out-of-range report index or
     * null categories, ends the listing early but is caught, and the closing banner always prints.
     */
    public void dump(boolean retrieval) {
        try {
            if (retrieval) {
                if (logging.getInstance().pminReady()) {
                    logging.getInstance().pmin(CURRENT_CLASS_NAME, "dump", "---------- " + "retrieval" + " ----------");
                }
            } else {
                if (logging.getInstance().pminReady()) {
                    logging.getInstance().pmin(CURRENT_CLASS_NAME, "dump", "---------- " + "CURRENT "+ requestTypeGet() + " REQUEST ----------");
                }
            }
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(CURRENT_CLASS_NAME, "dump", "identity" + "(" + identityGet() + ")");
            }
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(CURRENT_CLASS_NAME, "dump", "requestType" + "(" + requestTypeGet() + ")");
            }
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(CURRENT_CLASS_NAME, "dump", "jettyInterface" + "(" + isJettyInterface() + ")");
            }
            if (!retrieval) {
                if (logging.getInstance().pminReady()) {
                    logging.getInstance().pmin(CURRENT_CLASS_NAME, "dump", "serverAliasName" + "(" + serverAliasNameGet() + ")");
                }
            }
            // Report type and delivery apply only to report requests, not to imports or exports.
            if (!requestTypeGet().equals(IMPORT_DATA)
                && !requestTypeGet().equals(EXPORT_DATA)) {
                if (logging.getInstance().pminReady()) {
                    logging.getInstance().pmin(CURRENT_CLASS_NAME, "dump", "typeOfReport" + "(" + utilReportTypes.reportTypeArray[typeOfReportIndexGet()] + ")");
                }
                if (!retrieval) {
                    if (logging.getInstance().pminReady()) {
                        logging.getInstance().pmin(CURRENT_CLASS_NAME, "dump", "reportDelivery" + "(" + reportDeliveryGet() + ")");
                    }
                    if (logging.getInstance().pminReady()) {
                        logging.getInstance().pmin(CURRENT_CLASS_NAME, "dump", "howToReceiveReport" + "(" + ReportDeliveryOptions.labelForCode(howToReceiveReportGet()) + ")");
                    }
                }
            }
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(CURRENT_CLASS_NAME, "dump", "frequency" + "(" + frequency + ")");
            }
            if (   frequency != null
                && frequency.equals("customtimeframe")) {
                if (logging.getInstance().pminReady()) {
                    logging.getInstance().pmin(CURRENT_CLASS_NAME, "dump", "startDateTime" + "(" + LogDateUtil.formatDateTimeWithWeekday(startDateTimeGet()) + ")");
                }
                if (logging.getInstance().pminReady()) {
                    logging.getInstance().pmin(CURRENT_CLASS_NAME, "dump", "stopDateTime"  + "(" + LogDateUtil.formatDateTimeWithWeekday(stopDateTimeGet()) + ")");
                }
            }
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(CURRENT_CLASS_NAME, "dump", "groups" + selectedGroupsGet());
            }
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(CURRENT_CLASS_NAME, "dump", "ids" + selectedIdsGet());
            }
            // Categories and URLs are logged for reports and exports but not for imports.
            if (!requestTypeGet().equals(IMPORT_DATA)) {
                if (logging.getInstance().pminReady()) {
                    logging.getInstance().pmin(CURRENT_CLASS_NAME, "dump", "selectedCategories" + "(" + selectedCategoriesGet().toString() + ")");
                }
                if (logging.getInstance().pminReady()) {
                    logging.getInstance().pmin(CURRENT_CLASS_NAME, "dump", "selectedUrls" + "(" + selectedUrlsGet().toString() + ")");
                }
            }
            if (   !requestTypeGet().equals(IMPORT_DATA)
                && !requestTypeGet().equals(EXPORT_DATA)) {
                if (logging.getInstance().pminReady()) {
                    logging.getInstance().pmin(CURRENT_CLASS_NAME, "dump", "identityEmailAddress" + "(" + identityEmailAddressGet() + ")");
                }
                if (logging.getInstance().pminReady()) {
                    logging.getInstance().pmin(CURRENT_CLASS_NAME, "dump", "otherEmailAddress"    + "(" + otherEmailAddressGet() + ")");
                }
                if (logging.getInstance().pminReady()) {
                    logging.getInstance().pmin(CURRENT_CLASS_NAME, "dump", "identitySaveDirectory" + "(" + identitySaveDirectoryGet() + ")");
                }
            }
            if (requestTypeGet().equals(EXPORT_DATA)) {
                if (logging.getInstance().pminReady()) {
                    logging.getInstance().pmin(CURRENT_CLASS_NAME, "dump", "exportDataStorageLocation" + "(" + exportDataStorageLocationGet() + ")");
                }
                if (logging.getInstance().pminReady()) {
                    logging.getInstance().pmin(CURRENT_CLASS_NAME, "dump", "exportFilename" + "(" + exportFilenameGet() + ")");
                }
                if (logging.getInstance().pminReady()) {
                    logging.getInstance().pmin(CURRENT_CLASS_NAME, "dump", "exportDataFormat" + "(" + exportDataFormatGet() + ")");
                }
            }

            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(CURRENT_CLASS_NAME, "dump", "interactiveReport" + "(" + interactiveReport + ")");
            }
            // Only the upper bound is checked, so values past the end print as unknown.
            if (idTypeGet() < ReportConstants.idTypeNames.length) {
                if (logging.getInstance().pminReady()) {
                    logging.getInstance().pmin(CURRENT_CLASS_NAME, "dump", "idType" + "(" + ReportConstants.idTypeNames[idTypeGet()] + ")");
                }
            } else {
                if (logging.getInstance().pminReady()) {
                    logging.getInstance().pmin(CURRENT_CLASS_NAME, "dump", "idType" + "(UNKNOWN)");
                }
            }
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(CURRENT_CLASS_NAME, "dump", "anonymousIds" + "(" + anonymousIdsGet() + ")");
            }
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(CURRENT_CLASS_NAME, "dump", "thresholdingForThisReport" + "(" + thresholdingForThisReportGet() + ")");
            }
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(CURRENT_CLASS_NAME, "dump", "logfileConfiguration" + "(" + logfileConfigurationGet() + ")");
            }
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(CURRENT_CLASS_NAME, "dump", "visitsForThisReport" + "(" + isVisitsForThisReportSelected() + ")");
            }
            if (   !requestTypeGet().equals(IMPORT_DATA)
                && !requestTypeGet().equals(EXPORT_DATA)) {
                // At most one style line prints; a urlDetails value outside the three codes prints
                // none.
                if (isUrlStyleSingle()) {
                    if (logging.getInstance().pminReady()) {
                        logging.getInstance().pmin(CURRENT_CLASS_NAME, "dump", "isUrlStyleSingle" + "(" + isUrlStyleSingle() + ")");
                    }
                } else if (isUrlStyleFullUrls()) {
                    if (logging.getInstance().pminReady()) {
                        logging.getInstance().pmin(CURRENT_CLASS_NAME, "dump", "isUrlStyleFullUrls" + "(" + isUrlStyleFullUrls() + ")");
                    }
                } else if (isUrlStyleText()) {
                    if (logging.getInstance().pminReady()) {
                        logging.getInstance().pmin(CURRENT_CLASS_NAME, "dump", "isUrlStyleText" + "(" + isUrlStyleText() + ")");
                    }
                }
            }
            if (cfg != null) {
                if (logging.getInstance().pminReady()) {
                    logging.getInstance().pmin(CURRENT_CLASS_NAME, "dump", "is xml feature on" + "(" + cfg.isImportedDataEnabled() + ")");
                }
            }
            // A null filter is logged as none selected, not skipped.
            if (timeframeFilter == null) {
                if (logging.getInstance().pminReady()) {
                    logging.getInstance().pmin(CURRENT_CLASS_NAME, "dump", "timeframeFilter" + "(none selected)");
                }
            } else {
                if (logging.getInstance().pminReady()) {
                    logging.getInstance().pmin(CURRENT_CLASS_NAME, "dump", "timeframeFilter" + "(" + timeframeFilter.toProfiler() + ")");
                }
            }
        } catch (Exception e) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "dump", e);
            }
        }
        if (retrieval) {
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(CURRENT_CLASS_NAME, "dump", "---------- " + "retrieval" + " ----------");
            }
        } else {
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(CURRENT_CLASS_NAME, "dump", "---------- " + "CURRENT "+ requestTypeGet() + " REQUEST ----------");
            }
        }
    }

    public void setFrequencyToCustom() {
        frequencySet("customtimeframe");
    }

    /**
     * The default is true. Only "false" in any case, or a value ReportConstants.isFalseValue
     * accepts, gives false; null, "EMPTY" and unknown text give true.
     */
    public void visitsForThisReportSet(String visits) {
        if (visits == null) {
            visitsForThisReport = true;
        } else if (visits.equals("EMPTY")) {
            visitsForThisReport = true;
        } else if (visits.equalsIgnoreCase("true")) {
            visitsForThisReport = true;
        } else if (visits.equalsIgnoreCase("false")) {
            visitsForThisReport = false;
        } else if (ReportConstants.isFalseValue(visits)) {
            visitsForThisReport = false;
        } else {
            visitsForThisReport = true;
        }
    }

    @Override
    public String getEmailBody() {
        String methodName = "getEmailBody";
        StringBuffer sb = new StringBuffer();
        if (!requestTypeGet().equals(IMPORT_DATA)) {

            sb.append("\n");
            sb.append("\n");

            sb.append("Requested by:       ").append(identityGet()).append("\n");
            if (requestTypeGet().equals(MANUAL_REPORT)) {
                sb.append("Request type:       ").append("Manual Report").append("\n");
            } else if (requestTypeGet().equals(MANUAL_REPORT_SAMPLE)) {
                sb.append("Request type:       ").append("Sample Manual Report").append("\n");
            } else if (requestTypeGet().equals(SCHEDULED_REPORT)) {
                sb.append("Request type:       ").append("Schedule Report").append("\n");
            } else if (requestTypeGet().equals(IMPORT_DATA)) {
                sb.append("Request type:       ").append("Import Data").append("\n");
            } else if (requestTypeGet().equals(EXPORT_DATA)) {
                sb.append("Request type:       ").append("Export Data").append("\n");
            }
            sb.append("Server:             ").append(serverAliasNameGet()).append("\n");

            if (!requestTypeGet().equals(EXPORT_DATA)) {
                sb.append("Type of Report:     ").append(utilReportTypes.reportTypeArray[typeOfReportIndexGet()]).append("\n");
                sb.append("Report Delivery:    ").append(ReportDeliveryOptions.labelForCode(howToReceiveReportGet())).append("\n");
                sb.append("Report Type:        ");
                if (interactiveReport) {
                    sb.append("Interactive");
                } else {
                    sb.append("Read-Only");
                }
                sb.append("\n");
            }
            
            if (   frequency != null
                && frequency.equals("customtimeframe")) {

                sb.append("Starting:           ").append(LogDateUtil.formatDateTimeWithWeekday(startDateTimeGet())).append("\n");
                sb.append("Ending:             ").append(LogDateUtil.formatDateTimeWithWeekday(stopDateTimeGet())).append("\n");
            }
            // Group and id lists wrap after every fifth entry when more follow, with a 20-space
            // indent under the values; other entries are separated by a comma and a space. Seven
            // groups give g1 to g5 on the first line and g6, g7 on the next.
            if (utilReportTypes.isGroupsAndIdsTypeOfReport(typeOfReportIndexGet())) {
                if (!selectedGroupsGet().isEmpty()) {
                    sb.append("Selected Groups:    ");
                    Iterator i = selectedGroupsGet().iterator();
                    int printCount = 0;
                    while (i.hasNext()) {
                        String group = (String) i.next();
                        // Group keys are shown as names through TextUtil.getGroupNameForKey; ids
                        // are printed as stored.
                        sb.append(TextUtil.getGroupNameForKey(group));
                        printCount++;
                        if ((printCount % 5) == 0 && i.hasNext()) {
                            sb.append("\n");
                            sb.append("                    ");
                        } else if (printCount < selectedGroupsGet().size()) {
                            sb.append(", ");
                        }
                    }
                    if (printCount > 0) {
                        sb.append("\n");
                    }
                }

                if (!selectedIdsGet().isEmpty()) {
                    sb.append("Selected IDs:       ");
                    Iterator i = selectedIdsGet().iterator();
                    int printCount = 0;
                    while (i.hasNext()) {
                        String id = (String) i.next();
                        sb.append(id);
                        printCount++;
                        if ((printCount % 5) == 0 && i.hasNext()) {
                            sb.append("\n");
                            sb.append("                    ");
                        } else if (printCount < selectedIdsGet().size()) {
                            sb.append(", ");
                        }
                    }
                    if (printCount > 0) {
                        sb.append("\n");
                    }
                }
            }
            // The section is skipped when the set is empty, or when its only element is the empty
            // string.
            if (   utilReportTypes.isCategorySelectionTypeOfReport(typeOfReportIndexGet())
                && !selectedCategoriesGet().isEmpty()
                && (   selectedCategoriesGet().size() != 1
                    || !selectedCategoriesGet().contains(""))) {
                sb.append("Selected Categories:");
                Iterator iterator = selectedCategoriesGet().iterator();
                int printCount = 0;
                while (iterator.hasNext()) {
                    String category = (String)iterator.next();
                    sb.append(category);
                    printCount++;
                    if ((printCount % 5) == 0 && iterator.hasNext()) {
                        sb.append("\n");
                        sb.append("                    ");
                    } else if (printCount < selectedCategoriesGet().size()) {
                        sb.append(", ");
                    }
                }
                if (printCount > 0) {
                    sb.append("\n");
                }
            }
            // Here printCount counts separators, raised only when another URL follows. For six
            // URLs the fifth separator turns into the line break, which gives the same
            // five-per-line layout as the lists above.
            if (!selectedUrlsGet().isEmpty()) {
                sb.append("Selected URLs:      ");
                int printCount = 0;
                Iterator iterator = selectedUrls.iterator();
                while (iterator.hasNext()) {
                    UrlPattern current = (UrlPattern)iterator.next();
                    sb.append(current.toString());
                    if (iterator.hasNext()) {
                        printCount++;
                        if ((printCount % 5) == 0) {
                            sb.append("\n");
                            sb.append("                    ");
                        } else if (printCount < selectedUrls.size()) {
                            sb.append(", ");
                        }
                    }
                }
                sb.append("\n");
            }

            if (requestTypeGet().equals(EXPORT_DATA)) {
                sb.append("Export Storage:     ").append(exportDataStorageLocationGet()).append("\n");
                sb.append("Export Filename:    ").append(exportFilenameGet()).append("\n");
                sb.append("Export Format:      ").append(exportDataFormatGet()).append("\n");
            }
            // Shows unknown for idType values past the end of the names array.
            if (utilReportTypes.isIdTypeTypeOfReport(typeOfReportIndexGet())) {
                if (idTypeGet() < ReportConstants.idTypeNames.length) {
                    sb.append("ID Type:            ").append(ReportConstants.idTypeNames[idTypeGet()]).append("\n");
                } else {
                    sb.append("ID Type:            ").append("Unknown").append("\n");
                }
            }
            if (anonymousIdsGet()) {
                sb.append("Id Presentation:    ").append("Anonymous IDs").append("\n");
            }
            if (!requestTypeGet().equals(EXPORT_DATA)) {
                if (utilReportTypes.isThresholdingTypeOfReport(typeOfReportIndexGet())) {
                    sb.append("Abuse Thresholding: ").append(thresholdingForThisReportGet()).append("\n");
                }
            }
            sb.append("Log Configuration:  ").append(logfileConfigurationGet()).append("\n");
            if (utilReportTypes.isHitsOrVisitsTypeOfReport(typeOfReportIndexGet())) {
                sb.append("Hits-Visits:        ");
                if (isVisitsForThisReportSelected()) {
                    sb.append("Visits Only (does not include jpg, gif, etc.)");
                } else {
                    sb.append("All Hits (includes all URLs)");
                }
                sb.append("\n");
            }
            if (!requestTypeGet().equals(EXPORT_DATA)) {
                if (utilReportTypes.isHitsOrVisitsTypeOfReport(typeOfReportIndexGet())) {
                    sb.append("URL Details:        ");
                    if (isUrlStyleSingle()) {
                        sb.append("Single line URL");
                    } else if (isUrlStyleFullUrls()) {
                        sb.append("Full URLs (wrapped when necessary)");
                    } else if (isUrlStyleText()) {
                        sb.append("Text");
                    }
                    sb.append("\n");
                }
                // Without cfg neither data source line prints. The label shows which source is in
                // use, and the value printed is the flag itself.
                if (cfg != null) {
                    if (cfg.isImportedDataEnabled()) {
                        sb.append("Using Import Data:  ").append(cfg.isImportedDataEnabled()).append("\n");
                    } else {
                        sb.append("Using Raw Log Data: ").append(cfg.isImportedDataEnabled()).append("\n");
                    }
                }
            }
        }
        return sb.toString();
    }

    public void anonymousIdsSet(String byTrueOrFalse) {
        // Only "true", ignoring case, enables anonymous ids. The argument must not be null.
        anonymousIds = (byTrueOrFalse.equalsIgnoreCase("true")) ? true : false;
    }
    /*--------------------------------------------------------*\
	Set methods
    \*--------------------------------------------------------*/
    
    public void anonymousIdsSet(boolean anonymous) {
        anonymousIds = anonymous;
    }

    public void importDataSet() {
        // Switching to import also clears the group and id lists. exportDataSet below changes only
        // the type.
        requestType = IMPORT_DATA;
        reset("2");
    }

    public void exportDataSet() {
        requestType = EXPORT_DATA;
    }

    public void notifyEmailAddressSet(String address) {
        notifyEmailAddress = address;
    }

    public void howToReceiveReportSet(String option) {
        // Falls back to 0 when the text does not parse.
        howToReceiveReport = NumberUtil.parseOrDefault(0, option);
    }

    public void howToReceiveReportSet(int option) {
        howToReceiveReport = option;
    }


    public void identityEmailAddressSet(String emailAddress) {
        identityEmailAddress = emailAddress;
    }

    public void identitySaveDirectorySet(String location) {
        identitySaveDirectory = location;
    }

    public void identitySet(String user) {
        identity = user;
    }

    public void interactiveReportSet(boolean interactive) {
        interactiveReport = interactive;
    }

    public void interactiveReportSet(String interactive) {
        // Only "true", ignoring case, gives true. The argument must not be null.
        interactiveReport = interactive.equalsIgnoreCase("true") ? true : false;
    }

    public void idTypeSet(String type) {
        // Falls back to 0 when the text does not parse.
        idType = NumberUtil.parseOrDefault(0, type);
    }

    public void idTypeSet(int type) {
        idType = type;
    }

    public void manualReportSet() {
        requestType = MANUAL_REPORT;
        reset("4");
    }

    public void jettyInterfaceSet() {
        jettyInterface = true;
    }
    public void manualReportSampleSet() {
        requestType = MANUAL_REPORT_SAMPLE;
        reset("5");
    }

    public void otherEmailAddressSet(String emailAddress) {
        otherEmailAddress = emailAddress;
    }

    public void reportDeliverySet(String option) {
        reportDelivery = option;
    }

    public void reportFilenameSet(String fileName) {
        reportFilename = fileName;
    }

    public void requestTypeSet(String requestType) {
        this.requestType = requestType;
    }

    public void reportUrlsAddAll(Collection<String> toAdd) {
        // Appends without removing duplicates.
        reportUrls.addAll(toAdd);
    }

    public void reportUrlsAdd(String value) {
        reportUrls.add(value);
    }

    /**
     * Joins the parts with "--": ("/a", "Home", "index") gives "/a--Home--index". reportUrlsMapGet
     * splits on the same separator and reads three tokens, so a part that contains "--" shifts the
     * tokens.
     */
    public void reportUrlsAdd(String url, String title, String urlName) {
        StringBuffer sb = new StringBuffer();
        String separator = "--";
        sb.append(url).append(separator);
        sb.append(title).append(separator);
        sb.append(urlName);
        reportUrls.add(sb.toString());
    }

    /**
     * Groups entries by URL, then by title, in TreeMaps sorted by key. A later entry with the same
     * URL and title replaces the earlier name, so "/a--T--x" then "/a--T--y" gives {/a={T=y}}.
     * Every entry must split into at least three tokens.
     */
    public Map<String, Map<String,String>> reportUrlsMapGet() {
        Map<String,Map<String,String>>  urlMap = new TreeMap<String, Map<String,String>>();
        Map<String,String> nestedMap;
        String virtual;
        String title;
        String urlName;
        for (String value : reportUrls) {
            String[] tokens = value.split("--");
            virtual = tokens[0];
            title = tokens[1];
            urlName = tokens[2];
            nestedMap = urlMap.get(virtual);
            if (nestedMap == null) {
                nestedMap = new TreeMap<String, String>();
                urlMap.put(virtual, nestedMap);
            }
            nestedMap.put(title, urlName);
        }
        return urlMap;
    }

    public void selectedCategoriesSet(String categories) {
        // Stores the split result directly; unlike the Set overload, empty input gets no default
        // categories.
        selectedCategories = StringUtil.splitToSet(categories, ",");
    }

    public void selectedGroupsAdd(String group) {
        selectedGroups.add(group.replace("\\", "\\\\"));
    }

    public void selectedGroupsSet(List<String> groups) {
        // Copies into a new list. A null argument leaves the selection empty.
        selectedGroups = new ArrayList<String>();
        if (groups != null) {
            selectedGroups.addAll(groups);
        }
    }

    public void selectedIdsAdd(String id) {
        // Doubles each backslash in the same way as selectedGroupsAdd.
        selectedIds.add(id.replace("\\", "\\\\"));
    }

    public void selectedIdsSet(List<String> ids) {
        selectedIds = new ArrayList<String>();
        if (ids != null) {
            selectedIds.addAll(ids);
        }
    }

    public void setSelectedUrls(Set<String> resultSet) {
        // Replaces the set, so a set taken earlier from selectedUrlsGet or shared through
        // selectedUrlsSet(Set) is no longer this object's. The input must not be null.
        selectedUrls = new HashSet<UrlPattern>();
        for (String current : resultSet) {
            UrlPattern newEntry = null;
            // The asterisks choose the mode code: "*abc*" gives ("abc", 0), "*abc" gives ("abc",
            // 1), "abc*" gives ("abc", -1) and "abc" gives ("abc", 2), each normalized first. A
            // lone "*" fails the length test and takes the second branch with an empty remainder.
            if (current.length() > 1 && current.startsWith("*") && current.endsWith("*")) {
                newEntry = new UrlPattern(StringUtil.normalizeUrl(current.substring(1, current.length() - 1)), 0);
            } else if (current.startsWith("*")) {
                newEntry = new UrlPattern(StringUtil.normalizeUrl(current.substring(1)), 1);
            } else if (current.endsWith("*")) {
                newEntry = new UrlPattern(StringUtil.normalizeUrl(current.substring(0, current.length() - 1)), -1);
            } else{
                newEntry = new UrlPattern(StringUtil.normalizeUrl(current), 2);
            }
            if (logging.getInstance().pdebugReady()) {
                // Logs the whole input set once for each entry converted.
                logging.getInstance().pdebug(CURRENT_CLASS_NAME, "setSelectedUrls", "Storing(" + resultSet + ") as (" + newEntry.toString() + ")");
            }
            ((Set) selectedUrls).add(newEntry);
        }
    }

    public void serverAliasNameSet(String serverAliasName) {
        this.serverAliasName = serverAliasName;
    }

    public void serverDnsNameSet(String name) {
        serverDnsName = name;
    }

    public void serverPortSet(int port) {
        serverPort = port;
    }

    public void scheduledReportSet() {
        // Switching to a scheduled report also clears the group and id lists.
        requestType = SCHEDULED_REPORT;
        reset("6");
    }

    public void frequencySet(String intervalName) {
        frequency = intervalName;
    }

    public void startDateTimeSet(String dateTime) {
        // Falls back to -1, which means unset, when the text does not parse.
        startDateTime = NumberUtil.parseLongOrDefault(-1L, dateTime);
    }

    public void stopDateTimeSet(String dateTime) {
        stopDateTime = NumberUtil.parseLongOrDefault(-1L, dateTime);
    }
    
    public void startDateTimeSet(long dateTime) {
        startDateTime = dateTime;
    }

    public void stopDateTimeSet(long dateTime) {
        stopDateTime = dateTime;
    }
    
    public void thresholdingForThisReportSet(String setting) {
        // Any text that starts with the yes label, ignoring case, turns thresholding on, which
        // matches what toXml writes. The argument must not be null.
        thresholdingForThisReport = setting.toLowerCase().startsWith(ReportConstants.yesLabel().toLowerCase());
    }

    public void logfileConfigurationSet(String xmlLog) {
        logfileConfiguration = xmlLog;
    }

    public void typeOfReportIndexSet(String toIndex) {
        // Falls back to 0 when the text does not parse, not to the -1 the field starts with.
        typeOfReportIndex = NumberUtil.parseOrDefault(0, toIndex);
    }

    public void typeOfReportIndexSet(int toIndex) {
        typeOfReportIndex = toIndex;
    }

    public void utilLogfileDataSet(DataRecord uld) {
        // Stores the record by reference. completeVerificationCheck later updates this same
        // record.
        this.uld = uld;
    }

    public void visitsForThisReportSet(int hitsOrVisits) {
        // Visits are on unless ReportConstants.isAllHits accepts the code.
        visitsForThisReport = ReportConstants.isAllHits(hitsOrVisits) ? false : true;
    }

    public void dateTimeStampSet(long stamp) {
        dateTimeStamp = stamp;
    }

    public void reportIdSet(long id) {
        reportId = id;
    }

    public void hourSet(int value) {
        hour = value;
    }

    /**
     * Stores any integer. A value outside the three codes makes every isUrlStyle method false, so
     * the email body shows an empty URL detail line.
     */
    public void urlDetailsSet(int style) {
        urlDetails = style;
        if (style == URL_DETAILS_FULL_URLS) {
            urlDetails = style;
        } else if (style == URL_DETAILS_TEXT) {
            urlDetails = style;
        }
    }

    public void urlDetailsSet(String style) {
        // Text that does not parse falls back to single.
        int val = NumberUtil.parseOrDefault(URL_DETAILS_SINGLE, style);
        urlDetailsSet(val);
    }

    public void urlDetailsSetSingle() {
        urlDetails = URL_DETAILS_SINGLE;
    }

    public void urlDetailsSetFullUrl() {
        urlDetails = URL_DETAILS_FULL_URLS;
    }

    public void urlDetailsSetText() {
        urlDetails = URL_DETAILS_TEXT;
    }

    public void exportDataStorageLocationSet(String location) {
        exportDataStorageLocation = location;
    }

    public void exportFilenameSet(String filename) {
        exportFilename = filename;
    }

    public void exportDataFormatSet(String format) {
        exportDataFormat = format;
    }

    public void timeframeFilterSet(timeframeFilterData filter) {
        timeframeFilter = filter;
    }
    
    public void timeframeFilterNameSet(String name) {
        // Looks the filter up by name, the form that toXml writes.
        timeframeFilter = TimeframeFilters.getInstance().findByName(name);
    }
    
    /*--------------------------------------------------------*\
	Get methods
    \*--------------------------------------------------------*/
    
    public boolean anonymousIdsGet() {
        return anonymousIds;
    }

    public int howToReceiveReportGet() {
        return howToReceiveReport;
    }

    public String identityEmailAddressGet() {
        return identityEmailAddress;
    }

    public String identityGet() {
        return identity;
    }

    public String identitySaveDirectoryGet() {
        return identitySaveDirectory;
    }

    public int idTypeGet() {
        return idType;
    }

    public boolean interactiveReportGet() {
        return interactiveReport;
    }

    public String manualReportSampleGet() {
        return MANUAL_REPORT_SAMPLE;
    }

    public String otherEmailAddressGet() {
        return otherEmailAddress;
    }

    public String reportDeliveryGet() {
        return reportDelivery;
    }

    public String reportFilenameGet() {
        return reportFilename;
    }

    public List<String> reportUrlsGet() {
        // Returns the live list; changes made through it change this request.
        return reportUrls;
    }

    public String requestTypeGet() {
        return requestType;
    }

    public boolean jettyInterfaceGet() {
        return jettyInterface;
    }

    public Set<String> selectedCategoriesGet() {
        // Returns the live set, which may be null before any category setter runs.
        return selectedCategories;
    }

    public Set<UrlPattern> selectedUrlsGet() {
        // Returns the live set, which setSelectedUrls may later replace.
        return (Set<UrlPattern>)(Set)selectedUrls;
    }

    public List<String> selectedGroupsGet() {
        // Returns the live list; reset and selectedGroupsSet swap in a new one.
        return selectedGroups;
    }

    public List<String> selectedIdsGet() {
        return selectedIds;
    }

    public String serverAliasNameGet() {
        return serverAliasName;
    }
    
    public String serverDnsNameGet() {
        return serverDnsName;
    }
    
    public int serverPortGet() {
        return serverPort;
    }
    
    public String frequencyGet() {
        return frequency;
    }

    public long startDateTimeGet() {
        return startDateTime;
    }

    public long stopDateTimeGet() {
        return stopDateTime;
    }
    
    public String thresholdingForThisReportGet() {
        // Converts the flag to the yes or no label from ReportConstants.
        return  (isThresholdingForThisReportEnabled()) ? ReportConstants.yesLabel() : ReportConstants.noLabel();
    }

    public String logfileConfigurationGet() {
        return logfileConfiguration;
    }

    public int typeOfReportIndexGet() {
        return typeOfReportIndex;
    }

    public DataRecord  utilLogfileDataGet() {
        return uld;
    }

    public long dateTimeStampGet() {
        return dateTimeStamp;
    }

    public long reportIdGet() {
        return reportId;
    }

    public int hourGet() {
        return hour;
    }

    public int urlDetailsGet() {
        return urlDetails;

    }

    public String exportDataStorageLocationGet() {
        return exportDataStorageLocation;
    }
    public String exportFilenameGet() {
        return exportFilename;
    }
    public String exportDataFormatGet() {
        return exportDataFormat;
    }

    public String notifyEmailAddressGet() {
        return notifyEmailAddress;
    }

    public int previousReportTypeIndexGet() {
        // Stays -1 unless selectedCategoriesSet has filled in default categories.
        return previousReportTypeIndex;
    }

    public timeframeFilterData timeframeFilterGet() {
        return timeframeFilter;
    }
    
    /*--------------------------------------------------------*\
	boolean methods
    \*--------------------------------------------------------*/
    
    public boolean isThresholdingForThisReportEnabled() {
        return thresholdingForThisReport;
    }

    public boolean isVisitsForThisReportSelected() {
        return visitsForThisReport;
    }

    public boolean isUrlStyleSingle() {
        return (urlDetailsGet() == URL_DETAILS_SINGLE) ? true : false;
    }

    public boolean isUrlStyleFullUrls() {
        return (urlDetailsGet() == URL_DETAILS_FULL_URLS) ? true : false;
    }

    public boolean isUrlStyleText() {
        return (urlDetailsGet() == URL_DETAILS_TEXT) ? true : false;
    }
    
    public boolean isJettyInterface() {
        return jettyInterface;
    }
}
