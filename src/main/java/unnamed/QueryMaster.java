package unnamed;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;
import wc.utils.war.warFileHandler;

/**
* This is a base class with the common methods of the Login/Logout query.  Specific
* handling should be done in sub classes.
*
**/
public class QueryMaster
{
	private static final String MODULE_NAME = "queryMaster";
	public static final int DEFAULT_DOT_COUNT = 100;         // # of xml files processed to print one dot
	public static final int DEFAULT_UPDATE_COUNT = 5000;     // # of xml files processed to print the debug output
        /**
         * setProfilerLimits does not apply this minimum; dotCount can be set to 10, 25, 50 or 75.
         */
        public static final int MIN_DOT_COUNT = 100;             // minimum xml files processed to print the debug output
	/**
	 * These counters are static, so setProfilerLimits on any instance changes them for every query
	 * master.
	 */
	public static int dotCount = DEFAULT_DOT_COUNT;          // # of xml files processed to print one dot
	public static int profilerUpdateCount = DEFAULT_UPDATE_COUNT; 
	/**
	 * setProfilerLimits leaves dotLimit unchanged.
	 */
	public static int dotLimit = DEFAULT_DOT_COUNT; 

	public static final String UNKNOWN_VALUE = "unknown";  // string to define unknown and unspecified values
	public static final String GREATER_STATUS = "greater"; // we return that status if the current date > stop date
	public static final String OUTSIDE_STATUS = "outside"; // we return that status if the data is not in corect time span 
	public static final String INSIDE_STATUS = "inside";   // we return that status if the current date updated periodically 
	public static final String REPORTING_HOUR_LABEL = "reporting hour"; // that label is for reporting hour in the html page 

	public static final int CODE_OK = 0;			// status of last action is ok
	public static final int CODE_STOP_QUERY = 1000;		// status of last action is stop query
	public static final int CODE_OUT_OF_SPAN = 2000;	// status of last action is data not in time span
	public static final int CODE_ERROR_3000 = 3000;
	/**
	 * CODE_NONE and CODE_OK share the value 0, so a status of 0 cannot tell them apart.
	 */
	public static final int CODE_NONE = 0;			// initial status value, i.e. one before last status value

	/**
	 * 24 h * 60 min * 60 s * 1000 ms = 86,400,000.
	 */
	public static final long ONE_DAY_MILLIS = 86400000; // # of milliseconds per day

	/**
	 * Starts at -1, which matches none of the CODE_ constants.
	 */
	public int status = -1;                                 // last status accomplishment result

	public String filePath = null;                          // path of the current file

	public String outputPath = ""; 					// this path is for writing *.log/xml and *.html files with current time

	public static String version = "";                      // version and style of the updater

        public static LogFile auditFile = null;                    // file for user audit information
	public static int bufferSize = 4096;                    // size of the output buffer
        public Object[] pendingItems = new Object[1];
	public int lowLevelType = 1;                            // type of list to return - lowLevel
	public int highLevelType = 2;                           // type of list to return - highLevel
	public int xmlType = 3;                                 // type of list to return - xml files
	public int deleteType = 4;                              // type of list to return - xml files to delete
	public int stubType = 5;                                // stub return
	public int errorType = 6;                               // error
	public int unknownType = 7;                             // unknown
	public int flagOne = 1;
        public int flagTwo = 2;

	/**
	 * A HashSet keeps one copy of each name, and add returns false for a duplicate.
	 */
	public Set<String> fileNames= new HashSet<String>();    // list of file names saved for further processing and to avoid duplicates in the lists    

	/**
	 * Static, so one helper is shared by every query master.
	 */
	public static LogDateUtil sharedHelper = new LogDateUtil(); // shared helper for all query masters
	public static cfsCfgMaster serverConfig = null;         // parameters from cfg.xml

    public static ReportWriter highLevelRecord = null; // high level buffer
	public long startTime = 0; // start reporting time in millis
	public long stopTime =0;   // stop reporting time in millis

    public DataRecord dataSource = null;
    public ContextBase diskBuffer = null;

	
	/**
	* Checks the current time against the start and stop times and returns a status code.
	*
	**/
	public static int checkDateTime(long currentTime, long startTime, long stopTime)
	{
		String methodName = "checkDateTime";
		// This local shadows the instance field status. The method is static and never changes
		// that field.
		int status = CODE_OK;

		// A zero time does not return here. The range checks below still run and can replace this
		// code; for example, with a negative stopTime the result becomes CODE_STOP_QUERY.
		if (currentTime == 0) // not correct time
                {
			if (logging.getInstance().pmedReady())
			{
				logging.getInstance().pmed(MODULE_NAME, methodName, "STOP QUERY:current date/time is not correct");
			}
			status =  CODE_OUT_OF_SPAN;
                }// end if

		// The stop check runs before the start check, so when startTime > stopTime and currentTime
		// is past stopTime, the result is CODE_STOP_QUERY. Both bounds are inclusive: a
		// currentTime equal to startTime or stopTime returns CODE_OK.
		if (currentTime > stopTime)
		// current time is past the stop time
		{
			if (logging.getInstance().pmedReady())
			{
				logging.getInstance().pmed(MODULE_NAME, methodName, "STOP QUERY:current date/time > stop date/time");
			}
			status =  CODE_STOP_QUERY;
                }// end if
		else if (currentTime < startTime)
		// current time is before the start time
		{
			if (logging.getInstance().pmedReady())
			{
				logging.getInstance().pmed(MODULE_NAME, 
                methodName, "DATA NOT IN TIME SPAN:current date/time < start date/time");
			}
			status = CODE_OUT_OF_SPAN;
                }// end if

		return status;
	}// end method




	/**
	* Raw logs and append it to the large xml file(s).
	*
	**/
	public boolean rawLogsToXml2()
	{
		String methodName = "rawLogsToXml(STUB)";

		// The stub's entry and exit are logged at error level.
		if (logging.getInstance().perrReady())
		{
			logging.getInstance().perr(MODULE_NAME, methodName, "BEGIN...");
		}

		if (logging.getInstance().perrReady())
		{
			logging.getInstance().perr(MODULE_NAME, methodName, "END.");
		}

		// Returns false here, while the parse and disk-buffer stubs return true.
		return false;
	}// end method








	/**
	* Parse log files and save it as large high level records.
	*
	**/
        public boolean getHighLevelData2(ReportWriter high_record)
	{
		String methodName = "getHighLevelData(STUB)";

		if (logging.getInstance().perrReady())
		{
			logging.getInstance().perr(MODULE_NAME, methodName, "BEGIN...");
		}

		if (logging.getInstance().perrReady())
		{
			logging.getInstance().perr(MODULE_NAME, methodName, "END.");
		}

		return false;
	}// end method





	/**
	* Method is used to parse log files and and save it as large low level records. This method should
        * be overwriting in sub classes.
	*
	**/
        public Vector getLowLevelData2(String params, int type)
	{
		String methodName = "getLowLevelData(STUB)";

		if (logging.getInstance().perrReady())
		{
			logging.getInstance().perr(MODULE_NAME, methodName, "BEGIN...");
		}

		if (logging.getInstance().perrReady())
		{
			logging.getInstance().perr(MODULE_NAME, methodName, "END.");
		}

		// A new Vector on each call, so a caller may add to it without touching another result.
		return new Vector();        // return normally empty Vector
    }// end mathod get list


	public Vector getLowLevelDataForName(String fileName)
	{
		// Logs under the getLowLevelData label, so its lines read the same as those of
		// getLowLevelData2.
		String methodName = "getLowLevelData(STUB)";

		if (logging.getInstance().perrReady())
		{
			logging.getInstance().perr(MODULE_NAME, methodName, "BEGIN...");
		}

		if (logging.getInstance().perrReady())
		{
			logging.getInstance().perr(MODULE_NAME, methodName, "END.");
		}

		return new Vector();        // return normally empty Vector
	}// end mathod get list




        /**
        * Method is used to get list of file selected for building high level result and copying to DB for build them. This method should
        * be overwriting in sub classes.
        *
        **/
        public Vector getXmlHighFiles2()
        {
                String methodName = "getXmlHighFiles(STUB)";

                if (logging.getInstance().perrReady())
                {
                        logging.getInstance().perr(MODULE_NAME, methodName, "BEGIN...");
                }

                if (logging.getInstance().perrReady())
                {
                        logging.getInstance().perr(MODULE_NAME, methodName, "END.");
                }

                return new Vector();        // return normally empty Vector
        }// end mathod get list




        /**
        * Method is used to get list of file selected for building low level result. This method should
        * be overwriting in sub classes.
        *
        **/
        public Vector getXmlLowFiles2(String fileName)
        {
                String methodName = "getXmlLowFiles(STUB)";

                if (logging.getInstance().perrReady())
                {
                        logging.getInstance().perr(MODULE_NAME, methodName, "BEGIN...");
                }

                if (logging.getInstance().perrReady())
                {
                        logging.getInstance().perr(MODULE_NAME, methodName, "END.");
                }

                return new Vector();        // return normally empty Vector
        }// end mathod get list




        /**
        * Method is used to get list of xml files to delete for the given time span. This method should
        * be overwriting in sub classes.
        *
        **/
        public Vector getXmlFilesForDelete2(long startTime, long stopTime)
        {
                String methodName = "getXmlFilesForDelete(STUB)";

                if (logging.getInstance().perrReady())
                {
                        logging.getInstance().perr(MODULE_NAME, methodName, "BEGIN...");
                }

                if (logging.getInstance().perrReady())
                {
                        logging.getInstance().perr(MODULE_NAME, methodName, "END.");
                }

                return new Vector();        // return normally empty Vector
        }// end mathod get list




	/**
	* Method is used to parse log files and and save it as large low level records. This method should
        * be overwriting in sub classes.
	*
	**/
        public boolean parseSingleRecord(ReportWriter high_record, String dataBase, long rec_num)
	{
		// All three parseSingle methods log under the same label, so their log lines cannot be
		// told apart by name.
		String methodName = "parseSingle(STUB)";

		if (logging.getInstance().perrReady())
		{
			logging.getInstance().perr(MODULE_NAME, methodName, "BEGIN...");
		}

		if (logging.getInstance().perrReady())
		{
			logging.getInstance().perr(MODULE_NAME, methodName, "END.");
		}

		// Returns true, so the base reports success without parsing anything.
		return true;
 	}// end mathod parse




	/**
	* Method is used to parse the given xml files only. This method should
        * be overwriting in sub classes.
	*
	**/
        public boolean parseSingleFile(String dataBase, int fileType)
	{
		String methodName = "parseSingle(STUB)";

		if (logging.getInstance().perrReady())
		{
			logging.getInstance().perr(MODULE_NAME, methodName, "BEGIN...");
		}

		if (logging.getInstance().perrReady())
		{
			logging.getInstance().perr(MODULE_NAME, methodName, "END.");
		}

		return true;
	}// end mathod parse



	/**
	* Method is used to parse log files and and save it as large low level records. This method should
        * be overwriting in sub classes.
	*
	**/
	public boolean parseSingleHandler(warFileHandler xmlHandler, String fileName, int fileType)
	{
		String methodName = "parseSingle(STUB)";

		if (logging.getInstance().perrReady())
		{
			logging.getInstance().perr(MODULE_NAME, methodName, "BEGIN...");
		}

                if (logging.getInstance().perrReady())
                {
                        logging.getInstance().perr(MODULE_NAME, methodName, "END.");
                }

                return true;
        }// end mathod parse






	/**
	* The record is one the report asks for: its category among the report's categories and its
	* id among the selected groups and ids.
	*
	**/
	public boolean isRecordSelected(LogRecord2 record)
	{
		ReportSettings rs = serverConfig.reportSettings;
		return (rs.processor == null || rs.processor.hasCategoryIndex(record.getCategoryIndex()))
			&& TextUtil.isUserRequested(record.getId(), rs.pendingNames, rs.skippedNames);
	}



	/**
	* Counts a record handed to the statistics processor.
	*
	**/
	public void countRecord()
	{
		serverConfig.reportSettings.totalRecords++;
	}



	/**
	* Return if this query master is enabled; always true here.
	*
	**/
	public boolean isEnabled()
	{
		return true;
	}// end method





        /**
        * Update high level file(s). This method should be overwriting in sub class.
        *
        **/
        public boolean updateDiskBufferHigh()
        {
                if (logging.getInstance().pdebugReady())
                {
                        logging.getInstance().pdebug(MODULE_NAME, "updateDiskBufferHigh", "STUB !");
                }

                // The base reports success without writing anything.
                return true;
        }// end method






        /**
        * Update low level file(s). This method should be overwriting in sub class.
        *
        **/
        public boolean updateDiskBufferLow()
        {
                if (logging.getInstance().pdebugReady())
                {
                        logging.getInstance().pdebug(MODULE_NAME, "updateDiskBufferLow", "STUB !");
                }

                return true;
        }// end method



	/** 
	* To minimize an output of dots (last resource of minimizing we have)
	**/
	public void setProfilerLimits(long totalBytes)
	{
        	// The thresholds are strict, so exactly 100,000,000 bytes falls to the 10MB branch.
        	// Zero or negative totals reach the final else. For example, 3,000,000 bytes gives a
        	// profiler update every 3000 files and a dot every 75 files.
        	if (totalBytes > 100000000)         // 100MB
                {
			// these setting will update profiler after to process 100,000 files and
			// print one dot after to process 1000 files
                        profilerUpdateCount = 100000;
			dotCount = 1000;
                }
		else if (totalBytes > 10000000)     // 10MB
                {
			// these setting will update profiler after to process 10,000 files and
			// print one dot after to process 500 files
                        profilerUpdateCount = 10000;
			dotCount = 500;
                }
		else if (totalBytes > 5000000)      // 5MB
                {
			// these setting will update profiler after to process 5,000 files and
			// print one dot after to process 100 files
			profilerUpdateCount = DEFAULT_UPDATE_COUNT;
			dotCount = DEFAULT_DOT_COUNT;
                }
		else if (totalBytes > 2000000)      // 2MB
                {
			// these setting will update profiler after to process 3,000 files and
			// print one dot after to process 75 files
                        profilerUpdateCount = 3000;
			dotCount = 75;
                }
		else if (totalBytes > 1000000)      // 1MB
                {
			// these setting will update profiler after to process 2,000 files and
			// print one dot after to process 50 files
                        profilerUpdateCount = 2000;
			dotCount = 50;
                }
		else if (totalBytes > 500000)       // 500K
                {
			// these setting will update profiler after to process 1,000 files and
			// print one dot after to process 25 files
                        profilerUpdateCount = 1000;
			dotCount = 25;
                }
		else if (totalBytes > 250000)       // 250K
                {
			// these setting will update profiler after to process 500 files and
			// print one dot after to process 25 files
                        profilerUpdateCount = 500;
			dotCount = 25;
                }
		else
                {
			// these setting will update profiler after to process 100 files and
			// print one dot after to process 10 files
                        profilerUpdateCount = 100;
			dotCount = 10;
                }
	
		// The message string is built only when the min level is ready.
		if (logging.getInstance().pminReady())
	        {		
	                logging.getInstance().pmin(MODULE_NAME, "setProfilerLimits", 
					"totalBytes("+ totalBytes+ "), profiler updates("+ profilerUpdateCount+ "),"+
					"dots("+ dotCount + ")" );
        	}
	}// end method set dot count






	/**
	* Open user audit file. This method is overwriting by sub classes.
	*
	**/
        public LogFile openUserAuditDataFile2()
	{
		String methodName = "openUserAuditDataFile(STUB)";

		// Callers must handle null here; the base opens no file.
		return null;
	}// end method



	/**
	* Close source and destination files in updaters that need user audit handling.
	*
	**/
        public void closeUserAuditDataFiles2()
	{
		String methodName = "closeUserAuditDataFiles(STUB)";
	}// end method close








	/**
	* Write user audit data to user audit file.  This method should only be overwritten
	* in subclasses that need to write user audit information.
	*
	**/
        public void writeUserAuditData2()
	{
		String methodName = "writeUserAuditData(STUB)";
	}// end method write user audit data







	/**
	* Flush data to high level data files and user audit data files at a regular intervals.
	*
	**/
	public void flushAuditBuffer()
	{
	}// end method flush data

	

	
	
	
	
  	/**
   	* Prepare the profiler and dump its content.
	*
   	**/
	public void dumpProfiler(long startFreeMemory, String startMessage, String endMessage, boolean isTemporary)
	{
		// Preparation runs before the dump. In this base class the preparation does nothing and
		// the dump only logs an error.
		prepareProfilerDump(startFreeMemory);

                profilerDump(startFreeMemory, startMessage, endMessage, isTemporary);
	}// end method






	/**
	* Prepare to dump. Enable profiler for it. This method should be 
	* overwriting in sub class for each applications. 
	*
	*
	**/
	 public void prepareProfilerDump(long startFreeMemory)
        {
        }// end method prepare







	/**
	* Method is used to dump profiler data. This stub should be overwritten in the sub class.
	*
	**/
	public void profilerDump(long startFreeMemory, String startMessage, String endMessage, boolean isTemporary)
	{
		// Reaching this base method is logged as an error.
		if (logging.getInstance().perrReady())
		{
			logging.getInstance().perr(MODULE_NAME, "profilerDump", 
				"ERROR:This is a stub method that should be overwritten in the sub class.");
		}
	}// end method profilerDump








        /**
        * Clean lowLevel and highLevel Vectors. This method should be overwriting in sub classes.
        *
        **/
        public void resetState()
        {
        }// end method routine


        public String getOutputPath()
        {
                // Returns "" until setOutputPath is called.
                return outputPath;
        }// end method routine


        public int getLowLevelType()
        {
                // The type fields are public and not final, so these getters return whatever value
                // is current.
                return lowLevelType;
        }// end method routine


        public int getHighLevelType()
        {
                return highLevelType;
        }// end method routine


        public int getXmlType()
        {
                return xmlType;
        }// end method routine


        public int getDeleteType()
        {
                return deleteType;
        }// end method routine


        public int getStubType()
        {
                return stubType;
        }// end method routine


        public int getErrorType()
        {
                return errorType;
        }// end method routine


        public int getUnknownType()
        {
                return unknownType;
        }// end method routine


        public int getFlagTwo()
        {
                return flagTwo;
        }// end method routine



        public int getFlagOne()
        {
                return flagOne;
        }// end method routine



        public String getStubLabel()
        {
              return "STUB";
        }// end method routine


        public void setOutputPath(String path)
        {
               // Stored as given, with no null or empty check.
               outputPath = path;
        }// end method routine


}// end class QueryMaster
