/*
 * Keeps the single in-memory set of plugin configurations and persists it to plugins.xml in the
 * plugin directory. reload rebuilds the set from that file through PluginXmlReader. It drops
 * entries for the retired list class and adds the default plugins when no custom-category plugin
 * is present. Lifecycle methods start, restart or shut down every entry, and query methods either
 * combine results from all plugins or stop at the first plugin whose categories contain a given
 * Category. The set's sort order therefore decides which plugin answers. Every structural change
 * rewrites the whole file through save.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import wc.utils.list.customCategoryPlugin;
import wc.utils.list.pluginCfgData;
import wc.utils.list.standardListPluginV6;
import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;
import wc.utils.utilProductPaths;

/**
 * PluginRegistry is the manager/repository of pluginCfgData, known as "plugin"s
 */
public class PluginRegistry {

	private static final String LOG_SOURCE = "listInterface";

	/**
	 * Created eagerly with an empty set; nothing is loaded until reload is called.
	 */
	private static PluginRegistry instance = new PluginRegistry();

	/**
	 * Set of all loaded plugins
	 */
	private Set<pluginCfgData> plugins = null;

	public static PluginRegistry getInstance() {
		return instance;
	}

	private PluginRegistry() {
		plugins = new TreeSet<>();
	}

	/**
	 * Replaces the set outright, so previously held entries are dropped without shutdown being
	 * called on them.
	 */
	public void reload() {

		//
		// Initialize the data structures
		//
		plugins = new TreeSet<>();

		try {

			//
			// Read in the plugin XML definitions
			//
			if (new File(utilProductPaths.createPluginPath("plugins.xml")).exists()) {

				PluginXmlReader pxr = new PluginXmlReader(utilProductPaths.createPluginPath("plugins.xml"));
				pxr.parse();
				this.plugins.addAll(pxr.getPlugins());

				boolean isCategist = false;
				pluginCfgData bob;
				// At most one retired entry is handled per reload. Its list file is deleted and
				// removePlugin takes it out of the set and saves. The loop must stop right after
				// that removal, because continuing with this iterator after changing the set
				// throws ConcurrentModificationException.
				Iterator iter = plugins.iterator();
				while (iter.hasNext()) {
					bob = (pluginCfgData) iter.next();

					if (bob.pluginClassNameGet().equals("wc.utils.list.standardListPlugin")) {
						// Plugin V5 is no longer supported
						loggingEvent.system("found old v5 list. remove it in favor of new v6 list.");
						new File(bob.listFilenameGet()).delete();
						this.removePlugin(bob.pluginGet().getPluginName());
						break;
					} else if (bob.pluginClassNameGet().equals("wc.utils.list.customCategoryPlugin")) {
						isCategist = true;
					}

				}

				// The scan also stops at a retired entry, so a custom-category plugin sorted after
				// it goes unseen. Defaults are then offered again, and registerPlugin refuses any
				// default whose order matches an existing entry.
				if (!isCategist) {
					//
					// automatically add this registration..
					//
					this.addDefaultPlugins();
					this.save();
				}

			} else {
				// A missing file is not fatal: the defaults are registered, and save creates the
				// file.
				if (logging.getInstance().perrReady()) {
					logging.getInstance().perr(LOG_SOURCE, "init", "ERROR: Plugin XML file (" + utilProductPaths.createPluginPath("plugins.xml") + ") is MISSING!");
				}

				//
				// automatically add this registration..
				//
				addDefaultPlugins();
				this.save();

			}

		} catch (Exception bxcpt) {
			// Parse and file errors are only logged, and the set keeps whatever was added before
			// the failure.
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perr(LOG_SOURCE, "init", "ERROR: Exception (" + bxcpt + ")");
			}

			if (logging.getInstance().perrReady()) {
				logging.getInstance().perrStackTrace(LOG_SOURCE, "init", bxcpt);
			}

		}

	}

	/**
	 * Registers the standard list plugin with order "2" and the custom-category plugin with order
	 * "0". Each registerPlugin call saves, so the file is written once per accepted default, plus
	 * the save the caller makes afterwards.
	 */
	private void addDefaultPlugins() {

		//
		// standard list
		//
		pluginCfgData pz = new pluginCfgData();
		pz.addListFileToClasspathSet("true");
		pz.useOnlyPositiveSet("false");
		pz.listFilenameSet(utilProductPaths.createPluginPath("vendor.war"));
		pz.pluginClassNameSet("wc.utils.list.standardListPluginV6");
		pz.pluginSet(new standardListPluginV6());
		pz.remoteUrlSet("http://downloads.vendor.example/release/wavelist/v6/standard/vendor.war");
		pz.remoteFtpSet("/release/wavelist/v6/standard/");
		pz.orderSet("2");
		registerPlugin(pz);

		//
		// custom/built-in category
		//
		pluginCfgData pcf = new pluginCfgData();

		pcf.listFilenameSet(utilProductPaths.getCustomCategoriesDirectory());
		pcf.pluginSet(new customCategoryPlugin());
		// The class name comes from the plugin instance, so it matches the string reload checks to
		// detect an existing custom-category plugin.
		pcf.pluginClassNameSet(pcf.pluginGet().getClass().getName());
		pcf.orderSet("0");
		pcf.addListFileToClasspathSet("false");
		pcf.useOnlyPositiveSet("false");
		pcf.downloadTimeSet("0");
		pcf.disabledSet("false");
		pcf.useListCacheSet("false");
		registerPlugin(pcf);
	}

	/**
	 * Every entry is started even after one fails, and disabledGet is not consulted. The result is
	 * the AND of all startup results, and an empty set yields true.
	 */
	public boolean startAll() {
		pluginCfgData pcd;

		boolean ret = true;
		Iterator iter = plugins.iterator();
		while (iter.hasNext()) {
			pcd = (pluginCfgData) iter.next();
			pcd.initializedSet(pcd.pluginGet().startup(pcd.listFilenameGet(), pcd.useOnlyPositiveGet()));
			ret &= pcd.initializedGet();
		}

		return ret;
	}

	/**
	 * This will refresh data from all plugins
	 */
	public boolean refresh() {
		pluginCfgData pcd;

		boolean ret = true;

		if (logging.getInstance().pmedReady()) {
			logging.getInstance().pmed(LOG_SOURCE, "refresh", "BEGIN...");
		}

		Iterator iter = plugins.iterator();
		while (iter.hasNext()) {
			pcd = (pluginCfgData) iter.next();
			// Each plugin is shut down before being started again, so its list is reloaded from
			// listFilenameGet. The shutdown result is ignored, and only startup results feed ret.
			pcd.pluginGet().shutdown();
			pcd.initializedSet(pcd.pluginGet().startup(pcd.listFilenameGet(), pcd.useOnlyPositiveGet()));
			ret &= pcd.initializedGet();
		}

		if (logging.getInstance().pmedReady()) {
			logging.getInstance().pmed(LOG_SOURCE, "refresh", "END.");
		}

		return ret;

	}

	/**
	 * Updates the list of every plugin with the given name.
	 */
	public boolean updatePlugin(String pluginName, String serialNumber) {
		pluginCfgData pcd;

		boolean ret = true;

		Iterator iter = plugins.iterator();
		while (iter.hasNext()) {
			pcd = (pluginCfgData) iter.next();
			if (pcd.pluginGet().getPluginName().equals(pluginName)) {
				// Every entry with the matching name is updated. The result is the AND of their
				// update results and is true when no name matches.
				ret &= pcd.pluginGet().update(serialNumber, pcd.listFilenameGet());
			}
		}

		return ret;
	}

	public void loadCategoryNames2() {
		pluginCfgData pcd;
		Iterator iter = plugins.iterator();
		while (iter.hasNext()) {
			pcd = (pluginCfgData) iter.next();
			pcd.pluginGet().loadCategoryNames();
		}
	}

	/**
	 * Unload downloaded lists.
	 */
	public boolean shutdown2() {
		pluginCfgData pcd;

		boolean ret = true;

		if (logging.getInstance().pmedReady()) {
			logging.getInstance().pmed(LOG_SOURCE, "shutdown", "BEGIN...");
		}

		Iterator iter = plugins.iterator();
		while (iter.hasNext()) {
			pcd = (pluginCfgData) iter.next();
			// Keeps going after a failed shutdown. initializedGet is not reset, so entries still
			// read as initialized afterwards.
			ret &= pcd.pluginGet().shutdown();
		}

		if (logging.getInstance().pmedReady()) {
			logging.getInstance().pmed(LOG_SOURCE, "shutdown", "END.");
		}

		return ret;
	}

	/**
	 * Returns the first entry in set order whose plugin name matches, or null. removePlugin,
	 * disablePlugin and enablePlugin act only on that entry.
	 */
	public pluginCfgData getPluginConfig(String pluginName) {
		pluginCfgData pcd;
		pluginCfgData ret = null;

		Iterator iter = plugins.iterator();
		while (iter.hasNext()) {
			pcd = (pluginCfgData) iter.next();

			if (pcd.pluginGet().getPluginName().equals(pluginName)) {
				ret = pcd;
				break;
			}
		}

		return ret;
	}

	public Iterator<pluginCfgData> iterator2() {
		// The view blocks remove(), but it is backed by the current set object; after reload the
		// iterator still walks the old set.
		return Collections.unmodifiableSet(plugins).iterator();
	}

	/**
	 * Uninitialized entries are skipped, and null answers are logged and skipped. The first
	 * resolved category wins. If A returns an unresolved category and B a resolved one, B's is
	 * returned. If every answer is unresolved, the last one is returned, and null is returned only
	 * when no plugin gave a non-null answer.
	 */
	public Category getCategory2(String categoryName) {

		pluginCfgData pcd;
		Category cat = null;

		CategoryKey catKey = new CategoryKey(categoryName);

		Iterator iter = plugins.iterator();
		while (iter.hasNext()) {
			pcd = (pluginCfgData) iter.next();

			if (!pcd.initializedGet()) {
				continue;
			}

			Category found = pcd.pluginGet().getCategory(catKey);
			if (found == null) {
				loggingEvent.listError("ERROR: list (" + pcd.pluginClassNameGet() + ") returned null for (" + categoryName + ")");
				continue;
			}
			cat = found;

			if (!cat.isUnresolved()) {
				break;
			}
		}

		return cat;
	}

	public Set<Category> getAllCategories() {

		pluginCfgData pcd;

		// A LinkedHashSet keeps plugins' categories in set order and drops any category already
		// contributed by an earlier plugin.
		Set ret = new LinkedHashSet();

		Iterator iter = plugins.iterator();
		while (iter.hasNext()) {
			pcd = (pluginCfgData) iter.next();

			ret.addAll(pcd.pluginGet().getCategories());
		}

		return ret;
	}

	public String getPluginNameForCategory(Category cat) {
		pluginCfgData pcd;
		// Returned when no plugin lists the category.
		String name = "NONE";

		Iterator iter = plugins.iterator();
		while (iter.hasNext()) {
			pcd = (pluginCfgData) iter.next();

			if (pcd.pluginGet().getCategories().contains(cat)) {
				name = pcd.pluginGet().getPluginName();
				break;
			}
		}

		return name;
	}

	public ArrayList<String> getTestUrls2() {

		pluginCfgData pcd;
		// URLs from all plugins are concatenated, and duplicates are kept.
		ArrayList ret = new ArrayList();

		Iterator iter = plugins.iterator();
		while (iter.hasNext()) {
			pcd = (pluginCfgData) iter.next();
			ret.addAll(pcd.pluginGet().getTestUrls());
		}

		return ret;
	}

	public List<String> getSupplementalUrls(Category cat) {
		pluginCfgData pcd;
		ArrayList ret = new ArrayList();

		Iterator iter = plugins.iterator();
		while (iter.hasNext()) {
			pcd = (pluginCfgData) iter.next();

			// Only the first plugin that owns the category is asked, and no owner gives an empty
			// list.
			if (pcd.pluginGet().getCategories().contains(cat)) {
				ret.addAll(pcd.pluginGet().getSupplementalUrlsForCategory(cat));
				break;
			}
		}

		return ret;
	}

	public void addSupplementalUrl2(Category cat, String newUrl) {
		pluginCfgData pcd;
		Iterator iter = plugins.iterator();
		while (iter.hasNext()) {
			pcd = (pluginCfgData) iter.next();

			// When no plugin owns the category, nothing is added and nothing is logged.
			if (pcd.pluginGet().getCategories().contains(cat)) {
				// true: save this to persistent storage
				pcd.pluginGet().addSupplementalUrl(cat, newUrl, true);
				break;
			}
		}

	}

	public void removeSupplementalUrls(Category cat) {
		pluginCfgData pcd;

		Iterator iter = plugins.iterator();
		while (iter.hasNext()) {
			pcd = (pluginCfgData) iter.next();

			if (pcd.pluginGet().getCategories().contains(cat)) {

				pcd.pluginGet().removeAllSupplementalUrlsForCategory(cat);

				break;
			}
		}

	}

	public boolean hasErrors() {
		pluginCfgData pcd;
		boolean ret = false;

		Iterator iter = plugins.iterator();
		while (iter.hasNext()) {
			pcd = (pluginCfgData) iter.next();

			// Stops at the first failing entry, so only that entry is logged, and an uninitialized
			// entry is reported as such even if it is also in error.
			if (!pcd.initializedGet() || pcd.pluginGet().isError()) {
				if (!pcd.initializedGet()) {
					loggingEvent.systemError(pcd.pluginClassNameGet() + " is not initialized");
				} else if (pcd.pluginGet().isError()) {
					loggingEvent.systemError(pcd.pluginClassNameGet() + " is in an error state");
				}

				ret = true;
				break;
			}

		}

		return ret;
	}

	/**
	 * @return false if any plugin is uninitialized or has a warning
	 */
	public boolean hasWarnings() {
		pluginCfgData pcd;
		// Starts true and turns false at the first uninitialized or warning entry, so an empty set
		// yields true.
		boolean ret = true;

		Iterator iter = plugins.iterator();
		while (iter.hasNext()) {
			pcd = (pluginCfgData) iter.next();

			if (!pcd.initializedGet() || pcd.pluginGet().isWarning()) {
				ret = false;
				break;
			}

		}

		return ret;
	}

	public boolean allOk() {
		pluginCfgData pcd;
		boolean ret = true;

		Iterator iter = plugins.iterator();
		while (iter.hasNext()) {
			pcd = (pluginCfgData) iter.next();

			// An entry counts as OK only if it both started and reports isOk, so an empty set
			// yields true.
			if (!pcd.initializedGet() || !pcd.pluginGet().isOk()) {
				ret = false;
				break;
			}

		}

		return ret;
	}

	public boolean hasUninitializedError() {
		pluginCfgData pcd;
		boolean ret = false;

		Iterator iter = plugins.iterator();
		while (iter.hasNext()) {
			pcd = (pluginCfgData) iter.next();

			// The plugin's own status code is passed back to it to classify the error; isError
			// must also be true.
			if (pcd.pluginGet().isError() && (pcd.pluginGet().isErrorNotInitialized(pcd.pluginGet().listStatusGet()))) {
				ret = true;
				break;
			}
		}

		return ret;
	}

	public boolean hasNotFoundError() {
		pluginCfgData pcd;
		boolean ret = false;

		Iterator iter = plugins.iterator();
		while (iter.hasNext()) {
			pcd = (pluginCfgData) iter.next();

			if (pcd.pluginGet().isError() && (pcd.pluginGet().isErrorNotFound(pcd.pluginGet().listStatusGet()))) {
				ret = true;
				break;
			}

		}

		return ret;
	}

	public boolean hasAgeError() {
		pluginCfgData pcd;
		boolean ret = false;

		Iterator iter = plugins.iterator();
		while (iter.hasNext()) {
			pcd = (pluginCfgData) iter.next();

			if (pcd.pluginGet().isError() && (pcd.pluginGet().isErrorAge(pcd.pluginGet().listStatusGet()))) {
				ret = true;
				break;
			}
		}

		return ret;
	}

	public boolean allInitialized() {
		pluginCfgData pcd;
		boolean ret = true;

		Iterator iter = plugins.iterator();
		while (iter.hasNext()) {
			pcd = (pluginCfgData) iter.next();
			ret &= pcd.initializedGet();
		}

		return ret;
	}

	public int getMaxStatus() {

		pluginCfgData pcd;
		int theStatus = 0;
		int maxStatus = 0;

		Iterator iter = plugins.iterator();
		while (iter.hasNext()) {
			pcd = (pluginCfgData) iter.next();

			// Negative status codes are clamped to 0, so statuses -1, 3 and 2 give 3, and an empty
			// set gives 0.
			theStatus = Math.max(0, pcd.pluginGet().listStatusGet());

			if (theStatus > maxStatus) {
				maxStatus = theStatus;
			}
		}

		return maxStatus;
	}

	public String getStatusMessage() {

		StringBuffer sb = new StringBuffer();

		if (this.allOk()) {
			sb.append("Category Resolution is ready");
		} else {

			ArrayList listM = new ArrayList();
			pluginCfgData pcd;
			Iterator iter = plugins.iterator();
			while (iter.hasNext()) {
				pcd = (pluginCfgData) iter.next();

				// This loop collects only entries whose isOk is false. An entry that failed to
				// start but reports isOk makes allOk false yet adds no message, which can leave
				// the result empty.
				if (!pcd.pluginGet().isOk()) {
					listM.add(pcd.pluginGet().listStatusMessageGet());
				}
			}

			int index = 0;
			iter = listM.iterator();
			while (iter.hasNext()) {
				sb.append((String) iter.next());
				// Separators go only between messages, so "a" and "b" become "a; b" with no
				// trailing separator.
				if ((++index) < listM.size()) {
					sb.append("; ");
				}
			}
		}

		return sb.toString();

	}

	public void save() {

		pluginCfgData pcd;

		try {
			File pluginsxml = new File(utilProductPaths.createPluginPath("plugins.xml"));

			// The file is truncated and rewritten from the set on every call. PrintWriter does not
			// throw IOException on writes, so the catch below is reached only when opening the
			// file fails.
			FileOutputStream fos = new FileOutputStream(pluginsxml);
			PrintWriter pw = new PrintWriter(fos, true);
			pw.println("<top>");

			Iterator iter = plugins.iterator();
			while (iter.hasNext()) {
				pcd = (pluginCfgData) iter.next();
				pw.print(pcd.toXml());
			}

			pw.println("</top>");
			pw.close();

		} catch (IOException ioe) {
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perr(LOG_SOURCE, "writePluginsXml", "Unable to Write plugins.xml");
			}

			if (logging.getInstance().perrReady()) {
				logging.getInstance().perrStackTrace(LOG_SOURCE, "writePluginsXml", ioe);
			}

		}

	}

	public void registerPlugin(pluginCfgData pcd) {
		pluginCfgData cur;

		boolean ret = false;

		Iterator iter = plugins.iterator();
		while (iter.hasNext()) {
			cur = (pluginCfgData) iter.next();
			// Orders are compared with ==. On a match the new entry is logged and not added, and
			// nothing is saved.
			if (cur.orderGet() == pcd.orderGet()) {
				if (logging.getInstance().perrReady()) {
					logging.getInstance().perr(LOG_SOURCE, "registerPlugin", "Cannot Register a plugin with order the same as already registered plugin (" + pcd.orderGet() + ")");
				}
				ret = true;
				break;
			}
		}

		if (!ret) {
			this.plugins.add(pcd);
			save();
		}
	}

	public void removePlugin(String pluginName) {
		pluginCfgData pcd = null;
		pcd = this.getPluginConfig(pluginName);

		if (pcd != null) {
			// Only the first entry with this name is removed, and the file is saved at once.
			this.plugins.remove(pcd);
			save();
		} else {
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perr(LOG_SOURCE, "removePlugin", "Unable to remove plugin (" + pluginName + "), it does not exist.");
			}

		}
	}

	public void disablePlugin(String pluginName) {
		pluginCfgData pcd = null;
		pcd = this.getPluginConfig(pluginName);

		if (pcd != null && !pcd.disabledGet()) {

			if (pcd.pluginGet() != null) {
				// The plugin is shut down before it is marked disabled. initializedGet keeps its
				// previous value.
				pcd.pluginGet().shutdown();
			}
			pcd.disabledSet(true);
			save();

		} else {
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perr(LOG_SOURCE, "disablePlugin", "Unable to disable plugin (" + pluginName + "), it does not exist, or was already disabled.");
			}
		}

	}

	public void enablePlugin(String pluginName) {
		pluginCfgData pcd = null;
		pcd = this.getPluginConfig(pluginName);

		if (pcd != null && pcd.disabledGet()) {

			// Only the flag changes and is saved; the plugin is not started, so startAll or
			// refresh must run before it serves lookups.
			pcd.disabledSet(false);
			save();

		} else {
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perr(LOG_SOURCE, "enablePlugin", "Unable to enable plugin (" + pluginName + "), it does not exist, or was already enabled.");
			}

		}

	}

	public boolean hasUrls(Category cat) {
		pluginCfgData pcd;
		boolean ret = false;

		Iterator iter = plugins.iterator();
		while (iter.hasNext()) {
			pcd = (pluginCfgData) iter.next();

			if (pcd.pluginGet().getCategories().contains(cat)) {
				// The first owning plugin decides, and false is returned when no plugin owns the
				// category.
				ret = pcd.pluginGet().isAnyUrls(cat);
				break;
			}
		}

		return ret;
	}

	public long getUrlCount(Category cat) {
		pluginCfgData pcd;
		long ret = 0;

		Iterator iter = plugins.iterator();
		while (iter.hasNext()) {
			pcd = (pluginCfgData) iter.next();

			if (pcd.pluginGet().getCategories().contains(cat)) {
				// Stays 0 when no plugin owns the category.
				ret = pcd.pluginGet().numberOfUrlsGet(cat);
				break;
			}
		}

		return ret;
	}

	/**
	 * Asks every plugin for the protocols of the given url.
	 *
	 * @param url
	 * @return always false
	 */
	public boolean probeProtocols(String url) {

		pluginCfgData pcd;
		boolean ret = false;

		Iterator iter = plugins.iterator();
		while (iter.hasNext()) {
			pcd = (pluginCfgData) iter.next();
			// Each plugin receives its own list file name, and the results of getProtocols are
			// discarded.
			pcd.pluginGet().getProtocols(pcd.listFilenameGet(), url);
		}

		return ret;
	}

	@Override
	public String toString() {

		StringBuffer sb = new StringBuffer();
		pluginCfgData pcd;

		if (plugins == null || plugins.isEmpty()) {
			sb.append("ERROR: No plugins configured");
		} else {
			int i = 0;
			Iterator iter = plugins.iterator();
			while (iter.hasNext()) {
				pcd = (pluginCfgData) iter.next();
				// Entries are numbered from 0 in set order.
				sb.append("Plugin (").append(i++).append("):\n").append(pcd.toString()).append("\n");
			}
		}

		return sb.toString();
	}

	public StringBuffer profile() {

		StringBuffer sb = new StringBuffer();
		pluginCfgData pcd;

		// The header uses plugins.size() before the emptiness check; each entry then appends its
		// own profiler text.
		sb.append("list plugins(").append(plugins.size()).append(")").append("\n");

		if (plugins == null || plugins.isEmpty()) {
			sb.append("ERROR: No plugins configured");
		} else {
			Iterator iter = plugins.iterator();
			while (iter.hasNext()) {
				pcd = (pluginCfgData) iter.next();
				sb.append(pcd.toProfiler());
			}
		}

		return sb;
	}

}
