/*
 * Works out the time span a log file covers and returns it as a three-element long array. XML logs
 * are parsed whole through a SAX content handler, and the first and last labels it saw are read
 * back. Flat logs are read forward to the first record whose date/time parses. The last such
 * record is then found by reading a small file straight through, seeking near the end of a large
 * one, or scanning the decompressed last buffer of a gzip file. Calls on one instance share the
 * fields parser, errorCounter, logfileLive, fileSize and logSize, and setDateTime leaves each
 * parsed time in master.record for the caller to read straight after.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.io.StringReader;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

import wc.cf.server.cfsCfgMaster;
import wc.utils.jobqueue.jobQueue;
import wc.utils.logging.logging;
import wc.utils.utilProductPaths;

public class LogfileTimePeriodReader {

	public static final String LOG_CATEGORY = "cfsOptimizeReadUtils";

	
	public String label = null;
	/**
	 * Counts consecutive records rejected by setDateTime's verify, parse or zero-time checks. It
	 * resets to 0 on any accepted record and at the start of getLogfileTimePeriod. Reaching 5
	 * stops every scanning loop and makes that call return all zeros.
	 */
	private int errorCounter = 0;
	private static final long MILLIS_PER_DAY = 24 * 60 * 60 * 1000; // 24 hours

	public long startTime = 0;
	public long endTime = 0;
	public long readOffset = 0;
	/**
	 * Holds the uncompressed size from FileReaderBase for plain files, and the bytes consumed by
	 * GzipBufferReader for gzip files; it is returned as element 2.
	 */
	public long logSize = 0; // size in bytes of log
	public long fileSize = 0; // file size when reading started, used to detect a live log
	/**
	 * Once set by isLogfileLive or by a scan reaching its line cap, it stays true until the next
	 * getLogfileTimePeriod call resets it.
	 */
	private boolean logfileLive = false; // log is suspected to be live
	private RandomAccessFile randomAccessFile = null;

	/**
	 * Plain files larger than twice this, 8000 bytes, are read by seeking to logSize minus 4000;
	 * smaller ones are read straight through.
	 */
	public static final long SKIP_BYTES = 4000; // how far from end of file to start reading
	public static final long SHORT_SKIP_BYTES = 500; // alternate short skip

	/**
	 * Returned in both time slots when the log is judged live.
	 */
	public static final long UNKNOWN_TIME = -1;
	public static final long INVALID_TIME = -2;
	public static final long ERROR_TIME = -3;
	public static final int MAX_BUFFER_SIZE = 1024000; //1M

	public static final boolean DEBUG_ENABLED = true;
	public static final boolean VERBOSE_ENABLED = false;
    public long lastTime = 0;
	public long lastSize = 0;
	
	public static final int STATUS_OK = 0;
	public static final int STATUS_WARN = 1;
	public static final int STATUS_ERROR = 2;

	public cfsCfgMaster config = null;
	public ReportSettings master = null;	
	
	/**
	 * Taken from the DataRecord at the start of each public read method and used by setDateTime
	 * and getDateTime; getLogfileTimePeriod clears it on exit.
	 */
	private ContextBase parser = null;
	
		
	public LogfileTimePeriodReader(cfsCfgMaster config, ReportSettings master) {
		super();
		
		this.config = config;
		this.master = master;
	}

	
	/**
	 * The array is filled in the finally block. Because the caller receives the same array object
	 * that finally then writes into, even the early returns from the catch blocks hand back the
	 * filled values.
	 */
	public long[] getXmlLogfileTimePeriod(DataRecord dataRecord) {
		//
		// returns first/last date/time of first/last tag found
		// array[0] is start time,according to XML format
		// array[1] is end time,according to XML format
		// array[2] is the element count of the handler
		//
		long[] logTimes = {0,0,0}; // start, end, count

		MasterContentHandler myHandler = null;
		XmlErrorHandler xmlErrorHandler = null;
		File xmlFile = null;		
		FileInputStream fileInputStream = null;
		
		try {

			if ( logging.getInstance().pdebugReady())
				logging.getInstance().pdebug(LOG_CATEGORY, 
					"xmlGetLogfileTimePeriod", 
					"xml logfile(" + dataRecord.getFileName() + ")");

			parser = dataRecord.getParser();

			// Replaces the shared config's reportQuery with one whose diskBuffer is this file's
			// parser; the handler below is built on that query.
			config.reportQuery = new LogsAllUserSummaryQuery(config);
			config.reportQuery.diskBuffer = parser;

			//Create a parser
			XMLReader xmlReader = XMLReaderFactory.createXMLReader();							

			// external entities are not resolved
			try {
				xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException se) {
				// parser does not support these features
			}

			//Creat the Handler
			myHandler = new XmlReportContentHandler(config.reportQuery);
			myHandler.setXmlFileName(dataRecord.getFileName());
			myHandler.enterIdle();
					
			//add handler
			xmlReader.setContentHandler(myHandler);
			
			//add error handler
			xmlErrorHandler = new XmlErrorHandler();
			xmlReader.setErrorHandler(xmlErrorHandler);

			xmlFile = new File(dataRecord.getFileName());

			//obtain inputStream of file
			fileInputStream = new FileInputStream(xmlFile);
		
			InputSource inputSource = new InputSource(fileInputStream);
				
			//parse the data
			xmlReader.parse(inputSource);

		} catch (SAXParseException spe) {		
			
		    // A malformed document ends parsing at the error, but whatever the handler saw up to
		    // that point still feeds the array in finally.
		    if ((spe != null )) {
			    	if ( xmlErrorHandler != null ) {
				    	if (xmlErrorHandler.isIgnorableError(spe)) {
					    	if ( logging.getInstance().perrReady())
							logging.getInstance().perrStackTrace(LOG_CATEGORY,"xmlGetLogfileTimePeriod", spe);
					}
				}
			}
			
			return logTimes;
				
		} catch (Exception ex) {
			if ( logging.getInstance().perrReady())
				logging.getInstance().perr(LOG_CATEGORY, 
					"xmlGetLogfileTimePeriod",
					"ERROR: Could not obtain start and stop time for (" + dataRecord.getFileName() + ")");
			if ( logging.getInstance().perrReady())
				logging.getInstance().perrStackTrace(LOG_CATEGORY,"xmlGetLogfileTimePeriod", ex);

			return logTimes;
			
		} finally {
				try { 
					fileInputStream.close();
				} catch (Exception e) { // SO BE IT IF WE CANNOT CLOSE THE FILE
					if ( logging.getInstance().perrReady())
						logging.getInstance().perrStackTrace(LOG_CATEGORY, "xmlGetLogfileTimePeriod", e);
				}
				// The handler is null only if its construction was never reached, and then all
				// three slots stay 0. The start comes from the handler's progress label and the
				// end from its last element name, both parsed by the record's parser.
				if ( myHandler != null ) {
					// Both ends get the same config.getTimeOffset() addend, so end minus start depends only
					// on the two parsed labels.
					logTimes[0] = parser.parseDate(
						myHandler.getProgressLabel()) + 
						config.getTimeOffset();
					logTimes[1] = parser.parseDate(
						myHandler.getLastElementName()) + 
						config.getTimeOffset();
					logTimes[2] = myHandler.getElementCount();
				}
		} // end finally

		return logTimes;
	}
			
	/**
	 * The first time comes from the first record after the discarded opening line that passes
	 * setDateTime. The last time comes from re-parsing lastRecord after one of three end-of-file
	 * strategies. Live logs give UNKNOWN_TIME twice with size 0, and five consecutive date errors
	 * give all zeros.
	 */
	public long[] getLogfileTimePeriod(DataRecord dataRecord) {
		//
		// returns date/time of last parseable record
		// array[0] is first relevant date/time
		// array[1] is last relevant date/time
		// array[2] is size of file
		//
		Object[] messageArgs = new Object[1];
		String lastRecord = "";
		String record = "";
		String duplicateRecord = "";

		long[] logTimes = {0,0,0}; // first, last, size
		String logfileName = dataRecord.getFileName();
		// This is a snapshot of the length on disk; isLogfileLive compares later lengths against
		// it, so any change during the scan marks the log live.
		fileSize = new File(
			logfileName).length();
		// Both are reset on each call because they are instance fields also written by setDateTime
		// and isLogfileLive.
		logfileLive = false;
		errorCounter = 0;
		
		String s_part = "";
		
		parser = dataRecord.getParser();

		int pos = logfileName.lastIndexOf(
			utilProductPaths.getFileSeparator());
		if ( pos > -1 ) {
			messageArgs[0] = logfileName.substring(pos + 1, logfileName.length());
		}

		LogFile logFile = new LogFile(logfileName);
		
 
		Stopwatch stopwatch = new Stopwatch();

		// If opening fails, only the error is logged and the array stays {0,0,0}.
		if ( ! master.database.openForInput(logFile)) {
			if ( logging.getInstance().perrReady())
				logging.getInstance().perr(LOG_CATEGORY, "getLogfileTimePeriod", 
				master.database.getErrorMessage());
		} else {
		
			// The first line is read and discarded before the search for a dated record begins.
			parser.readLine(logFile);
			
			record = parser.readLine(logFile);
			// The loop stops on end of file, a change in file length, the fifth consecutive error
			// or cancellation. Setting record to null after a success ends it, so only the first
			// accepted record's time reaches logTimes[0].
			while (record != null && !isLogfileLive(fileSize, logFile.getFileName())
					&& errorCounter < 5 && !isJobCancelled()) {

				if (record == null) {
					record = parser.readLine(logFile);
					continue;
				}
				
			    if (!setDateTime(logfileName, record)) {
			    		record = parser.readLine(logFile); 
			    		continue;
			    }
			    
			    record = null;
			    
			    logTimes[0] = master.record.getTime();
			} // END WHILE RECORDS

			if (errorCounter < 5 && !isJobCancelled()) {
				logSize = new FileReaderBase().findUncompressedSize(logFile.getFileName());
				logTimes[2] = logSize;
				
				if (!GzipBufferReader.isFileGzip(logFile.getFileName())) { 
					// Example: a logSize of 6000 is at most 8000, so the rest is read line by
					// line; a logSize of 10000 takes the seek path, starting at byte 6000.
					if (logSize <= SKIP_BYTES * 2) {
				    		if (logging.getInstance().pminReady())
						logging.getInstance().pmin(LOG_CATEGORY, 
							"getLogfileTimePeriod", 
							logfileName +
							" is too small to skip. " +
						   "Just read from top to bottom to find last date/time.");

						// Reading resumes where the first-record loop stopped, because logFile was
						// not reopened.
						record = parser.readLine(logFile);

						int maxRecords = 5000;
						int i = 0;

						// look for the "real" last date/time
						while (record != null && i < maxRecords && !isJobCancelled()) {
							// lastRecord keeps the latest accepted record. Rejections here still
							// raise errorCounter, so five trailing bad lines turn the final result
							// into zeros.
							if ( setDateTime(logfileName, record)) 
			 					lastRecord = record;

							record = parser.readLine(logFile);
							i++;
						} // END WHILE RECORDS //
						
						master.database.close(logFile);

						// Reaching the cap is treated as a growing file; the flag makes the final
						// result UNKNOWN_TIME.
						if ( i >= maxRecords ) {
							//file probably is still live
					    		if (logging.getInstance().pmedReady())
								logging.getInstance().pmed(LOG_CATEGORY,
									"getLogfileTimePeriod", 
									"file found to be live:validate this file later.");
							logfileLive = true;
						}
					} else {

						master.database.close(logFile);

					    if (logging.getInstance().pminReady())
						logging.getInstance().pmin(LOG_CATEGORY, 
							"getLogfileTimePeriod", 
							logfileName +
							" is too large(" + logSize + ") to read from top to bottom. " +
						   "It needs to be skipped to the end to find last date/time.");

						// This is checked before reopening, so a file whose length changed during
						// the first scan is never seeked.
						if (!isLogfileLive(fileSize, logFile.getFileName())) {

							if (!master.database.open(logFile)) {
								if ( logging.getInstance().perrReady())
									logging.getInstance().perr(LOG_CATEGORY,
										"getLogfileTimePeriod",
										"ERROR:unable to open as RAF:file(" + logFile.getFileName() + ")");
							} else {
								// The seek usually lands inside a line, so the next readLine
								// returns a cut-off tail and is discarded.
								master.database.seek(logFile, logSize - (SKIP_BYTES));
								
								parser.readLine(logFile);

								record = parser.readLine(logFile);
				
								// The last 4000 bytes are read with a cap of 500 lines; reaching
								// it flags the log live, as in the short-file branch.
								int maxRecords = 500;
								int i = 0;

								// look for the "real" last date/time
								while (record != null && i < maxRecords && !isJobCancelled()) {
									if ( setDateTime(logfileName, record)) {
										lastRecord = record;
										};
									
									record = parser.readLine(logFile);
									i++;
								} // END WHILE RECORDS //

								master.database.close(logFile);

								if ( i >= maxRecords ) {
				 				// file probably still live, needs to be validated later
									if (logging.getInstance().pmedReady())
									logging.getInstance().pmed(LOG_CATEGORY,"getLogfileTimePeriod", "file found to be live:did not skip to the \"real\" end.");
									logfileLive = true;
								}
							}
						}
					} 
				} else {
					// whole content is read through FileReaderBase into memory
					FileReaderBase logReader = null;
					try {

						// For gzip files, the last decompressed buffer is held in memory and
						// wrapped in a line reader set on logFile, so parser.readLine now reads
						// from memory.
						logReader = new GzipBufferReader();

						StringBuffer content = null;
						StringReader stringReader = null;
						content = logReader.findLastBuffer(logFile.getFileName());
						stringReader = new StringReader(content.toString());


						FlexibleLineReader reader = new FlexibleLineReader(stringReader);
						logFile.setReader(reader);

						//prime while

						String flatRecord = parser.readLine(logFile);

						while (flatRecord != null && !isJobCancelled()) {
								// Here lastRecord is simply the last non-empty line not starting
								// with #, with no setDateTime check; its date is checked only by
								// parseRecord at the end.
								if ((!(flatRecord.equals(""))) && (!(flatRecord.startsWith("#")))) {
								lastRecord = flatRecord;
							}

							flatRecord = parser.readLine(logFile);
						}

						logFile.getReader().close();

						// For gzip files, the returned size becomes the bytes the buffer reader
						// consumed, replacing the uncompressed size.
						logSize = logReader.getBytesRead();
		
	    				logReader.close();
						reader = null;
						logReader = null;
						master.database.close(logFile);
						
					} catch (Exception ex) {
						if ( logging.getInstance().perrReady())
							logging.getInstance().perrStackTrace(LOG_CATEGORY, "getLogfileTimePeriod", ex);
						try {
							if (logFile.getReader() != null)
								logFile.getReader().close();
						} catch (Exception e) {
						}
						try {
							if (logReader != null)
								logReader.close();
						} catch (Exception e) {
						}
						master.database.close(logFile);
					}				
				}
			} else {
				// Too many errors or a cancellation only closes the file here; the final branch
				// then zeros the array.
				master.database.close(logFile);
			}
			
			// The check is repeated after all scans, so a length change at any point, or a cap
			// being reached, replaces both times with UNKNOWN_TIME and the size with 0.
			if (isLogfileLive(fileSize, logFile.getFileName())) {
				logTimes[0] = UNKNOWN_TIME;
				logTimes[1] = UNKNOWN_TIME;
				logTimes[2] = 0;
				
			} else if (errorCounter < 5 && !isJobCancelled()) {
				// Re-parsing lastRecord reloads its time into master.record, because any later
				// rejected line reset that time to 0 in setDateTime.
				if (!(parser.parseRecord(lastRecord))) {
					if ( logging.getInstance().perrReady())
						logging.getInstance().perr(LOG_CATEGORY, "getLogfileTimePeriod", 
							"ERROR:parsing dataRecord(" + lastRecord + ")");
					logTimes[0] = 0;
					logTimes[1] = 0;
					logTimes[2] = 0;
	
					config.logRejectedRecord(
						"FAILED parseRecordDateTime", 
						lastRecord);
				} else {
					logTimes[1] = master.record.getTime();
					logTimes[2] = logSize;
					if (logging.getInstance().pmedReady())
						logging.getInstance().pmed(LOG_CATEGORY, "getLogfileTimePeriod",
							logfileName + 
							":LAST:Last Date/Time(" +
							LogDateUtil.formatDefaultLocale(logTimes[1]) + ")");
				}
			} else {
				// A cancellation also lands here, returning all zeros without logging an error.
				if (!isJobCancelled() && logging.getInstance().perrReady())
					logging.getInstance().perr(LOG_CATEGORY, "getLogfileTimePeriod", 
					"ERROR:too many date/time errors with this log");
					
				//bzero readcount
				logTimes[0] = 0;
				logTimes[1] = 0;
				logTimes[2] = 0;
			}
		} // end else

		// Cleared so that a later getDateTime or setDateTime call, without a public read method
		// first, sees null.
		parser = null;

		if (isJobCancelled()) {
			if ( logging.getInstance().pdebugReady())
				logging.getInstance().pdebug(LOG_CATEGORY, 
					"getLogfileTimePeriod", 
					"Cancelled");
		}
		
		if ( logging.getInstance().pminReady())
			logging.getInstance().pmin(LOG_CATEGORY, 
				"getLogfileTimePeriod", 
				logfileName + 
				":First/Last(" + LogDateUtil.formatDefaultLocale(logTimes[0]) + "/" + 
				LogDateUtil.formatDefaultLocale(logTimes[1]) + ")" + ",size(" + logTimes[2] + ")");

		if ( logging.getInstance().pminReady())
			logging.getInstance().pmin(LOG_CATEGORY, 
				"getLogfileTimePeriod", 
				"TOTAL TIME-> " + stopwatch.elapsed());
		return logTimes;
	}

	/**
	 * Once logfileLive is true, this returns true without touching the disk. Otherwise it compares
	 * the given starting length with the current File.length and sets the flag on any difference,
	 * growth or shrinkage. Example: a file that started at 12000 bytes and is now 12400 is live.
	 * The fileSize parameter shadows the field of the same name.
	 */
	public boolean isLogfileLive(long fileSize, String filename) {

		boolean isLive = false;

		if (logfileLive) {
			if (logging.getInstance().pmedReady())
				logging.getInstance().pmed(LOG_CATEGORY, 
					"isLogfileLive", 
					"file already found to be live");
			isLive = true;
		} else {

			long initialFileSize = fileSize;
			long currentFileSize = new File(
				filename).length();

			if (initialFileSize != currentFileSize) { 
				if (logging.getInstance().pmedReady())
					logging.getInstance().pmed(LOG_CATEGORY,
						"isLogfileLive", 
						"file found to be live:sizes differ");
				logfileLive = true;
				isLive = true;
			}
		}

		return isLive;
	}

	/**
	 * Returns a record's parsed time, or 0 when the record is null or empty, no parser is set,
	 * verifyRecord rejects it, or parseRecord fails. Only a parse failure is logged and recorded
	 * as rejected, and errorCounter is left untouched.
	 */
	private long getDateTime(String dateRecord) {
	String f = "getDateTime";
	long dateTime = 0;

	String expandedRecord = dateRecord;

	if ((expandedRecord != null) && 
		(parser != null) &&
		(!expandedRecord.equals("")) &&
		(parser.verifyRecord(expandedRecord))) {
		
		if ( ! parser.parseRecord(
			expandedRecord)) {
			if ( logging.getInstance().perrReady())
				logging.getInstance().perr(LOG_CATEGORY, 
					f, 
					"ERROR:parseRecordDateTime failure(" + expandedRecord + ")");

			config.logRejectedRecord(
				"FAILED parseRecordDateTime", 
				expandedRecord);
		} else {
			dateTime = master.record.getTime();
		}
	}

	return dateTime;
	}

	/**
	 * Accepts a record only if it passes simpleRecordCheck, verifyRecord and parseRecord and
	 * yields a nonzero time; that time is left in master.record.
	 */
	private boolean setDateTime(String fp, String record) {
		//
		// PRECONDITION: Full record with date/time is passed in
		//
		String f = "setDateTime";

		boolean success = false;
		// Cleared first so a failed check never leaves an earlier record's time for callers
		// reading master.record.
		master.record.setTime(0);
		
        if (logging.getInstance().pmedReady())
	        logging.getInstance().pmed(LOG_CATEGORY,
			f,
			"record(" + record + ")");

		if ((parser == null)) {
			if ( logging.getInstance().perrReady())
				logging.getInstance().perr(LOG_CATEGORY, 
					f, 
					"logsMaster is set to null. Do not know how to parse.");
		} else if (!(simpleRecordCheck(record))) { 
	        	if (logging.getInstance().pmedReady())
		        	logging.getInstance().pmed(LOG_CATEGORY,
				f,
				"simpleRecordCheck failed:record(" + record + ")");
		} else if (!(parser.verifyRecord(
			record))) {
			// Counts toward the consecutive limit; at 5 the callers' loops stop and
			// getLogfileTimePeriod returns zeros.
			errorCounter = errorCounter + 1;
		    if (errorCounter >= 5) {
				if ( logging.getInstance().perrReady())
					logging.getInstance().perr(LOG_CATEGORY, 
						f, 
						"ERROR:verifyRecordDateTime:too many consecutive errors with this logfile(" + fp + ")");
				if (logging.getInstance().pmedReady())
					logging.getInstance().pmed(LOG_CATEGORY,
					f,
					parser.j.toString()
					);
			}

      		if (logging.getInstance().pmedReady())
	        		logging.getInstance().pmed(LOG_CATEGORY,
		    		f,
				"verifyRecord error:errorCounter(" + errorCounter + ")");

			config.logRejectedRecord(
				"FAILED verifyRecordDateTime", 
				record);
		} else if (!(parser.parseRecord(
			record))) {
			errorCounter = errorCounter + 1;
		    if (errorCounter >= 5) {
				if ( logging.getInstance().perrReady())
					logging.getInstance().perr(LOG_CATEGORY, 
					f, 
					"ERROR::parseRecordDateTimetoo many consecutive errors with this logfile(" + fp + ")");
				if (logging.getInstance().pmedReady())
					logging.getInstance().pmed(LOG_CATEGORY,
					f,
					parser.j.toString()
					);
			}

      		if (logging.getInstance().pmedReady())
	        		logging.getInstance().pmed(LOG_CATEGORY,
		    		f,
				"parseRecord error:errorCounter(" + errorCounter + ")");

			config.logRejectedRecord(
				"FAILED parseRecordDateTime", 
				record);
		} else if ( 
				(master.record.getTime() == 0)) 
		{
			// A parse that yields time 0 is counted as a failure, since 0 is also the reset value
			// set at the top.
			errorCounter = errorCounter + 1;
		    if (errorCounter >= 5) {
				if ( logging.getInstance().perrReady())
					logging.getInstance().perr(LOG_CATEGORY, 
					f, 
					"ERROR:date/time NULL:too many consecutive errors with this logfile(" + fp + ")");
				if (logging.getInstance().pmedReady())
					logging.getInstance().pmed(LOG_CATEGORY,
								f,
								parser.j.toString());
			}
											
      		if (logging.getInstance().pmedReady())
	        		logging.getInstance().pmed(LOG_CATEGORY,
		    		f,
				"date/time error:errorCounter(" + errorCounter + ")");

			config.logRejectedRecord(
				"FAILED datetime", 
				record);
				
		} else {
			success = true;
			// Any accepted record resets the run, so only consecutive failures count. For example,
			// four failures, a success and four more failures never stop the scan.
			errorCounter = 0;

			if (logging.getInstance().pmedReady())
	        		logging.getInstance().pmed(LOG_CATEGORY,
				f,
				fp + 
				":record(" +
				LogDateUtil.formatDefaultLocale(master.record.getTime()) + ")");
		}

		return success;
	}

	/**
	 * Only null and lines starting with # are rejected; an empty string passes here and is left to
	 * verifyRecord.
	 */
	public boolean simpleRecordCheck(String realLine) {
		//
		// do basic check to see if record is worth parsing
		//
		boolean recordCheck = true;

		if (realLine == null) {
			recordCheck = false;
    		} else if (
			(realLine.startsWith(
			"#"))) {
			recordCheck = false;
		}

		return recordCheck;
	}

	/**
	 * Asks the global job queue for the job currently running, and reports false when there is
	 * none. Every scanning loop polls it, so a cancel stops reading between lines.
	 */
	public boolean isJobCancelled() {
		//
		// true when the currently running job was cancelled
		//
		String f = "isJobCancelled";

		boolean cancelled = false;

		JobRunData runRec = jobQueue.getInstance().getCurrentRunningData();

		if (runRec != null) {

			if (runRec.isCancelled()) {
				cancelled = true;
			}
		}

		return cancelled;
	}
}
