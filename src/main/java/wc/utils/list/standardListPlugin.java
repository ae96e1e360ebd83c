/*
 * Loads a categorized URL list from a WAR archive and answers category lookups for hosts, domains,
 * URLs and extensions. startup reads each list header under /Lists into a sorted set and replays
 * each list binary in that set's order through loadList. loadList fills listMapping with
 * MD5-digest keys mapped to category indexes and adds counts to totals. startup then extracts
 * property files, and loadCategoryNames loads the category definitions plus supplemental patterns
 * from category files on disk. getCategory checks supplemental patterns, supplemental hashes, list
 * hashes, an IP guess and extension data in turn, falling back to index 0. The warFile field is
 * set only while startup, loadCategoryNames or createIsaList is working and is nulled afterwards.
 */
package wc.utils.list;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import unnamed.ListPlugin;
import unnamed.StringUtil;
import unnamed.NumberUtil;
import unnamed.ProtocolChecker;
import unnamed.UrlPattern;
import unnamed.Category;
import unnamed.ListHeader;
import unnamed.FileUtil;
import unnamed.CategoryKey;
import unnamed.CategoriesXmlParser;
import unnamed.ExtensionsXmlParser;
import unnamed.WarFileTool;
import unnamed.LogDateUtil;

import wc.proxy.proxyBypassAuthentication;
import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;
import wc.utils.utilProductPaths;
import wc.utils.utilProperties;
import wc.utils.war.warFileHandler;

/**
 * Holds all loaded list state per instance, except NAME, the day thresholds and the default
 * category, which are static and so shared by every instance.
 */
public class standardListPlugin implements ListPlugin {
    private static final String CURRENT_CLASS_NAME = "standardListPlugin";
    private static final String WAR_FILE_NAME = "wavecrest.war";
    /**
     * Not final: startup reassigns it from the Asia flag of the last base list read, so the most
     * recent startup decides the name every instance reports.
     */
    public static String NAME = "Standard Wavecrest URL List";
    public static final String STANDARD_NAME = "Standard Wavecrest URL List";
    public static final String ASIA_NAME = "Asia Wavecrest URL List";
    private static final String VERSION = "v5.0";
    private static final String VENDOR = "Northwind Systems";
    /**
     * Handed to CategoriesXmlParser along with the plugin name when categories.xml is parsed.
     */
    private static final String PROP_DIR = "/wc/utils/list/STANDARD/props/";

    /**
     * Open only while startup, createIsaList or a self-opening loadCategoryNames call is running;
     * each of them sets it back to null when done.
     */
    private warFileHandler warFile;

    /**
     * Keys are the 16-character ISO-8859-1 strings from getHashString of MD5 digests, values are
     * Integer category indexes. loadList creates a fresh map for each base list, so only the last
     * base list and the lists after it remain.
     */
    private HashMap listMapping;
    /**
     * Shared digest used by getCategory and getHackCategory; created by startup only when the list
     * file exists. MessageDigest.digest resets the instance after each call, so successive lookups
     * do not mix.
     */
    private MessageDigest md5;
    /**
     * ListHeaders ordered by their own compareTo; startup treats that order as oldest to newest,
     * and getLastDate reads the last one.
     */
    private TreeSet lists;
    /**
     * Maps Integer index to Category; index 0 is the fallback returned when a lookup finds nothing
     * or filters out a non-positive match.
     */
    private TreeMap categories;
    /**
     * Maps Integer category index to a Long count of list entries and supplemental lines;
     * isAnyUrls only tests whether a key is present.
     */
    private HashMap totals;

    /**
     * When true, getCategory and getHackCategory replace any match whose category is not positive
     * with the index 0 fallback.
     */
    private boolean useOnlyPositiveCategories;

    /**
     * UrlPattern to Integer index; the only supplemental map getCategory walks, matching each
     * pattern against the host and the domain.
     */
    private HashMap supplementalDomainMapping;
    /**
     * URL.* patterns and non-domain additions; kept for listing and removal, while getCategory
     * does not read this map.
     */
    private HashMap supplementalUrlMapping;
    /**
     * Digest string of a normalized full domain to Integer index; getCategory checks it before
     * listMapping, so supplemental full matches take priority over the list.
     */
    private HashMap supplementalHashMapping;
    /**
     * Mode-2 patterns mirroring each entry of the hash map, kept so full-match supplemental
     * domains can still be listed and removed by category.
     */
    private HashMap supplementalUnusedMapping;

    /**
     * Keys are extension strings with their leading dot, as getCategory cuts them from the last
     * '.', mapped to extensionData; replaced wholesale when extensions.xml is parsed.
     */
    private HashMap extensions;
    private Charset utf8 = null;

    /**
     * Empty until startup records a path; loadCategoryNames does nothing while this is empty and
     * no archive is open.
     */
    private String listFile = "";

    /**
     * Age thresholds in days used by listStatusGet and listStatusMessageGet; static, so the
     * setters change them for every instance.
     */
    private static int warningDays = 15;
    private static int errorDays = 45;
    /**
     * Static and shared; each constructor call rewrites its fields, and startup stores it at index
     * 0 of a fresh categories map.
     */
    private static final internalCategoryData defaultCategoryData = new internalCategoryData();
    /**
     * Each keeps the last header, in set order, that carries that kind of data, so the newest list
     * providing it wins.
     */
    private ListHeader lastProps, lastCategory, lastExtensions;
    /**
     * Set by loadList from the header of each base list; getCategory adds URL-level checks when it
     * is true.
     */
    private boolean isAsia;

    /**
     * Creates the maps that outlive reloads; categories and totals are created only in startup, so
     * startup must run before lookups or loadList.
     */
    public standardListPlugin() {
	supplementalDomainMapping = new HashMap();
	supplementalUrlMapping = new HashMap();
	extensions = new HashMap();
	lists = new TreeSet();
	supplementalHashMapping = new HashMap();
	supplementalUnusedMapping = new HashMap();

	// Index 0 fallback: type NONE, uid "0", final, with matching name and display name.
	defaultCategoryData.nameSet("D_Other");
	defaultCategoryData.displayNameSet("D_Other");
	defaultCategoryData.descriptionSet("D_Other Description Coming Soon");
	defaultCategoryData.fileNameSet("D_Other.cfg");
	defaultCategoryData.typeSet("NONE");
	defaultCategoryData.uidSet("0");
	defaultCategoryData.isFinalSet("true");

	isAsia = false;
	utf8 = Charset.forName("UTF-8");
    }

    /**
     * Returns true when at least one list binary loads without error, as results are ORed
     * together. Every path, including a missing file or an exception, ends by closing the archive
     * and loading proxy bypass data.
     */
    @Override
    @SuppressWarnings("unchecked")
    public boolean startup(String listFile, boolean useOnlyPositiveCategories) {
	boolean loaded = false;

	// A fresh map with only the fallback, so lookups still work if categories.xml is absent;
	// loadCategoryNames swaps in the parser's map when the XML exists.
	categories = new TreeMap();
	categories.put(new Integer(0), defaultCategoryData);
	totals = new HashMap();
	// counter is a static call count used only in this log line.
	if (logging.getInstance().pminReady()) {
	    logging.getInstance().pmin(CURRENT_CLASS_NAME, "startup", "STARTUP CALLED:count(" + (counter++) + ")");
	}
	try {
	    // Recorded before the existence check, so later calls such as listStatusMessageGet can
	    // report on the path even when it is missing.
	    this.listFile = listFile;

	    // Verify the file exists.
	    if (new File(listFile).exists()) {
		// Open up the warfile
		warFile = new warFileHandler(this.listFile);
		this.useOnlyPositiveCategories = useOnlyPositiveCategories;

		// take hashes, not raw strings!
		md5 = MessageDigest.getInstance("MD5");

		// Cleared so that repeated startups rebuild the header set instead of adding to it; list
		// directories without a header.bin are skipped.
		lists.clear();
		// get the contents of lists dir
		for(String name: warFile.listDirs("/Lists")) {
		    String fileSpec = "/Lists/" + name;
		    if (warFile.fileExists(fileSpec + "/header.bin")) {
			ListHeader header = ListHeader.read(warFile.openInputStream(fileSpec + "/header.bin"));
			header.pathSet(fileSpec);
			lists.add(header);
		    }
		}

		// load up the contents of the lists in chronological order
		int count = 0;
		// These locals shadow the fields: props keeps the last header with protocols, and
		// extensions keeps the last header with extra protocols, not the extension map.
		ListHeader props = null;
		ListHeader extensions = null;
		// Because a base header makes loadList start a new listMapping, only the last base list
		// and those after it stay in the hash map. Example with A(base), B, C(base), D in set
		// order: listMapping ends up holding only C's and D's digests.
		for(ListHeader header: (TreeSet<ListHeader>)lists) {
		    if (header.hasProtocols())
			props = header;
		    if (header.hasCategories())
			lastCategory = header;
		    if (header.hasProps()) 
			lastProps = header;
		    if (header.hasExtensions())
			lastExtensions = header;
		    if (header.hasExtraProtocols())
			extensions = header;
		    String fileSpec = header.pathGet();
		    if (warFile.fileExists(fileSpec + "/wavecrest.bin"))
			loaded |= loadList(warFile.openInputStream(fileSpec + "/wavecrest.bin"), header.isBase());
		}
		// Protocol checker stuff
		if (props != null)
		    ProtocolChecker.getInstance().loadProtocols(warFile, props.pathGet());
		if (extensions != null)
		    ProtocolChecker.getInstance().loadExtraProtocols(warFile, extensions.pathGet());

		// parse out categoryNames and setup the proper Categories
		loadProperties();
		// Both run while warFile is still open: loadProperties reads through it, and
		// loadCategoryNames reuses it instead of opening its own. They must come before the close
		// below.
		loadCategoryNames();
		// get the name
		if (isAsia)
		    NAME = ASIA_NAME;
		else NAME = STANDARD_NAME;
	    } else {
		// File does not exist. We should post an error.
		if (logging.getInstance().perrReady()) {
		    logging.getInstance().perr(CURRENT_CLASS_NAME, "startup", "ERROR: File(" + listFile + ") does not EXIST!");
		}
		loaded = false;
	    }

	} catch (Exception e) {
	    if (logging.getInstance().perrReady()) {
		logging.getInstance().perr(CURRENT_CLASS_NAME, "startup", "ERROR: " + e);
	    }
	    loaded = false;
	}
	// Close the file here, because if we fail, then we should close it.
	if (warFile != null) {
	    // Closed and nulled on every outcome; later methods reopen the archive from listFile when
	    // they need it.
	    try {
	    	warFile.close();
	    } catch (Exception ce) {
		ce.printStackTrace(System.out);
	    }
	    warFile = null;
	}
	// Runs even after a failed load, so proxy bypass data is refreshed on each startup call.
	proxyBypassAuthentication.getInstance().load();
	return loaded;
    }

    private String escapePeriods(String s) {
	// Inserts a backslash before each dot. For "a.b.c": the first dot at 1 becomes "a\.b.c" and
	// the scan resumes at 3, the next dot at 4 becomes "a\.b\.c", and index 6 ends the loop.
	StringBuffer b = new StringBuffer(s);

	int index = 0;
	while (index < s.length()) {
	    int dot = b.indexOf(".", index);

	    if (dot == -1)
		break;
	    // Set to two past the dot because the insert shifts that dot one place right, so the next
	    // search starts just after it.
	    index = dot + 2;
	    b.insert(dot, '\\');
	}

	return b.toString();
    }

    // loop through the category files and update our
    // "categories" TreeMap
    @Override
    public void loadCategoryNames() {
	// True only when this call opened the archive itself, so that it also closes it and leaves
	// startup's handle alone.
	boolean closeAtTheEnd = false;
	try {

	    // if we didn't startup (using the file), then we can't
	    // load it.

	    if (warFile == null && listFile.equals("")) {
		// Nothing to read without an open archive or a recorded path.
		return;
	    }// End if (warFile == null && (listFile.equals("")))

	    // If no war file is open, open it here and close it at the end.
	    if (warFile == null && !listFile.equals("")) {
		// Opened from listFile when called outside startup, for example after a category change.
		warFile = new warFileHandler(listFile);
		closeAtTheEnd = true;
	    }// End if(warFile != null)

	    // Read out of the Data/categories.xml file.
	    if (lastCategory != null) {
		// Parsed from the newest header carrying categories; the resulting map replaces categories
		// entirely and is then written out by createIsaCats.
		if (warFile.fileExists(lastCategory.pathGet() + "/Data/categories.xml")) {
		    CategoriesXmlParser parser = new CategoriesXmlParser(warFile.openInputStream( lastCategory.pathGet() + "/Data/categories.xml"), this.getPluginName(), PROP_DIR);
		    parser.parse();
		    categories = parser.categoriesGet();
		    createIsaCats();
		}
	    }
	    // read out of the Data/extensions.xml file
	    if (lastExtensions != null) {
		// Taken from the newest header carrying extensions; the parsed map replaces the extension
		// map.
		if (warFile.fileExists(lastExtensions.pathGet() + "/Data/extensions.xml")) {
		    ExtensionsXmlParser extensionsReader = new ExtensionsXmlParser(warFile.openInputStream( lastExtensions.pathGet() + "/Data/extensions.xml"));
		    extensionsReader.parse();
		    extensions = extensionsReader.extensionsGet();
		}
	    }
	    // Clear the other mappings since we will need to reload them
	    // from scratch
	    supplementalDomainMapping.clear();
	    // All four supplemental maps are rebuilt from the files on each call, so entries added
	    // with addSupplementalUrl and not present in a category file do not survive this call.
	    supplementalUrlMapping.clear();
	    supplementalHashMapping.clear();
	    supplementalUnusedMapping.clear();

	    // This HashMap maps category file names to their indexes.
	    HashMap cMap = new HashMap();
	    // Reverse index from category file name to category index, so a file can find its category
	    // without an INDEX line.
	    Iterator cit = categories.entrySet().iterator();

	    while (cit.hasNext()) {
		Map.Entry entry = (Map.Entry) cit.next();
		cMap.put(((Category) entry.getValue()).fileNameGet(), entry.getKey());
	    }// End while(cit.hasNext())

	    // listFiles returns null for a missing or unreadable directory, which the branches below
	    // treat as no files. Standard files come first, so matching custom entries overwrite them
	    // in the maps.
	    File spd = new File(utilProductPaths.getCategoriesDirectory());
	    File cpd = new File(utilProductPaths.getCustomCategoriesDirectory());
	    File[] standardCategoryFiles = spd.listFiles();
	    File[] customCategoryFiles = cpd.listFiles();
	    File[] categoryFiles;

	    if (customCategoryFiles != null && standardCategoryFiles != null) {
		categoryFiles = new File[standardCategoryFiles.length + customCategoryFiles.length];
		System.arraycopy(standardCategoryFiles, 0, categoryFiles, 0, standardCategoryFiles.length);
		System.arraycopy(customCategoryFiles, 0, categoryFiles, standardCategoryFiles.length, customCategoryFiles.length);
	    } else if (customCategoryFiles != null) {
		categoryFiles = customCategoryFiles;
	    } else if (standardCategoryFiles != null) {
		categoryFiles = standardCategoryFiles;
	    } else {
		categoryFiles = new File[0];
	    }// End if(customCategoryFiles != null && standardCategoryFiles != null)

	    // Each file is read in its own try, so an IOException skips only that file.
	    for (int i = 0; i < categoryFiles.length; i++) {
		try {
		    if (logging.getInstance().pmedReady()) {
			logging.getInstance().pmed(CURRENT_CLASS_NAME, "loadCategoryNames", "Reading File -> (" + categoryFiles[i].getAbsolutePath() + ")");
		    }
		    Integer value = null;
		    int count = 0;
		    String line = "";

		    // check to see if we can find a
		    // corresponding Category from the category
		    // file name
		    String catName = categoryFiles[i].getName();
		    // A null here is logged, but the file can still supply its index through an INDEX
		    // line.
		    value = (Integer) cMap.get(catName);
		    if (value == null) {
			if (logging.getInstance().perrReady()) {
			    logging.getInstance().perr(CURRENT_CLASS_NAME, "loadCategoryNames", "ERROR:Unable to Find Category Index from CategoryData. i(" + i +
				    "),catName(" + catName + ")");
			}
		    }// End if(value == null)
		    // Lines are KEY=VALUE; lines starting with '#' or '/', and blank lines, are skipped.
		    FileInputStream fis = new FileInputStream(categoryFiles[i]);
		    InputStreamReader isr = new InputStreamReader(fis);
		    BufferedReader r = new BufferedReader(isr);
		    try {

		    while ((line = r.readLine()) != null) {
			// ignore comments
			if (line.startsWith("#") || line.startsWith("/") || line.equals("")) {
			    continue;
			} else if (line != null) {
			    // parse out the key and the value
			    String key = StringUtil.getToken(line, "=", 1);

			    // Lines without both a key and a value from StringUtil.getToken are skipped; the
			    // value is trimmed before use.
			    String tvalue = StringUtil.getToken(line, "=", 2);

			    if (key == null || tvalue == null) {
				continue;
			    } else {
				tvalue = tvalue.trim();
			    }// End if(key == null || tvalue == null)

			    // Entries other than INDEX need a known category.
			    if (value == null && !key.equals("INDEX")) {
				// Until an index is known, only an INDEX line is processed.
				continue;
			    }

			    // pattern modes: 2 = full match, -1 = starts with, 1 = ends with, 0 = contains
			    if (key.equals("INDEX")) {
				// INDEX is ignored when the file name already gave an index. Otherwise the value
				// is parsed with NumberUtil.parseInt and -1 as the default: "INDEX=12" sets index
				// 12 for the rest of the file, while a result of -1 stops reading this file.
				if (value != null) {
				    continue;
				} else {
				    // parse out the index
				    value = new Integer(NumberUtil.parseInt(-1, tvalue));

				    if (value.intValue() != -1) {
					continue;
				    } else {
					if (logging.getInstance().perrReady()) {
					    logging.getInstance().perr(CURRENT_CLASS_NAME, "loadCategoryNames", "ERROR:Unable to Find Category Index from File.");
					}
					break; // skip the rest, it's broken.
				    }// End if(value.intValue() != -1)
				}// End if(value != null)
			    } else if (key.equals("NAME")) {
				// Sets both name and display name and marks the category listed, which changes how
				// isAnyUrls treats it.
				Category c = (Category) categories.get(new Integer(value.intValue()));

				if (c != null) {
				    c.nameSet(tvalue);
				    c.displayNameSet(tvalue);

				    if (!c.isListed()) {
					c.isListedSet(true);
				    }// End if(!c.isListed())
				} else {
				    if (logging.getInstance().perrReady()) {
					logging.getInstance().perr(CURRENT_CLASS_NAME, "loadCategoryNames", "ERROR:" +
						"Unable to set the name of the Category," + " because we could not find the category");
				    }
				}// End if(c != null)
			    } else if (key.equals("VISIT")) {
				// Only internalCategoryData instances take this flag; "yes" sets it, any other
				// value clears it.
				Category c = (Category) categories.get(new Integer(value.intValue()));
				if (c != null && c instanceof internalCategoryData) { // only care if it is visits.
				    ((internalCategoryData) c).isVisitSet(tvalue.equals("yes"));
				    if (logging.getInstance().pmedReady()) {
					logging.getInstance().pmed(CURRENT_CLASS_NAME, "loadCategoryNames", "Set visits(" + ((internalCategoryData) c).isVisitGet() + ")");
				    }
				} else {
				    if (logging.getInstance().perrReady()) {
					logging.getInstance().perr(CURRENT_CLASS_NAME, "loadCategoryNames", "Unable to set " +
						"the hit or visit value of the Category, because we could" +
						" not find the category, it's not a custom category, or we " +
						"don't have permision to set it.");
				    }
				}// End if (c != null && c instanceof internalCategoryData)
			    } else if (key.equals("DOMAIN.FULL")) {
				// Stored as the MD5 of the normalized domain, which getCategory looks up, and
				// mirrored as a mode-2 pattern for listing. If MD5 is unavailable, the pattern
				// goes to the domain map instead and is not counted in totals.
				try {
				    MessageDigest messageDigestTmp = MessageDigest.getInstance("MD5");
				    byte[] byteDigest = messageDigestTmp.digest(StringUtil.normalizeDomain(tvalue).getBytes());
				    supplementalHashMapping.put(getHashString(byteDigest), value);
				    supplementalUnusedMapping.put(new UrlPattern(StringUtil.normalizeDomain(tvalue), 2), value);
				    updateTotals(value.intValue(), 1);
				    count = count + 1;
				} catch (NoSuchAlgorithmException nsae) {
				    if (logging.getInstance().perrReady()) {
					logging.getInstance().perr(CURRENT_CLASS_NAME, "loadCategoryNames", "Unable to Get " +
						"an MD5, using " + "old list pattern method");
				    }
				    supplementalDomainMapping.put(
					    new UrlPattern(StringUtil.normalizeDomain(tvalue), 2),
					    value);
				}// End try
			    } else if (key.equals("DOMAIN.STARTSWITH")) {
				// Starts-with, ends-with and contains domain patterns use modes -1, 1 and 0
				// respectively, each matched by getCategory against host and domain.
				supplementalDomainMapping.put(
					new UrlPattern(StringUtil.normalizeDomain(tvalue), -1),
					value);
				updateTotals(value.intValue(), 1);
				count = count + 1;
			    } else if (key.equals("DOMAIN.ENDSWITH")) {
				supplementalDomainMapping.put(
					new UrlPattern(StringUtil.normalizeDomain(tvalue), 1),
					value);
				updateTotals(value.intValue(), 1);
				count = count + 1;
			    } else if (key.equals("DOMAIN.CONTAINS")) {
				supplementalDomainMapping.put(
					new UrlPattern(StringUtil.normalizeDomain(tvalue), 0),
					value);
				updateTotals(value.intValue(),1);
				count = count + 1;
			    } else if (key.equals("URL.STARTSWITH")) {
				// URL.* values are stored untrimmed of scheme and un-normalized; there is no
				// URL.FULL keyword.
				supplementalUrlMapping.put(
					new UrlPattern(tvalue, -1),
					value);
				updateTotals(value.intValue(),1);
				count = count + 1;
			    } else if (key.equals("URL.ENDSWITH")) {
				supplementalUrlMapping.put(
					new UrlPattern(tvalue, 1),
					value);
				updateTotals(value.intValue(), 1);
				count = count + 1;
			    } else if (key.equals("URL.CONTAINS")) {
				supplementalUrlMapping.put(
					new UrlPattern(tvalue, 0),
					value);
				updateTotals(value.intValue(), 1);
				count = count + 1;
			    } else {
				if (logging.getInstance().perrReady()) {
				    logging.getInstance().perr(CURRENT_CLASS_NAME, "loadCategoryNames", "Unknown Keyword(" + key + ")");
				}
			    }// End if(key.equals(""))
			}// End if(line.startsWith("#") || line.startsWith("/") || line.equals(""))
		    }// End while((line = r.readLine()) != null)

		    } finally {
			// close the reader
			r.close();
		    }

		    if (closeAtTheEnd) {
			if (warFile != null) {
			    warFile.close();
			}// End if(warFile != null)
			warFile = null;
		    }//End if(closeAtTheEnd)

		    if (logging.getInstance().pminReady()) {
			logging.getInstance().pmin(CURRENT_CLASS_NAME, "loadCategoryNames",
				"Read File -> (" + categoryFiles[i].getAbsolutePath() + "). Total added(" + count + ")");
		    }// End if(logging.getInstance().pminReady())
		    if (logging.getInstance().pmedReady()) {
			logging.getInstance().pmed(CURRENT_CLASS_NAME, "loadCategoryNames",
				"Actual hash size(" + supplementalHashMapping.size() + ")");
		    }
		    if (logging.getInstance().pmedReady()) {
			logging.getInstance().pmed(CURRENT_CLASS_NAME, "loadCategoryNames",
				"Actual domain size(" + supplementalDomainMapping.size() + ")");
		    }
		    if (logging.getInstance().pmedReady()) {
			logging.getInstance().pmed(CURRENT_CLASS_NAME, "loadCategoryNames",
				"Actual url size(" + supplementalUrlMapping.size() + ")");
		    }
		}
		catch (IOException e) {
		    // Logs the failing file; the loop continues with the next one.
		    if (logging.getInstance().perrReady()) {
			logging.getInstance().perr(CURRENT_CLASS_NAME, "loadCategoryNames", "ERROR: " + e);
		    }
		    if (logging.getInstance().perrReady()) {
			logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "loadCategoryNames", e);
		    }
		}// End try
	    }// End for(int i = 0;i < categoryFiles.length;i++)

	    if (logging.getInstance().pmedReady()) {
		logging.getInstance().pmed(CURRENT_CLASS_NAME, "loadCategoryNames",
			"Actual hash size(" + supplementalHashMapping.size() + ")");
	    }
	    if (logging.getInstance().pmedReady()) {
		logging.getInstance().pmed(CURRENT_CLASS_NAME, "loadCategoryNames",
			"Actual domain size(" + supplementalDomainMapping.size() + ")");
	    }
	    if (logging.getInstance().pmedReady()) {
		logging.getInstance().pmed(CURRENT_CLASS_NAME, "loadCategoryNames",
			"Actual url size(" + supplementalUrlMapping.size() + ")");
	    }

	}
	catch (Exception e) {
	    if (logging.getInstance().perrReady()) {
		logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "loadCategoryNames", e);
	    }
	}// End try
	finally {
	    // Closes only an archive this call opened itself.
	    if (closeAtTheEnd) {
		closeQuietly(warFile);
		warFile = null;
	    }
	}
    }// End loadCategoryNames()

    // grab the properties files out of the war and write them out
    @Override
    public void loadProperties() {
	// Copies everything under Data/props of the newest props list into the utils "list" directory,
	// overwriting existing files. It reads through the warFile field as it stands, so it runs
	// inside startup while the archive is open.
	if (lastProps != null) {
	    try {
		// Directories are created first because FileOutputStream does not create missing parent
		// directories.
		File f = new File(utilProductPaths.createUtilsPath("list"));
		if (!f.exists())
		    f.mkdirs();
		extractFiles(lastProps.pathGet() + "/Data/props", utilProductPaths.createUtilsPath("list"), warFile);
	    } catch (IOException e) {
		if (logging.getInstance().perrReady()) {
		    logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "loadProperties", e);
		}
	    }
	}
    }

    /**
     * Files at this level are copied first, then each subdirectory is created and descended into.
     * Example: inPath ".../Data/props" with file "a.properties" and folder "en" gives
     * outPath/a.properties, then recursion into ".../Data/props/en" writing to outPath/en. An
     * empty inPath is listed as " / ".
     */
    public void extractFiles(String inPath, String outPath, warFileHandler warFile) throws IOException {
	for (String filename : warFile.listFiles(inPath.equals("") ? " / " : inPath)) {
	    String outFileName = outPath + utilProductPaths.getFileSeparator() + filename;

	    InputStream in = warFile.openInputStream(inPath + "/" + filename);
	    try {
		File out = new File(outFileName);
		FileOutputStream fo = new FileOutputStream(out);
		try {
		    byte[] buffer = new byte[4096];
		    // Copies in 4096-byte chunks until read returns -1; both streams are closed in finally
		    // blocks, even when a write fails.
		    for (;;) {
			int read = in.read(buffer, 0, buffer.length);
			if (read == -1)
			    break;
			fo.write(buffer, 0, read);
		    }
		} finally {
		    fo.close();
		}
	    } finally {
		in.close();
	    }
	}
	// The second listing pass handles subdirectories, mirroring the archive tree on disk.
	for (String filename : warFile.listDirs(inPath.equals("") ? " / " : inPath)) {
	    String outFileName = outPath + utilProductPaths.getFileSeparator() + filename;

	    File out = new File(outFileName);
	    if (!out.exists())
		out.mkdir();
	    extractFiles(inPath + "/" + filename, outFileName, warFile);
	}
    }

    /**
     * Clears every map and closes the archive, ignoring a close failure, then returns true. The
     * maps stay allocated, so the instance can be started again.
     */
    @Override
    public boolean shutdown() {
	boolean shutdown = true;
	if(logging.getInstance().pminReady()) {
	    logging.getInstance().pmin(CURRENT_CLASS_NAME, "shutdown", "Shutting down (" + this.getPluginName() + ").");
	}//End if(logging.getInstance().pminReady())
	if (listMapping != null)
	    listMapping.clear();
	if (lists != null)
	    lists.clear();
	if (categories != null)
	    categories.clear();
	if (totals != null)
	    totals.clear();
	if(supplementalDomainMapping != null) {
	    supplementalDomainMapping.clear();
	}//End if(supplementalDomainMapping != null)
	if(supplementalUrlMapping != null) {
	    supplementalUrlMapping.clear();
	}//End if(supplementalUrlMapping != null)
	if(supplementalHashMapping != null) {
	    supplementalHashMapping.clear();
	}//End if(supplementalHashMapping != null)
	if(supplementalUnusedMapping != null) {
	    supplementalUnusedMapping.clear();
	}//End if(supplementalUnusedMapping != null)
	if(extensions != null) {
	    extensions.clear();
	}//End if(extensions != null)
	try {
	    if(warFile != null) {
		warFile.close();
	    }//End if(warFile != null)
	}//End try
	catch(IOException ioe) {
	}//End catch(IOException ioe)

	if(logging.getInstance().pminReady()) {
	    logging.getInstance().pmin(CURRENT_CLASS_NAME, "shutdown", "Shutting down complete (" + this.getPluginName() + ").");
	}//End if(logging.getInstance().pminReady())
	return shutdown;
    }

    /**
     * Returns true without reloading anything; a real reload goes through startup.
     */
    @Override
    public boolean reload() {
	return true;
    }

    /**
     * Rewrites the archive so it holds only the newest base list and the lists after it, or every
     * list when there is no base. The old file is deleted on success; on any exception both files
     * are left in place and false is returned.
     */
    @Override
    @SuppressWarnings("unchecked")
    public boolean update(String oldfile, String newfile) {
	// iterate over the list directories
	// copy them over to the new war, beyond the threshold
	TreeSet lists = new TreeSet();
	// The local lists shadows the field, so the loaded state of this instance is untouched.
	boolean ok = true;
	warFileHandler oldWar = null;
	warFileHandler newWar = null;

	try {
	    // Headers are read exactly as in startup, so the same sort order decides which base is
	    // newest.
	    oldWar = new warFileHandler(oldfile);
	    // get the contents of lists dir
	    for(String name: oldWar.listDirs("/Lists")) {
		String fileSpec = "/Lists/" + name;
		if (oldWar.fileExists(fileSpec + "/header.bin")) {
		    ListHeader header = ListHeader.read(oldWar.openInputStream(fileSpec + "/header.bin"));
		    header.pathSet(fileSpec);
		    lists.add(header);
		}
	    }

	    // read the headers to find the newest base list.
	    ListHeader header = null;
	    // The loop keeps overwriting header, so it ends on the last base list in set order.
	    for(ListHeader hd: (TreeSet<ListHeader>)lists) {
		if (hd.isBase()) {
		    header = hd;
		}
	    }

	    newWar = new warFileHandler(newfile);
	    
	    // write the latest contents
	    if (header != null) {
		// tailSet includes the base itself. Example: A(base), B, C(base), D copies C and D.
		SortedSet ts = lists.tailSet(header);

		// The new archive is closed, its file deleted and then reopened, so copying starts from no
		// existing file.
		newWar.close();
		newWar = null;
		new File(newfile).delete();
		newWar = new warFileHandler(newfile);

		// at this point, all lists are from the newest base list onwards
		for(ListHeader hd: (SortedSet<ListHeader>)ts) {
		    WarFileTool.copyEntries(hd.pathGet(), oldWar, newWar);
		}
	    } else {
		// no base list, just copy the contents.
		for(ListHeader hd: (TreeSet<ListHeader>)lists) {
		    // With no base list, every header's entries are copied.
		    WarFileTool.copyEntries(hd.pathGet(), oldWar, newWar);
		}
	    }

	    // close up shop and remove the old file
	    oldWar.close();
	    // Handles are nulled after closing so the finally block does not close them again.
	    oldWar = null;
	    newWar.close();
	    newWar = null;
	    // The old file is deleted only after both archives closed without error.
	    new File(oldfile).delete();

	} catch (Exception e) {
	    if (logging.getInstance().perrReady()) {
		logging.getInstance().perr(CURRENT_CLASS_NAME, "update", "XYZ We had an exception.");
	    }
	    if (logging.getInstance().perrReady()) {
		logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "update", e);
	    }
	    ok = false;
	} finally {
	    // Closes whatever the try left open; null handles are ignored.
	    closeQuietly(oldWar);
	    closeQuietly(newWar);
	}

	return ok;
    }

    /**
     * Close failures are swallowed because callers are already on a success or cleanup path.
     */
    private static void closeQuietly(warFileHandler war) {
	if (war != null) {
	    try {
		war.close();
	    } catch (IOException ce) {
	    }
	}
    }

    /**
     * Returns the static NAME, so it reflects the Asia flag from the most recent startup.
     */
    @Override
    public String getPluginName() {
	return NAME;
    }

    @Override
    public String getPluginDescription() {
	return NAME + " " + VERSION;
    }

    @Override
    public String getPluginVersion() {
	return VERSION;
    }

    @Override
    public String getPluginVendor() {
	return VENDOR;
    }

    /**
     * With a non-empty list set, a lookup checks in turn: in Asia mode, domain patterns against
     * the full URL, then the URL digest in listMapping; domain patterns against host or domain;
     * the domain digest in the supplemental hashes, then in listMapping; category 8 for an IP
     * address; and finally the domain's extension. Pattern maps are HashMaps, so when several
     * patterns match, the one found first depends on hash order, not insertion order.
     */
    @Override
    public Category getCategory(CategoryKey key) {
	Category category = null;
	// Extension-only keys consult only supplemental extension entries and return null when none
	// matches, with no fallback to index 0.
	if (!key.isExtensionOnly()) {
	    String domainName = key.getDomain();
	    String host = key.getHost();
	    String url = key.getUrl();

	    // we must be nonempty to do anything
	    if (lists.size() > 0) {
		// These extra checks run only for Asia lists and use the full URL, not just the host.
		if (isAsia) {
		    // do a URL pattern check
		    Iterator it = supplementalDomainMapping.entrySet().iterator();
		    while (it.hasNext() && category == null) {
			Map.Entry entry = (Map.Entry) it.next();

			if (((UrlPattern) entry.getKey()).matches(url)) {
			    category = (Category) categories.get(entry.getValue());
			    break;
			}
		    }

		    // still nothing? do a URL hash check
		    if (category == null) {
			byte[] hash = md5.digest(url.getBytes());
			String s = getHashString(hash);
			Integer index = (Integer)listMapping.get(s);
			if (index != null)
			    category = (Category)categories.get(index);
		    }
		}

		// check our domains pattern
		Iterator it = supplementalDomainMapping.entrySet().iterator();
		// The loop condition stops the walk as soon as an earlier step found a category.
		while (it.hasNext() && category == null) {
		    Map.Entry entry = (Map.Entry) it.next();

		    if( ((UrlPattern)entry.getKey()).matches(host) || ((UrlPattern)entry.getKey()).matches(domainName) ) {
			category = (Category)categories.get(entry.getValue());
			break;
		    }
		}

		// nothing yet, check our hashes
		if (category == null) {
		    // Supplemental hashes are tried first, so a domain added by the user overrides the
		    // list entry for the same digest.
		    byte[] hash = md5.digest(domainName.getBytes());
		    String s = getHashString(hash);

		    Integer index = (Integer)supplementalHashMapping.get(s);
		    if (index != null)
			category = (Category)categories.get(index);
		    else {
			index = (Integer)listMapping.get(s);
			if(index != null) {
			    category = (Category)categories.get(index);
			}//End if(index != null)
		    }//End if(index != null)
		}

		// guess on IP address
		if(category == null && StringUtil.isIpAddress(domainName)) {
		    // The IP guess applies only to domains that missed every pattern and hash.
		    category = (Category)categories.get(new Integer(8));
		}//End if(category == null && StringUtil.isIpAddress(domainName))
		
		// check the extension
		if (category == null) {
		    // The key keeps its leading dot: "example.org" looks up ".org". Only non-supplemental
		    // extension entries apply here, while supplemental ones serve extension-only keys.
		    int ext = domainName.lastIndexOf(".");
		    if (ext > -1) {
			extensionData d = (extensionData)extensions.get(domainName.substring(ext));

			if (d != null && !d.isSupplemental()) {
			    category = (Category)categories.get(new Integer(d.categoryUidGet()));
			}
		    }
		}
	    }

	    // If nothing was found, or the category is not flagged as a positive category and we are using
	    // positive categories only, return D_Other. Otherwise, return the found category.
	    if(category == null || !category.isPositive() && useOnlyPositiveCategories) {
		// Reads as null, or not positive while only positives are allowed; both cases give index
		// 0. An empty list set reaches here directly with category null.
		category = (Category)categories.get(new Integer(0));
	    }//End if(category == null || !category.isPositive() && useOnlyPositiveCategories)
	} else {
	    // check the extension
	    extensionData d = (extensionData)extensions.get(key.getExtensionKey());
	    if (d != null && d.isSupplemental()) {
		category = (Category)categories.get(new Integer(d.categoryUidGet()));
	    }
	}

	return category;
    }

    /**
     * Matches a normalized host against domain patterns and then digests, without the URL, IP or
     * extension steps of getCategory. It returns null when no lists are loaded and the index 0
     * fallback when lists exist but nothing usable matched.
     */
    public Category getHackCategory(String url) {
	Category category = null;
	String host = StringUtil.normalizeDomain(url);

	if (lists.size() > 0) {
	    Iterator it = supplementalDomainMapping.entrySet().iterator();
	    while (it.hasNext() && category == null) {
		Map.Entry entry = (Map.Entry) it.next();

		if (((UrlPattern) entry.getKey()).matches(host)) {
		    category = (Category) categories.get(entry.getValue());
		    break;
		}
	    }

	    if (category == null) {
		byte[] hash = md5.digest(host.getBytes());
		String s = getHashString(hash);
		Integer index = (Integer)supplementalHashMapping.get(s);
		if (index != null)
		    category = (Category)categories.get(index);
		else {
		    index = (Integer)listMapping.get(s);
		    if (index != null)
			category = (Category)categories.get(index);
		}
	    }

	    return (category == null || !category.isPositive() && useOnlyPositiveCategories) ?
		(Category)categories.get(new Integer(0)) : category;
	}

	return category;
    }

    /**
     * Returns the live values view in ascending index order, or null before startup has created
     * the map.
     */
    @Override
    public Collection<Category> getCategories() {
	return (categories != null) ? categories.values() : null;
    }

    // Loads the hashes of a list file; a base list starts a new mapping.
    // Returns false if reading the list failed.
    public boolean loadList(InputStream current, boolean getPlusPositives) {
	// A base list starts a fresh map presized for two million entries; other lists add to the
	// current one. The format is a 6-byte header, then blocks of a 4-byte big-endian index, an
	// 8-byte big-endian count and that many 16-byte digests.
	if (getPlusPositives)
	    listMapping = new HashMap(2000000);
	boolean ok = true;
	int read = 0;
	try {
	    // read in the header
	    byte[] version = new byte[6];
	    // A header shorter than 6 bytes ends this loop early and leaves the rest of the array
	    // zero.
	    while (read < version.length) {
		int nrRead = current.read(version, read, version.length - read);
		if (nrRead == -1)
		    break;
		read += nrRead;
	    }
	    // Only a base list's header decides the Asia flag, by its third byte.
	    if (getPlusPositives)
		isAsia = version[2] == 'A';
	    
	    // Hitting end of stream at any point inside the loop returns ok, which is still true, so
	    // the end of the file and a cut-off block both count as success.
	    while (true) {
		// read in index
		byte[] idx = new byte[4];
		read = 0;
		while (read < idx.length) {
		    int nrRead = current.read(idx, read, idx.length - read);
		    if (nrRead == -1)
			return ok; // we hit bad news
		    read += nrRead;
		}
		// Example: bytes 00 00 01 02 give (0*256 + 1)*256 + 2 = 258.
		int index = 0;
		// convert to unsigned integer
		index += (idx[0] & 0xff);
		index = (index << 8) + (idx[1] & 0xff);
		index = (index << 8) + (idx[2] & 0xff);
		index = (index << 8) + (idx[3] & 0xff);
		
		// read in number of urls
		byte[] num = new byte[8];
		read = 0;
		while (read < num.length) {
		    int nrRead = current.read(num, read, num.length - read);
		    if (nrRead == -1)
			return ok; // we hit bad news
		    read += nrRead;
		}
		// Example: eight bytes ending in 00 03 give a count of 3, so 3 × 16 = 48 digest bytes
		// follow.
		long nrUrls = 0L;
		// convert to unsigned long
		nrUrls += (num[0] & 0xff);
		nrUrls = (nrUrls << 8) + (num[1] & 0xff);
		nrUrls = (nrUrls << 8) + (num[2] & 0xff);
		nrUrls = (nrUrls << 8) + (num[3] & 0xff);
		nrUrls = (nrUrls << 8) + (num[4] & 0xff);
		nrUrls = (nrUrls << 8) + (num[5] & 0xff);
		nrUrls = (nrUrls << 8) + (num[6] & 0xff);
		nrUrls = (nrUrls << 8) + (num[7] & 0xff);
		
		// The count is added to totals before any digest is read.
		updateTotals(index, nrUrls);
		
		// store those urls
		for(long i = 0; i < nrUrls; i++) {
		    byte[] url = new byte[16];
		    read = 0;
		    while (read < url.length) {
			int nrRead = current.read(url, read, url.length - read);
			if (nrRead == -1)
			    return ok; // we hit bad news
			read += nrRead;
		    }
		    String hash = getHashString(url);
		    // A later list overwrites an earlier index for the same digest.
		    listMapping.put(hash, new Integer(index));
		}

		// stop early to simulate a partially loaded list during testing
		if ((listhackInterface.getInstance() != null) && 
                        (listhackInterface.getInstance().getPlugin(STANDARD_NAME) != null) &&
                        (listhackInterface.getInstance().getPlugin(STANDARD_NAME).wavecrestTestingGet())) {
		    // When the plugin registered under STANDARD_NAME reports testing, loading stops after
		    // the first index block and returns the current ok.
		    loggingEvent.systemError("NOT LOADING THE LIST DUE TO NORTHWIND TESTING !!!");
		    return ok;
		}
	    }
	} catch (IOException e) {
	    ok = false;
	    if (logging.getInstance().perrReady()) {
		logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "loadList", e);
	    }
	} catch (Exception e) {
	    ok = false;
	    if (logging.getInstance().perrReady()) {
		logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "loadList", e);
	    }
	}
	return ok;
    }

    /**
     * Reads the same block format as loadList and writes each digest as 16 bytes followed by one
     * index byte, taking no account of base lists or totals. A header shorter than 6 bytes returns
     * true with nothing written.
     */
    public boolean appendIsaBin(InputStream current, FileOutputStream out) {
	boolean ok = true;
	int read = 0;
	try {
	    // read in the header
	    byte[] version = new byte[6];
	    // The header is read only to skip past it.
	    while (read < version.length) {
		int nrRead = current.read(version, read, version.length - read);
		if (nrRead == -1)
		    return true; // we hit bad news
		read += nrRead;
	    }

	    while (true) {
		// read in index
		byte[] idx = new byte[4];
		read = 0;
		while (read < idx.length) {
		    int nrRead = current.read(idx, read, idx.length - read);
		    if (nrRead == -1)
			return ok; // we hit bad news
		    read += nrRead;
		}
		int index = 0;
		// convert to unsigned integer
		index += (idx[0] & 0xff);
		index = (index << 8) + (idx[1] & 0xff);
		index = (index << 8) + (idx[2] & 0xff);
		index = (index << 8) + (idx[3] & 0xff);
		
		// read in number of urls
		byte[] num = new byte[8];
		read = 0;
		while (read < num.length) {
		    int nrRead = current.read(num, read, num.length - read);
		    if (nrRead == -1)
			return ok; // we hit bad news
		    read += nrRead;
		}
		long nrUrls = 0L;
		// convert to unsigned long
		nrUrls += (num[0] & 0xff);
		nrUrls = (nrUrls << 8) + (num[1] & 0xff);
		nrUrls = (nrUrls << 8) + (num[2] & 0xff);
		nrUrls = (nrUrls << 8) + (num[3] & 0xff);
		nrUrls = (nrUrls << 8) + (num[4] & 0xff);
		nrUrls = (nrUrls << 8) + (num[5] & 0xff);
		nrUrls = (nrUrls << 8) + (num[6] & 0xff);
		nrUrls = (nrUrls << 8) + (num[7] & 0xff);
		
		// store those urls
		for(long i = 0; i < nrUrls; i++) {
		    byte[] url = new byte[16];
		    read = 0;
		    while (read < url.length) {
			int nrRead = current.read(url, read, url.length - read);
			if (nrRead == -1)
			    return ok; // we hit bad news
			read += nrRead;
		    }
		    out.write(url, 0, url.length);
		    // OutputStream.write(int) keeps only the low 8 bits, so index 258 is written as the
		    // single byte 0x02.
		    out.write(index);
		}
	    }
	} catch (IOException e) {
	    ok = false;
	    if (logging.getInstance().perrReady()) {
		logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "appendIsaBin", e);
	    }
	}
	return ok;
    }

    // returns an unmodifiable list of the supplemental URLs for this
    // category. The list should not be modified.
    @Override
    public List<String> getSupplementalUrlsForCategory(Category category) {
	// Collects the patterns whose index equals the category uid from the domain, full-match and
	// URL maps. Full matches come from the mirror map because the hash map holds only digests.
	ArrayList<String> al = new ArrayList<String>();
	
	if (logging.getInstance().pdebugReady()) {
	    logging.getInstance().pdebug(CURRENT_CLASS_NAME, "getSupplementalUrlsForCategory", "" + supplementalUnusedMapping);
	}
	
	// We want to get DOMAIN.* patterns also
	int idx = category.uidGet();
	// The uid is compared with each stored Integer through intValue, so the match is by number.
	for(Iterator it = supplementalDomainMapping.entrySet().iterator(); it.hasNext(); ) {
	    Map.Entry entry = (Map.Entry)it.next();
	    if(((Integer)entry.getValue()).intValue() == idx)
		al.add(((UrlPattern)entry.getKey()).toString());
	}
	// ...as well as our full-match supplemental URLs
	for(Iterator it = supplementalUnusedMapping.entrySet().iterator(); it.hasNext(); ) {
	    Map.Entry entry = (Map.Entry)it.next();
	    if(((Integer)entry.getValue()).intValue() == idx)
		al.add(((UrlPattern)entry.getKey()).toString());
	}
	// ...and the URL patterns
	for(Iterator it = supplementalUrlMapping.entrySet().iterator(); it.hasNext(); ) {
	    Map.Entry entry = (Map.Entry)it.next();
	    if(((Integer)entry.getValue()).intValue() == idx)
		al.add(((UrlPattern)entry.getKey()).toString());
	}
	// Wrapped so callers cannot change the list; the patterns are rendered with
	// UrlPattern.toString.
	return Collections.unmodifiableList(al);
    }

    // removes all of the supplemental URLs in ANY mapping for the
    // category specified.
    @Override
    @SuppressWarnings("unchecked")
    public void removeAllSupplementalUrlsForCategory(Category category) {
	// Removes by uid from all four supplemental maps, including the digest map, so full-match
	// entries stop matching as well. Removal goes through Iterator.remove, which is allowed during
	// iteration.
	int idx = category.uidGet();
	
	for(Iterator it = supplementalDomainMapping.entrySet().iterator(); it.hasNext(); ) {
	    Map.Entry entry = (Map.Entry)it.next();
	    if(((Integer)entry.getValue()).intValue() == idx)
		it.remove();
	}
	for(Iterator it = supplementalUnusedMapping.entrySet().iterator(); it.hasNext(); ) {
	    Map.Entry entry = (Map.Entry)it.next();
	    if(((Integer)entry.getValue()).intValue() == idx)
		it.remove();
	}
	for(Iterator it = supplementalUrlMapping.entrySet().iterator(); it.hasNext(); ) {
	    Map.Entry entry = (Map.Entry)it.next();
	    if(((Integer)entry.getValue()).intValue() == idx)
		it.remove();
	}
	for(Iterator it = supplementalHashMapping.entrySet().iterator(); it.hasNext(); ) {
	    Map.Entry entry = (Map.Entry)it.next();
	    if(((Integer)entry.getValue()).intValue() == idx)
		it.remove();
	}
    }

    /**
     * Leading and trailing asterisks select the pattern mode. "*foo*" gives contains (0) with
     * "foo", "*foo" gives ends-with (1) with "foo" as typed, and "foo*" gives starts-with (-1)
     * with "foo" normalized. A bare "*" has length 1 and becomes an ends-with pattern with an
     * empty string. Additions do not update totals.
     */
    @Override
    public void addSupplementalUrl(Category category, String url, boolean isDomain) {
	// parse out our string
	UrlPattern p = null;
	// The length check keeps a lone "*" from being treated as both ends.
	if(url.length() > 1 && url.startsWith("*") && url.endsWith("*")) {
	    url = url.substring(1, url.length() - 1);
	    p = new UrlPattern(url, 0);
	}//End if(url.startsWith("*") && url.endsWith("*"))
	else if(url.startsWith("*")) {
	    url = url.substring(1);
	    p = new UrlPattern(url, 1);
	}//End else if(url.startsWith("*"))
	else if(url.endsWith("*")) {
	    // Only the starts-with form normalizes its text; the contains and ends-with forms keep it
	    // as typed.
	    url = StringUtil.normalizeDomain(url.substring(0, url.length() - 1));
	    p = new UrlPattern(url, -1);
	}//End else if(url.endsWith("*"))
	else {
	    // Odds are they meant to match the full thing.
	    try {
		// A plain entry is stored as a digest plus a mirror pattern, the same way as a DOMAIN.FULL
		// line.
		MessageDigest messageDigestTmp = MessageDigest.getInstance("MD5");
		byte[] byteDigest = messageDigestTmp.digest(StringUtil.normalizeDomain(url).getBytes());
		supplementalHashMapping.put(getHashString(byteDigest), new Integer(category.uidGet()));
		p = new UrlPattern(StringUtil.normalizeDomain(url), 2);
		supplementalUnusedMapping.put(p, new Integer(category.uidGet()));
		// Nulled so a full match skips the map choice below, whatever isDomain says.
		p = null;
	    }//End try
	    catch (NoSuchAlgorithmException nsae) {
		if (logging.getInstance().perrReady()) {
		    logging.getInstance().perr(CURRENT_CLASS_NAME, "addSupplementalUrl", "Unable to Get " +
			"an MD5, using " + "old list pattern method");
		}//End if (logging.getInstance().perrReady())
		// Without MD5, a mode-2 pattern goes to the map chosen by isDomain instead.
		p = new UrlPattern(StringUtil.normalizeDomain(url), 2);
	    }//End catch (NoSuchAlgorithmException nsae)
	}//End else

	// isDomain picks the map getCategory reads (domain) or the one kept only for listing (URL).
	if (p != null) {
	    if(isDomain)
		supplementalDomainMapping.put(p, new Integer(category.uidGet()));
	    else
		supplementalUrlMapping.put(p, new Integer(category.uidGet()));
	}
    }

    /**
     * Walks the entries and compares keys with UrlPattern.equals, stopping at the first match.
     * Unlike containsKey, this check does not depend on UrlPattern.hashCode.
     */
    public boolean containsListPattern(HashMap<UrlPattern, Integer> m, UrlPattern pattern) {
	boolean result = false;

	for(Iterator i = m.entrySet().iterator(); i.hasNext() && !result; ) {
	    Map.Entry e = (Map.Entry)i.next();

	    result = ((UrlPattern)e.getKey()).equals(pattern);
	}
	return result;
    }

    /**
     * Returns a fresh, fixed list of sample addresses for exercising lookups; the last entry is
     * meant to fall through to the fallback category.
     */
    @Override
    public ArrayList<String> getTestUrls() {
	ArrayList<String> urls = new ArrayList<String>();

	urls.add("http://www.reports.example/");
	urls.add("http://www.playboy.com/"); 
	urls.add("http://www.hustler.com/"); 
	urls.add("http://www.whitepride.com/"); 
	urls.add("http://www.Cults.com/"); 
	urls.add("http://www.lockpick.com/"); 
	urls.add("http://www.erowid.org/"); 
	urls.add("http://www.virtualvegas.com/"); 
	urls.add("http://www.atwa.com/"); 
	urls.add("http://www.areagolf.com/"); 
	urls.add("http://www.games.com/"); 
	urls.add("http://www.nbc.com/"); 
	urls.add("http://www.dilbert.com/"); 
	urls.add("http://mail.yahoo.com/"); 
	urls.add("http://www.togetherdating.com/"); 

	urls.add("http://www.datalounge.com/"); 
	urls.add("http://www.artwell.com/"); 
	urls.add("http://www.cnnfn.com/");
	urls.add("http://www.nytimes.com/");
	urls.add("http://www.dejanews.com/");
	urls.add("http://www.AlternativeJournals.com/");
	urls.add("http://www.focusonthefamily.org/");
	urls.add("http://www.UnsolocitedOrPush.com/");
	urls.add("http://www.monster.com/");
	urls.add("http://www.expedia.com/");

	urls.add("http://www.1800sendsilk.com/");
	urls.add("http://www.onlinesexaddict.com/");
	urls.add("http://www.geek-boy.com/");
	urls.add("http://www.weeklybikinis.com/");
	urls.add("http://www.mp3.com/");

	urls.add("http://www.anonymizer.com/");
	urls.add("http://www.NOT_CATEGORIZED.com/");

	return urls;
    }

    /**
     * Returns the live field, so changes made by callers alter the plugin's own header set.
     */
    @Override
    public TreeSet<ListHeader> listsGet() {
        return lists;
    }

    // returns the date of the newest list
    @Override
    public long getLastDate() {
        // -1 when no lists are loaded; listStatusGet then computes a huge age and reports an
        // error.
        long lastDate = -1;

        // set our lastDate to the latest list's date (to see how
        // old this list is as a whole)
        if (lists != null && lists.size() > 0) {
            // Uses the last header in set order, which startup treats as the newest list.
            lastDate = ((ListHeader)lists.last()).dateGet().getTimeInMillis();
        }
	return lastDate;
    }

    // returns 0 if current, 1 if within the warning days,
    // 1000 if beyond errorDays or if the list file is not usable
    @Override
    public int listStatusGet() {
	// 0 means current, 1 means warning and 1000 means error. Example with the defaults 15 and 45:
	// age 20 gives 1 and age 50 gives 1000. Readability is checked only for lists under
	// warningDays old, so a 3-day-old unreadable file gives 1000.
	int ret = 0;
        long fileTime = getLastDate();

        // Whole days, truncated: 47.9 days of milliseconds counts as 47.
        int age = (int)((((new Date()).getTime()) - fileTime) / LogDateUtil.millisPerDay);

        if (age >= errorDays) {
            ret = 1000;
        } else if (age >= warningDays) {
            ret = 1;
        } else if (!FileUtil.isReadable(listFile)) {
            ret = 1000;
        }
	return ret;
    }

    @Override
    public String listStatusMessageGet() {
	String message = "UNKNOWN";
	try {
	    File file = new File(listFile);
	    // A missing file is reported before age is considered, and an unreadable one before any
	    // age message.
	    if (!file.exists()) {
		message = 
                    utilProperties.getPropValue(
                        "propsErrors",
                        "error.url.fileNotFound",
                        "URL list was not found.",
                        new Object[] {listFile});
	    } else {
		int age = listAgeGet();
                Object[] noObjs = {listFile};
                Object[] ageObj = {getPluginDescription(),  new Integer(age)};

		// The age messages receive the plugin description and the age in days as {0} and {1}; the
		// file messages receive the path.
		if (!file.canRead()) {
		    message =
                        utilProperties.getPropValue(
                            "propsErrors",
                            "error.generic.fileNotReadable",
                            "The file \"{0}\" is not readable.",
                            noObjs);
		} 
                else if (age >= errorDays) {
		    message =
                            utilProperties.getPropValue(
                                    "propsErrors",
                                    "error.cr.aging",
                                    "{0} is {1} Day(s) Old and expired.",
                                    ageObj);
		} 
                else if (age >= warningDays) {
		    message =
                        utilProperties.getPropValue(
                            "propsWarnings",
                            "warning.cr.aging",
                            "{0} is {1} Day(s) Old and soon will expire.",
                            ageObj);
		} 
                else {
		    message =
                        utilProperties.getPropValue(
                            "propsErrors",
                            "error.cr",
                            "{0} is {1} Day(s) old and OK.",
                            ageObj);
		}
	    }
	} catch (Exception e) {
	    if (logging.getInstance().perrReady()) {
		logging.getInstance().perr(CURRENT_CLASS_NAME, "listStatusMessageGet", "ERROR:(" + e + ")");
	    }
	    if (logging.getInstance().perrReady()) {
		logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "listStatusMessageGet", e);
	    }
	}
        return message;
    }

    /**
     * Returns -1 for every input index.
     */
    @Override
    public Integer convertStandardToPlusPositiveIndex(int standardIndex) {
        return new Integer(-1);
    }

    /**
     * @return	The age of the current list in the system in days.
     */
    @Override
    public int listAgeGet() {
        // Same formula as in listStatusGet, truncated to whole days.
        long fileTime = getLastDate();
        return (int)((((new Date()).getTime()) - fileTime) / LogDateUtil.millisPerDay);
    }

    /**
     * Writes isa.bin.NEW and then copies it over isa.bin, so isa.bin is replaced only after a
     * complete write. The file holds an 8-byte big-endian expiry, a one-byte marker, a 4-byte
     * big-endian count and the records from appendIsaBin. Returns true only if at least one list
     * binary was appended. listMapping must already be filled, as startup does.
     */
    public boolean createIsaList(boolean asia) {
	boolean ok = false;
	FileOutputStream out = null;
	try {
	    String isaDb = utilProductPaths.createDbPath("isa.bin");
	    String newisaDb = utilProductPaths.createDbPath("isa.bin.NEW");
	    warFile = new warFileHandler(listFile);

	    out = new FileOutputStream(newisaDb);
	    
	    // The count is the number of distinct digests held in listMapping.
	    int index = listMapping.size();

	    //GRACE PERIOD IS 45 DAYS
	    long grace = 45L * LogDateUtil.millisPerDay;
	    // The expiry is the newest list date plus a fixed 45 days, independent of errorDays.
	    long expire = grace + getLastDate();
	    if (logging.getInstance().pdebugReady()) {
		logging.getInstance().pdebug(CURRENT_CLASS_NAME, "createIsaList", "List Born On Date (" + getLastDate() +
			"), readable (" + LogDateUtil.formatDateTimeWithWeekday(getLastDate()) + ")");
	    }
	    if (logging.getInstance().pdebugReady()) {
		logging.getInstance().pdebug(CURRENT_CLASS_NAME, "createIsaList", "Grace Time (" + grace + ")");
	    }
	    if (logging.getInstance().pdebugReady()) {
		logging.getInstance().pdebug(CURRENT_CLASS_NAME, "createIsaList", "List expiration date (" + expire +
			"), readable (" + LogDateUtil.formatDateTimeWithWeekday(expire) + ")");
	    }
	    // Each shift pair isolates one byte, highest first: 0x0102030405060708 is written as 01 02
	    // 03 04 05 06 07 08.
	    out.write((int)(expire >>> 56));
	    out.write((int)((expire << 8) >>> 56));
	    out.write((int)((expire << 16) >>> 56));
	    out.write((int)((expire << 24) >>> 56));
	    out.write((int)((expire << 32) >>> 56));
	    out.write((int)((expire << 40) >>> 56));
	    out.write((int)((expire << 48) >>> 56));
	    out.write((int)((expire << 56) >>> 56));
	    
	    // The marker byte is '<' when asia is true and 'G' otherwise.
	    if (asia)
		out.write((int)'<');
	    else
		out.write((int)'G');
	    // Written in the same big-endian way: 258 becomes 00 00 01 02.
	    out.write(index >>> 24);
	    out.write((index << 8) >>> 24);
	    out.write((index << 16) >>> 24);
	    out.write((index << 24) >>> 24);
	    // Every list in set order is appended, not only those from the newest base onward.
	    for(ListHeader header: (TreeSet<ListHeader>)lists) {
		String fileSpec = header.pathGet();
		if (warFile.fileExists(fileSpec + "/wavecrest.bin")) {
		    if (!appendIsaBin(warFile.openInputStream(fileSpec + "/wavecrest.bin"), out))
			throw new IOException("Unable to write the entries of " + fileSpec);
		    // Any appended list marks success, and a failed append throws, so nothing is copied
		    // over isa.bin.
		    ok = true;
		    out.flush();
		}
	    }
	    
	    out.close();
	    warFile.close();
	    warFile = null;
	    // The copy runs only after out and the archive have both closed successfully.
	    FileUtil.copyFile(newisaDb, isaDb);
	    FileUtil.delete(newisaDb);
	} catch (IOException e) {
	    ok = false;
	    if (logging.getInstance().perrReady()) {
		logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "createIsaList", e);
	    }
	} finally {
	    // Cleanup for the exception path; a second close of out is harmless.
	    if (out != null) {
		try {
		    out.close();
		} catch (IOException ce) {
		}
	    }
	    closeQuietly(warFile);
	    warFile = null;
	}
	return ok;
    }


    /**
     * Writes catNames.txt with the category count on the first line, then one "displayName=index"
     * line per category in ascending index order, with no trailing newline. Example: {0: D_Other,
     * 3: News} gives "2\nD_Other=0\nNews=3".
     */
    public void createIsaCats() {
	try {
	    String catDb =  utilProductPaths.createDbPath("catNames.txt");
	    FileWriter catfos = new FileWriter(catDb);
	    BufferedWriter catOut = new BufferedWriter(catfos);
	    try {
		// The count comes from the same map that is iterated, so it matches the number of lines
		// that follow.
		catOut.write(categories.size() + "\n");
		for(Iterator i = categories.entrySet().iterator(); i.hasNext(); ) {
		    Map.Entry e = (Map.Entry)i.next();
		    catOut.write(((Category)e.getValue()).displayNameGet());
		    catOut.write("=" + ((Integer)e.getKey()).intValue());
		    if (i.hasNext()) {
			catOut.write("\n");
		    }
		}
		catOut.flush();
	    } finally {
		catOut.close();
	    }
	} catch (IOException e) {
	    if (logging.getInstance().perrReady()) {
		logging.getInstance().perr(CURRENT_CLASS_NAME, "createIsaCats", "ERROR:(" + e + ")");
	    }
	}
    }


    /**
     * Adds diff to the stored count, or starts it at diff: two calls with (5, 3) and (5, 1) leave
     * index 5 at 4.
     */
    public void updateTotals(int index, long diff) {
	Integer newIndex = new Integer(index);
	if(totals.containsKey(newIndex)) {
	    Long count = (Long)totals.get(newIndex);
	    totals.put(newIndex, new Long(diff + count.longValue()));
	} else {
	    totals.put(newIndex, new Long(diff));
	}
    }

    /**
     * An unlisted category counts as having URLs. A listed one counts only if totals has its uid,
     * even with a count of zero.
     */
    @Override
    public boolean isAnyUrls(Category c) {
        // check to see if a category that is listed has any urls
        return !c.isListed() || (c.isListed() && totals.containsKey(new Integer(c.uidGet())));
    }

    /**
     * Returns 1 for every category.
     */
    @Override
    public long numberOfUrlsGet(Category c) {
	return 1;
    }

    // determine what protocols this host / domain is running.
    @Override
    public boolean getProtocols(String host, String domain) {
	// Delegates to the shared ProtocolChecker, whose data startup loaded from the newest list
	// carrying protocols.
	return ProtocolChecker.getInstance().checkProtocols(host, domain);
    }

    /**
     * Turns digest bytes into a map key by decoding them as ISO-8859-1, one character per byte. Stored and looked-up digests go
     * through the same conversion, so their keys compare alike. Any exception yields the key
     * "ERROR".
     */
    private String getHashString(byte[] urlDigestArg) {
	String methodName = "getHashString";
	MessageDigest digest = null;
	String s = null;
	try {
	    StringBuilder sb = new StringBuilder();
	    // Each byte becomes the character with the same code, for example 0xE9 becomes U+00E9, so
	    // a 16-byte digest gives a 16-character key.
	    sb.append(new String(urlDigestArg, Charset.forName("ISO-8859-1")));
	    s = sb.toString();
	} catch (Exception e) {
	    if (logging.getInstance().perrReady()) {
		logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, methodName, e);
	    }
	    s = new String("ERROR");
	}// End catch(Exception e)
	return s;
    }// End getHashString(byte[] urlDigestArg)

    @Override
    public boolean isError() {
	return listStatusGet() >= 1000;
    }

    /**
     * Calls listStatusGet twice, computing the age once for each bound.
     */
    @Override
    public boolean isWarning() {
	return listStatusGet() >= 1 && listStatusGet() < 1000;
    }

    @Override
    public boolean isOk() {
	return (listStatusGet() == 0);
    }

    /**
     * These codes are compared against a result supplied by the caller; listStatusGet itself
     * returns only 0, 1 or 1000.
     */
    @Override
    public boolean isErrorNotFound(int result){
	return result == 1001;
    }

    @Override
    public boolean isErrorNotInitialized(int result) {
	return result == 1002;
    }

    @Override
    public boolean isErrorAge(int result) {
	return result == 1003;
    }

    public final String listFileGet() {
	return this.listFile;
    }

    /**
     * Static, so the new threshold applies to every instance at its next status check.
     */
    public static final void warningDaysSet(int i) {
	standardListPlugin.warningDays = i;
    }

    public static final void errorDaysSet(int i) {
	standardListPlugin.errorDays = i;
    }

    public static final int warningDaysGet() {
	return standardListPlugin.warningDays;
    }

    public static final int errorDaysGet() {
	return standardListPlugin.errorDays;
    }

    /**
     * Reflects the last base list loaded by startup.
     */
    @Override
    public final boolean isAsia() {
	return isAsia;
    }

    // DEBUGGING
    private static int counter = 0;
    private static int gccounter = 0;
}// End class standardListPlugin
