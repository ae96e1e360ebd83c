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
        // failures counted. Any other key is added to seenKeys; recorded keys are not added
        // there.
        if (getCfg().reportSettings.seenKeys.contains(getCfg().reportSettings.record.getId())) {
            // This is a duplicate so don't log it
        } else if (getCfg().reportSettings.processor.hasIdStats(getCfg().reportSettings.record.getId())
                || TextUtil.isUserRequested(getCfg().reportSettings.record.getId(), getCfg().reportSettings.pendingNames, getCfg().reportSettings.skippedNames)) {
            // This is a first time record...
            if (!getCfg().reportSettings.processor.filterRecord(getCfg().reportSettings, getCfg().reportSettings.record)) {
                ReportSettings nul = getCfg().reportSettings;
                nul.processor.unusedAddData++;
            } else {
                this.getOwner().isEnabled();
            }
        } else {
            // Remember it so it is skipped next time
            getCfg().reportSettings.seenKeys.add(getCfg().reportSettings.record.getId());
        }
    }
}
