package wc.utils.ad;

import java.util.ArrayList;
import java.util.List;

import unnamed.NumberUtil;

/**
 * One directory server of the groups-and-IDs import, as read from &lt;db&gt;/ldap.xml: where and
 * how to connect, where to search, and how the users found are grouped.
 */
public class adConfigurationData {

	private String serverName = null;
	private int port = 389;
	private String authenticationMethod = null;
	private String login = null;
	private String password = null;
	private String alias = null;
	private boolean usePagedResults = false;
	private String namingContext = "Root";
	private String subgroupFilter = null;
	private String groupingString = "";
	private boolean useUngrouped = false;
	private boolean usePolicyNameResolution = false;
	private List<String> useGroups = new ArrayList<String>();

	public String serverNameGet() {
		return serverName;
	}

	public void serverNameSet(String serverName) {
		this.serverName = serverName;
	}

	public int portGet() {
		return port;
	}

	public void portSet(String port) {
		this.port = NumberUtil.parseInt(389, port);
	}

	public String authenticationMethodGet() {
		return authenticationMethod;
	}

	public void authenticationMethodSet(String authenticationMethod) {
		this.authenticationMethod = authenticationMethod;
	}

	public String loginGet() {
		return login;
	}

	public void loginSet(String login) {
		this.login = login;
	}

	public String passwordGet() {
		return password;
	}

	public void passwordSet(String password) {
		this.password = password;
	}

	/** The name the server is shown by; the server name when none is set. */
	public String aliasGet() {
		return (alias == null) ? serverName : alias;
	}

	public void aliasSet(String alias) {
		this.alias = alias;
	}

	public boolean usePagedResultsGet() {
		return usePagedResults;
	}

	public void usePagedResultsSet(String usePagedResults) {
		this.usePagedResults = Boolean.parseBoolean(usePagedResults);
	}

	/** The base DN of the searches; "Root" for the root of the directory. */
	public String namingContextGet() {
		return namingContext;
	}

	public void namingContextSet(String namingContext) {
		this.namingContext = namingContext;
	}

	/** Text a group's memberOf must contain to be taken as its parent; null for the first one. */
	public String subgroupFilterGet() {
		return subgroupFilter;
	}

	public void subgroupFilterSet(String subgroupFilter) {
		this.subgroupFilter = subgroupFilter;
	}

	/** How users are grouped: "ou", "department", "company", "permission group", else ungrouped. */
	public String groupingStringGet() {
		return groupingString;
	}

	public void groupingStringSet(String groupingString) {
		this.groupingString = groupingString;
	}

	public boolean useUngroupedGet() {
		return useUngrouped;
	}

	public void useUngroupedSet(String useUngrouped) {
		this.useUngrouped = Boolean.parseBoolean(useUngrouped);
	}

	public boolean usePolicyNameResolutionGet() {
		return usePolicyNameResolution;
	}

	public void usePolicyNameResolutionSet(String usePolicyNameResolution) {
		this.usePolicyNameResolution = Boolean.parseBoolean(usePolicyNameResolution);
	}

	/** The groups to import; none selected means all (adManager.useAllGroups). */
	public List<String> useGroupsGet() {
		return useGroups;
	}

	public void useGroupsAdd(String group) {
		useGroups.add(group);
	}

	/** The group maps are needed to group by permission group and to resolve policy names. */
	public boolean needGroupMapping() {
		return groupingString.equalsIgnoreCase("permission group") || usePolicyNameResolution;
	}
}
