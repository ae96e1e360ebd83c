package wc.utils.jobqueue;

import java.util.Map;

import unnamed.ConfigDbReader;
import unnamed.FileUtil;
import unnamed.NumberUtil;
import unnamed.JobTypes;
import wc.utils.utilProductPaths;
import wc.utils.logging.loggingEvent;

/**
 * The job queue page's notification settings (how and after how many minutes the user is told of
 * a job, and for which job types), kept in <db>/jobqueue.cfg (or the folder jobQueueLocation sets) as
 * KEY=value lines.
 */
public final class jobQueueCfg {

	/** The notification types, by index. */
	public static final String[] TYPES = { "None", "Event Log", "Email" };

	/** The job types a notification can apply to, by index: all jobs, or one type. */
	public static final String[] JOBTYPES = { "All", JobTypes.defaultJobType(), JobTypes.importJobType(), JobTypes.textfileImport() };

	private static jobQueueCfg instance = null;

	private int notificationType = 0;
	private int notificationDelay = 0;
	private int applicableJobTypes = 0;

	private jobQueueCfg() {
		Map<String, String> values = ConfigDbReader.readValues(path());
		if (values != null) {
			notificationType = NumberUtil.parseInt(0, values.get("NOTIFICATION_TYPE"));
			notificationDelay = NumberUtil.parseInt(0, values.get("NOTIFICATION_DELAY"));
			applicableJobTypes = NumberUtil.parseInt(0, values.get("APPLICABLE_JOB_TYPES"));
		}
	}

	public static synchronized jobQueueCfg getInstance() {
		if (instance == null) {
			instance = new jobQueueCfg();
		}
		return instance;
	}

	/** The folder of jobqueue.cfg once jobQueueLocation sets one, else null: the database folder. */
	static String folder = null;

	private static String path() {
		return folder == null ? utilProductPaths.createDbPath("jobqueue.cfg") : utilProductPaths.createPath(folder, "jobqueue.cfg");
	}

	public int notificationTypeGet() { return notificationType; }
	public void notificationTypeSet(int value) { notificationType = value; }

	public int notificationDelayGet() { return notificationDelay; }
	public void notificationDelaySet(int value) { notificationDelay = value; }

	public int applicableJobTypesGet() { return applicableJobTypes; }
	public void applicableJobTypesSet(int value) { applicableJobTypes = value; }

	/** Saves the settings to jobqueue.cfg. */
	public synchronized void write() {
		if (!new FileUtil().writeFile(path(), "NOTIFICATION_TYPE=" + notificationType + "\nNOTIFICATION_DELAY=" + notificationDelay
				+ "\nAPPLICABLE_JOB_TYPES=" + applicableJobTypes + "\n", true)) {
			loggingEvent.systemError("Unable to save the job queue settings: " + path());
		}
	}
}
