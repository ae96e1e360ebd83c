package wc.jetty.jal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import unnamed.StringUtil;
import unnamed.TextUtil;
import unnamed.DataManager;
import unnamed.JobRunData;
import unnamed.ReportConstants;
import unnamed.JobRunner;
import unnamed.PolicyStore;
import unnamed.ReportHelper;
import unnamed.Stopwatch;
import unnamed.Category;
import unnamed.PolicyChanges;
import unnamed.ArrayNotifier;

import wc.browser.accounts.browserAllowedGaiData;
import wc.cf.server.cfsCfgMaster;
import wc.jetty.jettySessionData;
import wc.jetty.jettySessionManager;
import wc.utils.array.array;
import wc.utils.jobqueue.jobQueue;
import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;
import wc.utils.policy.policyData;
import wc.utils.policy.policyDataDisplayCategories;
import wc.utils.policy.policyDataMaxIds;
import wc.utils.policy.policyDataThreshold;
import wc.utils.utilProperties;

public class jalReportsPolicy {

	private static final String CURRENT_CLASS_NAME = "jalReportsPolicy";

	private jettySessionData sessionData;
	private browserAllowedGaiData enterprise;
	
	public jalReportsPolicy(String sessionId) {
		// If no session is found, a new session object is used, so sessionData is never null.
		sessionData = jettySessionManager.getInstance().getSession(sessionId);
		if (sessionData == null){
			sessionData = new jettySessionData(sessionId);
		}
		
		// Tree and policy HTML is rendered against this object, which holds only group "1".
		enterprise = new browserAllowedGaiData();
		enterprise.addGroup("1");
	}

	public String getCategoryClassifications() {
		Vector vCatNames = new Vector(), vCatClassifications = new Vector();
		Set cats = listhackInterface.getInstance().getCategorySet(), sCats = new TreeSet();
		
		// The TreeSet sorts the categories by Category's own ordering. Names and classifications
		// are added in pairs, so both vectors stay index-aligned.
		sCats.addAll(cats);
		Iterator iterCats = sCats.iterator();
		Category currCat;
		
		while (iterCats.hasNext()){
			currCat = (Category)iterCats.next();
			if (currCat.isListed()){
				vCatNames.addElement(currCat.getName());
				vCatClassifications.addElement(ReportConstants.getClassificationName(currCat.getDbIndex()));
			}
		}
		
		String version = cfsCfgMaster.product.getVersion();
		String mcplVersion = listhackInterface.getInstance().getSmartFilterVersion();
		String content = ReportHelper.buildSection("", "rbPolicyCatClass", ReportHelper.sectionStyle, "Category Classifications",
				utilProperties.getPropValue("propsGlobalStrings", "global.categoryName", "ERROR"),
				utilProperties.getPropValue("propsGlobalStrings", "global.categoryClassification", "ERROR"),
				null, vCatNames, vCatClassifications, null, false, "");
		
		return ReportHelper.buildHeader(false, "rb", cfsCfgMaster.product.getProductName(), version, " - Policy Report", mcplVersion) + content + ReportHelper.getFooter();
	}
	
	public String getGroupsAndIDs() {
		final String CURRENT_METHOD_NAME = "getGroupsAndIDs";
		final String LI_ITEM = "<LI CLASS=liid><B>&#183;</B> ";
		
		Stopwatch timer = new Stopwatch();
		StringBuffer content = new StringBuffer();
		
		content.append("<PRE><FONT class=DataLabel>");
		
		Stopwatch treeTimer = new Stopwatch();
		content.append(TextUtil.buildGroupTreeHtml(true, enterprise, TextUtil.getGroupIdByName("Enterprise"), ""));
		
		if (logging.getInstance().pminReady()) {
			logging.getInstance().pmin(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME, "SJN::" + DataManager.getInstance().getRevision());
		}		
		
		// The timer and memory figures go inside an HTML comment, so they reach the page source
		// but are not displayed.
		content.append("<!--\n");
		content.append("Timer => <B>");
		content.append(treeTimer.elapsed());
		content.append("</B>\n");
		content.append("-+-[ Memory Stats ]---\n");
		content.append(" |-- Max:   (<B>" + Runtime.getRuntime().maxMemory());
		// Each delete drops the last six digits of the byte count just appended, so the value
		// reads in millions of bytes: 268435456 becomes "268 MB". This relies on every value
		// having more than six digits; a shorter one would cut into the "(<B>" markup before it.
		content.delete(content.length() - 6, content.length());
		content.append(" MB</B>)");
		content.append(" |-- Total: (<B>" + Runtime.getRuntime().totalMemory());
		content.delete(content.length() - 6, content.length());
		content.append(" MB</B>)");
		content.append(" |-- Free:  (<B>" + Runtime.getRuntime().freeMemory());
		content.delete(content.length() - 6, content.length());
		content.append(" MB</B>)");
		// Runtime is queried again here, so Used need not equal the Total minus Free printed
		// above.
		content.append(" |-- Used:  (<B>" + (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()));
		content.delete(content.length() - 6, content.length());
		content.append(" MB</B>)");
		content.append("-->\n");
		content.append("</FONT></PRE><BR>\n");

		content.append("<B>Notes:</B>");
		content.append("\n");
		content.append("<UL>");
		content.append("\n");
		content.append(LI_ITEM);
		content.append("Groups are <B>bolded</B> and IDs are not.");
		content.append("\n");
		content.append(LI_ITEM);
		content.append("The number of IDs within a group is denoted by parentheses.");
		content.append("\n");
		content.append(LI_ITEM);
		content.append("If an ID has a full name, its login name is shown in parentheses.");
		content.append("\n");
		content.append("</UL>");
		content.append("\n");
		
		if (logging.getInstance().pminReady()) {
			logging.getInstance().pmin(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME, "time to create groups and ids policy report(" + timer.elapsed() + ")");
		}
		
		String version = cfsCfgMaster.product.getVersion();
		String mcplVersion = listhackInterface.getInstance().getSmartFilterVersion();
		String title = "Groups and IDs for \"" + sessionData.authUserGet() + "\"";
		String reportContent = ReportHelper.buildSection("", "rbPolicyGai", ReportHelper.REPORT_TEMPLATE, title, content, "");
		
		return ReportHelper.buildHeader(false, "rb", cfsCfgMaster.product.getProductName(), version, " - Policy Report", mcplVersion) + reportContent + ReportHelper.getFooter();
	}
	
	public String getPolicy(String policyType) {
		final String CURRENT_METHOD_NAME = "getPolicy";
		
		StringBuffer page = new StringBuffer();
		policyData curr;
		
		if (policyType != null) {
			// A count above one means some policy other than Default exists for this type. A null
			// type gives a page with no sections.
			if (PolicyStore.getInstance().getSet(policyType.toUpperCase()).size() > 1) {
				StringBuffer content = new StringBuffer();
				String title = "Default Policy";
				String preText = "All users and groups are initially assigned to the \"Default\" policy. " +
						"Those users and groups will not be displayed " +
						"here. This report displays users and groups assigned to customer-related " +
						"policies and policies other than \"Default\".";
				content.append(preText);
				page.append(ReportHelper.buildSection("", "rbPolicyGai", ReportHelper.REPORT_TEMPLATE, 
						 				    title, content, ""));
				
				Iterator currIter =  PolicyStore.getInstance().policyIterator( policyType.toUpperCase() );
				while(currIter.hasNext()){
					curr = (policyData)currIter.next();
					// This is a reference comparison, so only the stored Default instance for this
					// policy's type is skipped.
					if(curr == PolicyStore.getInstance().findPolicy("Default",curr.typeUidGet())){
						continue;
					}
					else{
						page.append(curr.toHtml(true, enterprise));
					}
				}
			} else {
				String title = "Default Policy";
				StringBuffer content = new StringBuffer();
				String text = "All users are currently using the default policy.";
				content.append(text);
				page.append(ReportHelper.buildSection("", "rbPolicyGai", ReportHelper.REPORT_TEMPLATE, 
						 				 	title, content, ""));
			}
		}
		
		String version = cfsCfgMaster.product.getVersion();
		String mcplVersion = listhackInterface.getInstance().getSmartFilterVersion();
		String content = page.toString();
		
		return ReportHelper.buildHeader(false, "rb", cfsCfgMaster.product.getProductName(), version, " - Policy Report", mcplVersion) + content + ReportHelper.getFooter();
	}
	
	/**
	 * This method returns group uids of groups associated with a defined policy. 
	 * Since this policy could not be currently existing, it is not guaranteed 
	 * that the policy will be found. If a policy cannot be found, 
	 * the ArrayList is empty. 
	 *
	 * @param pdType policyData type, for example "THRESHOLD"
	 * @param uid the policy UID to look up
	 * @return an ArrayList containing the group uids (label_id) associated with the
	 *         specified policy. If a policy is found, its group uids are 
	 *         added to the ArrayList in arbitrary fashion. If a policy is not
	 *         found, the ArrayList is empty.
	 */
	public final ArrayList<String> getPolicyGroups(String pdType, String uid) {
		final String CURRENT_METHOD_NAME = "getPolicyGroups";

		ArrayList<String> groupUids = new ArrayList<String>();
		policyData oneData;
		Set oneDataGroups;
		Iterator oneDataGroupsIter;
		long groupId;

		if ( logging.getInstance().pmedReady() ) {
			logging.getInstance().pmed(	CURRENT_CLASS_NAME, 
										CURRENT_METHOD_NAME,
										 "Getting groups belonging to Policy UID(" + uid + ")" );
		}
		
		oneData = PolicyStore.getInstance().getPolicy(pdType,uid);
		if ( oneData != null ) {
			oneDataGroups = oneData.groupsGet();
			oneDataGroupsIter = oneDataGroups.iterator();
			while ( oneDataGroupsIter.hasNext() ) {
				// Group members are stored as Long ids. Only ids that are still groups are
				// returned, as label_id; for example, label "Sales" with id 42 gives "Sales_42".
				groupId = ((Long)oneDataGroupsIter.next()).longValue();
				if (TextUtil.hasGroup(groupId)) {
					groupUids.add( "" + TextUtil.getGroupName(groupId) + "_" + groupId );
				}
			}	
		} else {
			if ( logging.getInstance().pminReady() ) {
				logging.getInstance().pmin( CURRENT_CLASS_NAME, CURRENT_METHOD_NAME, "No policy to load." );
			}
		}
		
		return groupUids;
	}
	
	/**
	 * This method returns a list of users belonging to 
	 * a specified policy.
	 * 
	 * @param pdType policyData type, for example "THRESHOLD"
	 * @param uid the policy UID to look up
	 * @return an ArrayList with the user ids associated with the policy. An 
	 *         empty ArrayList is returned if the policy cannot be found. 
	 */
	public final ArrayList<String> getPolicyUsers(String pdType, String uid) {
		final String CURRENT_METHOD_NAME = "getPolicyUsers";

		ArrayList usersVector = new ArrayList();
		policyData oneData;
		Set usersSet;
		Iterator usersSetIterator;
		Object currUser;
		
		if ( logging.getInstance().pmedReady() ) {
			logging.getInstance().pmed(	CURRENT_CLASS_NAME, 
										CURRENT_METHOD_NAME,
										 "Getting users for Policy UID(" + uid + ")" );
		}
		
		oneData = PolicyStore.getInstance().getPolicy(pdType,uid);
		if ( oneData != null ) {
			// Elements are copied as stored, in the set's iteration order.
			usersSet = oneData.usersGet();
			usersSetIterator = usersSet.iterator();
			while ( usersSetIterator.hasNext() ) {
				currUser = usersSetIterator.next();
				usersVector.add(currUser);
			}
		} else {
			if ( logging.getInstance().pminReady() ) {
				logging.getInstance().pmin( CURRENT_CLASS_NAME, CURRENT_METHOD_NAME, "No policy to load." );
			}
		}
		
		return usersVector;
	}
	
	/**
	 * This method returns the maximum number of IDs associated with a 
	 * specified Max_Ids policy.
	 * 
	 * @param uid - the policy UID used to look up the policy
	 * @return the maximum number of IDs allowed by the policy
	 */
	public final int getMaximumIDs(String uid) {
		policyDataMaxIds poiData;
		
		// The cast assumes the MAX_IDS store holds policyDataMaxIds. The result is used without a
		// null check.
		poiData = (policyDataMaxIds) PolicyStore.getInstance().getPolicy( "MAX_IDS", uid );
		return poiData.getMaximumIds();
	}

	/**
	 * This method returns the uids associated with the policies of a specified 
	 * type. This method does not store new policy types.
	 * 
	 * @param policyType the type of policy to find
	 */
	public final ArrayList<String> getPolicies(String policyType) {
		policyData oneData;
		ArrayList<String> alPolicyUids = new ArrayList<String>();
		// Returns the uid of every policy of this type that the iterator yields, in its order.
		Iterator iterOneData = PolicyStore.getInstance().policyIterator(policyType);
		
		while (iterOneData.hasNext()) {
			oneData = (policyData)iterOneData.next();
			alPolicyUids.add(oneData.uidGet());
		}
		
		return alPolicyUids;
	}
	
	/**
	 * This method deletes an existing policy from the array. The groups and
	 * ids associated with the deleted policy revert to the Default policy.
	 * 
	 * This method queues the policy changes on the job queue after deleting
	 * the policy.
	 * 
	 * @param policyType the type of policy to delete, for example "MAX_IDS",
	 *        "THRESHOLD" or "DISPLAY_CATEGORIES".
	 * @param uid the uid of the policy to delete.
	 * @return none. If the policy is not found, no changes are made.
	 */
	public final void deletePolicy(String policyType, String uid) {
		final String METHOD_NAME = "deletePolicy";

		if (logging.getInstance().pminReady()) {
			logging.getInstance().pmin(CURRENT_CLASS_NAME, 
					METHOD_NAME,	 "Deleting policy type(" + policyType + "),uid(" + uid + ")");
		}
		
		policyData removeData = PolicyStore.getInstance().getPolicy(policyType, uid);
		policyData defaultData = PolicyStore.getInstance().findPolicy("Default", policyType);
		
		if (removeData == null || defaultData == null) {
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perr(CURRENT_CLASS_NAME, 
											METHOD_NAME, "ERROR:unable to find policy type(" + policyType + 
											"),uid(" + uid + ")");
			}
		} else {
			// Move removeData's groups/IDs to defaultData
			defaultData.groupsGet().addAll( removeData.groupsGet() );
			defaultData.usersGet().addAll( removeData.usersGet() );
			
			// Drop users whose group is already in the default policy
			HashSet prepStore = defaultData.groupsGet();
			Iterator iterUsers = defaultData.usersGet().iterator();
			while (iterUsers.hasNext()) {
				String userName = (String)iterUsers.next();
				if (prepStore.contains( new Long(TextUtil.getGroupIdOrDefault(userName)) )) {
			   		iterUsers.remove();
			   	}
			}
			
			// Do cleanups on deleted policy and store default policy in store
			PolicyStore.getInstance().removePolicy(policyType, uid);
			PolicyStore.getInstance().save();
			
			PolicyChanges changeSet = new PolicyChanges();
			// Only these three types set a uid property; any other type queues a change set with
			// members but no property.
			if (policyType.equals("MAX_IDS")) {
				changeSet.setParameter("maxIdsUid", "Default");
			} else if (policyType.equals("THRESHOLD")) {
				changeSet.setParameter("thresholdUid", "Default");
			} else if (policyType.equals("DISPLAY_CATEGORIES")) {
				changeSet.setParameter("displayCategoriesUid", "Default");
			}
			
			// The job is built from the deleted policy's sets as they were before pruning, so
			// every former member gets the Default setting. removeData is still readable after
			// policyRemove.
			changeSet.getGroups().addAll( removeData.groupsGet() );
			changeSet.getUsers().addAll( removeData.usersGet() );
			
			JobRunData jobData = new JobRunner(changeSet);
			jobData.setDescription("Deleting " + policyType.toLowerCase() + " policy");
			// Secondaries are notified only after the store is saved and the job is queued.
			jobQueue.getInstance().enqueue(jobData, true);
			
			if (array.getInstance().hasSecondaries()) {
				ArrayNotifier arrNotifier = new ArrayNotifier();
				arrNotifier.sendTo( array.getInstance().arraysCommGet() );
			}
		}
	}
	
	/**
	 * This method assigns a Threshold policy to the given groups/IDs.
	 * 
	 * Keys read from the hashmap: "policy", "selected_policy",
	 * "selected_groups", "groupIds", "users" and one "categoryIndex" + index
	 * entry per category.
	 * 
	 * @param hashmapProps a HashMap containing the required properties. 
	 */
	public final void setThresholdsPolicy(HashMap<String, String> hashmapProps) {
		Set groups = jalGai.getGroupUids(hashmapProps.get("selected_groups"), hashmapProps.get("groupIds"));
		String policy = hashmapProps.get("policy"); // Existing policy being modified
		String selectedPolicy = (String)hashmapProps.get("selected_policy"); // New name for policy
		String inUsersString = hashmapProps.get("users"); // String containing ids, separated by \n
		final String METHOD_NAME = "setThresholdsPolicy";
		policyDataThreshold poiData;
		
		if (logging.getInstance().pminReady()) {
			logging.getInstance().pmin( CURRENT_CLASS_NAME, METHOD_NAME, 
										"Adding/Modifying Thresholds policy");
		}
		
		poiData = new policyDataThreshold();

		if (selectedPolicy != null) {
			selectedPolicy = StringUtil.sanitize(selectedPolicy);
			// A name over 55 characters is cut to its first 54: a 60-character name keeps 54, and
			// a 55-character name is kept whole. A null "selected_policy" leaves the uid as the
			// new object sets it.
			if (selectedPolicy.length() > 55) {
				selectedPolicy = selectedPolicy.substring(0, 54);
			}
			poiData.uidSet(selectedPolicy);
		}
		
		// Set categories
		Iterator iterCategories = listhackInterface.getInstance().getCategorySet().iterator();
		Category currCat;
		int currCatIndex;
		while (iterCategories.hasNext()) {
			currCat = (Category)iterCategories.next();
			currCatIndex = listhackInterface.getInstance().getIndex(currCat);
			// Every category gets a value, read from the key "categoryIndex" + its index; a
			// missing key passes null.
			poiData.setVisitThreshold(currCatIndex, hashmapProps.get("categoryIndex" + currCatIndex));
		}

		// Get current groups/ids being deleted
		ArrayList alUidsToMove = new ArrayList();
		// alUidsToMove starts as every member of the policy being replaced: groups as Long, users
		// as String. Whatever is not reassigned below is left over and handed to Default.
		policyData policy2Delete = PolicyStore.getInstance().getPolicy("THRESHOLD", policy);
		if (policy2Delete != null) {
			Iterator iter = policy2Delete.groupsGet().iterator();
			while (iter.hasNext()) {
				alUidsToMove.add(iter.next());
			}
			iter = policy2Delete.usersGet().iterator();
			while (iter.hasNext()) {
				alUidsToMove.add(iter.next());
			}
		}
		
		// Move groups/ids: groups are added by numeric uid and
		// users as strings.
		String[] split = inUsersString.split("\n");
		HashSet groupids = poiData.groupsGet();
		PolicyChanges changeSet = new PolicyChanges();
		changeSet.setParameter("thresholdUid", poiData.uidGet());
		
		// Iterate over groups
		for (Object next : groups) {
			// Group uids arrive as numeric strings; anything else throws NumberFormatException
			// before any job is queued or the store is touched.
			long value = Long.parseLong((String)next);
			groupids.add(value);
			// Take out groups and ids from alUidsToMove
			ArrayList setChildGroupsAndUsers = TextUtil.getMemberNames(value);
			for (Object nextUid : setChildGroupsAndUsers) {
				alUidsToMove.remove(nextUid);
			}
			// The explicit Long matches the stored Long entries; a boxed value of another type
			// would never be equal to them and nothing would be removed.
			alUidsToMove.remove(Long.valueOf(value));
			changeSet.addGroup(value);
		}
		
		for (String nextUser : split) {
			if (nextUser != null && !nextUser.equals("")) {
				nextUser = nextUser.trim();
				alUidsToMove.remove(nextUser);
				changeSet.addUser(nextUser);
				poiData.usersGet().add(nextUser);	
			}
		}
		
		// Send job to queue
		JobRunData jobData = new JobRunner(changeSet);
		jobData.setDescription("Modifying Abuse Thresholds policy");
		jobQueue.getInstance().enqueue(jobData, true);
		
		// Move orphans to default
		if (alUidsToMove.size() > 0) {
			PolicyChanges orphansChangeSet = new PolicyChanges();
			orphansChangeSet.setParameter("thresholdUid", "Default");
			for (Object nextUidToMove : alUidsToMove) {
				// Only Long and String entries are moved; an entry of any other type stays where
				// it is.
				if (nextUidToMove instanceof Long) {
					orphansChangeSet.addGroup( (Long)nextUidToMove );
					PolicyStore.getInstance().exportGroup("THRESHOLD", 
									  "Default",
										nextUidToMove + "", TextUtil.getMemberNames(((Long)nextUidToMove).longValue()), "");
				} else if (nextUidToMove instanceof String) {
					orphansChangeSet.addUser( (String)nextUidToMove );
					PolicyStore.getInstance().exportUser("THRESHOLD", 
									  "Default",
										(String)nextUidToMove, TextUtil.getGroupIdOrDefault((String)nextUidToMove) + "");
				}
			}
			
			JobRunData orphanJobData = new JobRunner(orphansChangeSet);
			orphanJobData.setDescription("Resetting old Groups and Ids to default.");
			jobQueue.getInstance().enqueue(orphanJobData, true);
		}
		
		// Add to policyStore
		PolicyStore.getInstance().removePolicy("THRESHOLD", policy);
		PolicyStore.getInstance().membersRelease("THRESHOLD", poiData.groupsGet());
		PolicyStore.getInstance().membersRelease("THRESHOLD", poiData.usersGet());
		PolicyStore.getInstance().put("THRESHOLD", poiData);
		PolicyStore.getInstance().save();
		
		if (logging.getInstance().pminReady()) {
			logging.getInstance().pmin(CURRENT_CLASS_NAME,
										METHOD_NAME,
										"OK: Success");
		}
		
		if (array.getInstance().hasSecondaries()) {
			ArrayNotifier arrNotifier = new ArrayNotifier();
			arrNotifier.sendTo( array.getInstance().arraysCommGet() );
		}
	}

	/**
	 * This method assigns a Display Categories policy to the given groups/IDs.
	 * 
	 * Keys read from the hashmap: "policy", "selected_policy",
	 * "selected_groups", "groupIds", "users" and one "categoryIndex" + index
	 * entry per category ("off" hides the category).
	 * 
	 * @param hashmapProps a HashMap containing the required properties. 
	 */
	public final void setDisplayCategoriesPolicy(HashMap<String, String> hashmapProps) {
		Set groups = jalGai.getGroupUids(hashmapProps.get("selected_groups"), hashmapProps.get("groupIds"));
		String policy = hashmapProps.get("policy"); // Existing policy being modified
		String selectedPolicy = (String)hashmapProps.get("selected_policy"); // New name for policy
		String inUsersString = hashmapProps.get("users"); // String containing ids, separated by \n
		final String METHOD_NAME = "setDisplayCategoriesPolicy";
		policyDataDisplayCategories poiData;
		
		if (logging.getInstance().pminReady()) {
			logging.getInstance().pmin( CURRENT_CLASS_NAME, METHOD_NAME, 
										"Adding/Modifying Display Categories policy");
		}
		
		poiData = new policyDataDisplayCategories();

		if (selectedPolicy != null) {
			selectedPolicy = StringUtil.sanitize(selectedPolicy);
			if (selectedPolicy.length() > 55) {
				selectedPolicy = selectedPolicy.substring(0, 54);
			}
			poiData.uidSet(selectedPolicy);
		}
		
		// Set categories
		Iterator iterCategories = listhackInterface.getInstance().getCategorySet().iterator();
		Category currCat;
		int currCatIndex;
		while (iterCategories.hasNext()) {
			currCat = (Category)iterCategories.next();
			currCatIndex = listhackInterface.getInstance().getIndex(currCat);
			// Only "off", in any case, hides a category; any other value, or no key, leaves that
			// category as the new object holds it.
			if ("off".equalsIgnoreCase(hashmapProps.get("categoryIndex" + currCatIndex))) {
				poiData.setCategoryDisplayOff(currCatIndex);
			}
		}

		// Get current groups/ids being deleted
		ArrayList alUidsToMove = new ArrayList();
		// Same orphan handling as the threshold policy: old members are collected, those
		// reselected are removed, and the rest go to Default.
		policyData policy2Delete = PolicyStore.getInstance().getPolicy("DISPLAY_CATEGORIES", policy);
		if (policy2Delete != null) {
			Iterator iter = policy2Delete.groupsGet().iterator();
			while (iter.hasNext()) {
				alUidsToMove.add(iter.next());
			}
			iter = policy2Delete.usersGet().iterator();
			while (iter.hasNext()) {
				alUidsToMove.add(iter.next());
			}
		}
		
		// Move groups/ids: groups are added by numeric uid and
		// users as strings.
		String[] split = inUsersString.split("\n");
		HashSet groupids = poiData.groupsGet();
		PolicyChanges changeSet = new PolicyChanges();
		changeSet.setParameter("displayCategoriesUid", poiData.uidGet());
		
		// Iterate over groups
		for (Object next : groups) {
			long value = Long.parseLong((String)next);
			groupids.add(value);
			// Take out groups and ids from alUidsToMove
			ArrayList setChildGroupsAndUsers = TextUtil.getMemberNames(value);
			for (Object nextUid : setChildGroupsAndUsers) {
				alUidsToMove.remove(nextUid);
			}
			alUidsToMove.remove(Long.valueOf(value));
			changeSet.addGroup(value);
		}
		
		for (String nextUser : split) {
			if (nextUser != null && !nextUser.equals("")) {
				nextUser = nextUser.trim();
				alUidsToMove.remove(nextUser);
				changeSet.addUser(nextUser);
				poiData.usersGet().add(nextUser);	
			}
		}
		
		// Send job to queue
		JobRunData jobData = new JobRunner(changeSet);
		jobData.setDescription("Modifying Display Categories policy");
		jobQueue.getInstance().enqueue(jobData, true);
		
		// Move orphans to default
		if (alUidsToMove.size() > 0) {
			PolicyChanges orphansChangeSet = new PolicyChanges();
			orphansChangeSet.setParameter("displayCategoriesUid", "Default");
			for (Object nextUidToMove : alUidsToMove) {
				if (nextUidToMove instanceof Long) {
					orphansChangeSet.addGroup( (Long)nextUidToMove );
					PolicyStore.getInstance().exportGroup("DISPLAY_CATEGORIES", 
									  "Default",
										nextUidToMove + "", TextUtil.getMemberNames(((Long)nextUidToMove).longValue()), "");
				} else if (nextUidToMove instanceof String) {
					orphansChangeSet.addUser( (String)nextUidToMove );
					PolicyStore.getInstance().exportUser("DISPLAY_CATEGORIES", 
									  "Default",
										(String)nextUidToMove, TextUtil.getGroupIdOrDefault((String)nextUidToMove) + "");
				}
			}
			
			JobRunData orphanJobData = new JobRunner(orphansChangeSet);
			orphanJobData.setDescription("Resetting old Groups and Ids to default.");
			jobQueue.getInstance().enqueue(orphanJobData, true);
		}
		
		// Add to policyStore
		PolicyStore.getInstance().removePolicy("DISPLAY_CATEGORIES", policy);
		PolicyStore.getInstance().membersRelease("DISPLAY_CATEGORIES", poiData.groupsGet());
		PolicyStore.getInstance().membersRelease("DISPLAY_CATEGORIES", poiData.usersGet());
		PolicyStore.getInstance().put("DISPLAY_CATEGORIES", poiData);
		PolicyStore.getInstance().save();
		
		if (logging.getInstance().pminReady()) {
			logging.getInstance().pmin(CURRENT_CLASS_NAME,
										METHOD_NAME,
										"OK: Success");
		}
		
		if (array.getInstance().hasSecondaries()) {
			ArrayNotifier arrNotifier = new ArrayNotifier();
			arrNotifier.sendTo( array.getInstance().arraysCommGet() );
		}
	}
	
	/**
	 * This method assigns a Maximum IDs policy as specified. This method 
	 * allows modification of existing policies and the creation of new 
	 * policies.
	 * 
	 * Keys read from the hashmap: "policy", "selected_policy", "max_ids",
	 * "selected_groups" and "groupIds".
	 * 
	 * @param hashmapProps a HashMap containing the required properties. 
	 */
	public final void setMaximumIdsPolicy(HashMap<String, String> hashmapProps) {
		Set groups = jalGai.getGroupUids(hashmapProps.get("selected_groups"), hashmapProps.get("groupIds"));

		String policy = hashmapProps.get("policy"); // Existing policy being modified
		String selectedPolicy = (String)hashmapProps.get("selected_policy"); // New name for policy
		String max_ids = hashmapProps.get("max_ids"); // Max Ids to be set

		final String METHOD_NAME = "setMaximumIdsPolicy";
		policyDataMaxIds poiData;
		
		if (logging.getInstance().pminReady()) {
			logging.getInstance().pmin( CURRENT_CLASS_NAME, METHOD_NAME, 
										"Adding/Modifying Max_Ids policy");
		}
		
		poiData = new policyDataMaxIds();

		// There is no null check here, so "selected_policy" is required for this policy type.
		selectedPolicy = StringUtil.sanitize(selectedPolicy);
		if (selectedPolicy.length() > 55) {
			selectedPolicy = selectedPolicy.substring(0, 54);
		}
		poiData.uidSet(selectedPolicy);
		
		// Get current groups being deleted
		ArrayList alUidsToMove = new ArrayList();
		// Only groups are collected, so only groups can be orphaned and moved to Default by this
		// method.
		policyData policy2Delete = PolicyStore.getInstance().getPolicy("MAX_IDS", policy);
		if (policy2Delete != null) {
			for (Iterator iter = policy2Delete.groupsGet().iterator(); iter.hasNext(); ) {
				Object nextUid = iter.next();
				alUidsToMove.add(nextUid);
			}
		}
		
		// Move groups to the new policy by numeric uid.
		HashSet groupids = poiData.groupsGet();
		PolicyChanges changeSet = new PolicyChanges();
		changeSet.setParameter("maxIdsUid", poiData.uidGet());
		
		// Iterate over groups
		for (Object next : groups) {
			long value = Long.parseLong((String)next);
			groupids.add(value);
			// Take out groups and ids from alUidsToMove
			ArrayList setChildGroupsAndUsers = TextUtil.getMemberNames(value);
			for (Object nextUid : setChildGroupsAndUsers) {
				alUidsToMove.remove(nextUid);
			}
			alUidsToMove.remove(Long.valueOf(value));
			changeSet.addGroup(value);
		}
		
		// The maximum is passed as the raw string from "max_ids".
		poiData.setMaximumIds(max_ids);
		
		// Send job to queue
		JobRunData jobData = new JobRunner(changeSet);
		jobData.setDescription("Modifying Maximum IDs policies");
		jobQueue.getInstance().enqueue(jobData, true);
		
		// Move orphans to default
		if (alUidsToMove.size() > 0) {
			PolicyChanges orphansChangeSet = new PolicyChanges();
			orphansChangeSet.setParameter("maxIdsUid", "Default");
			for (Object nextUidToMove : alUidsToMove) {
				if (nextUidToMove instanceof Long) {
					orphansChangeSet.addGroup( (Long)nextUidToMove );
					PolicyStore.getInstance().exportGroup("MAX_IDS", 
									  "Default",
										nextUidToMove + "", TextUtil.getMemberNames(((Long)nextUidToMove).longValue()), "");
				} 
			}
			
			JobRunData orphanJobData = new JobRunner(orphansChangeSet);
			orphanJobData.setDescription("Resetting old Groups and Ids to default.");
			jobQueue.getInstance().enqueue(orphanJobData, true);
		}
		
		// Add to policyStore
		PolicyStore.getInstance().removePolicy("MAX_IDS", policy);
		PolicyStore.getInstance().membersRelease("MAX_IDS", poiData.groupsGet());
		PolicyStore.getInstance().membersRelease("MAX_IDS", poiData.usersGet());
		PolicyStore.getInstance().put("MAX_IDS", poiData);
		PolicyStore.getInstance().save();
		
		if (logging.getInstance().pminReady()) {
			logging.getInstance().pmin(CURRENT_CLASS_NAME,
										METHOD_NAME,
										"OK: Success");
		}
		
		if (array.getInstance().hasSecondaries()) {
			ArrayNotifier arrNotifier = new ArrayNotifier();
			arrNotifier.sendTo( array.getInstance().arraysCommGet() );
		}
	}

	public final HashMap<String, Integer> getAbuseThresholds(String policy) {
		HashMap<String, Integer> toReturn = new HashMap<String, Integer>();
		Set categories;
		policyDataThreshold poiData = null;
		// "Create new policy" uses the Default threshold policy as a template. The policy argument
		// must not be null.
		if (policy.equals("Create new policy")) {
			poiData = (policyDataThreshold)PolicyStore.getInstance().findPolicy("Default", "THRESHOLD");
		} else {
			poiData = (policyDataThreshold)PolicyStore.getInstance().getPolicy("THRESHOLD", policy);
		}
		
		// Set categories
		categories = listhackInterface.getInstance().getCategorySet();
		Iterator iterCategories = categories.iterator();
		Category currCat;
		int currCatIndex;
		while (iterCategories.hasNext()) {
			currCat = (Category)iterCategories.next();
			currCatIndex = listhackInterface.getInstance().getIndex(currCat);
			// If no policy is found, every category reports 100. Keys use the same "categoryIndex"
			// + index form that setThresholdsPolicy reads.
			int value = 100;
			if (poiData != null) {
				value = poiData.getVisitThreshold(currCatIndex);
			}
			toReturn.put("categoryIndex" + currCatIndex, value);
		}
		
		return toReturn;
	}

	public final HashMap<String, String> getDisplayCategories(String policy) {
		HashMap<String, String> toReturn = new HashMap<String, String>();
		Set categories;
		
		policyDataDisplayCategories poiData = (policyDataDisplayCategories)PolicyStore.getInstance().getPolicy("DISPLAY_CATEGORIES", policy);
		
		// Set categories
		categories = listhackInterface.getInstance().getCategorySet();
		Iterator iterCategories = categories.iterator();
		Category currCat;
		int currCatIndex;
		while (iterCategories.hasNext()) {
			currCat = (Category)iterCategories.next();
			currCatIndex = listhackInterface.getInstance().getIndex(currCat);
			// If the policy is not found, every category reports "on".
			if (poiData != null && !poiData.isCategoryDisplayOn(currCatIndex)) {
				toReturn.put("categoryIndex" + currCatIndex, "off");
			} else {
				toReturn.put("categoryIndex" + currCatIndex, "on");
			}
		}
		
		return toReturn;
	}
}
