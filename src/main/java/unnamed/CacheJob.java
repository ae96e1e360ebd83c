package unnamed;

import java.util.Iterator;

import wc.utils.logging.loggingEvent;
import wc.utils.policy.policyData;

/**
 * Writes the block-protocol policies (PolicyStore "BLOCK_PROTOCOL") to the sniffer's file
 * (blockprotocols.cfg): per policy a POLICY line, then its GROUPS, USERS and blocked PROTOCOLS as
 * comma lists and a blank line; then tells the sniffer to reload.
 */
public class CacheJob extends JobRunData {

	private final String cfgPath;

	public CacheJob(String owner, String cfgPath) {
		super(BlockProtocolJobs.getJobName(), 1);
		this.cfgPath = cfgPath;
		setDescription("Write the blocked protocols for the sniffer (" + owner + ")");
	}

	@Override
	public boolean performJob() {
		StringBuffer text = new StringBuffer();
		for (Iterator<policyData> i = PolicyStore.getInstance().policyIterator("BLOCK_PROTOCOL"); i.hasNext(); ) {
			policyData policy = i.next();
			text.append("POLICY=").append(policy.uidGet()).append("\n");
			text.append("GROUPS=").append(join(policy.groupsGet().iterator())).append("\n");
			text.append("USERS=").append(join(policy.usersGet().iterator())).append("\n");
			text.append("PROTOCOLS=").append(join(policy.fieldsGet().keySet().iterator())).append("\n\n");
		}
		boolean success = new FileUtil().writeFile(cfgPath, text.toString(), true);
		if (success) {
			SnifferFifo.reloadGai();
			setStatusMessage("Wrote " + cfgPath);
		} else {
			loggingEvent.systemError("Unable to write " + cfgPath);
			setStatusMessage("Unable to write " + cfgPath);
		}
		setSuccessful(success);
		return success;
	}

	private static String join(Iterator<?> items) {
		StringBuffer list = new StringBuffer();
		while (items.hasNext()) {
			list.append(list.length() > 0 ? "," : "").append(items.next());
		}
		return list.toString();
	}
}
