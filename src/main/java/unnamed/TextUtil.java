/*
 * Static helpers over the entry set of the DataManager singleton, where groups and IDs are both
 * ReportRequest entries linked by parent group ids. They look up names and ids, walk group trees
 * to render text, HTML, listboxes and maps, search entries by prefix, decide whether a key belongs
 * to a report request, and build rootward ancestor paths. The tree walks start at a group and test
 * visibility with tps.isGroupAllowed unless ignoreSegmentation is set. They emit the group and its
 * members only when visible, then recurse into subgroups even below hidden groups. The enterprise,
 * ungrouped and VIP ids are cached in static fields that start as 1, 2 and 3 and change only when
 * refreshGroupIds runs.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import wc.browser.accounts.browserAllowedGaiData;
import wc.utils.gai.gaiFieldData;
import wc.utils.logging.logging;
import wc.utils.wfw.wfwListbox;

/** 
 * This class is a wrapper for group and tree stuff
 */

public final class TextUtil {
	
	/**
	 * Component tag passed to the logging calls below.
	 */
	private static final String componentName = "gaiDirectInterface";


	
	public static int sequence;
	
	/**
	 * Fallback name that getGroupName returns when no group has the id; since it is public and
	 * mutable, reassigning it changes that result everywhere.
	 */
	public static String noneLabel = "None";

	// Caching GroupIds
	private static long enterpriseGroupId = 1;
	private static String enterpriseGroupIdText = "1";
	private static String enterpriseGroupName = "Enterprise";
	
	private static long ungroupedGroupId = 2;
	private static String ungroupedGroupIdText = "2";
	private static String ungroupedGroupName = "Ungrouped IDs";
	
	private static long vipGroupId = 3;
	private static String vipGroupIdText = "3";
	private static String vipGroupName = "VIP";
	
	/**
	 * Resolves each cached group by its fixed name and stores both the id and its decimal text,
	 * since isUserRequested and the ancestor iterators compare against the text form.
	 */
	public static void refreshGroupIds()
	{
		enterpriseGroupName = "Enterprise";
		enterpriseGroupId = DataManager.getInstance().getEntrySet().lookupGroupId(enterpriseGroupName);
		enterpriseGroupIdText = "" + enterpriseGroupId;
		
		ungroupedGroupName = "Ungrouped IDs";
		ungroupedGroupId = DataManager.getInstance().getEntrySet().lookupGroupId(ungroupedGroupName);
		ungroupedGroupIdText = "" + ungroupedGroupId;
		
		vipGroupName = "VIP";
		vipGroupId = DataManager.getInstance().getEntrySet().lookupGroupId(vipGroupName);
		vipGroupIdText = "" + vipGroupId;

	}
	
	/**
	 * Linear scan of the entry set: the first entry whose name equals key wins, and a key that
	 * matches none, null included, yields "Default".
	 */
	public static String getDisplayName(String key) {
		
		String displayValue = "Default";
		
		Iterator dataIter = DataManager.getInstance().getEntrySet().entryIterator();
		ReportRequest data;
		
		while(dataIter.hasNext())
		{
			data = (ReportRequest)dataIter.next();
			
			if(data.getName().equals(key))
			{
				displayValue = data.getDisplayValue();
				
				break;
			}
		}
		
		return displayValue;	
		
	}
	
	/**
	 * Same first-match scan as getDisplayName, returning the alternate name or "Default".
	 */
	public static String getAlternateName(String key) {
		
		String alternateName = "Default";
		
		Iterator dataIter = DataManager.getInstance().getEntrySet().entryIterator();
		ReportRequest data;
		
		while(dataIter.hasNext())
		{
			data = (ReportRequest)dataIter.next();
			
			if(data.getName().equals(key))
			{
				alternateName = data.getAlternateName();
				
				break;
			}
		}
		
		return alternateName;	
		
	}

	// Parse the key as a group id and return the name of that group
	public static String getGroupNameForKey(String key) {
		return getGroupName( NumberUtil.parseLong( getUngroupedGroupId(), key ) );
	}


	public static String getGroupName(long groupId) {

		// Example: an id with no group returns noneLabel, which is "None" unless reassigned.
		String groupName = noneLabel;
		
		ReportRequest groupData = (ReportRequest) DataManager.getInstance().getEntrySet().getGroup( groupId );				
		if( groupData != null ) 
		{
			groupName = groupData.getName();
		}
		
		return groupName;
		
	}

	// Given an instance of groupId, get the parent of the group
	// returns -1 when there is a problem
	public static long getParentGroupId(long groupId)
	{
		// A missing group and a group whose parent is 0 both give -1, the stop value that every
		// rootward loop in this class tests for.
		long parentGroupId = -1;
		
		ReportRequest groupData = (ReportRequest) DataManager.getInstance().getEntrySet().getGroup( groupId );
		if( groupData != null ) 
		{					
			parentGroupId = groupData.getParentGroupId();
			
			if( parentGroupId == 0 )
			{
				// groupId is the Enterprise Group so 
				// build an error-free response
				parentGroupId = -1;
			}
		}
		
		return parentGroupId;
	}

	
	// Return the groupId of the group to which the key belongs
	// returns -1 when there is a problem
	public static long getGroupIdForKey(String key)
	{
		// The key is read as a numeric group id and looked up with getGroup, not getEntry; the
		// result is that group's parent, or -1 when the group is missing or has parent 0.
		long parentGroupId = -1;
		
		ReportRequest srcEntry = (ReportRequest) DataManager.getInstance().getEntrySet().getGroup( NumberUtil.parseLong( -1, key ) );		
		if( srcEntry != null ) 
		{										
			// Enterprise Group's parentId is 0
			parentGroupId = srcEntry.getParentGroupId();
			if( parentGroupId == 0 )
			{
				parentGroupId = -1;
			}
		}
		
		return parentGroupId;
	}
	
	// Return the groupId of the group to which the key belongs
	// or the groupId of the Ungrouped IDs group if none found
	public static long getGroupIdOrDefault(String key)
	{
		// Unlike getGroupIdForKey, the key here is an entry key. Example: an unknown key, or an
		// entry whose parent is 0, gives the id found by looking up the name "Ungrouped IDs" at
		// call time, not the cached ungroupedGroupId.
		long parentGroupId = -1;
		
		ReportRequest srcEntry = (ReportRequest) DataManager.getInstance().getEntrySet().getEntry( key );
		if ( srcEntry != null )
		{		
			parentGroupId = srcEntry.getParentGroupId();
			if( parentGroupId == 0 )
			{
				parentGroupId = TextUtil.getGroupIdByName( "Ungrouped IDs" );
			} 
		}
		else
		{
			parentGroupId = TextUtil.getGroupIdByName( "Ungrouped IDs" );
		}
		return parentGroupId;
	}
	
	// Return the groupName of the group to which the key belongs
	// Return "Ungrouped IDs" if key doesn't hold a valid value
	public static String getGroupNameOfKey(String key)
	{
		// A found entry whose parent is 0 is not redirected to Ungrouped IDs; its name comes from
		// getGroupName(0).
		String groupName = "";
		
		ReportRequest srcEntry = (ReportRequest) DataManager.getInstance().getEntrySet().getEntry( key ); 
		if( srcEntry != null ) 
		{										
			long gid = srcEntry.getParentGroupId();
			groupName = getGroupName(gid);
		}
		else
		{
			groupName = "Ungrouped IDs";
		}
		
		return groupName;
	}
	
	public static long getGroupIdByName(String groupName) {

		long groupId = DataManager.getInstance().getEntrySet().lookupGroupId( groupName );
		
		return groupId;
	}

	
	public static String getEntryLabel(String key) {
		// Falls back to the key itself when no entry exists; otherwise the entry formats its label
		// from the key.
		String report = key;
				
		ReportRequest dataToReport = (ReportRequest) DataManager.getInstance().getEntrySet().getEntry( key );
		if( dataToReport != null ) {
			report = dataToReport.getLabel( key );
		}
		
		return report;		
	}





	public static ArrayList getChildEntries(long groupId) {

		return DataManager.getInstance().getEntrySet().getChildEntries(groupId);
		
	}
	

	/**
	 * Returns the entry set's lineage list for the group, the same list hasMemberWithId walks.
	 */
	public static List<ReportRequest> getEntriesOfGroup(long groupId) {

		return DataManager.getInstance().getEntrySet().getGroupLineage(groupId);
		
	}
	
	public static int getEntryCount(long groupId) {

		return DataManager.getInstance().getEntrySet().getEntryCount(groupId);
	}

	/**
	 * The groups from the given depth down (the enterprise group is depth 0), each before its
	 * subgroups.
	 */
	public static List<ReportRequest> getGroups(long depth) {
		List<ReportRequest> groups = new ArrayList<>();
		collectGroups(groups, getEnterpriseGroupId(), 0, depth);
		return groups;
	}

	/**
	 * Pre-order walk: a group is added only once its level reaches depth, but descent continues
	 * into every subgroup, enabled or not. Example: depth 1 skips the enterprise group at level 0
	 * and lists all groups below it; a missing group ends its branch.
	 */
	private static void collectGroups(List<ReportRequest> groups, long groupId, long level, long depth) {
		ReportRequest group = getGroupEntry(groupId);
		if ( group != null ) {
			if ( level >= depth ) {
				groups.add(group);
			}
			for ( ReportRequest sub : DataManager.getInstance().getEntrySet().getSubGroups(groupId) ) {
				collectGroups(groups, sub.getGroupId(), level + 1, depth);
			}
		}
	}
	
	/**
	 * Renders a bold header with the group name and member count, then one line per member showing
	 * the full name with the name in parentheses. Only the name is shown when the full name is
	 * null or equals the fullname field's default, which is "Default" when that field is not
	 * registered. tps is read only when ignoreSegmentation is false, so it may be null otherwise.
	 */
	public static String buildGroupTreeText(boolean ignoreSegmentation, 
											browserAllowedGaiData tps,
											long groupId,
											String groupIndent){

		StringBuffer txtBuffer = new StringBuffer();

		boolean visible = true;	
							
		if (ignoreSegmentation == false) {
			if( tps.isGroupAllowed( groupId ) == false ) {
				visible = false;
			}
		}
	
      	if ( visible ) {
	
			txtBuffer.append(groupIndent);
			txtBuffer.append("+ <B>");
			txtBuffer.append( TextUtil.getGroupName(groupId) );
			txtBuffer.append(" (");
			txtBuffer.append( TextUtil.getEntryCount( groupId ) );
			txtBuffer.append(")</B>\n");
			
		}
      		        			
		gaiFieldData fd 
		   = (gaiFieldData) FieldRegistry
			.getInstance()
			.getField( "fullname" );
		
		String defaultName;
		
		if ( fd == null ) {
			defaultName = "Default";
		} else {
			defaultName = (String) fd.fieldDefaultGet();
		}

		Iterator info = DataManager.getInstance().getEntrySet().getMembers(groupId).iterator();
      		
		while ( info.hasNext() ) {

			ReportRequest entry = (ReportRequest)info.next();
			
			if ( 
				visible
			) {
				txtBuffer.append(groupIndent);
				txtBuffer.append("\t- ");
				if ( entry.getFullName() != null && !entry.getFullName().equals(defaultName)) {
					txtBuffer.append(entry.getFullName());
					txtBuffer.append(" (");
					txtBuffer.append(entry.getName());
					txtBuffer.append(")");
				} else {
					txtBuffer.append(entry.getName());
				}
				txtBuffer.append("\n");
			}			
		}
		
     	ArrayList subGroups = DataManager.getInstance().getEntrySet().getSubGroups(groupId);
      	
      	Iterator iter = subGroups.iterator();
		
      	while ( iter.hasNext() ) {

			ReportRequest childGroupInfo 
				= (ReportRequest)iter.next();
						
			if ( childGroupInfo.isEnabled() == true) {
				// Only enabled subgroups are rendered, with their subtrees. The indent grows by
				// one tab only beneath a visible group, so a hidden group's children take its
				// place without a gap.
				txtBuffer.append(
					buildGroupTreeText(
						ignoreSegmentation, 
						tps,
			   			childGroupInfo.getGroupId(), 
						groupIndent + ( visible ? "\t" : "" )
				    )
				);
			}
	    }
      	
      	return txtBuffer.toString();
      	
      }
	
	/**
	 * Same layout as buildGroupTreeText, but each group and member is printed through toString,
	 * and entries that the entry set does not judge valid against the enterprise group are
	 * coloured red.
	 */
	public static String buildGroupTreeHtml(boolean ignoreSegmentation, 
											browserAllowedGaiData tps,
											long groupId,
											String groupIndent){

		StringBuffer txtBuffer = new StringBuffer();

		boolean visible = true;	
							
		if (ignoreSegmentation == false) {
			if( tps.isGroupAllowed( groupId ) == false ) {
				visible = false;
			}
		}
		
		ReportRequest groupEntry = getGroupEntry(groupId);
		
		boolean validEntry = DataManager.getInstance().getEntrySet().isValidEntry(groupEntry,getEnterpriseGroupId());
		
      	if ( visible ) {

			txtBuffer.append(groupIndent);
			txtBuffer.append("+ <B>");
			
			if(validEntry) {
				txtBuffer.append( groupEntry.toString() );
			} else {
				txtBuffer.append("<font color=\"red\">");
				txtBuffer.append( groupEntry.toString() );
				txtBuffer.append("</font>");
			}
			
			txtBuffer.append(" (");
			txtBuffer.append( TextUtil.getEntryCount( groupId ) );
			txtBuffer.append(")</B>\n");
			
		}
		

		Iterator info = DataManager.getInstance().getEntrySet().getMembers(groupId).iterator();
		ReportRequest rr;
		while ( info.hasNext() ) {

			rr = (ReportRequest)info.next();
			
			if ( visible )
			{
				txtBuffer.append(groupIndent);
				txtBuffer.append("\t- ");
				
				if(DataManager.getInstance().getEntrySet().isValidEntry(rr,getEnterpriseGroupId())) {
					txtBuffer.append( rr.toString() );
				} else {
					txtBuffer.append("<font color=\"red\">");
					txtBuffer.append( rr.toString() );
					txtBuffer.append("</font>");
				}
				
				txtBuffer.append("\n");
			}			
		}
		
     	ArrayList subGroups = DataManager.getInstance().getEntrySet().getSubGroups(groupId);
      	
      	Iterator iter = subGroups.iterator();
		
      	while ( iter.hasNext() ) {
      		
			ReportRequest childGroupInfo 
				= (ReportRequest)iter.next();
						
			if ( childGroupInfo.isEnabled() == true) {
				txtBuffer.append(
					buildGroupTreeHtml(
						ignoreSegmentation, 
						tps,
			   			childGroupInfo.getGroupId(), 
						groupIndent + ( visible ? "\t" : "" )
				    )
				);
			}
	    }
      	
      	return txtBuffer.toString();
      	
      }

    

	/**
	 * Flat scan of every entry rather than a tree walk, so disabled groups do not hide their
	 * members. Groups, having a non-zero group id, are skipped, and segmentation is checked on the
	 * entry's parent group. Matching is a case-sensitive prefix test on name or full name, so an
	 * empty searchText matches every visible ID.
	 */
	static public List<ReportRequest> findMatchingEntries(boolean ignoreSegmentation,
											 browserAllowedGaiData tps, 
											 boolean validEntriesOnly,
											 String searchText) {
	

		List<ReportRequest> matchingEntries = new ArrayList<>();
		
		Iterator entries 
			= DataManager.getInstance().getEntrySet().getAllEntries().iterator();
							
		ReportRequest dr;			
		
		while ( entries.hasNext() ) {
			
			dr = (ReportRequest) entries.next();

			if ( dr.getGroupId() != 0 ) {							// is a Group so ignore
				continue;
			}
			
			if ( (ignoreSegmentation || tps.isGroupAllowed( dr.getParentGroupId() ) )
					&& ( dr.getName().startsWith(searchText)
					|| ( dr.getFullName() != null && dr.getFullName().startsWith(searchText) ) ) ) {
				if ( validEntriesOnly ) {
					if(DataManager.getInstance().getEntrySet().isValidEntry(dr,getEnterpriseGroupId())) {
						matchingEntries.add(dr);
					}
				} else {
					matchingEntries.add(dr);
				}
			}
			
		}
		
		return matchingEntries;
		
	}

	static public List<ReportRequest> getAllowedEntries(boolean ignoreSegmentation,
			 						   browserAllowedGaiData tps, 
									   String searchText) {
	
		List<ReportRequest> matchingEntries = new ArrayList<>();
		
		collectMatchingEntries(matchingEntries, 
				 ignoreSegmentation,
				 tps, 
				 getEnterpriseGroupId(),			// groupId
				 searchText);
		
		return matchingEntries;		
	}
	
	/**
	 * Unlike findMatchingEntries, this reaches only members of enabled subgroups: a disabled
	 * subgroup cuts off its whole subtree, while a hidden group still lets its enabled subgroups
	 * be searched. No validity filter is applied.
	 */
	static private void 
	collectMatchingEntries(
			List<ReportRequest> 		matchingEntries,
			boolean 	ignoreSegmentation,
			browserAllowedGaiData 		tps,
			long		groupId,
			String		filterText)
	{

		boolean visible = true;	
							
		if ( ignoreSegmentation == false )
		{
			if ( tps.isGroupAllowed( groupId ) == false )
			{
				visible = false;
			}
		}
		
		if ( visible == true ) 
		{
			Iterator info = DataManager.getInstance().getEntrySet().getMembers(groupId).iterator();
			ReportRequest rr;
			while ( info.hasNext() ) {

				rr = (ReportRequest)info.next();
				
				if( rr.getName().startsWith(filterText) ||
					( rr.getFullName() != null && rr.getFullName().startsWith(filterText) ) ) {
					
					matchingEntries.add(rr);
				}
			}
		}			
		
     	ArrayList subGroups = DataManager.getInstance().getEntrySet().getSubGroups(groupId);
      	
     	ReportRequest childGroup;
     	
      	Iterator iter = subGroups.iterator();
		
      	while ( iter.hasNext() ) 
      	{
			childGroup = (ReportRequest)iter.next();
						
			if ( childGroup.isEnabled() == true) 
			{
				collectMatchingEntries(
					matchingEntries,
					ignoreSegmentation, 
					tps,
		   			childGroup.getGroupId(), 
					filterText
			    );
			}
	    }
      	
      	return;
      	
	}
	

	// Find the entry by the text before "(", 
	// else by the text inside the parentheses
	static public  ReportRequest
	findEntryByPath( String inValue ) {
		
		// Example: "Enterprise (1)" tries key "Enterprise", then "1"; "Sales (" has no closing
		// parenthesis, so only "Sales" is tried; text without "(" is looked up trimmed.
		ReportRequest dataEntry = null;
		
		if ( inValue.indexOf("(") > -1 ) {
			// Group Key
			// *ex -- Enterprise (1)
			int idx1 = inValue.indexOf("(");

			int idx2 = inValue.indexOf(")", idx1);
			
			dataEntry 
				= getEntryByKey( 
						inValue.substring(0, idx1).trim() );
			
			if ( dataEntry == null && idx2 > -1) {
				dataEntry = getEntryByKey( 
						inValue.substring(idx1 + 1, idx2).trim() );
			}
		} else {
			
			dataEntry = getEntryByKey( inValue.trim() );
			
		}
		
		return dataEntry;
	}
	


    /**
     * Starts from the id looked up by the name Enterprise at call time, not the cached enterprise
     * id.
     */
    public static void fillGroupListbox( wfwListbox listbox,
                                         boolean ignoreSegmentation,
                                         browserAllowedGaiData tps,
                                         boolean ignoreVipGroup )
    {
    	fillGroupListboxRecursive(listbox, ignoreSegmentation, 
    								tps, TextUtil.getGroupIdByName("Enterprise"),
    								"", ignoreVipGroup );
    }

    public static void fillGroupListbox( wfwListbox listbox,
            					         boolean ignoreSegmentation,
            					  		 browserAllowedGaiData tps )
    {
    
    	// Keeps the VIP group in the list.
    	fillGroupListboxRecursive( 
                listbox, ignoreSegmentation, tps, 
                TextUtil.getGroupIdByName("Enterprise"), "", false );
    }

    /**
     * Adds one option per visible group, with the group id as text for the value and the indent,
     * name and member count for the label; a null listbox adds nothing. Each visible level adds
     * five non-breaking-space entities of indent. The VIP test uses the cached vipGroupId, and
     * that group's subtree is still listed. Unlike the tree renderers, disabled subgroups are not
     * skipped.
     */
    public static void fillGroupListboxRecursive(wfwListbox listbox, 
    											boolean ignoreSegmentation, 
    											browserAllowedGaiData tps,
    											long groupId,
    											String groupIndent,
		                                        boolean ignoreVipGroup) {
 
    	boolean visible = true;	
    	
      	if ( listbox != null ) {			 
    	
      		if (ignoreSegmentation == false) {
    			if( tps.isGroupAllowed( groupId ) == false ) {
    				visible = false;
    			}
    		}

			if ( visible ) {

				if ( ignoreVipGroup && ( groupId == vipGroupId ) )
				{
					// A skipped group does not indent its children
					visible = false;
	                if ( logging.getInstance().pdebugReady() ) {
	                    logging.getInstance().pdebug(componentName, "buildGroupListbox", "Skip the VIP Group..." );
	                }
				}
				else
				{
					StringBuffer actionBuff = new StringBuffer();	
		   			actionBuff.append(groupIndent);
					actionBuff.append( TextUtil.getGroupName(groupId) );
					actionBuff.append(" (");
					actionBuff.append( TextUtil.getEntryCount( groupId ) );
					actionBuff.append(")");
	
					listbox.add( groupId + "", 
							     actionBuff.toString() );
				}

			}
 				
			// Now check for children
      		ReportRequest groupInfo;
			
          	ArrayList subGroups = DataManager.getInstance().getEntrySet().getSubGroups(groupId);
          	
          	// Sorting runs on the list that getSubGroups returned, so children appear in
          	// GroupSortOrder order in the listbox.
          	Collections.sort(subGroups, GroupSortOrder.comparator());
          	
          	Iterator iiter = subGroups.iterator();
			
          	while ( iiter.hasNext() ) {
				groupInfo = (ReportRequest)iiter.next();
	
				if ( visible ) {
					// Increment Indent at each recursion	
	   				fillGroupListboxRecursive(listbox, 
			   				ignoreSegmentation, 
							tps,
							groupInfo.getGroupId(), 
							groupIndent+"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;",
                            ignoreVipGroup);
          		}
				else {			
	   				fillGroupListboxRecursive(listbox, 
				   				ignoreSegmentation, 
								tps,
								groupInfo.getGroupId(), 
								groupIndent,
                                ignoreVipGroup );
				};		
			}
		}

		return;
    }


	/**
	 * Adds every member of an allowed group. The value percent-encodes backslash and apostrophe;
	 * the label escapes both with a backslash, replacing backslashes first so the backslash added
	 * before an apostrophe is not itself doubled. Example: name O'Neil gives value O%27Neil, and a
	 * label a'b becomes a\'b.
	 */
	public static void fillGroupMembers(wfwListbox listbox, 
										 boolean ignoreSegmentation, 
										 browserAllowedGaiData tps,
										 long groupId) {

		Stopwatch sw = new Stopwatch();
		
		if ( listbox != null ) {			
      		
      		if (ignoreSegmentation == true || tps.isGroupAllowed( groupId ) == true ) {
      				   			      				      					
      			ReportRequest dr;						
      			
				Iterator info = DataManager.getInstance().getEntrySet().getMembers(groupId).iterator();
				
				while ( info.hasNext() ) {
					
					dr = (ReportRequest)info.next();
					
					listbox.add( dr.getName().replace("\\", "%5C").replace("'", "%27"),  
							     dr.formatLabel(0).replace("\\", "\\\\").replace("'", "\\'") );
				}
  			
			}

		}
		
	
	}
	
	 
    /**
     * Performs the same visible-group walk as fillGroupListboxRecursive, but fills an
     * insertion-ordered map from group entry to indent string, so iteration follows pre-order with
     * sorted children. A group id with no entry is left out, and its children keep the parent's
     * indent, as with a skipped VIP group.
     */
    static public Map<ReportRequest, String> 
    buildGroupMap(boolean ignoreSegmentation, 
			  browserAllowedGaiData tps,
			  long groupId,
			  String groupIndent,
              boolean ignoreVipGroup) {

		String sMethodTag = "getGroupListbox";
		
    	Map<ReportRequest, String> map = new LinkedHashMap<>();
    	
      	boolean visible = true;	
    	
		if (ignoreSegmentation == false) {
			if( tps.isGroupAllowed( groupId ) == false ) {
				visible = false;
			}
		}
			
		if ( visible ) {

            if ( ignoreVipGroup && ( groupId == vipGroupId ) )
            {
                // A skipped group does not indent its children
                visible = false;
                if ( logging.getInstance().pdebugReady() ) {
                    logging.getInstance().pdebug(componentName, sMethodTag, "Skip the VIP Group..." );
                }
            }
            else
            {
            	
				ReportRequest record 
					= (ReportRequest) DataManager.getInstance().getEntrySet().getGroup( groupId );		
				
				if ( record != null ) {
					map.put( record, groupIndent );
				} else {
					visible = false;
				}
			
            }
			
		}
			
			 			
		// Now check for children
		
      	ArrayList subGroups = DataManager.getInstance().getEntrySet().getSubGroups(groupId);
      	
      	Collections.sort(subGroups, GroupSortOrder.comparator());
      						
      	Iterator subIter = subGroups.iterator();
      	ReportRequest childGroup;
      	
      	while ( subIter.hasNext() ) {
			childGroup = (ReportRequest)subIter.next();
	
			if ( visible ) {
				// Increment Indent at each recursion		   			
   				map.putAll( TextUtil.buildGroupMap(
								ignoreSegmentation, 
								tps,
								childGroup.getGroupId(), 
								groupIndent + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;", 
		                        ignoreVipGroup )
		                    );
   			} else {
				map.putAll(
					TextUtil.buildGroupMap(
						ignoreSegmentation, 
						tps,
						childGroup.getGroupId(), 
						groupIndent, 
                        ignoreVipGroup )
                    );
      		};
		}
		
      	return map;
      	
    }


	/**
	 * Names come in the order getMembers returns them.
	 */
	public static ArrayList<String> getMemberNames(long groupId) {

		ArrayList<String> names = new ArrayList<String>();

		Iterator k = DataManager.getInstance().getEntrySet().getMembers(groupId).iterator();
		while ( k.hasNext() ) {
			names.add( ((ReportRequest)k.next()).getName() );
		}
		
		return names;
	}
	
		
	/**
	 * Searches the group's subgroups, not its members, for an exact, case-sensitive name match,
	 * and returns the first one or null.
	 */
	public static ReportRequest findEntryInGroup(String entryKey, long groupId) {
		
		ReportRequest entry = null;
		
		Iterator j = DataManager.getInstance().getEntrySet().getSubGroups(groupId).iterator();
				
		ReportRequest matchEntry;
		
		while ( j.hasNext() ) 
		{
			matchEntry = (ReportRequest) j.next();			
			
			if( matchEntry.getName().equals(entryKey))
			{
				entry = matchEntry;
				
				break;
			}
		}

		return entry;
		
	}
	

	/**
	 * Stops at the first subgroup with this exact name.
	 */
	public static boolean isEntryInGroup(String entryKey, long groupId) {
		
		boolean isInGroup = false;
			
		ReportRequest matchEntry;
		Iterator j = DataManager.getInstance().getEntrySet().getSubGroups(groupId).iterator();
		while ( j.hasNext() && isInGroup == false) {
			matchEntry = (ReportRequest) j.next();			
			if( matchEntry.getName().equals(entryKey))
				isInGroup = true;
		}
				
		return isInGroup;
	
	}
	
	public static long getEntryIdInGroup(String entryKey, long groupId) {
		
		// When no subgroup has the name, the cached ungrouped id is returned.
		long entryId = getUngroupedGroupId();
		boolean found = false;
			
		ReportRequest matchEntry;
		Iterator j = DataManager.getInstance().getEntrySet().getSubGroups(groupId).iterator();
		while ( j.hasNext() && found == false) {
			matchEntry = (ReportRequest) j.next();			
			if( matchEntry.getName().equals(entryKey))
			{
				entryId = matchEntry.getGroupId();
				found = true;
			}
		}
				
		return entryId;
	
	}
		
	
	public static long getEnterpriseGroupId() {		
		return enterpriseGroupId;
	}
	
	public static String getEnterpriseGroupIdText() {
		return enterpriseGroupIdText;
	}
	
	public static String getEnterpriseGroupName() {
		return enterpriseGroupName;
	}
	
	/** The group id the lookups give when there is no group. */
	public static long getInvalidId() {
		return -1;
	}

	public static long getUngroupedGroupId() {		
		return ungroupedGroupId;
	}
	
	public static String getUngroupedGroupIdText() {		
		return ungroupedGroupIdText;
	}
	
	public static String getUngroupedGroupName() {
		return ungroupedGroupName;
	}
	
	public static long getVipGroupId() {		
		return vipGroupId;
	}

	public static String getVipGroupIdText() {			
		return vipGroupIdText;
	}
	
	public static String getVipGroupName() {
		return vipGroupName;
	}
	
	public static boolean hasEntryKey(String key) {
		return DataManager.getInstance().getEntrySet().getEntry(key) != null;
	}
	
	public static boolean hasGroup(long gid) {
		return DataManager.getInstance().getEntrySet().getGroup(gid) != null;
	}
	
	/** The entry (group or ID) with this id; null when there is none. */
	public static ReportRequest getEntryById(Long id) {
		// Linear scan by equals over all entries, groups included; a null id matches nothing.
		for (ReportRequest entry : DataManager.getInstance().getEntrySet().getAllEntries()) {
			if (entry.getId().equals(id)) {
				return entry;
			}
		}
		return null;
	}

	public static ReportRequest getEntryByKey(String key) {
		return DataManager.getInstance().getEntrySet().getEntry( key );
	}

	public static boolean isNameInGroup( String name, String groupIdText ) {
		// Long.parseLong throws NumberFormatException on non-numeric text. Subgroup names are
		// compared case-insensitively, so sales matches Sales, and every subgroup is checked.
		long groupId = Long.parseLong( groupIdText );
		boolean contains = false;
		List list = DataManager.getInstance().getEntrySet().getSubGroups(groupId);
        ReportRequest dd = null;
		for( Iterator i = list.iterator(); i.hasNext(); ) {
        	dd = (ReportRequest)i.next();
        	contains = contains || dd.getName().toLowerCase().equals(name.toLowerCase());
        }
		return contains;
	}
	
	public static ReportRequest getGroupEntry(long groupId) {
		return (ReportRequest) DataManager.getInstance().getEntrySet().getGroup( groupId );
	}


	/**
	 * True when any entry in the lineage the entry set gives for memberId has groupId as its group
	 * id; isUserRequested passes a user's group id as memberId and each requested group id as
	 * groupId.
	 */
	public static boolean hasMemberWithId(long memberId, long groupId) {
		
		boolean hasMember = false;

		Iterator i = DataManager.getInstance().getEntrySet().getGroupLineage( memberId ).iterator();
		
		ReportRequest member;
		
		while( i.hasNext() && hasMember == false) {
			member = (ReportRequest) i.next();				
			hasMember = (member.getGroupId() == groupId);			
		}
				
		return hasMember;
	}
	
	public static boolean isUserRequested(String key, String entry, String entryType) {		
		return isUserRequested(key,entry,entryType,false);
	}
	
	/**
	 * Example: when entryType equals the all label, entry goes into the id list, such as a group
	 * id "5"; any other entryType is itself put into the prefix list, such as jdoe or *doe.
	 */
	public static boolean isUserRequested(String key, String entry, String entryType, boolean ignoreVip)
	{
		ArrayList list1 = new ArrayList();
		ArrayList list2 = new ArrayList();
		
		if ( entryType.equals(ReportConstants.getAllLabel()) ) {
			list1.add(entry);
		} else {
			list2.add(entryType);
		}
		
		return isUserRequested(key,list1,list2,ignoreVip);
	}
	
	public static boolean isUserRequested(String key, List<String> idEntries, List<String> prefixEntries)
	{
		return isUserRequested(key, idEntries, prefixEntries, false);
	}
	
	/**
	 * The checks run in order, and the first that applies decides. A VIP user is refused unless
	 * ignoreVip is set. The enterprise id text in idEntries accepts all, and so does the key
	 * listed verbatim in prefixEntries or the user's group id listed in idEntries. Next, each
	 * listed group is tested with hasMemberWithId. Finally, prefixes that start or end with an
	 * asterisk are matched with isKeyMatch.
	 */
	public static boolean isUserRequested(String key, List<String> idEntries, List<String> prefixEntries, boolean ignoreVip)
	{
		boolean shouldAdd = false;

		ReportRequest uData 
			= (ReportRequest) DataManager.getInstance().getEntrySet().getEntry( key );

		long uGrpId = -1;
		
		if ( uData != null ) {
			uGrpId = uData.getParentGroupId();
		} else {
			// An unknown key is treated as a member of the cached ungrouped group.
			uGrpId = TextUtil.getUngroupedGroupId();
		}

		
		if ( !ignoreVip && uGrpId == TextUtil.getVipGroupId() ) {
			if ( logging.getInstance().pmedReady() ) {
				logging.getInstance().pmed(
						componentName, 
						"isUserRequested2", 
						"VIP User, DO " +
						"NOT ADD(" + key + "), listed as (" + uData.getName() +
						")" 
					);
			}
			shouldAdd = false;
		} else if ( idEntries.contains( TextUtil.getEnterpriseGroupIdText() ) ) {
			// is in enterprise
			shouldAdd = true;			
		} else if ( prefixEntries.contains( key ) ) {
			// key is listed directly
			shouldAdd = true;
		} else if ( idEntries.contains( "" + uGrpId ) ) {
			// is directly specified in list
			shouldAdd = true;			
		} else {
		
			Iterator iter = idEntries.iterator();
			
			while ( shouldAdd == false && iter.hasNext() ) {
				
				// Example: with idEntries ["5"], a user in group 7 whose lineage includes group 5
				// is accepted.
				long gId = (long) NumberUtil.parseLong( -1, (String)iter.next() );
					
				if ( TextUtil.hasMemberWithId( uGrpId, gId ) == true ) {
					shouldAdd = true;
				}
			}
					
			iter = prefixEntries.iterator();
			
			while ( shouldAdd == false && iter.hasNext() ) {
				
				String prefix = (String)iter.next();
				
				// Plain prefixes were already tried by the exact prefixEntries.contains check, so
				// only wildcard ones reach isKeyMatch.
				if( !isWildcardPattern(prefix))
					continue;
				
				if( DataManager.getInstance().getEntrySet().isKeyMatch(prefix, key) ) {
					shouldAdd = true;
				}
			}

		}		
		
		return shouldAdd;
		
	}
	
	/**
	 * Example: leaf 9 with parent 4, whose parent is the enterprise group 1, gives "1", "4", "9";
	 * leaf 1 gives just "1". If a parent lookup returns -1 early, the enterprise text is still put
	 * first.
	 */
	public static Iterator getAncestorIterator(long leafGroup) {
	
		List ancestors = new ArrayList();
		
		ancestors.add("" + leafGroup);
		
		long eGroupId = getEnterpriseGroupId();
		String eGroupText = getEnterpriseGroupIdText();
		
		// Start at the leaf and move rootward
		long targetGroup = leafGroup;	

		if ( targetGroup != eGroupId ) {
			targetGroup = getParentGroupId(targetGroup);
			while ( 
					targetGroup != -1 
					&& targetGroup != eGroupId
			) {
				ancestors.add("" + targetGroup);
				targetGroup = getParentGroupId(targetGroup);
			}
				
			ancestors.add(eGroupText);			
		}
		
		Collections.reverse(ancestors);	
		
		return ancestors.iterator();
	
	}
	
	
	/**
	 * The list ends with the key itself, not a group id. Example: key jdoe in group 4 under
	 * enterprise 1 gives "1", "4", "jdoe"; a key whose group is the enterprise group gives "1",
	 * "jdoe".
	 */
	public static Iterator getAncestorIteratorForKey(String entryKey) {
		
		List ancestors = new ArrayList();
		
		ancestors.add("" + entryKey);
		
		long eGroupId = getEnterpriseGroupId();
		String eGroupText = getEnterpriseGroupIdText();
		
		// Start at the leaf and move rootward
		long targetGroup = getGroupIdOrDefault(entryKey);
		
		while( true ) {
			if ( !(targetGroup != -1 && targetGroup != eGroupId) ) {
				break;
			}
			ancestors.add("" + targetGroup);
			targetGroup = getParentGroupId(targetGroup);
		}

		ancestors.add(eGroupText);			
			
		Collections.reverse(ancestors);	

		return ancestors.iterator();
	
	}
	
	/*
	 *  A string representation of the group leaf and its ancestors
	 *  separated by a " - " marker 
	 *  ex.  "parent group - child group - leaf group"
	 */
	public static String getGroupPathForKey(String entryKey) {
		Long gid = new Long(NumberUtil.parseLong(0, entryKey));
		return getGroupPath(gid);
	}
	/**
	 * Names the leaf's ancestors below the enterprise group, root first, each followed by " - ",
	 * then the leaf's own name, so the enterprise name appears only when it is the leaf. Example:
	 * leaf Sales under East under Enterprise gives "East - Sales"; an unknown leaf gives "None".
	 */
	public static String getGroupPath(Long leafId) {

		StringBuffer path = new StringBuffer();
		
		List ancestors = new ArrayList();
		
		// Start at the leaf and move rootward
		long targetGroup = getParentGroupId(leafId.longValue());
		long eGroupId = getEnterpriseGroupId();
		while( true ) {
			
			if ( !(targetGroup != -1 && targetGroup != eGroupId) ) {
				break;
			}

			ancestors.add(getGroupName(targetGroup));	

			targetGroup = getParentGroupId(targetGroup);
		}
					
		Collections.reverse(ancestors);	

		Iterator ii = ancestors.iterator();
		
		while( ii.hasNext() ) {
			path.append( (String) ii.next() );
			path.append(" - ");
		}
		
		path.append( getGroupName(leafId.longValue()) );
		
		return path.toString();
	}
	

	/**
	 * Unlike getGroupPath, the cached enterprise name always comes first, and the key's own group,
	 * from getGroupIdOrDefault, comes last. Example: a key in Sales under East gives Enterprise,
	 * East, Sales.
	 */
	public static List<String> getGroupPathList(String entryKey) {

		List<String> ancestors = new ArrayList<String>();
		
		long eGroupId = getEnterpriseGroupId();
		
		// Start at the leaf and move rootward
		long targetGroup = getGroupIdOrDefault(entryKey);
		
		while ( true ) {			
			
			if ( !(targetGroup != -1 && targetGroup != eGroupId) ) {
				break;
			}

			ancestors.add(getGroupName(targetGroup));	

			targetGroup = getParentGroupId(targetGroup);
		}
					
		ancestors.add(getEnterpriseGroupName());

		Collections.reverse(ancestors);	

		return ancestors;
		
	
	}
	

	/**
	 * Example: *doe and jd* are wildcards; j*e and the empty string are not.
	 */
	public static boolean isWildcardPattern(String key) {
		return key.startsWith("*") || key.endsWith("*");	
	}

	// Wrapper for the entry set's key match
	public static boolean isKeyMatch(String key1, String key2) {
		return DataManager.getInstance().getEntrySet().isKeyMatch(key1, key2);
	}	
	
	/**
	 * Consumes the iterator, whose elements must be Strings, and keeps the matches in iteration
	 * order.
	 */
	public static ArrayList filterMatchingKeys(String pattern, Iterator i) {
		
		ArrayList keys = new ArrayList();
		
		String key;
		
		while( i.hasNext() ) {
			
			key = (String)i.next();
			
			if ( DataManager.getInstance().getEntrySet().isKeyMatch(pattern, key) ) {
				keys.add(key);
			}
		}
		
		return keys;
	}

	static public ArrayList getSubEntries(long keyId) {
		return DataManager.getInstance().getEntrySet().getSubEntries(keyId);		
	}

	// The current revision of the DataManager data
	static public synchronized long getRevision() {
		return DataManager.getInstance().getRevision();
	}

}
