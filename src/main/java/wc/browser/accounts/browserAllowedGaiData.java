package wc.browser.accounts;

import java.util.HashSet;
import java.util.Set;

/**
 * The groups an account may see, by group id text. A group is allowed only when it is listed
 * itself; being under a listed group does not allow it.
 */
public class browserAllowedGaiData
{
	private final Set<String> groups = new HashSet<String>();

	public void addGroup(String groupId)
	{
		groups.add(groupId.trim());
	}

	public boolean isGroupAllowed(long groupId)
	{
		return groups.contains("" + groupId);
	}
}
