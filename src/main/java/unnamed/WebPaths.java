package unnamed;

/**
 * Paths of the web pages and the menu of the old help pages.
 */
public class WebPaths {

	public static String helpDir = "/help/";
	public static String systemInfoDir = "systeminformation/";
	public static String systemInfoHelp = helpDir + systemInfoDir + "index.html";

	/** The link to a page of the web server: the path from its root. */
	public static String url(String path) {
		return path.startsWith("/") ? path : "/" + path;
	}

	/** The menu for an account type: administrators (0) also get the administration pages. */
	public String menuGet(int accountType) {
		StringBuffer menu = new StringBuffer("<DIV CLASS=\"menu\">");
		menu.append("<A HREF=\"").append(url("/reports/viewer/request.php")).append("\">Reports</A> ");
		if (accountType == 0) {
			menu.append("<A HREF=\"").append(url("/administration/jobqueue/index.php")).append("\">Administration</A> ");
		}
		menu.append("<A HREF=\"").append(url(helpDir + systemInfoDir + "systemstatus.php")).append("\">Help</A>");
		return menu.append("</DIV>").toString();
	}
}
