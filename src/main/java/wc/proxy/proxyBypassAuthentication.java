package wc.proxy;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import unnamed.Comparators;
import unnamed.FileUtil;
import unnamed.ProxyBypassEntry;
import wc.utils.logging.logging;
import wc.utils.utilProductPaths;

/**
 * The sites and user agents that pass the proxy without authentication: the configured
 * entries, and the concerned ones (sites seen to have trouble with it) an administrator may
 * upgrade. Kept in db/proxybypass.xml; loaded when the instance is made.
 */
public final class proxyBypassAuthentication {

	private static final String logName = "proxyBypassAuthentication";

	private static proxyBypassAuthentication instance = null;

	private final List<ProxyBypassEntry> configured = new ArrayList<ProxyBypassEntry>();
	private final List<ProxyBypassEntry> concerned = new ArrayList<ProxyBypassEntry>();

	public static synchronized proxyBypassAuthentication getInstance() {
		if (instance == null) {
			instance = new proxyBypassAuthentication();
			instance.load();
		}
		return instance;
	}

	private static String getPath() {
		return utilProductPaths.createDbPath("proxybypass.xml");
	}

	/**
	 * Reads both lists from the file; a missing file leaves them empty.
	 */
	public synchronized void load() {
		configured.clear();
		concerned.clear();
		File file = new File(getPath());
		if (!file.exists()) {
			return;
		}
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
			read(root, "configured", configured);
			read(root, "concerned", concerned);
		} catch (Exception e) {
			if (logging.getInstance().perrReady())
				logging.getInstance().perr(logName, "load", "ERROR: reading (" + file + ") -> " + e);
		}
	}

	/** The entries of the named list: each &lt;entry&gt; holds &lt;set name="value"/&gt; items. */
	private static void read(Element root, String listName, List<ProxyBypassEntry> list) {
		NodeList lists = root.getElementsByTagName(listName);
		NodeList entries = (lists.getLength() > 0) ? ((Element) lists.item(0)).getElementsByTagName("entry") : lists;
		for (int i = 0; i < entries.getLength(); i++) {
			NodeList sets = ((Element) entries.item(i)).getElementsByTagName("set");
			String url = null;
			String userAgent = null;
			int reason = 0;
			boolean disabled = false;
			boolean deletable = true;
			for (int j = 0; j < sets.getLength(); j++) {
				Element set = (Element) sets.item(j);
				if (set.hasAttribute("url")) {
					url = set.getAttribute("url");
				} else if (set.hasAttribute("useragent")) {
					userAgent = set.getAttribute("useragent");
				} else if (set.hasAttribute("reason")) {
					reason = Integer.parseInt(set.getAttribute("reason"));
				} else if (set.hasAttribute("disabled")) {
					disabled = Boolean.parseBoolean(set.getAttribute("disabled"));
				} else if (set.hasAttribute("deletable")) {
					deletable = Boolean.parseBoolean(set.getAttribute("deletable"));
				}
			}
			ProxyBypassEntry read = new ProxyBypassEntry(url, userAgent);
			read.setReasonOrdinal(reason);
			read.setDisabled(disabled);
			read.setDeletable(deletable);
			list.add(read);
		}
	}

	public synchronized boolean toDisk() {
		StringBuffer xml = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<bypass>\n");
		write(xml, "configured", configured);
		write(xml, "concerned", concerned);
		xml.append("</bypass>\n");
		return new FileUtil().writeFile(getPath(), xml, true);
	}

	private static void write(StringBuffer xml, String listName, List<ProxyBypassEntry> list) {
		xml.append("\t<").append(listName).append(">\n");
		for (ProxyBypassEntry entry : list) {
			xml.append(entry.toXmlIndented("\t\t")).append("\n");
		}
		xml.append("\t</").append(listName).append(">\n");
	}

	/**
	 * Whether a configured entry lets the request pass without authentication: its URL pattern
	 * matches the host or the domain and its user agent pattern the user agent.
	 */
	public synchronized boolean check(String host, String domain, String userAgent) {
		for (ProxyBypassEntry entry : configured) {
			if (entry.matchRequest(host, domain, userAgent)) {
				return true;
			}
		}
		return false;
	}

	/** The host and user agent authenticated: they are no concern any more. */
	public synchronized void concernedClear(String host, String userAgent) {
		concerned.remove(new ProxyBypassEntry(host, userAgent));
	}

	/** Notes a site that had trouble with authentication, or counts it again. */
	public synchronized void concernedAdd(String site, String userAgent, ProxyBypassEntry.BypassReason reason) {
		ProxyBypassEntry entry = new ProxyBypassEntry(site, userAgent);
		int at = concerned.indexOf(entry);
		if (at < 0) {
			entry.setReason(reason);
			concerned.add(entry);
		} else {
			entry = concerned.get(at);
		}
		entry.recordHit();
	}

	/** Strict login names: the entries that came with the list are turned off; else on. */
	public synchronized void updateStatus(boolean strict) {
		for (ProxyBypassEntry entry : configured) {
			if (entry.getReasonOrdinal() == ProxyBypassEntry.BypassReason.LIST.ordinal()) {
				entry.setDisabled(strict);
			}
		}
	}

	/** Moves a concerned entry to the configured ones. */
	public synchronized void upgradeConcern(int id) {
		ProxyBypassEntry entry = find(concerned, id);
		if (entry != null) {
			concerned.remove(entry);
			if (!configured.contains(entry)) {
				configured.add(entry);
			}
		}
	}

	public synchronized void toggle(int id) {
		ProxyBypassEntry entry = find(configured, id);
		if (entry != null) {
			entry.setDisabled(!entry.isDisabled());
		}
	}

	/** Deletes a deletable entry from either list. */
	public synchronized void delete(int id) {
		for (List<ProxyBypassEntry> list : List.of(configured, concerned)) {
			ProxyBypassEntry entry = find(list, id);
			if (entry != null && entry.isDeletable()) {
				list.remove(entry);
			}
		}
	}

	/**
	 * Sets the patterns of a configured entry, or adds a user entry when the id names none.
	 */
	public synchronized void editConfigured(int id, String url, String userAgent) {
		ProxyBypassEntry entry = new ProxyBypassEntry(url, userAgent);
		ProxyBypassEntry old = find(configured, id);
		if (old != null) {
			entry.setReasonOrdinal(old.getReasonOrdinal());
			entry.setDisabled(old.isDisabled());
			entry.setDeletable(old.isDeletable());
			configured.set(configured.indexOf(old), entry);
		} else if (!configured.contains(entry)) {
			entry.setReason(ProxyBypassEntry.BypassReason.USER);
			configured.add(entry);
		}
	}

	public synchronized void clearConcern() {
		concerned.clear();
	}

	/** The configured entries, the most recently used first. */
	public synchronized List<ProxyBypassEntry> getSortedConfiguredEntries() {
		List<ProxyBypassEntry> list = new ArrayList<ProxyBypassEntry>(configured);
		Collections.sort(list, Comparators.descendingByLastTime());
		return list;
	}

	/** The concerned entries, the most often seen first. */
	public synchronized List<ProxyBypassEntry> getSortedConcernedEntries() {
		List<ProxyBypassEntry> list = new ArrayList<ProxyBypassEntry>(concerned);
		Collections.sort(list, Comparators.descendingByCount());
		return list;
	}

	private static ProxyBypassEntry find(List<ProxyBypassEntry> list, int id) {
		for (ProxyBypassEntry entry : list) {
			if (entry.getId() == id) {
				return entry;
			}
		}
		return null;
	}
}
