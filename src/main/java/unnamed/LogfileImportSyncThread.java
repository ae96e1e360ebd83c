package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;
import wc.utils.xml.xmlLogfiles;

/**
 * Runs forever on its own thread. Once an hour it brings the import data file of each logfile
 * configuration in step with the log files of its folder (new, changed and removed logs).
 */
public class LogfileImportSyncThread implements Runnable
{
	private static String logTag = "cfsLogfileImportSyncThread";
	public static final long INTERVAL = 60L * 60 * 1000; // Frequency (in ms) of the sync
	private cfsCfgMaster config = null;

	public LogfileImportSyncThread(cfsCfgMaster config)
	{
		this.config = config;
	}

	public void run()
	{
		Thread.currentThread().setName("logsync-" + StringUtil.getToken(Thread.currentThread().getName(), "-", 2));
		while (true)
		{
			for (xmlLogfiles logs : this.config.xmgr.getXmlLogfiles())
			{
				try
				{
					logs.updateLogfilesInformation(null);
				}
				catch (Exception e)
				{
					if (logging.getInstance().perrReady())
					{
						logging.getInstance().perrStackTrace(logTag, "run", e);
					}
				}
			}
			ThreadUtil.sleep(INTERVAL);
		}
	}
}
