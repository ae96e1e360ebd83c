package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import wc.utils.policy.policyData;
import wc.utils.policy.policyDataBlock;
import wc.utils.policy.policyDataDisplayCategories;
import wc.utils.policy.policyDataMaxIds;
import wc.utils.policy.policyDataThreshold;
import wc.utils.utilProductPaths;

/**
 * The policies of <db>/policies.xml (read on first use), by type ("BLOCK", "BLOCK_CONTENT",
 * "BLOCK_PROTOCOL", ...) and uid. The file holds, inside &lt;top&gt;, what policyData.toXml writes.
 */
public final class PolicyStore {

	public static final String DEFAULT = "Default";

	private static PolicyStore instance = null;

	private final Map<String, TreeMap<String, policyData>> policies = new TreeMap<String, TreeMap<String, policyData>>();

	private PolicyStore() {
		String path = utilProductPaths.createDbPath("policies.xml");
		if (new File(path).exists()) {
			new XmlConfigReader2(path) {
				@Override
				public void setRootObject(Object o) {
					if (o instanceof policyData) {
						put(((policyData) o).typeUidGet(), (policyData) o);
					}
				}
			}.parse2();
		}
	}

	public static synchronized PolicyStore getInstance() {
		if (instance == null) {
			instance = new PolicyStore();
		}
		return instance;
	}

	public synchronized void put(String type, policyData policy) {
		TreeMap<String, policyData> ofType = policies.get(type);
		if (ofType == null) {
			ofType = new TreeMap<String, policyData>();
			policies.put(type, ofType);
		}
		ofType.put(policy.uidGet(), policy);
	}

	/**
	 * The policy of the type with this uid; when there is none and create is set, a new empty one
	 * of the type's class is stored and returned, else null.
	 */
	public synchronized policyData getOrCreate(String type, String uid, boolean create) {
		policyData policy = getPolicy(type, uid);
		if (policy == null && create) {
			if (type.equals("BLOCK")) {
				policy = new policyDataBlock();
			} else if (type.equals("THRESHOLD")) {
				policy = new policyDataThreshold();
			} else if (type.equals("DISPLAY_CATEGORIES")) {
				policy = new policyDataDisplayCategories();
			} else if (type.equals("MAX_IDS")) {
				policy = new policyDataMaxIds();
			} else {
				policy = new policyData(type, type);
			}
			policy.uidSet(uid);
			put(type, policy);
		}
		return policy;
	}

	/** Drops the policy of the type with this uid (saved by save()). */
	public synchronized void removePolicy(String type, String uid) {
		Map<String, policyData> ofType = policies.get(type);
		if (ofType != null) {
			ofType.remove(uid);
		}
	}

	/** Takes these groups (Long) or IDs (String) out of every policy of the type: a member has one policy. */
	public synchronized void membersRelease(String type, Collection<?> members) {
		for (Iterator<policyData> i = policyIterator(type); i.hasNext(); ) {
			policyData policy = i.next();
			for (Object member : members) {
				if (member instanceof Long) {
					policy.groupsGet().remove(member);
				} else {
					policy.usersGet().remove(member);
				}
			}
		}
	}

	/** Assigns the group (uid) to the policy of the type, if there is such a policy. */
	public synchronized void exportGroup(String type, String uid, String groupUid, ArrayList list, String prefix) {
		policyData policy = getPolicy(type, uid);
		if (policy != null) {
			policy.groupAdd(groupUid);
		}
	}

	/** Assigns the user to the policy of the type unless its group (parentUid) has that policy. */
	public synchronized void exportUser(String type, String uid, String user, String parentUid) {
		policyData policy = getPolicy(type, uid);
		if (policy != null && !policy.groupsGet().contains(Long.valueOf(NumberUtil.parseLong(-1, parentUid)))) {
			policy.userAdd(user);
		}
	}

	/** Writes every policy to <db>/policies.xml. */
	public synchronized boolean save() {
		StringBuffer xml = new StringBuffer("<top>\n");
		for (TreeMap<String, policyData> ofType : policies.values()) {
			for (policyData policy : ofType.values()) {
				xml.append(policy.toXml());
			}
		}
		xml.append("</top>\n");
		return new FileUtil().writeFile(utilProductPaths.createDbPath("policies.xml"), xml, true);
	}

	/** The uids of the policies of the type; empty when none. */
	public synchronized Set<String> getSet(String type) {
		Map<String, policyData> ofType = policies.get(type);
		return (ofType == null) ? new TreeSet<String>() : new TreeSet<String>(ofType.keySet());
	}

	/** One line per type: "TYPE (count): uid, uid, ...". */
	public synchronized String getSummary() {
		StringBuffer summary = new StringBuffer();
		for (Map.Entry<String, TreeMap<String, policyData>> ofType : policies.entrySet()) {
			summary.append(ofType.getKey()).append(" (").append(ofType.getValue().size()).append("): ");
			summary.append(String.join(", ", ofType.getValue().keySet())).append("\n");
		}
		return summary.toString();
	}

	/** The policy of the type with this uid, or null. */
	public synchronized policyData getPolicy(String type, String uid) {
		Map<String, policyData> ofType = policies.get(type);
		return (ofType == null) ? null : ofType.get(uid);
	}

	/** The policy of the type whose uid is this name in any case, or null. */
	public synchronized policyData findPolicy(String uid, String type) {
		for (Iterator<policyData> i = policyIterator(type); i.hasNext(); ) {
			policyData policy = i.next();
			if (policy.uidGet().equalsIgnoreCase(uid)) {
				return policy;
			}
		}
		return null;
	}

	/** The policies of the type, ordered by uid. */
	public synchronized Iterator<policyData> policyIterator(String type) {
		Map<String, policyData> ofType = policies.get(type);
		return new ArrayList<policyData>((ofType == null) ? new ArrayList<policyData>() : ofType.values()).iterator();
	}

	/**
	 * True when another policy of the type names the user itself: an ID assigned by name follows
	 * that policy, not the policy of its group.
	 */
	public synchronized boolean isUserExcluded(String type, String uid, String user) {
		for (Iterator<policyData> i = policyIterator(type); i.hasNext(); ) {
			policyData policy = i.next();
			if (!policy.uidGet().equals(uid) && policy.usersGet().contains(user)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The policy of the type that applies to a user ID: the one naming the ID, else the one
	 * holding its nearest group (walking up to Enterprise), else "Default"; null when there is none.
	 */
	public synchronized policyData getPolicyForUser(String type, String user) {
		for (Iterator<policyData> i = policyIterator(type); i.hasNext(); ) {
			policyData policy = i.next();
			if (policy.usersGet().contains(user)) {
				return policy;
			}
		}
		// root first and the ID last: the groups are looked at nearest first
		List<Long> lineage = new ArrayList<Long>();
		for (Iterator<?> a = TextUtil.getAncestorIteratorForKey(user); a.hasNext(); ) {
			lineage.add(0, Long.valueOf(NumberUtil.parseLong(-1, (String) a.next())));
		}
		lineage.remove(0);
		for (Long groupId : lineage) {
			for (Iterator<policyData> i = policyIterator(type); i.hasNext(); ) {
				policyData policy = i.next();
				if (policy.groupsGet().contains(groupId)) {
					return policy;
				}
			}
		}
		return getPolicy(type, DEFAULT);
	}
}
