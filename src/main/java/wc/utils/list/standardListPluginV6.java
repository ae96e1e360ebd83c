/*
 * Loads a categorized URL list from an archive into the database and into memory, then answers
 * category lookups for hosts, URLs and file extensions. startup reads every list header under
 * /Lists and loads each list's binary into the control-list tables, in bulk for a master and row
 * by row otherwise. It then extracts properties, parses the category and extension XML, reads
 * local .cfg files into supplemental pattern and hash maps, and writes the classification table.
 * getCategory and getHackCategory check those maps, then the database, then IP and extension
 * rules, and fall back to a shared default category. Status methods turn the newest list's age and
 * the database's load markers into numeric codes and messages, using warning and error thresholds
 * held in static fields that every instance shares.
 */
package wc.utils.list;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import unnamed.ListPlugin;
import unnamed.StringUtil;
import unnamed.NumberUtil;
import unnamed.ProtocolChecker;
import unnamed.ReportConstants;
import unnamed.DbManager;
import unnamed.DbHelper;
import unnamed.DatabaseConnection;
import unnamed.Stopwatch;
import unnamed.UrlPattern;
import unnamed.Category;
import unnamed.ListHeader;
import unnamed.FileUtil;
import unnamed.CategoryKey;
import unnamed.HashCodec;
import unnamed.CategoriesXmlParser;
import unnamed.ExtensionsXmlParser;
import unnamed.WarFileTool;
import unnamed.ListPluginDataV6;
import unnamed.LogDateUtil;
import unnamed.PathRegistry;

import wc.utils.database.dbCall;
import wc.utils.database.dbRecord;
import wc.utils.jobqueue.jobQueue;
import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;
import wc.utils.utilProductPaths;
import wc.utils.utilProperties;
import wc.utils.war.warFileHandler;

/**
 * Instance state is filled by startup and emptied by shutdown. A lookup made before startup sees
 * an empty header set and an empty extension map, so it ends at the default category.
 */
public class standardListPluginV6 implements ListPlugin {
	// BEGIN Fields
	// BEGIN Static Fields
	static private final String CURRENT_CLASS_NAME = "standardListPluginV6";
	static private final String WAR_FILE_NAME = "wavecrest.war";
	/**
	 * Also used as the key under which listStatusGet and listStatusMessageGet fetch this plugin's
	 * configuration, so renaming it changes that lookup.
	 */
	static public final String NAME = "Standard Wavecrest URL List";
	static public final String STANDARD_NAME = "Standard Wavecrest URL List";
	static private final String VERSION = "v6.0";
	static private final String VENDOR = "Example Vendor";
	/**
	 * Passed to CategoriesXmlParser together with the plugin name when categories.xml is parsed.
	 */
	static private final String PROP_DIR = "/wc/utils/list/STANDARD/props/";
	/**
	 * Both thresholds are static, so one setter call changes them for every instance. They are
	 * compared with >= against the list age in whole days, so an age of exactly 15 already counts
	 * as a warning.
	 */
	static private int warningDays = 15;
	static private int errorDays = 45;
	/**
	 * Static and shared by all instances. Its uid is 0, and startup stores it under key 0 so that
	 * lookups have a category before categories.xml is read.
	 */
	static private final internalCategoryData defaultCategoryData = new internalCategoryData();
	/**
	 * Counts startup calls across all instances; it only appears in the startup log line.
	 */
	static private int counter = 0;
	// END Static Fields

	// BEGIN Instance Fields
	private warFileHandler warFile = null;
	/**
	 * Holds ListHeader objects in ListHeader's own ordering. The last element is treated as the
	 * newest list by getLastDate, and the "latest" headers chosen in startup depend on this order.
	 */
	private TreeSet/* <listData> */lists = null;
	/**
	 * Keys are category uids, boxed as Integer. The whole map is replaced when categories.xml is
	 * parsed, so older Category objects are dropped.
	 */
	private TreeMap/* <Integer, categoryData> */categories = null;
	/**
	 * Per-category count of entries read from the .cfg files; loadCategoryNames clears it each
	 * time it runs.
	 */
	private HashMap/* <Integer, Long> */totals = null;
	/**
	 * When true, a found category that is not positive is replaced by the default category.
	 */
	private boolean useOnlyPositiveCategories = false;
	/**
	 * Domain patterns mapped to their category. getCategory scans them in HashMap order, so when
	 * several patterns match, the winner is not decided by the order they were added.
	 */
	private HashMap/* <listPattern, categoryData> */supplementalDomainMapping = null;
	private HashMap/* <listPattern, categoryData> */supplementalUrlMapping = null;
	/**
	 * Maps the HashCodec encoding of a normalized exact domain or URL to its category, so an exact
	 * match costs one map lookup.
	 */
	private HashMap/* <String, categoryData> */supplementalHashMapping = null;
	/**
	 * Exact entries are stored here a second time as mode-2 patterns, so that they can be listed
	 * and removed by category; lookups use the hash map instead.
	 */
	private HashMap/* <listPattern, categoryData> */supplementalUnusedMapping = null;
	/**
	 * Keys are compared with domain suffixes such as ".org" (leading period included) and with
	 * CategoryKey.getExtensionKey().
	 */
	private HashMap/* <String, extensionData> */extensions = null;
	/**
	 * Stays "" until startup runs; loadCategoryNames returns at once while both this and warFile
	 * are unset.
	 */
	private String listFile = "";
	/**
	 * These three hold the last header in set order that carries a props, category or extensions
	 * list, and they point the later loaders at that list's Data folder.
	 */
	private ListHeader lastProps = null;
	private ListHeader lastCategory = null;
	private ListHeader lastExtensions = null;
	/**
	 * Set when type.txt contains a line equal to "WCAL". It turns on path matching in getCategory
	 * and adds one test URL.
	 */
	private boolean isAsia = false;
	// END Instance Fields

	// END Fields

	public standardListPluginV6() {
		supplementalDomainMapping = new HashMap();
		supplementalUrlMapping = new HashMap();
		extensions = new HashMap();
		lists = new TreeSet();
		supplementalHashMapping = new HashMap();
		supplementalUnusedMapping = new HashMap();
		// defaultCategoryData is static, so building a new instance resets these fields for every
		// existing instance as well.
		defaultCategoryData.setDisplayName("D_Other");
		defaultCategoryData.setName("D_Other");
		defaultCategoryData.setDescription("D_Other Description Coming Soon");
		defaultCategoryData.setFileName("D_Other.cfg");
		defaultCategoryData.setGroup("NONE");
		// A uid of "0" matches the key 0 under which startup stores this category.
		defaultCategoryData.uidSet("0");
		defaultCategoryData.isFinalSet("true");
		isAsia = false;
	}

	/**
	 * Returns true only when the archive exists and every list with a wavecrest.bin loads and is
	 * then confirmed loaded in the database. Even after a failed list, the properties, category
	 * names and classifications are still loaded.
	 */
	@Override
	public boolean startup(String listFile, boolean useOnlyPositiveCategories) {
		logging t = logging.getInstance();
		boolean successful = false;
		// A fresh category map and fresh totals are made on every call; the default category sits
		// at key 0 until loadCategoryNames may replace the map.
		categories = new TreeMap();
		categories.put(new Integer(0), defaultCategoryData);
		totals = new HashMap();
		final String CURRENT_METHOD_NAME = "startup";
		if (t.pminReady()) {
			t.pmin(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME,
					"STARTUP CALLED:" + "count(" + counter++ + ")");
		}
		try {
			// Initialize variables/collections
			this.listFile = listFile;
			String typePath = null;
			// A missing archive is logged and reported as failure, and nothing else is loaded.
			if (new File(listFile).exists()) {
				// BEGIN STANDARD/ASIA
				try {
					// A separate handler is used only to read type.txt; it is closed before the
					// main handler is opened.
					warFileHandler wfh = new warFileHandler(new File(listFile),
							true);
					String[] listDirs = wfh.listDirs("/Lists");
					// When several list folders contain type.txt, the last one in listDirs order
					// is read.
					for (int j = 0; j < listDirs.length; j++) {
						String td = "/Lists/" + listDirs[j] + "/type.txt";
						if (wfh.fileExists(td))
							typePath = td;
					}
					if (typePath == null) {
						if (t.perrReady())
							t.perr(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME,
									"ERROR:type of list file is missing from the list");
					} else {
						InputStream typeIS = wfh.openInputStream(typePath);
						InputStreamReader typeIS_R = new InputStreamReader(
								typeIS);
						BufferedReader typeIS_BR = new BufferedReader(typeIS_R);
						String line = typeIS_BR.readLine();
						// Every line is checked; any line exactly "WCAL" sets isAsia, and all
						// other lines are ignored.
						while (line != null) {
							if (line == null) {
								if (t.perrReady())
									t.perr(CURRENT_CLASS_NAME,
											CURRENT_METHOD_NAME,
											"ERROR:unable to get type of list");
							} else if (line.equals("WCAL")) {
								isAsia = true;
							}
							line = typeIS_BR.readLine();
						}
						typeIS_BR.close();
					}
					wfh.close();
				} catch (Exception e) {
					if (t.perrReady())
						t.perrStackTrace(CURRENT_CLASS_NAME,
								CURRENT_METHOD_NAME, e);
				}

				if (isAsia == false) {
					if (t.pminReady())
						t.pmin(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME,
								"standard list");
				} else {
					if (t.pminReady())
						t.pmin(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME,
								"asia list");
				}

				// Get new file
				warFile = new warFileHandler(this.listFile);
				this.useOnlyPositiveCategories = useOnlyPositiveCategories;
				lists.clear();

				final String listDirs[] = warFile.listDirs("/Lists");
				for (int i = 0; i < listDirs.length; i++) {
					String listPath = "/Lists/" + listDirs[i];
					// Folders without header.bin are not treated as lists and never enter the set.
					if (warFile.fileExists(listPath + "/header.bin")) {
						ListHeader lh = ListHeader
								.parseHeader(warFile
										.openInputStream(listPath + "/header.bin"));
						lh.setPath(listPath);
						lists.add(lh);
					}
				}

				// Sift through the lists
				ListHeader master = null;
				// Main progress field
				int percentPerList = lists.isEmpty() ? 0 : Math.round(100 / lists.size());
				int percentSoFar = (100 - (percentPerList * lists.size()))
						+ percentPerList;
				if (jobQueue.getInstance().getCurrentRunningData() != null) {
					jobQueue.getInstance().getCurrentRunningData().setMessage(
							"Loading Example URL List");
					jobQueue.getInstance().getCurrentRunningData().setProgress(
							percentSoFar);
				}
				// END_Main progress field
				successful = true;
				for (Iterator i = lists.iterator(); i.hasNext();) {
					ListHeader lh = (ListHeader) i.next();
					// Later headers overwrite earlier ones, so each of these ends up as the last
					// matching header in set order.
					if (lh.isFull()) {
						master = lh;// If there is a full list
					}
					if (lh.isCategoryList()) {
						// We want the latest category file
						lastCategory = lh;
					}
					if (lh.isPropsList()) {
						// We want the latest Props file
						lastProps = lh;
					}
					if (lh.isExtensionsList()) {
						lastExtensions = lh;
					}
					String listPath = lh.getPath();
					// A list without wavecrest.bin adds only its header flags (props, categories,
					// extensions); it is not loaded into the database and takes no progress step.
					if (warFile.fileExists(listPath + "/wavecrest.bin")) {
						// Progress Message
						if (jobQueue.getInstance().getCurrentRunningData() != null) {
							jobQueue.getInstance().getCurrentRunningData()
									.setMessage(
											"Loading "
													+ LogDateUtil
															.formatShortLocalDate(lh
																	.getDate()
																	.getTimeInMillis()));
						}
						// loadList returns true without inserting anything when the database
						// already marks this list's date as loaded.
						successful &= loadList(warFile
								.openInputStream(listPath + "/wavecrest.bin"),
								lh);
						// Progress Message
						if (jobQueue.getInstance().getCurrentRunningData() != null) {
							jobQueue.getInstance().getCurrentRunningData()
									.setProgress(percentSoFar);
						}
						percentSoFar += percentPerList;
						// END Progress Message
						if (isListLoaded(lh) == false) {
							successful &= false;
							if (t.perrReady())
								t.perr(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME,
										"list(" + ListHeader.formatDate(lh
												.getDate())
												+ ") did not load into the database");
							loggingEvent
									.systemError("list("
											+ ListHeader.formatDate(lh
													.getDate())
											+ ") did not load into the database");
						}
						// Loading stops at the first failing list; lists later in the order are
						// left unloaded.
						if (successful == false)
							break;
					}
				}
				// The cache is cleared after the control-list tables may have changed. The steps
				// that follow read warFile, so they must stay before the close at the end of this
				// method.
				DbHelper.clearCache();
				// The protocol data comes from the last list flagged full, not from a master.
				if (master != null) {
					ProtocolChecker.getInstance().load(warFile,
							master.getPath());
				}

				// Load properties
				loadProperties();

				// Load the category names from the list and the category files
				loadCategoryNames();

				// Store the classifications in the database
				loadClassifications();

			} else {
				if (t.perrReady())
					t.perr(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME, "ERROR: "
							+ "File(" + listFile + ") does not EXIST!");
				loggingEvent.systemError("File(" + listFile
						+ ") does not EXIST!");
				successful = false;
			}
		} catch (Exception e) {
			if (t.perrReady())
				t.perr(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME, "ERROR: " + e);
			if (t.perrReady())
				t.perrStackTrace(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME, e);
			successful = false;
		}

		// The archive is closed whether loading succeeded or not, and set to null so that a later
		// loadCategoryNames opens its own handle.
		if (warFile != null) {
			try {
				warFile.close();
			} catch (Exception e) {
				if (t.perrReady())
					t.perrStackTrace(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME,
							e);
			}
			warFile = null;
		}
		return successful;
	}

	/**
	 * Puts a backslash before periods; for example "a.b.c" becomes "a\.b\.c".
	 */
	private String escapePeriods(String key) {
		StringBuffer newKeyBF = new StringBuffer(key);
		for (int i = 0; i < key.length();) {
			int temp = newKeyBF.indexOf(".", i);
			if (temp == -1)
				break;
			// Moving i two past the found period skips both the period and the backslash about to
			// be inserted in front of it.
			i = temp + 2;
			newKeyBF.insert(temp, '\\');
		}
		return newKeyBF.toString();
	}

	/**
	 * Rebuilds categories, extensions, supplemental maps and totals. It can run inside startup,
	 * using the open warFile, or on its own, in which case it reopens listFile.
	 */
	@Override
	public void loadCategoryNames() {
		logging t = logging.getInstance();
		final String CURRENT_METHOD_NAME = "loadCategoryNames";
		try {
			boolean weInit = false;
			// With no open archive and no remembered path there is nothing to read, so all
			// in-memory data is left as it is.
			if ((warFile == null) && (listFile.equals("")))
				return;
			// weInit records that this call opened the archive, so only this call closes it again.
			if ((warFile == null) && (listFile.equals("") == false)) {
				warFile = new warFileHandler(listFile);
				weInit = true;
			}

			// Load the categories from the War file given the latest list that
			// has a categories file in it
			if (lastCategory != null
					&& warFile.fileExists(lastCategory.getPath()
							+ "/Data/categories.xml")) {
				// Replaces the whole category map with the parsed one and immediately writes
				// catNames.txt from it through createIsaCats.
				CategoriesXmlParser parser = new CategoriesXmlParser(warFile
						.openInputStream(lastCategory.getPath()
								+ "/Data/categories.xml"), getPluginName(),
						PROP_DIR);
				parser.parse();
				categories = parser.getCategories();
				createIsaCats();
			}

			// Load the extensions from the War file given the latest list that
			// has a extensions file in it
			if (lastExtensions != null
					&& warFile.fileExists(lastExtensions.getPath()
							+ "/Data/extensions.xml")) {
				// Extensions are replaced only when some list carries extensions.xml; otherwise
				// the previous map stays.
				ExtensionsXmlParser extensionsParser = new ExtensionsXmlParser(
						warFile.openInputStream(lastExtensions.getPath()
								+ "/Data/extensions.xml"));
				extensionsParser.parse();
				extensions = extensionsParser.getExtensions();
			}

			// Clear supplemental mappings
			supplementalDomainMapping.clear();
			// All supplemental maps and the totals are cleared, so entries added through
			// addSupplementalUrl are dropped on a reload.
			supplementalUrlMapping.clear();
			supplementalHashMapping.clear();
			supplementalUnusedMapping.clear();
			// totals is null when startup has never run.
			if (totals != null)
				totals.clear();

			// Create lookup table for name and index
			HashMap/* <String, Integer> */lookupTableNameMap = new HashMap();
			// Reverse lookup from a category's file name to its key. For example, with the default
			// category under key 0, a file named D_Other.cfg gets index 0 without needing an INDEX
			// line.
			for (Iterator iter = categories.entrySet().iterator(); iter
					.hasNext();) {
				Map.Entry entry = (Map.Entry) iter.next();
				lookupTableNameMap.put(((Category) entry.getValue())
						.getFileName(), entry.getKey());
			}

			// File.listFiles returns null when the directory is missing or cannot be read; the
			// branches below turn that into an empty array.
			File[] catNameFiles = new File(utilProductPaths
					.getCategoriesDirectory()).listFiles();
			File[] sfCatNameFiles = null;

			File[] files;
			// The two listings are joined when both exist; otherwise whichever one is present is
			// used, and with neither the loop below runs zero times.
			if (sfCatNameFiles != null && catNameFiles != null) {
				files = new File[catNameFiles.length + sfCatNameFiles.length];
				System.arraycopy(catNameFiles, 0, files, 0,
						catNameFiles.length);
				System.arraycopy(sfCatNameFiles, 0, files,
						catNameFiles.length, sfCatNameFiles.length);
			} else if (sfCatNameFiles != null) {
				files = sfCatNameFiles;
			} else if (catNameFiles != null) {
				files = catNameFiles;
			} else {
				files = new File[0];
			}

			// Load the categories from the cfg files in the category names
			// directory
			for (int i = 0; i < files.length; ++i) {
				// sf_ files are skipped
				if (files[i].getName().startsWith("sf_") == true) {
					if (t.pmedReady())
						t.pmed(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME,
								"Skip SF File -> (" + files[i].getAbsolutePath()
										+ ")");
					continue;
				}
				// Each cfg file read is registered with PathRegistry before it is opened.
				PathRegistry.register(files[i].getPath());
				BufferedReader file_BR = null;
				try {
					if (t.pmedReady())
						t.pmed(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME,
								"Reading File -> (" + files[i].getAbsolutePath()
										+ ")");
					// Clear the variable data
					int totalAdded = 0;
					// -1 means no index has yet been parsed from an INDEX line.
					int currentCatIndex = -1;
					Integer catIndex = null;
					ListPluginDataV6 currentListPluginDataV6 = null;

					// Grab the file
					catIndex = (Integer) lookupTableNameMap.get(files[i]
							.getName());
					// A file-name match gives the index and its data object up front, so every
					// keyword line can apply from the first line on.
					if (catIndex != null)
						currentListPluginDataV6 = new ListPluginDataV6(
								catIndex.intValue());
					// When the file name matches no category's file name, INDEX must come before
					// every other keyword. Until it does, catIndex stays null and every other
					// line is skipped.
					if (catIndex == null) {
						if (t.perrReady())
							t
									.perr(CURRENT_CLASS_NAME,
											CURRENT_METHOD_NAME,
											"ERROR:Unable to Find Category Index from CategoryData. i("
													+ i + "),catName("
													+ files[i].getName() + ")");
					}
					FileInputStream file_FIS = new FileInputStream(files[i]);
					InputStreamReader file_ISR = new InputStreamReader(file_FIS);
					file_BR = new BufferedReader(file_ISR);
					String line = file_BR.readLine();
					while (line != null) {
						// Deal with comments and whitespace in file
						if (line.startsWith("#") || line.startsWith("/")
								|| line.equals("")) {
							// Lines starting with "#" or "/" and empty lines are skipped as
							// comments.
							line = file_BR.readLine();
							continue;
						}
						// Split line into key(field) and value(data)
						String field = StringUtil.splitField(line, "=", 1);
						String data = StringUtil.splitField(line, "=", 2);
						// A line from which splitField yields no key or no value is skipped
						// silently.
						if (field == null || data == null) {
							line = file_BR.readLine();
							continue;
						}
						// Only the value is trimmed; the key must match a keyword exactly.
						data = data.trim();
						if (catIndex == null && !field.equals("INDEX")) {
							line = file_BR.readLine();
							continue;
						}

						// Parse key and set values
						if (field.equals("INDEX")) {
							// An INDEX line for an already known category starts a new data object
							// with the same index, and the entries after it attach to that new
							// object.
							if (catIndex != null) {
								currentListPluginDataV6 = new ListPluginDataV6(
										catIndex.intValue());
							} else {
								// Check the index that is given in the INDEX
								// field
								int NO_CAT_ID = -1;
								// A value that does not parse becomes -1, so both "abc" and "-1"
								// are treated as a missing index.
								currentCatIndex = NumberUtil.parseIntOrDefault(
										NO_CAT_ID, data);
								if (currentCatIndex != NO_CAT_ID) {
									catIndex = new Integer(currentCatIndex);
									currentListPluginDataV6 = new ListPluginDataV6(
											catIndex.intValue());
								} else {
									if (t.perrReady())
										t
												.perr(
														CURRENT_CLASS_NAME,
														CURRENT_METHOD_NAME,
														"ERROR:Unable to Find Category Index from File.");
									// The break stops reading this file; entries it had already
									// added stay in the maps.
									break;
								}
							}
						} else if (field.equals("NAME")) {
							// NAME sets both the display name and the name of the category with
							// this index.
							Category cd = (Category) categories.get(new Integer(
									catIndex.intValue()));
							if (cd != null) {
								cd.setDisplayName(data);
								cd.setName(data);
								if (!cd.isNameSet())
									cd.setNameSet(true);
							} else {
								if (t.perrReady())
									t
											.perr(
													CURRENT_CLASS_NAME,
													CURRENT_METHOD_NAME,
													"ERROR:Unable to set the name of the Category, because we could not find the category");
							}
						} else if (field.equals("VISIT")) {
							Category cd = (Category) categories.get(new Integer(
									catIndex.intValue()));
							// VISIT only applies to internalCategoryData objects. Only the exact
							// value "yes" sets it true, so "Yes" sets it false.
							if ((cd != null) && (cd instanceof internalCategoryData)) {
								((internalCategoryData) cd).isVisitSet(data
										.equals("yes"));
								if (t.pmedReady())
									t
											.pmed(
													CURRENT_CLASS_NAME,
													CURRENT_METHOD_NAME,
													"Set visits("
															+ ((internalCategoryData) cd)
																	.getVisitValue()
															+ ")");
							} else {
								if (t.perrReady())
									t
											.perr(
													CURRENT_CLASS_NAME,
													CURRENT_METHOD_NAME,
													"Unable to set the hit or visit value of the Category, because we could not find the category, " +
													"it\'s not a custom category, or we don\'t have permision to set it.");
							}
						}
						else if (field.equals("CLASSIFICATION")) {
							Category cd = (Category) categories.get(new Integer(
									catIndex.intValue()));
							if (cd != null) {
								// A value that is not numeric sets classification 0.
								cd
										.setClassification(NumberUtil
												.parseIntOrDefault(
														0,
														data));
							} else {
								if (t.perrReady())
									t
											.perr(
													CURRENT_CLASS_NAME,
													CURRENT_METHOD_NAME,
													"ERROR:Unable to set the classification for the Category, because we could not find the category");
							}
						}
						// Full domains are matched by their hash
						else if (field.equals("DOMAIN.FULL")) {
							String domain = StringUtil.normalizeDomain(data);
							supplementalHashMapping.put(HashCodec.getInstance()
									.encode(domain), currentListPluginDataV6);
							// The same normalized domain is mirrored as a mode-2 pattern, so the
							// exact entry appears when listing or removing by category.
							supplementalUnusedMapping.put(new UrlPattern(
									domain, 2),
									currentListPluginDataV6);
							// totals counts lines read, so a duplicate pattern is counted twice
							// even though the map keeps only one entry for it.
							updateTotals(catIndex.intValue(), 1L);
							++totalAdded;
						} else if (field.equals("DOMAIN.STARTSWITH")) {
							// The pattern modes follow addSupplementalUrl: -1 is starts-with, 1 is
							// ends-with, 0 is contains and 2 is exact.
							supplementalDomainMapping.put(new UrlPattern(
									StringUtil.normalizeDomain(data),
									-1),
									currentListPluginDataV6);
							updateTotals(catIndex.intValue(), 1L);
							++totalAdded;
						} else if (field.equals("DOMAIN.ENDSWITH")) {
							supplementalDomainMapping.put(new UrlPattern(
									StringUtil.normalizeDomain(data),
									1),
									currentListPluginDataV6);
							updateTotals(catIndex.intValue(), 1L);
							++totalAdded;
						} else if (field.equals("DOMAIN.CONTAINS")) {
							supplementalDomainMapping.put(new UrlPattern(
									StringUtil.normalizeDomain(data),
									0),
									currentListPluginDataV6);
							updateTotals(catIndex.intValue(), 1L);
							++totalAdded;
						} else if (field.equals("URL.STARTSWITH")) {
							// URL patterns are stored as written, while domain patterns pass
							// through normalizeDomain first.
							supplementalUrlMapping.put(new UrlPattern(data,
									-1),
									currentListPluginDataV6);
							updateTotals(catIndex.intValue(), 1L);
							++totalAdded;
						} else if (field.equals("URL.ENDSWITH")) {
							supplementalUrlMapping.put(new UrlPattern(data,
									1),
									currentListPluginDataV6);
							updateTotals(catIndex.intValue(), 1L);
							++totalAdded;
						} else if (field.equals("URL.CONTAINS")) {
							supplementalUrlMapping.put(new UrlPattern(data,
									0),
									currentListPluginDataV6);
							updateTotals(catIndex.intValue(), 1L);
							++totalAdded;
						} else {
							// An unknown keyword is logged and its line is skipped; reading goes
							// on.
							if (t.perrReady())
								t.perr(CURRENT_CLASS_NAME,
										CURRENT_METHOD_NAME, "Unknown Keyword("
												+ field + ")");
						}
						line = file_BR.readLine();
					}
					file_BR.close();
					// Closes the handle only when this call opened it, and sets warFile to null.
					if (weInit) {
						if (warFile != null)
							warFile.close();
						warFile = null;
					}
					if (t.pminReady())
						t.pmin(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME,
								"Read File -> ("
										+ files[i].getAbsolutePath()
										+ "). Total added(" + totalAdded + ")");
					if (t.pmedReady())
						t.pmed(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME,
								"Actual hash size("
										+ supplementalHashMapping.size() + ")");
					if (t.pmedReady())
						t.pmed(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME,
								"Actual domain size("
										+ supplementalDomainMapping.size() + ")");
					if (t.pmedReady())
						t.pmed(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME,
								"Actual url size("
										+ supplementalUrlMapping.size() + ")");
				} catch (IOException e) {
					if (t.perrReady())
						t.perr(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME,
								"ERROR: " + e);
					if (t.perrReady())
						t.perrStackTrace(CURRENT_CLASS_NAME,
								CURRENT_METHOD_NAME, e);
				} finally {
					// Runs after a break or an IOException too, so every cfg file reader is
					// closed.
					if (file_BR != null) {
						try {
							file_BR.close();
						} catch (IOException e) {
						}
					}
				}
			}
			if (t.pmedReady())
				t.pmed(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME,
						"Actual hash size(" + supplementalHashMapping.size()
								+ ")");
			if (t.pmedReady())
				t.pmed(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME,
						"Actual domain size(" + supplementalDomainMapping.size()
								+ ")");
			if (t.pmedReady())
				t.pmed(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME,
						"Actual url size(" + supplementalUrlMapping.size()
								+ ")");
		} catch (Exception e) {
			if (t.perrReady())
				t.perrStackTrace(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME, e);
		}
	}

	/**
	 * Rebuilds the classification table from ReportConstants, with one row for each index from 0
	 * to getClassificationCount() - 1.
	 */
	private void loadClassifications() {
		String CURRENT_METHOD_NAME = "loadClassifications";
		DatabaseConnection dc = null;
		try {
			dc = DbManager.getInstance().getDefaultConfig().getConnection();
			// The drop runs first; each row is then written by update-or-insert.
			dc.execute(new dbCall("dropClassifications.sql"));
			int classArraySize = ReportConstants.getClassificationCount();
			for (int i = 0; i < classArraySize; ++i) {
				// The same values are added in different orders, index first for the insert and
				// last for the update, so each order has to match the parameters of its own SQL
				// file.
				dbCall insert = new dbCall("insertClassifications.sql");
				insert.add(Integer.valueOf(i));
				String name = ReportConstants.getClassificationName(i);
				String desc = ReportConstants.getClassificationDescription(i);
				insert.add(name);
				insert.add(desc);

				dbCall update = new dbCall("updateClassifications.sql");
				update.add(ReportConstants.getClassificationName(i));
				update.add(ReportConstants.getClassificationDescription(i));
				update.add(Integer.valueOf(i));

				// The update is tried first; isUpdateGet only decides which call is logged.
				if (dc.updateOrInsert(update, insert).isUpdateGet()) {
					if (logging.getInstance().pmedReady()) {
						logging
								.getInstance()
								.pmed(
										CURRENT_CLASS_NAME,
										CURRENT_METHOD_NAME,
										"updated(" + update.getParameters()
												+ ")");
					}
				} else {
					if (logging.getInstance().pmedReady()) {
						logging
								.getInstance()
								.pmed(
										CURRENT_CLASS_NAME,
										CURRENT_METHOD_NAME,
										"inserted(" + insert.getParameters()
												+ ")");
					}
				}

			}
		} catch (SQLException e) {
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perrStackTrace(
						CURRENT_CLASS_NAME, CURRENT_METHOD_NAME, e);
			}
		} finally {
			if (dc != null) {
				dc.close();
			}
		}
	}

	/**
	 * Runs only when some list carries props. It copies that list's Data/props tree into the utils
	 * list directory, reading through warFile, so it needs the handle that startup keeps open.
	 */
	@Override
	public void loadProperties() {
		if (lastProps != null) {
			try {
				String utilListLoc = utilProductPaths.createUtilsPath("list");
				File dir = new File(utilListLoc);
				// The target directory is created first, because extractFiles only makes
				// subdirectories.
				if (!dir.exists())
					dir.mkdirs();
				extractFiles(lastProps.getPath() + "/Data/props",
						utilProductPaths.createUtilsPath("list"), warFile);
			} catch (IOException e) {
				if (logging.getInstance().perrReady())
					logging.getInstance().perrStackTrace(
							CURRENT_CLASS_NAME, "loadProperties", e);
			}
		}
	}

	/**
	 * Copies every file under srcLoc in the archive to dstLoc, then recurses into each
	 * subdirectory, creating it on disk first.
	 */
	public void extractFiles(String srcLoc, String dstLoc,
			warFileHandler wafFile) throws IOException {
		String[] files = wafFile.listFiles(srcLoc.equals("") ? " / " : srcLoc);
		for (int i = 0; i < files.length; i++) {
			String sep = utilProductPaths.getFileSeparator();
			// FileOutputStream replaces any existing file at this path.
			String bwFile = dstLoc + sep + files[i];
			InputStream warStream = wafFile.openInputStream(srcLoc + "/"
					+ files[i]);
			// The nested try blocks close the output and the archive stream even when a read or
			// write fails.
			try {
				File of = new File(bwFile);
				FileOutputStream fos = new FileOutputStream(of);
				try {
					int read = -1;
					byte buf[] = new byte[4096];
					while ((read = warStream.read(buf, 0, buf.length)) != -1) {
						fos.write(buf, 0, read);
					}
				} finally {
					fos.close();
				}
			} finally {
				warStream.close();
			}
		}
		String[] dirs = wafFile
				.listDirs(srcLoc.equals("") ? " / " : srcLoc);
		for (int i = 0; i < dirs.length; i++) {
			String sep = utilProductPaths.getFileSeparator();
			String bwDir = dstLoc + sep + dirs[i];
			File nDir = new File(bwDir);
			// mkdir makes a single level; its parent is dstLoc, which exists before this call.
			if (!nDir.exists())
				nDir.mkdir();
			extractFiles(srcLoc + "/" + dirs[i], bwDir, wafFile);
		}
	}

	/**
	 * Empties every collection and closes the archive if it is open. It always returns true; a
	 * close failure is only logged.
	 */
	@Override
	public boolean shutdown() {
		if (logging.getInstance().pminReady()) {
			logging.getInstance().pmin(
					CURRENT_CLASS_NAME,
					"shutdown",
					"Shutting down (" + NAME + ").");
		}
		if (lists != null)
			lists.clear();
		if (categories != null)
			categories.clear();
		if (totals != null)
			totals.clear();
		if (supplementalDomainMapping != null)
			supplementalDomainMapping.clear();
		if (supplementalUrlMapping != null)
			supplementalUrlMapping.clear();
		if (supplementalHashMapping != null)
			supplementalHashMapping.clear();
		if (supplementalUnusedMapping != null)
			supplementalUnusedMapping.clear();
		if (extensions != null)
			extensions.clear();
		try {
			if (warFile != null)
				warFile.close();
		} catch (IOException e) {
			if (logging.getInstance().perrReady())
				logging.getInstance().perr(CURRENT_CLASS_NAME,
						"shutdown", "ERROR:" + e.toString());
		}
		if (logging.getInstance().pminReady()) {
			logging.getInstance().pmin(
					CURRENT_CLASS_NAME,
					"shutdown",
					"Shutting down complete (" + NAME + ").");
		}
		return true;
	}

	/**
	 * Does nothing and always returns true.
	 */
	@Override
	public boolean reload() {
		return true;
	}

	/**
	 * Copies lists from archive srcLoc into dstLoc and deletes srcLoc. Returns false when any step
	 * throws; in that case srcLoc is not deleted.
	 */
	@Override
	public boolean update(String srcLoc, String dstLoc) {
		// Copies the lists from the master list onwards and clears the db
		TreeSet lists = new TreeSet();
		// The local set lists hides the field, so update never changes the headers that startup
		// loaded.
		boolean successful = false;
		try {
			warFileHandler wfh = new warFileHandler(srcLoc);
			final String listDirs[] = wfh.listDirs("/Lists");
			for (int i = 0; i < listDirs.length; i++) {
				String listPath = "/Lists/" + listDirs[i];
				if (wfh.fileExists(listPath + "/header.bin")) {
					ListHeader lh = ListHeader
							.parseHeader(wfh.openInputStream(listPath
									+ "/header.bin"));
					lh.setPath(listPath);
					lists.add(lh);
				}
			}
			ListHeader master = null;
			// When several lists are masters, the last one in set order is used.
			for (Iterator i = lists.iterator(); i.hasNext();) {
				ListHeader lh = (ListHeader) i.next();
				if (lh.isMaster()) {
					master = lh;// If there is a master list
				}
			}
			if (master != null) {
				// The destination is removed before it is reopened, so it holds only the lists
				// copied below.
				new warFileHandler(dstLoc).close();
				new File(dstLoc).delete();
				warFileHandler dwfh = new warFileHandler(dstLoc);
				// tailSet includes the master itself, so the master and every later list are
				// copied.
				for (Iterator i = lists.tailSet(master).iterator(); i.hasNext();) {
					ListHeader lh = (ListHeader) i.next();
					WarFileTool.copyEntries(lh.getPath(), wfh, dwfh);
				}
				dwfh.close();
				wfh.close();
				// The control-list tables are dropped so that the next startup reloads everything
				// from the new master.
				DbHelper.dropControlListTables();
			} else {
				// Without a master, every list is copied into the existing destination without
				// clearing it first.
				warFileHandler dwfh = new warFileHandler(dstLoc);
				for (Iterator i = lists.iterator(); i.hasNext();) {
					ListHeader lh = (ListHeader) i.next();
					WarFileTool.copyEntries(lh.getPath(), wfh, dwfh);
				}
				dwfh.close();
				wfh.close();
			}
			// The source is deleted only after both archives were closed without an exception.
			new File(srcLoc).delete();
			successful = true;
		} catch (Exception e) {
			if (logging.getInstance().perrReady())
				logging.getInstance().perrStackTrace(
						CURRENT_CLASS_NAME, "update", e);
		}
		return successful;
	}

	@Override
	public String getPluginName() {
		return NAME;
	}

	@Override
	public String getPluginDescription() {
		return STANDARD_NAME + " " + VERSION;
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
	 * For non-extension keys, the order is: path patterns and a path database lookup (only when
	 * isAsia), domain patterns on the full domain or host, the key's hash, a database lookup by
	 * host, the fixed category for IP hosts, then the host's suffix extension. Each step runs only
	 * while no category is found.
	 */
	@Override
	public Category getCategory(CategoryKey keyData) {
		Category category = null;
		if (keyData.isExtensionOnly() == false) {
			String domain = keyData.getHost();
			String fullDomain = keyData.getDomain();
			String path = keyData.getPath();
			// With no list headers loaded, no domain step runs, and a non-extension key always
			// ends at the default category.
			if (lists.size() > 0) {
				// The asia list also matches the path against the domain
				// patterns
				testing: {
					// The labeled block lets a path match leave the pattern loop in one step.
					if (isAsia == true) {
						for (Iterator i = supplementalDomainMapping.entrySet()
								.iterator(); category == null && i.hasNext();) {
							Map.Entry maximal = (Map.Entry) i.next();
							// Patterns are tested in HashMap order; the first match wins.
							if (((UrlPattern) maximal.getKey()).matches(path)) {
								// Narrow down to absolutely correct category
								category = (Category) categories
										.get(((Category) maximal.getValue())
												.getUid());
								break testing;
							}
						}
					}
				}
				// In the isAsia case the database is also asked for the path before the domain
				// patterns are tried.
				if ((isAsia == true) && (category == null)) {
					int catIndex = DbHelper.getCategoryIndex(path);
					if (catIndex >= 0) {
						category = (Category) categories.get(catIndex);
					}
				}

				// Domain
				for (Iterator i = supplementalDomainMapping.entrySet()
						.iterator(); category == null && i.hasNext();) {
					// A match is resolved through categories by uid, so the current Category
					// object is returned. If that uid is missing from the map, category stays null
					// and the later steps still run.
					Map.Entry maximal = (Map.Entry) i.next();
					if (((UrlPattern) maximal.getKey()).matches(fullDomain)
							|| ((UrlPattern) maximal.getKey()).matches(domain)) {
						// Narrow down to absolutely correct
						// category
						category = (Category) categories.get(((Category) maximal
								.getValue()).getUid());
						break;
					}
				}

				// Then the hash, then the database
				if (category == null) {
					// The hash comes from the key itself; the map was filled with HashCodec
					// encodings of normalized exact entries.
					Category hashCategory = (Category) supplementalHashMapping
							.get(keyData.getHash());
					if (hashCategory != null) {
						category = (Category) categories.get(hashCategory
								.getUid());
					} else {
						// A negative index from the database means no entry, and the search moves
						// on.
						int catIndex = DbHelper.getCategoryIndex(domain);
						if (catIndex >= 0) {
							category = (Category) categories.get(catIndex);
						}
					}
				}
				if (category == null) {
					// An IP address host maps to the category stored under key 8.
					if (StringUtil.isIpAddress(domain) == true) {
						int IP_INDEX = 8;
						category = (Category) categories.get(new Integer(
								IP_INDEX));
					}
				}
				if (category == null) {
					int tldSeparator = domain.lastIndexOf(".");
					// Check the extension after the last period
					if (tldSeparator > -1) {
						extensionData extension = (extensionData) extensions
								.get(domain.substring(tldSeparator));
						// Only non-supplemental extensions apply to hosts; supplemental ones are
						// used only for extension-only keys.
						if ((extension != null) && (extension.isSupplemental() == false)) {
							category = (Category) categories.get(new Integer(
									extension.categoryUidGet()));
						}
					}
				}
			}
		} else {
			// Extension-only keys skip all host rules, and only a supplemental extension gives a
			// category here.
			extensionData extension = (extensionData) extensions
					.get(keyData.getExtensionKey());
			if (extension != null) {
				if (extension.isSupplemental() == true) {
					category = (Category) categories.get(new Integer(extension
							.categoryUidGet()));
				}
			}
		}

		// Fall back to the default category
		if (category == null || (category.isPositive() == false && useOnlyPositiveCategories))
			category = defaultCategoryData;

		return category;
	}

	/**
	 * Classifies a raw URL string. The normalized URL is tested against the domain patterns, then
	 * the hash map, then the database. Returns null when no list headers are loaded, and otherwise
	 * falls back to whatever is stored under key 0.
	 */
	public Category getHackCategory(String sampleUrl) {
		Category category = null;

		// Cleanup
		String cleanUrl = StringUtil.normalizeUrl(sampleUrl);

		// Go through the list hierarchy until we get the category. Then stop
		// and get the data
		if (lists.size() > 0) {
			// Domain
			for (Iterator i = supplementalDomainMapping.entrySet().iterator(); (category == null)
					&& i.hasNext();) {
				Map.Entry maximal = (Map.Entry) i.next();
				// The whole normalized URL, not just a host, is tested against the domain
				// patterns.
				if (((UrlPattern) maximal.getKey()).matches(cleanUrl)) {
					// Narrow down to absolutely correct category
					category = (Category) categories
							.get(((Category) maximal.getValue()).getUid());
					break;
				}
			}

			if (category == null) {
				// The normalized URL is hashed here, unlike getCategory, which takes the hash from
				// its key.
				Category hashCategory = (Category) supplementalHashMapping
						.get(HashCodec.getInstance().encode(cleanUrl));

				if (hashCategory != null) {
					category = (Category) categories.get(hashCategory.getUid());
				} else {
					int catIndex = DbHelper.getCategoryIndex(cleanUrl);
					if (catIndex >= 0) {
						category = (Category) categories.get(catIndex);
					}
				}
			}
			// Key 0 holds the default category after startup, but a parsed categories.xml may hold
			// something else there, or nothing.
			if ((category == null) || ((!category.isPositive()) && useOnlyPositiveCategories))
				category = (Category) categories.get(new Integer(0));
		}
		return category;
	}

	/**
	 * Returns a live view of the map's values in key order; it is null before startup and follows
	 * later changes to the map.
	 */
	@Override
	public Collection<Category> getCategories() {
		return (categories != null) ? categories.values() : null;
	}

	/**
	 * Loads one list's binary into the database unless its date is already marked loaded. The
	 * stream is copied to ~wavecrest.bin, inserted, the date is marked loaded, and the temporary
	 * file is then removed even after a failure.
	 */
	public boolean loadList(InputStream listBinary, ListHeader listHeader) {
		boolean successful = true;
		logging t = logging.getInstance();
		// Method name for logging
		String CURRENT_METHOD_NAME = "loadList";
		if (isListLoaded(listHeader) == true) {
			if (t.pminReady())
				t.pmin(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME, "loaded:"
						+ ListHeader.formatDate(listHeader.getDate()) + " master("
						+ listHeader.isMaster() + ")");
		} else {
			if (t.pminReady())
				t.pmin(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME, "loading:"
						+ ListHeader.formatDate(listHeader.getDate())
						+ " master(" + listHeader.isMaster() + ")");
			if (getDataForDbInsert(listBinary) == true) {
				try {
					Stopwatch timer = new Stopwatch();
					// We will be deleting all the tables to replace them
					if (listHeader.isMaster() == true) {
						if (t.pmedReady())
							t.pmed(CURRENT_CLASS_NAME,
									CURRENT_METHOD_NAME,
									"INFO: MUST drop tables before loading the master list.");
						DbHelper.dropControlListTables();
					}
					if (insertData(listHeader) == true) {
						if (t.pminReady())
							t.pmin(CURRENT_CLASS_NAME,
									CURRENT_METHOD_NAME,
									"total time to insert data for control list: "
											+ timer.getElapsed() + "");
						// The loaded marker is written only after the insert succeeds, so a failed
						// insert is retried on the next startup.
						if (listLoadedSet(listHeader) == false) {
							if (t.perrReady())
								t.perr(CURRENT_CLASS_NAME,
										CURRENT_METHOD_NAME,
										"ERROR: list load not set");
							successful = false;
						}
					} else {
						if (t.perrReady())
							t.perr(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME,
									"ERROR: unable to load list data");
						successful = false;
					}
				} catch (Exception e) {
					if (t.perrReady())
						t.perrStackTrace(CURRENT_CLASS_NAME,
								CURRENT_METHOD_NAME, e);
					successful = false;
				}
			} else {
				if (t.perrReady())
					t.perr(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME,
							"ERROR:unable to create temp control list file on hard disk.");
				successful = false;
			}
			// Removal runs on both success and failure, and a failed removal alone also makes the
			// load fail.
			if (removeDataForDbInsert(utilProductPaths
					.createPluginPath("~wavecrest.bin")) == false) {
				if (t.perrReady())
					t.perr(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME,
							"ERROR:unable to remove temp control list file on hard disk.");
				successful = false;
			}
		}
		return successful;
	}

	/**
	 * Masters are bulk loaded from a copy of ~wavecrest.bin placed in the connection's file
	 * directory. Other lists are inserted line by line inside one transaction that is committed
	 * only at the end.
	 */
	public boolean insertData(ListHeader listHeader) {
		// Constants
		String CURRENT_METHOD_NAME = "insertData";
		boolean successful = false;
		if (listHeader.isMaster() == true) {
			DatabaseConnection dc = null;
			try {
				dc = DbManager.getInstance().getDefaultConfig().getConnection();
				String actualFile = null;
				String sharedDir = null;

				boolean canRead = true;
				try {
					// The bulk loader reads from the directory given by the connection's getFile,
					// so the temporary file is copied there first.
					sharedDir = dc.getFile().getCanonicalPath();
					if (canRead) {
						actualFile = copyToSharedLocation(sharedDir);
						if (actualFile == null) {
							canRead = false;
							if (logging.getInstance().perrReady()) {
								logging
										.getInstance()
										.perr(
												CURRENT_CLASS_NAME,
												CURRENT_METHOD_NAME,
												"unable to copy the wavecrest.bin file to \""
														+ dc.getFile()
																.getCanonicalPath()
														+ "\" for bulk imported into the database");
							}
						}
					}
				} catch (IOException e) {
					if (logging.getInstance().perrReady()) {
						logging
								.getInstance()
								.perrStackTrace(CURRENT_CLASS_NAME,
										CURRENT_METHOD_NAME, e);
					}
					canRead = false;
				}

				if (canRead == true) {
					dc.bulkLoad("bulkInsertControlList.sql", actualFile,
							DatabaseConnection.BulkTable.ControlList);
					successful = true;
					// The shared copy is deleted after the bulk load returns.
					this.removeDataForDbInsert(actualFile);
				}

			} catch (SQLException e) {
				if (logging.getInstance().perrReady()) {
					logging.getInstance().perrStackTrace(
							CURRENT_CLASS_NAME, CURRENT_METHOD_NAME, e);
				}
			} finally {
				if (dc != null) {
					dc.close();
				}
			}

		} else {
			DatabaseConnection dc = null;
			BufferedReader br = null;
			try {
				// Reads the temporary file that getDataForDbInsert wrote.
				File f = new File(utilProductPaths
						.createPluginPath("~wavecrest.bin"));
				FileReader fr = new FileReader(f);
				br = new BufferedReader(fr);
				String line = br.readLine();
				dc = DbManager.getInstance().getDefaultConfig().getConnection();
				// Turn off the auto commit feature for a faster insert
				dc.begin();
				while (line != null) {
					// The first comma field is taken as the category uid and the second as the
					// hash.
					String cat_uid_string = StringUtil.splitField(line, ",", 1);
					String url_hash_string = StringUtil.splitField(line, ",", 2);
					dbCall insert = new dbCall("insertControlList.sql");
					insert.add(url_hash_string);
					insert.add(cat_uid_string);

					dbCall update = new dbCall("updateControlList.sql");
					update.add(url_hash_string);
					update.add(cat_uid_string);

					// The insert is tried first; isUpdateGet only decides which call is logged.
					if (dc.insertOrUpdate(insert, update).isUpdateGet()) {
						if (logging.getInstance().pmedReady())
							logging.getInstance()
									.pmed(
											CURRENT_CLASS_NAME,
											CURRENT_METHOD_NAME,
											"updated("
													+ update
															.getParameters()
													+ ")");
					} else {
						if (logging.getInstance().pmedReady())
							logging.getInstance()
									.pmed(
											CURRENT_CLASS_NAME,
											CURRENT_METHOD_NAME,
											"inserted("
													+ insert
															.getParameters()
													+ ")");
					}
					line = br.readLine();
				}
				br.close();
				dc.commit();
				successful = true;
			} catch (Exception e) {
				if (logging.getInstance().perrReady())
					logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME,
							CURRENT_METHOD_NAME, e);
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (IOException e) {
					}
				}
				if (dc != null) {
					dc.close();
				}
			}
		}
		return successful;
	}

	/**
	 * Copies ~wavecrest.bin into dir under the first name that works, from ~temp.bin through
	 * ~temp1.bin to ~temp9.bin, and returns that path, or null after all ten attempts fail.
	 */
	private String copyToSharedLocation(String dir) {
		String CURRENT_METHOD_NAME = "copyToSharedLocation";
		String locationString = null;
		boolean couldNotCopy = true;
		locationString = utilProductPaths.createPath(dir, "~temp.bin");
		// Any leftover file with the same name is deleted before copying.
		removeDataForDbInsert(locationString);
		if (!FileUtil.copyFile(utilProductPaths
				.createPluginPath("~wavecrest.bin"), locationString)) {
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perr(
						CURRENT_CLASS_NAME,
						CURRENT_METHOD_NAME,
						"unable to copy the wavecrest.bin file to \""
								+ locationString + "\"");
			}
			locationString = null;
		}
		if (locationString == null) {
			// For example, if the copy to ~temp.bin fails, ~temp1.bin is tried next; a success at
			// i = 3 returns the path of ~temp3.bin.
			for (int i = 1; (i < 10) && couldNotCopy; i++) {
				locationString = utilProductPaths.createPath(dir, "~temp" + i
						+ ".bin");
				removeDataForDbInsert(locationString);
				if (FileUtil.copyFile(utilProductPaths
						.createPluginPath("~wavecrest.bin"), locationString)) {
					couldNotCopy = false;
					break;
				}
				if (logging.getInstance().perrReady()) {
					logging.getInstance().perr(
							CURRENT_CLASS_NAME,
							CURRENT_METHOD_NAME,
							"unable to copy the wavecrest.bin file to \""
									+ locationString + "\"");
				}
				locationString = null;
			}
		}
		return locationString;
	}

	/**
	 * Copies the whole stream into ~wavecrest.bin in the plugin directory, replacing any earlier
	 * copy. Returns false on any exception; the output file is closed either way.
	 */
	private boolean getDataForDbInsert(InputStream listBinary) {
		boolean result = false;
		// Make a (temp) data file
		String CURRENT_METHOD_NAME = "getDataForDbInsert";
		FileOutputStream outputFile = null;
		try {
			File dbBinary = new File(utilProductPaths
					.createPluginPath("~wavecrest.bin"));
			outputFile = new FileOutputStream(dbBinary);
			int read = -1;
			byte buf[] = new byte[4096];
			while ((read = listBinary.read(buf, 0, buf.length)) != -1) {
				outputFile.write(buf, 0, read);
			}
			result = true;
		} catch (Exception e) {
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perrStackTrace(
						CURRENT_CLASS_NAME, CURRENT_METHOD_NAME, e);
			}
		} finally {
			if (outputFile != null) {
				try {
					outputFile.close();
				} catch (Exception e) {
				}
			}
		}
		return result;
	}

	/**
	 * Returns true unless an exception is thrown, including when the file does not exist.
	 */
	private boolean removeDataForDbInsert(String file) {
		String CURRENT_METHOD_NAME = "removeDataForDbInsert";
		boolean result = false;
		try {
			File clDataFile = new File(file);
			if (clDataFile.exists())
				clDataFile.delete();
			result = true;
		} catch (Exception e) {
			if (logging.getInstance().perrReady())
				logging.getInstance().perrStackTrace(
						CURRENT_CLASS_NAME, CURRENT_METHOD_NAME, e);
		}
		return result;
	}

	/**
	 * True when any row for the list's date has a LOADED timestamp other than epoch 0. No rows, a
	 * missing column (which reads as epoch 0) or a database error all give false.
	 */
	private boolean isListLoaded(ListHeader listHeader) {
		boolean successful = false;
		DatabaseConnection dc = null;
		try {
			dbCall query = new dbCall("queryControlListLoadedLoaded.sql");
			query.add(new Timestamp(listHeader.getDate().getTimeInMillis()));
			dc = DbManager.getInstance().getDefaultConfig().getConnection();
			for (dbRecord entry : dc.query(query)) {
				Timestamp loadedDate = entry.getValue("LOADED",
						new Timestamp(0L));
				if (loadedDate.compareTo(new Timestamp(0L)) != 0)
					successful = true;
			}
		} catch (SQLException e) {
			if (logging.getInstance().perrReady())
				logging.getInstance().perrStackTrace(
						CURRENT_CLASS_NAME, "isListLoaded", e);
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perr(
						CURRENT_CLASS_NAME,
						"isListLoaded",
						"root SQLState("
								+ DbHelper.getSqlState(e)
								+ ")");
			}
		} catch (Exception e) {
			if (logging.getInstance().perrReady())
				logging.getInstance().perrStackTrace(
						CURRENT_CLASS_NAME, "isListLoaded", e);
		} finally {
			if (dc != null) {
				dc.close();
			}
		}
		return successful;
	}

	/**
	 * Records the list's date together with the current time as its load time; returns false on
	 * any exception.
	 */
	public boolean listLoadedSet(ListHeader listHeader) {
		// Constants
		String CURRENT_METHOD_NAME = "listLoadedSet";
		boolean result = false;
		DatabaseConnection dc = null;
		try {
			// Set listLoaded as true in database if successful
			dbCall update = new dbCall("insertControlListLoaded.sql");
			update.add(new Timestamp(listHeader.getDate().getTimeInMillis()));
			update.add(new Timestamp(LogDateUtil.nowMillis()));
			dc = DbManager.getInstance().getDefaultConfig().getConnection();
			dc.run(update);
			result = true;
		} catch (Exception e) {
			if (logging.getInstance().perrReady())
				logging.getInstance().perrStackTrace(
						CURRENT_CLASS_NAME, CURRENT_METHOD_NAME, e);
		} finally {
			if (dc != null) {
				dc.close();
			}
		}
		return result;
	}

	/**
	 * Turns each "hash,uid" text line into a 17-byte record: 16 bytes from the hash field, then
	 * one byte for the uid.
	 */
	public boolean appendIsaBin(InputStream listBinary, FileOutputStream fos) {
		boolean results = true;
		try {
			InputStreamReader listISR = new InputStreamReader(listBinary);
			BufferedReader listBR = new BufferedReader(listISR);
			String line = listBR.readLine();
			while (line != null) {
				String nHash = StringUtil.splitField(line, ",", 1);
				byte temp[] = NumberUtil.toBytes(nHash);
				// Exactly 16 bytes are written from the converted hash.
				fos.write(temp, 0, 16);
				String catUid = StringUtil.splitField(line, ",", 2);
				int catUidTemp = NumberUtil.parseIntOrDefault(0, catUid);
				// OutputStream.write(int) keeps only the low 8 bits, so uid 300 is written as 44;
				// a non-numeric uid is written as 0.
				fos.write(catUidTemp);
				line = listBR.readLine();
			}
			// Closing the reader also closes listBinary.
			listBR.close();
		} catch (IOException e) {
			results = false;
			if (logging.getInstance().perrReady())
				logging.getInstance().perrStackTrace(
						CURRENT_CLASS_NAME, "appendIsaBin", e);
		}
		return results;
	}

	/**
	 * Returns, unmodifiable, the text of every domain, exact and URL pattern whose category has
	 * the given uid, in HashMap order. Hash entries are covered through their mirrored exact
	 * patterns.
	 */
	@Override
	public List<String> getSupplementalUrlsForCategory(Category category) {
		List<String> list = new ArrayList();
		if (logging.getInstance().pminReady()) {
			logging.getInstance().pmin(CURRENT_CLASS_NAME,
					"getSupplementalUrlsForCategory",
					"" + this.supplementalUnusedMapping);
		}

		int index = category.getUid();
		Object obj = null;
		for (Iterator iter = this.supplementalDomainMapping.entrySet()
				.iterator(); iter.hasNext();) {
			Map.Entry pair = (Map.Entry) iter.next();
			// Categories are matched by uid, not by object identity, so a reloaded Category with
			// the same uid still matches.
			obj = (Category) pair.getValue();
			if (((Category) obj).getUid() == index) {
				list.add(((UrlPattern) pair.getKey()).toString());
			}
		}

		for (Iterator iter = this.supplementalUnusedMapping.entrySet()
				.iterator(); iter.hasNext();) {
			Map.Entry pair = (Map.Entry) iter.next();
			obj = (Category) pair.getValue();
			if (((Category) obj).getUid() == index) {
				list.add(((UrlPattern) pair.getKey()).toString());
			}
		}

		for (Iterator iter = this.supplementalUrlMapping.entrySet().iterator(); iter
				.hasNext();) {
			Map.Entry pair = (Map.Entry) iter.next();
			obj = (Category) pair.getValue();
			if (((Category) obj).getUid() == index) {
				list.add(((UrlPattern) pair.getKey()).toString());
			}
		}
		return Collections.unmodifiableList(list);
	}

	/**
	 * Removes every entry for the category's uid from all four maps; totals are left unchanged.
	 */
	@Override
	public void removeAllSupplementalUrlsForCategory(Category category) {
		int index = category.getUid();
		for (Iterator iter = this.supplementalDomainMapping.entrySet()
				.iterator(); iter.hasNext();) {
			Map.Entry pair = (Map.Entry) iter.next();
			if (((Category) pair.getValue()).getUid() == index) {
				// Removing through the iterator avoids a ConcurrentModificationException while
				// scanning.
				iter.remove();
			}
		}
		for (Iterator iter = this.supplementalUnusedMapping.entrySet()
				.iterator(); iter.hasNext();) {
			Map.Entry pair = (Map.Entry) iter.next();
			if (((Category) pair.getValue()).getUid() == index) {
				iter.remove();
			}
		}
		for (Iterator iter = this.supplementalUrlMapping.entrySet().iterator(); iter
				.hasNext();) {
			Map.Entry pair = (Map.Entry) iter.next();
			if (((Category) pair.getValue()).getUid() == index) {
				iter.remove();
			}
		}
		for (Iterator iter = this.supplementalHashMapping.entrySet()
				.iterator(); iter.hasNext();) {
			Map.Entry pair = (Map.Entry) iter.next();
			if (((Category) pair.getValue()).getUid() == index) {
				iter.remove();
			}
		}
	}

	/**
	 * A leading and trailing "*" gives contains, a leading "*" gives ends-with, and a trailing "*"
	 * gives starts-with after normalizing. For example, "*.example.com" ends with ".example.com".
	 * A lone "*" is treated as a leading "*".
	 */
	@Override
	public void addSupplementalUrl(Category category, String url, boolean isDomain) {
		UrlPattern key = null;
		if (url.length() > 1 && url.startsWith("*") && url.endsWith("*")) {
			key = new UrlPattern(url.substring(1, url.length() - 1),
					0);
		} else {
			if (url.startsWith("*")) {
				// Leading-"*" patterns are stored as written, while trailing-"*" and exact forms
				// are normalized.
				key = new UrlPattern(url.substring(1), 1);
			} else {
				if (url.endsWith("*")) {
					String newUrl = StringUtil.normalizeUrl(url.substring(0,
							url.length() - 1));
					key = new UrlPattern(newUrl, -1);
				} else {
					// Exact URLs are matched by their hash
					String newUrl = StringUtil.normalizeUrl(url);
					// Exact entries ignore isDomain and go only into the hash and mirrored-pattern
					// maps.
					this.supplementalHashMapping.put(HashCodec.getInstance()
							.encode(newUrl), category);
					UrlPattern hashKey = new UrlPattern(newUrl,
							2);
					this.supplementalUnusedMapping.put(hashKey, category);
				}
			}
		}
		// key is null only for the exact case, which was already stored above.
		if (key != null) {
			if (isDomain == true) {
				this.supplementalDomainMapping.put(key, category);
			} else {
				this.supplementalUrlMapping.put(key, category);
			}
		}
	}

	/**
	 * Scans keys with equals and stops at the first match; an empty map gives false.
	 */
	public boolean containsListPattern(HashMap<UrlPattern, Integer> checkIn, UrlPattern lPattern) {
		boolean result = false;
		for (Iterator i = checkIn.entrySet().iterator(); i.hasNext()
				&& result == false;) {
			Map.Entry maximal = (Map.Entry) i.next();
			if (((UrlPattern) maximal.getKey()).equals(lPattern)) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Returns a new fixed list of sample URLs on each call, with one extra URL when isAsia is set.
	 */
	@Override
	public ArrayList<String> getTestUrls() {
		ArrayList urls = new ArrayList();
		urls.add("http://www.vendor-product.example/");
		urls.add("http://www.playboy.com/");
		urls.add("http://www.hustler.com/");
		urls.add("http://www.whitepride.com/");
		urls.add("http://www.thejets.org/");
		urls.add("http://mail.google.com/");
		urls.add("http://talkgadget.google.com/");
		urls.add("http://www.erowid.org/");
		urls.add("http://www.virtualvegas.com/");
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
		urls.add("http://www.monster.com/");
		urls.add("http://www.expedia.com/");
		urls.add("http://www.1800sendsilk.com/");
		urls.add("http://www.onlinesexaddict.com/");
		urls.add("http://www.weeklybikinis.com/");
		urls.add("http://www.mp3.com/");
		urls.add("http://www.anonymizer.com/");
		urls.add("http://animalsunion.com/");
		urls.add("http://searchengine-ranking.com/");
		urls.add("http://crackle.com/");
		urls.add("http://allcracks.net/");
		urls.add("http://jellymuffin.com/");
		urls.add("http://funnychill.com/");
		urls.add("http://funnychill.com/jobs/index.html");
		urls.add("http://www.NOT_CATEGORIZED.com/");
		if (isAsia == true) {
			urls.add("http://ishi-music.virtualave.net/up/up.cgi");
		}
		return urls;
	}

	/**
	 * Returns the live field, so a caller changing the set changes this plugin's headers.
	 */
	@Override
	public TreeSet<ListHeader> listsGet() {
		return this.lists;
	}

	/**
	 * Uses the date of the last header in set order; returns -1 when there are none.
	 */
	@Override
	public long getLastDate() {
		long output = -1L;
		if (lists != null && lists.size() > 0) {
			output = ((ListHeader) lists.last()).getDate().getTimeInMillis();
		}
		return output;
	}

	/**
	 * Returns 1001 when the list file is missing, 1002 when the configuration says it is not
	 * initialized, and 1003 when its age reaches errorDays. Otherwise it returns 1 at warningDays,
	 * 1004 when no master is marked loaded, and 0 when all is well. The checks run in this order.
	 */
	@Override
	public int listStatusGet() {
		String CURRENT_METHOD_NAME = "listStatusGet";
		pluginCfgData spData = listhackInterface.getInstance().getPlugin(
				NAME);
		int listStatus = 0;

		// Get the list age
		int listAge = (int) ((new Date().getTime() - getLastDate()) / LogDateUtil.millisPerDay);
		if (FileUtil.fileExists(listFile) == false) {
			listStatus = 1001;
		} else if (spData.initializedGet() == false) {
			listStatus = 1002;
		} else if (listAge >= errorDays) {
			listStatus = 1003;
		} else {
			// A warning-age list returns 1 without checking for a master.
			if (listAge >= warningDays) {
				listStatus = 1;
			} else {
				if (isMasterListLoaded() == false) {
					listStatus = 1004;
				}
			}
		}

		return listStatus;
	}

	/**
	 * True when any row in controlListLoaded has a LIST date falling on day 1 of its month.
	 */
	public boolean isMasterListLoaded() {
		String CURRENT_METHOD_NAME = "toString";
		boolean output = false;
		DatabaseConnection dc = null;
		try {
			dc = DbManager.getInstance().getDefaultConfig().getConnection();
			ArrayList results = dc
					.queryList("SELECT list, loaded FROM controlListLoaded ORDER BY list");
			if (!results.isEmpty()) {
				for (Iterator iter = results.iterator(); iter.hasNext();) {
					dbRecord entry = (dbRecord) iter.next();
					long time = entry.getValue("LIST", new Timestamp(0L))
							.getTime();
					// The day of month is taken from the calendar that ListHeader.toCalendar
					// builds.
					int day = ListHeader.toCalendar(time).get(
							Calendar.DAY_OF_MONTH);
					if (logging.getInstance().pminReady()) {
						logging.getInstance()
								.pmin(CURRENT_CLASS_NAME,
										CURRENT_METHOD_NAME,
										"timestamp(" + time + "), String ("
												+ LogDateUtil
														.formatDateTimeWithWeekday(time)
												+ ")");
					}
					if (logging.getInstance().pminReady()) {
						logging.getInstance()
								.pmin(CURRENT_CLASS_NAME,
										CURRENT_METHOD_NAME,
										"loaded:"
												+ ListHeader.formatDate(ListHeader.toCalendar(time))
												+ "), day of month(" + day
												+ ").");
					}
					// The master list is dated on the first day of the month
					if (day == 1) {
						output = true;
						break;
					}
				}
			}
		} catch (SQLException e) {
			if (logging.getInstance().perrReady())
				logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME,
						CURRENT_METHOD_NAME, e);
		} finally {
			if (dc != null) {
				dc.close();
			}
		}
		return output;
	}

	/**
	 * Follows the same order as listStatusGet, but adds a readability check and returns a text
	 * built from property values with built-in defaults. Any exception is logged and leaves
	 * "UNKNOWN".
	 */
	@Override
	public String listStatusMessageGet() {

		String msg = "UNKNOWN";
		try {
			File checkFile = new File(listFile);
			if (checkFile.exists() == false) {
				msg = utilProperties.getPropValue("propsErrors",
						"error.url.fileNotFound",
						"URL list was not found.",
						new Object[] { listFile });
			} else {
				pluginCfgData spData = listhackInterface.getInstance()
						.getPlugin(NAME);
				int listAge = listAgeGet();
				// Messages
				Object listHandle[] = new Object[] { listFile };
				// In these messages {0} is the plugin description and {1} is the age in days.
				Object listHandle2[] = new Object[] { getPluginDescription(),
						new Integer(listAge) };
				// The readability check has no matching code in listStatusGet.
				if (checkFile.canRead() == false) {
					msg = utilProperties.getPropValue("propsErrors",
							"error.generic.fileNotReadable",
							"The file \"{0}\" is not readable.", listHandle);
				} else if (spData.initializedGet() == false) {
					msg = "The " + NAME
							+ " is not loaded into the database properly.";
				} else if (listAge >= errorDays) {
					msg = utilProperties.getPropValue("propsErrors",
							"error.cr.aging",
							"{0} is {1} Day(s) Old and expired.", listHandle2);
				} else if (listAge >= warningDays) {
					msg = utilProperties.getPropValue("propsWarnings",
							"warning.cr.aging",
							"{0} is {1} Day(s) Old and soon will expire.",
							listHandle2);
				} else if (isMasterListLoaded() == false) {
					msg = "The Master List for the month is not loaded.";
				} else {
					msg = utilProperties.getPropValue("propsErrors",
							"error.cr", "{0} is {1} Day(s) old and OK.",
							listHandle2);
				}
			}
		} catch (Exception e) {
			if (logging.getInstance().perrReady()) {
				logging
						.getInstance()
						.perr(CURRENT_CLASS_NAME, "listStatusMessageGet",
								"ERROR:(" + e + ")");
			}
			if (logging.getInstance().perrReady()) {
				logging
						.getInstance()
						.perrStackTrace(CURRENT_CLASS_NAME,
								"listStatusMessageGet", e);
			}
		}
		return msg;
	}

	@Override
	public Integer convertStandardToPlusPositiveIndex(int stdIndex) {
		// Always returns -1, whatever the input.
		return new Integer(-1);
	}

	@Override
	public int listAgeGet() {
		// With no lists, getLastDate gives -1, so the age is the number of days since the epoch
		// and exceeds errorDays.
		return (int) ((new Date().getTime() - getLastDate()) / LogDateUtil.millisPerDay);
	}

	/**
	 * Writes isa.bin as a 13-byte header (8-byte expiry time, one flag byte, 4-byte entry count)
	 * followed by 17-byte records from every list's wavecrest.bin, in set order. Returns true only
	 * when at least one list was written and no IOException occurred.
	 */
	public boolean createIsaList(boolean isOld) {
		// Get the number of entries from the db
		int hiveCount = 0;
		boolean successful = false;
		Stopwatch dbCallTime = new Stopwatch();
		DatabaseConnection dc = null;
		try {
			// Stays -1 when the query fails or returns no usable SIZE, and that value is still
			// written as the count.
			hiveCount = -1;
			dc = DbManager.getInstance().getDefaultConfig().getConnection();
			dbCall query = new dbCall("queryControlListSize.sql");
			for (dbRecord result : dc.query(query)) {
				Integer rowInt = result.getValue("SIZE", -1);
				// A row with SIZE -1 keeps the earlier value, and the last valid row wins.
				hiveCount = (rowInt.intValue() == -1) ? hiveCount
						: rowInt.intValue();
			}
		} catch (SQLException e) {
			if (logging.getInstance().perrReady())
				logging.getInstance()
						.perrStackTrace(CURRENT_CLASS_NAME, "createIsaList", e);

			successful = false;
		} finally {
			if (dc != null) {
				dc.close();
			}
		}

		FileOutputStream fos = null;
		try {
			String isaDbFile = utilProductPaths.createDbPath("isa.bin");
			String tempFileName = utilProductPaths.createDbPath("isa.bin.NEW");
			// Make file
			warFile = new warFileHandler(listFile);
			fos = new FileOutputStream(tempFileName);
			// The expiry time is the newest list's date plus 45 days in milliseconds.
			long expGrace = 45L * LogDateUtil.millisPerDay;
			long expTime = getLastDate() + expGrace;
			if (logging.getInstance().pminReady())
				logging.getInstance().pmin(
						CURRENT_CLASS_NAME,
						"createIsaList",
						"List Born On Date (" + getLastDate()
								+ "), readable ("
								+ LogDateUtil.formatDateTimeWithWeekday(getLastDate())
								+ ")");
			if (logging.getInstance().pminReady())
				logging.getInstance().pmin(CURRENT_CLASS_NAME,
						"createIsaList", "Grace Time (" + expGrace + ")");
			if (logging.getInstance().pminReady())
				logging.getInstance().pmin(CURRENT_CLASS_NAME,
						"createIsaList",
						"List expiration date (" + expTime + "), readable ("
								+ LogDateUtil.formatDateTimeWithWeekday(expTime)
								+ ")");

			// Expiration time, most significant byte first
			fos.write((int) (expTime >>> (7 * 8)));
			fos.write((int) ((expTime << (1 * 8)) >>> (7 * 8)));
			fos.write((int) ((expTime << (2 * 8)) >>> (7 * 8)));
			fos.write((int) ((expTime << (3 * 8)) >>> (7 * 8)));
			fos.write((int) ((expTime << (4 * 8)) >>> (7 * 8)));
			fos.write((int) ((expTime << (5 * 8)) >>> (7 * 8)));
			fos.write((int) ((expTime << (6 * 8)) >>> (7 * 8)));
			fos.write((int) ((expTime << (7 * 8)) >>> (7 * 8)));
			// One flag byte chosen by isOld is written between the expiry time and the count.
			if (isOld)
				fos.write(60);
			else
				fos.write(71);
			// Entry count, most significant byte first
			fos.write(hiveCount >>> (3 * 8));
			fos.write((hiveCount << (1 * 8)) >>> (3 * 8));
			fos.write((hiveCount << (2 * 8)) >>> (3 * 8));
			fos.write((hiveCount << (3 * 8)) >>> (3 * 8));

			for (Iterator i = lists.iterator(); i.hasNext();) {
				ListHeader listHeader = (ListHeader) i.next();
				String listPath = listHeader.getPath();
				if (warFile.fileExists(listPath + "/wavecrest.bin")) {
					InputStream listIS = warFile
							.openInputStream(listPath + "/wavecrest.bin");
					if (!appendIsaBin(listIS, fos))
						throw new IOException("Unable to write the entries of "
								+ listPath);
					// Set once any list has been appended; an append failure throws and makes the
					// result false.
					successful = true;
					fos.flush();
				}
			}
			fos.close();
			warFile.close();
			warFile = null;
			// The file is written under a temporary name and copied over isa.bin only after it is
			// complete.
			FileUtil.copyFile(tempFileName, isaDbFile);
			FileUtil.deleteFile(tempFileName);
			if (logging.getInstance().pminReady())
				logging.getInstance().pmin(CURRENT_CLASS_NAME,
						"createIsaList",
						"time to create isa list file(" + dbCallTime.getElapsed());
		} catch (IOException e) {
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perrStackTrace(
						CURRENT_CLASS_NAME, "createIsaList", e);
			}
			successful = false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
			if (warFile != null) {
				try {
					warFile.close();
				} catch (IOException e) {
				}
				warFile = null;
			}
		}
		return successful;
	}

	/**
	 * Writes catNames.txt as the category count on the first line, then one "name=key" line per
	 * category in key order, with no newline after the last one; for example
	 * "2\nD_Other=0\nNews=1". Failures are only logged.
	 */
	public void createIsaCats() {
		try {
			String tempFileName = utilProductPaths.createDbPath("catNames.txt");
			FileWriter fos = new FileWriter(tempFileName);
			BufferedWriter fosBW = new BufferedWriter(fos);
			fosBW.write(categories.size() + "\n");
			for (Iterator iter = categories.entrySet().iterator(); iter
					.hasNext();) {
				Map.Entry pair = (Map.Entry) iter.next();
				fosBW.write(((Category) pair.getValue()).getName());
				fosBW.write("=" + ((Integer) pair.getKey()).intValue());
				if (iter.hasNext()) {
					fosBW.write("\n");
				}
			}
			fosBW.flush();
			fosBW.close();
		} catch (IOException e) {
			if (logging.getInstance().perrReady())
				logging.getInstance().perr(CURRENT_CLASS_NAME,
						"createIsaCats", "ERROR:(" + e + ")");
		}
	}

	/**
	 * Adds value to the running total for the index; for example, two calls with 1 for index 5
	 * leave 2 under key 5.
	 */
	public void updateTotals(int index, long value) {
		Integer catID = new Integer(index);
		if (totals.containsKey(catID)) {
			Long catLongHits = (Long) totals.get(catID);
			totals.put(catID, new Long(value + catLongHits.longValue()));
		} else {
			totals.put(catID, new Long(value));
		}
	}

	/**
	 * Always returns true, whatever the category.
	 */
	@Override
	public boolean isAnyUrls(Category category) {
		return true;
	}

	/**
	 * Always returns 1, whatever the category.
	 */
	@Override
	public long numberOfUrlsGet(Category category) {
		long result = 1L;
		return result;
	}

	/**
	 * Delegates to ProtocolChecker, which startup loads from the last list flagged full.
	 */
	@Override
	public boolean getProtocols(String domain, String port) {
		return ProtocolChecker.getInstance().check(domain, port);
	}

	/**
	 * Codes of 1000 and above are errors; each call runs listStatusGet again, including its
	 * database query.
	 */
	@Override
	public boolean isError() {
		return (listStatusGet() >= 1000);
	}

	/**
	 * listStatusGet runs twice here, so two database queries are made per call.
	 */
	@Override
	public boolean isWarning() {
		return ((listStatusGet() >= 1) && (listStatusGet() < 1000));
	}

	/**
	 * 0 is the only OK code.
	 */
	@Override
	public boolean isOk() {
		return (listStatusGet() == 0);
	}

	//
	// Get Error Flags
	//

	@Override
	public boolean isErrorNotFound(int inValue) {
		return (inValue == 1001);
	}

	@Override
	public boolean isErrorNotInitialized(int inValue) {
		return (inValue == 1002);
	}

	@Override
	public boolean isErrorAge(int inValue) {
		return (inValue == 1003);
	}

	public final String listFileGet() {
		return listFile;
	}

	//
	// Set the warning age, in days, that will cause a warning condition.
	// Default 15 days.
	//
	public static final void warningDaysSet(int days) {
		// Static, so the new threshold applies to every instance at its next status check; the
		// value is stored as given.
		standardListPluginV6.warningDays = days;
	}

	//
	// Set the error age, in days, that will cause a error condition.
	// Default 45 days.
	//
	public static final void errorDaysSet(int days) {
		// Compared with >= against the age in days by both status methods and by isError.
		standardListPluginV6.errorDays = days;
	}

	//
	// Get the warning age, in days, that will cause a warning condition.
	//
	public static final int warningDaysGet() {
		return standardListPluginV6.warningDays;
	}

	//
	// Get the error age, in days, that will cause a error condition.
	//
	public static final int errorDaysGet() {
		return standardListPluginV6.errorDays;
	}

	@Override
	public final boolean isAsia() {
		return isAsia;
	}
}
