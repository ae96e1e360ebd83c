/*
 * Loads a layered URL category list from an archive into the database and then answers category
 * lookups from it. startup reads a header for each list directory and loads each list's data file
 * in header order. A master list drops the control list tables and is bulk loaded; any other list
 * is merged row by row. Each list is then marked as loaded so a later startup skips it. After
 * that, startup extracts property files, rebuilds the category map and the supplement maps from
 * categories.xml and the category files on disk, and rewrites the classification rows.
 * getCategory, the status methods and createIsaList read the state built this way, and most of
 * them need startup to have run first.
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
import unnamed.ListPluginDataV7;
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

public class standardListPluginV7 implements ListPlugin
   {
   private static final String CURRENT_CLASS_NAME = "standardListPluginV7";
   private static final String WAR_FILE_NAME = "wavecrest.war";
   public static final String NAME = "Standard Wavecrest URL List";
   public static final String STANDARD_NAME = "Standard Wavecrest URL List";
   private static final String VERSION = "v7.0";
   private static final String VENDOR = "Brightfield Software";
   /**
    * Directory passed to CategoriesXmlParser together with the plugin name when categories.xml is
    * parsed.
    */
   private static final String PROP_DIR = "/wc/utils/list/STANDARD/props/";
   /**
    * Shared handle on the list archive. It is open only inside startup, inside createIsaList, and
    * inside a loadCategoryNames call that opened it itself. Each of those sets it back to null
    * when done, so loadProperties, which reads through it, works only while startup holds it open.
    */
   private warFileHandler warFile;
   /**
    * Headers of every list directory that has a header.bin, kept in ListHeader's own ordering.
    * getLastDate and createIsaList treat the last element as the end of that order. startup
    * refills the set and shutdown empties it.
    */
   private TreeSet<ListHeader> lists;
   /**
    * Category by uid. startup seeds it with only the shared default under key 0. loadCategoryNames
    * then replaces the whole map with the categories parsed from categories.xml when the list has
    * that file.
    */
   private TreeMap<Integer,Category> categories;
   /**
    * Per category uid, the number of supplement pattern lines read by loadCategoryNames. startup
    * creates the map anew, so updateTotals needs startup to have run first.
    */
   private HashMap<Integer,Long> totals;
   /**
    * When true, a lookup that lands on a category whose isPositive is false returns the default
    * category instead.
    */
   private boolean useOnlyPositiveCategories;
   /**
    * Starts-with, ends-with and contains patterns that getCategory and getHackCategory test
    * against the host, one entry after another, until the first match.
    */
   private HashMap<UrlPattern,Category> supplementalDomainMapping;
   /**
    * Patterns from the URL.* keys in the category files and wildcard patterns added with isDomain
    * false. They are cleared on every loadCategoryNames call, like the other supplement maps.
    */
   private HashMap<UrlPattern,Category> supplementalUrlMapping;
   /**
    * Exact-match supplements keyed by the HashCodec hash of the normalized domain or URL.
    * getCategory compares CategoryKey.getHash against these keys, so both sides must hash the same
    * normalized text.
    */
   private HashMap<String,Category> supplementalHashMapping;
   /**
    * Exact-match supplements kept as mode-2 patterns next to the hash map.
    * getSupplementalUrlsForCategory can list them in readable form because the hash map holds only
    * hashes.
    */
   private HashMap<UrlPattern,Category> supplementalUnusedMapping;
   /**
    * Extension entries by key. getCategory looks up the host's last dot suffix, dot included, and
    * accepts only non-supplemental entries that way. For extension-only keys it uses
    * CategoryKey.getExtensionKey and accepts only supplemental entries.
    */
   private HashMap<String,extensionData> extensions;
   /**
    * Path of the archive given to the last startup. It is empty until then, and with an empty path
    * and no open handle loadCategoryNames returns at once.
    */
   private String listFile = "";
   /**
    * Age thresholds in days, static and so shared by all instances. With these defaults an age of
    * 15 to 44 days is a warning and 45 or more an error.
    */
   private static int warningDays = 15;
   private static int errorDays = 45;
   /**
    * One default category shared by all instances. Each constructor call rewrites its fields, and
    * getCategory returns it whenever nothing else matches.
    */
   private static final internalCategoryData defaultCategoryData = new internalCategoryData();
   /**
    * Last header, in set order, that carries property files, categories or extensions. startup
    * sets these, and loadProperties and loadCategoryNames read the matching files from these
    * lists' paths.
    */
   private ListHeader lastProps;
   private ListHeader lastCategory;
   private ListHeader lastExtensions;
   /**
    * Set true when any type.txt line in the archive reads WCAL. It adds one test URL and is
    * reported by isAsia.
    */
   private boolean isAsia;
   /**
    * Static count of startup calls across all instances, used only in the startup log line.
    */
   private static int counter = 0;

   /**
    * Creates the supplement maps, the extension map and the header set once. Later calls clear or
    * refill them rather than replace them. categories and totals stay null until startup, which
    * the null checks in shutdown allow for.
    */
   public standardListPluginV7()
      {
      supplementalDomainMapping = new HashMap<UrlPattern,Category>();
      supplementalUrlMapping = new HashMap<UrlPattern,Category>();
      extensions = new HashMap<String,extensionData>();
      lists = new TreeSet<ListHeader>();
      supplementalHashMapping = new HashMap<String,Category>();
      supplementalUnusedMapping = new HashMap<UrlPattern,Category>();
      // The static default is rewritten on every construction, so every instance sees the same
      // name, label, file name, uid 0 and final flag.
      defaultCategoryData.setName("D_Other");
      defaultCategoryData.setLabel("D_Other");
      defaultCategoryData.setDescription("D_Other Description Coming Soon");
      defaultCategoryData.setFileName("D_Other.cfg");
      defaultCategoryData.setGroup("NONE");
      defaultCategoryData.uidSet("0");
      defaultCategoryData.isFinalSet("true");
      isAsia = false;
      }

   /**
    * Loads the archive at listFile and returns false when the file is missing, when an exception
    * escapes, or when a list fails to load or is not recorded as loaded; lists after a failure are
    * not tried. loadProperties and loadCategoryNames run after the loop because they read the
    * last* headers it sets and the warFile handle it keeps open.
    */
   @Override
   public boolean startup(String listFile, boolean useOnlyPositiveCategories)
      {
      boolean main_success = true;
      // A fresh map holding only the default under key 0, so lookups made before loadCategoryNames
      // replaces the map still find key 0.
      this.categories = new TreeMap<Integer,Category>();
      ((TreeMap) this.categories).put(new Integer(0),defaultCategoryData);
      this.totals = new HashMap<Integer,Long>();
      if (logging.getInstance().pminReady())
         {
         logging.getInstance().pmin(CURRENT_CLASS_NAME,"startup","STARTUP CALLED:" + "count(" + (counter++) + ")");
         }
      // A separate handle is used only to detect the list type, and it is closed before the main
      // handle is opened.
      warFileHandler w = null;
      try
         {
         this.listFile = listFile;

         if (new File(listFile).exists())
            {
            try
               {
               String type_file = null;

               w = new warFileHandler(new File(listFile),true);
               // Every list directory is checked. When several hold a type.txt, the last one
               // listed wins, and only that file is read.
               for (String d : w.listDirs("/Lists"))
                  {
                  String tf = "/Lists/" + d + "/type.txt";
                  if (w.fileExists(tf))
                     {
                     type_file = tf;
                     }
                  }
               if (type_file == null)
                  {
                  if (logging.getInstance().perrReady())
                     {
                     logging.getInstance().perr(CURRENT_CLASS_NAME,"startup","ERROR:type of list file is missing from the list");
                     }
                  }
               else
                  {
                  InputStream is = w.openInputStream(type_file);
                  InputStreamReader inr = new InputStreamReader(is);
                  BufferedReader reader = new BufferedReader(inr);
                  String line = reader.readLine();
                  // Every line is compared, so a WCAL line anywhere in the file marks the list.
                  // Other lines leave isAsia as it was.
                  while (line != null)
                     {
                     if (line == null)
                        {
                        if (logging.getInstance().perrReady())
                           {
                           logging.getInstance().perr(CURRENT_CLASS_NAME,"startup","ERROR:unable to get type of list");
                           }
                        }
                     else
                        {
                        if (line.equals("WCAL"))
                           {
                           isAsia = true;
                           }
                        }
                     line = reader.readLine();
                     } // while
                  reader.close();
                  }
               w.close();
               }
            catch (Exception e)
               {
               // A failure while detecting the type is only logged. startup carries on and loads
               // the lists with isAsia unchanged.
               if (logging.getInstance().perrReady())
                  {
                  logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME,"startup",e);
                  }
               }

            if (isAsia)
               {
               if (logging.getInstance().pminReady())
                  {
                  logging.getInstance().pmin(CURRENT_CLASS_NAME,"startup","asia list");
                  }
               }
            else
               {
               if (logging.getInstance().pminReady())
                  {
                  logging.getInstance().pmin(CURRENT_CLASS_NAME,"startup","standard list");
                  }
               }

            // The main handle stays open through the loop, loadProperties and loadCategoryNames.
            // It is closed and set to null at the end of startup.
            warFile = new warFileHandler(this.listFile);
            this.useOnlyPositiveCategories = useOnlyPositiveCategories;

            // add the headers to the lists set
            lists.clear();
            // Only directories with a header.bin become lists. Each header remembers its own
            // directory so later steps can find the data, props and XML files under it.
            for (String d : warFile.listDirs("/Lists"))
               {
               String ld = "/Lists/" + d;
               if (warFile.fileExists(ld + "/header.bin"))
                  {
                  ListHeader lh = ListHeader.parse(warFile.openInputStream(ld + "/header.bin"));
                  lh.setPath(ld);
                  ((TreeSet) lists).add(lh);
                  }
               }

            // load each list into the database
            ListHeader lastProtocol = null;

            // This uses integer division, so the remainder goes into the first step. With 3 lists,
            // countPercent is 33 and the start is (100 - 99) + 33 = 34, so the reported values are
            // 34, 67 and 100. With no list headers, countPercent is 0.
            int countPercent = lists.isEmpty() ? 0 : Math.round(100 / lists.size());
            int currentPercent = (100 - (lists.size() * countPercent)) + countPercent;

            // The job status is only touched when a job is running, so startup also works when
            // called outside the job queue.
            if (jobQueue.getInstance().getCurrentRunningData() != null)
               {
               jobQueue.getInstance().getCurrentRunningData().statusSet("Loading " + "Brightfield URL List");
               jobQueue.getInstance().getCurrentRunningData().percentSet(currentPercent);
               }
            // Headers are visited in set order. Each last* field therefore ends at the last
            // matching header, even for a list whose data file is missing.
            for (ListHeader lh : (TreeSet<ListHeader>) (TreeSet) lists)
               {
               if (lh.hasProtocols())
                  {
                  lastProtocol = lh;
                  }
               if (lh.hasCategories())
                  {
                  lastCategory = lh;
                  }
               if (lh.hasProps())
                  {
                  lastProps = lh;
                  }
               if (lh.hasExtensions())
                  {
                  lastExtensions = lh;
                  }

               String ld = lh.getPath();

               // A header without a data file still counts for the last* fields above. It loads
               // nothing, and currentPercent does not advance for it.
               if (warFile.fileExists(ld + "/wavecrest.bin") == false)
                  {
                  continue;
                  }
               if (jobQueue.getInstance().getCurrentRunningData() != null)
                  {
                  jobQueue.getInstance().getCurrentRunningData().statusSet("Loading " + ListHeader.formatDate(lh.getDate()));
                  }
               // loadList returns true without any work when the database already records this
               // list as loaded.
               boolean subSuccess = loadList(warFile.openInputStream(ld + "/wavecrest.bin"),lh);

               if (jobQueue.getInstance().getCurrentRunningData() != null)
                  {
                  jobQueue.getInstance().getCurrentRunningData().percentSet(currentPercent);
                  }

               currentPercent += countPercent;

               main_success &= subSuccess;

               // Re-checking the database catches a list whose loaded marker was not written even
               // when loadList reported success.
               boolean loaded = isListLoaded(lh);
               if (loaded == false)
                  {
                  main_success &= false;
                  if (logging.getInstance().perrReady())
                     {
                     logging.getInstance().perr(CURRENT_CLASS_NAME,"startup","list(" + ListHeader.formatDate(lh.getDate()) + ") did not load into the database");
                     }
                  loggingEvent.systemError("list(" + ListHeader.formatDate(lh.getDate()) + ") did not load into the database");
                  }
               // The first failure ends the loop, so no later list is loaded over one that did not
               // load.
               if (!main_success)
                  {
                  break;
                  }
               }
            DbHelper.clearCache();
            // Protocol rules come from the last header, in set order, that has them. With no such
            // header ProtocolChecker is not loaded here.
            if (lastProtocol != null)
               {
               ProtocolChecker.getInstance().load(warFile,lastProtocol.getPath());
               }
            // These three run even after a failed list. They return nothing, so their own errors
            // reach main_success only if an exception escapes them.
            loadProperties();
            loadCategoryNames();
            loadClassifications();
            }
         else
            {
            if (logging.getInstance().perrReady())
               {
               logging.getInstance().perr(CURRENT_CLASS_NAME,"startup","ERROR: File(" + listFile + ") does not EXIST!");
               }
            main_success = false;
            }
         }
      catch (Exception e)
         {
         if (logging.getInstance().perrReady())
            {
            logging.getInstance().perr(CURRENT_CLASS_NAME,"startup","ERROR: " + e);
            }
         if (logging.getInstance().perrReady())
            {
            logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME,"startup",e);
            }
         main_success = false;
         }
      // The handle is closed on both the success and the failure path and set to null. Later
      // methods test for null to decide whether to open the archive themselves.
      if (warFile != null)
         {
         try
            {
            warFile.close();
            }
         catch (Exception e)
            {
            if (logging.getInstance().perrReady())
               {
               logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME,"startup",e);
               }
            }
         warFile = null;
         }
      return main_success;
      }

   /**
    * Reads the category names out of the most recently loaded lists and the category files. This method also reads in the url
    * supplements and adds them to the domain and url hashtables.<P>
    * 
    */
   @Override
   public void loadCategoryNames()
      {
      boolean closeWar = false;
      try
         {
         // With neither an open handle nor a remembered path there is nothing to read. When only
         // the path is known, this call opens its own handle and closes it in the finally below.
         if (warFile == null && listFile.equals(""))
            {
            return;
            }
         else
            {
            if (warFile == null && listFile.equals("") == false)
               {
               warFile = new warFileHandler(listFile);
               closeWar = true;
               }
            }

         // categories.xml from the last header with categories replaces the whole category map,
         // including the key-0 default seeded by startup. catNames.txt is then rewritten from the
         // new map.
         if (lastCategory != null && warFile.fileExists(lastCategory.getPath() + "/Data/categories.xml") == true)
            {
            CategoriesXmlParser parser = new CategoriesXmlParser(warFile.openInputStream(lastCategory.getPath() + "/Data/categories.xml"),getPluginName(),PROP_DIR);
            parser.parse();
            this.categories = (TreeMap<Integer,Category>) (TreeMap) parser.getCategories();
            createIsaCats();
            }

         // The extension map is replaced only when the list has an extensions.xml. Otherwise the
         // earlier entries stay.
         if (lastExtensions != null && warFile.fileExists(lastExtensions.getPath() + "/Data/extensions.xml") == true)
            {
            ExtensionsXmlParser exParser = new ExtensionsXmlParser(warFile.openInputStream(lastExtensions.getPath() + "/Data/extensions.xml"));
            exParser.parse();
            extensions = exParser.getExtensions();
            }

         // read through the configuration files
         supplementalDomainMapping.clear();
         // All four supplement maps are emptied before reading, so supplements from an earlier
         // call or from addSupplementalUrl do not survive a reload.
         supplementalUrlMapping.clear();
         supplementalHashMapping.clear();
         supplementalUnusedMapping.clear();

         ListPluginDataV7 pluginData = null;

         // create a mapping of category file names to uids
         HashMap catToUid = new HashMap();
         // Maps each category's file name to its uid so a category file can be matched to its
         // category by name. For example, a category whose getFileName is Sports.cfg under key 12
         // gives the entry Sports.cfg to 12.
         Iterator itr = categories.entrySet().iterator();
         while (itr.hasNext() == true)
            {
            Map.Entry me = (Map.Entry) itr.next();
            catToUid.put(((Category) me.getValue()).getFileName(),me.getKey());
            }

         Integer categoryUid = null;
         String key = null;
         String value = null;
         // Category files are read from the product's categories directory on disk, not from the
         // archive. A directory that cannot be listed yields null and so no files.
         File[] f = new File(utilProductPaths.getCategoriesDirectory()).listFiles();
         File[] exFiles = null;
         File[] files;

         if (exFiles != null && f != null)
            {
            files = new File[f.length + exFiles.length];
            System.arraycopy(f,0,files,0,f.length);
            System.arraycopy(exFiles,0,files,f.length,exFiles.length);
            }
         else
            {
            if (exFiles != null)
               {
               files = exFiles;
               }
            else
               {
               if (f != null)
                  {
                  files = f;
                  }
               else
                  {
                  files = new File[0];
                  }
               }
            }

         // Each file is read independently. An IOException abandons only the rest of that file,
         // and supplements already taken from it stay in the maps.
         for (int i = 0; i < files.length; i++)
            {
            int supAdded = 0;
            // Files whose name starts with sf_ are skipped entirely and never registered.
            if (files[i].getName().startsWith("sf_") == true)
               {
               if (logging.getInstance().pmedReady())
                  {
                  logging.getInstance().pmed(CURRENT_CLASS_NAME,"loadCategoryNames","Skip SF File -> (" + files[i].getAbsolutePath() + ")");
                  }
               continue;
               }

            PathRegistry.register(files[i].getPath());

            try
               {
               if (logging.getInstance().pmedReady())
                  {
                  logging.getInstance().pmed(CURRENT_CLASS_NAME,"loadCategoryNames","Reading File -> (" + files[i].getAbsolutePath() + ")");
                  }

               pluginData = null;
               // When the name is not found, INDEX must come before NAME, VISIT, CLASSIFICATION
               // and any pattern key; until then those lines are skipped.
               categoryUid = (Integer) catToUid.get(files[i].getName());
               if (categoryUid != null)
                  {
                  pluginData = new ListPluginDataV7(categoryUid.intValue());
                  }
               if (categoryUid == null)
                  {
                  if (logging.getInstance().perrReady())
                     {
                     logging.getInstance().perr(CURRENT_CLASS_NAME,"loadCategoryNames","ERROR:Unable to Find Category Index from CategoryData. i(" + i + "),catName(" + files[i].getName() + ")");
                     }
                  }
               // The reader is closed in the finally below even when parsing throws.
               FileInputStream fis = new FileInputStream(files[i]);
               InputStreamReader isr = new InputStreamReader(fis);
               BufferedReader propFile = new BufferedReader(isr);
               try
                  {
               String line = propFile.readLine();
               while (line != null)
                  {
                  // Lines starting with # or /, and empty lines, are skipped. A line holding only
                  // spaces is not empty and goes on to the key split.
                  if (line.startsWith("#") || line.startsWith("/") || line.equals("") == true)
                     {
                     line = propFile.readLine();
                     continue;
                     }
                  // The key and value are the first and second fields split on =. When either
                  // comes back null the line is ignored. The value is trimmed before use.
                  key = StringUtil.getField(line,"=",1);
                  value = StringUtil.getField(line,"=",2);
                  if (key != null && value != null)
                     {
                     value = value.trim();

                     // Lines read before a category is known are skipped. INDEX should therefore
                     // lead the file.
                     if (categoryUid == null && key.equals("INDEX") == false)
                        {
                        line = propFile.readLine();
                        continue;
                        }
                     // When the file name already gave a uid, INDEX only recreates the data object
                     // with that uid and its value is ignored. Otherwise the value must parse to a
                     // number other than -1, or reading this file stops. For example, INDEX=17
                     // gives uid 17, while INDEX=-1 ends the file.
                     if (key.equals("INDEX") == true)
                        {
                        if (categoryUid != null)
                           {
                           pluginData = new ListPluginDataV7(categoryUid.intValue());
                           }
                        else
                           {
                           int uid = NumberUtil.parseInt(-1,value);
                           if (uid != -1)
                              {
                              categoryUid = new Integer(uid);
                              pluginData = new ListPluginDataV7(categoryUid.intValue());
                              }
                           else
                              {
                              if (logging.getInstance().perrReady())
                                 {
                                 logging.getInstance().perr(CURRENT_CLASS_NAME,"loadCategoryNames","ERROR:Unable to Find Category Index from File.");
                                 }
                              break;
                              }
                           }
                        } // INDEX
                     else
                        // NAME
                        if (key.equals("NAME") == true)
                           {
                           // NAME sets both the name and the label and marks the name as set. When
                           // a file has several NAME lines, the last one wins.
                           Category cat = (Category) categories.get(new Integer(categoryUid.intValue()));
                           if (cat != null)
                              {
                              cat.setName(value);
                              cat.setLabel(value);
                              if (cat.isNameSet() == false)
                                 {
                                 cat.setNameSet(true);
                                 }
                              }
                           else
                              {
                              if (logging.getInstance().perrReady())
                                 {
                                 logging.getInstance().perr(CURRENT_CLASS_NAME,"loadCategoryNames","ERROR:Unable to set the name of the Category, because we could not find the category");
                                 }
                              }
                           } // NAME
                        else
                           // VISIT
                           if (key.equals("VISIT") == true)
                              {
                              // VISIT applies only to internalCategoryData instances. The exact
                              // value yes sets it true and anything else sets it false, so Yes
                              // gives false.
                              Category cat = (Category) categories.get(new Integer(categoryUid.intValue()));
                              if (cat != null && cat instanceof internalCategoryData == true)
                                 {
                                 ((internalCategoryData) cat).isVisitSet(value.equals("yes") ? true : false);
                                 if (logging.getInstance().pmedReady())
                                    {
                                    logging.getInstance().pmed(CURRENT_CLASS_NAME,"loadCategoryNames","Set visits(" + ((internalCategoryData) cat).isVisit() + ")");
                                    }
                                 }
                              else
                                 {
                                 if (logging.getInstance().perrReady())
                                    {
                                    logging.getInstance().perr(CURRENT_CLASS_NAME,"loadCategoryNames","Unable to set the hit or visit value of the Category, because we could not find the category, it's not a custom category, or we don't have permision to set it.");
                                    }
                                 }
                              } // VISIT
                           else
                              // CLASSIFICATION
                              if (key.equals("CLASSIFICATION") == true)
                                 {
                                 Category cat = (Category) categories.get(new Integer(categoryUid.intValue()));
                                 if (cat != null)
                                    {
                                    // The CLASSIFICATION value is parsed with 0 passed as the
                                    // fallback.
                                    cat.setClassification(NumberUtil.parseInt(0,value));
                                    }
                                 else
                                    {
                                    if (logging.getInstance().perrReady())
                                       {
                                       logging.getInstance().perr(CURRENT_CLASS_NAME,"loadCategoryNames","ERROR:Unable to set the classification for the Category, because we could not find the category");
                                       }
                                    }
                                 } // CLASSIFICATION
                              else
                                 // DOMAIN.FULL
                                 if (key.equals("DOMAIN.FULL") == true)
                                    {
                                    // DOMAIN.FULL is normalized, then stored under its hash for
                                    // exact lookups and as a mode-2 pattern so it can be listed.
                                    value = StringUtil.normalizeDomain(value);
                                    ((HashMap) supplementalHashMapping).put(HashCodec.getInstance().hash(value),pluginData);
                                    ((HashMap) supplementalUnusedMapping).put(new UrlPattern(value,2),pluginData);
                                    // Each pattern line adds one to the category's total even when
                                    // the pattern repeats. HashMap.put replaces an equal key, so
                                    // totals can exceed the number of map entries.
                                    updateTotals(categoryUid.intValue(),1);
                                    supAdded++;
                                    } // DOMAIN.FULL
                                 else
                                    // DOMAIN.STARTSWITH
                                    if (key.equals("DOMAIN.STARTSWITH") == true)
                                       {
                                       ((HashMap) supplementalDomainMapping).put(new UrlPattern(StringUtil.normalizeDomain(value),-1),pluginData);
                                       updateTotals(categoryUid.intValue(),1);
                                       supAdded++;
                                       } // DOMAIN.STARTSWITH
                                    else
                                       // DOMAIN.ENDSWITH
                                       if (key.equals("DOMAIN.ENDSWITH") == true)
                                          {
                                          ((HashMap) supplementalDomainMapping).put(new UrlPattern(StringUtil.normalizeDomain(value),1),pluginData);
                                          updateTotals(categoryUid.intValue(),1);
                                          supAdded++;
                                          } // DOMAIN.ENDSWITH
                                       else
                                          // DOMAIN.CONTAINS
                                          if (key.equals("DOMAIN.CONTAINS") == true)
                                             {
                                             ((HashMap) supplementalDomainMapping).put(new UrlPattern(StringUtil.normalizeDomain(value),0),pluginData);
                                             updateTotals(categoryUid.intValue(),1);
                                             supAdded++;
                                             } // DOMAIN.CONTAINS
                                          else
                                             // URL.STARTSWITH
                                             if (key.equals("URL.STARTSWITH") == true)
                                                {
                                                ((HashMap) supplementalUrlMapping).put(new UrlPattern(value,-1),pluginData);
                                                // URL patterns keep the value as written, apart from
                                                // the trim. The DOMAIN keys pass through
                                                // normalizeDomain first.
                                                updateTotals(categoryUid.intValue(),1);
                                                supAdded++;
                                                } // URL.STARTSWITH
                                             else
                                                // URL.ENDSWITH
                                                if (key.equals("URL.ENDSWITH") == true)
                                                   {
                                                   ((HashMap) supplementalUrlMapping).put(new UrlPattern(value,1),pluginData);
                                                   updateTotals(categoryUid.intValue(),1);
                                                   supAdded++;
                                                   } // URL.ENDSWITH
                                                else
                                                   // URL.CONTAINS
                                                   if (key.equals("URL.CONTAINS") == true)
                                                      {
                                                      ((HashMap) supplementalUrlMapping).put(new UrlPattern(value,0),pluginData);
                                                      updateTotals(categoryUid.intValue(),1);
                                                      supAdded++;
                                                      } // URL.CONTAINS
                                                   else
                                                      {
                                                      // Any other key is logged and ignored, and reading
                                                      // goes on with the next line.
                                                      if (logging.getInstance().perrReady())
                                                         {
                                                         logging.getInstance().perr(CURRENT_CLASS_NAME,"loadCategoryNames","Unknown Keyword(" + key + ")");
                                                         }
                                                      }
                     }
                  line = propFile.readLine();
                  }
                  }
               finally
                  {
                  propFile.close();
                  }
               if (closeWar)
                  {
                  if (warFile != null)
                     {
                     warFile.close();
                     }
                  warFile = null;
                  }
               // The counts logged here are for this file; the map sizes are running totals across
               // all files read so far.
               if (logging.getInstance().pminReady())
                  {
                  logging.getInstance().pmin(CURRENT_CLASS_NAME,"loadCategoryNames","Read File -> (" + files[i].getAbsolutePath() + "). Total added(" + supAdded + ")");
                  }
               if (logging.getInstance().pmedReady())
                  {
                  logging.getInstance().pmed(CURRENT_CLASS_NAME,"loadCategoryNames","Actual hash size(" + supplementalHashMapping.size() + ")");
                  }
               if (logging.getInstance().pmedReady())
                  {
                  logging.getInstance().pmed(CURRENT_CLASS_NAME,"loadCategoryNames","Actual domain size(" + supplementalDomainMapping.size() + ")");
                  }
               if (logging.getInstance().pmedReady())
                  {
                  logging.getInstance().pmed(CURRENT_CLASS_NAME,"loadCategoryNames","Actual url size(" + supplementalUrlMapping.size() + ")");
                  }
               }
            catch (IOException e)
               {
               if (logging.getInstance().perrReady())
                  {
                  logging.getInstance().perr(CURRENT_CLASS_NAME,"loadCategoryNames","ERROR: " + e);
                  }
               if (logging.getInstance().perrReady())
                  {
                  logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME,"loadCategoryNames",e);
                  }
               }
            }
         if (logging.getInstance().pmedReady())
            {
            logging.getInstance().pmed(CURRENT_CLASS_NAME,"loadCategoryNames","Actual hash size(" + supplementalHashMapping.size() + ")");
            }
         if (logging.getInstance().pmedReady())
            {
            logging.getInstance().pmed(CURRENT_CLASS_NAME,"loadCategoryNames","Actual domain size(" + supplementalDomainMapping.size() + ")");
            }
         if (logging.getInstance().pmedReady())
            {
            logging.getInstance().pmed(CURRENT_CLASS_NAME,"loadCategoryNames","Actual url size(" + supplementalUrlMapping.size() + ")");
            }
         }
      catch (Exception e)
         {
         if (logging.getInstance().perrReady())
            {
            logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME,"loadCategoryNames",e);
            }
         }
      finally
         {
         // The finally closes a handle this call opened itself, also when an exception cut the
         // file loop short.
         if (closeWar && warFile != null)
            {
            try
               {
               warFile.close();
               }
            catch (IOException e)
               {
               if (logging.getInstance().perrReady())
                  {
                  logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME,"loadCategoryNames",e);
                  }
               }
            warFile = null;
            }
         }
      }

   /**
    * This method acts as an invokable entry point to load the classification data into the database.
    */
   private void loadClassifications()
      {
      String currMethod = "loadClassifications";
      DatabaseConnection conn = null;
      try
         {
         conn = DbManager.getInstance().getDefaultConfig().getConnection();
         // All classification rows are dropped first. Then each index from 0 to
         // getClassificationCount minus one is written with its name and description.
         conn.execute(new dbCall("dropClassifications.sql"));
         for (int i = 0, num = ReportConstants.getClassificationCount(); i < num; i++)
            {
            dbCall insertCall = new dbCall("insertClassifications.sql");
            insertCall.add(i);
            insertCall.add(ReportConstants.getClassificationName(i));
            insertCall.add(ReportConstants.getClassificationDescription(i));

            // The update takes the index last and the insert takes it first. Each list of values
            // must follow the placeholder order of its own SQL file.
            dbCall updateCall = new dbCall("updateClassifications.sql");
            updateCall.add(ReportConstants.getClassificationName(i));
            updateCall.add(ReportConstants.getClassificationDescription(i));
            updateCall.add(i);
            // isUpdateGet tells which of the two calls took effect, and it only decides which log
            // line is written.
            if (conn.updateOrInsert(updateCall,insertCall).isUpdateGet() == true)
               {
               if (logging.getInstance().pmedReady())
                  {
                  logging.getInstance().pmed(CURRENT_CLASS_NAME,currMethod,"updated(" + updateCall.getParameters() + ")");
                  }
               }
            else
               {
               if (logging.getInstance().pmedReady())
                  {
                  logging.getInstance().pmed(CURRENT_CLASS_NAME,currMethod,"inserted(" + insertCall.getParameters() + ")");
                  }
               }
            }
         }
      catch (SQLException e)
         {
         if (logging.getInstance().perrReady())
            {
            logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME,currMethod,e);
            }
         }
      finally
         {
         if (conn != null)
            {
            conn.close();
            }
         }
      }

   /**
    * Extracts the most recent property files to disk.
    */
   @Override
   public void loadProperties()
      {
      // the property files are located in the Data/props directory of the newest list that has them
      if (lastProps != null)
         {
         try
            {
            // The target directory is created when missing, and extractFiles overwrites files
            // already there. This path reads through warFile, which is open only while startup
            // runs.
            File dir = new File(utilProductPaths.createUtilsPath("list"));
            if (dir.exists() == false)
               {
               dir.mkdirs();
               }
            extractFiles(lastProps.getPath() + "/Data/props",utilProductPaths.createUtilsPath("list"),warFile);
            }
         catch (IOException e)
            {
            if (logging.getInstance().perrReady())
               {
               logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME,"loadProperties",e);
               }
            }
         }
      }

   /**
    * Copies every file under path in the archive to extractTo, then recurses into each
    * subdirectory and creates it on disk with mkdir. Existing files are overwritten. An
    * IOException stops the copy and propagates, and files copied so far stay in place. For
    * example, a path holding a.cfg and sub/b.cfg gives extractTo/a.cfg and extractTo/sub/b.cfg.
    */
   public void extractFiles(String path, String extractTo, warFileHandler w) throws IOException
      {
      for (String file : w.listFiles((path.equals("") == true) ? " / " : path))
         {
         String fullPath = extractTo + utilProductPaths.getFileSeparator() + file;
         InputStream is = w.openInputStream(path + "/" + file);
         try
            {
            File f = new File(fullPath);
            FileOutputStream fos = new FileOutputStream(f);
            try
               {
               // 4096-byte buffer. The loop ends when read returns -1, and only the r bytes
               // actually read are written.
               byte[] buf = new byte[4096];
               while (true)
                  {
                  int r = is.read(buf,0,buf.length);
                  if (r == -1)
                     {
                     break;
                     }
                  fos.write(buf,0,r);
                  }
               }
            finally
               {
               // The nested finally blocks close the output and then the input even when the copy
               // fails.
               fos.close();
               }
            }
         finally
            {
            is.close();
            }
         }

      // recurse through the directories under the path and extract them
      for (String subdir : w.listDirs((path.equals("") == true) ? " / " : path))
         {
         String fullPath = extractTo + utilProductPaths.getFileSeparator() + subdir;
         File subDirectory = new File(fullPath);
         if (subDirectory.exists() == false)
            {
            // mkdir creates one level only. The parent exists because extractTo was created by the
            // caller or by the level above in this recursion.
            subDirectory.mkdir();
            }
         extractFiles(path + "/" + subdir,fullPath,w);
         }
      }

   /**
    * Clears the loaded lists and supplements and closes the war file.
    * <P>
    * 
    * @return boolean always true
    */
   @Override
   public boolean shutdown()
      {
      if (logging.getInstance().pminReady())
         {
         logging.getInstance().pmin(CURRENT_CLASS_NAME,"shutdown","Shutting down (" + NAME + ").");
         }
      // The null checks allow shutdown before startup, when categories and totals are still null.
      if (lists != null)
         {
         lists.clear();
         }
      if (categories != null)
         {
         categories.clear();
         }
      if (totals != null)
         {
         totals.clear();
         }
      if (supplementalDomainMapping != null)
         {
         supplementalDomainMapping.clear();
         }
      if (supplementalUrlMapping != null)
         {
         supplementalUrlMapping.clear();
         }
      if (supplementalHashMapping != null)
         {
         supplementalHashMapping.clear();
         }
      if (supplementalUnusedMapping != null)
         {
         supplementalUnusedMapping.clear();
         }
      if (extensions != null)
         {
         extensions.clear();
         }
      try
         {
         // After startup warFile is normally null already, so this closes only a handle that is
         // still open at this point.
         if (warFile != null)
            {
            warFile.close();
            }
         }
      catch (IOException e)
         {
         if (logging.getInstance().perrReady())
            {
            logging.getInstance().perr(CURRENT_CLASS_NAME,"shutdown","ERROR:" + e.toString());
            }
         }
      if (logging.getInstance().pminReady())
         {
         logging.getInstance().pmin(CURRENT_CLASS_NAME,"shutdown","Shutting down complete (" + NAME + ").");
         }
      return true;
      }

   /**
    * Reloads the lists, supplements loaded.
    * 
    * @return boolean indicates success.
    */
   @Override
   public boolean reload()
      {
      return true;
      }

   /**
    * Updates the layered list by combining all lists on or after the last master list.
    * 
    * @param sourcePath
    *           war file to update.
    * @param targetPath
    *           the new war file to create.
    * @return boolean indicates success.
    */
   @Override
   public boolean update(String sourcePath, String targetPath)
      {
      // Headers are read from the source archive into a local set, and the plugin's own lists
      // field is untouched.
      TreeSet<ListHeader> ls = new TreeSet<ListHeader>();
      boolean success = false;
      try
         {
         warFileHandler sourceWar = new warFileHandler(sourcePath);
         for (String d : sourceWar.listDirs("/Lists"))
            {
            String ld = "/Lists/" + d;
            if (sourceWar.fileExists(ld + "/header.bin") == true)
               {
               ListHeader lh = ListHeader.parse(sourceWar.openInputStream(ld + "/header.bin"));
               lh.setPath(ld);
               ls.add(lh);
               }
            }
         // The last master in set order decides the mode. With one, only that master and the lists
         // after it are kept.
         ListHeader lastMaster = null;
         for (ListHeader lh : ls)
            {
            if (lh.isMaster())
               {
               lastMaster = lh;
               }
            }
         if (lastMaster != null)
            {
            // start with a fresh target
            warFileHandler w = new warFileHandler(targetPath);
            // Opening and closing a handle, deleting the file and opening it again leaves an empty
            // target before any copy.
            w.close();
            w = null;
            File createFile = new File(targetPath);
            createFile.delete();
            createFile = null;
            w = new warFileHandler(targetPath);

            // copy the lists from the last master onward
            for (ListHeader lh : ls.tailSet(lastMaster))
               {
               // tailSet includes lastMaster itself, so the master and every later list are copied
               // into the new target.
               WarFileTool.copyEntries(lh.getPath(),sourceWar,w);
               }
            w.close();
            w = null;
            sourceWar.close();
            sourceWar = null;

            // After a master update the control list tables are dropped, the same step loadList
            // takes before loading a master.
            DbHelper.dropControlListTables();
            }
         else
            {
            // update is additive
            warFileHandler w = new warFileHandler(targetPath);
            for (ListHeader lh : ls)
               {
               WarFileTool.copyEntries(lh.getPath(),sourceWar,w);
               }
            w.close();
            w = null;
            sourceWar.close();
            sourceWar = null;
            }
         // The source file is deleted on both paths once copying finished. On an exception it
         // stays, and update returns false.
         File updateFile = new File(sourcePath);
         updateFile.delete();
         updateFile = null;
         success = true;
         }
      catch (Exception e)
         {
         if (logging.getInstance().perrReady())
            {
            logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME,"update",e);
            }
         }

      return success;
      }

   @Override
   public String getPluginName()
      {
      return NAME;
      }

   @Override
   public String getPluginDescription()
      {
      return STANDARD_NAME + " " + VERSION;
      }

   @Override
   public String getPluginVersion()
      {
      return VERSION;
      }

   @Override
   public String getPluginVendor()
      {
      return VENDOR;
      }

   /**
    * Resolves a key in this order: domain supplements, hash supplements, the database, the IP rule
    * and the domain extension, stopping at the first hit. Extension-only keys consult only the
    * supplemental extensions. Hits are mapped back through categories by index, so a hit whose
    * index is missing leaves the result null and the IP and extension steps still run.
    */
   @Override
   public Category getCategory(CategoryKey e)
      {
      Category returnCategory = null;

      if (e.isExtensionOnly() == false)
         {
         // Host and domain are captured before e.normalize() runs. The normalize call comes ahead
         // of the hash and database steps.
         String domain = e.getHost();
         String normalizedDomain = e.getDomain();
         e.normalize();

         // With no lists loaded no step runs, and every key that is not extension-only gets the
         // default.
         if (lists.size() > 0)
            {
            // check the domain supplements
            Map.Entry me = null;
            // The loop stops at the first matching pattern. With several matches, the winner
            // follows HashMap iteration order, not file order. Both the domain and the raw host
            // are tried against each pattern.
            for (Iterator i = supplementalDomainMapping.entrySet().iterator(); i.hasNext() && returnCategory == null;)
               {
               me = (Map.Entry) i.next();
               if (((UrlPattern) me.getKey()).matches(normalizedDomain) == true || ((UrlPattern) me.getKey()).matches(domain) == true)
                  {
                  returnCategory = (Category) categories.get(((Category) me.getValue()).getIndex());
                  break;
                  }
               }

            // if category is still null then check the hash supplement
            if (returnCategory == null)
               {
               Category category = (Category) supplementalHashMapping.get(e.getHash());
               if (category != null)
                  {
                  returnCategory = (Category) categories.get(category.getIndex());
                  }
               else
                  {
                  // The database is asked only when no hash supplement matched. A negative index
                  // in its answer means the key is not listed.
                  category = DbHelper.getCategory(e);
                  if (category.getIndex() >= 0)
                     {
                     returnCategory = (Category) categories.get(category.getIndex());
                     }
                  }
               }
            // A host that is an IP address and matched nothing else gets the category under key 8.
            if (returnCategory == null && StringUtil.isIpAddress(domain))
               {
               returnCategory = (Category) categories.get(new Integer(8));
               }
            if (returnCategory == null)
               {
               int lastDot = domain.lastIndexOf(".");
               if (lastDot > -1)
                  {
                  extensionData ext = extensions.get(domain.substring(lastDot));
                  if (ext != null && ext.isSupplemental() == false)
                     {
                     returnCategory = (Category) categories.get(new Integer(ext.categoryUidGet()));
                     }
                  }
               }
            }
         }
      else
         {
         // Extension-only keys skip all host steps and accept only supplemental extensions, the
         // reverse of the rule above.
         extensionData ext = extensions.get(e.getExtensionKey());
         if (ext != null && ext.isSupplemental() == true)
            {
            returnCategory = (Category) categories.get(new Integer(ext.categoryUidGet()));
            }
         }

      // if we didn't find anything assign it to the default category
      if (returnCategory == null || (returnCategory.isPositive() == false && useOnlyPositiveCategories == true))
         {
         // The shared default is returned itself, so callers must not change it; every instance
         // holds the same object.
         returnCategory = defaultCategoryData;
         }

      return returnCategory;
      }

   // Looks up the category of a raw URL string, the same way getCategory does for a key.
   public Category getHackCategory(String url)
      {
      Category returnCategory = null;

      // Unlike getCategory, this normalizes the whole URL and tests only that string against the
      // domain supplements, with no IP or extension step.
      String domain = StringUtil.normalizeUrl(url);

      if (lists.size() > 0)
         {
         // check the domain supplements
         Map.Entry me = null;
         for (Iterator i = supplementalDomainMapping.entrySet().iterator(); i.hasNext() && returnCategory == null;)
            {
            me = (Map.Entry) i.next();
            if (((UrlPattern) me.getKey()).matches(domain) == true)
               {
               returnCategory = (Category) categories.get(((Category) me.getValue()).getIndex());
               break;
               }
            }

         // if category is still null then check the hash supplement
         if (returnCategory == null)
            {
            Category category = (Category) supplementalHashMapping.get(HashCodec.getInstance().hash(domain));
            if (category != null)
               {
               returnCategory = (Category) categories.get(category.getIndex());
               }
            else
               {
               // The database lookup builds a new CategoryKey from the raw URL, not from the
               // normalized string.
               CategoryKey key = new CategoryKey(url);
               category = DbHelper.getCategory(key);
               if (category.getIndex() >= 0)
                  {
                  returnCategory = (Category) categories.get(category.getIndex());
                  }
               }
            }
         // With no lists this method returns null rather than a default. Its fallback is whatever
         // categories holds under key 0, which may differ from the shared default once
         // loadCategoryNames has replaced the map.
         if (returnCategory == null || (returnCategory.isPositive() == false && useOnlyPositiveCategories == true))
            {
            returnCategory = (Category) categories.get(new Integer(0));
            }
         }
      return returnCategory;
      }

   @Override
   public Collection<Category> getCategories()
      {
      // Returns the live values view of the current map, or null before startup. The view stays
      // tied to that map and does not follow a later replacement by loadCategoryNames.
      return (categories != null) ? (Collection<Category>) (Collection) categories.values() : null;
      }

   /**
    * Loads one list into the database unless it is already loaded.
    * 
    * @return success
    */
   public boolean loadList(InputStream is, ListHeader lh)
      {
      boolean success = true;

      // A list already recorded as loaded is skipped and counts as success.
      if (isListLoaded(lh) == true)
         {
         if (logging.getInstance().pminReady())
            {
            logging.getInstance().pmin(CURRENT_CLASS_NAME,"loadList","loaded:" + ListHeader.formatDate(lh.getDate()) + " master(" + lh.isMaster() + ")");
            }
         }
      else
         {
         if (logging.getInstance().pminReady())
            {
            logging.getInstance().pmin(CURRENT_CLASS_NAME,"loadList","loading:" + ListHeader.formatDate(lh.getDate()) + " master(" + lh.isMaster() + ")");
            }
         // create the temp file
         boolean loaded = getDataForDbInsert(is);
         // A failed copy to the temp file skips the database work but still reaches the temp-file
         // removal below.
         if (loaded == false)
            {
            if (logging.getInstance().perrReady())
               {
               logging.getInstance().perr(CURRENT_CLASS_NAME,"loadList","ERROR:unable to create temp control list file on hard disk.");
               }
            success = false;
            }
         else
            {
            // update the database with the new list
            try
               {
               Stopwatch sw = new Stopwatch();

               // A master list replaces the control list data: the tables are dropped first, then
               // insertData bulk loads it.
               if (lh.isMaster())
                  {
                  if (logging.getInstance().pmedReady())
                     {
                     logging.getInstance().pmed(CURRENT_CLASS_NAME,"loadList","INFO: MUST drop tables before loading the master list.");
                     }
                  DbHelper.dropControlListTables();
                  }

               loaded = insertData(lh);
               if (loaded == false)
                  {
                  if (logging.getInstance().perrReady())
                     {
                     logging.getInstance().perr(CURRENT_CLASS_NAME,"loadList","ERROR: unable to load list data");
                     }
                  success = false;
                  }
               else
                  {
                  if (logging.getInstance().pminReady())
                     {
                     logging.getInstance().pmin(CURRENT_CLASS_NAME,"loadList","total time to insert data for control list: " + sw.getElapsed());
                     }
                  // The loaded marker is written only after insertData succeeded, so a failed
                  // insert leaves no marker for this list.
                  boolean loadSet = listLoadedSet(lh);
                  if (loadSet == false)
                     {
                     if (logging.getInstance().perrReady())
                        {
                        logging.getInstance().perr(CURRENT_CLASS_NAME,"loadList","ERROR: list load not set");
                        }
                     success = false;
                     }
                  }
               }
            catch (Exception e)
               {
               if (logging.getInstance().perrReady())
                  {
                  logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME,"loadList",e);
                  }
               success = false;
               }
            }
         // The temp file is removed on every path past the copy, even after a failed copy or
         // insert. A failed removal also makes the result false.
         loaded = removeDataForDbInsert(utilProductPaths.createPluginPath("~wavecrest.bin"));
         if (loaded == false)
            {
            if (logging.getInstance().perrReady())
               {
               logging.getInstance().perr(CURRENT_CLASS_NAME,"loadList","ERROR:unable to remove temp control list file on hard disk.");
               }
            success = false;
            }
         }
      return success;
      }

   /**
    * This method acts as an invokable entry point to insert the control list data into the database.
    * <P>
    * 
    * @param lh
    *           list heading with all the details of this list
    * @return boolean indicates success
    */
   public boolean insertData(ListHeader lh)
      {
      boolean main_success = false;

      // A master is bulk loaded from a copy of the temp file. Any other list is merged into the
      // existing rows line by line.
      if (lh.isMaster() == true)
         {
         DatabaseConnection conn = null;
         try
            {
            conn = DbManager.getInstance().getDefaultConfig().getConnection();

            String tempfile_path = null;
            boolean complete = true;

            // copy the list file to where the database can bulk import it
            try
               {
               // The target directory is the canonical path of the connection's file.
               // copyToSharedLocation returns null when no copy could be made, which skips the
               // bulk load.
               tempfile_path = copyToSharedLocation(conn.getFile().getCanonicalPath());
               if (tempfile_path == null)
                  {
                  if (logging.getInstance().perrReady())
                     {
                     logging.getInstance().perr(CURRENT_CLASS_NAME,"insertData","unable to copy the wavecrest.bin file to \"" + conn.getFile().getCanonicalPath() + "\" for bulk imported into the database");
                     }
                  complete = false;
                  }
               }
            catch (IOException ex)
               {
               if (logging.getInstance().perrReady())
                  {
                  logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME,"insertData",ex);
                  }
               complete = false;
               }

            if (complete == true)
               {
               // main_success becomes true only after bulkLoad returns, and the shared copy is
               // removed after that.
               conn.bulkLoad("bulkInsertControlListV7.sql",tempfile_path,DatabaseConnection.BulkTable.ControlList);
               main_success = true;

               removeDataForDbInsert(tempfile_path);
               }
            }
         catch (SQLException e)
            {
            if (logging.getInstance().perrReady())
               {
               logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME,"insertData",e);
               }
            }
         finally
            {
            if (conn != null)
               {
               conn.close();
               }
            }
         }
      else
         {
         DatabaseConnection conn = null;
         BufferedReader br = null;
         try
            {
            // Each line of the temp file is url,category. Both values go to the insert and to the
            // update in the same order, and insertOrUpdate decides which one runs.
            File f = new File(utilProductPaths.createPluginPath("~wavecrest.bin"));
            FileReader fr = new FileReader(f);
            br = new BufferedReader(fr);
            String line = br.readLine();
            dbCall insertCall = null;
            dbCall updateCall = null;

            conn = DbManager.getInstance().getDefaultConfig().getConnection();

            conn.begin(); // run all the inserts in one transaction
            while (line != null)
               {
               String url = StringUtil.getField(line,",",1);
               String databaseCat = StringUtil.getField(line,",",2);
               insertCall = new dbCall("insertControlListV7.sql");
               insertCall.add(databaseCat);
               insertCall.add(url);
               updateCall = new dbCall("updateControlListV7.sql");
               updateCall.add(databaseCat);
               updateCall.add(url);
               conn.insertOrUpdate(insertCall,updateCall);
               line = br.readLine();
               }
            br.close();
            // The commit follows the last line. An exception before it skips the commit and leaves
            // main_success false.
            conn.commit();
            main_success = true;
            }
         catch (Exception e)
            {
            if (logging.getInstance().perrReady())
               {
               logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME,"insertData",e);
               }
            }
         finally
            {
            if (conn != null)
               {
               conn.close();
               }
            if (br != null)
               {
               try
                  {
                  br.close();
                  }
               catch (IOException e)
                  {
                  }
               }
            }
         }
      return main_success;
      }

   /**
    * This copies the wavecrest.bin to be shared with the database server.
    * 
    * @param dir
    *           directory to copy wavecrest to.
    * @return the name of the file copied to (null if error)
    */
   private String copyToSharedLocation(String dir)
      {
      String currMethod = "copyToSharedLocation";
      String filename = utilProductPaths.createPluginPath("~wavecrest.bin");
      // The first target is ~temp.bin in the given directory, and each target is deleted before
      // the copy into it.
      String shared_filename = utilProductPaths.createPath(dir,"~temp.bin");
      removeDataForDbInsert(shared_filename);
      if (FileUtil.copyFile(filename,shared_filename) == false)
         {
         if (logging.getInstance().perrReady())
            {
            logging.getInstance().perr(CURRENT_CLASS_NAME,currMethod,"unable to copy the wavecrest.bin file to \"" + shared_filename + "\"");
            }
         shared_filename = null;
         }
      if (shared_filename == null)
         {
         // Then ~temp1.bin through ~temp9.bin are tried in turn, so ten names in all. The first
         // copy that works is returned, and when all fail the result is null.
         for (int i = 1; i < 10; i++)
            {
            shared_filename = utilProductPaths.createPath(dir,"~temp" + i + ".bin");
            removeDataForDbInsert(shared_filename);
            boolean tryCopy = FileUtil.copyFile(filename,shared_filename);
            if (tryCopy)
               {
               return shared_filename;
               }
            else
               {
               if (logging.getInstance().perrReady())
                  {
                  logging.getInstance().perr(CURRENT_CLASS_NAME,currMethod,"unable to copy the wavecrest.bin file to \"" + shared_filename + "\"");
                  }
               shared_filename = null;
               }
            }
         }
      return shared_filename;
      }

   /**
    * Creates the temp file that the database inserts are read from.
    * 
    * @param is
    *           inputStream of file from war file.
    * @return success
    */
   private boolean getDataForDbInsert(InputStream is)
      {
      String currMethod = "getDataForDbInsert";
      FileOutputStream fos = null;
      boolean success = false;

      try
         {
         // Overwrites the temp file on each call. The result is true only when the whole stream
         // was copied, and the output is closed on every path.
         File f = new File(utilProductPaths.createPluginPath("~wavecrest.bin"));

         fos = new FileOutputStream(f);
         byte[] buf = new byte[4096];
         while (true)
            {
            int r = is.read(buf,0,buf.length);
            if (r == -1)
               {
               break;
               }
            fos.write(buf,0,r);
            }
         success = true;
         }
      catch (Exception e)
         {
         if (logging.getInstance().perrReady())
            {
            logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME,currMethod,e);
            }
         }
      finally
         {
         if (fos != null)
            {
            try
               {
               fos.close();
               }
            catch (Exception e1)
               {
               }
            }
         }
      return success;
      }

   /**
    * Deletes the file if present. Returns true unless an exception is thrown, including when the
    * file did not exist.
    */
   private boolean removeDataForDbInsert(String fullPath)
      {
      String currMethod = "removeDataForDbInsert";
      boolean success = false;
      try
         {
         File f = new File(fullPath);
         if (f.exists())
            {
            f.delete();
            }

         f = null;
         success = true;
         }
      catch (Exception e)
         {
         if (logging.getInstance().perrReady())
            {
            logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME,currMethod,e);
            }
         }
      return success;
      }

   /**
    * Checks the database to see if the list in lh is loaded.
    * 
    * @param lh
    *           list heading of list to check if loaded.
    * @return true if list is loaded, false otherwise.
    */
   private boolean isListLoaded(ListHeader lh)
      {
      boolean answer = false;
      DatabaseConnection conn = null;
      try
         {
         dbCall query = new dbCall("queryControlListLoadedLoaded.sql");
         // A list is identified by its header date, passed as a timestamp.
         query.add(new Timestamp(lh.getDate().getTimeInMillis()));

         conn = DbManager.getInstance().getDefaultConfig().getConnection();
         for (dbRecord rec : conn.query(query))
            {
            // A row counts only when LOADED differs from the epoch, and a missing value defaults
            // to the epoch. Any matching row with a real load time makes the answer true. Errors
            // give false, which startup treats as not loaded.
            if (rec.getValue("LOADED",new Timestamp(0)).compareTo(new Timestamp(0)) != 0)
               {
               answer = true;
               }
            }
         }
      catch (Exception e)
         {
         if (logging.getInstance().perrReady())
            {
            logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME,"isListLoaded",e);
            }
         }
      finally
         {
         if (conn != null)
            {
            conn.close();
            }
         }
      return answer;
      }

   /**
    * Marks a list as loaded in the database.
    * 
    * @param lh
    *           which list to mark as loaded.
    * @return success
    */
   public boolean listLoadedSet(ListHeader lh)
      {
      boolean loaded = false;
      DatabaseConnection conn = null;
      try
         {
         dbCall insertCall = new dbCall("insertControlListLoaded.sql");
         // Stores the list's header date together with the current time as its load time.
         insertCall.add(new Timestamp(lh.getDate().getTimeInMillis()));
         insertCall.add(new Timestamp(LogDateUtil.nowMillis()));

         conn = DbManager.getInstance().getDefaultConfig().getConnection();
         conn.insert(insertCall);
         loaded = true;
         }
      catch (Exception e)
         {
         if (logging.getInstance().perrReady())
            {
            logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME,"listLoadedSet",e);
            }
         }
      finally
         {
         if (conn != null)
            {
            conn.close();
            }
         }
      return loaded;
      }

   /**
    * Appends each line of a list file to the isa file as a 16 byte hash followed by a category byte.
    * 
    * @return success
    */
   public boolean appendIsaBin(InputStream isa_in, FileOutputStream isa_out)
      {
      boolean success = true;

      try
         {
         InputStreamReader isr = new InputStreamReader(isa_in);
         BufferedReader reader = new BufferedReader(isr);
         String line = reader.readLine();

         while (line != null)
            {
            String url = StringUtil.getField(line,",",1);
            String cat = StringUtil.getField(line,",",2);
            // Each line becomes 17 bytes: 16 from NumberUtil.toBytes on the first field, which
            // must return at least 16 bytes, then the category as one byte. write(int) keeps only
            // the low 8 bits, so a category of 300 is written as 44.
            isa_out.write(NumberUtil.toBytes(url),0,16);
            isa_out.write(NumberUtil.parseInt(0,cat));
            line = reader.readLine();
            } // while

         // Closing the reader also closes isa_in. isa_out stays open for the next list.
         reader.close();
         }
      catch (IOException e)
         {
         success = false;
         if (logging.getInstance().perrReady())
            {
            logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME,"appendIsaBin",e);
            }
         } // try

      return success;
      }

   /**
    * @see ListPlugin#getSupplementalUrlsForCategory(Category)
    */
   @Override
   public List<String> getSupplementalUrlsForCategory(Category category)
      {
      // Collects patterns whose category index matches from the domain, unused and URL maps. The
      // hash map is not read because its keys are hashes, and its entries are listed through the
      // unused map instead. The result cannot be modified.
      ArrayList<String> supplementals = new ArrayList<String>();

      if (logging.getInstance().pminReady())
         {
         logging.getInstance().pmin(CURRENT_CLASS_NAME,"getSupplementalUrlsForCategory",supplementalUnusedMapping + "");
         }

      Map.Entry<UrlPattern,Category> me = null;
      int currentIndex = category.getIndex();

      for (Iterator i = supplementalDomainMapping.entrySet().iterator(); i.hasNext();)
         {
         me = (Map.Entry) i.next();
         if (((Category) me.getValue()).getIndex() == currentIndex)
            {
            supplementals.add(((UrlPattern) me.getKey()).toString());
            }
         }
      for (Iterator i = supplementalUnusedMapping.entrySet().iterator(); i.hasNext();)
         {
         me = (Map.Entry) i.next();
         if (((Category) me.getValue()).getIndex() == currentIndex)
            {
            supplementals.add(((UrlPattern) me.getKey()).toString());
            }
         }
      for (Iterator i = supplementalUrlMapping.entrySet().iterator(); i.hasNext();)
         {
         me = (Map.Entry) i.next();
         if (((Category) me.getValue()).getIndex() == currentIndex)
            {
            supplementals.add(((UrlPattern) me.getKey()).toString());
            }
         }

      return Collections.unmodifiableList(supplementals);
      }

   /**
    * @see ListPlugin#removeAllSupplementalUrlsForCategory(Category)
    */
   @Override
   public void removeAllSupplementalUrlsForCategory(Category category)
      {
      // Removes entries from all four supplement maps by category index, using the iterator's
      // remove so each map can change during its loop. totals is not reduced.
      Map.Entry<UrlPattern,Category> me = null;

      // record current index
      int currentIndex = category.getIndex();

      // remove the domain supplements
      for (Iterator i = supplementalDomainMapping.entrySet().iterator(); i.hasNext();)
         {
         me = (Map.Entry) i.next();
         if (((Category) me.getValue()).getIndex() == currentIndex)
            {
            i.remove();
            }
         }

      // remove unused
      for (Iterator i = supplementalUnusedMapping.entrySet().iterator(); i.hasNext();)
         {
         me = (Map.Entry) i.next();
         if (((Category) me.getValue()).getIndex() == currentIndex)
            {
            i.remove();
            }
         }

      // remove the url supplements
      for (Iterator i = supplementalUrlMapping.entrySet().iterator(); i.hasNext();)
         {
         me = (Map.Entry) i.next();
         if (((Category) me.getValue()).getIndex() == currentIndex)
            {
            i.remove();
            }
         }

      // remove the hash supplements
      for (Iterator i = supplementalHashMapping.entrySet().iterator(); i.hasNext();)
         {
         Map.Entry<String,Category> hashMe = (Map.Entry) i.next();
         if (((Category) hashMe.getValue()).getIndex() == currentIndex)
            {
            i.remove();
            }
         }
      }

   /**
    * @see ListPlugin#addSupplementalUrl(Category, String, boolean)
    */
   @Override
   public void addSupplementalUrl(Category category, String url, boolean isDomain)
      {
      UrlPattern pattern = null;
      // "*x*" becomes a contains pattern, "*x" an ends-with and "x*" a normalized starts-with. A
      // value without wildcards goes to the hash and unused maps only, so isDomain matters only
      // for wildcard forms. A lone "*" is treated as a leading "*".
      if (url.length() > 1 && url.startsWith("*") == true && url.endsWith("*") == true)
         {
         pattern = new UrlPattern(url.substring(1,url.length() - 1),0);
         }
      else
         {
         if (url.startsWith("*") == true)
            {
            pattern = new UrlPattern(url.substring(1),1);
            }
         else
            {
            if (url.endsWith("*") == true)
               {
               url = StringUtil.normalizeUrl(url.substring(0,url.length() - 1));
               pattern = new UrlPattern(url,-1);
               }
            else
               {
               // put the full match in the hash supplements
               url = StringUtil.normalizeUrl(url);
               ((HashMap) supplementalHashMapping).put(HashCodec.getInstance().hash(url),category);
               UrlPattern unused = new UrlPattern(url,2);
               ((HashMap) supplementalUnusedMapping).put(unused,category);
               }
            }
         }
      // Wildcard forms go to the domain or the URL map according to isDomain. For example, *shop*
      // with isDomain true becomes a contains pattern on shop in the domain map. totals is not
      // updated here, and the next loadCategoryNames call clears these additions.
      if (pattern != null)
         {
         if (isDomain == true)
            {
            ((HashMap) supplementalDomainMapping).put(pattern,category);
            }
         else
            {
            ((HashMap) supplementalUrlMapping).put(pattern,category);
            }
         }
      }

   /**
    * Scans the entries one by one with equals, so the result does not depend on the pattern's
    * hashCode. An empty map gives false.
    */
   public boolean containsListPattern(HashMap<UrlPattern,Integer> patterns, UrlPattern pattern)
      {
      boolean answer = false;
      Iterator i = patterns.entrySet().iterator();
      while (i.hasNext() && answer == false)
         {
         Map.Entry<UrlPattern,Integer> me = (Map.Entry) i.next();
         if (((UrlPattern) me.getKey()).equals(pattern) == true)
            {
            answer = true;
            }
         }
      return answer;
      }

   /**
    * @see ListPlugin#getTestUrls()
    */
   @Override
   public ArrayList<String> getTestUrls()
      {
      // Fixed sample URLs, with an index marker every five entries. When isAsia is true, one extra
      // URL follows index 33 and shifts the last three from 34 to 36 up to 35 to 37.
      ArrayList<String> testUrls = new ArrayList<String>();

      testUrls.add("http://www.brightfield.example/"); // 0
      testUrls.add("http://www.playboy.com/");
      testUrls.add("http://www.hustler.com/");
      testUrls.add("http://www.whitepride.com/");
      testUrls.add("http://www.thejets.org/");
      testUrls.add("http://mail.google.com/"); // 5
      testUrls.add("http://talkgadget.google.com/");
      testUrls.add("http://www.erowid.org/");
      testUrls.add("http://www.virtualvegas.com/");
      testUrls.add("http://www.games.com/");
      testUrls.add("http://www.nbc.com/"); // 10
      testUrls.add("http://www.dilbert.com/");
      testUrls.add("http://mail.yahoo.com/");
      testUrls.add("http://www.togetherdating.com/");
      testUrls.add("http://www.datalounge.com/");
      testUrls.add("http://www.artwell.com/"); // 15
      testUrls.add("http://www.cnnfn.com/");
      testUrls.add("http://www.nytimes.com/");
      testUrls.add("http://www.dejanews.com/");
      testUrls.add("http://www.monster.com/");
      testUrls.add("http://www.expedia.com/"); // 20
      testUrls.add("http://www.1800sendsilk.com/");
      testUrls.add("http://www.onlinesexaddict.com/");
      testUrls.add("http://www.weeklybikinis.com/");
      testUrls.add("http://www.mp3.com/");
      testUrls.add("http://www.anonymizer.com/"); // 25
      testUrls.add("http://animalsunion.com/");
      testUrls.add("http://searchengine-ranking.com/");
      testUrls.add("http://crackle.com/");
      testUrls.add("http://allcracks.net/");
      testUrls.add("http://jellymuffin.com/"); // 30
      testUrls.add("http://funnychill.com/");
      testUrls.add("http://funnychill.com/jobs/index.html");
      testUrls.add("http://www.NOT_CATEGORIZED.com/"); // 33

      if (isAsia)
         {
         testUrls.add("http://music-site.example/up/up.cgi");
         }

      testUrls.add("http://www.facebook.com/");
      testUrls.add("http://www.facebook.com/pages/Websense");
      testUrls.add("http://www.facebook.com/pages/Brightfield-Software/index.html");

      return testUrls;
      }

   @Override
   public TreeSet<ListHeader> listsGet()
      {
      // Returns the field itself, not a copy, so a caller's changes alter the plugin's lists.
      return (TreeSet<ListHeader>) (TreeSet) lists;
      }

   @Override
   public long getLastDate()
      {
      // Uses the last header in set order, and returns -1 when there are none.
      long time = -1;
      if (lists != null && lists.size() > 0)
         {
         time = ((ListHeader) lists.last()).getDate().getTimeInMillis();
         }

      return time;
      }

   /**
    * Returns the status code of the list.
    * 
    * @return 0 if OK, 1 for an age warning, 1001, 1002 or 1003 for errors.
    */
   @Override
   public int listStatusGet()
      {
      String currMethod = "listStatusGet";
      pluginCfgData plugin = listhackInterface.getInstance().getPlugin(STANDARD_NAME);
      int retValue = 0;
      Date nowDate = new Date();
      // The age is whole days since getLastDate, truncated. For example, a last date 20.7 days ago
      // gives 20, a warning with the defaults. With no lists getLastDate is -1, so the age counts
      // days since the epoch and an initialized plugin reports 1003.
      int ageFound = (int) ((nowDate.getTime() - getLastDate()) / LogDateUtil.millisPerDay);
      // The checks run in a fixed order: a missing file wins over not initialized, which wins over
      // age.
      if (FileUtil.exists(listFile) == false)
         {
         retValue = 1001;
         }
      else
         {
         if (plugin.initializedGet() == false)
            {
            retValue = 1002;
            }
         else
            {
            if (ageFound >= errorDays)
               {
               retValue = 1003;
               }
            else
               {
               if (ageFound >= warningDays)
                  {
                  retValue = 1;
                  }
               }
            }
         }
      return retValue;
      }

   /**
    * @return A string representation of the state of the list.
    */
   @Override
   public String listStatusMessageGet()
      {
      // results stays UNKNOWN only when an exception is thrown, because every branch below sets
      // it.
      String results = "UNKNOWN";
      try
         {
         File file = new File(listFile);
         if (file.exists() == false)
            {
            results = utilProperties.getPropValue("propsErrors","error.url.fileNotFound","URL list was not found.",new Object[]
               {
               listFile
               });
            }
         else
            {
            pluginCfgData plugin = listhackInterface.getInstance().getPlugin(STANDARD_NAME);
            // year holds the age in days from listAgeGet. It is compared with the same day
            // thresholds as in listStatusGet.
            int year = listAgeGet();
            Object[] msgParams =
               {
               listFile
               };

            Object[] validParams =
               {
               getPluginDescription(),new Integer(year)
               };
            // An unreadable file is reported here, a case listStatusGet does not check.
            if (file.canRead() == false)
               {
               results = utilProperties.getPropValue("propsErrors","error.generic.fileNotReadable","The file \"{0}\" is not readable.",msgParams);
               }
            else
               {
               if (plugin.initializedGet() == false)
                  {
                  results = "The " + STANDARD_NAME + " is not loaded into the database properly.";
                  }
               else
                  {
                  if (year >= errorDays)
                     {
                     results = utilProperties.getPropValue("propsErrors","error.cr.aging","{0} is {1} Day(s) Old and expired.",validParams);
                     }
                  else
                     {
                     if (year >= warningDays)
                        {
                        results = utilProperties.getPropValue("propsWarnings","warning.cr.aging","{0} is {1} Day(s) Old and soon will expire.",validParams);
                        }
                     else
                        {
                        results = utilProperties.getPropValue("propsErrors","error.cr","{0} is {1} Day(s) old and OK.",validParams);
                        }
                     }
                  }
               }
            }
         }
      catch (Exception e)
         {
         if (logging.getInstance().perrReady())
            {
            logging.getInstance().perr(CURRENT_CLASS_NAME,"listStatusMessageGet","ERROR:(" + e + ")");
            }
         if (logging.getInstance().perrReady())
            {
            logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME,"listStatusMessageGet",e);
            }
         }
      return results;
      }

   @Override
   public Integer convertStandardToPlusPositiveIndex(int index)
      {
      return new Integer(-1);
      }

   @Override
   public int listAgeGet()
      {
      // Same truncated day count as listStatusGet. A last date more than a day in the future gives
      // a negative age.
      Date nowDate = new Date();
      return (int) ((nowDate.getTime() - getLastDate()) / LogDateUtil.millisPerDay);
      }

   /**
    * @param isAsia
    *           writes the asia marker instead of the standard one if true
    * @return success
    */
   public boolean createIsaList(boolean isAsia)
      {
      int listCount = 0;
      boolean success = false;
      Stopwatch addTotal = new Stopwatch();
      DatabaseConnection conn = null;
      try
         {
         // listCount stays -1 when the query fails or returns no usable SIZE, and it is then
         // written as four 0xFF bytes. A failed count does not stop the file from being written.
         listCount = -1;
         conn = DbManager.getInstance().getDefaultConfig().getConnection();
         for (dbRecord rec : conn.query(new dbCall("queryControlListSize.sql")))
            {
            Integer newListCount = (Integer) rec.getValue("SIZE",-1);
            if (newListCount.intValue() != -1)
               {
               listCount = newListCount.intValue();
               }
            }
         }
      catch (SQLException e)
         {
         if (logging.getInstance().perrReady())
            {
            logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME,"createIsaList",e);
            }
         success = false;
         }
      finally
         {
         if (conn != null)
            {
            conn.close();
            }
         }
      FileOutputStream isaF = null;
      try
         {
         String datFileName = utilProductPaths.createDbPath("isa.bin");
         String oldFileName = utilProductPaths.createDbPath("isa.bin.NEW");
         // Opens its own archive handle from listFile and writes to isa.bin.NEW first. isa.bin is
         // replaced by a copy only after every list has been written, and the .NEW file is then
         // deleted.
         warFile = new warFileHandler(listFile);
         isaF = new FileOutputStream(oldFileName);

         // The expiry is the last list date plus a fixed 45 days, independent of errorDays.
         long grace = 45L * LogDateUtil.millisPerDay;
         long bornOn = getLastDate();
         long expireTime = bornOn + grace;

         if (logging.getInstance().pminReady())
            {
            logging.getInstance().pmin(CURRENT_CLASS_NAME,"createIsaList","List Born On Date (" + bornOn + "), readable (" + LogDateUtil.formatDateTimeWithWeekday(bornOn) + ")");
            }
         if (logging.getInstance().pminReady())
            {
            logging.getInstance().pmin(CURRENT_CLASS_NAME,"createIsaList","Grace Time (" + grace + ")");
            }
         if (logging.getInstance().pminReady())
            {
            logging.getInstance().pmin(CURRENT_CLASS_NAME,"createIsaList","List expiration date (" + expireTime + "), readable (" + LogDateUtil.formatDateTimeWithWeekday(expireTime) + ")");
            }
         // The expiry is written as 8 bytes, most significant first: each shift moves one byte to
         // the top and >>> 56 brings it down. For example, 0x0102030405060708 writes 01 02 03 04
         // 05 06 07 08.
         isaF.write((int) (expireTime >>> 56));
         isaF.write((int) (expireTime << 8 >>> 56));
         isaF.write((int) (expireTime << 16 >>> 56));
         isaF.write((int) (expireTime << 24 >>> 56));
         isaF.write((int) (expireTime << 32 >>> 56));
         isaF.write((int) (expireTime << 40 >>> 56));
         isaF.write((int) (expireTime << 48 >>> 56));
         isaF.write((int) (expireTime << 56 >>> 56));

         // Marker for standard or asia list
         if (isAsia)
            {
            isaF.write('<');
            }
         else
            {
            isaF.write('G');
            }

         // number of control list entries
         isaF.write(listCount >>> 24);
         // The 32-bit count is split the same big-endian way, so 1000 gives 00 00 03 E8.
         isaF.write(listCount << 8 >>> 24);
         isaF.write(listCount << 16 >>> 24);
         isaF.write(listCount << 24 >>> 24);

         // Lists are appended in set order, the order startup loaded them in, and lists without a
         // data file are skipped.
         for (ListHeader lh : (TreeSet<ListHeader>) (TreeSet) lists)
            {
            String ld = lh.getPath();
            if (warFile.fileExists(ld + "/wavecrest.bin") == true)
               {
               // success is true if any one list was appended. If no list has a wavecrest.bin,
               // the method returns false even though the header was written.
               if (appendIsaBin(warFile.openInputStream(ld + "/wavecrest.bin"),isaF) == false)
                  {
                  throw new IOException("Unable to write the entries of " + ld);
                  }
               success = true;
               isaF.flush();
               }
            }

         isaF.close();
         isaF = null;
         warFile.close();
         warFile = null;

         FileUtil.copyFile(oldFileName,datFileName);
         FileUtil.delete(oldFileName);
         oldFileName = null;

         if (logging.getInstance().pminReady())
            {
            logging.getInstance().pmin(CURRENT_CLASS_NAME,"createIsaList","time to create isa list file(" + addTotal.getElapsed());
            }
         }
      catch (IOException e)
         {
         if (logging.getInstance().perrReady())
            {
            logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME,"createIsaList",e);
            }
         success = false;
         }
      finally
         {
         // On failure the output and the handle are both closed here. An IOException before the
         // copy leaves isa.bin as it was and the .NEW file on disk.
         if (isaF != null)
            {
            try
               {
               isaF.close();
               }
            catch (IOException e)
               {
               }
            }
         if (warFile != null)
            {
            try
               {
               warFile.close();
               }
            catch (IOException e)
               {
               }
            warFile = null;
            }
         }
      return success;
      }

   /**
    * Writes catNames.txt: first the number of categories, then one label=uid line per category in
    * ascending uid order, with no newline after the last line. For example, {0: Other, 5: News}
    * gives 2, Other=0 and News=5 on three lines. Errors are only logged.
    */
   public void createIsaCats()
      {
      try
         {
         String str = utilProductPaths.createDbPath("catNames.txt");
         FileWriter fw = new FileWriter(str);
         BufferedWriter bw = new BufferedWriter(fw);
         bw.write(categories.size() + "\n");
         Iterator itr = categories.entrySet().iterator();
         while (itr.hasNext() == true)
            {
            Map.Entry me = (Map.Entry) itr.next();
            bw.write(((Category) me.getValue()).getLabel());
            bw.write("=" + ((Integer) me.getKey()).intValue());
            if (itr.hasNext() == true)
               {
               bw.write("\n");
               }
            }
         bw.flush();
         bw.close();
         bw = null;
         fw = null;
         }
      catch (IOException e)
         {
         if (logging.getInstance().perrReady())
            {
            logging.getInstance().perr(CURRENT_CLASS_NAME,"createIsaCats","ERROR:(" + e + ")");
            }
         }
      }

   /**
    * Adds to_add to the category's running count, starting from to_add when the uid is absent; two
    * calls with 1 for uid 7 leave 2. Needs the totals map that startup creates.
    */
   public void updateTotals(int category_index, long to_add)
      {
      Integer catIndex = new Integer(category_index);
      if (totals.containsKey(catIndex))
         {
         Long currentValue = (Long) totals.get(catIndex);
         totals.put(catIndex,new Long(to_add + currentValue.longValue()));
         }
      else
         {
         totals.put(catIndex,new Long(to_add));
         }
      }

   /**
    * @return true if the category will ever have urls, false otherwise.
    */
   @Override
   public boolean isAnyUrls(Category category)
      {
      boolean hasUrl = true;
      return hasUrl;
      }

   /**
    * @return Number of urls for this category in the database.
    */
   @Override
   public long numberOfUrlsGet(Category category)
      {
      return 1;
      }

   /**
    * @return true if the URL is allowed, false otherwise.
    */
   @Override
   public boolean getProtocols(String url, String ipAddress)
      {
      // ProtocolChecker is loaded by startup from the last list that has protocols.
      return ProtocolChecker.getInstance().isAllowed(url,ipAddress);
      }

   /**
    * @return true if the list is in an error state, false otherwise.
    */
   @Override
   public boolean isError()
      {
      // Each call recomputes the status from the file, the plugin state and the clock. Codes 1001
      // to 1003 count as errors.
      return listStatusGet() >= 1000;
      }

   /**
    * @return true if the list is in an warning state, false otherwise.
    */
   @Override
   public boolean isWarning()
      {
      // listStatusGet is evaluated twice, so the two checks can see different ages across a day
      // boundary.
      return listStatusGet() >= 1 && listStatusGet() < 1000;
      }

   /**
    * @return true if the list is in an OK state, false otherwise.
    */
   @Override
   public boolean isOk()
      {
      return listStatusGet() == 0;
      }

   /**
    * @return true if the list is in an ERROR_NOT_FOUND state, false otherwise.
    */
   @Override
   public boolean isErrorNotFound(int errorCode)
      {
      return errorCode == 1001;
      }

   /**
    * @return true if the list is in an ERROR_NOT_INITIALIZED state, false otherwise.
    */
   @Override
   public boolean isErrorNotInitialized(int errorCode)
      {
      return errorCode == 1002;
      }

   /**
    * @return true if the list has expired, false otherwise.
    */
   @Override
   public boolean isErrorAge(int errorCode)
      {
      return errorCode == 1003;
      }

   /**
    * Returns the listFile.
    * 
    * @return the listFile
    */
   public final String listFileGet()
      {
      return listFile;
      }

   /**
    * Sets the warningDays.
    * 
    * @param warningDays
    *           the warningDays to set
    */
   public static final void warningDaysSet(int warningDays)
      {
      // Static, so the threshold changes for every instance. The setters do not check that
      // warningDays stays below errorDays.
      standardListPluginV7.warningDays = warningDays;
      }

   /**
    * Sets the errorDays.
    * 
    * @param errorDays
    *           the errorDays to set
    */
   public static final void errorDaysSet(int errorDays)
      {
      standardListPluginV7.errorDays = errorDays;
      }

   /**
    * Returns the warningDays.
    * 
    * @return the warningDays
    */
   public static final int warningDaysGet()
      {
      return warningDays;
      }

   /**
    * Returns the errorDays.
    * 
    * @return the errorDays
    */
   public static final int errorDaysGet()
      {
      return errorDays;
      }

   /**
    * Returns the isAsia.
    * 
    * @return the isAsia
    */
   @Override
   public final boolean isAsia()
      {
      return isAsia;
      }
   }
