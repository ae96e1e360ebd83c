package wc.utils.array;

/**
 * One member of the array (another instance of this server) as <db>/arrays.xml names it: unique
 * name, web server and port, whether it is the primary and whether it is this box.
 */
public class arrayData {

	private String uniqueName = "";
	private String server = "127.0.0.1";
	private int port = 80;
	private boolean primary = false;
	private boolean local = false;
	// what this box last learned of the member: 0 ok, 1 warning, 2 error, and why
	private int status = 0;
	private String statusDescription = "";

	public String uniqueNameGet() {
		return uniqueName;
	}

	public void uniqueNameSet(String value) {
		uniqueName = value;
	}

	/** The unique name as a file or folder name: other than letters, digits, '.', '-' become '_'. */
	public String uniquePathNameGet() {
		return uniqueName.replaceAll("[^A-Za-z0-9.-]", "_");
	}

	public String serverGet() {
		return server;
	}

	public void serverSet(String value) {
		server = value;
	}

	public int portGet() {
		return port;
	}

	public void portSet(String value) {
		port = Integer.parseInt(value.trim());
	}

	public boolean isPrimary() {
		return primary;
	}

	public void primarySet(String value) {
		primary = Boolean.parseBoolean(value);
	}

	public boolean isLocal() {
		return local;
	}

	public void localSet(String value) {
		local = Boolean.parseBoolean(value);
	}

	public int statusGet() {
		return status;
	}

	public void statusSet(String value) {
		status = Integer.parseInt(value.trim());
	}

	public String statusDescriptionGet() {
		return statusDescription;
	}

	public void statusDescriptionSet(String value) {
		statusDescription = value;
	}

	@Override
	public String toString() {
		return uniqueName + "(" + server + ":" + port + (primary ? ", primary" : "") + ")";
	}
}
