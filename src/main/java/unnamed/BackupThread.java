package unnamed;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import wc.cf.server.cfsCfgMaster;
import wc.utils.utilProductPaths;
import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;

/**
 * Runs forever on its own thread. Once a day it copies the restore points that
 * <db>/restore/restore.xml lists ({0} the db folder, {1} the root folder) into the folder
 * <db>/restore/<yyyyMMdd>, each under its path below the root folder.
 */
public class BackupThread implements Runnable
{
	private static String logTag = "cfsBackupThread";
	public static final long INTERVAL = 24L * 60 * 60 * 1000; // Frequency (in ms) of the backup
	private cfsCfgMaster config = null;

	public BackupThread(cfsCfgMaster config)
	{
		this.config = config;
	}

	public void run()
	{
		Thread.currentThread().setName("backup-" + StringUtil.getToken(Thread.currentThread().getName(), "-", 2));
		while (true)
		{
			try
			{
				this.backup();
			}
			catch (Exception e)
			{
				if (logging.getInstance().perrReady())
				{
					logging.getInstance().perrStackTrace(logTag, "run", e);
				}
			}
			ThreadUtil.sleep(INTERVAL);
		}
	}

	/**
	 * Copies the restore points that exist; returns the number of files copied.
	 */
	public int backup()
	{
		String sep = utilProductPaths.getFileSeparator();
		String root = new File(utilProductPaths.getRootDirectory()).getAbsolutePath();
		FileUtil.makeDirs(utilProductPaths.createDbPath("restore"));
		RestorePointConfig points = new RestorePointConfig(utilProductPaths.createDbPath("restore" + sep + "restore.xml"));
		File target = new File(utilProductPaths.createDbPath("restore" + sep + new SimpleDateFormat("yyyyMMdd").format(new Date())));
		int copied = 0;
		for (String point : points.getRestorePoints())
		{
			File from = new File(point.replace("{0}", utilProductPaths.getDbDirectory()).replace("{1}", root)).getAbsoluteFile();
			String relative = from.getPath().startsWith(root + sep) ? from.getPath().substring(root.length() + 1) : from.getName();
			copied += copy(from, new File(target, relative));
		}
		loggingEvent.system("Backup: " + copied + " files of the restore points copied to " + target.getPath());
		return copied;
	}

	private static int copy(File from, File to)
	{
		int copied = 0;
		if (from.isDirectory())
		{
			String[] names = from.list();
			for (int i = 0; names != null && i < names.length; i++)
			{
				copied += copy(new File(from, names[i]), new File(to, names[i]));
			}
		}
		else if (from.isFile())
		{
			to.getParentFile().mkdirs();
			if (FileUtil.copyFile(from.getPath(), to.getPath()))
			{
				copied++;
			}
			else
			{
				loggingEvent.systemError("Backup: unable to copy " + from.getPath());
			}
		}
		return copied;
	}
}
