package unnamed;

import java.io.FileReader;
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
 * Imports one logfile into a war file. Each used record becomes XML in the low buffer, keyed by
 * address and user. Summary totals go to the high buffer at every flush point. Both are written
 * through warHandler into a temp war, which is renamed over the stored war at the end.
 */
public class QueryLogsImporter extends LogfileQuery
{
    private static final String QUERY_TAG = "queryLogsImport";

    private static ReportDataMap highBuffer = null;
    private static ReportDataMap highFlushBuffer = null;
    private static HashSet highFileNames = null;
    private int bufferThreshold = -1;
    private int highDiskWrites = -1;
    private long highDiskBytes = -1;
    private long lastHighFlushBytes = -1;
    private long highMemoryBytes = -1;

    private static ReportDataMap lowBuffer = null;
    private static ReportDataMap lowFlushBuffer = null;
    private static HashSet lowFileNames = null;
    private int maxMemoryBytes = -1;
    private int lowDiskWrites = -1;
    private long lowDiskBytes = -1;
    private long lastLowFlushBytes = -1;
    private long lowMemoryBytes = -1;
    private String trafficLabel = "";

    private static final int FLAG_ENABLED = 0x1;

    private warFileHandler warHandler = null;
    private static final String BLUE_FONT_OPEN = "<FONT COLOR=blue>";
    private static final String FONT_CLOSE = "</FONT>";
    private static final String ORANGE_FONT_OPEN = "<FONT COLOR=#FF6600>";
    private static final String FONT_CLOSE_ALT = "</FONT>";

    private RecordWriter dbWriter = null;

    /** Creates a new instance of QueryLogsImporter */
    public QueryLogsImporter(cfsCfgMaster serverConfigMgr)
    {
        // The buffers and file-name sets are static, so constructing an instance replaces them for
        // every instance. The counters are per instance.
        QueryMaster.serverConfig = serverConfigMgr;

        this.highBuffer = new ReportDataMap(QueryMaster.serverConfig.getMapCapacity());
        this.highFlushBuffer = new ReportDataMap(QueryMaster.serverConfig.getMapCapacity());
        this.highFileNames = new HashSet<>(QueryMaster.serverConfig.getMapCapacity());
        this.highDiskWrites = 0;
        this.highDiskBytes = 0;
        this.lastHighFlushBytes = 0;
        this.highMemoryBytes = 0;

        this.lowBuffer = new ReportDataMap(QueryMaster.serverConfig.getMapCapacity());
        this.lowFlushBuffer = new ReportDataMap(QueryMaster.serverConfig.getMapCapacity());
        this.lowFileNames = new HashSet<>(QueryMaster.serverConfig.getMapCapacity());
        this.lowDiskWrites = 0;
        this.lowDiskBytes = 0;
        this.lastLowFlushBytes = 0;
        this.lowMemoryBytes = 0;

        //convert our megabyte setting to bytes
        this.maxMemoryBytes = QueryMaster.serverConfig.getImportBufferMegabytes() * 1024 * 1024;
        // The megabyte-to-byte product is int arithmetic. 64 MB gives 67,108,864 bytes and a
        // threshold of 6,710,886. Settings of 2048 or more wrap to a negative limit, which makes
        // every append flush. bufferThreshold is used only for the percentage in resetState.
        this.bufferThreshold = this.maxMemoryBytes / 10;
    }

    /**
    * Imports the current logfile of the query into the war file.
    */
    @Override
    public boolean rawLogsToXml2()
    {
        String FUNC = "rawLogsToXml";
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

            QueryMaster.serverConfig.queryData.startTime = cfsDateUtil.now();

            //########################################################
            // set up job monitoring.
            //########################################################
            WorkerStatus.jobMonitor.startMonitoring(QueryMaster.serverConfig.queryData);
            super.reportParams[0] = utilReportTypes.getReportTypeInEnglish(QueryMaster.serverConfig.queryData.getReportType());
            WorkerStatus.jobMonitor.addReportEntry(
                    QueryMaster.serverConfig.queryData.requestor,
                    QueryMaster.serverConfig.queryData.getReportType(),
                    QueryMaster.serverConfig.queryData.getPercentCompleted(),
                    10, /*get msg 10, form the array */
                    super.reportParams);

            //now update all params
            WorkerStatus.jobMonitor.setMessageIndex(2);

            //########################################################
            //parse command parameters
            //########################################################
            this.logData = QueryMaster.serverConfig.queryData.logfileData;

            // flags marks a setup problem that stops the import: no logfile data, or a start time
            // equal to the stop time. A failing setLogfileParseData only logs and releases the
            // parse data; it does not set flags.
            if (this.logData == null)
            {
                flags = 1;
                if (logging.getInstance().perrReady())
                    logging.getInstance().perr(QUERY_TAG, FUNC, "ERROR:utilLogfileData object is NULL.");
            }
            else
            {
                //from this point on we will use a parsing object
                //this is because we are importing or parsing a single log file
                this.parser = this.logData.getParser();

                //set the log file parse data
                if (!this.logData.setLogfileParseData())
                {
                    if (logging.getInstance().perrReady())
                        logging.getInstance().perr(QUERY_TAG, FUNC, "ERROR:setLogfileParseData for (" + this.logData.getPath() + ")");

                    this.logData.releaseParseData();
                }

                //test the start and stop times
                if (this.logData.getStartTime() == this.logData.getStopTime())
                {
                    flags = 1;
                    if (logging.getInstance().perrReady())
                        logging.getInstance().perr(QUERY_TAG, FUNC, "ERROR:utilLogfileData object has the import start=stop.");
                }
            }

            if (flags != 0)
            {
                if (logging.getInstance().pminReady())
                    logging.getInstance().pmin(QUERY_TAG, FUNC, "ERROR:logs not found");
                QueryMaster.serverConfig.queryData.statusMessage = "NO LOGFILES";
            }
            else
            {
                new Stopwatch();

                //########################################################
                //get the total number of raw bytes to be read
                //########################################################
                WorkerStatus.jobMonitor.setMessageIndex(3);

                QueryMaster.serverConfig.queryData.totalBytes = this.logData.getSize();

                cfsCfgMaster.xmgr.putConfiguredData();

                WorkerStatus.jobMonitor.setMessageIndex(5);

                if (logging.getInstance().pminReady() == true)
                    logging.getInstance().pmin(QUERY_TAG, FUNC, "Total Raw Bytes For Import-> " + QueryMaster.serverConfig.queryData.totalBytes);

                //######################################################
                //Are there any raw bytes to be read?
                //######################################################
                if (QueryMaster.serverConfig.queryData.totalBytes <= 0)
                {
                    QueryMaster.serverConfig.queryData.statusMessage = "NO DATA";
                    if (logging.getInstance().pminReady())
                        logging.getInstance().pmin(QUERY_TAG, FUNC, "ERROR:" + QueryMaster.serverConfig.queryData.statusMessage);
                    flags = 1;
                }
                else
                {
                    if (logging.getInstance().pminReady())
                        logging.getInstance().pmin(QUERY_TAG, FUNC, "Total Bytes(" + QueryMaster.serverConfig.queryData.totalBytes + ")," +
                                "Update Percentage(" + QueryMaster.serverConfig.queryData.updatePercentage + ")");
                }

                reserveDiskSpace(QueryMaster.serverConfig.queryData.totalBytes);

                //########################################################
                // set up the SAX handler for processing the log files
                //########################################################
                super.contentHandler = new LogsContentHandler(this);

                Stopwatch stopwatch = new Stopwatch();
                stopwatch.start();
                // flags is 1 here when totalBytes was 0 or less. reserveDiskSpace and the content
                // handler above still ran, but no war file is opened and nothing is parsed.
                if (flags == 0 && this.logData != null)
                {
                    String currentLogFile = this.logData.getPath();
                    long currentLogfileSkip = this.logData.getSkipInfo().skipCount;

                    if (logging.getInstance().pminReady())
                        logging.getInstance().pmin(QUERY_TAG, FUNC, "currentLogFile(" + currentLogFile + ")");
                    if (logging.getInstance().pminReady())
                        logging.getInstance().pmin(QUERY_TAG, FUNC, "currentLogfileSkip(" + currentLogfileSkip + ")");

                    parser.setLogfile(this.logData);

                    String fqWarFileName = utilProductPaths.createXmlCfgPath(
                            this.logData.getDetectorId(),
                            QueryMaster.serverConfig.getDataDirectory(),
                            this.logData.getWarName()
                    );
                    if (logging.getInstance().pdebugReady())
                        logging.getInstance().pdebug(QUERY_TAG, FUNC, "War file name (" + fqWarFileName + ")");

                    //########################
                    // Create the Temp War File name for appending imported data
                    //########################
                    String tempWarFileName = TextEscaper.toTempName(fqWarFileName);

                    //make sure we don't have any remnants of a previous import session
                    if (!TextEscaper.delete(tempWarFileName))
                    {
                        if (logging.getInstance().perrReady())
                            logging.getInstance().perr(QUERY_TAG, FUNC, "ERROR:delete previous temp war file failed");
                    }

                    //########################
                    // Copy the war file from storage
                    //########################
                    if (cfsCfgMaster.fileManager.exists(fqWarFileName))
                    {
                        // After a successful copy the stored war is deleted. The temp file is then
                        // the only copy until openAuditFile renames it back. If the copy fails,
                        // the stored war stays and the handler below is still opened on the temp
                        // name, which the delete above cleared.
                        if (!TextEscaper.copy(fqWarFileName, tempWarFileName))
                        {
                            if (logging.getInstance().perrReady())
                                logging.getInstance().perr(QUERY_TAG, FUNC, "ERROR:unable to copy(" + fqWarFileName + ") to(" + tempWarFileName + ")");
                        }
                        else
                        {
                            if (!TextEscaper.delete(fqWarFileName))
                            {
                                if (logging.getInstance().perrReady())
                                    logging.getInstance().perr(QUERY_TAG, FUNC, "ERROR:copied to temp but unable to delete(" + fqWarFileName + ")");
                            }
                        }
                    }

                    this.warHandler = new warFileHandler(tempWarFileName);

                    //########################################################
                    // Start the parsing
                    //########################################################
                    if (!this.logData.isXmlLog())
                        status = parseSingleLogfile();
                    else
                        status = parseXmlLogfile();

                    //############################
                    // Close our war file for processing
                    //############################
                    this.warHandler.close();

                    // The rename and the imported times are recorded only when parsing returned
                    // true and the job monitor is not busy. Otherwise the web directory is cleared
                    // and the import times are reset.
                    if (status && !WorkerStatus.jobMonitor.isBusyState())
                    {
                        /**
                        * Rename the war file.
                        */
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

                        // setImportedTimes runs even when the rename above failed; only its own
                        // result picks the branch.
                        if (!cfsCfgMaster.xmgr.setImportedTimes(
                                this.logData,
                                listhackInterface.getInstance().getImportOwnerId(),
                                this.logData.getStartTime(),
                                this.logData.getStopTime(),
                                cfsDateUtil.now()))
                        {
                            if (logging.getInstance().perrReady() == true)
                                logging.getInstance().perr(QUERY_TAG, FUNC, "ERROR:the import data manager was unable to set the imported times for(" +
                                        this.logData.getPath() + ")");
                        }
                        else
                        {
                            //##########################
                            // Post the import and set the imported times
                            //##########################
                            WorkerStatus.workerHandler.params.put("logfile", this.logData.getPath());
                            WorkerStatus.workerHandler.params.put(
                                    "importStartTime",
                                    "" + this.logData.getImportStartTime());
                            WorkerStatus.workerHandler.params.put(
                                    "importStopTime",
                                    "" + this.logData.getImportStopTime());
                            WorkerStatus.workerHandler.params.put(
                                    "dateImported",
                                    "" + this.logData.getDateImported());

                            cfsCfgMaster.xmgr.putConfiguredData();

                            //reset the logfile list
                            this.logData.setLogfiles(cfsCfgMaster.xmgr.getXmlLogfiles(
                                    this.logData.getDetectorId()));

                            this.logData.cleanUp();

                            if (logging.getInstance().pmedReady() == true)
                                logging.getInstance().pmed(QUERY_TAG, FUNC, "the import data manager set the imported times for(" + this.logData.getPath() + ")");
                        }
                    }
                    else
                    {
                        if (status == false)
                        {
                            if (logging.getInstance().perrReady() == true)
                                logging.getInstance().perr(QUERY_TAG, FUNC, "ERROR:problems:lets exiting gracefully for(" + this.logData.getPath() + ")");
                        }
                        else
                        {
                            if (logging.getInstance().pminReady() == true)
                                logging.getInstance().pmin(QUERY_TAG, FUNC, "Cancelling:lets exiting gracefully for(" + this.logData.getPath() + ")");
                        }

                        clearWebDirectory();

                        // A failed or cancelled import resets the logfile's import times, so the
                        // range is not recorded as imported.
                        this.logData.resetImportTimes();
                        this.logData.cleanUp();
                    }

                    /**
                    * Prepare our status messages to the user.
                    */
                    if (WorkerStatus.jobMonitor.isIdle())
                    {
                        if (logging.getInstance().pminReady() == true)
                            logging.getInstance().pmin(QUERY_TAG, FUNC, "log(" + this.logData.getPath() + "),imported in " + stopwatch.elapsed());
                        loggingEvent.system("log(" + this.logData.getPath() + "),imported in " + stopwatch.elapsed());
                    }
                    else
                    {
                        if (logging.getInstance().pminReady() == true)
                            logging.getInstance().pmin(QUERY_TAG, FUNC, "CANCELLED import of log (" + this.logData.getPath() + ")");
                        loggingEvent.system("cancelled log(" + this.logData.getPath() + ")");
                    }
                } //end if null

                //dump the final summary to disk
                if (WorkerStatus.jobMonitor.isIdle())
                {
                    QueryMaster.serverConfig.queryData.summary.writeSummary();
                    WorkerStatus.jobMonitor.updateElapsedTime();
                }

                dumpProgress(0L, FUNC, "", status);

                //a final status dump
                if (logging.getInstance().pminReady() == true)
                    logging.getInstance().pmin(QUERY_TAG, FUNC,
                            "->Total Time Importing Data:ms(" + sw.elapsed() + "),clock(" + QueryMaster.serverConfig.queryData.elapsedTime + ")," +
                            "bytes(" + QueryMaster.serverConfig.queryData.totalBytes + ")");
            } //end check of errors
        }
        catch (Exception exc)
        {
            status = false;

            loggingEvent.systemError("log(" + this.logData.getPath() + ") failed to be imported");

            //dump the error trace
            if (logging.getInstance().perrReady())
                logging.getInstance().perrStackTrace(QUERY_TAG, FUNC, exc);

            StringBuffer emailBuf = new StringBuffer();
            StringBuffer subjectBuf = new StringBuffer();

            // The subject gets the custom base name as a prefix only when it differs from the
            // company and product name pair.
            if (QueryMaster.serverConfig.useCustomEmailName())
            {
                String emailBaseName = QueryMaster.serverConfig.getEmailBaseName();

                if (!emailBaseName.equals(cfsCfgMaster.productInfo.getCompanyName() + " " + cfsCfgMaster.productInfo.getProductName()))
                {
                    subjectBuf.append(QueryMaster.serverConfig.getEmailBaseName());
                    subjectBuf.append(": ");
                }
            }

            subjectBuf.append(cfsCfgMaster.productInfo.getProductTitle());
            subjectBuf.append(" : Import Data Error");
            emailBuf.append("\n");
            emailBuf.append("The Import Data Process failed for logfile: ");
            emailBuf.append(this.logData.getDisplayName());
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
                EmailSender email = new EmailSender(IntParser.parseInt(25, QueryMaster.serverConfig.getSmtpPort()));

                if (!email.send(
                        QueryMaster.serverConfig.getMailServer(),
                        QueryMaster.serverConfig.getMailFrom(),
                        QueryMaster.serverConfig.getMailTo(),
                        subjectBuf.toString(),
                        "",
                        emailBuf.toString(),
                        QueryMaster.serverConfig.getEmailCc().equals("NOT_SET") ? null : QueryMaster.serverConfig.getEmailCc(),
                        QueryMaster.serverConfig.getEmailBcc().equals("NOT_SET") ? null : QueryMaster.serverConfig.getEmailBcc()))
                {
                    if (logging.getInstance().perrReady())
                        logging.getInstance().perr(QUERY_TAG, FUNC, "ERROR:email to customer failed. errorMsg(" + emailBuf.toString() + ")");
                }
            }
        }

        MemoryHelper.requestGc();

        return status;
    }

    /**
    * Reads the current logfile line by line and imports every record
    * inside the requested time frame.
    */
    @Override
    public boolean parseSingleLogfile()
    {
        String FUNC = "parseSingle";
        String memento = "";
        String inputLine = "";
        long cntr = 0;

        Object fvars[] = new Object[1];

        String logfile = this.logData.getPath();
        long startTime = this.logData.getStartTime();
        long stopTime = this.logData.getStopTime();
        boolean cycle = false;
        boolean success = true;

        StringBuffer errMsg = new StringBuffer();
        StringBuffer errSubject = new StringBuffer();

        //by default assume it still needs to be flushed
        boolean flushStatus = true;
        boolean logOpened = true;
        long importId = -1;
        boolean importStatus;

        try
        {
            //##########################
            //SET UP DEBUG OUTPUT
            //##########################
            if (logging.getInstance().pminReady() == true)
                logging.getInstance().pmin(QUERY_TAG, FUNC, "Log(" + logfile + ")," +
                        "Start(" + cfsDateUtil.format(startTime) + ")," +
                        "Stop(" + cfsDateUtil.format(stopTime) + ")");

            String detName = cfsCfgMaster.xmgr.getTypeOfProxyByUid(this.logData);

            this.logData.prepareImport();

            //##########################
            // Prep databases for storing our data
            //##########################
            if (QueryMaster.serverConfig.isDatabaseEnabled())
            {
                // The text import batches database writes every 1000 records; the XML import uses
                // 100000.
                int flushAfterRecs = 1000;
                this.dbWriter = new RecordWriter(
                        flushAfterRecs,
                        QueryMaster.serverConfig.getDatabaseUrl(),
                        QueryMaster.serverConfig.getDatabaseDriver());

                //save our import id for later lookups
                importId = this.logData.getImportId();

                this.dbWriter.setWarHandler(this.warHandler);
            }

            this.parser.setLogfile(this.logData);

            fvars[0] = TextEscaper.getFileName(logfile);
            boolean skipHeader = this.parser.hasHeader();

            /**
            * Special trap for MSDE.
            */
            if (this.logData.isMsde())
            {
                // MSDE data is exported to a temp text file, and logfile now names that file for
                // the open, close and delete below. A failed export is only logged; the open then
                // decides the outcome.
                logfile = TextEscaper.toTempName(QueryMaster.serverConfig.getTempDirectory() + utilProductPaths.getFileSeparator() + "msde.txt");

                //get the msde data
                if (!((AbstractLogDatabase) this.logData.getDatabase()).exportToFile(
                        this.logData.getDisplayName(),
                        logfile))
                {
                    if (logging.getInstance().perrReady())
                        logging.getInstance().perr(QUERY_TAG, FUNC, "ERROR:unable to retrieve data from msde database(" + this.logData.getDisplayName() + ")");
                }
                else
                {
                    if (logging.getInstance().pdebugReady() == true)
                        logging.getInstance().pdebug(QUERY_TAG, FUNC, "OK:retrieved data from msde database(" + this.logData.getDisplayName() + ")");
                }
            }

            LogFile fileHandle = new LogFile(logfile);
            if (!QueryMaster.serverConfig.queryData.fileManager.open(fileHandle))
            {
                // A failed open sets cycle and success, so the read loop never runs and the
                // read-error outcome is chosen. The parser is still started below.
                logOpened = false;
                cycle = true;
                success = false;
                if (logging.getInstance().perrReady())
                    logging.getInstance().perr(QUERY_TAG, FUNC, "ERROR:Unable to open logfile for reading (" + logfile + ")");
            }
            else
            {
                if (logging.getInstance().pminReady())
                    logging.getInstance().pmin(QUERY_TAG, FUNC, logfile + " is size:" + this.logData.getSize());

                QueryMaster.serverConfig.queryData.totalLogSize += this.logData.getSize();

                WorkerStatus.jobMonitor.showMessage(9, fvars);
            }

            this.parser.startReading();

            int xpos = logfile.lastIndexOf(utilProductPaths.getFileSeparator());

            if (xpos > -1)
                memento = logfile.substring(xpos + 1, logfile.length());

            //#######################
            //Main loop to read the lines of text of the detector's log - end loop if abort or eof
            //#######################
            while (!cycle
                    && WorkerStatus.jobMonitor.isIdle()
                    && success //for the read
                    && flushStatus //for the flush
                    && (inputLine = parser.readLine(fileHandle)) != null
                    && !inputLine.startsWith("ERROR")
                    )
            {
                cntr++;

                //#########################
                //Keep track of the bytes read
                //#########################
                if (!this.logData.isMsde() &&
                        !this.logData.isXmlLog())
                {
                    QueryMaster.serverConfig.queryData.bytesRead += inputLine.length();
                }
                else
                {
                    QueryMaster.serverConfig.queryData.bytesRead += 1;
                }

                QueryMaster.serverConfig.queryData.setPercentCompleted(
                        (int) IntParser.percent((double) QueryMaster.serverConfig.queryData.bytesRead, (double) QueryMaster.serverConfig.queryData.totalBytes));
                jobQueue.getInstance().getCurrentRunningData().setPercentCompleted(QueryMaster.serverConfig.queryData.getPercentCompleted());

                //update the queue status
                if (QueryMaster.highLevelRecord != null && cntr % QueryMaster.dotCount == 0)
                {
                    WorkerStatus.jobMonitor.updateElapsedTime();
                    jobQueue.getInstance().getCurrentRunningData().setPercentCompleted(QueryMaster.serverConfig.queryData.getPercentCompleted());
                    WorkerStatus.jobMonitor.setProgressPercent(QueryMaster.serverConfig.queryData.getPercentCompleted());
                    WorkerStatus.jobMonitor.addReportEntry(
                            QueryMaster.serverConfig.queryData.requestor,
                            -1,
                            QueryMaster.serverConfig.queryData.getPercentCompleted(),
                            1,
                            new Object[0]);
                }

                if (QueryMaster.serverConfig.queryData.totalBytes <= 0)
                {
                    QueryMaster.serverConfig.queryData.percentRemainder = 0.0;
                }
                else
                {
                    // A worked example: 250 of 1000 bytes is 25.0 percent. With an
                    // updatePercentage of 10, the quotient 2.5 rounds to the even 2, giving 25 -
                    // 20 = 5.0. 370 of 1000 gives 37 - 40 = -3.0. The result lies between minus
                    // and plus half of updatePercentage. The zero guard above avoids dividing by
                    // totalBytes of 0.
                    QueryMaster.serverConfig.queryData.percentRemainder = Math.IEEEremainder(
                            (double) QueryMaster.serverConfig.queryData.bytesRead / QueryMaster.serverConfig.queryData.totalBytes * 100.0,
                            QueryMaster.serverConfig.queryData.updatePercentage);
                }

                /**
                * Dump the current profiling data.
                */
                dumpProgress(
                        cntr,
                        FUNC,
                        inputLine,
                        logOpened);

                //#################
                // Count the number of records read
                //#################
                QueryMaster.serverConfig.queryData.summary.recordsRead++;

                //=============================================
                //     check the record: basic
                //=============================================
                if (skipHeader)
                {
                    skipHeader = false;
                    QueryMaster.serverConfig.queryData.summary.recordsNotUsed++;
                    QueryMaster.serverConfig.queryData.summary.headerRecords++;

                    if (logging.getInstance().pmedReady() == true)
                        logging.getInstance().pmed(QUERY_TAG, FUNC, "HEADER record not used.");
                    continue;
                }

                if (!this.parser.verifyRecord(inputLine))
                {
                    QueryMaster.serverConfig.queryData.summary.errorRecords++;
                    QueryMaster.serverConfig.queryData.summary.recordsNotUsed++;
                    QueryMaster.serverConfig.queryData.summary.invalidRecords++;

                    if (logging.getInstance().pmedReady() == true)
                        logging.getInstance().pmed(QUERY_TAG, FUNC, detName + ":ERROR:verifyRecord");
                    continue;
                }

                if (!this.parser.verifyRecordLogfileSpecific(inputLine))
                {
                    QueryMaster.serverConfig.queryData.summary.errorRecords++;
                    QueryMaster.serverConfig.queryData.summary.recordsNotUsed++;
                    QueryMaster.serverConfig.queryData.summary.invalidRecords++;

                    if (logging.getInstance().pmedReady() == true)
                        logging.getInstance().pmed(QUERY_TAG, FUNC, detName + ":ERROR:verifyRecordLogfileSpecific");

                    if (logging.getInstance().pmedReady() == true)
                        logging.getInstance().pmed(QUERY_TAG, FUNC, "record(" + inputLine + ")");
                    continue;
                }

                // A line that fails parseRecord is counted only in recordsRead, not in
                // recordsNotUsed or errorRecords.
                if (!this.parser.parseRecord(inputLine))
                {
                    if (logging.getInstance().pmedReady() == true)
                        logging.getInstance().pmed(QUERY_TAG, FUNC, detName + ":ERROR:parseRecord");
                    continue;
                }

                //####################
                //Read up to our threshold period of time
                //####################
                int timeResult = QueryMaster.checkDateTime(
                        QueryMaster.serverConfig.queryData.currentRecord.getTimestamp(),
                        startTime,
                        stopTime);

                // Any positive result skips the record. Only 1000 also sets cycle, which ends the
                // loop and later selects the "stopQuery" outcome with importOk true.
                if (timeResult > 0)
                {
                    if (timeResult == 1000)
                    {
                        cycle = true;
                    }
                    //no good - try the next row
                    continue;
                }

                //this record is in the start/end period (inclusive,inclusive)
                super.recordState = "inside";

                // A record inside the time window whose ids cannot be resolved is counted as not
                // used.
                if (!this.parser.resolveIds())
                {
                    QueryMaster.serverConfig.queryData.summary.recordsNotUsed++;
                    continue;
                }

                //#################################
                //Is it time to flush to disk
                //#################################
                boolean flushed = false;
                if (QueryMaster.serverConfig.queryData.currentRecord.isFlushDue())
                {
                    if (logging.getInstance().pmedReady() == true)
                        logging.getInstance().pmed(QUERY_TAG, FUNC, "FLUSHING:to high level buffer.");
                    if (!updateDiskBufferHigh())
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
                    // Only the low flush result feeds flushStatus. A failed high flush is logged
                    // and reading goes on; a failed low flush ends the read loop at the next test.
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

                    //reset the records
                    QueryMaster.serverConfig.queryData.reset();
                    flushed = true;
                }

                //###################
                //count the totals
                //###################
                if (!QueryMaster.serverConfig.queryData.summary.addRecord(
                        QueryMaster.serverConfig.queryData,
                        QueryMaster.serverConfig.queryData.currentRecord))
                {
                    QueryMaster.serverConfig.queryData.summary.recordsNotUsed++;
                }
                else
                {
                    // isEnabled builds this record's XML and appends it to the low buffer. Its
                    // result replaces flushStatus, so a failed write from that append also ends
                    // the loop.
                    flushStatus = isEnabled();

                    //write to database here - post record processing
                    if (QueryMaster.serverConfig.isDatabaseEnabled())
                    {
                        ParsedRecord pr = new ParsedRecord();

                        //use the user name if we have one, otherwise the source address
                        String field = QueryMaster.serverConfig.queryData.currentRecord.getUserName();
                        // A user name of "-" is treated as absent, and the source address
                        // identifies the record instead.
                        if (field != null && !field.equals("-"))
                        {
                            pr.setUser(field);
                        }
                        else
                        {
                            pr.setUser(QueryMaster.serverConfig.queryData.currentRecord.getSourceAddress());
                        }

                        pr.setImportId(Long.valueOf(importId));
                        pr.setUserHash(
                                Long.valueOf(TextUtil.hash(pr.getUser())));
                        // Double.longValue truncates toward zero, so 1536.9 bytes are stored as
                        // 1536.
                        pr.setBytes(
                                Long.valueOf(
                                new Double(QueryMaster.serverConfig.queryData.currentRecord.getByteCount()).longValue() // trim of large decimals
                                )
                                );
                        pr.setCategoryId(Integer.valueOf(QueryMaster.serverConfig.queryData.currentRecord.getCategoryId()));
                        pr.setCategoryGroup(Integer.valueOf(
                                listhackInterface.getInstance().getCategoryGroup(pr.getCategoryId())
                                )
                                );
                        pr.setUrl(FormatUtil.toUrlKey(QueryMaster.serverConfig.queryData.currentRecord.getUrl()));
                        pr.setFlagged(Boolean.valueOf(QueryMaster.serverConfig.queryData.currentRecord.isFlagged()));
                        pr.setTimestamp(Long.valueOf(QueryMaster.serverConfig.queryData.currentRecord.getTimestamp()));
                        pr.setBlocked(Boolean.valueOf(QueryMaster.serverConfig.queryData.currentRecord.isBlocked()));
                        if (pr.getUserHash().longValue() != TextUtil.emptyHash())
                        {
                            this.dbWriter.add(pr);
                        }
                    }
                }//end if-else dropped record

                //#####################
                //update the import record for a new timeStamp
                //#####################
                if (flushed)
                {
                    QueryMaster.serverConfig.queryData.currentRecord.setLastFlushTime(
                            QueryMaster.serverConfig.queryData.currentRecord.getTimestamp());
                }
            } //end looping

            /**
            * Write any remaining dbWriter records and clean up.
            */
            if (QueryMaster.serverConfig.isDatabaseEnabled())
            {
                this.dbWriter.flush();
                this.dbWriter.commit();
            }

            //$ VERIFY THE RESULTS OF THE PARSING PROCEDURE
            boolean importOk;
            String cmdDescription;
            String solution;

            // The order of these tests decides the outcome. Cancel is tested first, so a cancelled
            // import counts as importOk even after read or write failures, still runs
            // finalFlushToDisk below, and loses its database totals. A failed open sets both cycle
            // and success, and the success test comes first. When cycle ends the loop, inputLine
            // still holds the last line, so the null test does not match and the cycle branch is
            // reached unless that line starts with "ERROR".
            if (!WorkerStatus.jobMonitor.isIdle())
            {
                importOk = true;
                cmdDescription = "Cancelled";
                solution = "";

                if (QueryMaster.serverConfig.isDatabaseEnabled())
                {
                    DbHelper.deleteSummaryTotals(importId);
                }

                if (logging.getInstance().pminReady())
                    logging.getInstance().pmin(QUERY_TAG, FUNC, "STOPPED PARSING logfile(" + this.logData.getDisplayName() + ")," +
                            "reason(" + cmdDescription + ")");
            }
            else if (!success) //from the reading loop
            {
                importOk = false;
                cmdDescription = "Exception:read errors";
                solution = "Verify your Logfile Storage device is running properly.";

                if (QueryMaster.serverConfig.isDatabaseEnabled())
                {
                    DbHelper.deleteSummaryTotals(importId);
                }

                if (logging.getInstance().pminReady())
                    logging.getInstance().pmin(QUERY_TAG, FUNC, "STOPPED PARSING logfile(" + this.logData.getDisplayName() + ")," +
                            "reason(" + cmdDescription + ")");
            }
            else if (!flushStatus)
            {
                importOk = false;
                cmdDescription = "Exception:read errors";
                System.out.println("write status");
                solution = "Verify your Import data storage device is running properly.";

                if (QueryMaster.serverConfig.isDatabaseEnabled())
                {
                    DbHelper.deleteSummaryTotals(importId);
                }

                if (logging.getInstance().pminReady())
                    logging.getInstance().pmin(QUERY_TAG, FUNC, "STOPPED PARSING logfile(" + this.logData.getDisplayName() + ")," +
                            "reason(" + cmdDescription + ")");
            }
            else if (inputLine == null) //from the reading loop
            {
                importOk = true;
                cmdDescription = "inputLine==NULL";
                solution = "";

                if (logging.getInstance().pminReady())
                    logging.getInstance().pmin(QUERY_TAG, FUNC, "STOPPED PARSING logfile(" + this.logData.getDisplayName() + ")," +
                            "reason(" + cmdDescription + ")");
            }
            else if (inputLine.startsWith("ERROR"))
            {
                importOk = false;
                cmdDescription = "Exception:" + inputLine;
                if (QueryMaster.serverConfig.isDatabaseEnabled())
                {
                    DbHelper.deleteSummaryTotals(importId);
                }

                solution = "Verify your logfile storage device is running properly.";

                if (logging.getInstance().pminReady())
                    logging.getInstance().pmin(QUERY_TAG, FUNC, "STOPPED PARSING logfile(" + this.logData.getDisplayName() + ")," +
                            "reason(" + cmdDescription + ")");
            }
            else if (cycle)
            {
                importOk = true;
                cmdDescription = "stopQuery";
                solution = "";

                if (logging.getInstance().pminReady())
                    logging.getInstance().pmin(QUERY_TAG, FUNC, "STOPPED PARSING logfile(" + this.logData.getDisplayName() + ")," +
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
                    logging.getInstance().pmin(QUERY_TAG, FUNC, "STOPPED PARSING logfile(" + this.logData.getDisplayName() + ")," +
                            "reason(" + cmdDescription + ")");
            }

            //#############################################
            //dump the summary log to disk
            //#############################################
            if (!importOk)
            {
                importStatus = false;
                loggingEvent.systemError("The log(" + this.logData.getPath() +
                        ") failed to be imported. Reason: " + cmdDescription + ". Solution: " +
                        solution + ".");

                errSubject.append(cfsCfgMaster.productInfo.getProductTitle());
                errSubject.append(" : Import Data Error");
                errMsg.append("\n");
                errMsg.append("The Import Data Process failed for logfile: ");
                errMsg.append(this.logData.getDisplayName());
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

                importStatus = finalFlushToDisk();
                if (!importStatus)
                {
                    if (logging.getInstance().perrReady() == true)
                        logging.getInstance().perr(QUERY_TAG, FUNC, "ERROR:import failed for logfile(" + this.logData.getDisplayName() +
                                "). Reason(" + cmdDescription + ")");
                }
                // flushStatus can be false here only through the cancel branch, because the
                // "!flushStatus" branch above sets importOk false. finalFlushToDisk has already
                // run by then.
                if (!flushStatus)
                {
                    errSubject.append(cfsCfgMaster.productInfo.getProductTitle());
                    errSubject.append(" : Import Data Error");
                    errMsg.append("\n");
                    errMsg.append("The Import Data Process failed for logfile: ");
                    errMsg.append(this.logData.getDisplayName());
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
            QueryMaster.serverConfig.queryData.reset();

            QueryMaster.serverConfig.queryData.fileManager.close(fileHandle);

            //########################
            //deletes a temp msde file
            //########################
            if (this.logData.isMsde())
            {
                if (!TextEscaper.delete(logfile))
                {
                    if (logging.getInstance().perrReady())
                        logging.getInstance().perr(QUERY_TAG, FUNC, "ERROR:unable to delete the temp file from msde database(" + logfile + ")");
                }
            }

            // resetState only logs the buffer and disk statistics here; nothing is reset.
            resetState();
        }
        catch (Exception exc)
        {
            // Remove this import from the database - we had an error
            DbHelper.deleteSummaryTotals(
                    this.logData.getImportId());
            importStatus = false;

            if (QueryMaster.serverConfig.useCustomEmailName())
            {
                String emailBaseName = QueryMaster.serverConfig.getEmailBaseName();

                if (!emailBaseName.equals(cfsCfgMaster.productInfo.getCompanyName() + " " + cfsCfgMaster.productInfo.getProductName()))
                {
                    errSubject.append(QueryMaster.serverConfig.getEmailBaseName());
                    errSubject.append(": ");
                }
            }

            errSubject.append(cfsCfgMaster.productInfo.getProductTitle());
            errSubject.append(" : Import Data Error");
            errMsg.append("\n");
            errMsg.append("The Import Data Process failed for logfile: ");
            errMsg.append(this.logData.getDisplayName());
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
                        "Start(" + cfsDateUtil.format(startTime) + ")," +
                        "Stop(" + cfsDateUtil.format(stopTime) + ")");

            if (logging.getInstance().perrReady())
                logging.getInstance().perrStackTrace(QUERY_TAG, FUNC, exc);
        }
        finally
        {
            // The writer is closed on every exit. A SQLException from close is swallowed so it
            // cannot replace the returned status. Nulling the writer makes the next import build a
            // new one.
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
            if (logging.getInstance().psapReady())
                logging.getInstance().psap(QUERY_TAG, FUNC, errMsg.toString());

            //$$ EMAIL IMPORT DATA PROCESS ERROR TO CUSTOMER $$$$$$$$$$$$$$$$$$$$$$$
            if (QueryMaster.serverConfig.isEmailEnabled())
            {
                EmailSender email = new EmailSender(IntParser.parseInt(25, QueryMaster.serverConfig.getSmtpPort()));

                if (!email.send(
                        QueryMaster.serverConfig.getMailServer(),
                        QueryMaster.serverConfig.getMailFrom(),
                        QueryMaster.serverConfig.getMailTo(),
                        errSubject.toString(),
                        "",
                        errMsg.toString(),
                        QueryMaster.serverConfig.getEmailCc().equals("NOT_SET") ? null : QueryMaster.serverConfig.getEmailCc(),
                        QueryMaster.serverConfig.getEmailBcc().equals("NOT_SET") ? null : QueryMaster.serverConfig.getEmailBcc()))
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
        try
        {
            //########################
            //allow more entity to be processed
            //########################
            System.setProperty("entityExpansionLimit",
                    IntParser.valueOrDefault("40000",
                    QueryMaster.serverConfig.getEntityExpansionLimit()));

            XMLReader xmlParser = XMLReaderFactory.createXMLReader();

            // log files need no external entities
            try
            {
                xmlParser.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlParser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            }
            catch (SAXException ignored)
            {
            }

            //####################################
            //SETUP THE CONTENT HANDLER FOR XML INPUT
            //####################################
            super.contentHandler = new XmlReportContentHandler(this);
            super.contentHandler.setFileName(this.logData.getPath());
            super.contentHandler.init();

            /**
            * Initialize the database writer.
            */
            if (QueryMaster.serverConfig.isDatabaseEnabled())
            {
                int flushAfterRecs = 100000;
                this.dbWriter = new RecordWriter(
                        flushAfterRecs,
                        QueryMaster.serverConfig.getDatabaseUrl(),
                        QueryMaster.serverConfig.getDatabaseDriver());

                long lastAdded = this.logData.getImportId();
                super.contentHandler.setDbWriter(this.dbWriter, lastAdded);
                this.dbWriter.setWarHandler(this.warHandler);
            }

            /**
            * Set up the parser.
            */
            xmlParser.setContentHandler(super.contentHandler);
            xmlParser.setErrorHandler(new XmlErrorHandler());
            // FileReader decodes with the platform default charset. A character stream makes the
            // parser ignore the encoding in the XML declaration.
            xmlParser.parse(new InputSource(new FileReader(this.logData.getPath())));

            /**
            * Write any remaining dbWriter records and clean up.
            */
            if (QueryMaster.serverConfig.isDatabaseEnabled())
            {
                this.dbWriter.flush();
                this.dbWriter.commit();
            }

            // The final flush is reached only when parsing completes without an exception. Any
            // exception returns false with the buffers still unwritten.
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
        boolean status = true;

        // -99 means no alternate category. Denied and warned records take the denied or warned
        // category only when their own category differs. Unrated records use -1.
        this.altCategory = -99;

        if (QueryMaster.serverConfig.queryData.currentRecord.isDenied())
        {
            if (QueryMaster.serverConfig.queryData.currentRecord.getCategoryId() != listhackInterface.getInstance().getDeniedCategory())
                this.altCategory = listhackInterface.getInstance().getDeniedCategory();
        }
        else if (QueryMaster.serverConfig.queryData.currentRecord.isWarned())
        {
            if (QueryMaster.serverConfig.queryData.currentRecord.getCategoryId() != listhackInterface.getInstance().getWarnedCategory())
                this.altCategory = listhackInterface.getInstance().getWarnedCategory();
        }
        else if (QueryMaster.serverConfig.queryData.currentRecord.isUnrated())
        {
            this.altCategory = -1;
        }

        this.trafficLabel = QueryMaster.serverConfig.queryData.currentRecord.getTrafficLabel();
        // A label of exactly two spaces is written as empty.
        if ("  ".equals(this.trafficLabel))
        {
            this.trafficLabel = "";
        }

        QueryMaster.serverConfig.queryData.recordXml = new StringBuffer();
        QueryMaster.serverConfig.queryData.recordXml.append(
                XmlFormatter.recordElement(QueryMaster.serverConfig.queryData.currentRecord.getCategoryId(),
                this.altCategory,
                QueryMaster.serverConfig.queryData.currentRecord.getTimestamp(),
                this.trafficLabel,
                QueryMaster.serverConfig.queryData.currentRecord.getAction(),
                QueryMaster.serverConfig.queryData.currentRecord.getByteCount(),
                QueryMaster.serverConfig.queryData.currentRecord.getResultCode()
                )
                );

        QueryMaster.serverConfig.queryData.recordXml.append(XmlFormatter.recordEnd());

        QueryMaster.serverConfig.queryData.recordXml.append("\n");

        if (!appendToLowBuffer(
                QueryMaster.serverConfig.queryData.currentRecord.getSourceAddress(),
                QueryMaster.serverConfig.queryData.currentRecord.getUserName(),
                QueryMaster.serverConfig.queryData.recordXml))
        {
            status = false;
        }

        // False only when the append triggered a low flush that failed.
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
        // One entry per key. isEnabled passes the source address and the user name, so each pair
        // gets its own entry. A null second argument becomes the text "null" in the key.
        String mapSearchKey = fileName + "/" + memento;

        String visualName = QueryMaster.serverConfig.queryData.currentRecord.getVisualName();

        boolean status = true;

        //search the memory array
        HourlyArchiveEntry buffer =
                (HourlyArchiveEntry) lowBuffer.get(mapSearchKey);

        //##########################
        //the entry is not in memory yet
        //##########################
        if (buffer == null)
        {
            // The archive file is named by the visual name. When that is "UNKNOWN", the address is
            // used instead.
            if (visualName.equals("UNKNOWN"))
            {
                visualName = fileName;
                if (logging.getInstance().pdebugReady())
                    logging.getInstance().pdebug(QUERY_TAG, "updateHourlyBufferLow", "POSSIBLE ERROR:visual name empty:using ip(" + visualName + ")," +
                            "exists in hourlyBufferLow(" + lowBuffer.containsKey(visualName) + ")");
            }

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
        // Counts characters of the record XML, not encoded bytes. A 120-character record adds 120.
        lowMemoryBytes += v.length();

        HourlyArchiveEntry lastBuffer = (HourlyArchiveEntry) lowBuffer.getNullValue();

        //#########################
        //FLUSH THE DISK BUFFER WHEN LIMIT IS ACHIEVED
        //#########################
        if (exceedsLimit(maxMemoryBytes, lowMemoryBytes))
        {
            status = updateDiskBufferLow();
        }

        return status;
    } // end function appendToLowBuffer

    /**
     * Only updateDiskBufferHigh calls this, and it replaces highBuffer afterwards. Each call
     * therefore fills a fresh "high" entry with one group per summary group.
     */
    private void fillHighBuffer()
    {
        String mapSearchKey = "high";

        int total = 0;

        HourlyArchiveEntry buffer =
                (HourlyArchiveEntry) highBuffer.get(mapSearchKey);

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

        Enumeration iter = QueryMaster.serverConfig.queryData.summary.groups();

        while (iter.hasMoreElements())
        {
            tempData = (GroupDataObject) iter.nextElement();

            /**
            * Give this data item a label
            * if the label is different than the address.
            */
            if (!tempData.getLabel().equals("UNKNOWN") &&
                    !tempData.getAddress().equals(tempData.getLabel()))
            {
                buffer.append(
                        XmlFormatter.groupStart(tempData.getAddress(), tempData.getLabel()));
            }
            else
            {
                buffer.append(
                        XmlFormatter.groupStart(tempData.getAddress(), ""));
            }

            int macIndex = 0;

            Iterator categories = tempData.getIncomingCategories().iterator();

            while (categories.hasNext())
            {
                Map.Entry e = (Map.Entry) categories.next();
                macIndex = ((Integer) e.getKey()).intValue();

                catData = (CategoryData) e.getValue();

                // Categories with neither hits nor blocks are left out of the group.
                if (catData.hasHits() ||
                        catData.hasBlocks())
                {
                    //##################
                    //ADD INCOMING TRAFFIC
                    //##################
                    buffer.append(
                            XmlFormatter.categoryElement(
                            macIndex,
                            catData.getCount(),
                            catData.getBytes(),
                            catData.getTime(),
                            catData.getBlockedCount()));

                    buffer.append(XmlFormatter.categoryEnd());

                    total += catData.getCount();
                }
            } //end category loop

            categories = tempData.getOutgoingCategories().iterator();
            while (categories.hasNext())
            {
                Map.Entry e = (Map.Entry) categories.next();
                macIndex = ((Integer) e.getKey()).intValue();

                catData = (CategoryData) e.getValue();

                if (catData.hasHits() ||
                        catData.hasBlocks())
                {
                    //##################
                    //ADD OUTGOING TRAFFIC
                    //##################
                    buffer.append(
                            XmlFormatter.categoryElement(
                            macIndex,
                            catData.getCount(),
                            catData.getBytes(),
                            catData.getTime(),
                            catData.getBlockedCount()));

                    buffer.append(XmlFormatter.categoryEnd());

                    if (macIndex == listhackInterface.getInstance().getBlockedCategory() ||
                            macIndex == listhackInterface.getInstance().getUploadCategory())
                    {
                        total += catData.getCount();
                    }
                }
            } //end while category loop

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
        boolean status = true;
        new Stopwatch();

        HashSet diff = new HashSet<>(
                QueryMaster.serverConfig.getMapCapacity());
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

            // lowFileNames survives flushes and is reset only by the constructor. A path gets a
            // header at most once: the first time it is seen here, and only when the war has no
            // such file yet.
            if (!this.lowFileNames.contains(buffer.getArchivePath()))
            {
                if (!warHandler.fileExists(buffer.getArchivePath()))
                {
                    newFlag = true;
                }

                this.lowFileNames.add(buffer.getArchivePath());
            }

            // diff is rebuilt on every call. The first entry for an archive path in this call
            // opens an import stamp, and the loop after this one closes it once per path. Several
            // address and user keys can share one archive path through a common visual name, and
            // they land in one RecordFile.
            if (!diff.contains(buffer.getArchivePath()))
            {
                newName = true;
                diff.add(buffer.getArchivePath());
            }

            file = (RecordFile)
                    lowFlushBuffer.get(buffer.getArchivePath());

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

            // An empty entry adds neither a stamp start nor a group, but its path is still in
            // diff.
            if (buffer.getLength() > 0)
            {
                //##########################
                // Add import stamp if necessary
                //##########################
                if (newName)
                {
                    file.append(
                            XmlFormatter.importStampStart(
                            cfsDateUtil.getYear(QueryMaster.serverConfig.queryData.currentRecord.getDate()),
                            cfsDateUtil.getMonth(QueryMaster.serverConfig.queryData.currentRecord.getDate()),
                            cfsDateUtil.getDay(QueryMaster.serverConfig.queryData.currentRecord.getDate()),
                            cfsDateUtil.getHour(QueryMaster.serverConfig.queryData.currentRecord.getDate()),
                            this.logData.getPath()));
                }

                if (this.parser.hasLabel(buffer.getLabel()) &&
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
        while (it.hasNext())
        {
            file = (RecordFile) lowFlushBuffer.get((String) it.next());
            file.append(
                    XmlFormatter.importStampEnd());
        }

        //shutdown the current buffer
        lowBuffer = new ReportDataMap(
                QueryMaster.serverConfig.getMapCapacity());

        MemoryHelper.requestGc();

        // lowMemoryBytes is not reset when lowBuffer is replaced above. It counts every character
        // appended since the last flushLowToDisk, including text already moved into
        // lowFlushBuffer. So when appendToLowBuffer called this because the limit was passed, this
        // test is still true and the files are written. When the per-record flush in
        // parseSingleLogfile calls it under the limit, the text only waits in lowFlushBuffer.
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
        boolean status = true;
        Stopwatch sw = new Stopwatch();
        Iterator iterator = lowFlushBuffer.entrySet().iterator();
        int count = 1;
        while (status && iterator.hasNext())
        {
            // writeTo returns the number of bytes written, or a negative value on failure.
            lastLowFlushBytes = ((RecordFile) (((Map.Entry) iterator.next()).getValue())).writeTo(warHandler);
            if (lastLowFlushBytes < 0)
            {
                status = false;
            }
            else
            {
                this.lowDiskWrites++;
                this.lowDiskBytes += lastLowFlushBytes;
            }
            // A worked example: for 2500 files, progress is logged at 1000 and 2000, and count
            // ends at 2501, so the closing line reports 2500 ids. When count ends on a multiple of
            // 1000, for example after 999 files, the closing line is skipped.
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

        // The count reset and the new map happen even after a failed write. Files after the first
        // failing one are dropped from memory, not kept for a retry.
        lowMemoryBytes = 0;
        lowFlushBuffer = new ReportDataMap(
                QueryMaster.serverConfig.getMapCapacity());
        MemoryHelper.requestGc();
        return status;
    }

    @Override
    public boolean updateDiskBufferHigh()
    {
        fillHighBuffer();
        new Stopwatch();

        HashSet diff = new HashSet<>(
                QueryMaster.serverConfig.getMapCapacity());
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

            if (!this.highFileNames.contains(buffer.getArchivePath()))
            {
                if (!warHandler.fileExists(buffer.getArchivePath()))
                {
                    newFlag = true;
                }

                this.highFileNames.add(buffer.getArchivePath());
            }

            // The single "high" key gives one entry per call. Each entry is wrapped in its own
            // stamp start and end inside this loop, unlike the low side.
            if (!diff.contains(buffer.getArchivePath()))
            {
                newName = true;
                diff.add(buffer.getArchivePath());
            }

            file = (RecordFile)
                    highFlushBuffer.get(buffer.getArchivePath());

            // High files carry no address or label, unlike the low files.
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

            if (buffer.getLength() > 0)
            {
                //##########################
                // Add import stamp if necessary
                //##########################
                if (newName)
                {
                    file.append(
                            XmlFormatter.importStampStart(
                            cfsDateUtil.getYear(QueryMaster.serverConfig.queryData.currentRecord.getDate()),
                            cfsDateUtil.getMonth(QueryMaster.serverConfig.queryData.currentRecord.getDate()),
                            cfsDateUtil.getDay(QueryMaster.serverConfig.queryData.currentRecord.getDate()),
                            cfsDateUtil.getHour(QueryMaster.serverConfig.queryData.currentRecord.getDate()),
                            this.logData.getPath()));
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
        highBuffer = new ReportDataMap(QueryMaster.serverConfig.getMapCapacity());

        MemoryHelper.requestGc();

        // Unlike the low side, high files are written on every call regardless of any memory
        // limit.
        return flushHighToDisk();
    } //end method updateDiskBufferHigh

    /**
     * Writes the high level files to disk.
     */
    public boolean flushHighToDisk()
    {
        boolean status = true;
        Stopwatch sw = new Stopwatch();
        Iterator iterator = highFlushBuffer.entrySet().iterator();
        // The loop stops at the first negative writeTo result; continue only returns to the status
        // test.
        while (status && iterator.hasNext())
        {
            lastHighFlushBytes = ((RecordFile) (((Map.Entry) iterator.next()).getValue())).writeTo(warHandler);
            if (lastHighFlushBytes < 0)
            {
                status = false;
                continue;
            }
            this.highDiskWrites++;
            this.highDiskBytes += lastHighFlushBytes;
        }

        if (logging.getInstance().pminReady())
        {
            logging.getInstance().pmin(
                    QUERY_TAG,
                    "flushToDiskHigh",
                    BLUE_FONT_OPEN + "(High->" + "ids(" +
                    QueryMaster.serverConfig.queryData.summary.getIdCount() +
                    "),time(" + sw.elapsed() + ")" + FONT_CLOSE
                    );
        }

        highMemoryBytes = 0;
        highFlushBuffer = new ReportDataMap(
                QueryMaster.serverConfig.getMapCapacity());
        MemoryHelper.requestGc();
        return status;
    }

    public boolean finalFlushToDisk()
    {
        String FUNC = "finalFLushToDisk";
        boolean status = true;
        if (logging.getInstance().pmedReady())
            logging.getInstance().pmed(QUERY_TAG, FUNC,
                    "FLUSHING:high level to disk.");

        // Setting both limits to 1 makes exceedsLimit true for any buffered count above 1, so the
        // low flush below always goes on to flushLowToDisk while data remains. The fields are not
        // restored here, so later appends on this instance flush on almost every record until a
        // new instance is constructed. bufferThreshold only feeds the high-level percentage in
        // resetState.
        this.maxMemoryBytes = 1;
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
     * Renames the temp war back to the stored war name. Returns false when the rename fails.
     */
    public boolean openAuditFile(String fqWarFileName)
    {
        //Rename the file since we log to a temp file
        boolean status = true;

        if (!TextEscaper.rename(
                TextEscaper.toTempName(fqWarFileName),
                fqWarFileName))
        {
            if (logging.getInstance().perrReady())
                logging.getInstance().perr(QUERY_TAG, "renameTempFile",
                        "ERROR:unable to rename temp war file(" +
                        TextEscaper.toTempName(fqWarFileName) + ")");
            status = false;
        }
        return status;
    }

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

    public void clearWebDirectory()
    {
        //make sure the xml web directory does not have files from last time
        String webDir = utilProductPaths.getXmlWebDirectory();
        TextEscaper.deleteDirectory(webDir);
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
        // Runs every profilerUpdateCount records and never for 0.
        if (recordsRead > 0 && (recordsRead % QueryMaster.profilerUpdateCount) == 0)
        {
            if (logging.getInstance().pminReady())
                logging.getInstance().pmin(QUERY_TAG, FUNC, "(" + recordsRead + ")");

            //#################
            //Dump out our profile data output
            //#################
            QueryMaster.serverConfig.queryData.currentRecord.dumpProfile(trackMemory, FUNC, inputLine);

            //#################
            //Dump basic params
            //#################
            if (logging.getInstance().pminReady())
                logging.getInstance().pmin(QUERY_TAG, FUNC, "");

            if (logging.getInstance().pminReady())
                logging.getInstance().pmin(QUERY_TAG, FUNC,
                        "->Requestor(" + QueryMaster.serverConfig.queryData.requestor + ")");

            if (logging.getInstance().pminReady())
                logging.getInstance().pmin(QUERY_TAG, FUNC,
                        "->Current Logfile(" + this.logData.getDisplayName() + ")");

            if (logging.getInstance().pminReady())
                logging.getInstance().pmin(QUERY_TAG, FUNC,
                        "->IDs(" + QueryMaster.serverConfig.queryData.idCount + ")");

            //#################
            //Time and percent completed
            //#################
            WorkerStatus.jobMonitor.updateElapsedTime();
            if (logging.getInstance().pminReady())
                logging.getInstance().pmin(QUERY_TAG, FUNC, "->Time to Import(" + QueryMaster.serverConfig.queryData.elapsedTime +
                        "),Percent Completed(" + QueryMaster.serverConfig.queryData.getPercentCompleted() +
                        "),Current Bytes Read(" + QueryMaster.serverConfig.queryData.bytesRead +
                        "),Bytes To Read(" + QueryMaster.serverConfig.queryData.totalBytes + ")");

            //#################
            //Count incoming and used
            //#################
            if (logging.getInstance().pminReady())
                logging.getInstance().pmin(QUERY_TAG, FUNC, "->Records/Not Used(" + QueryMaster.serverConfig.queryData.summary.recordsRead +
                        "/" + QueryMaster.serverConfig.queryData.summary.recordsNotUsed + ")");

            // Logs the buffer and disk statistics; no state is reset.
            resetState();

            //#################
            //Garbage Collection
            //#################
            MemoryHelper.forceGc();
        }
    }

    /**
    * Dumps the buffer and disk write statistics.
    */
    @Override
    public void resetState()
    {
        // High memory is shown against bufferThreshold and low memory against maxMemoryBytes.
        // After finalFlushToDisk both limits are 1, so the percentages become very large.
        if (logging.getInstance().pminReady())
            logging.getInstance().pmin(QUERY_TAG, "profilerDumpXmlInfo", "->High-Level:In Memory Bytes(" + this.highMemoryBytes +
                    " " + (int) IntParser.percent(this.highMemoryBytes, this.bufferThreshold) + "%" + "),On Disk Bytes(" +
                    this.highDiskBytes + "),Disk Writes(" + this.highDiskWrites +
                    "),average write buffer(" + averageBytesPerWrite(this.highDiskBytes, this.highDiskWrites) + ")");

        if (logging.getInstance().pminReady())
            logging.getInstance().pmin(QUERY_TAG, "profilerDumpXmlInfo", "->Low-Level:In Memory Bytes(" + this.lowMemoryBytes +
                    " " + (int) IntParser.percent(this.lowMemoryBytes, this.maxMemoryBytes) + "%" + "),On Disk Bytes(" +
                    this.lowDiskBytes + "),Disk Writes(" + this.lowDiskWrites +
                    "),average write buffer(" + averageBytesPerWrite(this.lowDiskBytes, this.lowDiskWrites) + ")");

        if (logging.getInstance().pminReady())
            logging.getInstance().pmin(QUERY_TAG, "profilerDumpXmlInfo",
                    "average bytes written to disk per write(" +
                    averageBytesPerWrite(this.highDiskBytes + this.lowDiskBytes,
                    this.highDiskWrites + this.lowDiskWrites) + ")");
    }

    private String averageBytesPerWrite(long bytesWritten, long writes)
    {
        // Integer division: 10,000 bytes over 3 writes gives 3333, formatted for the default
        // locale.
        if (bytesWritten == 0 || writes == 0)
            return "0";

        return FormatUtil.formatNumber(bytesWritten / writes,
                Locale.getDefault());
    }

    /**
    * Returns the handle to the war file.
    * @return warFileHandler
    */
    public warFileHandler getWarHandler()
    {
        return this.warHandler;
    }

    public int getInitialCapacity()
    {
        return QueryMaster.serverConfig.getMapCapacity();
    }

    /**
     * Adds to the same counters that resetState reports.
     */
    public void recordLowDiskWrite(long size)
    {
        this.lowDiskBytes += size;
        this.lowDiskWrites++;
    }

    public void recordHighDiskWrite(long size)
    {
        this.highDiskBytes += size;
        this.highDiskWrites++;
    }

    /**
     * True only when measurement is strictly above limit. With a limit of 100, a measurement of
     * 100 gives false and 101 gives true. A negative limit makes every non-negative measurement
     * exceed it.
     */
    private static boolean exceedsLimit(int limit, long measurement)
    {
        if (limit < measurement)
            return true;

        return false;
    }
}
