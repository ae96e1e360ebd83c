package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.cf.server.cfsJobRequestData;
import wc.utils.logging.logging;
import wc.utils.utilProductPaths;

/**
 * The archive of interactive report requests: each request is kept as <reportId>.xml beside the
 * interactive reports, where the report viewer reads it back (ReportRequestArchiveReader).
 */
public class ReportArchive {

	private static final ReportArchive instance = new ReportArchive();

	public static ReportArchive getInstance() {
		return instance;
	}

	public boolean store(Long reportId, cfsJobRequestData request) {
		String dir = cfsCfgMaster.instance.getInteractiveReportsPath();
		if (dir.equals("")) {
			dir = utilProductPaths.createInteractiveReportsPath();
		}
		try {
			return new FileUtil().save(dir, reportId + ".xml", request.toXml(), true);
		} catch (Exception e) {
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perrStackTrace("reportArchive", "store", e);
			}
			return false;
		}
	}
}
