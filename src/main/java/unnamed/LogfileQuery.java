/*
 * Builds a log-based report: getHighLevelData2 gathers the log files for the report's timeframe,
 * sums their recorded sizes as the progress total, then hands each file to parseSingleLogfile for
 * line-based logs or to parseXmlLogfile for XML logs. Both parsers read the shared fields
 * dataSource and diskBuffer, which the driver loop sets before each call, and both update counters
 * on serverConfig.reportSettings and its processor as they go. The line parser runs each line
 * through header, verify, parse, timeframe, accept and hours-filter checks and counts every
 * rejection, while the XML parser gives the whole file to a SAX reader whose content handler is
 * built on this object. Per-identity audit files are opened on first use into summaryMap by
 * writeAuditData and closed together by closeUserAuditDataFiles2 once all logs are parsed.
 * getLowLevelDataForName reads a named file into a Vector of lines, and a cancelled job empties
 * that result.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

import wc.cf.server.cfsCfgMaster;
import wc.utils.jobqueue.jobQueue;
import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;
import wc.utils.utilProductPaths;
import wc.utils.utilProperties;
import wc.utils.utilReportTypes;
import wc.utils.xml.xmlLogfiles;

/**
 * <p>Title: LogfileQuery</p>
 * <p>Description: This is the logfile controller class. It calls getHighLevelData2()
 * which in turn calls parseSingleLogfile() or parseXmlLogfile() depending on file type</p>
 */
public class LogfileQuery extends QueryMaster {

    /**
     * Content handler for the log being parsed: parseSingleLogfile replaces it with a new
     * LogsContentHandler for each log, and parseXmlLogfile replaces it with a new
     * XmlReportContentHandler, each built on this object.
     */
    public MasterContentHandler recordHandler = null;
    /**
     * Source name passed with each log message from this class.
     */
    private static final String LOG_SOURCE="queryLogsMaster";


    /**
     * Collects the logs for the report timeframe and parses each of them
     * with parseSingleLogfile() or parseXmlLogfile() depending on file type
     * @param currentCgi CfsDataController
     * @return boolean
     */
    @Override
    public boolean getHighLevelData2(ReportWriter currentCgi) {

        final String METHOD_NAME = "getHighLevelData";
        String logID="";
        long currentRecord=0;
        // Returned result. It takes the parse result of each log in turn, so the value returned is
        // the last log's result unless the cancel check or the exception handler below forces it
        // to false.
        boolean status=true;
        try {
            // ===============================================================
            //remember when we started...
            // ===============================================================
            serverConfig.reportSettings.recordsRead = LogDateUtil.nowMillis();
            // ===============================================================
            // local settings
            // ===============================================================
            highLevelRecord=currentCgi;
            // highLevelRecord is assigned just above so that this reset, and every later progress
            // update and cancel check in this class, goes through the caller's job monitor.
            highLevelRecord.jobMonitor.reset(serverConfig.reportSettings);
            // ===============================================================
            // record request
            // ===============================================================
            pendingItems[0]=utilReportTypes.getReportTypeInEnglish(serverConfig.reportSettings.getReportType());
            // pendingItems carries the report type in English in slot 0; parseSingleLogfile passes
            // the same array again with each periodic progress entry.
            highLevelRecord.jobMonitor.addReportEntry(serverConfig.reportSettings.identityFullName, serverConfig.reportSettings.getReportType(), serverConfig.reportSettings.getPercentComplete(), 10, pendingItems);
            // ===============================================================
            // initialize
            // ===============================================================
            highLevelRecord.jobMonitor.setMessageIndex(2);
            // Path and skip count of the current log, kept only for the log messages in the
            // per-log loop.
            String currentLogfilePath="";
            long currentLogfileSkip=0;
            List logQueue = null;
            // found works as a stop flag: it is set when there are no logs or no bytes to read,
            // and then keeps the per-log loop from running at all.
            boolean found = false;

            // ===============================================================
            // LOOK FOR NEW LOGS (FOR CURRENT INDEX). Check preference to see if we
            // should check for new logs.
            // ===============================================================
            if(!highLevelRecord.jobMonitor.parent.isFinished()) {
                // Collects the logs each configured log set still has to read, so that the load
                // job below can handle them before the timeframe query picks the logs for this
                // report.
                List newLogs = new Vector();
                //check for compressed files...
                boolean allowCompressedLogs = !jobQueue.getInstance().getCurrentRunningData().isBackground();

                // Defaults to "true" when the preference is unset; any value other than "true"
                // (case ignored) skips the scan for new logs, but logQueue is still filled from
                // the timeframe query below.
                boolean checkLogfiles = new Boolean(ConfigStore.getInstance().getValue("check.logfiles.reports", "true")).booleanValue();
                if (!checkLogfiles) {
                    if(logging.getInstance().pminReady())
                        logging.getInstance().pmin(LOG_SOURCE, METHOD_NAME, "Logfile check disabled in preferences. Do NOT check logfile data.");
                } else {
                    // Walks each configured log set returned by the config manager.
                    for(Iterator iter=java.util.Arrays.asList(serverConfig.xmgr.getXmlLogfiles()).iterator();iter.hasNext();) {
                        xmlLogfiles logs = (xmlLogfiles) iter.next();
                        // allowCompressedLogs is false when the current job runs in the
                        // background, so then a set that holds any compressed log is skipped as a
                        // whole, including its uncompressed logs.
                        if (logs.isAnyCompressed() && !allowCompressedLogs) {
                            continue;
                        }
                        for(DataRecord log : logs.getLogsToReadIterator()) {
                            newLogs.add(log);
                        }
                    }
                }
                // ===============================================================
                // Get info from any new logfiles before processing data...
                // ===============================================================
                if(!newLogs.isEmpty()) {
                    if(logging.getInstance().pminReady())
                        logging.getInstance().pmin(LOG_SOURCE, METHOD_NAME, "Number of files to find start and stop times for ("+newLogs.size()+")");
                    // The load job is built, given the current request data and run here, so its
                    // work on the new logs is done before getLogsForTimeframe is queried below.
                    WarFileLoadJob warFileLoadJob = new WarFileLoadJob(serverConfig, newLogs, false);
                    warFileLoadJob.setJobRequestData(highLevelRecord.jobRequestData);
                    warFileLoadJob.performJob();
                } else {
                    if(logging.getInstance().pminReady())
                        logging.getInstance().pmin(LOG_SOURCE, METHOD_NAME, "No new files to update!");
                }
                // Selects logs by the report's filter name and its start and end millis; this
                // branch runs only while the job monitor's parent is not finished.
                logQueue = serverConfig.xmgr.getLogsForTimeframe(serverConfig.reportSettings.filterName, serverConfig.reportSettings.startMillis, serverConfig.reportSettings.endMillis);
            } else {
                // When the parent is finished, the one-entry sample list from defaultLogList is
                // parsed instead, and no scan for new logs is made.
                logQueue =defaultLogList();
            }
            // An empty queue sets found, which picks the NO LOGFILES branch and keeps the per-log
            // loop from starting.
            if(logQueue.isEmpty())
                found = true;
            // Recorded before the branch, so a queue with no logs stores a count of 0.
            serverConfig.reportSettings.logfileCount = logQueue.size();

            //---------------------------------------------------------------
            //if no logs aborting report...  it will NOT go over logs
            //---------------------------------------------------------------
            if(found) {
                if(logging.getInstance().perrReady())
                    logging.getInstance().perr(LOG_SOURCE,METHOD_NAME,"ERROR: no logs found");
                // This status text remains; the later success check compares status with "OK", so
                // NO LOGFILES is not replaced by NO DATA.
                serverConfig.reportSettings.status="NO LOGFILES";
                if(logging.getInstance().perrReady())
                    logging.getInstance().perr(LOG_SOURCE,METHOD_NAME,serverConfig.reportSettings.status);
            } else {
                // ===============================================================
                // CALC TOTAL BYTES TO PARSE - TO UPDATE IN REPORT !
                // ===============================================================
                Stopwatch overallTimer = new Stopwatch();
                highLevelRecord.jobMonitor.setMessageIndex(3);

                // progressTotal is rebuilt from zero, and dataSource and diskBuffer are cleared,
                // before the size pass; the per-log loop assigns both fields again for each log.
                serverConfig.reportSettings.progressTotal = 0;
                dataSource = null;
                diskBuffer = null;
                // progressTotal is the sum of each queued log's recorded size, e.g. logs of 4000
                // and 6000 bytes give 10000; parseSingleLogfile measures progressDone against it.
                for(Iterator i=logQueue.iterator();i.hasNext();) {
                    DataRecord log = (DataRecord) i.next();
                    serverConfig.reportSettings.progressTotal += log.getRecordedSize();
                }
                serverConfig.xmgr.putConfiguredData();
                highLevelRecord.jobMonitor.setMessageIndex(5);
                if(logging.getInstance().pminReady())
                    logging.getInstance().pmin(LOG_SOURCE,METHOD_NAME,"Total Bytes For Report-> "+serverConfig.reportSettings.progressTotal);
                // A total of zero or less, e.g. every queued log recorded at 0 bytes, reports NO
                // DATA and sets found, so no log is read.
                if(serverConfig.reportSettings.progressTotal<=0) {
                    serverConfig.reportSettings.status="NO DATA";
                    if(logging.getInstance().perrReady())
                        logging.getInstance().perr(LOG_SOURCE,METHOD_NAME,"ERROR:"+serverConfig.reportSettings.status);
                    found = true;
                } else {
                    if(logging.getInstance().pminReady())
                        logging.getInstance().pmin(LOG_SOURCE,METHOD_NAME,"Total Bytes("+serverConfig.reportSettings.progressTotal+"),"+
                                                   "Update Percentage("+serverConfig.reportSettings.progressLimit+")");
                }
            }
            //---------------------------------------------------------------
            //will use this later...
            //---------------------------------------------------------------
            setProfilerLimits(serverConfig.reportSettings.progressTotal);
            //---------------------------------------------------------------
            //BEGIN...
            //---------------------------------------------------------------
            Stopwatch timer=new Stopwatch();
            // The loop ends at the end of the queue, when found is set, or as soon as the job
            // monitor is no longer idle, so after a cancel the remaining logs stay unread.
            for(Iterator i=logQueue.iterator(); i.hasNext() && !found && highLevelRecord.jobMonitor.isIdle(); ) {

                // ===============================================================
                // PER LOGFILE ...
                // ===============================================================
                //remember current logfile until after reading contents - see below:
                dataSource=(DataRecord)i.next();
                // dataSource and diskBuffer are fields that parseSingleLogfile and
                // parseXmlLogfile read, so both must be set before either call.
                diskBuffer=dataSource.getParser();
                // Path and skip bytes are read here only for the two log messages; each parser
                // reads dataSource again itself.
                currentLogfilePath=dataSource.getFileName();
                currentLogfileSkip=dataSource.getHeader().skipBytes;
                if(logging.getInstance().pminReady())
                    logging.getInstance().pmin(LOG_SOURCE,METHOD_NAME,"currentLogFile("+currentLogfilePath+")");
                if(logging.getInstance().pminReady())
                    logging.getInstance().pmin(LOG_SOURCE,METHOD_NAME,"currentLogfileSkip("+currentLogfileSkip+")");
                // isXml selects the parser; whichever runs overwrites status with its own result.
                if(!dataSource.isXml())
                    status=parseSingleLogfile();
                else
                    status=parseXmlLogfile();
                //end logfile
            }
            //---------------------------------------------------------------
            //EOF...
            //---------------------------------------------------------------

            closeUserAuditDataFiles2();
            //if user cancelled ?
            if(highLevelRecord.jobMonitor.isBusyState()) {
                // Audit files are closed just above before this check, so they are closed whether
                // or not the report was cancelled; a busy-state monitor returns false here and
                // skips the timing, elapsed-time and NO DATA steps.
                status=false;
                if(logging.getInstance().pminReady())
                    logging.getInstance().pmin(LOG_SOURCE,METHOD_NAME,"This Report Was Cancelled");
                return status;
            }
            if(logging.getInstance().pminReady())
                logging.getInstance().pmin(LOG_SOURCE,METHOD_NAME,"logs("+logQueue.size()+")"+" parsed in "+timer.elapsed());
            // ===============================================================
            // profiling
            // ===============================================================
            if(logging.getInstance().pminReady())
                logging.getInstance().pmin(LOG_SOURCE,METHOD_NAME,"number of ids found("+serverConfig.reportSettings.processor.getIdCount()+")");
            //---------------------------------------------------------------
            // includes time taken to read logfile
            //---------------------------------------------------------------
            highLevelRecord.jobMonitor.updateElapsedTime();
            // ===============================================================
            //success
            // ===============================================================
            if(serverConfig.reportSettings.status.equals("OK") && serverConfig.reportSettings.progressDone<=0) {
                // An OK status with nothing counted in progressDone means no line was read from
                // any log, so NO DATA is reported instead.
                serverConfig.reportSettings.status="NO DATA";
            }

            // Reached only when the run was not cancelled and no exception was thrown.
            serverConfig.reportSettings.processor.dumpRecordsNotUsed();

        } catch(Exception ex) {
            // Any exception from the steps above is logged to ErrorLog and to the log with its
            // stack trace, and the method returns false; if it was thrown before
            // closeUserAuditDataFiles2, that call is not made.
            ErrorLog.logError(LOG_SOURCE, METHOD_NAME, ex);

            if(logging.getInstance().perrReady())
                logging.getInstance().perr(LOG_SOURCE,METHOD_NAME,"ERROR:"+ex.toString());
            if(logging.getInstance().perrReady())
                logging.getInstance().perrStackTrace(LOG_SOURCE,METHOD_NAME,ex);
            status=false;
        }
        return status;
    }

    /**
     * Reads the given file and returns a vector of its lines (URL visits)
     * @param url String
     * @return Vector
     */
    @Override
    public Vector getLowLevelDataForName(String url) {
        // ===============================================================
        // local declarations
        // ===============================================================
        Vector l=new Vector();
        // The url argument is used as the path of the file to read.
        LogFile url_f=new LogFile(url);
        // ===============================================================
        // open file for reading lines
        // ===============================================================
        if(serverConfig.files.openForInput(url_f)) {
            // The Vector is presized with the server's default size only once the file has opened;
            // if opening fails, the empty Vector made above is returned after the error is logged.
            l=new Vector(serverConfig.getDefaultSize());
            String temp=serverConfig.files.readLine(url_f);
            while(temp!=null) {
                // Reading stops early once the job monitor leaves idle, which leaves a partial
                // list that the busy-state check below may then discard.
                if(!highLevelRecord.jobMonitor.isIdle())
                    break;
                l.addElement(temp);
                temp=serverConfig.files.readLine(url_f);
            }
            // Closed only on the branch where the open succeeded.
            serverConfig.files.close(url_f);
        } else
            if(logging.getInstance().perrReady())
            logging.getInstance().perr(LOG_SOURCE,"getLowLevelData","ERROR:"+"Unable to open for reading ("+url+")");
        // ===============================================================
        // logging
        // ===============================================================
        if(highLevelRecord.jobMonitor.isBusyState()) {
            //reset results
            l=new Vector();
            // A job in busy state gets an empty Vector back even when lines were read, so callers
            // never see a partial list from a cancelled report.
            if(logging.getInstance().pminReady())
                logging.getInstance().pmin(LOG_SOURCE,"getLowLevelData","This Report Was Cancelled");
        } else
            if(logging.getInstance().pminReady())
            logging.getInstance().pmin(LOG_SOURCE,"getLowLevelData",url_f.getFileName()+":urls found("+l.size()+")");
        return l;
    }

    //========================================================
    // Single Logfile
    //========================================================
    /**
     * Uses inherited methods, once it's setup, to parse a non-xml logfile
     * @return boolean
     */
    public boolean parseSingleLogfile() {

        //---------------------------------------------------------------
        // local declarations
        //---------------------------------------------------------------
        final String METHOD_NAME="parseSingle";
        // Slot 0 fills the placeholder of job monitor message 9 with the log name, building the
        // job description shown while this log is read.
        Object[] parameterHash = new Object[1];
        String currentLogfilePath="";
        long currentLogfileSkip=0;
        String inputLine="";
        int currentYear=-1;
        int currentMonth=-1;
        long processedRowsInLogfile=0;
        String currentLogName="";
        boolean hasHeader=false;
        int precomputedDate=0;
        int calculatedDate=0;
        boolean store_successful=true;
        // Timeframe bounds are copied once; checkDateTime compares each parsed record's time with
        // them.
        long startMillis = serverConfig.reportSettings.startMillis;
        long endMillis = serverConfig.reportSettings.endMillis;

        //---------------------------------------------------------------
        // profiling
        //---------------------------------------------------------------
        if(logging.getInstance().pminReady())
            logging.getInstance().pmin(LOG_SOURCE,METHOD_NAME,"BEGIN...");
        //---------------------------------------------------------------
        // setup current logfile, skipping and output
        //---------------------------------------------------------------
        currentLogfilePath=dataSource.getFileName();
        currentLogfileSkip=dataSource.getHeader().skipBytes;
        if(logging.getInstance().pminReady())
            logging.getInstance().pmin(LOG_SOURCE,METHOD_NAME,"currentLogfile("+currentLogfilePath+")");
        if(logging.getInstance().pminReady())
            logging.getInstance().pmin(LOG_SOURCE,METHOD_NAME,"startTimeframe("+LogDateUtil.formatDefaultLocale(startMillis)+"),"+"stopTimeframe("+LogDateUtil.formatDefaultLocale(endMillis)+")");
        serverConfig.xmgr.getTypeOfProxyByUid(dataSource);
        // diskBuffer was set from dataSource.getParser() by the driver loop; it is opened on this
        // log before hasHeader is asked, and hasHeader decides whether the first line read is
        // dropped as a header.
        diskBuffer.open(dataSource);
        boolean stopQuery=false;
        hasHeader = diskBuffer.hasHeader();

        //---------------------------------------------------------------
        //database logfile if any: populate temp file from database
        //---------------------------------------------------------------
        if(dataSource.isDatabase()) {
            //---------------------------------------------------------------
            //establish logfile name
            //---------------------------------------------------------------
            currentLogfilePath=FileUtil.createTempPath(serverConfig.getWorkPath()+utilProductPaths.getFileSeparator()+"db.txt");
            // The description names the database while its data is being copied out.
            parameterHash[0]=dataSource.getName()+" database";
            highLevelRecord.jobRequestData.setDescription(utilReportTypes.getReportTypeInEnglish(highLevelRecord.jobRequestData.typeOfReportIndexGet())+" - "+highLevelRecord.jobMonitor.formatMessage(9, parameterHash));
            // ===============================================================
            //call database reader
            // ===============================================================
            if(!((AbstractLogDatabase) dataSource.getDatabase()).convertIsaLogToText(dataSource.getName(),currentLogfilePath)) {
                if(logging.getInstance().perrReady())
                    logging.getInstance().perr(LOG_SOURCE,METHOD_NAME,"ERROR:unable to retrieve data from database("+dataSource.getName()+")");
            } else {
                if(logging.getInstance().pdebugReady())
                    logging.getInstance().pdebug(LOG_SOURCE,METHOD_NAME,"OK:retrieved data from database("+dataSource.getName()+")");
            }
        }
        //---------------------------------------------------------------
        //open current logfile for input
        //---------------------------------------------------------------
        LogFile log_f=new LogFile(currentLogfilePath);
        // If the file cannot be opened, store_successful becomes false and stopQuery keeps the
        // read loop body from running; the method still goes on to the close and cleanup steps.
        if(!serverConfig.reportSettings.database.openForInput(log_f)) {
            store_successful=false;
            stopQuery=true;
            if(logging.getInstance().perrReady())
                logging.getInstance().perr(LOG_SOURCE,METHOD_NAME,"ERROR:Unable to open logfile for reading ("+currentLogfilePath+")");
        } else {
            if(logging.getInstance().pminReady())
                logging.getInstance().pmin(LOG_SOURCE,METHOD_NAME,currentLogfilePath+" is size:"+dataSource.getRecordedSize());

            // bytesQueued grows by this log's recorded size only when the open succeeded.
            serverConfig.reportSettings.bytesQueued+=dataSource.getRecordedSize();
            //---------------------------------------------------------------
            //use database handling
            //---------------------------------------------------------------
            if(!dataSource.isDatabase())
                parameterHash[0]=FileUtil.lastSegment(currentLogfilePath);
            else {
                parameterHash[0]=dataSource.getName()+" database";
            }
            highLevelRecord.jobRequestData.setDescription(utilReportTypes.getReportTypeInEnglish(highLevelRecord.jobRequestData.typeOfReportIndexGet())+" - "+highLevelRecord.jobMonitor.formatMessage(9, parameterHash));
        }
        // Called whether or not the open succeeded.
        diskBuffer.startReading();
        // ===============================================================
        // Prepare to parse each record etc.
        // ===============================================================
        recordHandler=new LogsContentHandler(this);
        String filename=currentLogfilePath;
        int index=filename.lastIndexOf(utilProductPaths.getFileSeparator());
        if(index>-1) {
            filename=filename.substring(index+1,filename.length());
        }
        // Each pass reads one line; the loop ends on stopQuery, when the job monitor leaves idle,
        // or when readLine returns null at the end of the file.
        while(!stopQuery & highLevelRecord.jobMonitor.isIdle() & (inputLine=diskBuffer.readLine(log_f))!=null) {

            // ===============================================================
            // Calculate current progress for this logfile
            // ===============================================================
            processedRowsInLogfile++;
            //track in bytes not in lines..
            if (dataSource.isDatabase() || dataSource.isXml()) {
                // Database and XML sources count one unit per line while other logs count the
                // characters of each line; progressTotal was summed from recorded sizes, so, e.g.,
                // a 10000-byte text log of 100-character lines adds 100 per line.
                serverConfig.reportSettings.progressDone+=1;
            } else {
                serverConfig.reportSettings.progressDone+=inputLine.length();
            }
            // Percent complete is worked out from progressDone and progressTotal for every line,
            // though it is only pushed out below every dotCount lines.
            int percentForReport = (int)NumberUtil.percent((double)serverConfig.reportSettings.progressDone, (double)serverConfig.reportSettings.progressTotal);
            serverConfig.reportSettings.setPercentComplete(percentForReport);
            if(highLevelRecord!=null && processedRowsInLogfile%dotCount==0) {
                jobQueue.getInstance().getCurrentRunningData().setProgress(serverConfig.reportSettings.getPercentComplete());
                highLevelRecord.jobMonitor.setProgressPercent(serverConfig.reportSettings.getPercentComplete());
                highLevelRecord.jobMonitor.addReportEntry(serverConfig.reportSettings.identityFullName, serverConfig.reportSettings.getReportType(), serverConfig.reportSettings.getPercentComplete(), 10, pendingItems);
            }

            // A total of zero or less sets minProgress to 0 so no ratio is taken against an empty
            // total.
            if(serverConfig.reportSettings.progressTotal<=0)
                serverConfig.reportSettings.minProgress=0;
            else
                serverConfig.reportSettings.minProgress=Math.IEEEremainder(((double)serverConfig.reportSettings.progressDone/(double)serverConfig.reportSettings.progressTotal)*100,serverConfig.reportSettings.progressLimit);


            // ===============================================================
            // Need ability to dump errors occasionally
            // ===============================================================
            dumpProfiler(processedRowsInLogfile, METHOD_NAME, inputLine, store_successful);
            // Counts every line read, including the header and rejected lines.
            serverConfig.reportSettings.processor.totalRecords++;

            // ===============================================================
            // Check for header at top of file
            // ===============================================================
            if(hasHeader) {
                // Only the first line is treated as a header: the flag is cleared so later lines
                // go through the checks.
                hasHeader = false;
                serverConfig.reportSettings.processor.unusedRecords++;
                serverConfig.reportSettings.processor.unusedHeader++;
                if(logging.getInstance().pmedReady())
                    logging.getInstance().pmed(LOG_SOURCE,METHOD_NAME,"HEADER record not used.");
                serverConfig.logRejectedRecord("HEADER record not used", inputLine);
                continue;
            } else if(!diskBuffer.verifyRecord(inputLine)) {
                // Each rejection adds to unusedRecords and to a reason counter, passes the line to
                // logRejectedRecord and moves to the next line; both verify checks count in
                // unusedVerifyLogfile, while a parse failure counts in unusedParse, and all three
                // count in unusedVerify.
                serverConfig.reportSettings.processor.unusedVerify++;
                serverConfig.reportSettings.processor.unusedRecords++;
                serverConfig.reportSettings.processor.unusedVerifyLogfile++;
                serverConfig.logRejectedRecord("FAILED verifyRecord", inputLine);
                continue;
            } else if(!diskBuffer.verifyLogfileRecord(inputLine)) {
                serverConfig.reportSettings.processor.unusedVerify++;
                serverConfig.reportSettings.processor.unusedRecords++;
                serverConfig.reportSettings.processor.unusedVerifyLogfile++;
                serverConfig.logRejectedRecord("FAILED verifyRecordLogfileSpecific", inputLine);
                continue;
            } else if(!diskBuffer.parseRecord(inputLine)) {
                serverConfig.reportSettings.processor.unusedVerify++;
                serverConfig.reportSettings.processor.unusedRecords++;
                serverConfig.reportSettings.processor.unusedParse++;
                serverConfig.logRejectedRecord("FAILED parseRecord", inputLine);
                continue;
            }

            // ==============================================================================
            // CHECK IF WITHIN TIMEFRAME
            // ==============================================================================
            int status2 = QueryMaster.checkDateTime(serverConfig.reportSettings.record.getTime(), startMillis, endMillis);

            // A positive result skips the record without counting it as unused; the value 1000
            // also sets stopQuery, so the rest of this log is not read and the loop ends before
            // its next line.
            if(status2 > 0) {
                if (status2 == 1000) {
                    stopQuery = true;
                }
                continue;
            }
            // A record the parser does not accept counts only in unusedRecords.
            if(!diskBuffer.acceptRecord()) {
                    serverConfig.reportSettings.processor.unusedRecords++;
                    continue;
            }

            // A record outside the report's timeframe filter counts in both unusedRecords and
            // unusedHours.
            if (!TimeframeFilters.getInstance().matchesTime(serverConfig.reportSettings.getTimeframeFilter(), serverConfig.reportSettings.record.getTime())) {
                serverConfig.reportSettings.processor.unusedRecords++;
                serverConfig.reportSettings.processor.unusedHours++;
                continue;
            }
            //when a reset is needed, update the current time and flush the counts
            if (serverConfig.reportSettings.record.startsNewPeriod()) {
                // When the record starts a new period, its time becomes the period start and the
                // processor's per-id stats are reset before the handler reset below.
                serverConfig.reportSettings.record.setPeriodStart(serverConfig.reportSettings.record.getTime());
                serverConfig.reportSettings.processor.resetIdStats();
            }
            // Reached only by a record that passed every check above.
            recordHandler.resetState();

        }
        // The stop reason is chosen in order: stopQuery first, then a monitor that is no longer
        // idle, then the end of the file.
        if (stopQuery) {
            if(logging.getInstance().pminReady())
                logging.getInstance().pmin(LOG_SOURCE,METHOD_NAME,"STOPPED PARSING logfile("+dataSource.getName()+"),"+"reason(stopQuery)");
        } else {
            if(!highLevelRecord.jobMonitor.isIdle()) {
                if(logging.getInstance().pminReady())
                    logging.getInstance().pmin(LOG_SOURCE,METHOD_NAME,"STOPPED PARSING logfile("+dataSource.getName()+"),"+"reason(jmd.ifCancelled)");
            } else if(inputLine==null) {
                if(logging.getInstance().pminReady())
                    logging.getInstance().pmin(LOG_SOURCE,METHOD_NAME,"STOPPED PARSING logfile("+dataSource.getName()+"),"+"reason(inputLine==NULL)");
            } else {
                if(logging.getInstance().pminReady())
                    logging.getInstance().pmin(LOG_SOURCE,METHOD_NAME,"STOPPED PARSING logfile("+dataSource.getName()+"),"+"reason(UNKNOWN)");
            }
        }
        // store_successful only turns false when the log could not be opened; rejected lines never
        // change it.
        serverConfig.reportSettings.database.close(log_f);
        //---------------------------------------------------------------
        //delete temp file after done
        //---------------------------------------------------------------
        if(dataSource.isDatabase()) {
            // A failed delete of the temp file is only logged and does not change the result.
            if(!FileUtil.delete(currentLogfilePath)) {
                if(logging.getInstance().perrReady())
                    logging.getInstance().perr(LOG_SOURCE,METHOD_NAME,"ERROR:unable to delete the temp file from msde database("+currentLogfilePath+")");
            } //deleted
        }

        // Flush any remaining buffers that hadn't been saved.
        serverConfig.reportSettings.processor.resetIdStats();

        //---------------------------------------------------------------
        //EOF...
        //---------------------------------------------------------------
        if(logging.getInstance().pminReady())
            logging.getInstance().pmin(LOG_SOURCE,METHOD_NAME,"END.");
        //---------------------------------------------------------------
        //done...
        //---------------------------------------------------------------
        return store_successful;
    }

    //================================================================================
    // Xml Logfile
    //================================================================================
    /**
     * This method is for parsing xml logfiles.
     * @return boolean
     */
    public boolean parseXmlLogfile() {

        // success is set only after parse returns, or for a SAXParseException the error handler
        // reports as ignorable; every other failure is logged and returns false.
        boolean success = false;
        XMLReader xr = null;
        XmlErrorHandler waErrorHandler = null;
        BufferedReader fdominput = null;
        FileInputStream xmlStream = null;

        try {
            // Sets the JVM-wide system property entityExpansionLimit from NumberUtil.toStringOr
            // with "40000" and the server's default size, so it applies to the whole process and
            // not only to this parse.
            System.setProperty("entityExpansionLimit", NumberUtil.toStringOr("40000", serverConfig.getDefaultSize()));
            // XMLReaderFactory builds the default SAX reader for the platform; the two features
            // below are set on it before any input is given.
            xr = XMLReaderFactory.createXMLReader();
            // external entities are not resolved
            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // A new handler is made for each XML file; it is given the file's full path and
            // entered before it is set on the reader.
            recordHandler = new XmlReportContentHandler(this);
            //set full path first:
            recordHandler.setXmlFileName(dataSource.getFileName());
            recordHandler.enterReport();
            xr.setContentHandler(recordHandler);
            waErrorHandler = new XmlErrorHandler();
            xr.setErrorHandler(waErrorHandler);
            File logfile = new File(dataSource.getFileName());
            // The stream is opened on the same path given to the handler and is closed in the
            // finally block.
            xmlStream = new FileInputStream(logfile);

            xr.parse( new InputSource(xmlStream) );
            success = true;
        } catch(IOException ioe) {
            if(logging.getInstance().perrReady())
                logging.getInstance().perrStackTrace(LOG_SOURCE,"xmlParseSingle",ioe);
        } catch (SAXParseException spe) {
            //errors the error handler does not mark as ignorable are logged
            if(waErrorHandler != null && !waErrorHandler.isIgnorableError(spe)) {
                if(logging.getInstance().perrReady())
                    logging.getInstance().perrStackTrace(LOG_SOURCE,"xmlParseSingle",spe);
            } else {
                //treat like success
                success = true;
            }
        } catch (SAXException se) {
            if(logging.getInstance().perrReady())
                logging.getInstance().perrStackTrace(LOG_SOURCE,"xmlParseSingle",se);
        } catch (Exception e) {
            if(logging.getInstance().perrReady())
                logging.getInstance().perrStackTrace(LOG_SOURCE,"xmlParseSingle",e);
        } finally {
            // A failure while closing is only logged and does not change success.
            try {
                xmlStream.close();
            } catch (Exception e) {
                if(logging.getInstance().perrReady())
                    logging.getInstance().perrStackTrace(LOG_SOURCE,"xmlParseSingle",e);
            }
        }
        return success;
    }

    /**
     * Dummy data to use when there are no logs defined (used for SAMPLE REPORT)
     * @return List
     */
    private List<DataRecord> defaultLogList() {
        // Builds a one-entry list holding a record for the bundled sample log under the
        // samplereports path, read with IisTextLogParser.
        List list = new ArrayList();
        String pathOfLog = utilProductPaths.createDbPath("samplereports") + utilProductPaths.getFileSeparator() +
        "logs" + utilProductPaths.getFileSeparator() + "W320000101.log";
        // The record is also stored in dataSource, then loaded, marked new and given
        // skippedSet("false") before the list is returned.
        dataSource = new DataRecord(pathOfLog, "W3", new IisTextLogParser(serverConfig, 0));
        dataSource.load();
        dataSource.markNew();
        dataSource.skippedSet("false");

        list.add(dataSource);
        return list;
    }

    /**
     * getTypePrefix gets the current prefix for the report
     * @return String
     */
    public String getTypePrefix() {

        // A download record uses the pattern "-{0}/" with "Download"; otherwise any of the page,
        // visit, bytes or top hit flags selects "({0})/" with "Hit"; with none of them bool stays
        // false and the result is an empty string.
        Object[] parameters= new Object[1];
        String temporary="";
        StringBuffer result=new StringBuffer();
        parameters[0]="";
        boolean bool=false;

        if(serverConfig.reportSettings.record.isDownload()) {
            parameters[0]="Download";
            temporary="-{0}/";
            bool=true;
        } else {

            if(serverConfig.reportSettings.record.isPageHit()) {
                    parameters[0]="Hit";
                    temporary="({0})/";
                    bool=true;
            } else

                if(serverConfig.reportSettings.record.isVisitHit()) {
                    parameters[0]="Hit";
                    temporary="({0})/";
                    bool=true;
                }

            // The bytes and top-hit checks run whether or not the page or visit check matched;
            // each sets the same values, so the order of the checks does not change the result.
            if(serverConfig.reportSettings.record.isBytesHit()) {
                parameters[0]="Hit";
                temporary="({0})/";
                bool=true;
            }

            if(serverConfig.reportSettings.record.isTopHit()) {
                parameters[0]="Hit";
                temporary="({0})/";
                bool=true;
            }
        }
        if(bool)
            result.append(utilProperties.format(temporary, parameters));

        return result.toString();
    }

    /**
     * isIncluded. A record is not included if its key is listed or if it is a hit record
     * @return boolean
     */
    public boolean isIncluded(LogRecord2 record) {
        // Starts as included; only the listed and suppressed flags are read, so any other record
        // is included.
        boolean included = true;

        // A record of the allowed or blocked list is excluded before its hit type is looked at. A
        // hit the processor did not count as a visit (a repeat within the event delay) is excluded
        // too.
        if(record.isListed()) {
            included = false;
        } else if (record.isSuppressed()) {
            included = false;
        }
        return included;
    }

    //========================================================
    // Logfile Logging
    //========================================================
    /*
    * Logging information about this instance and the current query
    */
    @Override
    public void profilerDump(long currentRecord, String methodName, String logID, boolean hasFirstRowHeader) {
        //check cancel
        if(serverConfig.reportSettings.isCancelled()) {
            // The flag is cleared first, so this dump runs once per cancel request and ends with
            // MemoryHelper.collectGarbage(). Without the flag, profilerDump does nothing.
            serverConfig.reportSettings.clearCancelled();
            // Runs only on the call that sees the cancel flag, since the flag is cleared just
            // above.
            highLevelRecord.jobMonitor.updateElapsedTime();
            if(logging.getInstance().pminReady())
                logging.getInstance().pmin(LOG_SOURCE,methodName,"("+currentRecord+")");
            // ============================================================
            //	lookup...
            // ============================================================
            serverConfig.reportSettings.record.dump(hasFirstRowHeader, methodName, logID);
            if(logging.getInstance().pminReady())
                logging.getInstance().pmin(LOG_SOURCE,methodName,"");

            if(logging.getInstance().pminReady())
                logging.getInstance().pmin(LOG_SOURCE,methodName,"->"+"Requestor("+serverConfig.reportSettings.identityFullName+")");
            if(logging.getInstance().pminReady())
                logging.getInstance().pmin(LOG_SOURCE,methodName,"->"+"Current Logfile("+dataSource.getName()+")");
            // The figure labelled IDs is progressDone, the same counter the percent is built from.
            if(logging.getInstance().pminReady())
                logging.getInstance().pmin(LOG_SOURCE,methodName,"->"+"IDs("+serverConfig.reportSettings.progressDone+"),"+"Visits:("+serverConfig.reportSettings.processor.getOverallStats().getTotalVisits()+"),"+"Bytes:("+(long) serverConfig.reportSettings.processor.getOverallStats().getTotalBytes()+")");
            if((serverConfig.reportSettings.processor.reportTable!=null) && logging.getInstance().pminReady())
                logging.getInstance().pmin(LOG_SOURCE,methodName,"->"+"topWebSites.size("+serverConfig.reportSettings.processor.reportTable.size()+")");
            if(logging.getInstance().pminReady())
                logging.getInstance().pmin(LOG_SOURCE,methodName,"->"+"Time to Create Report("+serverConfig.reportSettings.elapsedTime+"),"+"Percent Completed("+serverConfig.reportSettings.getPercentComplete()+"),"+"Current Bytes Read("+serverConfig.reportSettings.progressDone+"),"+"Total Bytes To Read("+serverConfig.reportSettings.progressTotal+")");
            if(logging.getInstance().pminReady())
                logging.getInstance().pmin(LOG_SOURCE,methodName,"->"+"Total Records/Not Used("+serverConfig.reportSettings.processor.totalRecords+"/"+serverConfig.reportSettings.processor.unusedRecords+")");
            // Called at the end of the dump, only on the cancel path.
            MemoryHelper.collectGarbage();
        }
    }

    // ===============================================================
    // User Audit Data
    // ===============================================================


    /**
     * openUserAuditDataFile
     *
     * @param referrer String
     * @return LogFile
     */
    private LogFile openAuditFile(String referrer) {

        // Each referrer's file is opened once: the first call maps the referrer to its open
        // LogFile, or to null if opening failed, so a failed open is not retried and later calls
        // get null.
        if(!serverConfig.reportSettings.summaryMap.containsKey(referrer)) {
            // Slashes and backslashes become underscores and the name is lower-cased before
            // stripChars with a space is applied, e.g. "Sales/East" gives "~sales_east.txt" under
            // the reports path.
            String referrerForFilename = referrer.replace('/', '_').replace('\\', '_');
            String filename = UserAuditReportBase.getReportsPath("~" + StringUtil.stripChars(referrerForFilename.toLowerCase()," ") + ".txt");
            // The parent directory is made before the open, so a referrer's first file can be
            // created in a new folder.
            FileUtil.makeDirs(FileUtil.getParent(filename));
            LogFile user_f = new LogFile(filename);
            if(!serverConfig.reportSettings.database.openFile(user_f,true)) {
                if(logging.getInstance().perrReady())
                    logging.getInstance().perr(LOG_SOURCE,"openUserAuditDataFile","ERROR:"+referrer+"->"+filename);
                //add empty because it failed
                serverConfig.reportSettings.summaryMap.put(referrer, null);
            } else {
                if(logging.getInstance().pminReady())
                    logging.getInstance().pmin(LOG_SOURCE,"openUserAuditDataFile","OPEN:"+referrer+"->"+filename);
                //index the open files...
                serverConfig.reportSettings.summaryMap.put(referrer,user_f);
            }
        }
        //pull out the next file
        return (LogFile) serverConfig.reportSettings.summaryMap.get(referrer);
    }

    /**
     * closeUserAuditDataFiles2
     */
    @Override
    public void closeUserAuditDataFiles2() {

        final String METHOD_NAME="closeUserAuditDataFiles";
        // Closes every non-null file in summaryMap; null entries mark referrers whose open failed
        // and are skipped.
        for(Iterator i=serverConfig.reportSettings.summaryMap.values().iterator();i.hasNext();) {
            LogFile log_f=(LogFile)i.next();
            if(log_f!=null) {
                if(logging.getInstance().pminReady())
                    logging.getInstance().pmin(LOG_SOURCE,METHOD_NAME,"CLOSE: ->"+log_f);
                serverConfig.reportSettings.database.close(log_f);
            }
        }
    }

    /**
     * Writes the current queryBuffer text to the audit file of currentIdentity, opening it on
     * first use through openAuditFile; the file is kept in the static QueryMaster.auditFile.
     */
    public void writeAuditData(String currentIdentity) {

        // Any exception from opening or writing is logged with the current auditFile value and is
        // not passed on to the caller.
        try {
            QueryMaster.auditFile = openAuditFile(currentIdentity);
            serverConfig.reportSettings.database.writeText(serverConfig.reportSettings.queryBuffer.toString(), QueryMaster.auditFile);
        } catch(Exception ex) {
            if(logging.getInstance().perrReady())
                logging.getInstance().perr(LOG_SOURCE,"writeUserAuditData","ERROR:"+"currentUrlStorage("+QueryMaster.auditFile+")");
            if(logging.getInstance().perrReady())
                logging.getInstance().perrStackTrace(LOG_SOURCE,"writeUserAuditData",ex);
        }
    }
}
