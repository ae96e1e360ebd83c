/*
 * Gives the web interface one static entry point for product and config lookups, per-session data,
 * job-queue and install-role queries, and status data for pages. Each session helper fetches the
 * session by id from the jettySessionManager singleton and does nothing, or returns a default,
 * when the lookup yields null. The directory and error-check methods return JSON text, while the
 * status getters return HashMaps whose keys the pages read. getDirectoryListing joins optional
 * qualifier parsing, path fallback and DirectoryLister output into one object with parent, roots
 * and files. Some getters are instance methods although they touch no instance fields, so callers
 * need a jalCommon object for those.
 */
package wc.jetty.jal;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JvmMemory;
import unnamed.StringUtil;
import unnamed.NumberUtil;
import unnamed.JavaInfo;
import unnamed.DbManager;
import unnamed.MemoryStatus;
import unnamed.DirectoryLister;
import unnamed.FileUtil;
import unnamed.OsUtils;

import wc.cf.server.cfsCfgMaster;
import wc.jetty.jettySessionData;
import wc.jetty.jettySessionManager;
import wc.utils.array.array;
import wc.utils.jobqueue.jobQueue;
import wc.utils.list.listhackInterface;
import wc.utils.list.pluginCfgData;
import wc.utils.list.standardListPluginV6;
import wc.utils.logging.logging;
import wc.utils.utilProductPaths;
import wc.utils.war.warFileHandler;

/**
 * the main common class for the interface
 *
 **/
public class jalCommon {

    /**
     * Passed as the class tag in every logging call below, so log lines read "common" rather than
     * the real class name.
     */
    private static final String CURRENT_CLASS_NAME = "common";

    /**
     * Get a config value, allows configuration values to be retrieved from the server
     *
     * @param key String
     * @return Object
     */
    public static final Object cfgGet( String key ) {
        // Keys match with case-sensitive equals, so "Version" falls through and returns null, as
        // does any unknown key; a null key throws NullPointerException at the first comparison.
        // Boolean results are autoboxed into the Object return.
        Object o = null;
        if ( key.equals( "installationdirectory" ) ) {
            o = utilProductPaths.getRootDirectory();
        }
        else if ( key.equals( "productname" ) ) {
            o = cfsCfgMaster.product.getProductName();
        }
        else if ( key.equals( "mainproductname" ) ) {
            o = cfsCfgMaster.product.getProduct();
        }
        else if ( key.equals( "subproductname" ) ) {
            o = cfsCfgMaster.product.getSubProduct();
        }
        else if ( key.equals( "version" ) ) {
            o = cfsCfgMaster.product.getVersion();
        }
        else if ( key.equals( "profilerfilename" ) ) {
            o = array.getInstance().cfgGet().profilerFilenameGet();
        }
        else if ( key.equals( "bprofilerfilename" ) ) {
            // Each log-file key maps to a fixed file name that createLogPath turns into a full
            // path, so the answer depends only on where utilProductPaths puts logs.
            o = utilProductPaths.createLogPath( "bprofile.htm" );
        }
        else if ( key.equals( "eventlogfilename" ) ) {
            o = utilProductPaths.createLogPath( "eventlog.html" );
        }
        else if ( key.equals( "updatelogfilename" ) ) {
            o = utilProductPaths.createLogPath( "update.html" );
        }
        else if ( key.equals( "servicelogfilename" ) ) {
            o = utilProductPaths.createLogPath( "service.log" );
        }
        else if ( key.equals( "snifferprofilerfilename" ) ) {
            o = utilProductPaths.createLogPath( "snifferprofile.txt" );
        }
        else if ( key.equals( "importingData" ) ) {
            o = array.getInstance().cfgGet().importingDataGet();
        }
        else if ( key.equals( "producttype" ) ) {
            o = getProductNameForUrl();
        }
        else if ( key.equals( "isReporterApplianceKeyed" ) ) {
            // True only when both the reporter product flag and a valid activation key hold; every
            // other product type yields false whatever its key state.
            o = ( cfsCfgMaster.product.isCyfinReporter() && cfsCfgMaster.instance.isActivationKeyValid() );
        }
        else if ( key.equals( "isEvaluation" ) ) {
            o = cfsCfgMaster.instance.evaluationMode;
        }
        else if ( key.equals( "isProductKeyed" ) ) {
            o = cfsCfgMaster.instance.isActivationKeyValid();
        }
        else if ( key.equals( "iscyblockappliance" ) ) {
            o = cfsCfgMaster.product.isCyblockAppliance();
        }
        else if ( key.equals( "iscyblockisa" ) ) {
            o = cfsCfgMaster.product.isCyblockIsa();
        }
        else if ( key.equals( "iscyblockproxy" ) ) {
            o = cfsCfgMaster.product.isCyblockProxy();
        }
        else if ( key.equals( "iscyfinproxy" ) ) {
            o = cfsCfgMaster.product.isCyfinProxy();
        }
        else if ( key.equals( "iscyfinreporter" ) ) {
            o = cfsCfgMaster.product.isCyfinReporter();
        }

        return o;
    }

    /**
     * set the last error code for the session
     *
     * @param sessionId String
     * @param errorCode String
     */
    public static final void setErrorCode( String sessionId, String errorCode ) {
        // With no session for the id the error code is dropped silently; callers get no sign that
        // nothing was stored.
        jettySessionData ses = jettySessionManager.getInstance().getSession( sessionId );

        if ( ses != null ) {
            ses.lastErrorCodeSet( errorCode );
        }
    }

    /**
     * get the last error code, if there is one
     *
     * @param sessionId String
     * @return String
     */
    public static final String getErrorCode( String sessionId ) {
        // Null comes back both when the session is missing and when no error was ever set, so
        // callers cannot tell those cases apart.
        String errorCode = null;
        jettySessionData ses = jettySessionManager.getInstance().getSession( sessionId );
        if ( ses != null ) {
            errorCode = ses.lastErrorCodeGet();
        }

        return errorCode;
    }

    /**
     * wrapper to determine if jobs are runing or not
     *
     * @return boolean
     */
    public static final boolean isJobsRunning() {
        // Reports the queue as a whole; isAJobRunning below asks about a single named job.
        return jobQueue.getInstance().isRunning();
    }

    /**
     * wrapper to determine if this job is runing or not
     *
     * @return boolean
     */
    public static final boolean isAJobRunning( String jobName ) {
        // Makes the same enqueued-check as isJobEnqueued, so a job counts as running as soon as it
        // is queued, even before it starts.
        return jobQueue.getInstance().isJobEnqueued( jobName );
    }

    /**
     * wrapper to determine if this job is in progress or not
     *
     * @param jobName String
     * @return boolean
     */
    @SuppressWarnings("unused")
    public static final boolean isJobEnqueued( String jobName ) {
        return jobQueue.getInstance().isJobEnqueued( jobName );
    }

    /**
     * Get the object stored in the session
     *
     * @param sessionId String
     * @param name String
     * @return Object
     */
    @SuppressWarnings("unused")
    public static final Object getSessionObject( String sessionId, String name ) {
        Object ret = null;
        jettySessionData ses = jettySessionManager.getInstance().getSession( sessionId );
        if ( ses != null ) {
            ret = ses.getObject( name );
        }
        return ret;
    }

    /**
     * add/update the session object
     *
     * @param sessionId String
     * @param name String
     * @param value Object
     */
    public static final void setSessionObject( String sessionId, String name, Object value ) {
        jettySessionData ses = jettySessionManager.getInstance().getSession( sessionId );
        if ( ses != null ) {
            ses.putObject( name, value );
        }
    }

    /**
     * remove the session object
     *
     * @param sessionId String
     * @param name String
     */
    public static final void deleteSessionObject( String sessionId, String name ) {
        jettySessionData ses = jettySessionManager.getInstance().getSession( sessionId );
        if ( ses != null ) {
            ses.removeObject( name );
        }
    }

    /**
     * am i logged into this session?
     *
     * @return boolean
     */
    @SuppressWarnings("static-method")
    public final boolean isSessionLoggedIn( String sessionId ) {
        // False for an unknown session id as well as for a session that exists but is not
        // authenticated.
        boolean isLoggedIn = false;
        jettySessionData ses = jettySessionManager.getInstance().getSession( sessionId );
        if ( ses != null ) {
            isLoggedIn = ses.isAuthenticated();
        }

        return isLoggedIn;
    }

    /**
     * Are we an admin user
     *
     * @param sessionId String
     * @return boolean
     */
    public static final boolean isUserAdmin( String sessionId ) {
        boolean isAdmin = false;
        jettySessionData ses = jettySessionManager.getInstance().getSession( sessionId );
        if ( ses != null ) {
            // Calling equals on the literal avoids a NullPointerException when no accountType is
            // stored; the match is exact and case-sensitive, so "admin" or a non-String value
            // gives false.
            isAdmin = "Admin".equals( ses.getObject( "accountType" ) );
        }

        return isAdmin;
    }

    /**
     * Get the directory listing
     *
     * @param directory String
     * @param selected String
     * @return String
     */
    public static final String getDirectoryListing( String directory, String selected ) {
        // Always returns JSON text; if any step throws, the catch below logs it and whatever was
        // put before the failure is returned, possibly just "{}". A null directory throws at the
        // first endsWith and gives "{}".
        String methodName = "getDirectoryListing";
        JSONObject res = new JSONObject();

        try {
            // a drive root without a trailing separator
            if ( directory.endsWith( ":" ) ) {
                // Appends the separator so a bare drive such as "C:" becomes "C:\" on Windows and
                // names the drive root instead of a drive-relative path.
                directory += utilProductPaths.getFileSeparator();
            }
            if ( logging.getInstance().pminReady() ) {
                logging.getInstance().pmin( CURRENT_CLASS_NAME, methodName,
                    "Looking up directory listing for(" + directory + "), with default selection of(" + selected + ")" );
            }

            String qualifier = null;
            String dir = directory;
            // The input may carry a qualifier and a path joined by StringUtil.DELIMITER; token 1
            // is kept as the qualifier and token 2 is the path that gets checked on disk.
            if ( directory.indexOf( StringUtil.DELIMITER ) > -1 ) {
                qualifier = StringUtil.getToken( directory, StringUtil.DELIMITER, 1 );
                dir = StringUtil.getToken( directory, StringUtil.DELIMITER, 2 );
                // A path starting with exactly one backslash gets another, so "\host\share"
                // becomes "\\host\share"; a path already starting with two is left as is.
                if ( !dir.startsWith( "\\\\" ) && dir.startsWith( "\\" ) ) {
                  dir = "\\" + dir;
                }
            }

            boolean isInvalid = false;
            // A null path token counts as invalid and leads to the root-directory fallback below.
            if ( dir == null ) {
                isInvalid = true;
            }
            else {
                File dirFile = new File(dir);
                if ( !dirFile.exists() ) {
                  isInvalid = true;
                } else {
                    File parent = dirFile.getParentFile();
                    // A file path, or an existing path whose parent exists and which equals
                    // selected, is swapped for its parent directory with a trailing separator, so
                    // the listing shows the containing folder with the item highlighted. selected
                    // must be non-null when this clause is reached, or the exception ends the
                    // method with an empty result.
                    if ( dirFile.isFile() || (parent != null && parent.exists() && selected.equals( directory ))) {
                        dir = dirFile.getParentFile().getAbsolutePath();
                        if ( !dir.endsWith( utilProductPaths.getFileSeparator() ) ) {
                            dir += utilProductPaths.getFileSeparator();
                        }
                    }
                }
            }

            if ( isInvalid ) {
              // A missing path falls back to the install root; any qualifier parsed earlier is
              // still kept for matching roots.
              dir = utilProductPaths.getRootDirectory();
            }
            // u is the comparison key for root selection: the qualifier, the delimiter and the
            // resolved path, matching the value format built for qualified roots below.
            String u = dir;
            if ( qualifier != null ) {
                u = qualifier + StringUtil.DELIMITER + dir;
            }

            // For a filesystem root getParent is null, and org.json's put with a null value
            // removes the key, so "parent" is then absent rather than null.
            res.put( "parent", new File(dir).getParent() );

            // A null result leaves out the "roots" key; sorting makes the order stable for the
            // page.
            ArrayList<String> roots = DirectoryLister.roots(dir);
            if ( roots != null ) {
                Collections.sort( roots );

                JSONArray r = new JSONArray();

                // The trailing separator lets u compare equal to root values that end with one,
                // such as "C:\".
                if ( !u.endsWith( utilProductPaths.getFileSeparator() ) ) {
                    u = u + utilProductPaths.getFileSeparator();
                }
                for ( String key : roots )
                {
                    String selectedVal = null;
                    String selectedItem = null;
                    String displayName = null;
                    // Qualified roots carry three DELIMITER tokens: value, item and display name,
                    // and the value is rebuilt as first token plus delimiter plus item. Plain
                    // roots use ALT_DELIMITER, where token 1 is both value and item and token 2 is
                    // the display name.
                    if ( key.indexOf( StringUtil.DELIMITER ) > -1 ) {
                        selectedVal = StringUtil.getToken( key, StringUtil.DELIMITER, 1 );
                        selectedItem = StringUtil.getToken( key, StringUtil.DELIMITER, 2 );
                        displayName = StringUtil.getToken( key, StringUtil.DELIMITER, 3 );
                        selectedVal = selectedVal + StringUtil.DELIMITER + selectedItem;
                    }
                    else {
                        selectedVal = StringUtil.getToken( key, StringUtil.ALT_DELIMITER, 1 );
                        selectedItem = StringUtil.getToken( key, StringUtil.ALT_DELIMITER, 1 );
                        displayName = StringUtil.getToken( key, StringUtil.ALT_DELIMITER, 2 );
                    }

                    JSONObject elem = new JSONObject();
                    elem.put( "value", selectedVal );
                    elem.put( "display", displayName );
                    // A root is selected when its value equals u ignoring case, or when its item
                    // equals u exactly.
                    elem.put( "selected", (selectedVal.equalsIgnoreCase( u ) || selectedItem.equals( u )) );
                    r.put( elem );
                }
                res.put( "roots", r );
            }

            ArrayList<String> files = DirectoryLister.files(dir);
            if ( files != null ) {
                Collections.sort( files );

                JSONArray f = new JSONArray();
                // Relative selected values resolve against the process working directory here, so
                // only absolute selections reliably match an entry.
                String tmp = new File(selected).getAbsolutePath();

                String d = dir;
                if ( !d.endsWith( utilProductPaths.getFileSeparator() ) ) {
                    d = d + utilProductPaths.getFileSeparator();
                }

                for ( String file : files )
                {
                    boolean isDir = false;
                    // A leading DELIMITER marks a directory entry; it is stripped so value and
                    // display hold the bare name.
                    if ( file.startsWith( StringUtil.DELIMITER ) ) {
                          isDir = true;
                          file = file.substring( 1, file.length() );
                    }

                    JSONObject elem = new JSONObject();
                    elem.put( "value", file );
                    elem.put( "display", file );
                    elem.put( "isDirectory", isDir );
                    // The comparison is exact, so a file is selected only when directory,
                    // separator and name match the absolute selected path character for character.
                    elem.put( "selected", tmp.equals( d + file ) );
                    f.put( elem );
                }
                res.put( "files", f );
            }
        }
        catch ( Throwable t ) {
            // Throwable is caught, so Errors end the listing too and are logged with a stack trace
            // instead of reaching the caller.
            if ( logging.getInstance().perrReady() ) {
                logging.getInstance().perr( CURRENT_CLASS_NAME, methodName, "ERROR: Looking up root directories. " + t );
            }

            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, methodName, t);
            }
        }

        return res.toString();
    }

    /**
     * is there a memory error
     *
     * @return boolean
     */
    public static final boolean isMemoryError() {
        // Reports the same MemoryStatus flag that allErrorChecks uses for its MEMORY entry.
        return MemoryStatus.isNotReady();
    }

    /**
     * get the locations of the coming from pages for the various error types
     *
     * @return String
     */
    public static final String allErrorChecks() {

        // Maps each failing subsystem to the page a user should visit; with no problems the result
        // is "{}". At most one LIST entry is set, chosen in the order uninitialized, age, not
        // found; if hasErrors is true but none of the three apply, LIST is left out.
        JSONObject obj = new JSONObject();
        try {

            if ( MemoryStatus.isNotReady() ) {
                obj.put( "MEMORY", "/setup/memory/index.php" );
            }

            if ( !DbManager.getInstance().checkConnection() ) {
                obj.put( "DATABASE", "/help/systeminformation/systemstatus.php" );
            }

            if ( listhackInterface.getInstance().hasErrors() ) {
                if ( listhackInterface.getInstance().hasUninitializedError() ) {
                    obj.put( "LIST", "/setup/downloadsettings/index.php" );
                }
                else if ( listhackInterface.getInstance().hasAgeError() ) {
                    obj.put( "LIST", "/help/systeminformation/systemstatus.php" );
                }
                else if ( listhackInterface.getInstance().hasNotFoundError() ) {
                    obj.put( "LIST", "/administration/urllist/download/manual/index.php" );
                }
            }

        }
        catch ( JSONException e ) {
            if ( logging.getInstance().perrReady() ) {
                logging.getInstance().perr( CURRENT_CLASS_NAME, "allErrorChecks", "ERROR: Could not read error stati. " + e );
            }

            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "allErrorChecks", e);
            }
        }

        return obj.toString();
    }

    /**
     *
     * @return HashMap
     */
    @SuppressWarnings("static-method")
    public final HashMap<String, String> getInstallData() {
        cfsCfgMaster config = array.getInstance().cfgGet();

        HashMap<String, String> hm = new HashMap<>();

        String h = "http";
        if (config.usesHttps() ) {
            h = "https";
        }
        String u = h + "://" + config.getJettyHost() + ":" + NumberUtil.toStringOr("ERROR", config.getPhpPort()) + "/";

        hm.put( "install_dir", utilProductPaths.getRootDirectory() );

        hm.put( "config_file", FileUtil.displayPath( config.getConfigFile() ) );

        hm.put( "url", u );

        return hm;
    }

    /**
     *
     * @return HashMap
     */
    @SuppressWarnings("static-method")
    public final HashMap<String, Object> getServerConfiguration() {
        cfsCfgMaster config = array.getInstance().cfgGet();

        HashMap<String, Object> hm = new HashMap<>();

        // c is the default handed to parseDouble for the used and max values, which are treated as
        // megabytes and scaled to bytes before formatting; "512" becomes 536870912 bytes.
        double c = 0.0;
        String usedMemory = StringUtil.formatBytes(NumberUtil.parseDouble(c, config.virtualMemoryUsedGet())*1024.0*1024.0);
        String maxMemory = StringUtil.formatBytes(NumberUtil.parseDouble(c, config.virtualMemoryMaxGet())*1024.0*1024.0);
        String memory = usedMemory + "/" + maxMemory;
        hm.put( "system_virtual_memory", memory );

        String initIds = StringUtil.formatCount(config.getIdTableSize(), Locale.getDefault());
        hm.put( "system_init_ids", initIds );

        String maxUsers = StringUtil.formatCount(config.getMemoryIdLimit(), Locale.getDefault());
        hm.put( "system_max_users", maxUsers );

        String maxUrls = StringUtil.formatCount(config.getMaxUrls(), Locale.getDefault());
        hm.put( "system_max_urls", maxUrls );

        // The first three values of JvmMemory.usage are read as megabytes, each scaled to bytes
        // and joined with " / " in the order they are returned.
        long[] data = JvmMemory.usage();
        String actualMemory = StringUtil.formatBytes(data[0]*1024L*1024L) + " / " + StringUtil.formatBytes(data[1]*1024L*1024L)
            + " / " + StringUtil.formatBytes(data[2]*1024L*1024L);
        hm.put( "system_actual_memory", actualMemory );

        String threadCount = StringUtil.formatCount(Thread.activeCount(), Locale.getDefault());
        hm.put( "system_thread_count", threadCount );

        // The map holds Objects, so this count goes in as an Integer rather than formatted text.
        hm.put( "num_logfile_configurations", cfsCfgMaster.xmgr.getXmlLogfiles().length );

        // Only 3 maps to ERROR and 2 to WARNING; any other code, including 0, 1 or negatives,
        // shows as OK.
        int s = config.logfileStatusGet();
        String statusString = "";
        if (s == 3) {
            statusString = "ERROR";
        }
        else if (s == 2) {
            statusString = "WARNING";
        }
        else {
            statusString = "OK";
        }

        // Stored as returned by importingDataGet, without the formatting the other values get.
        hm.put( "import_data_status", config.importingDataGet() );

        hm.put( "logfile_status", statusString );

        hm.put( "proxy_status", config.isProxyEnabled() ? "Enabled" : "Disabled" );

        return hm;
    }

    /**
     *
     * @return HashMap
     */
    @SuppressWarnings("static-method")
    public final HashMap<String, String> getCategoryResolution() {
        cfsCfgMaster config = array.getInstance().cfgGet();
        HashMap<String, String> hm = new HashMap<>();

        // Same status mapping as the logfile status: 3 is ERROR, 2 is WARNING, anything else OK.
        int s = config.listStatusGet();
        String statusString = "";
        if (s == 3) {
            statusString = "ERROR";
        }
        else if (s == 2) {
            statusString = "WARNING";
        }
        else {
            statusString = "OK";
        }

        hm.put( "list_status", statusString );
        hm.put( "list_message", listhackInterface.getInstance().getStatusMessage() );
        hm.put( "list_cat_type", config.getCategorizationType() );

        // For the ISA product the standard list file comes from config and no supplemental key is
        // set; otherwise it comes from the standard list plugin found by name, and a supplemental
        // file is added only when it is non-null, non-empty and not the literal "DEFAULT".
        if (cfsCfgMaster.product.isCyblockIsa()) {
            hm.put( "list_standard_file", config.standardListFileGet() );
        }
        else {
            pluginCfgData pluginData = listhackInterface.getInstance()
                .getPlugin( "Standard Wavecrest URL List" );
            if ( pluginData != null ) {
                hm.put( "list_standard_file", pluginData.listFilenameGet() );
            }

            String s2 = config.supplementalListFileGet();
            if (s2 != null && ( !s2.equals( "DEFAULT" ) ) && ( !s2.equals( "" ) ) ) {
                hm.put( "list_supplemental_file", s2 );
            }
        }

        // Aging shows "warning days / error days" only when the plugin object is a
        // standardListPluginV6, whose values are read through static getters; another plugin type
        // gives "n/a" and no plugin at all gives "ERROR".
        pluginCfgData pluginData = listhackInterface.getInstance().getPlugin(
            "Standard Wavecrest URL List" );
        if ( pluginData != null ) {
            String aging = "n/a";
            if ( pluginData.pluginGet() instanceof standardListPluginV6 ) {
                aging =
                    NumberUtil.toStringOr("ERROR", standardListPluginV6.warningDaysGet())
                    + " / "
                    + NumberUtil.toStringOr("ERROR", standardListPluginV6.errorDaysGet());
            }
            hm.put( "list_aging", aging );
        }
        else {
            hm.put( "list_aging", "ERROR" );
        }

        return hm;
    }

    /**
     *
     * @return HashMap
     */
    public final HashMap<String, String> getOSInformation() {
        // Each value is taken straight from OsUtils, with no formatting or fallback.
        HashMap<String, String> hm = new HashMap<>();
        hm.put( "os", OsUtils.osName() );
        hm.put( "os_version", OsUtils.getOsVersion() );
        hm.put( "os_arch", OsUtils.osArch() );

        return hm;
    }

    /**
     *
     * @return HashMap
     */
    public final HashMap<String, String> getJavaInformation() {
        HashMap<String, String> hm = new HashMap<>();
        hm.put( "java_version", JavaInfo.javaVersion() );

        hm.put( "java_info", JavaInfo.javaInfo() );

        // The wrapper keys appear only when wrapperInfo is non-null; it is called twice, once to
        // test and once to store.
        if ( JavaInfo.wrapperInfo() != null ) {
            hm.put( "java_wrapper_info", JavaInfo.wrapperInfo() );
            hm.put( "java_wrapper_version", JavaInfo.wrapperVersion() );
        }
        return hm;
    }

    /**
     * get the skin name (or generic) if not found
     *
     * @param sessionId String
     * @return String
     */
    @SuppressWarnings("static-method")
    public String getSkinName( String sessionId ) {
        // When no session exists for the id, a new jettySessionData is built locally so the lookup
        // below still runs; a missing skin then gives "generic". A non-String "skin" value throws
        // ClassCastException.
        String skinName = "generic";
        jettySessionData ses = jettySessionManager.getInstance().getSession( sessionId );
        if ( ses == null ) {
            ses = new jettySessionData( sessionId );
        }

        if ( ses.getObject( "skin" ) != null ) {
            skinName = (String) ses.getObject( "skin" );
        }

        return skinName;
    }

    /**
     * get the product name used in urls
     *
     * @return String
     */
    public static String getProductNameForUrl() {
      // Flags are tested in a fixed order and the first true one wins, so if several are true the
      // earlier name is returned; "UNKNOWN" when none are true.
      String productName = "UNKNOWN";
      if ( cfsCfgMaster.product.isCyfinReporter() ) {
        productName = "cyfinreporter";
      }
      else if ( cfsCfgMaster.product.isCyfinProxy() ) {
        productName = "cyfinproxy";
      }
      else if ( cfsCfgMaster.product.isCyblockProxy() ) {
        productName = "cyblockproxy";
      }
      else if ( cfsCfgMaster.product.isCyblockAppliance() ) {
        productName = "cyblockappliance";
      }
      else if ( cfsCfgMaster.product.isCyblockIsa() ) {
        productName = "cyblockisa";
      }
      return productName;
    }

    /**
     * this is the primary
     *
     * @return boolean
     */
    public static boolean isPrimary() {
        // Delegates to the array singleton; isPrimary, hasSecondaries and isSolitary report its
        // view of this installation's role.
        return array.getInstance().isPrimary();
    }

    /**
     * this has secondaries
     *
     * @return boolean
     */
    public static boolean hasSecondaries() {
        return array.getInstance().hasSecondaries();
    }

    /**
     * this is a single installation
     *
     * @return boolean
     */
    public static boolean isSolitary() {
        return array.getInstance().isSolitary();
    }

    public static boolean isCyblockIsaFilterPluginInstalled() {
        // Both the ISA product flag and a plugin id other than -1 are required; -1 marks that no
        // plugin id is set.
        return cfsCfgMaster.product.isCyblockIsa() && cfsCfgMaster.isaFilterPluginId != -1;
    }

    /**
     * see if a file exists
     *
     * @param filename
     *            String
     * @return boolean
     */
    public static final boolean fileExists(final String filename) {
        // A null name gives false without any lookup. The interface directory on disk is checked
        // first, and the interface.war archive only when that fails; any exception is logged and
        // leaves the result false.
        boolean exists = false;
        if (filename != null) {
            try {
                String path = utilProductPaths.createJettyInterfacePath(filename);
                exists = new File(path).exists();
                if (!exists) {
                    // look in war file
                    exists = new warFileHandler(utilProductPaths.createRootPath("interface.war")).fileExists(filename
                            .replace("\\", "/"));
                }
            }
            catch (Exception e) {
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perr(CURRENT_CLASS_NAME, "fileExists",
                            "ERROR: Checking for file (" + filename + ")." + e);
                }
            }
        }
        return exists;
    }

}
