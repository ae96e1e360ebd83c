/*
 * Runs a secondary-startup step: if this box has a primary configured, it sends a restart
 * notification, otherwise it marks the job failed with a message. As a communication callback it
 * also logs the outcome of a restart notice for a given host, and that method is synchronized so
 * concurrent completions log one at a time.
 */
package unnamed;

import wc.utils.array.array;
import wc.utils.logging.logging;

public class SecondaryStartupJob extends JobRunData implements CommCallback {
    /**
     * Label used only as the logging source, separate from the job name given to the superclass.
     */
    private final String jobName = "jobQueueDataArrayJettySecondaryStartup";

    public SecondaryStartupJob() {
        super(JobNames.secondaryStartupJobName(), 0);
    }

    @Override
    public synchronized void communicationComplete(final String hostStarted,
                                                   final Communication comm,
                                                   final HttpRequest status,
                                                   final HttpResponseHeader result,
                                                   final String exceptionMessage) {
        final String methodName = "communicationComplete";

        // A non-null exception message is the only failure signal; both outcomes are logged at the
        // pmin level, so nothing is written unless that level is ready.
        if(exceptionMessage != null) {
            if (logging.getInstance().pminReady()) {
                logging.getInstance().
                           pmin(this.jobName,
                                methodName,
                                "ERROR: Could not communicate restart complete to " + 
                                hostStarted + ". " +
                                exceptionMessage);
            }
        } else {
            if (logging.getInstance().pminReady()) {
                logging.getInstance().
                           pmin(this.jobName,
                                methodName,
                                "Restart job added for (" + 
                                hostStarted + "), wait for it's notification.");
            }
        }
    }

    @Override
    public boolean performJob() {
        if(array.getInstance().primaryGet() == null) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().
                           perr(this.jobName,
                                "performJob",
                                "ERROR: No primary configured on this box (" + 
                                array.getInstance().toString() +
                                ")");
            }
            this.setSuccess(false);
            this.setMessage("ERROR: No primary configured.");
        } else {
            new RestartNotifier().send();
        }
        // Returns true in both branches; a missing primary is reported only through setSuccess and
        // setMessage.
        return true;
    }
}
