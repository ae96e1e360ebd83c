/*
 * Imports one log file into an archive file opened through warFileHandler, writing per-record XML
 * into "low" archive files and per-period category totals into one "high" archive file.
 * rawLogsToXml2 drives the run. It copies the stored archive to a temp name and opens a handler on
 * that copy. It hands control to parseSingleLogfile for text and database sources or to
 * parseXmlLogfile for XML sources, and renames the temp file over the stored one only when parsing
 * returned true. While parsing, isEnabled and appendToLowBuffer gather record XML in memory; at
 * each period boundary updateDiskBufferHigh and updateDiskBufferLow move buffered entries into
 * RecordFile objects, and the flush methods write them once the byte limit is passed, with
 * finalFlushToDisk pushing out the rest after the last record. The buffers and file-name sets are
 * static and shared by every instance, while the byte and write counters belong to each instance.
 */
package unnamed;

import java.io.FileInputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

import wc.cf.server.cfsCfgMaster;
import wc.utils.jobqueue.jobQueue;
import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;
import wc.utils.utilProductPaths;
import wc.utils.utilReportTypes;
import wc.utils.war.warFileHandler;

/**
 * Relies on fields inherited from LogfileQuery: dataSource holds the log being imported,
 * diskBuffer is the parser returned by dataSource.getParser(), recordHandler is the SAX content
 * handler, and pendingItems supplies the arguments for job monitor messages.
 */
public class QueryLogsImporter extends LogfileQuery
{
    private static final String QUERY_TAG = "queryLogsImport";

    /**
     * Maps the single key "high" to the HourlyArchiveEntry that fillHighBuffer fills with group
     * and category totals; updateDiskBufferHigh replaces it with an empty map after moving the
     * entry on.
     */
    private static ReportDataMap highBuffer = null;
    /**
     * Maps an archive path to the RecordFile holding high-level XML that waits to be written;
     * flushHighToDisk replaces it with an empty map after every write pass.
     */
    private static ReportDataMap highFlushBuffer = null;
    /**
     * Archive paths already seen, so the XML header and root start are added only the first time a
     * path turns up, and then only when the archive does not already hold that file. It is static
     * and only grows, so paths stay in it across calls until a constructor replaces the set.
     */
    private static HashSet highFileNames = null;
    private int bufferThreshold = -1;
    /**
     * Counts of high-level RecordFile writes and bytes written; rawLogsToXml2 zeroes them at the
     * start of each import and resetState reports them.
     */
    private int highDiskWrites = -1;
    private long highDiskBytes = -1;
    /**
     * Byte count returned by the latest high-level writeTo; a negative value marks a failed write
     * and ends flushHighToDisk's loop.
     */
    private long lastHighFlushBytes = -1;
    /**
     * Characters of high-level XML built since the last high flush, added from the entry length in
     * fillHighBuffer and zeroed in flushHighToDisk.
     */
    private long highMemoryBytes = -1;

    /**
     * Maps the key "ip/user" to the HourlyArchiveEntry that gathers that pair's record XML until
     * updateDiskBufferLow moves it into lowFlushBuffer.
     */
    private static ReportDataMap lowBuffer = null;
    /**
     * Maps an archive path to the RecordFile holding low-level XML; entries stay here across
     * period boundaries and leave only when flushLowToDisk writes them and replaces the map.
     */
    private static ReportDataMap lowFlushBuffer = null;
    /**
     * Low-level counterpart of highFileNames: archive paths already seen, used so each low archive
     * file gets its XML header at most once per import.
     */
    private static HashSet lowFileNames = null;
    /**
     * Limit for buffered low-level XML in characters; exceedsLimit compares lowMemoryBytes against
     * it, and finalFlushToDisk lowers it to 1 to force the last write.
     */
    private int maxMemoryBytes = -1;
    /**
     * Counts of low-level RecordFile writes and bytes written, zeroed at each import by
     * rawLogsToXml2 and raised by flushLowToDisk and recordLowDiskWrite.
     */
    private int lowDiskWrites = -1;
    private long lowDiskBytes = -1;
    private long lastLowFlushBytes = -1;
    /**
     * Characters of record XML appended since the last flushLowToDisk. Moving entries from
     * lowBuffer into lowFlushBuffer does not lower it, so it measures everything still waiting for
     * disk.
     */
    private long lowMemoryBytes = -1;
    /**
     * Traffic label of the current record as passed to the record element; isEnabled turns a
     * two-space value into an empty string.
     */
    private String trafficLabel = "";
    /**
     * Category override for the current record's XML; isEnabled resets it to -99 before each
     * record and sets the denied or warned category, or -1 for unrated records.
     */
    private int altCategory = -99;

    private static final int FLAG_ENABLED = 0x1;

    /**
     * Handler on the temp archive file, created in rawLogsToXml2 before parsing and used by every
     * flush method and by the database writer.
     */
    private warFileHandler warHandler = null;
    /**
     * HTML font tags wrapped around flush summaries in the log output, blue for the high level and
     * orange for the low level.
     */
    private static final String BLUE_FONT_OPEN = "<FONT COLOR=blue>";
    private static final String FONT_CLOSE = "</FONT>";
    private static final String ORANGE_FONT_OPEN = "<FONT COLOR=#FF6600>";
    private static final String FONT_CLOSE_ALT = "</FONT>";

    /**
     * Database writer for parsed records; it exists only while the database is enabled and is
     * closed and set to null in the finally block of each parse method.
     */
    private RecordWriter dbWriter = null;

    /** Creates a new instance of QueryLogsImporter */
    public QueryLogsImporter(cfsCfgMaster serverConfigMgr)
    {
        // The config manager goes into a static field of QueryMaster, so every piece of code
        // reading QueryMaster.serverConfig sees the one passed here.
        QueryMaster.serverConfig = serverConfigMgr;

        // These buffers and sets are static, so each new instance replaces them for all instances;
        // getDefaultSize gives their starting capacity.
        this.highBuffer = new ReportDataMap(QueryMaster.serverConfig.getDefaultSize());
        this.highFlushBuffer = new ReportDataMap(QueryMaster.serverConfig.getDefaultSize());
        this.highFileNames = new HashSet<>(QueryMaster.serverConfig.getDefaultSize());
        // The memory counters are zeroed only here and in the flush methods; rawLogsToXml2 zeroes
        // just the disk counters at each import.
        this.highDiskWrites = 0;
        this.highDiskBytes = 0;
        this.lastHighFlushBytes = 0;
        this.highMemoryBytes = 0;

        this.lowBuffer = new ReportDataMap(QueryMaster.serverConfig.getDefaultSize());
        this.lowFlushBuffer = new ReportDataMap(QueryMaster.serverConfig.getDefaultSize());
        this.lowFileNames = new HashSet<>(QueryMaster.serverConfig.getDefaultSize());
        this.lowDiskWrites = 0;
        this.lowDiskBytes = 0;
        this.lastLowFlushBytes = 0;
        this.lowMemoryBytes = 0;

        //convert our megabyte setting to bytes
        this.maxMemoryBytes = (int) Math.min(Integer.MAX_VALUE, QueryMaster.serverConfig.getImportBufferMegabytes() * 1024L * 1024L);
        // The megabyte-to-byte product is long arithmetic. 64 MB gives 67,108,864 bytes and a
        // threshold of 6,710,886. Settings of 2048 or more are capped at the largest int value.
        // bufferThreshold is used only for the percentage in resetState.
        this.bufferThreshold = this.maxMemoryBytes / 10;
    }

    /**
    * Imports the current logfile of the query into the war file.
    */
    @Override
    public boolean rawLogsToXml2()
    {
        // Returns false when parsing or the final flush failed or an exception was thrown. Runs
        // that stop early for a missing source, equal start and stop times or no bytes to read
        // only set a status string and keep true.
        String FUNC = "rawLogsToXml";
        // flags becomes 1 for any reason to skip the import: no data source, start equal to stop,
        // or a recorded size of zero or less.
        int flags = 0;
        boolean status = true;

        try
        {
            //reset the since data was flushed to disk
            this.highDiskWrites = 0;
            this.highDiskBytes = 0;
            this.lowDiskWrites = 0;
            this.lowDiskBytes = 0;

            //always reset the web directory
            clearWebDirectory();

            //time this import
            Stopwatch sw = new Stopwatch();

            // The recordsRead field of the report settings is stamped with the current clock time
            // in milliseconds.
            QueryMaster.serverConfig.reportSettings.recordsRead = LogDateUtil.nowMillis();

            //########################################################
            // set up job monitoring.
            //########################################################
            ReportWriter.jobMonitor.reset(QueryMaster.serverConfig.reportSettings);
            // The first pending item is the English name of the report type, used as the argument
            // of message 10 in the job monitor entry added next.
            super.pendingItems[0] = utilReportTypes.getReportTypeInEnglish(QueryMaster.serverConfig.reportSettings.getReportType());
            ReportWriter.jobMonitor.addReportEntry(
                    QueryMaster.serverConfig.reportSettings.identityFullName,
                    QueryMaster.serverConfig.reportSettings.getReportType(),
                    QueryMaster.serverConfig.reportSettings.getPercentComplete(),
                    10, /*get msg 10, form the array */
                    super.pendingItems);

            //now update all params
            ReportWriter.jobMonitor.setMessageIndex(2);

            //########################################################
            //parse command parameters
            //########################################################
            this.dataSource = QueryMaster.serverConfig.reportSettings.logfileData;

            // Without a data source there is nothing to parse, and the run ends in the NO LOGFILES
            // status below.
            if (this.dataSource == null)
            {
                flags = 1;
                if (logging.getInstance().perrReady())
                    logging.getInstance().perr(QUERY_TAG, FUNC, "ERROR:utilLogfileData object is NULL.");
            }
            else
            {
                //from this point on we will use a parsing object
                //this is because we are importing or parsing a single log file
                this.diskBuffer = this.dataSource.getParser();

                //set the log file parse data
                if (!this.dataSource.setLogfileParseData())
                {
                    if (logging.getInstance().perrReady())
                        logging.getInstance().perr(QUERY_TAG, FUNC, "ERROR:setLogfileParseData for (" + this.dataSource.getFileName() + ")");

                    // A failed setLogfileParseData only logs and marks the source bad; the import
                    // still goes ahead unless the time check below sets flags.
                    this.dataSource.markBad();
                }

                //test the start and stop times
                if (this.dataSource.getStartTime() == this.dataSource.getStopTime())
                {
                    // A start time equal to the stop time also skips the import and leads to the
                    // NO LOGFILES status.
                    flags = 1;
                    if (logging.getInstance().perrReady())
                        logging.getInstance().perr(QUERY_TAG, FUNC, "ERROR:utilLogfileData object has the import start=stop.");
                }
            }

            if (flags != 0)
            {
                if (logging.getInstance().pminReady())
                    logging.getInstance().pmin(QUERY_TAG, FUNC, "ERROR:logs not found");
                QueryMaster.serverConfig.reportSettings.status = "NO LOGFILES";
            }
            else
            {
                new Stopwatch();

                //########################################################
                //get the total number of raw bytes to be read
                //########################################################
                ReportWriter.jobMonitor.setMessageIndex(3);

                // progressTotal is the source's recorded size; parseSingleLogfile divides
                // progressDone by it for the percentages and minProgress.
                QueryMaster.serverConfig.reportSettings.progressTotal = this.dataSource.getRecordedSize();

                cfsCfgMaster.xmgr.putConfiguredData();

                ReportWriter.jobMonitor.setMessageIndex(5);

                if (logging.getInstance().pminReady() == true)
                    logging.getInstance().pmin(QUERY_TAG, FUNC, "Total Raw Bytes For Import-> " + QueryMaster.serverConfig.reportSettings.progressTotal);

                //######################################################
                //Are there any raw bytes to be read?
                //######################################################
                if (QueryMaster.serverConfig.reportSettings.progressTotal <= 0)
                {
                    // An empty source is not treated as a failure: the status string is set, flags
                    // stops the import, and status stays true.
                    QueryMaster.serverConfig.reportSettings.status = "NO DATA";
                    if (logging.getInstance().pminReady())
                        logging.getInstance().pmin(QUERY_TAG, FUNC, "ERROR:" + QueryMaster.serverConfig.reportSettings.status);
                    flags = 1;
                }
                else
                {
                    if (logging.getInstance().pminReady())
                        logging.getInstance().pmin(QUERY_TAG, FUNC, "Total Bytes(" + QueryMaster.serverConfig.reportSettings.progressTotal + ")," +
                                "Update Percentage(" + QueryMaster.serverConfig.reportSettings.progressLimit + ")");
                }

                // Only logs when the data directory has less usable space than progressTotal; the
                // import goes on either way.
                reserveDiskSpace(QueryMaster.serverConfig.reportSettings.progressTotal);

                //########################################################
                // set up the SAX handler for processing the log files
                //########################################################
                super.recordHandler = new LogsContentHandler(this);

                // This stopwatch times the parse and rename steps for the "imported in" messages,
                // while sw above times the whole method for the final summary.
                Stopwatch stopwatch = new Stopwatch();
                stopwatch.start();
                // flags may have been set by the empty-source check above, so this guard skips the
                // import when progressTotal is zero or less; the data source is known to be set
                // here.
                if (flags == 0 && this.dataSource != null)
                {
                    String currentLogFile = this.dataSource.getFileName();
                    // skipBytes from the source header is only logged in this method.
                    long currentLogfileSkip = this.dataSource.getHeader().skipBytes;

                    if (logging.getInstance().pminReady())
                        logging.getInstance().pmin(QUERY_TAG, FUNC, "currentLogFile(" + currentLogFile + ")");
                    if (logging.getInstance().pminReady())
                        logging.getInstance().pmin(QUERY_TAG, FUNC, "currentLogfileSkip(" + currentLogfileSkip + ")");

                    diskBuffer.open(this.dataSource);

                    String fqWarFileName = utilProductPaths.createXmlCfgPath(
                            this.dataSource.getUid(),
                            QueryMaster.serverConfig.getDataDirectory(),
                            this.dataSource.getWarName()
                    );
                    if (logging.getInstance().pdebugReady())
                        logging.getInstance().pdebug(QUERY_TAG, FUNC, "War file name (" + fqWarFileName + ")");

                    //########################
                    // Create the Temp War File name for appending imported data
                    //########################
                    String tempWarFileName = FileUtil.toTempName(fqWarFileName);
                    // The archive's parent folders are created first so the temp copy and the
                    // later rename have a folder to land in.
                    new java.io.File(fqWarFileName).getParentFile().mkdirs();

                    //make sure we don't have any remnants of a previous import session
                    if (!FileUtil.delete(tempWarFileName))
                    {
                        if (logging.getInstance().perrReady())
                            logging.getInstance().perr(QUERY_TAG, FUNC, "ERROR:delete previous temp war file failed");
                    }

                    //########################
                    // Copy the war file from storage
                    //########################
                    if (FileUtil.exists(fqWarFileName))
                    {
                        // The stored war stays until the import succeeds; it is deleted just before
                        // openAuditFile renames the temp file over it. If the copy fails, the import
                        // stops with an exception and the stored war is left as it is.
                        if (!FileUtil.copyFile(fqWarFileName, tempWarFileName))
                        {
                            if (logging.getInstance().perrReady())
                                logging.getInstance().perr(QUERY_TAG, FUNC, "ERROR:unable to copy(" + fqWarFileName + ") to(" + tempWarFileName + ")");
                            throw new IOException("unable to copy(" + fqWarFileName + ") to(" + tempWarFileName + ")");
                        }
                    }

                    // Every flush method writes through this handler, so it must exist before
                    // either parse method runs; it points at the temp copy, not at the stored
                    // archive. Text and database sources go to parseSingleLogfile, XML sources to
                    // parseXmlLogfile.
                    this.warHandler = new warFileHandler(tempWarFileName);

                    //########################################################
                    // Start the parsing
                    //########################################################
                    if (!this.dataSource.isXml())
                        status = parseSingleLogfile();
                    else
                        status = parseXmlLogfile();

                    //############################
                    // Close our war file for processing
                    //############################
                    this.warHandler.close();

                    // The stored archive is replaced only when parsing returned true and the job
                    // monitor is not busy; otherwise it stays as it was, and the next import
                    // deletes the leftover temp file before copying.
                    if (status && !ReportWriter.jobMonitor.isBusyState())
                    {
                        /**
                        * Rename the war file.
                        */
                        if (FileUtil.exists(fqWarFileName) && !FileUtil.delete(fqWarFileName))
                        {
                            if (logging.getInstance().perrReady())
                                logging.getInstance().perr(QUERY_TAG, FUNC, "ERROR:copied to temp but unable to delete(" + fqWarFileName + ")");
                        }
                        // openAuditFile moves the temp name onto fqWarFileName. When the move
                        // fails the web directory is cleared, and the imported times below are
                        // still recorded.
                        if (!openAuditFile(fqWarFileName))
                        {
                            if (logging.getInstance().perrReady())
                                logging.getInstance().perr(QUERY_TAG, FUNC, "ERROR:renaming temp war file, exit gracefully");

                            clearWebDirectory();
                        }
                        else
                        {
                            if (logging.getInstance().pmedReady())
                                logging.getInstance().pmed(QUERY_TAG, FUNC, "OK. war temp file renamed.");
                        }

                        // The imported times go to the config manager together with the born-on
                        // date from listhackInterface; only when that call succeeds are the worker
                        // parameters posted and the logfile list refreshed.
                        if (!cfsCfgMaster.xmgr.setImportedTimes(
                                this.dataSource,
                                listhackInterface.getInstance().getBornOnDate(),
                                this.dataSource.getStartTime(),
                                this.dataSource.getStopTime(),
                                LogDateUtil.nowMillis()))
                        {
                            if (logging.getInstance().perrReady() == true)
                                logging.getInstance().perr(QUERY_TAG, FUNC, "ERROR:the import data manager was unable to set the imported times for(" +
                                        this.dataSource.getFileName() + ")");
                        }
                        else
                        {
                            //##########################
                            // Post the import and set the imported times
                            //##########################
                            ReportWriter.workerHandler.params.put("logfile", this.dataSource.getFileName());
                            ReportWriter.workerHandler.params.put(
                                    "importStartTime",
                                    "" + this.dataSource.getImportStartTime());
                            ReportWriter.workerHandler.params.put(
                                    "importStopTime",
                                    "" + this.dataSource.getImportStopTime());
                            ReportWriter.workerHandler.params.put(
                                    "dateImported",
                                    "" + this.dataSource.getImportDate());

                            // The configuration is saved again after the worker parameters are
                            // posted, then the logfile list for this uid is refreshed.
                            cfsCfgMaster.xmgr.putConfiguredData();

                            //reset the logfile list
                            cfsCfgMaster.xmgr.getXmlLogfiles(
                                    this.dataSource.getUid()).updateLogfilesInformation(null);

                            // markUnchanged runs on the success path here and on the failure and
                            // cancel path below.
                            this.dataSource.markUnchanged();

                            if (logging.getInstance().pmedReady() == true)
                                logging.getInstance().pmed(QUERY_TAG, FUNC, "the import data manager set the imported times for(" + this.dataSource.getFileName() + ")");
                        }
                    }
                    else
                    {
                        // status false means parsing or flushing failed; status true reaching this
                        // branch means the job monitor reported busy, which is logged as a cancel.
                        if (status == false)
                        {
                            if (logging.getInstance().perrReady() == true)
                                logging.getInstance().perr(QUERY_TAG, FUNC, "ERROR:problems:lets exiting gracefully for(" + this.dataSource.getFileName() + ")");
                        }
                        else
                        {
                            if (logging.getInstance().pminReady() == true)
                                logging.getInstance().pmin(QUERY_TAG, FUNC, "Cancelling:lets exiting gracefully for(" + this.dataSource.getFileName() + ")");
                        }

                        clearWebDirectory();

                        // The source's import times are reset before it is marked unchanged, so a
                        // failed or cancelled run records no times for it.
                        this.dataSource.resetImportTimes();
                        this.dataSource.markUnchanged();
                    }

                    /**
                    * Prepare our status messages to the user.
                    */
                    if (ReportWriter.jobMonitor.isIdle())
                    {
                        // isIdle true here means the run was not stopped through the job monitor,
                        // so a completion message with the parse time is logged and sent as a
                        // system event.
                        if (logging.getInstance().pminReady() == true)
                            logging.getInstance().pmin(QUERY_TAG, FUNC, "log(" + this.dataSource.getFileName() + "),imported in " + stopwatch.elapsed());
                        loggingEvent.system("log(" + this.dataSource.getFileName() + "),imported in " + stopwatch.elapsed());
                    }
                    else
                    {
                        if (logging.getInstance().pminReady() == true)
                            logging.getInstance().pmin(QUERY_TAG, FUNC, "CANCELLED import of log (" + this.dataSource.getFileName() + ")");
                        loggingEvent.system("cancelled log(" + this.dataSource.getFileName() + ")");
                    }
                } //end if null

                //dump the final summary to disk
                if (ReportWriter.jobMonitor.isIdle())
                {
                    // The unused-record summary is dumped and the elapsed time updated only when
                    // the job monitor is idle.
                    QueryMaster.serverConfig.reportSettings.processor.dumpRecordsNotUsed();
                    ReportWriter.jobMonitor.updateElapsedTime();
                }

                // profilerDump acts only for a positive record count, so this call with 0 logs
                // nothing.
                profilerDump(0L, FUNC, "", status);

                //a final status dump
                if (logging.getInstance().pminReady() == true)
                    logging.getInstance().pmin(QUERY_TAG, FUNC,
                            "->Total Time Importing Data:ms(" + sw.elapsed() + "),clock(" + QueryMaster.serverConfig.reportSettings.elapsedTime + ")," +
                            "bytes(" + QueryMaster.serverConfig.reportSettings.progressTotal + ")");
            } //end check of errors
        }
        catch (Exception exc)
        {
            // Any exception from the steps above lands here: the failure is logged with its stack
            // trace, an error message is built, and it is mailed when email is enabled.
            status = false;

            loggingEvent.systemError("log(" + this.dataSource.getFileName() + ") failed to be imported");

            //dump the error trace
            if (logging.getInstance().perrReady())
                logging.getInstance().perrStackTrace(QUERY_TAG, FUNC, exc);

            StringBuffer emailBuf = new StringBuffer();
            StringBuffer subjectBuf = new StringBuffer();

            // The server name prefixes the subject only when that option is on and the name
            // differs from the vendor name joined to the product name with a space.
            if (QueryMaster.serverConfig.isServerNameInSubject())
            {
                String emailBaseName = QueryMaster.serverConfig.getServerName();

                if (!emailBaseName.equals(cfsCfgMaster.productInfo.getVendorName() + " " + cfsCfgMaster.productInfo.getProductName()))
                {
                    subjectBuf.append(QueryMaster.serverConfig.getServerName());
                    subjectBuf.append(": ");
                }
            }

            subjectBuf.append(cfsCfgMaster.productInfo.getProductTitle());
            subjectBuf.append(" : Import Data Error");
            emailBuf.append("\n");
            emailBuf.append("The Import Data Process failed for logfile: ");
            emailBuf.append(this.dataSource.getName());
            emailBuf.append(".");
            emailBuf.append("\n");
            emailBuf.append("Reason: ");
            emailBuf.append(exc.toString());
            emailBuf.append(". (Exact reason unknown.)");
            emailBuf.append("\n");
            emailBuf.append("Solution: ");
            emailBuf.append("Verify your Import Data and Logfile Storage devices are running properly.");
            emailBuf.append("\n");

            if (logging.getInstance().psapReady())
                logging.getInstance().psap(QUERY_TAG, FUNC, emailBuf.toString());

            if (QueryMaster.serverConfig.isEmailEnabled())
            {
                // The SMTP port is read from configuration, with 25 as the fallback passed to
                // NumberUtil.parseInt.
                EmailSender email = new EmailSender(NumberUtil.parseInt(25, QueryMaster.serverConfig.getSmtpPort()));

                // A user or password equal to NOT_SET is passed as null, so the mail is sent
                // without that credential.
                if (!email.send(
                        QueryMaster.serverConfig.getSmtpServer(),
                        QueryMaster.serverConfig.getMailFrom(),
                        QueryMaster.serverConfig.getMailTo(),
                        subjectBuf.toString(),
                        "",
                        emailBuf.toString(),
                        QueryMaster.serverConfig.getSmtpUser().equals("NOT_SET") ? null : QueryMaster.serverConfig.getSmtpUser(),
                        QueryMaster.serverConfig.getSmtpPassword().equals("NOT_SET") ? null : QueryMaster.serverConfig.getSmtpPassword()))
                {
                    if (logging.getInstance().perrReady())
                        logging.getInstance().perr(QUERY_TAG, FUNC, "ERROR:email to customer failed. errorMsg(" + emailBuf.toString() + ")");
                }
            }
        }

        // Garbage collection is requested at the end of every run, whether it succeeded, failed or
        // threw.
        MemoryHelper.collectGarbage();

        return status;
    }

    /**
    * Reads the current logfile line by line and imports every record
    * inside the requested time frame.
    */
    @Override
    public boolean parseSingleLogfile()
    {
        // Returns importStatus: false when the loop ended on a failed open, a failed flush or an
        // ERROR line, in the unknown case, or on an exception; otherwise the result of
        // finalFlushToDisk. Error text gathered in errMsg is logged and mailed before returning.
        String FUNC = "parseSingle";
        String memento = "";
        String inputLine = "";
        long cntr = 0;

        Object fvars[] = new Object[1];

        String logfile = this.dataSource.getFileName();
        long startTime = this.dataSource.getStartTime();
        long stopTime = this.dataSource.getStopTime();
        // cycle ends the loop without counting as an error; it is set when checkDateTime returns
        // 1000 and, together with success false, when the log cannot be opened.
        boolean cycle = false;
        // success is cleared only when the log file cannot be opened through the file registry.
        boolean success = true;

        StringBuffer errMsg = new StringBuffer();
        StringBuffer errSubject = new StringBuffer();

        //by default assume it still needs to be flushed
        boolean flushStatus = true;
        // logOpened is passed on to profilerDump as its trackMemory flag.
        boolean logOpened = true;
        // importId stays -1 unless the database is enabled, and is then the source's import id
        // used for database rows and for deleting summary totals.
        long importId = -1;
        boolean importStatus;
        LogFile fileHandle = null;

        try
        {
            //##########################
            //SET UP DEBUG OUTPUT
            //##########################
            if (logging.getInstance().pminReady() == true)
                logging.getInstance().pmin(QUERY_TAG, FUNC, "Log(" + logfile + ")," +
                        "Start(" + LogDateUtil.formatDefaultLocale(startTime) + ")," +
                        "Stop(" + LogDateUtil.formatDefaultLocale(stopTime) + ")");

            // detName is the proxy type name for this source and is used only as a prefix in the
            // medium-level messages below.
            String detName = cfsCfgMaster.xmgr.getTypeOfProxyByUid(this.dataSource);

            this.dataSource.load();

            //##########################
            // Prep databases for storing our data
            //##########################
            if (QueryMaster.serverConfig.isDatabaseEnabled())
            {
                // The text path has RecordWriter flush after every 1000 records; the XML path uses
                // 100000.
                int flushAfterRecs = 1000;
                this.dbWriter = new RecordWriter(
                        flushAfterRecs,
                        true,
                        false);

                //save our import id for later lookups
                importId = this.dataSource.getImportId();

                // The database writer gets the same archive handler the flush methods use.
                this.dbWriter.setWarHandler(this.warHandler);
            }

            this.diskBuffer.open(this.dataSource);

            fvars[0] = FileUtil.lastSegment(logfile);
            // When the parser reports a header, the first line read is counted and then discarded.
            boolean skipHeader = this.diskBuffer.hasHeader();

            /**
            * Special trap for MSDE.
            */
            if (this.dataSource.isDatabase())
            {
                // For a database-backed source the rows are first written to a temp text file in
                // the work path, and logfile is repointed to it so the same line loop reads it; a
                // failed conversion is only logged, and the file is deleted after parsing.
                logfile = FileUtil.toTempName(QueryMaster.serverConfig.getWorkPath() + utilProductPaths.getFileSeparator() + "msde.txt");

                //get the msde data
                if (!((AbstractLogDatabase) this.dataSource.getDatabase()).convertIsaLogToText(
                        this.dataSource.getName(),
                        logfile))
                {
                    if (logging.getInstance().perrReady())
                        logging.getInstance().perr(QUERY_TAG, FUNC, "ERROR:unable to retrieve data from msde database(" + this.dataSource.getName() + ")");
                }
                else
                {
                    if (logging.getInstance().pdebugReady() == true)
                        logging.getInstance().pdebug(QUERY_TAG, FUNC, "OK:retrieved data from msde database(" + this.dataSource.getName() + ")");
                }
            }

            // The log is opened through the shared file registry. A failed open sets cycle and
            // clears success, so the loop never runs, and the result checks report read errors
            // because success is tested before cycle.
            fileHandle = new LogFile(logfile);
            if (!QueryMaster.serverConfig.files.open(fileHandle))
            {
                logOpened = false;
                cycle = true;
                success = false;
                if (logging.getInstance().perrReady())
                    logging.getInstance().perr(QUERY_TAG, FUNC, "ERROR:Unable to open logfile for reading (" + logfile + ")");
            }
            else
            {
                if (logging.getInstance().pminReady())
                    logging.getInstance().pmin(QUERY_TAG, FUNC, logfile + " is size:" + this.dataSource.getRecordedSize());

                // bytesRead grows by the whole recorded size once the file is open, not line by
                // line.
                QueryMaster.serverConfig.reportSettings.bytesRead += this.dataSource.getRecordedSize();

                // Message 9 takes the last path segment of the log name from fvars.
                ReportWriter.jobMonitor.setMessage(ReportWriter.jobMonitor.formatMessage(9, fvars));
            }

            this.diskBuffer.startReading();

            // memento keeps the text after the last file separator and stays empty when the path
            // has none.
            int xpos = logfile.lastIndexOf(utilProductPaths.getFileSeparator());

            if (xpos > -1)
                memento = logfile.substring(xpos + 1, logfile.length());

            //#######################
            //Main loop to read the lines of text of the detector's log - end loop if abort or eof
            //#######################
            while (!cycle
                    && ReportWriter.jobMonitor.isIdle()
                    && success //for the read
                    && flushStatus //for the flush
                    && (inputLine = diskBuffer.readLine(fileHandle)) != null
                    && !inputLine.startsWith("ERROR")
                    )
            {
                // The loop tests, in order, cycle, cancellation through the job monitor, read
                // success and flush status, and only then reads a line; it also ends at end of
                // input (null) or on a line starting with ERROR, which the result checks below
                // tell apart. cntr counts every line read, including the header and rejected
                // lines.
                cntr++;

                //#########################
                //Keep track of the bytes read
                //#########################
                if (!this.dataSource.isDatabase() &&
                        !this.dataSource.isXml())
                {
                    // Text sources advance progress by the characters in each line; database and
                    // XML sources advance by one per record.
                    QueryMaster.serverConfig.reportSettings.progressDone += inputLine.length();
                }
                else
                {
                    QueryMaster.serverConfig.reportSettings.progressDone += 1;
                }

                QueryMaster.serverConfig.reportSettings.setPercentComplete(
                        (int) NumberUtil.percent((double) QueryMaster.serverConfig.reportSettings.progressDone, (double) QueryMaster.serverConfig.reportSettings.progressTotal));
                jobQueue.getInstance().getCurrentRunningData().setProgress(QueryMaster.serverConfig.reportSettings.getPercentComplete());

                //update the queue status
                if (QueryMaster.highLevelRecord != null && cntr % QueryMaster.dotCount == 0)
                {
                    // Every dotCount lines, and only while QueryMaster.highLevelRecord is set, the
                    // elapsed time, queue progress and a job monitor entry are refreshed; cntr
                    // counts every line, so rejected lines count toward this interval too.
                    ReportWriter.jobMonitor.updateElapsedTime();
                    jobQueue.getInstance().getCurrentRunningData().setProgress(QueryMaster.serverConfig.reportSettings.getPercentComplete());
                    ReportWriter.jobMonitor.setProgressPercent(QueryMaster.serverConfig.reportSettings.getPercentComplete());
                    ReportWriter.jobMonitor.addReportEntry(
                            QueryMaster.serverConfig.reportSettings.identityFullName,
                            -1,
                            QueryMaster.serverConfig.reportSettings.getPercentComplete(),
                            1,
                            new Object[0]);
                }

                if (QueryMaster.serverConfig.reportSettings.progressTotal <= 0)
                {
                    // A zero or negative total would make the division below meaningless, so
                    // minProgress is set to 0 instead.
                    QueryMaster.serverConfig.reportSettings.minProgress = 0.0;
                }
                else
                {
                    // IEEEremainder rounds the quotient to the nearest integer, ties to even, so
                    // the result can be negative. With 2,500 of 10,000 done (25.0) and
                    // progressLimit 10, 2.5 rounds to 2 and minProgress is 5; with 27.0 the
                    // quotient 2.7 rounds to 3 and minProgress is -3.
                    QueryMaster.serverConfig.reportSettings.minProgress = Math.IEEEremainder(
                            (double) QueryMaster.serverConfig.reportSettings.progressDone / QueryMaster.serverConfig.reportSettings.progressTotal * 100.0,
                            QueryMaster.serverConfig.reportSettings.progressLimit);
                }

                /**
                * Dump the current profiling data.
                */
                profilerDump(
                        cntr,
                        FUNC,
                        inputLine,
                        logOpened);

                //#################
                // Count the number of records read
                //#################
                QueryMaster.serverConfig.reportSettings.processor.totalRecords++;

                //=============================================
                //     check the record: basic
                //=============================================
                if (skipHeader)
                {
                    // The header line has already been added to totalRecords; it is also counted
                    // as unused and as a header, and clearing skipHeader limits this to the first
                    // line read.
                    skipHeader = false;
                    QueryMaster.serverConfig.reportSettings.processor.unusedRecords++;
                    QueryMaster.serverConfig.reportSettings.processor.unusedHeader++;

                    if (logging.getInstance().pmedReady() == true)
                        logging.getInstance().pmed(QUERY_TAG, FUNC, "HEADER record not used.");
                    continue;
                }

                if (!this.diskBuffer.verifyRecord(inputLine))
                {
                    // Both verification checks raise the same three counters, so the counts do not
                    // show which check rejected a line.
                    QueryMaster.serverConfig.reportSettings.processor.unusedVerify++;
                    QueryMaster.serverConfig.reportSettings.processor.unusedRecords++;
                    QueryMaster.serverConfig.reportSettings.processor.unusedVerifyLogfile++;

                    if (logging.getInstance().pmedReady() == true)
                        logging.getInstance().pmed(QUERY_TAG, FUNC, detName + ":ERROR:verifyRecord");
                    continue;
                }

                if (!this.diskBuffer.verifyLogfileRecord(inputLine))
                {
                    QueryMaster.serverConfig.reportSettings.processor.unusedVerify++;
                    QueryMaster.serverConfig.reportSettings.processor.unusedRecords++;
                    QueryMaster.serverConfig.reportSettings.processor.unusedVerifyLogfile++;

                    if (logging.getInstance().pmedReady() == true)
                        logging.getInstance().pmed(QUERY_TAG, FUNC, detName + ":ERROR:verifyRecordLogfileSpecific");

                    if (logging.getInstance().pmedReady() == true)
                        logging.getInstance().pmed(QUERY_TAG, FUNC, "record(" + inputLine + ")");
                    continue;
                }

                if (!this.diskBuffer.parseRecord(inputLine))
                {
                    // A line that fails parseRecord is skipped without raising any unused counter.
                    if (logging.getInstance().pmedReady() == true)
                        logging.getInstance().pmed(QUERY_TAG, FUNC, detName + ":ERROR:parseRecord");
                    continue;
                }

                //####################
                //Read up to our threshold period of time
                //####################
                int timeResult = QueryMaster.checkDateTime(
                        QueryMaster.serverConfig.reportSettings.record.getTime(),
                        startTime,
                        stopTime);

                // Any positive result from checkDateTime puts the record outside the window and
                // counts it under unusedHours; zero or negative results go on to acceptRecord.
                if (timeResult > 0)
                {
                    QueryMaster.serverConfig.reportSettings.processor.unusedRecords++;
                    QueryMaster.serverConfig.reportSettings.processor.unusedHours++;

                    if (timeResult == 1000)
                    {
                        // A result of exactly 1000 also ends the loop at its next test; with no
                        // other failure, the result checks then reach the cycle case and report
                        // stopQuery with importOk true.
                        cycle = true;
                    }
                    //no good - try the next row
                    continue;
                }

                // Records the parser does not accept are counted as unused and skipped.
                if (!this.diskBuffer.acceptRecord())
                {
                    QueryMaster.serverConfig.reportSettings.processor.unusedRecords++;
                    continue;
                }

                //#################################
                //Is it time to flush to disk
                //#################################
                boolean flushed = false;
                // At a period boundary the totals gathered so far are flushed before the current
                // record is counted, so after initTables this record starts the new period's
                // totals. getPeriodStart still holds the old period's start during the flush,
                // which dates the import stamps, and it moves to this record's time only at the
                // end of the iteration.
                if (QueryMaster.serverConfig.reportSettings.record.startsNewPeriod())
                {
                    if (logging.getInstance().pmedReady() == true)
                        logging.getInstance().pmed(QUERY_TAG, FUNC, "FLUSHING:to high level buffer.");
                    // The high flush runs first and its result is folded into flushStatus after
                    // the low flush, so both flushes are attempted even when the high one fails.
                    boolean highStatus = updateDiskBufferHigh();
                    if (!highStatus)
                    {
                        if (logging.getInstance().perrReady() == true)
                            logging.getInstance().perr(QUERY_TAG, FUNC, "ERROR:FLUSHED:to high level buffer.");
                    }
                    else
                    {
                        if (logging.getInstance().pmedReady() == true)
                            logging.getInstance().pmed(QUERY_TAG, FUNC, "FLUSHED:to high level buffer.");
                    }

                    if (logging.getInstance().pmedReady() == true)
                        logging.getInstance().pmed(QUERY_TAG, FUNC, "FLUSHING:to low level buffer.");
                    // Both flush results feed flushStatus. A failed high or low flush ends the
                    // read loop at the next test.
                    flushStatus = updateDiskBufferLow();
                    if (!flushStatus)
                    {
                        if (logging.getInstance().perrReady() == true)
                            logging.getInstance().perr(QUERY_TAG, FUNC, "ERROR:FLUSHED:to low level buffer.");
                    }
                    else
                    {
                        if (logging.getInstance().pmedReady() == true)
                            logging.getInstance().pmed(QUERY_TAG, FUNC, "FLUSHED:to low level buffer.");
                    }

                    flushStatus = flushStatus && highStatus;

                    //reset the records
                    QueryMaster.serverConfig.reportSettings.processor.initTables();
                    // flushed tells the end of the iteration to move the period start to this
                    // record's time.
                    flushed = true;
                }

                //###################
                //count the totals
                //###################
                if (!QueryMaster.serverConfig.reportSettings.processor.filterRecord(
                        QueryMaster.serverConfig.reportSettings,
                        QueryMaster.serverConfig.reportSettings.record))
                {
                    // Records the processor filters out are counted as unused and get no XML and
                    // no database row.
                    QueryMaster.serverConfig.reportSettings.processor.unusedRecords++;
                }
                else
                {
                    // isEnabled builds this record's XML and appends it to the low buffer. Its
                    // result is combined into flushStatus, so a failed write from that append also
                    // ends the loop.
                    flushStatus = isEnabled() && flushStatus;

                    //write to database here - post record processing
                    if (QueryMaster.serverConfig.isDatabaseEnabled())
                    {
                        // Each record that passes the filter is also copied into a ParsedRecord
                        // for the database writer.
                        ParsedRecord pr = new ParsedRecord();

                        //use the user name if we have one, otherwise the source address
                        String field = QueryMaster.serverConfig.reportSettings.record.getUser();
                        // A user name of "-" or "" is treated as absent, and the source address
                        // identifies the record instead.
                        if (field != null && !field.equals("-") && field.length() > 0)
                        {
                            pr.setUser(field);
                        }
                        else
                        {
                            pr.setUser(QueryMaster.serverConfig.reportSettings.record.getIp());
                        }

                        pr.setImportId(Long.valueOf(importId));
                        pr.setUserHash(
                                Long.valueOf(DbHelper.computeHash(pr.getUser())));
                        // The byte value goes through Double.longValue, which drops the fraction:
                        // 1536.9 becomes 1536.
                        pr.setBytes(
                                Long.valueOf(
                                new Double(QueryMaster.serverConfig.reportSettings.record.getBytes()).longValue() // trim of large decimals
                                )
                                );
                        pr.setCategoryId(Integer.valueOf(QueryMaster.serverConfig.reportSettings.record.getCategoryIndex()));
                        // The category group is listhackInterface's classification of the record's
                        // category id.
                        pr.setCategoryGroup(Integer.valueOf(
                                listhackInterface.getInstance().getClassification(pr.getCategoryId())
                                )
                                );
                        pr.setUrl(StringUtil.normalizeUrl(QueryMaster.serverConfig.reportSettings.record.getUrl()));
                        pr.setFlagged(Boolean.valueOf(QueryMaster.serverConfig.reportSettings.record.isFlagged()));
                        pr.setTimestamp(Long.valueOf(QueryMaster.serverConfig.reportSettings.record.getTime()));
                        pr.setBlocked(Boolean.valueOf(QueryMaster.serverConfig.reportSettings.record.isDenied()));
                        // A row is written only when the user hash differs from the hash of an
                        // empty user, so a record whose chosen user value is empty is not stored.
                        if (pr.getUserHash().longValue() != DbHelper.computeHash(""))
                        {
                            this.dbWriter.write(pr);
                        }
                    }
                }//end if-else dropped record

                //#####################
                //update the import record for a new timeStamp
                //#####################
                if (flushed)
                {
                    // After a flush the new period starts at the time of the record that crossed
                    // the boundary.
                    QueryMaster.serverConfig.reportSettings.record.setPeriodStart(
                            QueryMaster.serverConfig.reportSettings.record.getTime());
                }
            } //end looping

            /**
            * Write any remaining dbWriter records and clean up.
            */
            if (QueryMaster.serverConfig.isDatabaseEnabled())
            {
                // Database records still held by the writer are written out before the result is
                // judged.
                this.dbWriter.flush();
                this.dbWriter.flush();
            }

            //$ VERIFY THE RESULTS OF THE PARSING PROCEDURE
            boolean importOk;
            String cmdDescription;
            String solution;

            // The cases are checked in a fixed order, and the first that applies names the
            // outcome: cancellation, a failed open, a failed flush, end of input, an ERROR line,
            // the 1000 time result, and otherwise unknown. A cancelled run counts as importOk, yet
            // its summary totals are deleted from the database.
            if (!ReportWriter.jobMonitor.isIdle())
            {
                importOk = true;
                cmdDescription = "Cancelled";
                solution = "";

                if (QueryMaster.serverConfig.isDatabaseEnabled())
                {
                    DbHelper.deleteSummaryTotals(importId);
                }

                if (logging.getInstance().pminReady())
                    logging.getInstance().pmin(QUERY_TAG, FUNC, "STOPPED PARSING logfile(" + this.dataSource.getName() + ")," +
                            "reason(" + cmdDescription + ")");
            }
            else if (!success) //from the reading loop
            {
                // success is false only when the log could not be opened, which is reported here
                // as a read error.
                importOk = false;
                cmdDescription = "Exception:read errors";
                solution = "Verify your Logfile Storage device is running properly.";

                if (QueryMaster.serverConfig.isDatabaseEnabled())
                {
                    DbHelper.deleteSummaryTotals(importId);
                }

                if (logging.getInstance().pminReady())
                    logging.getInstance().pmin(QUERY_TAG, FUNC, "STOPPED PARSING logfile(" + this.dataSource.getName() + ")," +
                            "reason(" + cmdDescription + ")");
            }
            else if (!flushStatus)
            {
                // A failed high or low flush, or a failed low write from isEnabled, ends up here.
                importOk = false;
                cmdDescription = "Exception:read errors";
                System.out.println("write status");
                solution = "Verify your Import data storage device is running properly.";

                if (QueryMaster.serverConfig.isDatabaseEnabled())
                {
                    DbHelper.deleteSummaryTotals(importId);
                }

                if (logging.getInstance().pminReady())
                    logging.getInstance().pmin(QUERY_TAG, FUNC, "STOPPED PARSING logfile(" + this.dataSource.getName() + ")," +
                            "reason(" + cmdDescription + ")");
            }
            else if (inputLine == null) //from the reading loop
            {
                // End of input is the normal finish; the buffers are then pushed out by
                // finalFlushToDisk below.
                importOk = true;
                cmdDescription = "inputLine==NULL";
                solution = "";

                if (logging.getInstance().pminReady())
                    logging.getInstance().pmin(QUERY_TAG, FUNC, "STOPPED PARSING logfile(" + this.dataSource.getName() + ")," +
                            "reason(" + cmdDescription + ")");
            }
            else if (inputLine.startsWith("ERROR"))
            {
                // The parser returned a line starting with ERROR; its text becomes the reason in
                // the message.
                importOk = false;
                cmdDescription = "Exception:" + inputLine;
                if (QueryMaster.serverConfig.isDatabaseEnabled())
                {
                    DbHelper.deleteSummaryTotals(importId);
                }

                solution = "Verify your logfile storage device is running properly.";

                if (logging.getInstance().pminReady())
                    logging.getInstance().pmin(QUERY_TAG, FUNC, "STOPPED PARSING logfile(" + this.dataSource.getName() + ")," +
                            "reason(" + cmdDescription + ")");
            }
            else if (cycle)
            {
                // Reached when checkDateTime returned 1000; counted as a good import.
                importOk = true;
                cmdDescription = "stopQuery";
                solution = "";

                if (logging.getInstance().pminReady())
                    logging.getInstance().pmin(QUERY_TAG, FUNC, "STOPPED PARSING logfile(" + this.dataSource.getName() + ")," +
                            "reason(" + cmdDescription + ")");
            }
            else
            {
                importOk = false;
                cmdDescription = "UNKNOWN";
                System.out.println("In the unknown condition");
                solution = "Please contact Northwind support at support@northwind.example.";

                if (QueryMaster.serverConfig.isDatabaseEnabled())
                {
                    DbHelper.deleteSummaryTotals(importId);
                }

                if (logging.getInstance().pminReady())
                    logging.getInstance().pmin(QUERY_TAG, FUNC, "STOPPED PARSING logfile(" + this.dataSource.getName() + ")," +
                            "reason(" + cmdDescription + ")");
            }

            //#############################################
            //dump the summary log to disk
            //#############################################
            if (!importOk)
            {
                // A failed import skips finalFlushToDisk, so whatever is still in the buffers is
                // not written; the reason and solution go into a system error event and into
                // errMsg for the mail below.
                importStatus = false;
                loggingEvent.systemError("The log(" + this.dataSource.getFileName() +
                        ") failed to be imported. Reason: " + cmdDescription + ". Solution: " +
                        solution + ".");

                errSubject.append(cfsCfgMaster.productInfo.getProductTitle());
                errSubject.append(" : Import Data Error");
                errMsg.append("\n");
                errMsg.append("The Import Data Process failed for logfile: ");
                errMsg.append(this.dataSource.getName());
                errMsg.append(".");
                errMsg.append("\n");
                errMsg.append("Reason: ");
                errMsg.append(cmdDescription);
                errMsg.append(".");
                errMsg.append("\n");
                errMsg.append("Solution: ");
                errMsg.append(solution);
                errMsg.append("\n");
            }
            else
            {
                if (logging.getInstance().pminReady() == true)
                    logging.getInstance().pmin(QUERY_TAG, FUNC, "Number of records parsed(" + cntr + ")");

                // finalFlushToDisk writes everything still buffered, and its result becomes the
                // method's return value.
                importStatus = finalFlushToDisk();
                if (!importStatus)
                {
                    if (logging.getInstance().perrReady() == true)
                        logging.getInstance().perr(QUERY_TAG, FUNC, "ERROR:import failed for logfile(" + this.dataSource.getName() +
                                "). Reason(" + cmdDescription + ")");
                }
                // flushStatus can be false here only in a cancelled run, because every other case
                // with a failed flush set importOk to false above.
                if (!flushStatus)
                {
                    errSubject.append(cfsCfgMaster.productInfo.getProductTitle());
                    errSubject.append(" : Import Data Error");
                    errMsg.append("\n");
                    errMsg.append("The Import Data Process failed for logfile: ");
                    errMsg.append(this.dataSource.getName());
                    errMsg.append(".");
                    errMsg.append("\n");
                    errMsg.append("Reason: ");
                    errMsg.append("Exception: write errors");
                    errMsg.append(".");
                    errMsg.append("\n");
                    errMsg.append("Solution: ");
                    errMsg.append("Verify your Import Data Storage device is running properly.");
                    errMsg.append("\n");
                }
            }

            //#########################
            //reset for next call
            //#########################
            QueryMaster.serverConfig.reportSettings.processor.initTables();

            // The processor tables are reset and the log closed before the temp text file of a
            // database source is deleted.
            QueryMaster.serverConfig.files.close(fileHandle);
            fileHandle = null;

            //########################
            //deletes a temp msde file
            //########################
            if (this.dataSource.isDatabase())
            {
                if (!FileUtil.delete(logfile))
                {
                    if (logging.getInstance().perrReady())
                        logging.getInstance().perr(QUERY_TAG, FUNC, "ERROR:unable to delete the temp file from msde database(" + logfile + ")");
                }
            }

            // resetState only logs the buffer and disk statistics; no counter is changed by it.
            resetState();
        }
        catch (Exception exc)
        {
            // Remove this import from the database - we had an error
            DbHelper.deleteSummaryTotals(
                    this.dataSource.getImportId());
            // After any exception the summary totals for the source's import id are deleted and
            // the method returns false; the log and a database source's temp text file are closed
            // and deleted only if the handle was created.
            importStatus = false;

            if (fileHandle != null)
            {
                QueryMaster.serverConfig.files.close(fileHandle);
                if (this.dataSource.isDatabase())
                    FileUtil.delete(logfile);
            }

            // The server-name prefix is added to the subject only on this exception path, under
            // the same rule as in rawLogsToXml2.
            if (QueryMaster.serverConfig.isServerNameInSubject())
            {
                String emailBaseName = QueryMaster.serverConfig.getServerName();

                if (!emailBaseName.equals(cfsCfgMaster.productInfo.getVendorName() + " " + cfsCfgMaster.productInfo.getProductName()))
                {
                    errSubject.append(QueryMaster.serverConfig.getServerName());
                    errSubject.append(": ");
                }
            }

            errSubject.append(cfsCfgMaster.productInfo.getProductTitle());
            errSubject.append(" : Import Data Error");
            errMsg.append("\n");
            errMsg.append("The Import Data Process failed for logfile: ");
            errMsg.append(this.dataSource.getName());
            errMsg.append(".");
            errMsg.append("\n");
            errMsg.append("Reason: ");
            errMsg.append(exc.toString());
            errMsg.append(". (Exact reason unknown.)");
            errMsg.append("\n");
            errMsg.append("Solution: ");
            errMsg.append("Please contact Northwind support at support@northwind.example.");
            errMsg.append("\n");

            if (logging.getInstance().pminReady() == true)
                logging.getInstance().pmin(QUERY_TAG, FUNC,
                        "Log(" + logfile + ")," +
                        "Start(" + LogDateUtil.formatDefaultLocale(startTime) + ")," +
                        "Stop(" + LogDateUtil.formatDefaultLocale(stopTime) + ")");

            if (logging.getInstance().perrReady())
                logging.getInstance().perrStackTrace(QUERY_TAG, FUNC, exc);
        }
        finally
        {
            // The database writer is closed and dropped whether parsing finished or threw; an
            // SQLException from close is ignored.
            if (QueryMaster.serverConfig.isDatabaseEnabled())
            {
                try
                {
                    if (this.dbWriter != null)
                        this.dbWriter.close();
                }
                catch (SQLException ex)
                {
                }

                this.dbWriter = null;
            }
        }

        /**
        * For all errors write a message.
        */
        if (!errMsg.toString().equals(""))
        {
            // errMsg is non-empty after a failed import, after a cancelled run with a failed
            // flush, or after an exception; each case is logged at the psap level and mailed when
            // email is enabled.
            if (logging.getInstance().psapReady())
                logging.getInstance().psap(QUERY_TAG, FUNC, errMsg.toString());

            //$$ EMAIL IMPORT DATA PROCESS ERROR TO CUSTOMER $$$$$$$$$$$$$$$$$$$$$$$
            if (QueryMaster.serverConfig.isEmailEnabled())
            {
                EmailSender email = new EmailSender(NumberUtil.parseInt(25, QueryMaster.serverConfig.getSmtpPort()));

                if (!email.send(
                        QueryMaster.serverConfig.getSmtpServer(),
                        QueryMaster.serverConfig.getMailFrom(),
                        QueryMaster.serverConfig.getMailTo(),
                        errSubject.toString(),
                        "",
                        errMsg.toString(),
                        QueryMaster.serverConfig.getSmtpUser().equals("NOT_SET") ? null : QueryMaster.serverConfig.getSmtpUser(),
                        QueryMaster.serverConfig.getSmtpPassword().equals("NOT_SET") ? null : QueryMaster.serverConfig.getSmtpPassword()))
                {
                    if (logging.getInstance().perrReady())
                        logging.getInstance().perr(QUERY_TAG, FUNC, "ERROR:email to customer failed. errorMsg(" + errMsg.toString() + ")");
                }
            }
        }

        return importStatus;
    } //end method parseSingleLogfile

    /**
    * Parses a single XML log.
    **/
    @Override
    public boolean parseXmlLogfile()
    {
        // Returns finalFlushToDisk's result when parsing completes; any exception is logged with
        // its stack trace and the method returns false without a final flush.
        try
        {
            //########################
            //allow more entity to be processed
            //########################
            System.setProperty("entityExpansionLimit",
                    "" + NumberUtil.valueOrDefault(40000,
                    QueryMaster.serverConfig.getEntityExpansionLimit()));

            // entityExpansionLimit is a JVM-wide system property, set just before the reader is
            // created, with 40000 as the fallback passed to NumberUtil.valueOrDefault.
            XMLReader xmlParser = XMLReaderFactory.createXMLReader();

            // log files need no external entities
            try
            {
                // Turning off external general and parameter entities stops the parser from
                // loading outside resources; a reader that does not support these features throws
                // SAXException, which is ignored, and parsing goes on with its defaults.
                xmlParser.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlParser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            }
            catch (SAXException ignored)
            {
            }

            //####################################
            //SETUP THE CONTENT HANDLER FOR XML INPUT
            //####################################
            super.recordHandler = new XmlReportContentHandler(this);
            // The content handler is built with this importer and told the XML file name;
            // enterImport is called on it before parsing starts.
            super.recordHandler.setXmlFileName(this.dataSource.getFileName());
            super.recordHandler.enterImport();

            /**
            * Initialize the database writer.
            */
            if (QueryMaster.serverConfig.isDatabaseEnabled())
            {
                // XML imports let the database writer gather 100000 records before it flushes,
                // against 1000 for text imports.
                int flushAfterRecs = 100000;
                this.dbWriter = new RecordWriter(
                        flushAfterRecs,
                        true,
                        false);

                // The content handler gets the writer together with the source's import id.
                long lastAdded = this.dataSource.getImportId();
                super.recordHandler.setWriter(this.dbWriter, lastAdded);
                this.dbWriter.setWarHandler(this.warHandler);
            }

            /**
            * Set up the parser.
            */
            xmlParser.setContentHandler(super.recordHandler);
            // Parse errors are reported to XmlErrorHandler; an error it throws ends parsing and
            // lands in the catch blocks below.
            xmlParser.setErrorHandler(new XmlErrorHandler());
            // A byte stream lets the parser take the charset from the XML declaration.
            xmlParser.parse(new InputSource(new FileInputStream(this.dataSource.getFileName())));

            /**
            * Write any remaining dbWriter records and clean up.
            */
            if (QueryMaster.serverConfig.isDatabaseEnabled())
            {
                // Database records still held by the writer are written out before the final
                // buffer flush.
                this.dbWriter.flush();
                this.dbWriter.flush();
            }

            return finalFlushToDisk();
        }
        catch (IOException ex)
        {
            if (logging.getInstance().perrReady() == true)
                logging.getInstance().perrStackTrace(QUERY_TAG, "xmlParseSingle", ex);
        }
        catch (SAXParseException ex)
        {
            if (logging.getInstance().perrReady() == true)
                logging.getInstance().perrStackTrace(QUERY_TAG, "xmlParseSingle", ex);
        }
        catch (SAXException ex)
        {
            if (logging.getInstance().perrReady() == true)
                logging.getInstance().perrStackTrace(QUERY_TAG, "xmlParseSingle", ex);
        }
        catch (Exception ex)
        {
            if (logging.getInstance().perrReady() == true)
                logging.getInstance().perrStackTrace(QUERY_TAG, "xmlParseSingle", ex);
        }
        finally
        {
            if (QueryMaster.serverConfig.isDatabaseEnabled())
            {
                try
                {
                    if (this.dbWriter != null)
                        this.dbWriter.close();
                }
                catch (SQLException ex)
                {
                }

                this.dbWriter = null;
            }
        }

        return false;
    } //end method

    /**
    * Builds the xml entry for the current record and adds it
    * to the low level buffer.
    **/
    @Override
    public boolean isEnabled()
    {
        // Returns false only when appendToLowBuffer reports a failed write during its flush.
        boolean status = true;

        // -99 means no override; it is reset here so a value set for the previous record does not
        // carry over.
        this.altCategory = -99;

        if (QueryMaster.serverConfig.reportSettings.record.isDenied())
        {
            // A denied record takes the denied category as override only when its own category
            // differs; if it already is that category the override stays -99.
            if (QueryMaster.serverConfig.reportSettings.record.getCategoryIndex() != listhackInterface.getInstance().getDeniedCategory())
                this.altCategory = listhackInterface.getInstance().getDeniedCategory();
        }
        else if (QueryMaster.serverConfig.reportSettings.record.isWarned())
        {
            // Warned records follow the same rule with the warned category, and only when the
            // record is not denied.
            if (QueryMaster.serverConfig.reportSettings.record.getCategoryIndex() != listhackInterface.getInstance().getWarnedCategory())
                this.altCategory = listhackInterface.getInstance().getWarnedCategory();
        }
        else if (QueryMaster.serverConfig.reportSettings.record.isUnrated())
        {
            // Unrated records that are neither denied nor warned use -1 as the override.
            this.altCategory = -1;
        }

        this.trafficLabel = QueryMaster.serverConfig.reportSettings.record.getTrafficLabel();
        // A label of exactly two spaces is written as an empty label.
        if ("  ".equals(this.trafficLabel))
        {
            this.trafficLabel = "";
        }

        // A fresh StringBuffer in the shared report settings holds the record element, its end tag
        // and a newline.
        QueryMaster.serverConfig.reportSettings.queryBuffer = new StringBuffer();
        QueryMaster.serverConfig.reportSettings.queryBuffer.append(
                XmlFormatter.recordElement(QueryMaster.serverConfig.reportSettings.record.getCategoryIndex(),
                this.altCategory,
                QueryMaster.serverConfig.reportSettings.record.getTime(),
                this.trafficLabel,
                QueryMaster.serverConfig.reportSettings.record.getUrl(),
                QueryMaster.serverConfig.reportSettings.record.getBytes(),
                QueryMaster.serverConfig.reportSettings.record.getResultCode()
                )
                );

        QueryMaster.serverConfig.reportSettings.queryBuffer.append(XmlFormatter.recordEnd());

        QueryMaster.serverConfig.reportSettings.queryBuffer.append("\n");

        // Records are grouped in the low buffer by IP and user, which appendToLowBuffer receives
        // as fileName and memento.
        if (!appendToLowBuffer(
                QueryMaster.serverConfig.reportSettings.record.getIp(),
                QueryMaster.serverConfig.reportSettings.record.getUser(),
                QueryMaster.serverConfig.reportSettings.queryBuffer))
        {
            status = false;
        }

        return status;
    }

    /**
    * Adds the current record to the low level access buffer which is written to disk
    * when the buffer limit is reached.
    **/
    public boolean appendToLowBuffer(
            String fileName,
            String memento,
            StringBuffer v)
    {
        // The key joins fileName and memento with a slash: fileName "a" and memento "b" give
        // "a/b".
        String mapSearchKey = fileName + "/" + memento;

        // The archive path comes from the record's visual name, not from the key, so several keys
        // can share one archive file.
        String visualName = QueryMaster.serverConfig.reportSettings.record.getVisualName();

        boolean status = true;

        //search the memory array
        HourlyArchiveEntry buffer =
                (HourlyArchiveEntry) lowBuffer.get(mapSearchKey);

        //##########################
        //the entry is not in memory yet
        //##########################
        if (buffer == null)
        {
            // A visual name of UNKNOWN is replaced by fileName when the archive path is built.
            if (visualName.equals("UNKNOWN"))
            {
                visualName = fileName;
                if (logging.getInstance().pdebugReady())
                    logging.getInstance().pdebug(QUERY_TAG, "updateHourlyBufferLow", "POSSIBLE ERROR:visual name empty:using ip(" + visualName + ")," +
                            "exists in hourlyBufferLow(" + lowBuffer.containsKey(visualName) + ")");
            }

            // A new entry keeps fileName as its address and memento as its label;
            // updateDiskBufferLow uses both for the group element.
            buffer = new HourlyArchiveEntry();

            buffer.setAddress(fileName);
            buffer.setLabel(memento);
            buffer.setArchivePath(utilProductPaths.createXmlLowArchivePath(visualName + ".xml"));

            lowBuffer.put(mapSearchKey, buffer);
        }

        //####################
        //Update the content of the memory array
        //####################
        buffer.append(v);
        // lowMemoryBytes grows by the characters appended, counted as string length rather than
        // encoded bytes.
        lowMemoryBytes += v.length();

        HourlyArchiveEntry lastBuffer = (HourlyArchiveEntry) lowBuffer.getNullValue();

        //#########################
        //FLUSH THE DISK BUFFER WHEN LIMIT IS ACHIEVED
        //#########################
        if (exceedsLimit(maxMemoryBytes, lowMemoryBytes))
        {
            // Once lowMemoryBytes passes maxMemoryBytes the low buffer is moved into RecordFiles
            // and written. With a limit of 67,108,864, a total of 67,108,865 triggers it, since
            // exceedsLimit needs strictly more than the limit.
            status = updateDiskBufferLow();
        }

        return status;
    } // end function appendToLowBuffer

    /**
     * Appends one XML group per id from the processor's tables to the single high entry, each
     * group holding category elements for entries with hits or visits, first the category entries
     * and then the supplemental ones. A group carries its name as label only when the name is not
     * UNKNOWN and differs from the address. Afterwards highMemoryBytes grows by the entry's full
     * length.
     */
    private void fillHighBuffer()
    {
        String mapSearchKey = "high";

        int total = 0;

        HourlyArchiveEntry buffer =
                (HourlyArchiveEntry) highBuffer.get(mapSearchKey);

        // The entry is created on first use after each reset of highBuffer and points at the high
        // archive path.
        if (buffer == null)
        {
            buffer = new HourlyArchiveEntry();
            buffer.setArchivePath(utilProductPaths.createXmlHighArchivePath());

            highBuffer.put(
                    mapSearchKey,
                    buffer);
        }

        GroupDataObject tempData = null;
        CategoryData catData = null;

        Enumeration iter = QueryMaster.serverConfig.reportSettings.processor.getIdValues();

        while (iter.hasMoreElements())
        {
            tempData = (GroupDataObject) iter.nextElement();
            // The address written for each group is looked up from the processor by the group's
            // id.
            String address = QueryMaster.serverConfig.reportSettings.processor.findAddress(tempData.getId());

            /**
            * Give this data item a label
            * if the label is different than the address.
            */
            if (!tempData.getName().equals("UNKNOWN") &&
                    !address.equals(tempData.getName()))
            {
                buffer.append(
                        XmlFormatter.groupStart(address, tempData.getName()));
            }
            else
            {
                buffer.append(
                        XmlFormatter.groupStart(address, ""));
            }

            int macIndex = 0;

            Iterator categories = tempData.getCategoryEntries().iterator();

            while (categories.hasNext())
            {
                Map.Entry e = (Map.Entry) categories.next();
                macIndex = ((Integer) e.getKey()).intValue();

                catData = (CategoryData) e.getValue();

                // Categories with neither hits nor visits are left out of the XML.
                if (catData.hasHits() ||
                        catData.hasVisits())
                {
                    //##################
                    //ADD INCOMING TRAFFIC
                    //##################
                    buffer.append(
                            XmlFormatter.categoryElement(
                            macIndex,
                            catData.getHits(),
                            catData.getBytes(),
                            catData.getDuration(),
                            catData.getVisits()));

                    buffer.append(XmlFormatter.categoryEnd());

                    total += catData.getHits();
                }
            } //end category loop

            categories = tempData.getSupplementalEntries().iterator();
            while (categories.hasNext())
            {
                Map.Entry e = (Map.Entry) categories.next();
                macIndex = ((Integer) e.getKey()).intValue();

                catData = (CategoryData) e.getValue();

                if (catData.hasHits() ||
                        catData.hasVisits())
                {
                    //##################
                    //ADD OUTGOING TRAFFIC
                    //##################
                    buffer.append(
                            XmlFormatter.categoryElement(
                            macIndex,
                            catData.getHits(),
                            catData.getBytes(),
                            catData.getDuration(),
                            catData.getVisits()));

                    buffer.append(XmlFormatter.categoryEnd());

                    if (macIndex == listhackInterface.getInstance().getBlockedCategory() ||
                            macIndex == listhackInterface.getInstance().getUploadCategory())
                    {
                        total += catData.getHits();
                    }
                }
            } //end while category loop

            // Each group is closed after both its category and supplemental entries are written.
            buffer.append(
                    XmlFormatter.groupEnd());
        } //end group loop

        //#######################
        // Update our byte count
        //#######################
        highMemoryBytes += buffer.getLength();

        HourlyArchiveEntry lastBuffer = (HourlyArchiveEntry) highBuffer.getNullValue();
    } //end method fillHighBuffer

    /**
    *  Moves the low level buffer into the low level files
    *  and writes them to disk when the limit is reached.
    **/
    @Override
    public boolean updateDiskBufferLow()
    {
        // Moves every low entry into its archive path's RecordFile in lowFlushBuffer, wrapped in a
        // group element, and writes to disk only when lowMemoryBytes is past maxMemoryBytes;
        // returns false only when that write fails.
        boolean status = true;
        new Stopwatch();

        // diff holds the archive paths touched in this call, so each gets one import stamp start
        // and, after the loop, one stamp end, even when several ip/user entries share a path.
        HashSet diff = new HashSet<>(
                QueryMaster.serverConfig.getDefaultSize());
        HourlyArchiveEntry buffer = null;
        RecordFile file = null;
        boolean newFlag = false;
        boolean newName = false;

        Iterator iterator = lowBuffer.entrySet().iterator();
        while (iterator.hasNext())
        {
            newFlag = false;
            newName = false;

            buffer = (HourlyArchiveEntry)
                    (((Map.Entry) iterator.next()).getValue());

            // A path seen for the first time in this import gets the XML header only if the
            // archive does not already hold it; later calls find it in lowFileNames and add no
            // header.
            if (!this.lowFileNames.contains(buffer.getArchivePath()))
            {
                if (!warHandler.fileExists(buffer.getArchivePath()))
                {
                    newFlag = true;
                }

                this.lowFileNames.add(buffer.getArchivePath());
            }

            if (!diff.contains(buffer.getArchivePath()))
            {
                newName = true;
                diff.add(buffer.getArchivePath());
            }

            file = (RecordFile)
                    lowFlushBuffer.get(buffer.getArchivePath());

            // RecordFile objects stay in lowFlushBuffer until flushLowToDisk, so data from several
            // periods for one path gathers in one object.
            if (file == null)
            {
                file = new RecordFile();
                file.setPath(buffer.getArchivePath());
                file.setAddress(buffer.getAddress());
                file.setLabel(buffer.getLabel());

                lowFlushBuffer.put(file.getPath(), file);

                //put the header on new files
                if (newFlag)
                {
                    file.append(buildLowFileHeader());
                }
            }

            if (buffer.getLength() > 0)
            {
                //##########################
                // Add import stamp if necessary
                //##########################
                if (newName)
                {
                    // The stamp records the period start's year, month, day and hour, with the log
                    // name and import id.
                    file.append(
                            XmlFormatter.importStampStart(
                            LogDateUtil.getYear(QueryMaster.serverConfig.reportSettings.record.getPeriodStart()),
                            LogDateUtil.getMonthNumber(QueryMaster.serverConfig.reportSettings.record.getPeriodStart()),
                            LogDateUtil.getDayOfMonth(QueryMaster.serverConfig.reportSettings.record.getPeriodStart()),
                            LogDateUtil.getHourOfDay(QueryMaster.serverConfig.reportSettings.record.getPeriodStart()),
                            this.dataSource.getFileName(), this.dataSource.getImportId()));
                }

                // A group carries the entry's label only when the parser accepts it and it differs
                // from the address.
                if (this.diskBuffer.hasLabel(buffer.getLabel()) &&
                        !buffer.getAddress().equals(buffer.getLabel()))
                {
                    file.append(
                            XmlFormatter.groupStart(
                            buffer.getAddress(), buffer.getLabel()));
                }
                else
                {
                    file.append(
                            XmlFormatter.groupStart(
                            buffer.getAddress(), ""));
                }

                //add the actual data
                file.append(buffer.getContent().toString());

                file.append(
                        XmlFormatter.groupEnd());
            } //end if data available to write

            RecordFile lastFile = (RecordFile) lowFlushBuffer.getNullValue();
        } //end while entries

        //close the import stamp of every file touched
        Iterator it = diff.iterator();
        // Closes the import stamp of every path touched in this call.
        while (it.hasNext())
        {
            file = (RecordFile) lowFlushBuffer.get((String) it.next());
            file.append(
                    XmlFormatter.importStampEnd());
        }

        //shutdown the current buffer
        lowBuffer = new ReportDataMap(
                QueryMaster.serverConfig.getDefaultSize());

        // The old low buffer was replaced with an empty map before this check; moving its contents
        // did not change lowMemoryBytes.
        MemoryHelper.collectGarbage();

        if (exceedsLimit(maxMemoryBytes, lowMemoryBytes))
        {
            status = flushLowToDisk();
        }

        return status;
    } //end method updateDiskBufferLow

    /**
     * Writes the low level files to disk.
     */
    public boolean flushLowToDisk()
    {
        // Writes each RecordFile through the archive handler and stops at the first negative byte
        // count. lowMemoryBytes and lowFlushBuffer are reset after the loop whatever the status,
        // so the return value is the only sign of a failed write.
        boolean status = true;
        Stopwatch sw = new Stopwatch();
        Iterator iterator = lowFlushBuffer.entrySet().iterator();
        // count starts at 1 and rises after each file, so after n files it is n + 1 and the
        // summary shows count - 1. A progress line is logged at each 1000th file, and the summary
        // is skipped when n + 1 is a multiple of 1000, for example after 999 files.
        int count = 1;
        while (status && iterator.hasNext())
        {
            lastLowFlushBytes = ((RecordFile) (((Map.Entry) iterator.next()).getValue())).writeTo(warHandler);
            if (lastLowFlushBytes < 0)
            {
                status = false;
            }
            else
            {
                // Only successful writes raise the low write and byte counters.
                this.lowDiskWrites++;
                this.lowDiskBytes += lastLowFlushBytes;
            }
            if ((count % 1000) == 0 && logging.getInstance().pminReady())
            {
                logging.getInstance().pmin(
                        QUERY_TAG,
                        "flushToDiskLow",
                        ORANGE_FONT_OPEN +
                        "LOW(" + count + ")" +
                        FONT_CLOSE_ALT
                        );
            }
            count++;
        }

        if ((count % 1000) != 0 && logging.getInstance().pminReady())
        {
            logging.getInstance().pmin(
                    QUERY_TAG,
                    "flushToDiskLow",
                    ORANGE_FONT_OPEN +
                    "...(Low->ids(" + (count - 1) +
                    "),time(" + sw.elapsed() + ")" + FONT_CLOSE_ALT
                    );
        }

        lowMemoryBytes = 0;
        lowFlushBuffer = new ReportDataMap(
                QueryMaster.serverConfig.getDefaultSize());
        MemoryHelper.collectGarbage();
        return status;
    }

    /**
     * Fills the high entry from the processor's current totals, moves it into highFlushBuffer with
     * a header for a new archive file and an import stamp around its data, then writes to disk on
     * every call; returns the result of flushHighToDisk.
     */
    @Override
    public boolean updateDiskBufferHigh()
    {
        fillHighBuffer();
        new Stopwatch();

        HashSet diff = new HashSet<>(
                QueryMaster.serverConfig.getDefaultSize());
        HourlyArchiveEntry buffer = null;
        RecordFile file = null;
        boolean newFlag = false;
        boolean newName = false;

        Iterator iterator = highBuffer.entrySet().iterator();
        while (iterator.hasNext())
        {
            newFlag = false;
            newName = false;

            buffer = (HourlyArchiveEntry)
                    (((Map.Entry) iterator.next()).getValue());

            // As on the low side, the header goes only on a path first seen in this import and not
            // yet present in the archive.
            if (!this.highFileNames.contains(buffer.getArchivePath()))
            {
                if (!warHandler.fileExists(buffer.getArchivePath()))
                {
                    newFlag = true;
                }

                this.highFileNames.add(buffer.getArchivePath());
            }

            // highBuffer only ever holds the key "high", so each call meets one entry and newName
            // is true for it; the stamp start and end wrap its data inside this loop.
            if (!diff.contains(buffer.getArchivePath()))
            {
                newName = true;
                diff.add(buffer.getArchivePath());
            }

            file = (RecordFile)
                    highFlushBuffer.get(buffer.getArchivePath());

            if (file == null)
            {
                file = new RecordFile();
                file.setPath(buffer.getArchivePath());

                highFlushBuffer.put(file.getPath(), file);

                //put the header on new files
                if (newFlag)
                {
                    file.append(
                            buildHighFileHeader());
                }
            }

            // With no groups in the processor tables the entry is empty and no stamp is written,
            // though a new file still gets its header.
            if (buffer.getLength() > 0)
            {
                //##########################
                // Add import stamp if necessary
                //##########################
                if (newName)
                {
                    file.append(
                            XmlFormatter.importStampStart(
                            LogDateUtil.getYear(QueryMaster.serverConfig.reportSettings.record.getPeriodStart()),
                            LogDateUtil.getMonthNumber(QueryMaster.serverConfig.reportSettings.record.getPeriodStart()),
                            LogDateUtil.getDayOfMonth(QueryMaster.serverConfig.reportSettings.record.getPeriodStart()),
                            LogDateUtil.getHourOfDay(QueryMaster.serverConfig.reportSettings.record.getPeriodStart()),
                            this.dataSource.getFileName(), this.dataSource.getImportId()));
                }

                //add the actual data
                file.append(buffer.getContent().toString());

                if (newName)
                {
                    file.append(
                            XmlFormatter.importStampEnd());
                }
            } //end if data available to write

            RecordFile lastFile = (RecordFile) highFlushBuffer.getNullValue();
        } //end while entries

        //shutdown the current buffer
        highBuffer = new ReportDataMap(QueryMaster.serverConfig.getDefaultSize());

        MemoryHelper.collectGarbage();

        return flushHighToDisk();
    } //end method updateDiskBufferHigh

    /**
     * Writes the high level files to disk.
     */
    public boolean flushHighToDisk()
    {
        // Writes each high RecordFile and stops after the first negative byte count;
        // highMemoryBytes and highFlushBuffer are reset afterwards whatever the status.
        boolean status = true;
        Stopwatch sw = new Stopwatch();
        Iterator iterator = highFlushBuffer.entrySet().iterator();
        while (status && iterator.hasNext())
        {
            lastHighFlushBytes = ((RecordFile) (((Map.Entry) iterator.next()).getValue())).writeTo(warHandler);
            if (lastHighFlushBytes < 0)
            {
                // continue returns to the loop test, where status false ends the loop before the
                // counters are raised.
                status = false;
                continue;
            }
            this.highDiskWrites++;
            this.highDiskBytes += lastHighFlushBytes;
        }

        if (logging.getInstance().pminReady())
        {
            // The summary shows the processor's id count rather than the number of files written.
            logging.getInstance().pmin(
                    QUERY_TAG,
                    "flushToDiskHigh",
                    BLUE_FONT_OPEN + "(High->" + "ids(" +
                    QueryMaster.serverConfig.reportSettings.processor.getIdCount() +
                    "),time(" + sw.elapsed() + ")" + FONT_CLOSE
                    );
        }

        highMemoryBytes = 0;
        highFlushBuffer = new ReportDataMap(
                QueryMaster.serverConfig.getDefaultSize());
        MemoryHelper.collectGarbage();
        return status;
    }

    /**
     * Pushes out everything still buffered, high level first and then low, trying both even when
     * the first fails and returning false if either does.
     */
    public boolean finalFlushToDisk()
    {
        String FUNC = "finalFLushToDisk";
        boolean status = true;
        if (logging.getInstance().pmedReady())
            logging.getInstance().pmed(QUERY_TAG, FUNC,
                    "FLUSHING:high level to disk.");

        // With maxMemoryBytes at 1, exceedsLimit in updateDiskBufferLow passes for any buffered
        // total above 1, so the low RecordFiles are written. The lowered limits stay on this
        // instance afterwards, so any later append would flush at once.
        this.maxMemoryBytes = 1;
        // bufferThreshold only sets the high percentage that resetState logs.
        this.bufferThreshold = 1;
        if (!updateDiskBufferHigh())
        {
            if (logging.getInstance().perrReady())
                logging.getInstance().perr(QUERY_TAG, FUNC,
                        "ERROR:FLUSHED:high level to disk.");
            status = false;
        }
        else
        {
            if (logging.getInstance().pmedReady())
                logging.getInstance().pmed(QUERY_TAG, FUNC,
                        "FLUSHED:high level to disk.");
        }

        //########################
        //NEXT PUSH OUT THE LOW BUFFER
        //########################
        if (logging.getInstance().pmedReady())
            logging.getInstance().pmed(QUERY_TAG, FUNC,
                    "FINAL FLUSHING:low level to disk.");
        if (!updateDiskBufferLow())
        {
            if (logging.getInstance().perrReady())
                logging.getInstance().perr(QUERY_TAG, FUNC,
                        "ERROR:FINAL FLUSHED:low level to disk.");
            status = false;
        }
        else
        {
            if (logging.getInstance().pmedReady())
                logging.getInstance().pmed(QUERY_TAG, FUNC,
                        "FINAL FLUSHED:low level to disk.");
        }

        return status;
    } //end method finalFlushToDisk

    /**
     * Moves the temp archive, named by FileUtil.toTempName of the target, onto fqWarFileName and
     * returns false when the move fails; rawLogsToXml2 deletes the stored archive before calling
     * it.
     */
    public boolean openAuditFile(String fqWarFileName)
    {
        //Rename the file since we log to a temp file
        boolean status = true;

        if (!FileUtil.moveFile(
                FileUtil.toTempName(fqWarFileName),
                fqWarFileName))
        {
            if (logging.getInstance().perrReady())
                logging.getInstance().perr(QUERY_TAG, "renameTempFile",
                        "ERROR:unable to rename temp war file(" +
                        FileUtil.toTempName(fqWarFileName) + ")");
            status = false;
        }
        return status;
    }

    /**
     * Returns the XML header followed by the high root start tag, the opening of a new high
     * archive file; buildLowFileHeader does the same for low files but returns a String.
     */
    public StringBuffer buildHighFileHeader()
    {
        StringBuffer tagBuf = new StringBuffer();
        tagBuf.append(XmlFormatter.xmlHeader());

        tagBuf.append(
                XmlFormatter.highRootStart());

        return tagBuf;
    }

    public String buildLowFileHeader()
    {
        StringBuffer tagBuf = new StringBuffer();
        tagBuf.append(XmlFormatter.xmlHeader());

        tagBuf.append(
                XmlFormatter.lowRootStart());

        return tagBuf.toString();
    }

    /** Logs an error when the data directory has less free space than the bytes to import. */
    private void reserveDiskSpace(long bytes)
    {
        // File.getUsableSpace returns 0 when the path does not name a partition, so a missing data
        // directory also produces the error line.
        long free = new java.io.File(QueryMaster.serverConfig.getDataDirectory()).getUsableSpace();
        if (free < bytes && logging.getInstance().perrReady())
            logging.getInstance().perr(QUERY_TAG, "reserveDiskSpace", "ERROR:free space(" + free + ") is less than the log(" + bytes + ")");
    }

    /**
     * Deletes the whole XML web directory; rawLogsToXml2 calls it at the start of every import and
     * after a failed rename, a failure or a cancel.
     */
    public void clearWebDirectory()
    {
        //make sure the xml web directory does not have files from last time
        String webDir = utilProductPaths.getXmlWebDirectory();
        FileUtil.deleteDirectory(webDir);
    }

    /**
    * Display loop traversal stats.
    * @param recordsRead long
    */
    @Override
    public void profilerDump(
            long recordsRead,
            String FUNC,
            String inputLine,
            boolean trackMemory)
    {
        // Acts only on positive multiples of profilerUpdateCount: with a count of 5000 it logs at
        // records 5000, 10000 and so on, and a call with 0 does nothing.
        if (recordsRead > 0 && (recordsRead % QueryMaster.profilerUpdateCount) == 0)
        {
            if (logging.getInstance().pminReady())
                logging.getInstance().pmin(QUERY_TAG, FUNC, "(" + recordsRead + ")");

            //#################
            //Dump out our profile data output
            //#################
            QueryMaster.serverConfig.reportSettings.record.dump(trackMemory, FUNC, inputLine);

            //#################
            //Dump basic params
            //#################
            if (logging.getInstance().pminReady())
                logging.getInstance().pmin(QUERY_TAG, FUNC, "");

            if (logging.getInstance().pminReady())
                logging.getInstance().pmin(QUERY_TAG, FUNC,
                        "->Requestor(" + QueryMaster.serverConfig.reportSettings.identityFullName + ")");

            if (logging.getInstance().pminReady())
                logging.getInstance().pmin(QUERY_TAG, FUNC,
                        "->Current Logfile(" + this.dataSource.getName() + ")");

            if (logging.getInstance().pminReady())
                logging.getInstance().pmin(QUERY_TAG, FUNC,
                        "->IDs(" + QueryMaster.serverConfig.reportSettings.idCount + ")");

            //#################
            //Time and percent completed
            //#################
            ReportWriter.jobMonitor.updateElapsedTime();
            if (logging.getInstance().pminReady())
                logging.getInstance().pmin(QUERY_TAG, FUNC, "->Time to Import(" + QueryMaster.serverConfig.reportSettings.elapsedTime +
                        "),Percent Completed(" + QueryMaster.serverConfig.reportSettings.getPercentComplete() +
                        "),Current Bytes Read(" + QueryMaster.serverConfig.reportSettings.progressDone +
                        "),Bytes To Read(" + QueryMaster.serverConfig.reportSettings.progressTotal + ")");

            //#################
            //Count incoming and used
            //#################
            if (logging.getInstance().pminReady())
                logging.getInstance().pmin(QUERY_TAG, FUNC, "->Records/Not Used(" + QueryMaster.serverConfig.reportSettings.processor.totalRecords +
                        "/" + QueryMaster.serverConfig.reportSettings.processor.unusedRecords + ")");

            // resetState here only logs the buffer statistics; garbage collection is then
            // requested.
            resetState();

            //#################
            //Garbage Collection
            //#################
            MemoryHelper.collectGarbage();
        }
    }

    /**
    * Dumps the buffer and disk write statistics.
    */
    @Override
    public void resetState()
    {
        // Only logs; nothing is reset. The high percentage is measured against bufferThreshold, a
        // tenth of maxMemoryBytes, and the low one against maxMemoryBytes itself.
        if (logging.getInstance().pminReady())
            logging.getInstance().pmin(QUERY_TAG, "profilerDumpXmlInfo", "->High-Level:In Memory Bytes(" + this.highMemoryBytes +
                    " " + (int) NumberUtil.percent(this.highMemoryBytes, this.bufferThreshold) + "%" + "),On Disk Bytes(" +
                    this.highDiskBytes + "),Disk Writes(" + this.highDiskWrites +
                    "),average write buffer(" + averageBytesPerWrite(this.highDiskBytes, this.highDiskWrites) + ")");

        if (logging.getInstance().pminReady())
            logging.getInstance().pmin(QUERY_TAG, "profilerDumpXmlInfo", "->Low-Level:In Memory Bytes(" + this.lowMemoryBytes +
                    " " + (int) NumberUtil.percent(this.lowMemoryBytes, this.maxMemoryBytes) + "%" + "),On Disk Bytes(" +
                    this.lowDiskBytes + "),Disk Writes(" + this.lowDiskWrites +
                    "),average write buffer(" + averageBytesPerWrite(this.lowDiskBytes, this.lowDiskWrites) + ")");

        // The combined average adds the high and low bytes and writes before dividing.
        if (logging.getInstance().pminReady())
            logging.getInstance().pmin(QUERY_TAG, "profilerDumpXmlInfo",
                    "average bytes written to disk per write(" +
                    averageBytesPerWrite(this.highDiskBytes + this.lowDiskBytes,
                    this.highDiskWrites + this.lowDiskWrites) + ")");
    }

    /**
     * Integer division drops the remainder: 10,000,000 bytes over 3 writes gives 3,333,333, shown
     * with grouping as "3,333,333". A zero byte or write count returns "0" and avoids dividing by
     * zero.
     */
    private String averageBytesPerWrite(long bytesWritten, long writes)
    {
        if (bytesWritten == 0 || writes == 0)
            return "0";

        return NumberUtil.format("#,##0", bytesWritten / writes);
    }

    /**
    * Returns the handle to the war file.
    * @return warFileHandler
    */
    public warFileHandler getWarHandler()
    {
        // Returns null until rawLogsToXml2 has created the handler for the current import.
        return this.warHandler;
    }

    public int getInitialCapacity()
    {
        return QueryMaster.serverConfig.getDefaultSize();
    }

    /**
     * Adds one write of size bytes to the low counters that flushLowToDisk also raises, so writes
     * made by other callers show up in resetState's averages.
     */
    public void recordLowDiskWrite(long size)
    {
        this.lowDiskBytes += size;
        this.lowDiskWrites++;
    }

    /**
     * High-level counterpart of recordLowDiskWrite, feeding the same counters as flushHighToDisk.
     */
    public void recordHighDiskWrite(long size)
    {
        this.highDiskBytes += size;
        this.highDiskWrites++;
    }

    /**
     * True only when measurement is strictly above limit: with limit 100, a measurement of 100
     * gives false and 101 gives true.
     */
    private static boolean exceedsLimit(int limit, long measurement)
    {
        if (limit < measurement)
            return true;

        return false;
    }
}
