package unnamed;

import java.util.Vector;

import wc.cf.server.cfsCfgMaster;
import wc.cf.server.cfsJobRequestData;
import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;
import wc.utils.utilProductPaths;

public class ReportWriter {

	private static final String logComponent = "cfsData";

	/* shared job state */
	public static cfsJobRequestData jobRequestData = null;
	public static ReportWriterState jobMonitor = null;
	public static ReportRequestWorker workerHandler = null;
	public static Thread workerThread = null;
	public static cfsCfgMaster configMaster = null;
	public static String statusText = "";
	public static String errorText = "";
	public static String lastMessage = "";
	public static String detailText = "";

	/* state data */
	private boolean enabled = false;
	private boolean schedulerActive = false;
	private String currentScreen = "login";

	public ReportWriter() {
		ReportWriter.jobMonitor = new ReportWriterState(null);
		ReportWriter.jobMonitor.reset((ReportSettings)null);
	}

	/**
	 * Writes the job monitor's state to the profiler.
	 */
	public void profile() {
		if (logging.getInstance().pminReady()) logging.getInstance().pmin("ReportWriter", "profile", String.valueOf(ReportWriter.jobMonitor));
	}


	/* logs the stop and exits the process */
	private static void shutdown() {
		final String operation = "shutdown";
	
		if(logging.getInstance().pminReady())
			logging.getInstance().pmin(ReportWriter.logComponent,operation
									,ReportWriter.configMaster.getProductName() + " Stopped.");	
		/* Log the shutdown */
		loggingEvent.system("Stopped");

		/* exit */
		System.exit(1);
	}

	public boolean applyChanges()
	{

		boolean success;
		
		try
		{
			success = ReportWriter.configMaster.putConfiguration(3);
			
			if(!success)
			{
				if(logging.getInstance().perrReady())
					logging.getInstance().perr(ReportWriter.logComponent, "applyChanges", "ERROR:Unable to save changes.");
			}
			/* when we succeed, say so */
			else if(logging.getInstance().pminReady())
				logging.getInstance().pmin(ReportWriter.logComponent,"applyChanges","Changes saved OK");
		}
		catch(Exception e)
		{
			success = false;
			if(logging.getInstance().perrReady())
				logging.getInstance().perrStackTrace(ReportWriter.logComponent,"applyChanges", e);
				
			if(logging.getInstance().perrReady())
				logging.getInstance().perr(ReportWriter.logComponent,"applyChanges","ERROR:Unable to save changes.");								
		}
		
		return success;

	}
	
	public boolean applyChangesAndReloadList()
	{
		boolean success;

		try
		{
			success = ReportWriter.configMaster.putConfiguration(2);
		
			if(!success)
			{
				if(logging.getInstance().perrReady())
					logging.getInstance().perr(ReportWriter.logComponent,"applyChangesAndReloadList","ERROR:Unable to save changes.");
			}
			else
			{
				if(logging.getInstance().pminReady())
					logging.getInstance().pmin(ReportWriter.logComponent,"applyChangesAndReloadList","Changes saved OK");
		
				/* after the configuration is saved, reload the list */
				listhackInterface.getInstance().reload();
				
				if(logging.getInstance().pminReady())
				{
					logging.getInstance().pmin(ReportWriter.logComponent,"applyChangesAndReloadList","reloaded the list");
				}
				
				/* also save the list to files */
				if(ReportWriter.configMaster.isListSaveEnabled())
				{
					listhackInterface.getInstance().save();
				}
			}
		
		}
		catch(Exception e)
		{
			success = false;
			if(logging.getInstance().perrReady())
				logging.getInstance().perrStackTrace(ReportWriter.logComponent,"applyChangesAndReloadList",e);
				
			if(logging.getInstance().perrReady())
				logging.getInstance().perr(ReportWriter.logComponent,"applyChangesAndReloadList","ERROR:Unable to save changes and reload the list.");
		}			
		return success;					

	}

	public boolean applyBlockExtensions(Vector extensions)
	{

		FileUtil textEscaper = new FileUtil();
		String fileName = utilProductPaths.createDbPath("extensions.cfg");
		
		/* will be the string to write to the file */
		StringBuffer blockExtensionBuffer = new StringBuffer();
		
		boolean success = true;
		
		try
		{
			/* construct the file text */
			if( !extensions.isEmpty() )
			{
			
				/* add the number section only if necessary */	
				blockExtensionBuffer.append("COUNT=");
				blockExtensionBuffer.append(extensions.size());
				blockExtensionBuffer.append("\n#Please do not edit");
				
				/* and each extension is on its own line */
				for(int i=0;i<extensions.size();i++)
				{
					blockExtensionBuffer.append("\n");
					blockExtensionBuffer.append(extensions.elementAt(i));
				}
			}
			else
			{
				blockExtensionBuffer.append("#No extensions are currently being blocked");
			}
			
			
			if(!textEscaper.putFile(fileName, blockExtensionBuffer.toString(), true))
			{
				success = false;
				
				if(logging.getInstance().perrReady())
					logging.getInstance().perr(ReportWriter.logComponent,"applyBlockExtensions","ERROR: Could not write (" + blockExtensionBuffer.toString() + ") to file(" + "extensions.cfg" + ") with putFile");
			}
			else if(ReportWriter.configMaster.isProxyEnabled())
			{
			}
		}
		catch(Exception e)
		{
			success = false;
			
			if(logging.getInstance().perrReady())
				logging.getInstance().perrStackTrace(ReportWriter.logComponent,"applyBlockExtensions",e);
				
			if(logging.getInstance().perrReady())
				logging.getInstance().perr(ReportWriter.logComponent,"applyBlockExtensions","ERROR:Unable to save Blocked Extensions configuration.");
		}
			
		return success;
	}
	
	
	public boolean applyBlockContent()
	{
		
		FileUtil textEscaper = new FileUtil();
		String fileName = utilProductPaths.createDbPath("content.xml");
		boolean success = true;
		
		/* the content file is only written when content blocking is on */
		if(ReportWriter.configMaster.isContentBlockingEnabled())
		{
			try
			{
				
				if(!textEscaper.putFile(fileName, ReportWriter.configMaster.contentConfig.toXml(), true))
				{				
					success = false;
					if(logging.getInstance().perrReady())
						logging.getInstance().perr(ReportWriter.logComponent,"applyBlockContent","ERROR: Could not write object(" + ReportWriter.configMaster.contentConfig + ") to file(" + "content.xml" + ") with putFile");
				}
			}
			catch(Exception e)
			{
				success = false;
				
				if(logging.getInstance().perrReady())
					logging.getInstance().perrStackTrace(ReportWriter.logComponent,"applyBlockContent",e);
					
				if(logging.getInstance().perrReady())
					logging.getInstance().perr(ReportWriter.logComponent,"applyBlockContent","ERROR:Unable to save Blocked Content configuration.");
			}
		}
		
		return success;
		
	}
	
	public boolean applyDefaultBlockContent()
	{
		
		FileUtil textEscaper = new FileUtil();
		String fileName = utilProductPaths.createDbPath("content.xml");
		boolean success = true;
		
		/* the content file is only written when content blocking is on */
		if(ReportWriter.configMaster.isContentBlockingEnabled())
		{
			try
			{
				
				if(!textEscaper.putFile(fileName, ReportWriter.configMaster.contentConfig.toDefaultXml(), true))
				{				
					success = false;
					if(logging.getInstance().perrReady())
						logging.getInstance().perr(ReportWriter.logComponent,"applyDefaultBlockContent","ERROR: Could not write default (" + ReportWriter.configMaster.contentConfig + ") to file(" + "content.xml" + ") with putFile");
				}
			}
			catch(Exception e)
			{
				success = false;
				
				if(logging.getInstance().perrReady())
					logging.getInstance().perrStackTrace(ReportWriter.logComponent,"applyDefaultBlockContent",e);
					
				if(logging.getInstance().perrReady())
					logging.getInstance().perr(ReportWriter.logComponent,"applyDefaultBlockContent","ERROR:Unable to save Blocked Content configuration.");
			}
		}
		
		return success;
		
	}

		
	public String getTypeOfCategorization()
	{
		
		final String operation = "getTypeOfCategorization";
		
		String categorizationType = "";

		cfsCfgMaster cfg = ReportWriter.configMaster;

		/* find what kind of categorization we are using */
		try
		{				
			categorizationType = cfg.getCategorizationType();
		}
		catch(Exception e)
		{
			/* return an empty string */
			categorizationType = "";
			
			if(logging.getInstance().perrReady())
				logging.getInstance().perrStackTrace(ReportWriter.logComponent, operation, e);
		}
		
		return categorizationType;
	}

	public boolean changeLanguage(String newLanguage) 
	{
	
		final String operation = "changeLanguage";
		
		final cfsCfgMaster cfg = ReportWriter.configMaster;

		boolean success = true;		

		if(cfg.getReportLanguage().equals( newLanguage ))
		{
		
			if(logging.getInstance().pminReady())
				logging.getInstance().pmin(ReportWriter.logComponent, operation, "Report Language not changed.");
		}
		else
		{				
				
			success = cfg.setReportLanguage(newLanguage);
			
			if(success)
			{
		
				/* and re-compile the strings as well */
				cfg.reloadStrings();			
						
				if(logging.getInstance().pminReady())
					logging.getInstance().pmin(ReportWriter.logComponent, operation, "Report Language changed to \"" + cfg.getReportLanguage() + "\"");
				
				/* we are configured to save the list - so since the lang changed we need to save the list again */
				if(cfg.isListSaveEnabled())
				{
					listhackInterface.getInstance().save();
				}
			}
		}

		return success;
	}	
	
	
/*
	Scheduler Methods
*/
	public synchronized void setSchedulerActive(boolean enabled)
	{
		final String operation = "schedulerActiveSet";
		if(logging.getInstance().pminReady())
			logging.getInstance().pmin(ReportWriter.logComponent,operation,"setting schedulerActive to \"" + enabled + "\"");
			
		this.schedulerActive = enabled;
		
	}
	
	public synchronized boolean getSchedulerActive()
	{
		final String operation = "schedulerActiveGet";
		if(logging.getInstance().pminReady())
			logging.getInstance().pmin(ReportWriter.logComponent,operation,"getting schedulerActive, currently \"" + this.schedulerActive + "\"");
			
		return this.schedulerActive;
	}
	
	public final void startScheduler()
	{
		/* turn it on */
		setSchedulerActive(true);
	}
	
	public final void stopScheduler()
	{
		/* turn it off */
		setSchedulerActive(false);
	}
	
	public final boolean isSchedulerActive()
	{
		return getSchedulerActive();
	}
	
	public final boolean isSchedulerStopped()
	{
		return !getSchedulerActive();
	}

/*
	Application Flow Methods - Control
*/		
	public final void stopApplication()
	{
		ReportWriter.shutdown();
	}
	
/*
	Screen Methods
*/
	public final synchronized void setCurrentScreen(String currentScreen)
	{
		this.currentScreen = currentScreen;
	}
	
	public final synchronized String getCurrentScreen()
	{
		return this.currentScreen;
	}	
	

}
