package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import wc.cf.server.cfsCfgMaster;
import wc.cf.server.cfsJobRequestData;
import wc.utils.jobqueue.jobQueue;
import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;
import wc.utils.xml.xmlLogfiles;

/**
 * The scheduled import: brings the records of every log source up to date and queues an import
 * request (type 1) for each log whose data is not imported yet and not already queued.
 * enqueueDelete queues the removal of a log's imported data from the database.
 */
public class ImportDataJob extends JobRunData {
	private static final String logTag = "importDataJob";
	/** Shared by every import job; set by ImportDataThread and DeleteLogfilesThread. */
	public static ReportWriter dataController = null;

	public ImportDataJob(ReportWriter controller) {
		super(JobTypes.getImportJobId(), JobTypes.getPriority(JobTypes.importJobType()));
		if (dataController == null) {
			dataController = controller;
		}
	}

	@Override
	public boolean performJob() {
		cfsCfgMaster cfg = ReportWriter.configMaster;
		int queued = 0;
		for (xmlLogfiles logs : cfg.xmgr.getXmlLogfiles()) {
			logs.updateLogfilesInformation(this);
			List<DataRecord> unread = new ArrayList<DataRecord>();
			for (DataRecord rec : logs.getSortedUtilLogfileDataIterator()) {
				if (!rec.isSkipped() && rec.getStopTime() == 0) {
					unread.add(rec);
				}
			}
			if (!unread.isEmpty()) {
				new WarFileLoadJob(cfg, unread, false).performJob();
			}
			for (DataRecord rec : logs.getSortedUtilLogfileDataIterator()) {
				if (rec.isImportDue() && jobQueue.getInstance().searchQueue(JobFilters.byLogfileName(rec.getFileName()), true).getKeys().isEmpty()) {
					cfsJobRequestData request = new cfsJobRequestData(JobNames.logfileJobName(), JobTypes.getPriority(JobTypes.importJobType()), dataController, cfg, 1);
					request.importDataSet();
					request.utilLogfileDataSet(rec);
					jobQueue.getInstance().enqueue(request, false);
					queued++;
				}
			}
		}
		if (logging.getInstance().pminReady()) {
			logging.getInstance().pmin(logTag, "performJob", "import requests queued (" + queued + ")");
		}
		loggingEvent.importData("number of logfiles queued for import \"" + queued + "\"");
		setSuccess(true);
		setMessage("Queued " + queued + " logfiles for import");
		return true;
	}

	/** Queues the removal of the record's imported data; returns the queue's id of the job. */
	public static int enqueueDelete(DataRecord record, String owner) {
		DataDeleteJob job = new DataDeleteJob(owner, JobTypes.getPriority(JobTypes.importJobType()), Collections.singleton(record));
		return jobQueue.getInstance().enqueue(job, false);
	}
}
