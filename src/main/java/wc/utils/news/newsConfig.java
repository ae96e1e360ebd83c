package wc.utils.news;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import unnamed.XmlConfigReader2;
import wc.cf.server.cfsCfgMaster;
import wc.utils.utilProductPaths;

/**
 * The product news of <db>/productnews/news.xml, read at start-up: the news items (newsHeader
 * with its newsData) by news id, and the records of who viewed which item (newsViewedData).
 */
public final class newsConfig extends XmlConfigReader2 {

	private static newsConfig instance = null;

	private cfsCfgMaster cfg = null;
	private final TreeMap<Integer, newsHeader> news = new TreeMap<Integer, newsHeader>();
	private final List<newsViewedData> viewed = new ArrayList<newsViewedData>();

	private newsConfig() {
		super(utilProductPaths.createDbPath("productnews" + utilProductPaths.getFileSeparator() + "news.xml"));
	}

	public static synchronized newsConfig getInstance() {
		if (instance == null) {
			instance = new newsConfig();
		}
		return instance;
	}

	public void cfgSet(cfsCfgMaster cfg) {
		this.cfg = cfg;
	}

	/** Reads news.xml again; no file: no news. */
	public synchronized void load() {
		news.clear();
		viewed.clear();
		if (new File(getFilePath()).exists()) {
			parse2();
		}
	}

	@Override
	public void setRootObject(Object o) {
		if (o instanceof newsHeader) {
			news.put(((newsHeader) o).newsIdIntegerGet(), (newsHeader) o);
		}
		else if (o instanceof newsViewedData) {
			viewed.add((newsViewedData) o);
		}
	}

	/** The news items by id. */
	public synchronized TreeMap<Integer, newsHeader> newsGet() {
		return new TreeMap<Integer, newsHeader>(news);
	}

	/** Who viewed which news item, in file order. */
	public synchronized List<newsViewedData> viewedGet() {
		return new ArrayList<newsViewedData>(viewed);
	}
}
