package unnamed;

import java.util.Vector;

import wc.utils.utilProperties;

/**
 * Progress and status record for one job. Only the busy and complete flags are read and written
 * under the instance lock; the message, progress and list fields are not.
 */
public class ReportWriterState {
	
/*
	Constants
*/
	private static final String LOG_COMPONENT = "cfsJobMonitorData";
	
	/**
	 * setMessage cuts longer text to 67 characters plus "...", so a 100-character message becomes
	 * exactly 70.
	 */
	private static final int MAX_INFO_LENGTH = 70;
	
	/* the state of the monitor */
	private int percentage = -1;
	private long updateInterval = 5 * 1000;
	private String elapsedTime = "00:00:00";
	
	/* the identity */
	private String identity = "";
	
	/**
	 * getMessageText indexes messages with this value, so -1 would throw; the constructor's reset
	 * sets it to MSG_IDLE.
	 */
	private int messageIndex = -1;
	
	/* the progress percent */
	private int progressPercent = -1;


	/* the current publicly displayed message */
	private String message = "";
	
	/*
		switches
	*/
	private boolean busy = false;

	/* whether the current status is complete */
	private boolean complete = false;
	
	/* screen formatting for text monitors */
	private StringBuffer headerBuffer = new StringBuffer();
	private final String dateHeader = "Date and Time";
	private final String identityHeader = "Identity";
	private final String typeHeader = "Type of Report";
	private final String statusHeader = "Status";
	
    /* job report fields */
    public Vector reportNames = new Vector();
    /**
     * reportNames, reportTypes, reportStatusMessages and reportPercents are parallel: position i
     * in each describes one entry, and addReportEntry appends to all four together.
     */
    private Vector reportTypes = new Vector();
    private Vector reportStatusMessages = new Vector(); /* not the message */
    private Vector reportPercents = new Vector();
	
/*
	Parent
*/
	/* access to the parent data record upstream */
	public ReportSettings parent = null;
	
	
/*
	Status List keys for display to users
*/
	
	public static final int MSG_IDLE = 0;
	/**
	 * Each of these values indexes MESSAGE_KEYS, DEFAULT_MESSAGES and messages at the same
	 * position. A new status needs an entry at that position in all three arrays, or loadMessages
	 * goes out of bounds.
	 */
	public static final int MSG_IMPORT = 1;
	public static final int IMPORT_SEARCH = 2;
	public static final int IMPORT_COLLECT = 3;
	public static final int IMPORT_IMPORT = 4;
	public static final int IMPORT_GATHERING = 5;
	public static final int IMPORT_GET = 6;
	public static final int IMPORT_CHECK = 7;
	public static final int IMPORT_UNCOMPRESS = 8;
	public static final int IMPORT_PARSE = 9;
	public static final int MSG_REPORT = 10;
	public static final int REPORT_SEARCH = 11;
	public static final int REPORT_XML = 12;
	public static final int REPORT_BUILDING = 13;
	public static final int REPORT_COMPLETED = 14;
	public static final int REPORT_BEGIN = 15;
	public static final int REPORT_INFO = 16;
	public static final int REPORT_TOC = 17;
	public static final int REPORT_VISITS = 18;
	public static final int REPORT_HITS = 19;
	public static final int REPORT_TOPID = 20;
	public static final int REPORT_CAT = 21;
	public static final int REPORT_HVISITS = 22;
	public static final int REPORT_HBYTES = 23;
	public static final int REPORT_HIGHLIGHTS = 24;
	public static final int REPORT_APPENDIX = 25;
	public static final int REPORT_BANDWIDTH = 26;
	public static final int REPORT_TOPNON = 27;
	public static final int REPORT_TOPNON_SORT = 28;
	public static final int REPORT_TOPWEB = 29;
	public static final int REPORT_TOPWEB_SORT = 30;
	public static final int REPORT_END = 31;
	public static final int MSG_EXPORT = 32;

	/*
		Default Display Messages for Status
	*/
	public static final String[] MESSAGE_KEYS =
	{
		/* KEY */
		/*  0 */ "report.queue.status.message.idle",
		/*  1 */ "report.queue.status.message.import",
		/*  2 */ "report.progress.percentagetype.import.search",		
		/*  3 */ "report.progress.percentagetype.import.collect",		
		/*  4 */ "report.progress.percentagetype.import.import",			
		/*  5 */ "report.progress.percentagetype.import.gathering",		
		/*  6 */ "report.progress.currentmessage.import.get",	
		/*  7 */ "report.progress.currentmessage.import.check",	
		/*  8 */ "report.progress.currentmessage.import.uncompress",	
		/*  9 */ "report.progress.currentmessage.import.parse",	
		/* 10 */ "report.queue.status.message.report",					
		/* 11 */ "report.progress.percentagetype.report.search",
		/* 12 */ "report.progress.percentagetype.report.xml",
		/* 13 */ "report.progress.percentagetype.report.building",
		/* 14 */ "report.progress.percentagetype.report.completed",
		/* 15 */ "report.progress.currentmessage.report.begin",
		/* 16 */ "report.progress.currentmessage.report.info",
		/* 17 */ "report.progress.currentmessage.report.toc",
		/* 18 */ "report.progress.currentmessage.report.visits",	
		/* 19 */ "report.progress.currentmessage.report.hits",
		/* 20 */ "report.progress.currentmessage.report.topid",
		/* 21 */ "report.progress.currentmessage.report.cat",
		/* 22 */ "report.progress.currentmessage.report.hvisits",	
		/* 23 */ "report.progress.currentmessage.report.hbytes",	
		/* 24 */ "report.progress.currentmessage.report.highlights",
		/* 25 */ "report.progress.currentmessage.report.appendix",
		/* 26 */ "report.progress.currentmessage.report.bandwidth",	
		/* 27 */ "report.progress.currentmessage.report.topnon",	
		/* 28 */ "report.progress.currentmessage.report.topnon.sort",	
		/* 29 */ "report.progress.currentmessage.report.topweb",	
		/* 30 */ "report.progress.currentmessage.report.topweb.sort",
		/* 31 */ "report.progress.currentmessage.report.end",
		/* 32 */ "report.queue.status.message.export",
	};
	
	// default text for each key when no localized value is found
	public static final String[] DEFAULT_MESSAGES =
	{
		/* VALUE */
		/*  0 */ "Initializing",
		/*  1 */ "Importing data",
		/*  2 */ "Searching for logfiles",		
		/*  3 */ "Collecting logfiles",		
		/*  4 */ "Importing logfiles",			
		/*  5 */ "Data gathering",		
		/*  6 */ "Getting files from directory",	
		/*  7 */ "Checking \"{0}\"",	
		/*  8 */ "Uncompressing \"{0}\"",	
		/*  9 */ "Data gathering for {0}",	
		/* 10 */ "{0}",					
		/* 11 */ "Collecting data",
		/* 12 */ "Parsing \"{0}\" data",
		/* 13 */ "Building the report",
		/* 14 */ "All report(s) are completed",
		/* 15 */ "Begin building report",
		/* 16 */ "Building report request information",
		/* 17 */ "Building table of contents",
		/* 18 */ "Building visits by category table",	
		/* 19 */ "Building supplemental hits table",
		/* 20 */ "Building top id visits table",
		/* 21 */ "Building {0} visits table",
		/* 22 */ "Building hourly visits table",	
		/* 23 */ "Building hourly kilobytes read table",	
		/* 24 */ "Building report highlights table",
		/* 25 */ "Building appendix table",
		/* 26 */ "Building bandwidth by category table",	
		/* 27 */ "Building top non-categorized table",	
		/* 28 */ "Sorting top non-categorized data",	
		/* 29 */ "Building top web sites table",	
		/* 30 */ "Sorting top web sites data",
		/* 31 */ "Please wait...",
		/* 32 */ "Exporting data"
	};	
	
	/* the localized messages */
	public String[] messages =
	{
		/*  0 */ "NOT SET",
		/*  1 */ "NOT SET",
		/*  2 */ "NOT SET",		
		/*  3 */ "NOT SET",		
		/*  4 */ "NOT SET",			
		/*  5 */ "NOT SET",		
		/*  6 */ "NOT SET",
		/*  7 */ "NOT SET",
		/*  8 */ "NOT SET",					
		/*  9 */ "NOT SET",	
		/* 10 */ "NOT SET",					
		/* 11 */ "NOT SET",
		/* 12 */ "NOT SET",
		/* 13 */ "NOT SET",
		/* 14 */ "NOT SET",
		/* 15 */ "NOT SET",
		/* 16 */ "NOT SET",
		/* 17 */ "NOT SET",
		/* 18 */ "NOT SET",	
		/* 19 */ "NOT SET",
		/* 20 */ "NOT SET",
		/* 21 */ "NOT SET",
		/* 22 */ "NOT SET",	
		/* 23 */ "NOT SET",	
		/* 24 */ "NOT SET",
		/* 25 */ "NOT SET",
		/* 26 */ "NOT SET",
		/* 27 */ "NOT SET",
		/* 28 */ "NOT SET",
		/* 29 */ "NOT SET",
		/* 30 */ "NOT SET",		
		/* 31 */ "NOT SET",
		/* 32 */ "NOT SET"	
	};	
	
	/**
	 * resetLists passes this same value to clearListsForStatus, so its equality check always
	 * passes and the four lists are always recreated.
	 */
	public String currentMessage = DEFAULT_MESSAGES[0];
	
    public ReportWriterState(ReportSettings aOptions) {

		final String operation = "contructor";
		
		parent = aOptions;
		
		// loadMessages must run before reset, because reset formats MSG_IDLE from messages[0],
		// which would otherwise still read "NOT SET".
		loadMessages();
		
		reset(parent);
		
	}

	
	/**
	 * This runs only while messages[0] still holds "NOT SET", so repeated calls keep the first
	 * localization.
	 */
	public void loadMessages()
	{
		final String operation = "init";
	
		/* load the language for all of the statuses */
		/* have to have a check for our initialization */
		if(this.messages[0].equals("NOT SET"))
		{
			/* go through and localize each message from our keys */
			for (int i=0; i<this.messages.length; i++) 
			{
				messages[i] = 
					utilProperties.getPropValue(
							"webServerBrowserScreens"
						, 	this.MESSAGE_KEYS[i]
						,	this.DEFAULT_MESSAGES[i]);
			}
			
			/* initialize now */
			this.currentMessage = this.messages[0];
		}
	}
	


    public void reset(ReportSettings aBrowser) {


		final String operation = "reset";
		
		// Each reset replaces the parent, and null is accepted here.
		this.parent = aBrowser;

        /*
        	Progress Display
        */
        /* set to the start */
        setPercentage( 0 );
        
        
        setIdentity( "" );
        
        this.setMessageIndex( ReportWriterState.MSG_IDLE );
        
        /* set to 0% progress on the current message */
       	this.setProgressPercent( 0 );
       	
       	/* set the indicator to the MSG_IDLE state */
       	/* let this function build the larger display message instead of stating it here */
       	this.formatMessage( ReportWriterState.MSG_IDLE, new Object[0] );

	
/*
			Display State
*/		
		/* we can now go idle */
		this.markNotBusy();
		
		/* and tell the clients */
		this.markIncomplete();
		
		/* also lets get him ready for the next go around */
		this.resetLists();
		
		
    }
	
	/**
	 * parent must be non-null; a reset with null leaves it null.
	 */
	public void refresh()
	{
		/* go back up top and let the parent initiate a refresh */
		this.parent.dumpState();	
			
	}
	
	/**
	 * This always returns true.
	 */
	public synchronized boolean isAvailable()
	{
		/* is displayable */
		return true;
	}
	
    public synchronized boolean isComplete() 
    {
        return complete;
    }
    
	/**
	 * This gives the same result as isComplete.
	 */
	public synchronized boolean checkComplete() 
	{
		boolean isComplete = false;
		
		if(this.isComplete())
			isComplete = true;
						
		return isComplete;
    }
    
    public synchronized void setComplete(boolean complete) {
        this.complete = complete;
    }
    
    public synchronized void markComplete() 
    {
        setComplete(true);
    }
    
    public synchronized void markIncomplete() 
    {
        setComplete(false);
    }
    
/*
	These are switches to determine whether the monitor is 
	busy or not
*/
    public synchronized boolean isBusy() 
    {
        return busy;
    }
    
    public synchronized void markBusy() {
        setBusy(true);
    }
    
    public synchronized void markNotBusy() {
        setBusy(false);
    }
    
    public synchronized void setBusy(boolean busy) {
        this.busy = busy;
    }
    
/*
	messages 
*/
    public void setMessageIndex(int index)
    {
    	this.messageIndex = index;    
    }
    
    public String getMessageText()
    {
    	// messageIndex must lie between MSG_IDLE and MSG_EXPORT.
    	return this.messages[this.messageIndex];    
    }
	
/*
	progress
*/
    public void setProgressPercent(int value)
    {
    	/* we have to keep it under 99% complete until it is done */
    	if(value <= 99)
    		this.progressPercent = value;
    	else
    		this.progressPercent = 99;
    	
    }
    
    public int getProgressPercent()
    {
    	return this.progressPercent;  
    }
    
    public String getProgressLabel()
    {
    	/* return the percent as a string */
    	return NumberUtil.toStringOr( "ERR", this.progressPercent);
    	
    }
    

/*
	messages
*/
	
    public String setMessage(String value)
    {
    
    	// A null value throws here on length(). Text of 70 characters or fewer is kept as is.
    	this.message = value;
    	
    	/* trim it down if too long */
    	if (this.message.length() > ReportWriterState.MAX_INFO_LENGTH) 
    	{
			/*
			 * Operationally the string must be larger than 3 for this to work
			 */
			this.message = this.message.substring(
								0,
								ReportWriterState.MAX_INFO_LENGTH
									- 3
							)
							+ "...";
		}
		
		return this.message;
    }
    
    public String formatMessage(int index, Object[] args)
    {
		this.message = 
			utilProperties.format(
					this.messages[ index ]
				, 	args);
				
		// The limit applies after the {0} placeholders are filled, so long arguments are cut as
		// well.
		this.message = this.setMessage(this.message);
			
		return this.message;
    }
    
    public String getMessage()
    {
		return this.message;
    }

/*
	Time and date
*/

	public void updateElapsedTime()
	{
			this.setStartTime(LogDateUtil.nowMillis());
	}
	
	
	
    public void setStartTime(long value)
    {
 		// The current time is stored in parent.recordsWritten, and the elapsed text is derived
 		// from parent.recordsRead and that new value.
 		this.parent.recordsWritten = value;
		this.parent.elapsedTime = LogDateUtil.formatDuration(
						this.parent.recordsRead,
						this.parent.recordsWritten);
		// setElapsedTime only stores the text, so this does not call back into setStartTime.
		this.setElapsedTime(this.parent.elapsedTime);
    	
    }
    
    public void setElapsedTime(String value)
    {
    	/* a dead end, be sure not to get caught in a loop.  call setStartTime() instead */
    	this.elapsedTime = value;
    }
    
    public String getElapsedTime()
    {
    	return this.elapsedTime;
    }
    
    
    public void setIdentity(String value)
    {
    	this.identity = value;
    }
    
    
    public String getIdentity()
    {
    	return this.identity;
    }
    
    
    
/*
	Status List Updating
*/
	/* not private so others can see this as well */
	public void resetLists()
	{
		/* call another method to clear lists based on state */
		clearListsForStatus(this.currentMessage);
	}

	/**
	 * The lists are replaced rather than cleared, so anyone still holding the old public
	 * reportNames keeps the old contents.
	 */
	public void clearListsForStatus(String listType)
	{
	
		/* check now to make sure that the current message supports lists */
		if(listType.equals(this.currentMessage))
		{
	         /* create vectors */
		     this.reportNames = new Vector();
		     this.reportTypes = new Vector();     
		     this.reportStatusMessages = new Vector(); /* not the message */
		     this.reportPercents = new Vector();			
		}
	}
	
	
    /**
     * An entry is added when either the name or the type is new, so the same name with a new type
     * is appended again. The percent is only updated when both are already present. For example,
     * after ("a",1), adding ("a",2) appends a second entry, and adding ("a",1) again updates
     * position 0.
     */
    public void addReportEntry(String sName, int iType, int progressPercent, int messageIndex, Object[] messageArguments)
	{
    	
    	/* can add it, or just update the percent */
    	
    	boolean addOK = false;
    	
    	boolean nameOK = this.reportNames.indexOf(sName) == -1;
    	boolean typeOK = this.reportTypes.indexOf(new Integer(iType)) == -1;
    	
    	if( nameOK | typeOK )
    		addOK = true;
    	    	
    	if(addOK)
		{
			/* this means the file is new and has to be added */
			this.reportNames.addElement(sName);
			this.reportTypes.addElement(new Integer(iType));
			
			/* format the message - based on call state */
			this.reportStatusMessages.addElement(    			
				utilProperties.format(
						this.messages[ messageIndex ]
					, 	messageArguments)
					);
				
			this.reportPercents.addElement(new Integer(progressPercent));
		}
		else
		{
			/* it has already been added - and needs its percent changed by index */
			int updateFileIndex = this.reportNames.indexOf(sName);
			// indexOf finds the first entry with this name. Only the percent changes here; the
			// type and the formatted status text keep their values from when the entry was first
			// added, and the percent is not capped.
			this.reportPercents.setElementAt(new Integer(progressPercent), updateFileIndex);
			
		}
	}



/*
	Screen Formatting and Output Methods
*/
	
	public String getObsoleteMessage()
	{
		return "This is OBSOLETE. Call Support!";
	}
	
	/* abstraction */
	public int getTimeWidth()
	{
		// This is the length of the current styled date-time plus one, so the date column follows
		// the formatter's output width.
		return LogDateUtil.formatNowDateTimeStyled().length() + 1;
	}
	
	public String buildHeader()
	{
		
	    /* new and improved set buffer */
	    this.headerBuffer = new StringBuffer();

	    /* build the line */
		
		this.headerBuffer.append(StringUtil.pad(this.dateHeader, " ", getTimeWidth()));
		this.headerBuffer.append(" ");				
		// The column widths 19, 18 and 6 follow the identity, type and status headers, each
		// separated by one space.
		this.headerBuffer.append(StringUtil.pad(this.identityHeader, " ", 19));
		this.headerBuffer.append(" ");
		this.headerBuffer.append(StringUtil.pad(this.typeHeader, " ", 18));
		this.headerBuffer.append(" ");
		this.headerBuffer.append(StringUtil.pad(this.statusHeader, " ", 6));

		return this.headerBuffer.toString();		
	}
	
    public void setPercentage(int value)
    {
    	/* percentage needs to be stored as the actual number and not a string */
    	this.percentage = value;
    }
    
    public int getPercentage()
    {
    	return this.percentage;
    }

	/**
	 * Idle is simply the inverse of busy; there is no separate idle flag.
	 */
	public synchronized boolean isIdle()
	{
		return !this.isBusy();
	}

	public synchronized boolean isBusyState()
	{
		return this.isBusy();
	}

	
}
