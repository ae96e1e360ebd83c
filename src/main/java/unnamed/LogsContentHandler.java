package unnamed;

/**
 * Determine whether questions have been asked before and whether to put them in the cache...
 *
 */
public class LogsContentHandler extends MasterContentHandler {

    private static final String logTag = "logsContentHandler";

    public LogsContentHandler(QueryMaster owner) {
        super(owner);
    }

    @Override
    public void resetState() {
        // Already-seen keys are skipped. Tracked or user-requested keys are recorded, with
        // failures counted. Any other key is added to seenQuestions; recorded keys are not added
        // there.
        if (getCfg().state.seenQuestions.contains(getCfg().state.currentQuestion.getKey())) {
            // This is a duplicate so don't log it
        } else if (getCfg().state.questionLog.isTracked(getCfg().state.currentQuestion.getKey())
                || GroupTreeUtil.isUserRequested(getCfg().state.currentQuestion.getKey(), getCfg().state.groupTree, getCfg().state.userGroups)) {
            // This is a first time record...
            if (!getCfg().state.questionLog.record(getCfg().state, getCfg().state.currentQuestion)) {
                StateCfg nul = getCfg().state;
                nul.questionLog.failedCount++;
            } else {
                this.getOwner().isEnabled();
            }
        } else {
            // Remember it so it is skipped next time
            getCfg().state.seenQuestions.add(getCfg().state.currentQuestion.getKey());
        }
    }
}
