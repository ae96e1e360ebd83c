/*
 * Wraps an AutoListThread as a queue job: performJob hands the URL-list update to that thread and
 * records success and a status message, toXmlScript serialises the job with the thread as its only
 * parameter, and completedGet reports whether the thread's download has finished.
 */
package wc.cf.server;

import java.util.ArrayList;

import unnamed.AutoListThread;
import unnamed.JobDefaults;
import unnamed.JobRunData;
import unnamed.ThreadUtil;
import unnamed.XmlCommandBuilder;

public class jobQueueDataList extends JobRunData {

    private final String CURRENT_CLASS_NAME = "jobQueueDataList";
    private AutoListThread alThread = null;

    public jobQueueDataList(AutoListThread payload) {
        // build with default group and a priority  0.
        super(JobDefaults.defaultGroup(), 0);

        alThread = payload;

        setJobName("Updating Brightpeak URL List");
    }

    @Override
    public boolean performJob() {
        boolean result = alThread.performJob(this);
        // The three-second pause runs whether or not the update succeeded, so the status is set
        // only after it.
        ThreadUtil.sleep(3000L);

        if (result) {
            setSuccessful(true);
            setStatusMessage("Successfully updated the Brightpeak URL List");
        } else {
            setSuccessful(false);
            setStatusMessage("Failed to update the Brightpeak URL List");
        }

        return result;
    }

    @Override
    public String toXmlScript(String prefix) {
        StringBuffer sb = new StringBuffer();
        sb.append(prefix).append("<object class=\"").append(
            getClass().getName()).append("\">\n");

        // build parameters for the alThread
        ArrayList params = new ArrayList();
        // The wrapped thread is the only parameter written, placed inside an object element that
        // names this class.
        params.add(alThread);

        sb.append(XmlCommandBuilder.buildXmlParams(params, prefix));

        sb.append(prefix).append("</object>\n");
        return sb.toString();
    }

    public final boolean completedGet() {
        // A job with no thread counts as complete.
        return alThread == null ? true : alThread.isDownloadFinished();
    }

}
