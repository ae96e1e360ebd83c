package wc.utils.list;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import unnamed.ListPlugin;
import unnamed.PluginRegistry;
import unnamed.StringUtil;
import unnamed.NumberUtil;
import unnamed.DbManager;
import unnamed.DatabaseConnection;
import unnamed.LogFile;
import unnamed.Category;
import unnamed.ListHeader;
import unnamed.FileUtil;
import unnamed.SmartFilterPlugin;
import unnamed.LogDateUtil;

import wc.utils.database.dbCall;
import wc.utils.database.dbRecord;
import wc.utils.jobqueue.jobQueue;
import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;
import wc.utils.utilProductPaths;
import wc.utils.utilProperties;
import wc.utils.war.warFileHandler;

/**
 * Singleton that handles all the "hack" details concerning interfacing with the
 * various lists (plugins) available.
 * 
 * Generally speaking the interface class needs to pull in two sets, the
 * standard set collected by the standardListPlugin and the smartfilter set.
 * 
 * This class internally keeps track of the categories, their index, etc. It
 * constructs the mappings (or hack) necessary to display the list properly.
 */
public class listhackInterface {
    private static final String LOG_SOURCE = "listhackInterface";

    private static listhackInterface instance;

    private Set<Category> categorySet;

    private Map<Integer, Category> categoryByIndex;

    /**
     * Reverse of categoryByIndex, and the only source for getIndex.
     */
    private Map<Category, Integer> indexByCategory;

    private int bannerAdsIndex;

    private int dottedDecimalIndex;

    private int downloadsIndex;

    private int multimediaIndex;

    private int pushIndex;

    private int otherIndex;

    private int sslIndex;

    private int spareIndex;

    private int maxIndex;

    private int maxLength;

    private String propExtension;

    private String listName;

    private boolean smartFilterLoaded;

    static {
        // The single instance is created eagerly when the class loads.
        instance = new listhackInterface();
    }

    /**
	 * Return the instance of this singleton.
	 * 
	 * @return listhackInterface, The only allowable instance of this singleton
	 *         class.
	 */
    public static listhackInterface getInstance() {
        return instance;
    }

    /**
     * Setup the class.
     */
    private listhackInterface() {
        // The special indices stay at -1 until loadCategories assigns them for the list in use.
        bannerAdsIndex = dottedDecimalIndex = downloadsIndex = multimediaIndex = pushIndex = otherIndex = sslIndex = spareIndex = -1;
        maxIndex = 0;
        maxLength = -1;
        propExtension = "";
        listName = "";
        smartFilterLoaded = false;
        // Insertion order matters: name and description lookups return the first loaded match.
        categorySet = new LinkedHashSet<Category>();
        // TreeMap keeps indices sorted, which the name list, the first flagged index and the
        // database load all rely on.
        categoryByIndex = new TreeMap<Integer, Category>();
        indexByCategory = new HashMap<Category, Integer>();
    }

    /**
     * Cause the plugins to reload the core of the data.
     */
    public void reload() {
        PluginRegistry.getInstance().reload();
    }

    /**
     * Start up the system.
     * 
     * @return boolean, true if we started up.
     */
    public boolean startUp() {
        boolean listStarted;

        listStarted = PluginRegistry.getInstance().startAll();
        if (listStarted) {
            System.out.println("startup...");
            // Categories are built only after every plugin has started. A failed start leaves the
            // mappings empty and sets only listName.
            loadCategories();
        } else {
            listName = "Standard Wavecrest URL List";
        }
        return listStarted;
    }

    /**
     * Refresh all the plugins and reload the categories.
     * 
     * @return boolean, the result reported by the plugin refresh.
     */
    public boolean refresh() {
        // refresh all the plugins.
        boolean result = PluginRegistry.getInstance().refresh();

        // The categories are rebuilt even when the refresh reports false.
        loadCategories();

        return result;
    }

    /**
     * Shutdown the current lists.
     * 
     * @return boolean, true if all the lists were shutdown properly.
     */
    public boolean shutdown() {
        return PluginRegistry.getInstance().shutdown2();
    }

    /**
     * Rebuild the category mappings from the loaded lists. If the smartfilter
     * plugin is loaded it takes precedence, otherwise the standard list is used.
     */
    public void loadCategories() {
        // All three mappings are cleared together so categories from a previously loaded list do
        // not survive a reload. maxLength is not cleared here, so it only ever grows.
        categorySet.clear();
        categoryByIndex.clear();
        indexByCategory.clear();
        smartFilterLoaded = false;
        listName = "";

        pluginCfgData sfPluginConfig = getInstance().getPlugin("SmartFilter");
        pluginCfgData stdPluginConfig = getInstance().getPlugin("Standard Wavecrest URL List");
        pluginCfgData customPluginConfig = getInstance().getPlugin("Custom Categories");

        // A found preferred plugin decides the whole layout. Its categories go in first, then the
        // plus-positive standard ones, then the custom ones. Later entries win on a shared index.
        if (sfPluginConfig != null) { // we found the smartfilter list, that's
                                      // what we will use!
            smartFilterLoaded = true;

            // Add in all the smartfilter categories.
            for (Category category : sfPluginConfig.pluginGet().getCategories()) {
                categorySet.add(category);
                categoryByIndex.put(new Integer(category.getIndex()), category);
                indexByCategory.put(category, new Integer(category.getIndex()));
                maxLength = Math.max(this.maxLength, category.getDescription().length());
            }
            // Add in the standard list's plus positive categories, leaving the
            // others behind.
            if (stdPluginConfig != null) {
                for (Category category : stdPluginConfig.pluginGet().getCategories()) {
                    // A result of -1 means this standard category has no plus-positive slot, and
                    // the category is left out. Otherwise it is keyed by the converted index, not
                    // by its own getIndex.
                    Integer adjustedIndex = sfPluginConfig.pluginGet().convertStandardToPlusPositiveIndex(category.getIndex());
                    if (adjustedIndex.intValue() != -1) {
                        // this a plus positive category.
                        if (!category.getName().startsWith("+")) {
                            // make sure this indicates us it's a positive category.
                            category.setName("+" + category.getName());
                            category.setDescription("+" + category.getDescription());
                        }
                        categorySet.add(category);
                        // A put on a key that is already used replaces that entry in
                        // categoryByIndex. categorySet and indexByCategory still keep the earlier
                        // category, so the three collections can disagree on a shared index.
                        categoryByIndex.put(adjustedIndex, category);
                        indexByCategory.put(category, adjustedIndex);
                        maxLength = Math.max(this.maxLength, category.getDescription().length());
                    }
                }
            }
            // Add in the custom categories.
            if (customPluginConfig != null) {
                for (Category category : customPluginConfig.pluginGet().getCategories()) {
                    Integer adjustedIndex = sfPluginConfig.pluginGet().convertStandardToPlusPositiveIndex(category.getIndex());
                    // Custom categories fall back to their own index when the conversion has no
                    // slot for them.
                    if (adjustedIndex.intValue() == -1) {
                        adjustedIndex = category.getIndex();
                    }
                    categorySet.add(category);
                    categoryByIndex.put(adjustedIndex, category);
                    indexByCategory.put(category, adjustedIndex);
                    maxLength = Math.max(this.maxLength, category.getDescription().length());
                }
            }

            // Any version string other than "v4" takes the version 3 numbering.
            if (sfPluginConfig.pluginGet().getPluginVersion().equals("v4")) {
                if (logging.getInstance().pdebugReady()) {
                    logging.getInstance().pdebug(LOG_SOURCE, "loadHack", "Smartfilter Plus Positive Version 4");
                }
                listName = "SmartFilter V4 Plus Wavecrest Positive";
                // maxIndex is the number of mapped categories, not the highest key. Keys 0, 3 and
                // 8 give a maxIndex of 3.
                maxIndex = this.categoryByIndex.size();
                // These special indices are fixed per list variant. Nothing here checks that a
                // category is actually mapped at them.
                bannerAdsIndex = 55;
                dottedDecimalIndex = 69;
                downloadsIndex = 88;
                multimediaIndex = 87;
                pushIndex = 81;
                otherIndex = 0;
                sslIndex = 101;
                propExtension = "";
            } else {
                if (logging.getInstance().pdebugReady()) {
                    logging.getInstance().pdebug(LOG_SOURCE, "loadHack", "Smartfilter Plus Positive Version 3");
                }
                listName = "SmartFilter Plus Wavecrest Positive";
                maxIndex = this.categoryByIndex.size();
                bannerAdsIndex = 33;
                dottedDecimalIndex = 36;
                downloadsIndex = 63;
                multimediaIndex = 62;
                pushIndex = 56;
                otherIndex = 0;
                sslIndex = 76;
                propExtension = "";
            }
        } else // load the standard category list.
        {
            if (logging.getInstance().pdebugReady()) {
                logging.getInstance().pdebug(LOG_SOURCE, "loadHack", "Standard Contoso List");
            }
            listName = "Standard Wavecrest URL List";
            for (Category newCategory : PluginRegistry.getInstance().getAllCategories()) {
                categorySet.add(newCategory);
                categoryByIndex.put(new Integer(newCategory.getIndex()), newCategory);
                indexByCategory.put(newCategory, new Integer(newCategory.getIndex()));
                maxLength = Math.max(this.maxLength, newCategory.getDescription().length());
            }
            if (customPluginConfig != null) {
                for (Category newCategory : customPluginConfig.pluginGet().getCategories()) {
                    categorySet.add(newCategory);
                    categoryByIndex.put(new Integer(newCategory.getIndex()), newCategory);
                    indexByCategory.put(newCategory, new Integer(newCategory.getIndex()));
                    maxLength = Math.max(this.maxLength, newCategory.getDescription().length());
                }
            }

            // update local variables with the standard list information.
            maxIndex = this.categoryByIndex.size(); // make sure to update this.
            bannerAdsIndex = 3;
            dottedDecimalIndex = 8;
            downloadsIndex = 58;
            multimediaIndex = 57;
            pushIndex = 49;
            otherIndex = 0;
            sslIndex = 71;
            propExtension = "";
        }
    }

    /**
     * Update the specified plugin with new configuration information
     * 
     * @param pluginName
     *            String the pluginName that we are interested in loading
     *            something into.
     * @param configString
     *            String what we are putting into the config for this plugin.
     * @return boolean, true if the configuration was updated succesfully.
     */
    public boolean updatePlugin(String pluginName, String configString) {
        return PluginRegistry.getInstance().updatePlugin(pluginName, configString);
    }

    /**
     * Load the category names in the plugins, rebuild the category mappings and
     * store the category names in the database.
     */
    public void loadCategoryNames() {
        PluginRegistry.getInstance().loadCategoryNames2();
        // Plugin names are loaded before the maps are rebuilt, and the maps are rebuilt before the
        // database write that reads them.
        getInstance().loadCategories();
        getInstance().loadCategoryNamesIntoDatabase();
    }

    /**
     * Writes the current categories into the categories table, updating an
     * existing record or inserting a new one.
     */
    public void loadCategoryNamesIntoDatabase() {
        String methodName = "loadCategoryNamesIntoDatabase";
        DatabaseConnection database = null;
        dbCall call;

        // Copy over old classification settings first.
        migrateClassificationSettings();

        // Setup to do the loading of the new categories...
        try {
            database = DbManager.getInstance().getDefaultConfig().getConnection();
            // drop all records first
            call = new dbCall("dropCategories.sql");
            database.execute(call);

            // The status is only posted when a job is currently running.
            if (jobQueue.getInstance().getCurrentRunningData() != null) {
                jobQueue.getInstance().getCurrentRunningData().statusSet("Loading Category Names");
            }

            Category c;

            for (Map.Entry<Integer, Category> entry : categoryByIndex.entrySet()) {
                c = entry.getValue();
                int index = entry.getKey();

                call = new dbCall("updateCategories.sql");
                call.add(Integer.valueOf(c.getDbIndex())); // voodooIndex
                call.add(c.getName());
                // Only the category at otherIndex is stored with 0 in this column; every other
                // category is stored with 1.
                if (index == getOtherIndex()) {
                    call.add(Integer.valueOf(0));
                } else {
                    call.add(Integer.valueOf(1));
                }
                // add where's
                call.add(Integer.valueOf(index));

                dbCall backup = new dbCall("insertCategories.sql");
                backup.add(Integer.valueOf(c.getDbIndex())); // voodooIndex
                backup.add(c.getName());
                if (index == getOtherIndex()) {
                    backup.add(Integer.valueOf(0));
                } else {
                    backup.add(Integer.valueOf(1));
                }
                backup.add(Integer.valueOf(index));

                if (database.updateOrInsert(call, backup).isUpdateGet()) {
                    if (logging.getInstance().pmedReady()) {
                        logging.getInstance().pmed(LOG_SOURCE, methodName, "updated(" + call.getParameters() + ")");
                    }
                } else {
                    if (logging.getInstance().pmedReady()) {
                        logging.getInstance().pmed(LOG_SOURCE, methodName, "inserted(" + call.getParameters() + ")");
                    }
                }
            }
        } catch (SQLException se) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace(LOG_SOURCE, methodName, se);
            }
        } finally {
            if (database != null) {
                database.close();
            }
        }
    }

    /**
	 * migrate objects in the category classification file into the
	 * category/customcategory area.
	 * @return boolean true if we did actually migrate
	 */
    private boolean migrateClassificationSettings() {
        String methodName = "migrateClassificationSettings";
        String openFileName = utilProductPaths.createDbPath("catClass.cfg");
        LogFile myFile;
        FileUtil theFileManager = null;
        boolean needsReapplication = false;
        String line;
        try {
            if (FileUtil.exists(openFileName)) {
                if (logging.getInstance().pminReady()) {
                    logging.getInstance().pmin(LOG_SOURCE, methodName,
                            "migrating category classifications to cats/custCats area");
                }

                theFileManager = new FileUtil();
                myFile = new LogFile(openFileName);
                if (!theFileManager.openForInput(myFile)) {
                    if (logging.getInstance().perrReady()) {
                        logging.getInstance().perr(LOG_SOURCE, methodName,
                                "ERROR:Could not open the file(" + myFile.getFileName() + ") for input");
                    }
                } else {
                    String cutTag = "";
                    String cutEquals = "";
                    String cutData = "";
                    int voodooModifier = -1;
                    int catOffModifier = -1;
                    Category category;

                    while ((line = theFileManager.readLine(myFile)) != null) {
                        // Comment lines and blank lines are skipped. Every other line is read as
                        // "index=databaseIndex".
                        if (!line.startsWith("#") & !line.equals("")) {
                            cutTag = StringUtil.getField(line, "=", 1);
                            cutData = StringUtil.getField(line, "=", 2);

                            catOffModifier = NumberUtil.parseInt(-1, cutTag);
                            voodooModifier = NumberUtil.parseInt(-1, cutData);
                            category = categoryByIndex.get(new Integer(catOffModifier));
                            if (category != null) {
                                // A category is rewritten only when the recorded database index
                                // differs from the current one. Only that case marks the
                                // categories for reapplication.
                                if (voodooModifier != category.getDbIndex()) {
                                    setIndex(catOffModifier, voodooModifier);
                                    writeCategoryFile(catOffModifier);
                                    needsReapplication = true;
                                }
                            } else {
                                if (logging.getInstance().perrReady()) {
                                    logging.getInstance().perr(LOG_SOURCE, methodName,
                                            "ERROR:Unable to set the classification for the Category, because we could not find the category");
                                }
                            }
                        }
                    } // end while loop to handle contents.
                    theFileManager.close(myFile);
                    // retire the file so the migration does not run again.
                    FileUtil.retireFile(openFileName);

                    // do not reapply, if we don't need to.
                    if (needsReapplication) {
                        loadCategoryNames();
                    }
                }
            }
        } catch (Exception ex) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace(LOG_SOURCE, methodName, ex);
            }
        }
        return needsReapplication;
    }

    /**
     * Get the category object for the given url. If the category found has no
     * index in the current mapping, the category for "other" is returned.
     * 
     * @param theUrl
     *            String, the theUrl that we are looking for the category
     *            against.
     * @return Category, the category matching this url, or null if none is
     *         found.
     */
    public Category getCategoryFor(String theUrl) {
        Category category = PluginRegistry.getInstance().getCategory2(theUrl);
        if (category != null) {
            int index = getIndex(category);
            // Both an unmapped category and one mapped at index 0 are replaced by the category at
            // otherIndex. A null from the registry is returned as null.
            if (index <= 0) {
                category = categoryByIndex.get(new Integer(otherIndex));
            }
        }
        return (category);
    }

    /**
     * Get the index for the category for the given url.
     * 
     * @param theUrl
     * @return int
     */
    public int getIndexFor(String theUrl) {
        int result = -1;

        // getIndex maps null to 0, so an unknown url gives 0 here, never -1.
        result = getIndex(getCategoryFor(theUrl));

        return (result);
    }

    /**
     * Obtain the hack category (the index values are different) for a url string
     * 
     * @param theUrl
     *            String url we would like to categorize.
     * @return int index for the category.
     */
    public int getHackIndex(String theUrl) {
        int response = 0;
        pluginCfgData pluginObj = getInstance().getPlugin("Standard Wavecrest URL List");
        Category theCat = null;
        ListPlugin p;
        if (pluginObj != null) {
            p = pluginObj.pluginGet();
            // Only a standardListPluginV6 supplies the hack category; otherwise 0 is returned.
            if (p instanceof standardListPluginV6) {
                theCat = ((standardListPluginV6) p).getHackCategory(theUrl);
            }
        }
        if (theCat != null) {
            response = getIndex(theCat);
        }

        return (response);
    }

    /**
     * Get the index for the category, if the category is not found then use 0
     * as the index.
     * 
     * @param theCat
     *            Category
     * @return int, the int for the category, or 0 if the category is not found
     *         in the categoryMapping.
     */
    public int getIndex(Category theCat) {
        // 0 doubles as the not-found value, so it cannot be told apart from a category mapped at
        // index 0.
        int result = 0;
        if (theCat != null) {
            Integer found = indexByCategory.get(theCat);
            if (found != null) {
                result = found.intValue();
            }
        }

        return (result);
    }

    /**
     * Get the index category for the url passed in, based on the extension
     * after the query mark first and then the extension of the path.
     * 
     * @param theurl
     * @return int
     */
    public int getIndexForUrl(String theurl) {
        // -1 is returned only when neither the query nor the path has a dot after its first
        // character. A match that is looked up but unknown gives 0.
        int result = -1;

        String path = StringUtil.getField(theurl, "?", 1);
        String extension = StringUtil.getField(theurl, "?", 2);
        String extToUse = null;
        String pathExt = null;
        int dotIndex;
        // The part after "?" is tried first. For "a/b.html?x.gif" the lookup is on ".gif".
        if (extension != null) {
            // find the very last dot.
            dotIndex = extension.lastIndexOf(".");
            // A dot at position 0 is not taken as an extension.
            if (dotIndex > 0) {
                extToUse = extension.substring(dotIndex);
                result = getIndexFor(extToUse);
            }
        } // end if we had an extension
        // The path extension is used only when the query gave no positive index.
        if (path != null && result <= 0) {
            dotIndex = path.lastIndexOf(".");
            if (dotIndex > 0) {
                pathExt = path.substring(dotIndex);
                result = getIndexFor(pathExt);
            }
        }

        return (result);
    }

    /**
     * Return true if we can determine that the url is a multimedia file or not.
     * 
     * @param theUrl
     *            the url we want to check.
     * @return boolean, true if the url matches the multimediaIndex.
     */
    public boolean isMultimedia(String theUrl) {
        return (matchesExtension(theUrl, multimediaIndex));
    }

    /**
     * Return true if we can determine that the url is a download file or not.
     * 
     * @param theUrl
     *            the url we want to check.
     * @return boolean true if the given url is a file, based on the extension.
     */
    public boolean isDownload(String theUrl) {
        return (matchesExtension(theUrl, downloadsIndex));

    }

    /**
     * return true if the extension of the given url maps to the given category
     * index.
     * 
     * @param testUrl
     *            String, url we are looking for in the extension map.
     * @param categoryIndex
     * @return boolean, true if the extension matches the specified category
     *         index.
     */
    public boolean matchesExtension(String testUrl, int categoryIndex) {
        boolean result = false;

        // the '.' must be within the last 7 characters of the string, this
        // bounds performance.
        int size;
        size = 7;
        int lastIndex = testUrl.lastIndexOf(".");
        // The dot must fall within the last six characters. For a 20 character url the limit is 20
        // - 7 = 13, so the dot has to be at position 14 to 19, and the extension including its dot
        // is at most 6 characters. For a url shorter than 7 characters the limit is 0, so any dot
        // after the first character qualifies. testUrl must not be null.
        if (lastIndex > testUrl.length() - Math.min(testUrl.length(), size)) {
            int index = getIndexFor(testUrl.substring(lastIndex));
            if (index == categoryIndex) {
                result = true;
            }
        }
        return (result);
    }

    /**
     * Return true if the theUrl points to a "Banner Ad"
     * 
     * @param theUrl
     * @return boolean, true if the index of the url matches the bannerAdsIndex.
     */
    public boolean isBannerAd(String theUrl) {
        boolean result = false;
        if (theUrl != null) {
            // The whole url is categorized, not just its extension as in matchesExtension.
            int index = getIndexFor(theUrl);
            if (index == bannerAdsIndex) {
                result = true;
            }
        }
        return (result);
    }

    /**
     * Return true if the thisUrl points to a 'ssl' format site, that is it
     * begins with https or ssl.
     * 
     * @param thisUrl
     *            String to look at.
     * @return boolean, true if it's an ssl url.
     */
    public boolean isSsl(String thisUrl) {
        boolean result;

        result = false;
        if (thisUrl != null) {
            // The prefix match is case-sensitive, and it also accepts any text that starts with
            // "ssl".
            result = thisUrl.startsWith("https") || thisUrl.startsWith("ssl");
        }

        return (result);
    }

    /**
	 * Return true if the index is flagged
	 * 
	 * @param index
	 *            int, the list index.
	 * @return boolean, true if the index is flaged.
	 */
    public boolean isFlagged(int index) {
        // isFlagged and isNotFlagged both return false for an unmapped index, so they are not
        // opposites.
        boolean result = false;
        Category c = categoryByIndex.get(new Integer(index));
        if (c != null) {
            result = c.isFlagged();
        }
        return (result);
    }

    /**
     * Return true if the index is not flagged
     * 
     * @param index
     *            int, the list index.
     * @return boolean, true if the index is found and not flaged.
     */
    public boolean isNotFlagged(int index) {
        boolean result = false;
        Category c = categoryByIndex.get(new Integer(index));
        if (c != null) {
            result = !c.isFlagged();
        }
        return (result);
    }

    /**
     * Indicate if this category index is known in the system.
     * 
     * @param index
     *            int, the index to check.
     * @return boolean, true if the index is referenced in the categoryByIndex
     *         map.
     */
    public boolean containsIndex(int index) {
        return (this.categoryByIndex.containsKey(index));
    }

    /**
     * Return true if the category is not assigned a restricted value.
     * 
     * @param index
     *            int, the list index.
     * @return boolean, true if the index is found and not restricted.
     */
    public boolean isNotRestricted(int index) {
        boolean result = false;
        Category c = categoryByIndex.get(new Integer(index));
        if (c != null) {
            result = !c.isRestricted();
        }
        return (result);
    }

    /**
     * Return true if the category is enabled
     * 
     * @param index
     *            int, the list index.
     * @return boolean, true if the index is enabled.
     */
    public boolean isEnabled(int index) {
        boolean result = false;
        Category c = categoryByIndex.get(new Integer(index));
        if (c != null) {
            result = c.isEnabled();
        }
        return (result);
    }

    /**
     * Return true if the category is a default category
     * 
     * @param index
     *            int, the list index.
     * @return boolean, true if the category is a default category.
     */
    public boolean isDefault(int index) {
        boolean result = false;
        Category c = categoryByIndex.get(new Integer(index));
        if (c != null) {
            result = c.isDefault();
        }
        return (result);
    }

    /**
     * Return the weight for the category
     * 
     * @param index
     *            int, the list index.
     * @return int, the weight of the category, defaults to 1
     */
    public int getWeight(int index) {
        // An unmapped index has a weight of 1, not 0.
        int result = 1;
        Category c = categoryByIndex.get(new Integer(index));
        if (c != null) {
            result = c.getWeight();
        }
        return (result);
    }

    /**
     * Return true if the category is marked
     * 
     * @param index
     *            int, the list index.
     * @return boolean, true if the index is marked.
     */
    public boolean isMarked(int index) {
        boolean result = false;
        Category c = categoryByIndex.get(new Integer(index));
        if (c != null) {
            result = c.isMarked();
        }
        return (result);
    }

    /**
	 * Obtain the list of category names currently found in the list hack.
	 * 
	 * @return Vector, the currently loaded category names.
	 */
    public Vector<String> getCategoryNames() {
        // categoryByIndex is a TreeMap, so the names come back in ascending index order.
        Vector<String> result = new Vector<String>();
        Set<Map.Entry<Integer, Category>> sortedMapEntries = categoryByIndex.entrySet();
        Iterator<Map.Entry<Integer, Category>> mapIterator = sortedMapEntries.iterator();

        while (mapIterator.hasNext()) {
            result.add(mapIterator.next().getValue().getName());
        }
        return (result);
    }

    /**
    * Obtain the first flagged index in the list, or -1 if we can't find one.
    * @return int, the first flagged index if we found it, or -1 if we did not find it.
    */
    public int getFirstFlaggedIndex() {
        int result = -1;
        Set<?> sortedMapEntries = this.categoryByIndex.entrySet();
        Iterator<?> mapIterator = sortedMapEntries.iterator();
        Map.Entry<Integer, Category> mapEntry;
        Category category;

        // Ascending iteration makes the result the lowest flagged index.
        while (mapIterator.hasNext()) {
            mapEntry = (Map.Entry<Integer, Category>) mapIterator.next();
            category = (Category) mapEntry.getValue();
            if (category.isFlagged()) {
                result = ((Integer) mapEntry.getKey()).intValue();
                break;
            }
        }
        return (result);
    }

    /**
     * The index of the category of the allow list ("Allowed"), -1 when the lists have none.
     */
    public int getAllowedCategoryId() {
        return getIndexByName("Allowed");
    }

    /**
     * The index of the category of the block list ("Blocked"), -1 when the lists have none.
     */
    public int getDeniedCategoryId() {
        return getIndexByName("Blocked");
    }

    /**
     * Obtain the actual index for the for the category with the given name
     * 
     * @param name
     *            String, the name of the category we are looking for.
     * @return int, the list index, or -1 if it's not found.
     */
    public int getIndexByName(String name) {
        int result = -1; // default return, if we don't find..

        // categorySet keeps insertion order, so when two categories share a name, the one loaded
        // first wins. Plus-positive names carry their "+" prefix.
        for (Category category : categorySet) {
            if (category.getName().equals(name)) {
                result = getIndex(category);
                break;
            }
        }

        return (result);
    }

    /**
    * Obtain the actual index for the for the category with the given description name
    * @param description String, the description of the category we are looking for.
    * @return int, the list index, or -1 if it's not found.
    */
    public int getIndexByDescription(String description) {
        int result = -1; // default return, if we don't find..

        // First match in load order wins, as in getIndexByName.
        for (Category category : categorySet) {
            if (category.getDescription().equals(description)) {
                result = getIndex(category);
                break;
            }
        }

        return (result);
    }

    /**
    * Obtain the name for the index.
    * @param index int, the list index.
    * @return String, the name of the category. If we can't find the category index
    * then the string ERROR will be returned.
    */
    public String getNameAt(int index) {
        // "ERROR" is the not-found result; callers have to test for it instead of null.
        String result = "ERROR";
        Category category = categoryByIndex.get(new Integer(index));
        if (category != null) {
            result = category.getName();
        }
        return (result);
    }

    /**
    * Obtain the description name for the index. 
    * @param index int, the list index.
    * @return String, the description name for the list index, or ERROR if we cannot find
    * the category.
    */
    public String getDescriptionAt(int index) {
        String result = "ERROR";
        Category category = categoryByIndex.get(new Integer(index));
        if (category != null) {
            result = category.getDescription();
        }
        return (result);
    }

    /**
     * Obtain the testUrls for the current list.
     * 
     * @return ArrayList, the test urls for the current list.
     */
    public ArrayList<String> getTestUrls() {
        return (PluginRegistry.getInstance().getTestUrls2());
    }

    /**
     * Obtain all supplemental url info for a category.
     * 
     * @param voodooIndex
     *            int, the index for the category we are interested in.
     * @return Vector, the supplemental urls of this category.
     */
    public Vector<String> getUrls(int voodooIndex) {
        Vector<String> result = new Vector<String>();
        Category category = categoryByIndex.get(new Integer(voodooIndex));
        if (category != null) {
            result.addAll(PluginRegistry.getInstance().getSupplementalUrls(category));
        }
        return (result);
    }

    /**
	 * Obtain all supplemental url info for a category as wildcard patterns,
	 * with ".*" turned into "*" and backslashes removed.
	 * 
	 * @param voodooIndex
	 *            int, the index for the category we are interested in.
	 * @return Vector, the url patterns of this category.
	 */
    public Vector<String> getUrlPatterns(int voodooIndex) {
        Vector<String> result = new Vector<String>();
        Category c = categoryByIndex.get(new Integer(voodooIndex));
        String possible;
        int indexFound;
        StringBuffer strippedPatterns;
        if (c != null) {
            for (String theUrl : PluginRegistry.getInstance().getSupplementalUrls(c)) {
                // Example: ".*ads.*" becomes "*ads*", ".*ads" becomes "*ads", and "ads.*" becomes
                // "ads*".
                if (theUrl.startsWith(".*") && (theUrl.endsWith(".*"))) {
                    possible = "*" + theUrl.substring(2, theUrl.length() - 2) + "*";
                } else if (theUrl.startsWith(".*")) {
                    possible = "*" + theUrl.substring(2);
                } else if (theUrl.endsWith(".*")) {
                    possible = theUrl.substring(0, theUrl.length() - 2) + "*";
                } else {
                    possible = theUrl;
                }
                strippedPatterns = new StringBuffer(possible);
                // Every backslash is removed, including doubled ones. "a\.com" becomes "a.com".
                while ((indexFound = strippedPatterns.indexOf("\\")) > -1) {
                    strippedPatterns.deleteCharAt(indexFound);
                }
                result.add(strippedPatterns.toString());
            }
        }
        return (result);
    }

    /**
     * Remove all urls for the given category.
     * 
     * @param voodooIndex
     *            int the index for the category we are modifying.
     */
    public void removeUrls(int voodooIndex) {
        Category category = categoryByIndex.get(new Integer(voodooIndex));
        if (category != null) {
            PluginRegistry.getInstance().removeSupplementalUrls(category);
        }
    }

    /**
     * Add in the given url to the category.
     * 
     * @param voodooIndex
     *            int the index for the category we are modifying.
     * @param url
     *            String the url we want to add to this category.
     * @return boolean, true if the category was found.
     */
    public boolean addUrl(int voodooIndex, String url) {
        boolean result = true;
        // Returns true whenever the category is mapped. The result of the registry call does not
        // affect it.
        Category c = categoryByIndex.get(voodooIndex);
        if (c != null) {
            PluginRegistry.getInstance().addSupplementalUrl2(c, url);
        } else {
            result = false;
        }
        return (result);
    }

    /**
     * Get the file name of a specified category with no extension.
     * 
     * @param voodooIndex
     *            int, the index for the category we want to get the name
     *            for.
     * @return String, the name of the file without extension. If we can't
     *         find the index the it will return ERROR.
     */
    public String getNameWithoutExtension(int voodooIndex) {
        String result = "ERROR";
        Category c = categoryByIndex.get(voodooIndex);
        if (c != null) {
            String temp = c.getFileName();
            // Only the text after the last dot is dropped. "a.b.cfg" gives "a.b".
            if (temp.lastIndexOf(".") > -1) {
                result = temp.substring(0, temp.lastIndexOf("."));
            } else {
                result = temp;
            }
        }
        return (result);
    }

    /**
     * Get the number of custom categories in the system
     * 
     * @return int, the number of custom categories in the system.
     */
    public int getCustomCategoryCount() {
        int result = 0;
        // The custom categories plugin must be registered, since pluginGet is called on the lookup
        // result without a null check.
        ListPlugin thePlugin = getPlugin("Custom Categories").pluginGet();
        if (thePlugin instanceof customCategoryPlugin) {
            result = ((customCategoryPlugin) thePlugin).getCategories().size();
        }
        return (result);
    }

    /**
     * Add a new custom category and get it's index back, if we can't
     * make this happen, return a -1.
     * 
     * @param chosenCategoryName
     *            String the name of the category we are going to add.
     * @return int -1 if we fail to be able to add the category.
     */
    public int addCustomCategory(String chosenCategoryName) {
        int result = -1;
        // Same requirement as getCustomCategoryCount: the custom categories plugin must be
        // registered.
        ListPlugin thePlugin = getPlugin("Custom Categories").pluginGet();
        if (thePlugin instanceof customCategoryPlugin) {
            Category newCategory = ((customCategoryPlugin) thePlugin).addNewCategory(chosenCategoryName);
            // reload the categories, the custom categories have changed...
            loadCategories();
            // This is the category's own index. With smartFilterLoaded set, its map key is the
            // converted index when convertStandardToPlusPositiveIndex gives one.
            result = newCategory.getIndex();

            loggingEvent.list("added custom category \"" + chosenCategoryName + "\"");
        }
        return (result);
    }

    /**
     * Remove the custom category indicated by the index, using the name of
     * its file.
     * 
     * @param voodooIndex
     *            Integer the index for the category we are removing.
     * @return boolean, the result of the removal by the custom category plugin.
     */
    public boolean removeCustomCategory(Integer voodooIndex) {
        boolean result = false;
        // The custom categories plugin must be registered here too.
        ListPlugin thePlugin = getPlugin("Custom Categories").pluginGet();
        if (thePlugin instanceof customCategoryPlugin) {
            // The category is read before removal and reload, so its name is still available for
            // the event log afterwards.
            Category c = (Category) categoryByIndex.get(voodooIndex);
            // The file path is built from categoryByIndex before loadCategories replaces the
            // mappings.
            result = ((customCategoryPlugin) thePlugin).removeCategory(voodooIndex, utilProductPaths
                    .createCustomCategoriesPath(getNameWithoutExtension(voodooIndex.intValue()) + ".cfg"));
            // reload the categories, the custom categories have changed...
            loadCategories();
            if (c != null) {
                loggingEvent.list("removed custom category \"" + c.getName() + "\"");
            }
        }
        return (result);
    }

    /**
     * Change the name of the category indicated by the index. If we
     * can't find a category based on this index, then return false,
     * otherwise return true.
     * 
     * @param voodooIndex
     *            Integer the index for the category we want to change.
     * @param newBaseString
     *            String, the new name for the category.
     * @return boolean, true if the category was found and renamed.
     */
    public boolean renameCategory(Integer voodooIndex, String newBaseString) {
        boolean result;
        Category c;
        String oldName;

        result = false;
        c = (Category) categoryByIndex.get(voodooIndex);
        if (c != null) {
            oldName = c.getName();
            result = true;
            // Name and description are both set, so lookups by either find the new text.
            c.setName(newBaseString);
            c.setDescription(newBaseString);
            // Flagged categories are renamed in memory but not marked changed, and no event is
            // logged for them.
            if (!c.isFlagged()) {
                c.setChanged(true);

                loggingEvent.list("renamed category \"" + oldName + "\" to \"" + newBaseString + "\"");
            }
        }
        return (result);
    }

    /**
     * Set the database index of the category.
     * 
     * @param voodooIndex
     *            int, the index of the category.
     * @param newIndex
     *            int, the new database index.
     * @return boolean, true if the category was found.
     */
    public boolean setIndex(int voodooIndex, int newIndex) {
        boolean result = false;
        Category c = categoryByIndex.get(voodooIndex);
        if (c != null) {
            // Only the in-memory Category changes. Persisting it is left to writeCategoryFile and
            // loadCategoryNamesIntoDatabase.
            c.setDbIndex(newIndex);
            result = true;
        }
        return (result);
    }

    /**
     * @param voodooIndex
     *            index for the category we would like the database index for.
     * @return int, the database index, or 0 if we can't find this category.
     */
    public int getDbIndex(int voodooIndex) {
        int result = 0;
        Category c = categoryByIndex.get(voodooIndex);
        if (c != null) {
            result = c.getDbIndex();
        }
        return (result);
    }

    public long getBornOnDate() {
        // -1 is returned and logged when the standard list plugin is not registered.
        long result = -1;
        pluginCfgData config = PluginRegistry.getInstance().getPluginConfig("Standard Wavecrest URL List");
        if (config != null) {
            result = config.pluginGet().getLastDate();
        }
        if (logging.getInstance().pminReady()) {
            logging.getInstance().pmin(
                LOG_SOURCE,
                "getBornOnDate",
                "Born On Date(" + ListHeader.formatDate(ListHeader.toDate(result)) + ")");
        }
        return (result);
    }

    /**
     * @return boolean true if the plugins report an error.
     */
    public boolean hasErrors() {
        return (PluginRegistry.getInstance().hasErrors());
    }

    /**
     * @return boolean true if the plugins report a warning.
     */
    public boolean hasWarnings() {
        return (PluginRegistry.getInstance().hasWarnings());
    }

    /**
     * @return boolean, true if all the installed plugins have no errors what so
     *         ever.
     */
    public boolean allOk() {
        return (PluginRegistry.getInstance().allOk());
    }

    /**
     * @param pluginName
     *            String, the name of the plugin we are looking for.
     * @return boolean, true if the given plugin is in an error state. If the
     *         plugin is not present, false is returned.
     */
    public boolean hasError(String pluginName) {
        pluginCfgData configObj;
        boolean result = false;
        configObj = getPlugin(pluginName);
        if (configObj != null) {
            result = configObj.pluginGet().isError();
        }
        return (result);
    }

    /**
     * @param pluginName
     *            String, the name of the plugin we are looking for.
     * @return boolean, true if the given plugin is in a warning state. If the
     *         plugin is not present, false is returned.
     */
    public boolean hasWarning(String pluginName) {
        pluginCfgData configObj;
        boolean result = false;
        configObj = getPlugin(pluginName);
        if (configObj != null) {
            result = configObj.pluginGet().isWarning();
        }
        return (result);
    }

    /**
     * Return true if the given plugin reports it is ok.
     * 
     * @param pluginName
     *            String, the plugin we are interested in getting the flag for
     * @return boolean, true if everything is OK, false if the plugin is not
     *         found.
     */
    public boolean isOk(String pluginName) {
        pluginCfgData configObj;
        boolean result = false;
        configObj = getPlugin(pluginName);
        if (configObj != null) {
            result = configObj.pluginGet().isOk();
        }
        return (result);
    }

    /**
	 * Return true if an uninitialized error state occurs.
	 * 
	 * @return boolean true if any plugin is in a hasUninitializedError state
	 *         right now
	 */
    public boolean hasUninitializedError() {
        return (PluginRegistry.getInstance().hasUninitializedError());
    }

    /**
     * Return true if all the plugins are loaded at least.
     * 
     * @return boolean return true if they are all loaded.
     */
    public boolean allInitialized() {
        return (PluginRegistry.getInstance().allInitialized());
    }

    /**
    * Return true if a not found error state occurs.
    * @return boolean true if any plugin is in a not found error state right now
    */
    public boolean hasNotFoundError() {
        return (PluginRegistry.getInstance().hasNotFoundError());
    }

    /**
    * Return true if a list is too old.
    * @return boolean true if the list is too old.
    */
    public boolean hasAgeError() {
        return (PluginRegistry.getInstance().hasAgeError());
    }

    /**
     * Return true if the given plugin is initialized.
     * 
     * @param pluginName
     *            String, the name of the plugin we are interested in
     * @return boolean, true if the plugin named here is initialized. If we can't
     *         find the plugin, then assume we're good (initialized)
     */
    public boolean isInitialized(String pluginName) {
        pluginCfgData configObj;
        boolean result = true;
        configObj = getPlugin(pluginName);
        if (configObj != null) {
            result = configObj.initializedGet();
        }
        return (result);
    }

    /**
     * Obtain the maximum status we have for the plugins.
     * 
     * @return int, the maximum status.
     */
    public int getMaxStatus() {
        return (PluginRegistry.getInstance().getMaxStatus());
    }

    /**
     * Get the status message describing the plugins with the maximum status.
     * 
     * @return String, the status message.
     */
    public String getStatusMessage() {
        return (PluginRegistry.getInstance().getStatusMessage());
    }

    /**
     * Add in the smartfilter plugin.
     * 
     * @param listFileToUse
     *            String, the filename that we will be reading from
     */
    public void addSmartFilterPlugin(String listFileToUse) {
        // The file itself decides whether the V4 or V3 plugin class is registered.
        boolean isV4 = SmartFilterPlugin.isVersion4(listFileToUse);
        pluginCfgData config = new pluginCfgData();
        config.addListFileToClasspathSet("true");
        config.useOnlyPositiveSet("false");
        config.listFilenameSet(listFileToUse);
        if (isV4) {
            config.pluginClassNameSet("wc.utils.list.smartfilterPluginV4");
            config.pluginSet(new smartfilterPluginV4());
        } else {
            config.pluginClassNameSet("wc.utils.list.smartfilterPluginV3");
            config.pluginSet(new smartfilterPluginV3());
        }
        config.orderSet("1");
        PluginRegistry.getInstance().registerPlugin(config);
    }

    /**
	 * Remove the specified plugin from the currently installed system.
	 * @param pluginName String the plugin we want to remove from our setup
	 */
    public void removePlugin(String pluginName) {
        PluginRegistry.getInstance().removePlugin(pluginName);
    }

    /**
     * Disable the given plugin.
     * 
     * @param pluginName
     *            String, the plugin we would like to disable
     */
    public void disablePlugin(String pluginName) {
        PluginRegistry.getInstance().disablePlugin(pluginName);

    }

    /**
	 * Enable the given plugin in our system.
	 * @param pluginName String, the name of the plugin we want to enable.
	 */
    public void enablePlugin(String pluginName) {
        PluginRegistry.getInstance().enablePlugin(pluginName);

    }

    /**
    * Return the plugin with the specified name
    * @param pluginName String, the namme of the plugin we are interested in.
    * @return pluginCfgData The object for the plugin.
    */
    public pluginCfgData getPlugin(String pluginName) {
        return (PluginRegistry.getInstance().getPluginConfig(pluginName));
    }

    /**
     * True when at least one list plugin is registered.
     */
    public boolean usesPlugins() {
        return PluginRegistry.getInstance().iterator2().hasNext();
    }

    /**
     * True when the standard list has not been found and no server is set to download it from.
     */
    public boolean requiresDownloadSettings() {
        pluginCfgData standard = getPlugin(standardListPluginV6.NAME);
        return PluginRegistry.getInstance().hasNotFoundError() && (standard == null || standard.remoteUrlGet() == null || standard.remoteUrlGet().length() == 0);
    }

    /**
     * True when the standard list, which keeps its control list in the database, is registered.
     */
    public boolean requiresDatabase() {
        return getPlugin(standardListPluginV6.NAME) != null;
    }

    /**
     * Save the installed lists.
     */
    public void save() {
        PluginRegistry.getInstance().save();
    }

    /**
     * Return the plugin descriptions along with the age of each list.
     * 
     * @return String, describing the different plugins we have installed and how
     *         old they are.
     */
    public String getPluginDescriptions() {
        StringBuffer buffer = new StringBuffer();
        pluginCfgData configObj;
        ListPlugin pluginObj;
        Iterator<pluginCfgData> thePlugins = PluginRegistry.getInstance().iterator2();
        while (thePlugins.hasNext()) {
            configObj = (pluginCfgData) thePlugins.next();
            pluginObj = configObj.pluginGet();
            buffer.append(pluginObj.getPluginDescription());
            // The result is comma separated with no trailing separator, for example "A (3 Days), B
            // (10 Days)".
            buffer.append(" (").append(pluginObj.listAgeGet()).append(" Days)");
            if (thePlugins.hasNext()) {
                buffer.append(", ");
            }
        }
        return (buffer.toString());
    }

    /**
	 * Obtain the name of the plugin the given category belongs to.
	 * @param category Category, the category we want to check.
	 * @return String, the plugin name for this category.
	 */
    public String getPluginNameForCategory(Category category) {
        return (PluginRegistry.getInstance().getPluginNameForCategory(category));
    }

    public String getSmartFilterVersion() {
        // "N/A" is returned when that plugin is absent or not a SmartFilterPlugin.
        String result = "N/A";
        pluginCfgData pluginObj = getInstance().getPlugin("SmartFilter");
        ListPlugin p;
        if (pluginObj != null) {
            p = pluginObj.pluginGet();
            if (p instanceof SmartFilterPlugin) {
                result = ((SmartFilterPlugin) p).listInfo.version;
            }
        }
        return (result);
    }

    /**
	 * Create the ISA list based on the bool to split it out or not
	 * 
	 * @param toCompress
	 *            boolean, true if we need to compress the ISA list.
	 * @return boolean, true if we get this to work.
	 */
    public boolean createIsaList(boolean toCompress) {
        pluginCfgData configObj;
        boolean result = false;
        configObj = PluginRegistry.getInstance().getPluginConfig("Standard Wavecrest URL List");
        if (configObj != null) {
            // Only a standardListPluginV6 can build the list; otherwise false is returned.
            if (configObj.pluginGet() instanceof standardListPluginV6) {
                result = ((standardListPluginV6) configObj.pluginGet()).createIsaList(toCompress);
            }
        }
        return (result);
    }

    @Override
    public String toString() {
        StringBuffer result = new StringBuffer();
        Object key;
        Category category;

        result.append("Category Mapping:\n");

        Iterator<Integer> mapIterator = categoryByIndex.keySet().iterator();

        while (mapIterator.hasNext()) {
            key = mapIterator.next();
            category = (Category) categoryByIndex.get(key);
            result.append("\t").append(((Integer) key).intValue());
            result.append("->").append(category.toString());
            result.append(",").append(category.getDetails()).append("),");
            result.append("any(").append(hasUrls(((Integer) key).intValue()));
            result.append(").\n");
        }
        result.append("Popular indices:\n");
        result.append("\tmax->").append(maxIndex).append("\n");
        result.append("\tmaxLength->").append(maxLength).append("\n");
        result.append("\tbannerAds->").append(bannerAdsIndex).append("\n");
        result.append("\tdottedDecimal->").append(dottedDecimalIndex).append("\n");
        result.append("\tdownloads->").append(downloadsIndex).append("\n");
        result.append("\tmultimedia->").append(multimediaIndex).append("\n");
        result.append("\tpush->").append(pushIndex).append("\n");
        result.append("\tother->").append(otherIndex).append("\n");
        result.append("\tssl->").append(sslIndex).append("\n");
        result.append("\tpropExtension->").append(propExtension).append("\n");
        result.append("Lists Loaded:\n");

        DatabaseConnection database = null;

        // toString opens a database connection and queries it, so it is not a cheap call. Query
        // failures are logged and the text built so far is returned.
        try {
            database = DbManager.getInstance().getDefaultConfig().getConnection();
            String oQuery = "SELECT list, loaded FROM controlListLoaded ORDER BY list";
            ArrayList<dbRecord> results = database.query(oQuery);
            if (results.isEmpty()) {
                result.append("No lists loaded.");
            } else {
                for (dbRecord aRecord : results) {
                    result.append("\t").append("List:");
                    // A missing timestamp falls back to epoch 0 rather than failing.
                    result.append((ListHeader.formatDate(ListHeader.toDate(((Timestamp) aRecord.getValue(
                        "LIST",
                        new Timestamp(0))).getTime()))));
                    result.append(" ");
                    result.append("\t").append("Loaded:");
                    result.append(LogDateUtil.formatDefaultLocale((((Timestamp) aRecord.getValue(
                        "LOADED",
                        new Timestamp(0))).getTime()))).append("\n");
                }
            }
        } catch (SQLException se) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace(LOG_SOURCE, "toString", se);
            }
        } finally {
            if (database != null) {
                database.close();
            }
        }

        return (result.toString());
    }

    public String toXmlScript(String i) {
        return (i + "<object instance=\"" + this.getClass().getName() + "\" />");
    }

    /**
     * Update the max age limits
     * 
     * @param newWarning
     *            the number of days we will allow before we warn them our list
     *            is getting too old.
     * @param newError
     *            the number of days after which the list is in error.
     */
    public void setAgeLimits(final int newWarning, final int newError) {
        // These are static setters, so the limits apply to the class, not to one plugin instance.
        standardListPluginV6.warningDaysSet(newWarning);
        standardListPluginV6.errorDaysSet(newError);
    }

    /**
    * Determine if this list is a asiaList
    * @return boolean, true if we are an asia list.
    */
    public boolean isAsiaList() {
        boolean result = false;
        pluginCfgData standard = getInstance().getPlugin("Standard Wavecrest URL List");
        if (standard != null) {
            result = standard.pluginGet().isAsia();
        }
        return (result);
    }

    /**
     * Write out the category file for the given index, holding the header
     * information and the url patterns of the category.
     * 
     * @param e2index
     *            int, the index of the category we are going to write out to
     *            disk.
     * @return boolean, returns true if this worked successfully.
     */
    public boolean writeCategoryFile(int e2index) {
        String methodName = "toCategoryFile";
        String theFileToWrite;
        Object[] myArray = new Object[5];
        String encodedText = "";
        FileUtil myManager = null;
        boolean success = true;
        StringBuffer fileContents = new StringBuffer();
        // Unflagged categories are written to the categories area and flagged ones to the custom
        // categories area.
        if (isNotFlagged(e2index)) {
            theFileToWrite = utilProductPaths.createCategoriesPath(getNameWithoutExtension(e2index) + ".cfg");
        } else {
            theFileToWrite = utilProductPaths.createCustomCategoriesPath(getNameWithoutExtension(e2index) + ".cfg");
        }
        // Argument slots for the header template: {0} and {1} both hold the formatted index, {2}
        // the name, {3} restricted as yes or no, and {4} the database index. The default template
        // uses only {0} to {2}.
        myArray[0] = NumberUtil.format("0", e2index);
        myArray[1] = (String) myArray[0];
        myArray[3] = "";
        // The "+" added in loadCategories is removed so the file keeps the plain name.
        if (getNameAt(e2index).startsWith("+")) { // remove the plus sign
            // part.
            myArray[2] = getNameAt(e2index).substring(1);
        } else {
            myArray[2] = getNameAt(e2index);
        }
        if (!isNotRestricted(e2index)) {
            myArray[3] = "yes";
        } else {
            myArray[3] = "no";
        }
        myArray[4] = getDbIndex(e2index) + "";
        encodedText = utilProperties.getPropValue(
            "propsCustomerCategories",
            "customApplyHeader",
            "\n# Custom Category {0}\nINDEX={1}\nNAME={2}\n\n",
            myArray);
        fileContents.append(encodedText);

        // now write out all the domain base stuff we have,
        for (String patternFound : getUrlPatterns(e2index)) {
            // "*ads*" is written as DOMAIN.CONTAINS=ads, "*ads" as ENDSWITH, "ads*" as STARTSWITH,
            // and anything else as FULL.
            if (patternFound.startsWith("*") && patternFound.endsWith("*")) {
                fileContents.append("DOMAIN.CONTAINS=").append(stripWildcards(patternFound)).append("\n");
            } else if (patternFound.startsWith("*")) {
                fileContents.append("DOMAIN.ENDSWITH=").append(stripWildcards(patternFound)).append("\n");
            } else if (patternFound.endsWith("*")) {
                fileContents.append("DOMAIN.STARTSWITH=").append(stripWildcards(patternFound)).append("\n");
            } else {
                fileContents.append("DOMAIN.FULL=").append(stripWildcards(patternFound)).append("\n");
            }
        }
        myManager = new FileUtil();
        if (!myManager.putFile(theFileToWrite, fileContents.toString(), true)) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(LOG_SOURCE, methodName,
                        "ERROR:putFile:Unable to apply changes to (" + theFileToWrite + ")");
            }
            // A failed write is logged and reported through the return value; no exception is
            // thrown.
            success = false;
        } else {
            loggingEvent.system("updated category setup for " + getInstance().getNameAt(e2index));
        }
        return (success);
    }

    /**
    * Strip out the wildcards for a given string.
    * @param input String, the buffers that will have the wildcard like characters removed from it.
    * @return String, the string we are going to return 
    */
    private String stripWildcards(String input) {
        String result = input;
        // At most one leading and one trailing "*" are removed. "*ads*" becomes "ads".
        if (input.startsWith("*")) {
            result = result.substring(1, result.length());
        }
        if (input.endsWith("*")) {
            result = result.substring(0, result.length() - 1);
        }
        return (result);
    }

    /**
     * @param voodooIndex
     * @return boolean, true if the category has any urls.
     */
    public boolean hasUrls(int voodooIndex) {
        // An unmapped index passes null on to the registry.
        Category category = categoryByIndex.get(new Integer(voodooIndex));
        return (PluginRegistry.getInstance().hasUrls(category));
    }

    /**
	 * Get the count of the number of urls in the dataset.
	 * @param voodooIndex int the index we want te actual counts for.
	 * @return long the number of urls this has in the list.
	 */
    public long getUrlCount(int voodooIndex) {
        // An unmapped index passes null on to the registry.
        Category category = categoryByIndex.get(new Integer(voodooIndex));
        return (PluginRegistry.getInstance().getUrlCount(category));
    }

    /**
     * Check the url against the plugins.
     * 
     * @param finishedUrl
     *            String, the url to check.
     * @return boolean, the result reported by the plugins.
     */
    public boolean probeProtocols(String finishedUrl) {
        return (PluginRegistry.getInstance().probeProtocols(finishedUrl));
    }

    /**
	 * Return a profile of the lists.
	 * 
	 * @return StringBuffer, the profile information.
	 */
    public StringBuffer getProfile() {
        return (PluginRegistry.getInstance().profile());
    }

    /**
     * @return the maxIndex
     */
    public final int getMaxIndex() {
        return (this.maxIndex);
    }

    /**
     * @return the spareIndex
     */
    public final int getSpareIndex() {
        return (this.spareIndex);
    }

    /**
     * @return the bannerAdsIndex
     */
    public final int getBannerAdsIndex() {
        return (this.bannerAdsIndex);
    }

    /**
     * @return the downloadsIndex
     */
    public final int getDownloadsIndex() {
        return (this.downloadsIndex);
    }

    /**
     * @return the multimediaIndex
     */
    public final int getMultimediaIndex() {
        return (this.multimediaIndex);
    }

    /**
     * @return the otherIndex
     */
    public final int getOtherIndex() {
        return (this.otherIndex);
    }

    /**
     * @return the pushIndex
     */
    public final int getPushIndex() {
        return (this.pushIndex);
    }

    /**
     * @return the sslIndex
     */
    public final int getSslIndex() {
        return (this.sslIndex);
    }

    /**
     * @return the index of the category of URLs given as an IP address
     */
    public final int getDottedDecimalIndex() {
        return (this.dottedDecimalIndex);
    }

    /**
     * The key a category list is sorted by: the name without case, then the index.
     */
    public String getSortKey(Category c) {
        return (c.getName().toLowerCase() + "\t" + c.getIndex());
    }

    /**
     * The index of the first list default category (the one for URLs not found), -1 when none.
     */
    public int getDefaultIndex() {
        for (Category c : categorySet) {
            if (c.isDefault()) {
                return (c.getIndex());
            }
        }
        return (-1);
    }

    /**
     * The classification of the category (0 neutral, 1 acceptable, 2 unacceptable), 0 when unmapped.
     */
    public int getClassification(int index) {
        Category c = categoryByIndex.get(new Integer(index));
        return (c == null ? 0 : c.getDbIndex());
    }

    /**
     * True for a mapped category counted by hits, not by visits.
     */
    public boolean isSupplemental(int index) {
        Category c = categoryByIndex.get(new Integer(index));
        return (c != null && !c.isVisit());
    }

    /**
     * True when the reports list the IDs of the category in a table of its own.
     */
    public boolean displaysIds(int index) {
        Category c = categoryByIndex.get(new Integer(index));
        return (c != null && c.displaysIds());
    }

    public boolean isLegalLiability(int index) {
        Category c = categoryByIndex.get(new Integer(index));
        return (c != null && c.isLegalLiability());
    }

    /**
     * Id types of log records without a usable id (a record's id type is otherwise 0 or more).
     */
    public final int getNoIdCode() {
        return -2;
    }

    public final int getEmptyIdCode() {
        return -3;
    }

    public final int getBlockedIdCode() {
        return -4;
    }

    public final int getUnknownIdCode() {
        return -5;
    }

    /**
     * Categories the filter's own actions are counted under in the imported data, outside the
     * list's indices: a denied and a warned request, blocked and upload traffic.
     */
    public final int getDeniedCategory() {
        return -10;
    }

    public final int getWarnedCategory() {
        return -11;
    }

    public final int getBlockedCategory() {
        return -12;
    }

    public final int getUploadCategory() {
        return -13;
    }

    /** The category of a url the lists do not know. */
    public final int getUncategorizedId() {
        return otherIndex;
    }

    /** Categories outside the list's indices: a url that could not be rated, and the allowed and blocked lists of the filter. */
    public final int getUnknownId() {
        return -14;
    }

    public final int getAllowedListId() {
        return -15;
    }

    public final int getBlockedListId() {
        return -16;
    }

    public final int getInvalidIdCode() {
        return -6;
    }

    /**
     * Record types and facilities of a log record (LogRecord2.getRecordType/getFacilityCode, -1 when
     * none): the hit kinds of a record, and the list categories a facility code names.
     */
    public static final int HIT_TYPE = 1;
    public static final int SECONDARY_HIT_TYPE = 2;
    public static final int CREDIT_TYPE = 3;

    public boolean isHitType(int type) {
        return type == HIT_TYPE;
    }

    public boolean isSecondaryHitType(int type) {
        return type == SECONDARY_HIT_TYPE;
    }

    public boolean isCreditType(int type) {
        return type == CREDIT_TYPE;
    }

    public boolean isDownloadFacility(int code) {
        return code >= 0 && code == downloadsIndex;
    }

    public boolean isHitFacility(int code) {
        return code >= 0 && isSupplemental(code);
    }

    /** The facility a report keeps: -1, the records without one (-99 on a record passes any). */
    public int getFilterFacility() {
        return -1;
    }

    /**
     * @return the maxLength
     */
    public final int getMaxLength() {
        return (this.maxLength);
    }

    /**
     * @return the propExtension
     */
    public final String getPropExtension() {
        return (this.propExtension);
    }

    /**
     * @return the listName
     */
    public final String getListName() {
        return (this.listName);
    }

    /**
     * @return the categorySet
     */
    public final Set<Category> getCategorySet() {
        // This returns the live internal set. Caller changes alter this object's state and are
        // discarded by the next loadCategories.
        return (this.categorySet);
    }

    /**
     * @return the category index list
     */
    public final ArrayList<Integer> getIndexList() {
        // A copy of the keys in ascending order; changing it does not affect the mapping.
        return (new ArrayList<Integer>(this.categoryByIndex.keySet()));
    }

    /**
     * Obtain the number of categories in the category map we have.
     * 
     * @return int, the size of the category map.
     */
    public final int getCategoryCount() {
        return (this.categoryByIndex.size());
    }

    /**
     * @return the categoryByIndex
     */
    public final Map<Integer, Category> getCategoryMap() {
        // This returns the live internal map, with the same caveat as getCategorySet.
        return (this.categoryByIndex);
    }

    /**
     * @return the smartFilterLoaded
     */
    public final boolean isLoaded() {
        // This reports only whether the preferred plugin was used by the last loadCategories. A
        // standard-only load also returns false.
        return (this.smartFilterLoaded);
    }

    /**
     * Return true if the index matches the bannerAdIndex
     * 
     * @param index
     *            int, the index to check
     * @return boolean, true if this is a bannerAdIndex
     */
    public final boolean isBannerAdIndex(int index) {
        return (index == this.bannerAdsIndex);
    }

    /**
     * Return true if the index matches the downloadIndex
     * 
     * @param index
     *            int, the index to check
     * @return boolean, true if this is a DownloadIndex
     */
    public final boolean isDownloadIndex(int index) {
        return (index == this.downloadsIndex);
    }

    /**
     * Return true if the index matches the multimediaIndex
     * 
     * @param index
     *            int, the index to check.
     * @return boolean, true if this is a MultimediaIndex
     */
    public final boolean isMultimediaIndex(int index) {
        return (index == this.multimediaIndex);
    }

    /**
     * Return true if the given index matches the push index
     * 
     * @param index
     *            int, the index, we are checking.
     * @return boolean, true if we have a push index here.
     */
    public final boolean isPushIndex(int index) {
        return (index == this.pushIndex);
    }

    /**
     * Return true if the given index matches the sslIndex.
     * 
     * @param index
     *            int, the index we are checking.
     * @return boolean, true if this is the sslIndex
     */
    public final boolean isSslIndex(int index) {
        return (index == this.sslIndex);
    }

    // Downloaded list files waiting to be merged, by plugin name.
    private final Map<String, String> pendingListFiles = new HashMap<String, String>();

    private volatile boolean loading = false;

    /**
     * Marks a downloaded list file for the plugin; loadPendingListFiles merges it into the list.
     */
    public void setPendingListFile(String pluginName, String listFile) {
        synchronized (pendingListFiles) {
            pendingListFiles.put(pluginName, listFile);
        }
    }

    /**
     * Merges each pending list file into its plugin's list, then restarts the plugins and
     * rebuilds the categories.
     * 
     * @return boolean, true if every merge and the restart succeeded.
     */
    public boolean loadPendingListFiles() {
        loading = true;
        try {
            boolean result = true;
            synchronized (pendingListFiles) {
                for (Map.Entry<String, String> pending : pendingListFiles.entrySet()) {
                    result &= updatePlugin(pending.getKey(), pending.getValue());
                }
                pendingListFiles.clear();
            }
            return refresh() && result;
        } finally {
            loading = false;
        }
    }

    /**
     * @return boolean, true while downloaded lists are being loaded.
     */
    public boolean isLoading() {
        return loading;
    }

    /**
     * @return boolean, true if the standard list is started and not in error.
     */
    public boolean isListLoaded() {
        pluginCfgData std = getPlugin("Standard Wavecrest URL List");
        return std != null && std.initializedGet() && !std.pluginGet().isError();
    }

    /**
     * Takes note of a protocol check after a list update.
     * 
     * @return boolean, true if the protocols changed and the filter must be rebuilt.
     */
    public boolean applyProtocolUpdate(boolean protocolsUpdated) {
        if (protocolsUpdated) {
            loggingEvent.list("protocol definitions updated by the list");
        }
        return protocolsUpdated;
    }

    /**
     * Writes the protocol definitions (Data/protocols.xml) of the newest standard list that
     * carries them to the given file.
     */
    public void loadProtocols(String protocolsFile) {
        pluginCfgData std = getPlugin("Standard Wavecrest URL List");
        ListHeader newest = null;
        for (ListHeader header : std.pluginGet().listsGet()) {
            if (header.hasProtocols()) {
                newest = header;
            }
        }
        if (newest == null) {
            return;
        }
        try {
            warFileHandler war = new warFileHandler(new File(std.listFilenameGet()), true);
            try {
                InputStream in = war.openInputStream(newest.getPath() + "/Data/protocols.xml");
                Files.copy(in, new File(protocolsFile).toPath(), StandardCopyOption.REPLACE_EXISTING);
                in.close();
            } finally {
                war.close();
            }
        } catch (IOException e) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace(LOG_SOURCE, "loadProtocols", e);
            }
        }
    }

}
