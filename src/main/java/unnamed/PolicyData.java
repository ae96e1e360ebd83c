package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * The fields a policy page posted; a field that was not posted reads "EMPTY".
 */
public class PolicyData {

	private final Map<String, String> parameters = new HashMap<String, String>();

	public void setParameter(String name, String value) {
		parameters.put(name, value);
	}

	public String getParameter(String name) {
		String value = parameters.get(name);
		return (value == null) ? "EMPTY" : value;
	}

	public String getOriginalName() {
		return getParameter("OriginalName");
	}

	public String getNewName() {
		return getParameter("NewName");
	}

	public String getMaxIds() {
		return getParameter("MaxIds");
	}

	/** The page that shows a log file's data, and the names of its fields. */
	public String baseUrl() {
		return "/logfiles.php";
	}

	public String logfileKey() {
		return "Logfile";
	}

	public String typeKey() {
		return "Type";
	}

	public String enabledKey() {
		return "Enabled";
	}

	/** True when the page asked to delete the policy ("Task" is "delete"). */
	public boolean isDeleteRequested() {
		return getParameter("Task").equalsIgnoreCase("delete");
	}
}
