package unnamed;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import wc.utils.logging.logging;
import wc.utils.utilProductPaths;

/** This class is a singleton that holds the key=value settings read from
 * customconfiguration.txt in the database folder.
 */
public final class CustomConfiguration
{
 private final static String configName = "utilCustomConfiguration";
 private final static String configFileName = "customconfiguration.txt";
 private static CustomConfiguration instance = null;
 private static String configPath = "";
 private static Map settings;

 /** Creates or returns an existing instance of utilCustomConfiguration
  *
  * @return utilCustomConfiguration
  */
 public static CustomConfiguration getInstance()
 {
  // Created on first use from the file in the database folder. Later calls return the same
  // instance until clear or setInstance replaces it.
  if (instance == null)instance = new CustomConfiguration(utilProductPaths.createDbPath(configFileName));
  return instance;
 }

 /**
  *
  * @param configName path of the configuration file to load
  */
 private CustomConfiguration (String configName)
 {
  // METHOD SIGNATURE
  String METHOD = "constructor";

  if(logging.getInstance().pminReady())logging.getInstance().pmin(CustomConfiguration.configName, METHOD
                   ,"Generating utilCustomConfiguration instance");
  // Load errors are logged, not thrown, so an instance exists even when no settings were read.
  try
  {
   setConfigPath(configName);
   loadSettings();
  }
  catch (Exception e)
  {
   if(logging.getInstance().perrReady())logging.getInstance().perr(CustomConfiguration.configName, METHOD
                   ,"ERROR: Unable to properly initialize utilCustomConfiguration");
   if(logging.getInstance().perrReady())logging.getInstance().perrStackTrace(CustomConfiguration.configName, METHOD, e);
  }
 }

 private void loadSettings()
 {
  // METHOD SIGNATURE
  String METHOD = "init";

  // VARIABLE
  FileUtil       fileUtil  = new FileUtil();
  int           startPos   = 0;
  LogFile      config      = new LogFile(getConfigPath());
  String        name       = "";
  String        value      = "";
  String        confLine = null;

  // If the file cannot be opened, settings is not replaced and may still be null; getSetting then
  // returns its error text.
  if (fileUtil.open(config) == false) {
   if(logging.getInstance().perrReady())logging.getInstance().perr(this.configName, METHOD
                   ,"ERROR:Unable to open custom configuration for reading ("
                     + getConfigPath() + ")");
  } else {
   settings = Collections.synchronizedMap(new HashMap());
   confLine = fileUtil.readLine(config);
   while (confLine != null)
         {
    // Lines starting with # are skipped. A line is kept only when '=' appears after the first
    // character, so "=value" and lines without '=' are ignored. Both sides are trimmed, and a
    // repeated name keeps its last value.
    if (confLine == null || confLine.startsWith("#")) {
     //Ignore comment lines
    } else if (confLine.indexOf("=") > 0) { //We have a value of the format k=v
     name = StringUtil.splitPart(confLine, "=", 1);
     value = StringUtil.splitPart(confLine, "=", 2);
     name  = name==null ? "" : name.trim();
     value = value==null ? "" : value.trim();
     settings.put(name, value);
    }
    confLine = fileUtil.readLine(config);
   }
   fileUtil.close(config);
  }
 }

 @Override
 public String toString() {
  StringBuffer sb = new StringBuffer();
  if (settings == null) return sb.toString();
  Iterator itr = settings.entrySet().iterator();
  Map.Entry oneEntry = null;
  while (itr.hasNext()) {
   oneEntry = (Map.Entry) itr.next();
   sb.append(oneEntry.getKey());
   sb.append("=");
   sb.append(oneEntry.getValue());
   sb.append("\n");
  }
  return sb.toString();
 }

 public String getSetting(String settingName) {
  String retVal = "ERROR:you must create a singleton instance first";
  // Returns the error text when there is no instance or no settings, and null for a name not in
  // the file.
  if ((instance!=null)&&(settings!=null)){
   retVal = (String)settings.get(settingName);
  }
  return retVal;
 }

 /**
  * Clear the static variables in this object.
  */
 public void clear()
 {
  // Only the instance and path are reset. The next getInstance builds a new instance and reloads
  // the file.
  setInstance(null);
  setConfigPath("");
 }

 /** Returns current instance of utilCustomConfiguration or null
  *
  * @return utilCustomConfiguration
  */
 public static CustomConfiguration currentInstance()
 {
  return instance;
 }
 public static String getConfigPath() {
  return configPath;
 }

 /**
  * @param instance The instance to set.
  */
 public static void setInstance(CustomConfiguration instance) {
  CustomConfiguration.instance = instance;
 }
 /**
  * @param configPath The Path to the file from which to load configuration settings
  *
  */
 public static void setConfigPath(String configPath) {
  CustomConfiguration.configPath = configPath;
 }
}
