package wc.jetty.jal;

import org.json.JSONObject;

import unnamed.AutoListThread;
import unnamed.ArrayCommRelay;

import wc.cf.server.cfsCfgMaster;
import wc.cf.server.jobQueueDataList;
import wc.jetty.jettySessionData;
import wc.jetty.jettySessionManager;
import wc.utils.array.array;
import wc.utils.jobqueue.jobQueue;
import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;

public class jalList {

    private static final String CURRENT_CLASS_NAME = "jalList";

    // ~ Methods -------------------------------------------------------------------------------------------------------------------
    public static final Object cfgGet(String key) {
        Object returnValue = null;
        // The result of this call is unused. "statusMessage" is read from the static field, and
        // any other key returns null.
        array.getInstance().cfgGet();
        if (key.equals("statusMessage")) {
            returnValue = listhackInterface.getInstance().getStatusMessage();
        }
        return returnValue;
    }

    public static final boolean isListError() {
        cfsCfgMaster ccm = null;
        ccm = array.getInstance().cfgGet();
        // List status 1 is ok, 2 is warning and 3 is error. Any other value makes all three checks
        // false.
        return (ccm.listStatusGet() == 3);
    }

    public static final boolean isListWarning() {
        cfsCfgMaster ccm = null;
        ccm = array.getInstance().cfgGet();
        return (ccm.listStatusGet() == 2);
    }

    public static final boolean isListOk() {
        cfsCfgMaster ccm = null;
        ccm = array.getInstance().cfgGet();
        return (ccm.listStatusGet() == 1);
    }

    /**
     * This method submits a job to download the manual list, unless one is still running for this session.
     *
     * @return The status of whether or not the list download job was submitted or is still running.
     */
    public boolean startManualDownload(String sessionId) {
        final String CURRENT_METHOD_NAME = "startManualDownload";
        boolean result = false;

        try {
            Object obj = null;
            jobQueueDataList jobData = null;
            jettySessionData sessionData = jettySessionManager.getInstance().getSession(sessionId);
            // A missing session sets error code session_001 and returns false.
            if (sessionData == null) {
                jalCommon.setErrorCode(sessionId, "session_001");
            } else {
                cfsCfgMaster ccm = array.getInstance().cfgGet();

                // 1. First check if the list download job already exists for this session.
                if ((obj = sessionData.getObject("DOWNLOAD_LIST")) != null
                        && obj instanceof jobQueueDataList
                        && !((jobQueueDataList) obj).isFinished()) {
                    if (logging.getInstance().pminReady()) {
                        logging.getInstance().pmin(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME, "Job is still running! " + obj);
                    }
                    jobData = null;
                    result = true;
                } else {
                    // A finished job, or an object of another type under the key, is replaced by
                    // the new job below.
                    obj = null; // so I can submit a job
                }

                if (obj == null) {
                    AutoListThread alt = new AutoListThread(ccm);
                    jobData = new jobQueueDataList(alt);
                    jobQueue.getInstance().enqueue(jobData, true);
                    // Stored under "DOWNLOAD_LIST" so checkManualDownload can find and report on
                    // it.
                    sessionData.putObject("DOWNLOAD_LIST", jobData);
                    // If I have secondaries, I need to send my job to them.
                    if (array.getInstance().hasSecondaries()) {
                        ArrayCommRelay relay = new ArrayCommRelay();
                        // Secondaries are sent the same job object that was queued locally.
                        relay.sendDownloadList(array.getInstance().arraysCommGet(), jobData);
                    }
                    result = true;
                }
            }

            // Return whether job was submitted.
        } catch (Throwable e) {
            // result stays false even when the failure comes after the job was queued and stored
            // in the session.
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME, "ERROR: Submitting manual list download job." + sessionId);
            }
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME, e);
            }
            jalCommon.setErrorCode(sessionId, e.getClass().getName()); // So long as we catch it and output an error, we're fine
        }

        return result;
    }

    /**
     * This method will check the manual download list job status for this session.  If it is running, the
     * returned JSONObject will also have values for percentage completed and what its current task is.
     *
     * @return String representing a JSONObject with the running, failed and status values.
     */
    public String checkManualDownload(String sessionId) {
        final String CURRENT_METHOD_NAME = "checkManualDownload";
        JSONObject contentType = new JSONObject();
        String msg = "";
        boolean running = false;
        boolean error = true; // so if something unexpected happens, we should always report an error!
        try {
            jobQueueDataList jobData = null;
            Object obj = null;
            jettySessionData sessionData = jettySessionManager.getInstance().getSession(sessionId);
            if (sessionData == null) {
                msg = "session_001";
                jalCommon.setErrorCode(sessionId, msg);
            } else {
                // First check if the list download job already exists for this session.
                if ((obj = sessionData.getObject("DOWNLOAD_LIST")) == null) {
                    msg = "session_002";
                    jalCommon.setErrorCode(sessionId, msg);
                } else {
                    if (obj instanceof jobQueueDataList) {
                        jobData = (jobQueueDataList) obj;
                        array.getInstance().cfgGet();
                        // Cancel is checked before completion. Both outcomes drop the job from the
                        // session, so the next startManualDownload submits a fresh one.
                        if (jobData.isCancelled()) { // canceled
                            sessionData.removeObject("DOWNLOAD_LIST"); // no matter what start over
                            msg = "Manual list download was canceled";
                        } else if (jobData.completedGet()) { // success
                            sessionData.removeObject("DOWNLOAD_LIST"); // no matter what start over
                            error = false;
                            msg = "Examplecorp URL List is up-to-date";
                        } else { // running
                            running = true;
                            error = false;
                            msg = "Still running";
                            contentType.put("description", jobData.getDescription());
                            contentType.put("percentage", jobData.getPercent());
                        }
                    } else {
                        msg = "session_003";
                        jalCommon.setErrorCode(sessionId, msg);
                    }
                }
            }
            // These three keys are set on every path; on an exception the catch below sets them
            // to report the error.
            contentType.put("running", running);
            contentType.put("failed", error);
            contentType.put("status", msg);

        } catch (Throwable e) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME, "ERROR: Checking the manual download job." + sessionId);
            }
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME, e);
            }
            jalCommon.setErrorCode(sessionId, e.getClass().getName());
            try {
                contentType.put("running", false);
                contentType.put("failed", true);
                contentType.put("status", e.getClass().getName());
            } catch (Throwable ignored) {
                // nothing more can be reported
            }
        }
        return contentType.toString();
    }
}
