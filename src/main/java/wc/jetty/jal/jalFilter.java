package wc.jetty.jal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ArrayNotifier;
import unnamed.Category;
import unnamed.ReportWriter;
import unnamed.FileUtil;
import unnamed.TextUtil;
import unnamed.JobRunData;
import unnamed.JobRunner;
import unnamed.NumberUtil;
import unnamed.PolicyChanges;
import unnamed.PolicyStore;
import unnamed.StringUtil;

import wc.cf.server.cfsCfgMaster;
import wc.jetty.jettySessionData;
import wc.jetty.jettySessionManager;
import wc.utils.array.array;
import wc.utils.jobqueue.jobQueue;
import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;
import wc.utils.policy.policyData;
import wc.utils.policy.policyDataBlock;
import wc.utils.policy.policyDataBlockContent;
import wc.utils.utilBlockedContentGroupInfo;
import wc.utils.utilProductPaths;

public class jalFilter
{
	
	private static final String CURRENT_CLASS_NAME = "jalFilter";
	
    private jettySessionData sessionData = null;
    
    private static cfsCfgMaster cfg = null;
    private static ReportWriter data = null;
	
    
    private static String BLOCK = "block";
    private static String ALLOW = "allow";
    
	
	/**
	 * cfg and data are static, so every construction replaces them for all instances.
	 */
	public jalFilter()
	{
		cfg = array.getInstance().cfgGet();
		data = array.getInstance().dataGet();
	}

	public jalFilter(String sid)
	{
		sessionData = jettySessionManager.getInstance().getSession(sid);
		
		//If we don't have a session data object, create one.
		if(sessionData == null)
		{
			// With no session for the sid, a new session object is made for this instance only.
			sessionData = new jettySessionData(sid);
		}
		
		cfg = array.getInstance().cfgGet();
		data = array.getInstance().dataGet();
	}
	
	/**
	 * This function returns the block information of each selectable category assigned to a policy
	 * 
	 * @param  policyUid The identifier associated with a policy. 
	 * @return HashMap<String,String> containing category index/block information pairs
	 */
	public final HashMap<String,String> getBlockCategories(String policyUid)
	{
		HashMap<String,String> categories = new HashMap<String,String>();

		// Any uid containing "Create new" is the UI's new-policy entry and is read from the
		// Default policy.
		if(policyUid.contains("Create new")) policyUid = "Default";
		
		policyDataBlock policy = (policyDataBlock) PolicyStore.getInstance().getPolicy("BLOCK", policyUid);
		
		Set catSet = listhackInterface.getInstance().getCategorySet();
		// The TreeSet orders categories by their natural ordering, so Category must be Comparable.
		// Only selectable categories are reported.
		Set<Category> catSetOrdered = new TreeSet();
		catSetOrdered.addAll(catSet);
		Iterator it = catSetOrdered.iterator();
		while(it.hasNext())
		{
			Category cat = (Category) it.next();
	
			int catIndex = listhackInterface.getInstance().getIndex(cat);
			
			if (cat.isPublic() && policy != null)
			{
				// Values have the form block[0] + "_" + block[1], so category 7 with info {12, 30}
				// maps "7" to "12_30".
				Long [] block = policy.getCategoryBlockedInfo(catIndex);
				
				categories.put("" + catIndex, block[0] + "_" + block[1]);
			}
		}

		return categories;
	}
	
	/**
	 * This function returns a list of types of web-based content and their block status currently assigned to a
	 * 		block content policy.
	 * 
	 * @return String JSON list of block status of types of web-based content: ie Anonymous Proxies.
	 */
	public final String getBlockedContentData(String policyUid)
	{
		//JSONObject of block status and web-based content
		final JSONObject output = new JSONObject();

		// Group definitions are refreshed before the policy's fields are compared against them.
		cfsCfgMaster tempCfg = cfg;
		cfg.contentConfig.load();
		
		if(policyUid.contains("Create new")) policyUid = "Default";
		
		policyDataBlockContent policy = (policyDataBlockContent) PolicyStore.getInstance().getPolicy("BLOCK_CONTENT", policyUid);
		try
		{
			//Anonymous Proxies Block Status, ie BLOCK or ALLOW
			if( policy != null )
			{
				// Keys have the form group name + "_" + content list, matching the checkbox values
				// the UI posts. With no policy the result is "{}". On a JSONException the entries
				// added so far are still returned.
				output.put("Anonymous/Public Proxy_Anonymizers", (policy.isAnonymousProxyBlocked("something"))? BLOCK : ALLOW);
				
				HashSet<String> contentCurrentlyBlocked = new HashSet<String>(policy.fieldsGet().keySet());
				
				tempCfg = cfg;
				Iterator it = cfg.contentConfig.getGroupInfoIterator();
				while(it.hasNext())
				{
					utilBlockedContentGroupInfo group = (utilBlockedContentGroupInfo) it.next();
					String contentList = group.getContentListForCheckbox();
					
					tempCfg = cfg;
					if(cfg.contentConfig.isGroupBlocked(contentCurrentlyBlocked, group))
					{
						output.put(group.nameGet() + "_" + contentList, BLOCK);
					}
					else 
					{
						output.put(group.nameGet() + "_" + contentList, ALLOW);
					}
				}
			}
		}
		catch (JSONException e)
		{
			if (logging.getInstance().perrReady()) 
			{
				logging.getInstance().perr(CURRENT_CLASS_NAME,"getBlockedContentData",
						"ERROR: Unexpected problem obtaining block content data for policy (" + policyUid + ") " + e);
			}
		}
			
		return output.toString();
	}	
        
	public Set<String> getAllowedFilenameExceptions(String policyUid) throws JSONException
	{
		// This returns null, not an empty set, when the policy is missing or the product is
		// neither licensed nor an appliance.
		Set<String> exceptions = null;
		
		boolean isLicensed = (cfg.isActivationKeyValid() || cfg.isAppliance());
		if(policyUid.contains("Create new")) policyUid = "Default";
		
		policyDataBlockContent policy = (policyDataBlockContent) PolicyStore.getInstance().getPolicy("BLOCK_CONTENT", policyUid);
		if(policy != null && isLicensed)
		{
			exceptions = policy.exceptionsGet();
		}

		return exceptions;
	}
	
	public Set<Integer> getExemptCategories(String policyUid) throws JSONException
	{
		// Like getAllowedFilenameExceptions, this returns null when the policy is missing or the
		// product is unlicensed.
		Set<Integer> exceptions = null;
		
		boolean isLicensed = (cfg.isActivationKeyValid() || cfg.isAppliance());
		if(policyUid.contains("Create new")) policyUid = "Default";
		
		policyDataBlockContent policy = (policyDataBlockContent) PolicyStore.getInstance().getPolicy("BLOCK_CONTENT", policyUid);
		
		if(policy != null && isLicensed)
		{
			exceptions = policy.categoryExceptionsGet();
		}
		return exceptions;
	}
	
	/**
	 * Gets the content blocked by a block content policy that is not covered by
	 * 	one of the blocked content groups.
	 * 
	 * @return ArrayList<String> of blocked content entries
	 */
	public final ArrayList<String> getCustomBlockedContent(String policyUid) throws JSONException
	{
                if(policyUid.contains("Create new")) policyUid = "Default";
                
		policyData policy = (policyDataBlockContent) PolicyStore.getInstance().getPolicy("BLOCK_CONTENT", policyUid);
		String blockedContent = "";
                cfsCfgMaster tempCfg = cfg;
                
                //Get necessary content names
				
                tempCfg = cfg;
                cfg.contentConfig.load();
				if(policy != null)
				{
                                    HashSet<String> contentCurrentlyBlocked = new HashSet<String>(policy.fieldsGet().keySet());

                                    tempCfg = cfg;
                                    Iterator it = cfg.contentConfig.getGroupInfoIterator();
                                    while(it.hasNext())
                                    {
                                        utilBlockedContentGroupInfo group = (utilBlockedContentGroupInfo) it.next();

                                        tempCfg = cfg;
                                        if(cfg.contentConfig.isGroupBlocked(contentCurrentlyBlocked, group))
					{
						String contentList = group.getContentListForCheckbox();
						blockedContent += contentList + ",";
					}
				}
                                        
                }
                
                // Each group contributes a comma list with a trailing comma, so only the last one
                // is stripped. With no blocked groups the string stays empty and split gives [""],
                // which removes nothing below.
                if(blockedContent.endsWith(","))
                {
                    blockedContent = blockedContent.substring(0, blockedContent.length() -1);
                }

                String[] blockedContentArray = blockedContent.split(",");
		ArrayList<String> allBlockedContent = new ArrayList<String>();
		
		//Get all blocked info from the policy
		if(policy != null)
		{
				Set<String> allBlockedFields = new HashSet<String>(policy.fieldsGet().keySet());
				Iterator<String> iterator = allBlockedFields.iterator();
				while(iterator.hasNext())
				{
					String contentName = iterator.next();
					
					if (contentName.endsWith("/")) 
					{
						contentName += "*";
					}
					
					allBlockedContent.add(contentName);
				}
		}
		
		//Remove the already commonly blocked content
		for(String s : blockedContentArray)
		{
			allBlockedContent.remove(s);
		}
		
		return allBlockedContent;
	}
	
	/**
	 * This function retrieves the different filter definitions on the appliance and returns
	 * 		them to the UI
	 * 
	 * @param  filterType The types of filters to retrieve: BLOCK or BLOCK_CONTENT
	 * @return String filter definition uid pairs in JSON format
	 */
	public final String getFilterPolicies(String filterType)
	{
		final JSONObject policies = new JSONObject();
		
		try
		{
			Iterator it = PolicyStore.getInstance().policyIterator(filterType);
			while(it.hasNext())
			{
				policyData policy = (policyData) it.next();
				// The uid serves as both key and value, so duplicate uids collapse into a single
				// entry.
				policies.put(policy.uidGet(), policy.uidGet());
			}
		}
		catch (JSONException e)
		{
			if (logging.getInstance().perrReady()) 
			{
				logging.getInstance().perr(CURRENT_CLASS_NAME, "getBlockedCategories", 
						"ERROR: Unexpected problem obtaining block categories policies: " + e);	
			}
		}
		
		return policies.toString();
	}

	/**
	 * This fuction generates and returns an ArrayList of string of group.names + "_" + groups.uid id's 
	 * 		of a policy
	 * 
	 * @return ArrayList<String> of group.names + "_" + group.uid 
	 */
	public final ArrayList<String> getPolicyGroups(String policyType, String policyUid)
	{
		final ArrayList<String> groups = new ArrayList<String>();
		if(logging.getInstance().pmedReady()) logging.getInstance().pmed(CURRENT_CLASS_NAME, "getPolicyGroups", "Getting groups belonging to Policy UID(" + policyUid + ")");
		policyData policy = (policyData) PolicyStore.getInstance().getPolicy(policyType, policyUid);

		if(policy != null)
		{
			HashSet<Long> groupUids = policy.groupsGet();
			Iterator<Long> it = groupUids.iterator();
			while(it.hasNext())
			{
				Long uid = it.next();
				// Group ids no longer in the group tree are skipped. Order follows HashSet
				// iteration and is unspecified.
				if(TextUtil.hasGroup(uid.longValue()))
				{
					groups.add(TextUtil.getGroupName(uid.longValue()) + "_" + uid);
				}
			}
		}
		else
		{
			if(logging.getInstance().pminReady()) logging.getInstance().pmin(CURRENT_CLASS_NAME, "getPolicyGroups", "No policy to load.");
		}

		return groups;
	}
	
	/**
	 * This fuction generates and returns an ArrayList of strings of usernames of a policy
	 * 
	 * @return ArrayList<String> of username strings
	 */
	public final ArrayList<String> getPolicyUsers(String policyType, String policyUid)
	{
		final ArrayList<String> users = new ArrayList<String>();
		if(logging.getInstance().pmedReady()) logging.getInstance().pmed(CURRENT_CLASS_NAME, "getPolicyUsers", "Getting users for Policy UID(" + policyUid + ")");
		policyData policy = (policyData) PolicyStore.getInstance().getPolicy(policyType, policyUid);
		if(policy != null)
		{
			Iterator it = policy.usersGet().iterator();
			while(it.hasNext())
			{
				users.add((String)it.next());
			}
		}
		else
		{
			if(logging.getInstance().pminReady()) logging.getInstance().pmin(CURRENT_CLASS_NAME, "getPolicyUsers", "No policy to load.");
		}
		
		return users;
	}
	
	/**
	 * This function retrieves the Urls defined by a policy to be blocked or allowed
	 * 
	 * @return List<String> of Urls
	 */
	public final List<String> getPolicyUrls(String policyUid)
	{
		List<String> urls = new ArrayList<String>();
		
		//Get the policy
		policyDataBlock policy = (policyDataBlock) PolicyStore.getInstance().getPolicy("BLOCK", policyUid);
		if (policy != null)
		{
			urls = policy.urlsGet();
		}
		
		return urls;
	}
	
	
	
	
	/**
	 * This function returns the block or allow defined by the policy definition.
	 * 
	 * @param policyUid the uid of the Block Categories policy definition
	 * @return true for BLOCK and false for ALLOW
	 */
	public final boolean blockOrAllowGet(String policyUid)
	{
		policyDataBlock policy = (policyDataBlock) PolicyStore.getInstance().getPolicy("BLOCK", policyUid);
		if (policy != null)
		{
				// Any value other than "ALLOW" counts as block, and a missing policy also reports
				// block.
				return !policy.blockOrAllowGet().equals("ALLOW");
		}
		else
		{
			return true;
		}
	}
	
	/**
	 * Creates or modifies a Block Categories policy from the posted values
	 * 		and assigns the selected groups and users to it.
	 * 
	 * @param mPost The posted values
	 * @throws Exception
	 */
	public final void setBlockCategoriesPolicy(HashMap<String, String> mPost) throws Exception
	{
		Set<String> newlySelectedGroups = jalGai.getGroupUids(mPost.get("selected_groups"), mPost.get("groupIds"));
			
		String policyUid = mPost.get("policy");
		String selectedPolicy = mPost.get("selected_policy");
		String users = mPost.get("users");
		
		// The policy is rebuilt from the posted values alone. Nothing from the stored policy is
		// carried over except its user list, which is used for cleanup.
		policyDataBlock policy = new policyDataBlock();
		
		
		if(logging.getInstance().pminReady()) logging.getInstance().pmin(CURRENT_CLASS_NAME, "setBlockCategoriesPolicy", "Adding/Modifying policy");
		
		if (selectedPolicy != null)
		{
			String newPolicyUid = StringUtil.sanitize(selectedPolicy);
			// Uids longer than 55 characters are cut to 54: a 60-character uid keeps 54, while a
			// 55-character uid is kept whole.
			if (newPolicyUid.length() > 55)
			{
				newPolicyUid = newPolicyUid.substring(0, 54);
			}
			policy.uidSet(newPolicyUid);
		}
		
		//For every category that is checked, ("1"), set it as a category to block
		Iterator it = listhackInterface.getInstance().getCategorySet().iterator();
		while(it.hasNext())
		{
			Category cat = (Category) it.next();
			String catIndex = listhackInterface.getInstance().getIndex(cat) + "";
			// Only a checkbox value of exactly "1" blocks a category. Missing or unparsable
			// exception values become -1.
			if("1".equals(mPost.get("categoryIndex" + catIndex)))
			{
				policy.setBlockedCategory(Integer.parseInt(catIndex), NumberUtil.parseLong(-1L, mPost.get("hiddencategoryexception" + catIndex)),
						NumberUtil.parseLong(-1L, mPost.get("hiddencategoryexceptionhalf" + catIndex))
						);
			}
		}
		
		String urls = mPost.get("urls");
		
		if(urls != null && !urls.equals(""))
		{
			String blockOrAllow = mPost.get("blockorallow");
			
			
			// A missing flag means BLOCK, while any value other than "1" means ALLOW. The mode is
			// set only when URLs were posted.
			if (blockOrAllow != null && !blockOrAllow.equals("1"))
			{
				policy.blockOrAllowSet("ALLOW");
			}
			else
			{
				policy.blockOrAllowSet("BLOCK");
			}
			
			List<String> listOfUrls = StringUtil.splitList(urls, ",\r\n");
			Iterator<String> iterator = listOfUrls.iterator();
			
			while (iterator.hasNext())
			{
				policy.urlsAdd(iterator.next());
			}
		}
        
		
		// This holds the old policy's groups and users. Whatever remains after the removals below
		// is reset to the Default policy.
		ArrayList<Object> oldGroupsAndUsers = new ArrayList<Object>();
		
		//Collect the groups and users of the existing policy
		policyData oldPolicyData = (policyData) PolicyStore.getInstance().getPolicy("BLOCK", policyUid);
		
		if(oldPolicyData != null)
		{
			oldGroupsAndUsers.addAll(oldPolicyData.groupsGet());
			Iterator userIt = oldPolicyData.usersGet().iterator();
			while(userIt.hasNext())
			{
				oldGroupsAndUsers.add((String)userIt.next());
			}
		}
		
		//user format is "user\r\nuser...", but we need to parse because of the carriage return.
		String[] parsedStrings = users.split("\n");

		PolicyChanges pChanges = new PolicyChanges();
		HashSet<Long> existingGroups = policy.groupsGet();
				
		//Set policy data to groups and users
		pChanges.setParameter("filterUid", policy.uidGet());
		
		it = newlySelectedGroups.iterator();
		while(it.hasNext())
		{	
			
			// Ids must be numeric strings, or a NumberFormatException aborts the save before
			// anything is queued or stored.
			long groupId = Long.parseLong((String)it.next());
						
			existingGroups.add(groupId);
			//remove selected users from old list
			Iterator ugIt = TextUtil.getMemberNames(groupId).iterator();
			
			while(ugIt.hasNext())
			{
				oldGroupsAndUsers.remove(ugIt.next());
			}
			
			oldGroupsAndUsers.remove(new Long(groupId));
			pChanges.addGroup(new Long(groupId));
		}

		for (String username : parsedStrings)
		{
			if (username == null)
			{
				continue;
			}
			else 
			{
				if (username.equals(""))
				{
					continue;
				}
				else 
				{
					// Trimming after the empty check removes the "\r" left on each line by
					// splitting on "\n".
					username = username.trim();
				}
			}
			
			oldGroupsAndUsers.remove(username);
			pChanges.addUser(username);
			policy.usersGet().add(username); 	//add user
		}
		
		JobRunner jobRunner = new JobRunner(pChanges);
		jobRunner.setDescription("Modifying Block Categories polcy");
		
		// The job is always queued, but it gets the filter as its target only while the filter is
		// enabled.
		if(cfg.isFilteringEnabled())
		{
			jobRunner.targetSet(cfg.filterTarget);
		}
		
		jobQueue.getInstance().enqueue(jobRunner, true);		
		
		//Clean up old groups and users
		if(oldGroupsAndUsers.size() > 0)
		{
			PolicyChanges oldChanges = new PolicyChanges();
			
			oldChanges.setParameter("filterUid", "Default");
				
			it = oldGroupsAndUsers.iterator();
			while(it.hasNext())
			{
				Object obj = it.next();
				if(obj instanceof Long)
				{
					oldChanges.addGroup((Long)obj);
					
					PolicyStore.getInstance().exportGroup("BLOCK", 
							"Default", obj + "", 
							TextUtil.getMemberNames(((Long)obj).longValue()), "");
				}
				else if(obj instanceof String)
				{
					oldChanges.addUser((String)obj);
					
					// Each leftover user is recorded under Default together with their group id,
					// or the default group id if they have none.
					PolicyStore.getInstance().exportUser("BLOCK", 
							"Default", (String) obj, TextUtil.getGroupIdOrDefault((String)obj) + "");

				}
			}
			
			JobRunner oldJobRunner = new JobRunner(oldChanges);
			oldJobRunner.setDescription("Resetting old Groups and Ids to default.");
			
			if(cfg.isFilteringEnabled())
			{
				oldJobRunner.targetSet(cfg.filterTarget);
			}
			
			jobQueue.getInstance().enqueue(oldJobRunner, true);
		}
		
		//Save memory-only policy to that policy store
		PolicyStore.getInstance().removePolicy("BLOCK", policyUid);
		PolicyStore.getInstance().membersRelease("BLOCK", policy.groupsGet());
		PolicyStore.getInstance().membersRelease("BLOCK", policy.usersGet());
		PolicyStore.getInstance().put("BLOCK", policy);
		PolicyStore.getInstance().save();
		
		if(logging.getInstance().pminReady()) logging.getInstance().pmin(CURRENT_CLASS_NAME, "setBlockCategoriesPolicy", "OK: Success");
		
		// Secondaries are sent the block settings only after the store has been saved.
		if (array.getInstance().hasSecondaries())
		{		
			new ArrayNotifier().sendBlockCategories(array.getInstance().arraysCommGet());
		}
	}
	
	/**
	 * Creates or modifies a Block Content policy from the posted values
	 * 		and assigns the selected groups and users to it.
	 * 
	 * @param mPost The posted values
	 * @throws Exception
	 */
	public final void setBlockContentPolicy(HashMap<String, String> mPost) throws Exception
	{
		Set<String> newlySelectedGroups = jalGai.getGroupUids(mPost.get("selected_groups"), mPost.get("groupIds"));
		String policyUid = mPost.get("policy");
		String selectedPolicy = mPost.get("selected_policy");
		String users = mPost.get("users");
		
		policyDataBlockContent policy = new policyDataBlockContent();
		
		if(logging.getInstance().pminReady()) logging.getInstance().pmin(CURRENT_CLASS_NAME, "setBlockContentPolicy", "Adding/Modifying policy");

		if (selectedPolicy != null)
		{
			String newPolicyUid = StringUtil.sanitize(selectedPolicy);
			if (newPolicyUid.length() > 55)
			{
				newPolicyUid = newPolicyUid.substring(0, 54);
			}
			policy.uidSet(newPolicyUid);
		}
		
		String allBlockedContent = mPost.get("allBlockedContent");
		String[] blockedContentArray;
		
		//User entered a comma separated list.
		if(allBlockedContent != null && !allBlockedContent.equals(""))
		{
			blockedContentArray = allBlockedContent.split(",");
			
			for(String content: blockedContentArray)
			{
				content = content.trim();
				
				if (content.equals(""))
				{
					continue;
				}
				else if (content.toLowerCase().contains("anonymous") || content.toLowerCase().contains("anonymizer"))
				{
					policy.anonymizerExceptionsAdd("true");
				}
				else 
				{
					if (content.endsWith("/*"))
					{
						policy.setBlockedContent(content.substring(0, content.length()-1));
					}
					else if (content.indexOf("/") > 0)
					{
						policy.setBlockedContent(content);
					}
					else
					{
						// An entry with no slash after its first character is treated as an
						// extension and given a leading dot, so "exe" and ".exe" both store
						// ".exe".
						if (!content.startsWith("."))
						{
							policy.setBlockedContent("." + content);
						}
						else
						{
							policy.setBlockedContent(content);
						}
					}
				}
			}
		}
		
		String exceptions = mPost.get("exceptions");
		//Get File exception and split on carriage returns
		if (exceptions != null)
		{
			// File exceptions are one per line. Exempt categories are comma separated, and
			// unparsable ids are added as -1.
			List<String> listOfExceptions = StringUtil.splitList(exceptions, "\r\n");
			Iterator<String> exceptionIterator = listOfExceptions.iterator();
			
			while (exceptionIterator.hasNext())
			{
				policy.exceptionsAdd(exceptionIterator.next());
			}
		}
		String exemptCategories = mPost.get("exempt_categories");
		if (exemptCategories != null)
		{
			List<String> listOfCategoryExceptions = StringUtil.splitList(exemptCategories, ",");
			Iterator<String> exceptionIterator = listOfCategoryExceptions.iterator();
			
			while (exceptionIterator.hasNext())
			{
				policy.categoryExceptionsAdd(NumberUtil.parseOrDefault(-1, exceptionIterator.next()));
			}
		}
		
		ArrayList<Object> oldGroupsAndUsers = new ArrayList<Object>();
		
		//Collect the groups and users of the existing policy
		policyData oldPolicyData = (policyData) PolicyStore.getInstance().getPolicy("BLOCK_CONTENT", policyUid);
		
		if(oldPolicyData != null)
		{
			oldGroupsAndUsers.addAll(oldPolicyData.groupsGet());
			Iterator userIt = oldPolicyData.usersGet().iterator();
			while(userIt.hasNext())
			{
				oldGroupsAndUsers.add((String)userIt.next());
			}
		}
		
		//user format is "user\r\nuser...", but we need to parse because of the carriage return.
		String[] parsedStrings = users.split("\n");
		
		PolicyChanges pChanges = new PolicyChanges();
		HashSet<Long> existingGroups = policy.groupsGet();
		
		//Set policy data to groups and users
		pChanges.setParameter("contentUid", policy.uidGet());
		
		Iterator it = newlySelectedGroups.iterator();
		while(it.hasNext())
		{
			long groupId = Long.parseLong((String) it.next());
			
			existingGroups.add(groupId);
			//remove selected users from old list
			Iterator ugIt = TextUtil.getMemberNames(groupId).iterator();
			
			while(ugIt.hasNext())
			{
				oldGroupsAndUsers.remove(ugIt.next());
			}
			
			oldGroupsAndUsers.remove(new Long(groupId));
			pChanges.addGroup(new Long(groupId));
		}
		
		for (String username : parsedStrings)
		{
			if (username == null)
			{
				continue;
			}
			else 
			{
				if (username.equals(""))
				{
					continue;
				}
				else 
				{
					username = username.trim();
				}
			}
			
			oldGroupsAndUsers.remove(username);
			pChanges.addUser(username);
			policy.usersGet().add(username); 	//add user
		}
		
		JobRunner jobRunner1 = new JobRunner(pChanges);
		jobRunner1.setDescription("Modifying Block Web Content policy");
		
		if(cfg.isFilteringEnabled())
		{
			jobRunner1.targetSet(cfg.filterTarget);
		}
		
		jobQueue.getInstance().enqueue(jobRunner1, true);
						
		//Clean up old groups and users
		if(oldGroupsAndUsers.size() > 0)
		{
			PolicyChanges oldChanges = new PolicyChanges();
			
			oldChanges.setParameter("contentUid", "Default");
			
			it = oldGroupsAndUsers.iterator();
			while(it.hasNext())
			{
				Object obj = it.next();
				if(obj instanceof Long)
				{
					oldChanges.addGroup((Long)obj);
					PolicyStore.getInstance().exportGroup("BLOCK_CONTENT", 
							"Default", obj + "", 
							TextUtil.getMemberNames(((Long)obj).longValue()), "");
				}
				else if(obj instanceof String)
				{
					oldChanges.addUser((String)obj);
					PolicyStore.getInstance().exportUser("BLOCK_CONTENT", 
							"Default", (String) obj, TextUtil.getGroupIdOrDefault((String)obj) + "");
				}
			}
			
			JobRunner oldJobRunner = new JobRunner(oldChanges);
			oldJobRunner.setDescription("Resetting old Groups and Ids to default.");
			
			if(cfg.isFilteringEnabled())
			{
				oldJobRunner.targetSet(cfg.filterTarget);
			}
			
			jobQueue.getInstance().enqueue(oldJobRunner, true);
		}
				
		//Save memory-only policy to the policy store
		PolicyStore.getInstance().removePolicy("BLOCK_CONTENT", policyUid);
		PolicyStore.getInstance().membersRelease("BLOCK_CONTENT", policy.groupsGet());
		PolicyStore.getInstance().membersRelease("BLOCK_CONTENT", policy.usersGet());
		PolicyStore.getInstance().put("BLOCK_CONTENT", policy);
		PolicyStore.getInstance().save();
		
		if(logging.getInstance().pminReady()) logging.getInstance().pmin(CURRENT_CLASS_NAME, "setBlockContentPolicy", "OK: Success");

		if (array.getInstance().hasSecondaries())
		{		
			new ArrayNotifier().sendBlockCategories(array.getInstance().arraysCommGet());
		}
	}
	
	/**
	 * This function deletes a policy and moves its groups and users
	 *  	to the Default policy.
	 */
	public final void deletePolicy(String type, String policyUid)
	{
		if(logging.getInstance().pminReady()) logging.getInstance().pmin(CURRENT_CLASS_NAME, "deletePolicy", "Deleting policy type(" + type + "),uid(" + policyUid + ")");
		
		//get the filter policy data
		policyData oldPolicy = (policyData) PolicyStore.getInstance().getPolicy(type, policyUid);
		policyData defaultPolicy = (policyData) PolicyStore.getInstance().findPolicy("Default", type);
		
		if(oldPolicy == null || defaultPolicy == null)
		{
			if(logging.getInstance().pminReady()) logging.getInstance().pmin(CURRENT_CLASS_NAME, "deletePolicy", 
					"ERROR:unable to find policy type(" + type + "),uid(" + policyUid + ")");
		}
		else
		{
			// The deleted policy's groups and users are merged into the default policy before it
			// is removed from the store.
			defaultPolicy.groupsGet().addAll(oldPolicy.groupsGet());
			defaultPolicy.usersGet().addAll(oldPolicy.usersGet());
					
			//Remove users whose group is already in the default policy
			HashSet<Long> defaultUsers = defaultPolicy.groupsGet();
			
			Iterator<String> usersIt = defaultPolicy.usersGet().iterator();
			while(usersIt.hasNext())
			{
				// A user whose group (or default group) is already assigned to Default is dropped,
				// since the group entry covers them. Removal goes through the iterator to avoid a
				// ConcurrentModificationException.
				if(defaultUsers.contains(new Long(TextUtil.getGroupIdOrDefault((String)usersIt.next()))))
				{
					//User exists in the groups we're updating, so remove. 
					usersIt.remove();
				}
			}
			
			//Remove from store & save
			PolicyStore.getInstance().removePolicy(type, policyUid);
			PolicyStore.getInstance().save();
				
			PolicyChanges pChanges = new PolicyChanges();
			
			//Set policyChanges filter/content identifier according to policy type
			if(type.equals("BLOCK"))
			{
				pChanges.setParameter("filterUid", "Default");
			}
			else if(type.equals("BLOCK_CONTENT"))
			{
				pChanges.setParameter("contentUid", "Default");
			}
			
			pChanges.getGroups().addAll(oldPolicy.groupsGet());
			pChanges.getUsers().addAll(oldPolicy.usersGet());
			JobRunData jobRunner = new JobRunner(pChanges);
			jobRunner.setDescription("Deleting " + type.toLowerCase() + " policy");
			
			jobQueue.getInstance().enqueue(jobRunner, true);
			
			if (array.getInstance().hasSecondaries())
			{		
				new ArrayNotifier().sendBlockCategories(array.getInstance().arraysCommGet());
			}
		}
	}
	
	public final boolean isSafeSearchEnabled()
	{		
		return cfg.isSafeSearchEnabled();
	}
	
	public final void setSafeSearch(String val)
	{
		// Write the safe search 
		cfg.sapGoogleSafeSet((val.equals("1")) ? "true" : "false");
		data.applyChanges();
		cfg.sendFilterReloadCfg();
		
		if (array.getInstance().hasSecondaries())
		{	
			new ArrayNotifier().sendSafeSearch(array.getInstance().arraysCommGet());
		}
	}
	
	/**
	 * This function returns the filter's blocking default message source string and whether
	 * 		or not the source is a URL
	 * 
	 * @return String JSON containing the source string and whether the source is a URL
	 */
	public String getBlockingMessage() throws JSONException
	{
		String source = "";
		String path = null;
		boolean isSourceUrl = false;
		
		final JSONObject response = new JSONObject();
		
		String message = cfg.filterBlockingMessageFileGet();
		
		// On an appliance the source starts as the standard message file. Only a non-URL message
		// replaces it.
		if(cfg.isAppliance())
		{
			source = utilProductPaths.createDbPath("stdBlkMsg.htm");
		}
		
		if(message != null && message.startsWith("http"))
		{
			isSourceUrl  = true;
			path = message;
		}
		else
		{
			source = message;
		}
		
		// org.json removes a key when it is put with a null value, so "path" is absent unless the
		// message is a URL.
		response.put("source", source);
		response.put("path", path);
		response.put("selection", isSourceUrl);
		
		return response.toString();
	}
	
	/**
	 * This function sets the filter's blocking default message source string and whether
	 * 		or not the source is a URL
	 * 
	 * @param mPost The posted values
	 * @return true if the blocking message was set
	 */
	public final boolean setBlockingMessage(HashMap<String, String> mPost)
	{		
		String functionName = "setBlockingMessage";
		boolean correctInput = false;
		String url = null;
		
		// "1" selects a redirect URL. Any other value selects a message file, which is always the
		// standard file on an appliance.
		if(mPost.get("blockingMessageSelection").equals("1"))
		{
			url = mPost.get("WebPage");
			//Redirect Option
			if((!url.equals("")) && (!url.startsWith("Enter a")))
			{
				if (!url.startsWith("http://") && !url.startsWith("https://"))
				{
					url = "http://" + url;
				}
				
				correctInput = true;
			}
			else
			{
				if (logging.getInstance().perrReady())
				{
					logging.getInstance().perr(CURRENT_CLASS_NAME, functionName, "ERROR: invalid Redirect To");
				}
				
				//Store Error Message
				jalCommon.setErrorCode(mPost.get("session"), "filter_002");
			}			
		}
		else
		{
			if(!cfg.isAppliance())
			{
				url = mPost.get("sourcefile");
				
				if((!url.equals("")) && (!url.startsWith("Enter a")))
				{
					if(!FileUtil.exists(url))
					{
						if (logging.getInstance().perrReady())
						{
							logging.getInstance().perr(CURRENT_CLASS_NAME, functionName, "ERROR: File does not exist. " + url);
						}
						
						//Store Error Message
						jalCommon.setErrorCode(mPost.get("session"), "filter_001");
					}
					else if(FileUtil.directoryExists(url))
					{
						if (logging.getInstance().perrReady())
						{
							logging.getInstance().perr(CURRENT_CLASS_NAME, functionName, "ERROR: File is a directory. " + url);
						}
						
						//Store Error Message
						jalCommon.setErrorCode(mPost.get("session"), "filter_004");
					}
					else
					{
						correctInput = true;
					}
				}
				else
				{
					//Reset to default
					if (logging.getInstance().perrReady())
					{
						logging.getInstance().perr(CURRENT_CLASS_NAME, functionName, "WARNING: Blank Message Source. Reset to default.");
					}
					
					// A blank file path on a non-appliance falls back to the standard message file
					// rather than failing.
					url = utilProductPaths.createDbPath("stdBlkMsg.htm");
					correctInput = true;
				}
			}
			else
			{
				url = utilProductPaths.createDbPath("stdBlkMsg.htm");
				correctInput = true;
			}
		}
		
		
		if (correctInput)
		{
			cfg.filterBlockingMessageFileSetFromArray(url);
			boolean checkSuccess = data.applyChanges();
			
			// A failed apply makes the method return false, but the filter reload and secondary
			// notification below still run.
			if (!checkSuccess)
			{
				if (logging.getInstance().perrReady())
				{
					logging.getInstance().perr(CURRENT_CLASS_NAME, functionName, "ERROR:Advanced Settings/Filter Settings/Blocking Message was not applied properly.");
				}
				
				//Store Error Message
				jalCommon.setErrorCode(mPost.get("session"), "filter_003");
				correctInput = false;
			}
			
			cfg.sendFilterReloadCfg();
			
			if (array.getInstance().hasSecondaries())
			{		
				new ArrayNotifier().sendBlockingMessage(array.getInstance().arraysCommGet());
			}
		}
		
		return correctInput;
	}
	
	/**
	 * This function returns whether the filtering system is available.
	 * 
	 * @return true if the filter status can be queried
	 */
	public final boolean checkFilterStatusOk()
	{
		return ((cfg.isFilteringEnabled() || cfg.isFilterStarted()));
	}
	
	/**
	 * This function returns the status of the filtering system and those associated with it.
	 * 
	 * @return String JSON containing filter status information
	 */
	public final String getFilterStatusInfo() throws JSONException
	{
		final JSONObject response = new JSONObject();
		String value = null;
		
		if (checkFilterStatusOk())
		{
			//Returns the current filter status string.
			String status = cfg.filterStatusGet().toString();
			
			// The status is a "+"-separated record. Fields read here: 1 name, 2 proxy type, 3
			// version, 5 state, 7 monitored, 8 licensed, 9 hits, 10 blocked, 11 id type, 12 OS, 13
			// block-all-on-error, 14 safe search.
			final String STRING_DELIMITER = "+";
			
			response.put("filter_name", StringUtil.getField(status, STRING_DELIMITER, 1));
			response.put("filter_version", StringUtil.getField(status, STRING_DELIMITER, 3));
			response.put("proxy_type", StringUtil.getField(status, STRING_DELIMITER, 2));
			
			if (!cfg.isAppliance())	
			{	
				response.put("operating_system", StringUtil.getField(status, STRING_DELIMITER, 12));	
			}
			
			if(cfg.isFilterStarted())
			{
				response.put("datetime_started", cfg.filterStartTimeGet());
			}
			
			String systemFunctional = null;
			boolean alteredFunctionality = false;
			String value2 = StringUtil.getField(status, STRING_DELIMITER, 5);
			if (value2 == null)
			{
				systemFunctional = "ERROR=Filtering System in Error Condition";
			}
			else if (value2.startsWith("OK:"))
			{
				systemFunctional = "OK=" + StringUtil.getField(value2, ":", 2);
			}
			else if (value2.equalsIgnoreCase("yes"))
			{
				systemFunctional = "OK=Filtering System is OK.";
			}
			else if (value2.equalsIgnoreCase("no"))
			{
				systemFunctional = "ERROR=Filtering System is currently not blocking any sites.";
				alteredFunctionality = true;
			}
			else
			{
				systemFunctional = "ERROR=" + StringUtil.getField(value2, ":", 2);
				alteredFunctionality = true;
			}
			
			// The block-all-on-error setting is reported only when the filter is not plainly OK.
			if (alteredFunctionality)
			{
				value2 = StringUtil.getField(status, STRING_DELIMITER, 13);
				value = null;
				if (value2 == null)
				{
					value = "Unknown";
				}
				else if (value2.equals("0"))
				{
					value = "No";
				}
				else if (value2.equals("1"))
				{
					value = "Yes";
				}
				else
				{
					value = "Undetermined";
				}
				
				response.put("on_error_block_all", value);
			}
			
			// An absent or unparsable field counts as 0, and then no "safe_search" key is added.
			if (NumberUtil.parseOrDefault(0, StringUtil.getField(status, STRING_DELIMITER, 14)) > 0)
			{
				response.put("safe_search", "Yes");
			}
			
			response.put("system_functional", systemFunctional);
			response.put("hit_count", StringUtil.getField(status, STRING_DELIMITER, 9));
			response.put("blocked_count", StringUtil.getField(status, STRING_DELIMITER, 10));
			response.put("id_type", StringUtil.getField(status, STRING_DELIMITER, 11));
			response.put("ids_licensed", StringUtil.getField(status, STRING_DELIMITER, 8));
			
			response.put("ids_monitored", StringUtil.getField(status, STRING_DELIMITER, 7));
		}
		else
		{
			response.put("ERROR", "no_filter");
		}
		
		return response.toString();
	}
	
	/**
	 * This function returns the filter's authentication setting
	 * 
	 * @return int containing filter's authentication setting
	 */
	public final int getFilterAuthentication()
	{	
		return cfg.filterOverrideAuthenticationGet();
	}
	
	/**
	 * This function returns a bool determining whether  anonymous users are blocked
	 * 
	 * @return boolean determining whether anonymous users will be blocked
	 */
	public final boolean getBlockAnonymous()
	{
		return cfg.filterBlockAnonymousUsersGet();
	}
	
	/**
	 * This function sets the following filter settings:
	 * 		-whether to use IP or User for authentication
	 * 		-whether to block anonymous users
	 */
	public final void setFilteringOptions(HashMap<String, String> mPost)
	{
		//Set the following:
		//		-IP or User authentication
		//		-Block anonymous users
		if(cfsCfgMaster.product.isBlockingProduct())
		{
			// The authentication mode defaults to 1 when the posted value is missing or not a
			// number.
			cfg.filterOverrideAuthenticationSet(NumberUtil.parseOrDefault(1, mPost.get("LoginOrIp")));
			
			String blockAnonymous = mPost.get("blockAnon");
			if(blockAnonymous != null && blockAnonymous.equals("1"))
			{
				cfg.filterBlockAnonymousUsersSet(true);
			}
			else
			{
				cfg.filterBlockAnonymousUsersSet(false);
			}
			data.applyChanges();
			// Both the config and the tables are reloaded, because the authentication mode and the
			// anonymous-user setting can affect either.
			cfg.sendFilterReloadCfg();
			cfg.sendFilterReloadTables();
			
			if (array.getInstance().hasSecondaries())
			{
				new ArrayNotifier().sendFilteringOptions(array.getInstance().arraysCommGet());
			}
		}
	}
}
