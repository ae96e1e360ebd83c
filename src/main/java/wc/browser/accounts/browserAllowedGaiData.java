package wc.browser.accounts;

import java.util.HashSet;
import java.util.Set;

import unnamed.StringUtil;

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

	public void groupAdd(String groupId)
	{
		addGroup(groupId);
	}

	public boolean isEmpty()
	{
		return groups.isEmpty();
	}

	/** The groups as &lt;add group="id"/&gt; lines, which XmlConfigReader2 reads back through groupAdd. */
	public String toXml(String indent)
	{
		StringBuffer sb = new StringBuffer();
		for (String group : groups)
		{
			sb.append(indent).append("<add group=\"").append(StringUtil.xmlEscape(group)).append("\"/>\n");
		}
		return sb.toString();
	}

	public boolean isGroupAllowed(long groupId)
	{
		return groups.contains("" + groupId);
	}
}
