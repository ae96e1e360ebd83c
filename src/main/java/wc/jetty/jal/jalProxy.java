/*
 * Backs the proxy administration pages. Its methods read settings by key from the shared
 * configuration master, proxyConfiguration, the PAC manager, the user cache and the network
 * singletons. They also write submitted form maps back to those stores, persist them and, when the
 * array has secondaries, push the change on to them. Form data arrives as a HashMap<String,String>
 * whose "session" key is used to record error codes through jalCommon. Both constructors refresh
 * the static cfg field, and the session constructor also sets the static sessionData field that
 * the client-finder, active-client and proxy-test methods depend on, so it must run before those
 * are called. Authentication-manager requests aimed at another array member are forwarded over the
 * network, and the remote reply is returned unchanged.
 */
package wc.jetty.jal;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ThreadUtil;
import unnamed.JobNames;
import unnamed.StringUtil;
import unnamed.JsonEscaper;
import unnamed.NumberUtil;
import unnamed.NetworkManager;
import unnamed.PacFileManager;
import unnamed.ProxyBypassEntry;
import unnamed.TextValue;
import unnamed.ExpireDateFormatter;
import unnamed.ExpireTimeFormatter;
import unnamed.RemoteResponse;
import unnamed.ProxyConnectionTester;
import unnamed.TransferStatus;
import unnamed.FileUtil;
import unnamed.RequestBuilder;
import unnamed.RemoteDataFetcher;
import unnamed.ClientFinderJob;
import unnamed.PacketMap;
import unnamed.NioProxyServer;
import unnamed.ClientProxyHandler;
import unnamed.ArrayNotifier;
import unnamed.LogDateUtil;

import wc.cf.server.cfsCfgMaster;
import wc.jetty.jettySessionData;
import wc.jetty.jettySessionManager;
import wc.proxy.proxyBypassAuthentication;
import wc.proxy.proxyConfiguration;
import wc.proxy.proxyThreads;
import wc.utils.array.array;
import wc.utils.array.arrayData;
import wc.utils.jobqueue.jobQueue;
import wc.utils.logging.logging;
import wc.utils.network.dnsConfiguration;
import wc.utils.network.ethernetDeviceConfiguration;
import wc.utils.network.iptablesConfiguration;
import wc.utils.network.networkConfiguration;
import wc.utils.network.networkSystem;
import wc.utils.proxySettings.proxySettingsData;
import wc.utils.utilProductPaths;
import wc.utils.utilProperties;
import wc.utils.xml.xmlLogfiles;

public class jalProxy {

    /**
     * Passed as the class argument of every logging call in this class.
     */
    private static final String CURRENT_CLASS_NAME = "jalProxy";
    /**
     * Static, so it is shared by all instances. Each constructor overwrites it with the array's
     * current configuration master, and the instance setters write into it before calling
     * putConfiguration to persist.
     */
    private static cfsCfgMaster cfg = null;
    /**
     * Static, so it holds the session of the most recently constructed session-aware instance. It
     * is null until that constructor has run, and startCBAClientSearch, getActiveClients and
     * getProxyTestResponse dereference it without a check.
     */
    private static jettySessionData sessionData = null;

    /**
     * This constructor only refreshes cfg. It leaves sessionData as whatever an earlier
     * session-aware instance set.
     */
    public jalProxy() {
        cfg = array.getInstance().cfgGet();
    }

    public jalProxy( String session ) {
        // Uses the session manager's existing session for this id when there is one.
        sessionData = jettySessionManager.getInstance().getSession( session );

        // When the manager knows no such session, a fresh session data object keyed by the same id
        // is created. Objects stored in it are then reachable only through this class's static
        // field.
        if ( sessionData == null ) {
            sessionData = new jettySessionData( session );
        }

        cfg = array.getInstance().cfgGet();
    }

    /**
     * Maps a settings-page key to its current value, looking each one up live in its store at call
     * time. The result type depends on the key, so callers must know what to cast to. A key that
     * matches no branch returns null.
     */
    public static final Object cfgGet( String get ) {
        Object value = null;
        // Fetched on every call rather than taken from the static cfg, so this static method works
        // even before any instance has been constructed.
        cfsCfgMaster current = array.getInstance().cfgGet();

        if ( get.equals( "usernameSetting" ) ) {
            // Falls back to moderate when no username level has been stored. The level is one of
            // the keys offered by getProxyAuthenticationOptions.
            value = proxyConfiguration.getInstance().getParameter( "username_setting", "moderate" );
        }
        else if ( get.equals( "threadLimit" ) ) {
            value = current.sapThreadLimitGet();
        }
        else if ( get.equals( "cleanupInterval" ) ) {
            value = current.sapCleanupIntervalGet();
        }
        else if ( get.equals( "multipleSelectors" ) ) {
            // Reports whether multiple selectors are on. setProxySettings uses the same flag to
            // decide whether a submitted selector limit is applied.
            value = current.multipleSelectorsEnabled();
        }
        else if ( get.equals( "selectorLimit" ) ) {
            value = current.sapSelectorLimitGet();
        }
        else if ( get.equals( "keepaliveTimeout" ) ) {
            // The keep-alive timeout is read from the running server's update task, while
            // setProxySettings writes the keepalive_timeout parameter in proxyConfiguration.
            value = NioProxyServer.updateTask.getReadTimeout();
        }
        else if ( get.equals( "domainName" ) ) {
            value = current.getNtlmDomain();
        }
        else if ( get.equals( "dnsDomainName" ) ) {
            value = current.getNtlmDnsDomain();
        }
        else if ( get.equals( "serverName" ) ) {
            value = current.getNtlmServer();
        }
        else if ( get.equals( "dnsHostName" ) ) {
            value = current.getNtlmDnsServer();
        }
        else if ( get.equals( "proxyChain" ) ) {
            // The upstream proxy host and port below are only updated by setProxySettings while
            // this flag is on.
            value = current.useUpstreamProxy();
        }
        else if ( get.equals( "proxyChainServer" ) ) {
            value = current.getUpstreamProxyHost();
        }
        else if ( get.equals( "proxyChainPort" ) ) {
            value = current.getUpstreamProxyPort();
        }
        else if ( get.equals( "loggingSetting" ) ) {
            value = current.proxyLoggingGet();
        }
        else if ( get.equals( "loggingLocation" ) ) {
            // The logging location is read through getLocalProxyPort. setProxyLoggingSettings
            // compares that same value with the submitted directory and replaces it through
            // proxyLogDirSet.
            value = current.getLocalProxyPort();
        }
        else if ( get.equals( "protocol" ) ) {
            // Returns the URL scheme prefix including the slashes, chosen by whether the
            // configuration uses HTTPS.
            value = current.usesHttps() ? "https://" : "http://";
        }
        else if ( get.equals( "pacfileProxies" ) ) {
            // Together with pacfileDirects, these are the two lists that setPacFile rebuilds from
            // the form's CRLF-separated proxies and urls fields.
            value = PacFileManager.getInstance().proxiesGet();
        }
        else if ( get.equals( "pacfileDirects" ) ) {
            value = PacFileManager.getInstance().directsGet();
        }
        else if ( get.equals( "loginnameCaching" ) ) {
            // Falls back to enabled when no caching parameter has been stored. setProxySettings
            // also forces this parameter to enabled whenever the username level is changed to
            // anything other than off.
            value = proxyConfiguration.getInstance().getParameter( "username_cache", "enabled" );
        }
        else if ( get.equals( "loginnameRefresh" ) ) {
            // Stored in milliseconds and shown in seconds. A stored 90000, which is also the
            // fallback, gives 90. Integer division truncates, so 90500 also gives 90.
            value = NumberUtil.parseLong( 90000L, proxyConfiguration.getInstance().getParameter( "username_cache_timeout" ) ) / 1000;
        }
        else if ( get.equals( "loginnameCleanup" ) ) {
            // Stored in milliseconds and shown in whole hours. A stored 86400000 gives 24, 5400000
            // truncates to 1, and the fallback of 3600000 gives 1.
            value = NumberUtil.parseLong( 3600000L, proxyConfiguration.getInstance().getParameter( "username_cache_timer" ) ) / 3600000L;
        }
        else if ( get.equals( "loginnameDonotcache" ) ) {
            // The commas in the user cache's ignore list become CRLF line breaks, the same
            // separator setLoginNameCaching splits on. For example, a,b becomes two lines.
            value = ClientProxyHandler.userCache.ignoreListGet().replace( ",", "\r\n" );
        }
        else if ( get.equals( "loginnameIdleTimeout" ) ) {
            // Falls back to disabled. setLoginNameCaching stores either enabled or disabled here,
            // depending only on whether its flag key is present.
            value = proxyConfiguration.getInstance().getParameter( "username_cache_idletimeoutonly", "disabled" );
        }
        else if ( get.equals( "isNetworkBridged" ) ) {
        	// Tells the page which layout applies. getNetworkSettings and setNetworkSettings
        	// branch on the same bridged flag.
        	value = NetworkManager.getInstance().getNetwork().isBridged();
        }
        else if ( get.equals( "wanBootProtocol" ) ) {
        	value = NetworkManager.getInstance().getNetwork().wanGet().bootprotoGet();
        }
        return value;
    }

    /**
     * Applies only the keys present in the submitted map, pushing each change into cfg and, for
     * the thread and selector settings, into the running proxy thread objects. cfg is then
     * persisted once with putConfiguration and secondaries are synced. The method returns the
     * putConfiguration result. Any Throwable is logged, recorded as the session's error code under
     * its class name, and yields false.
     */
    public boolean setProxySettings( HashMap<String, String> data ) {
        boolean saved = false;

        try {
            String username = data.get( "usernameSetting" );

            if ( username != null ) {
                String current = proxyConfiguration.getInstance().getParameter( "username_setting" );

                // Only a changed level is applied, so resubmitting the current level skips the
                // parameter and bypass-manager disk writes below.
                if ( current == null || !current.equals( username ) ) {

                    if ( logging.getInstance().pdebugReady() ) {
                        logging.getInstance().pdebug( CURRENT_CLASS_NAME, "setProxySettings", "Changing username level from (" + current + ") to (" + username + ")" );
                    }

                    proxyConfiguration.getInstance().setParameter( "username_setting", username );
                    // Login names are turned on for every level except off, passed as the string
                    // form of the boolean. For example, moderate passes "true" and off passes
                    // "false".
                    cfg.sapLoginNamesSet( "" + !username.equals( "off" ) );

                    // Any level other than off forces username caching on and refreshes the bypass
                    // manager's status, with strict passed as true. Switching to off leaves both
                    // as they were.
                    if ( !username.equalsIgnoreCase( "off" ) ) {
                        proxyConfiguration.getInstance().setParameter( "username_cache", "enabled" );

                        // Update the authentication status
                        proxyBypassAuthentication.getInstance().updateStatus( username.equalsIgnoreCase( "strict" ) );
                    }

                    // Both stores are written whenever the level changed, including a change to
                    // off, where the bypass status itself was not updated.
                    proxyConfiguration.getInstance().toDisk();
                    proxyBypassAuthentication.getInstance().toDisk();
                }
            }

            if ( data.containsKey( "threadLimit" ) ) {
                // The pool is resized from the value read back through the getter rather than from
                // the raw string, so it takes whatever cfg actually stored.
                cfg.sapThreadLimitSet( data.get( "threadLimit" ) );
                // Resize the thread limit
                proxyThreads.getInstance().threadPoolGet().setPoolSize( cfg.sapThreadLimitGet() );
            }

            if ( data.containsKey( "cleanupInterval" ) ) {
                // As with the thread limit, the running cleanup thread receives the interval read
                // back from cfg.
                cfg.sapCleanupIntervalSet( data.get( "cleanupInterval" ) );
                // Update the cleanup interval
                proxyThreads.getInstance().cleanupThreadGet().proxyCleanupIntervalSet( cfg.sapCleanupIntervalGet() );
            }

            if ( data.containsKey( "multipleSelectors" ) ) {
                // The selector limit is only read from the map when multiple selectors end up
                // enabled, so selectorLimit has no effect unless multipleSelectors is submitted
                // with it.
                cfg.sapMultipleSelectorsSet( data.get( "multipleSelectors" ) );

                // Apply the selector limit when multiple selectors are enabled
                if ( cfg.multipleSelectorsEnabled() ) {
                    cfg.sapSelectorLimitSet( data.get( "selectorLimit" ) );

                    // The limit is pushed to the running proxy thread before the flag below, so
                    // the thread already has the new limit when it switches to multiple selectors.
                    proxyThreads.getInstance().proxyThreadGet().selectorLimitSet( cfg.sapSelectorLimitGet() );
                }

                // The running proxy thread is given the final flag in both cases, so disabling
                // takes effect immediately as well.
                proxyThreads.getInstance().proxyThreadGet().useMultipleSelectorsSet( cfg.multipleSelectorsEnabled() );
            }

            if ( data.containsKey( "keepaliveTimeout" ) ) {
                // Unlike the cfg-backed keys, the keep-alive timeout goes to proxyConfiguration
                // and is written to disk at once, separately from the putConfiguration call below.
                proxyConfiguration.getInstance().setParameter( "keepalive_timeout", data.get( "keepaliveTimeout" ) );
                proxyConfiguration.getInstance().toDisk();
            }

            // The four NTLM name fields below are stored in cfg independently. Each is set only
            // when its key is present, so an omitted field keeps its current value.
            if ( data.containsKey( "domainName" ) ) {
                cfg.sapDomainNameSet( data.get( "domainName" ) );
            }

            if ( data.containsKey( "dnsDomainName" ) ) {
                cfg.sapDnsDomainNameSet( data.get( "dnsDomainName" ) );
            }

            if ( data.containsKey( "serverName" ) ) {
                cfg.sapServerNameSet( data.get( "serverName" ) );
            }

            if ( data.containsKey( "dnsHostName" ) ) {
                cfg.sapDnsHostNameSet( data.get( "dnsHostName" ) );
            }

            if ( data.containsKey( "proxyChain" ) ) {
                // The host and port are only stored while chaining is enabled. Turning chaining
                // off keeps the previous host and port in cfg.
                cfg.sapProxyChainSet( data.get( "proxyChain" ) );

                if ( cfg.useUpstreamProxy() ) {
                    if ( data.containsKey( "proxyChainServer" ) ) {
                        cfg.sapProxyChainHostSet( data.get( "proxyChainServer" ) );
                    }

                    if ( data.containsKey( "proxyChainPort" ) ) {
                        cfg.sapProxyChainPortSet( data.get( "proxyChainPort" ) );
                    }
                }
            }

            // Every cfg change made above is persisted by this single call. A false result is
            // reported to the session as cfg_001, and the secondary sync below still runs.
            saved = cfg.putConfiguration( 3 );

            if ( !saved ) {
                jalCommon.setErrorCode( data.get( "session" ), "cfg_001" );
            }

            // Secondaries are sent the proxy settings whenever any exist, whichever keys were
            // submitted.
            if ( array.getInstance().hasSecondaries() ) {
                // sync the config with the secondary
                new ArrayNotifier().syncProxySettings( array.getInstance().arraysCommGet() );
            }
        }
        catch ( Throwable t ) {
            if ( logging.getInstance().perrReady() ) {
                logging.getInstance().perr( CURRENT_CLASS_NAME, "setProxySettings", "ERROR: Changing proxy settings failed." + data );
            }

            if ( logging.getInstance().perrReady() ) {
                logging.getInstance().perrStackTrace( CURRENT_CLASS_NAME, "setProxySettings", t );
            }

            // The exception's class name itself becomes the session's error code.
            jalCommon.setErrorCode( data.get( "session" ), t.getClass().getName() );
        }

        return saved;
    }

    /**
     * Replaces the proxy list and the bypass URL list of the PAC settings with the CRLF-separated
     * lines from the form. It then writes the settings XML and, only if that succeeds, the PAC
     * file, reloading the PAC file only after both writes. Returns true only when both files were
     * written. Each failing stage sets its own session error code: pacfile_001 for the XML,
     * pacfile_002 for the PAC file and pacfile_003 for an exception.
     */
    public final boolean setPacFile( HashMap<String, String> data ) {
        String methodName = "setPacFile";

        boolean changed = false;

        try {
            ArrayList<String> proxies = StringUtil.splitList( data.get( "proxies" ), "\r\n" );
            ArrayList<String> urls = StringUtil.splitList( data.get( "urls" ), "\r\n" );

            if ( logging.getInstance().pdebugReady() ) {
                logging.getInstance().pdebug( CURRENT_CLASS_NAME, methodName, "proxys(" + proxies + ")" );
            }

            if ( logging.getInstance().pdebugReady() ) {
                logging.getInstance().pdebug( CURRENT_CLASS_NAME, methodName, "URLs(" + urls + ")" );
            }

            proxySettingsData proxySetting = null;

            // Every stored settings object is cleared, and the last one visited is kept for reuse.
            // With several stored objects, only that last one receives the new lists.
            for ( Iterator<proxySettingsData> iter = PacFileManager.getInstance().proxySettingsMapGet().values().iterator(); iter.hasNext(); ) {
                proxySetting = ( proxySettingsData ) iter.next();
                proxySetting.proxysReset();
                proxySetting.bypassUrlsReset();
            }

            // if nothing there yet, create a brand spankin new one.
            if ( proxySetting == null ) {
                // With no stored settings at all, a new object is created and later added to the
                // manager.
                proxySetting = new proxySettingsData();
            }

            Iterator<String> iter2;

            for ( iter2 = proxies.iterator(); iter2.hasNext(); ) {
                String location = ( String ) iter2.next();

                // Empty entries from the split are skipped, so blank lines in the form never
                // become proxy entries.
                if ( !location.equals( "" ) ) {
                    proxySetting.proxyAdd( location );
                }
            }

            for ( iter2 = urls.iterator(); iter2.hasNext(); ) {
                String location = ( String ) iter2.next();

                // Bypass URLs follow the same rule: empty lines are dropped and the rest are added
                // in form order.
                if ( !location.equals( "" ) ) {
                    proxySetting.bypassUrlAdd( location );
                }
            }

            // Add the data
            PacFileManager.getInstance().proxySettingsAdd( proxySetting );

            FileUtil fileUtil = new FileUtil();

            // The settings XML is written first. If that write fails, the PAC file is not written
            // and no reload happens.
            if ( !fileUtil.writeFile( PacFileManager.proxySettingsPathGet(), PacFileManager.getInstance().proxySettingsXmlGet(), true ) ) {
                jalCommon.setErrorCode( data.get( "session" ), "pacfile_001" );

                if ( logging.getInstance().perrReady() ) {
                    logging.getInstance().perr( CURRENT_CLASS_NAME, methodName, "ERROR:Unable to save proxy settings configuration" );
                }
            }
            else {
                if ( !fileUtil.writeFile( PacFileManager.pacFilePathGet(), PacFileManager.getInstance().pacFileGet(), true ) ) {
                    jalCommon.setErrorCode( data.get( "session" ), "pacfile_002" );

                    if ( logging.getInstance().perrReady() ) {
                        logging.getInstance().perr( CURRENT_CLASS_NAME, methodName, "ERROR:Unable to save PAC configuration" );
                    }
                }
                else {
                    // The reload happens only after the new PAC file is on disk, and only then
                    // does the method report a change.
                    PacFileManager.pacFileReload();
                    changed = true;
                }
            }
        }
        catch ( Exception e ) {
            jalCommon.setErrorCode( data.get( "session" ), "pacfile_003" );

            if ( logging.getInstance().perrReady() ) {
                logging.getInstance().perr( CURRENT_CLASS_NAME, methodName, "ERROR:" + e.toString() );
            }
        }
        return changed;
    }

    /**
     * Converts the cache form's seconds, hours and CRLF list into the millisecond and
     * comma-separated forms kept in proxyConfiguration, writes them to disk and syncs secondaries.
     * The timeout and the idle-only flag are rewritten on every call even when their keys are
     * absent, while the enable flag and the timer are only changed when supplied.
     */
    public final boolean setLoginNameCaching( HashMap<String, String> data ) {
        boolean saved = false;

        // Login Name Caching
        if ( data.containsKey( "usernamecache" ) ) {
            // The submitted value is stored as given. cfgGet reads it back under loginnameCaching
            // with enabled as the fallback.
            proxyConfiguration.getInstance().setParameter( "username_cache", data.get( "usernamecache" ) );
        }

        // Converts seconds to milliseconds with a fallback of 90. A value of 120 stores 120000,
        // and a missing value stores 90000, which matches cfgGet's fallback.
        long timeout = NumberUtil.parseLong( 90L, data.get( "usernamecachetimeout" ) ) * 1000;
        proxyConfiguration.getInstance().setParameter( "username_cache_timeout", timeout + "" );

        // Only the key's presence matters: any value enables idle-only timeout, and its absence
        // disables it.
        if ( data.containsKey( "usernamecacheidletimeoutonly" ) ) {
            proxyConfiguration.getInstance().setParameter( "username_cache_idletimeoutonly", "enabled" );
        }
        else {
            proxyConfiguration.getInstance().setParameter( "username_cache_idletimeoutonly", "disabled" );
        }

        // Converts hours to milliseconds with a fallback of 24. A value of 24 stores 86400000 and
        // 2 stores 7200000. Zero or a negative value leaves the stored timer unchanged.
        long timer = NumberUtil.parseLong( 24L, data.get( "usernamecachetimer" ) );

        if ( timer > 0 ) {
            // The multiplication is done before the string concatenation, so the product is
            // computed as a long and then stored as text.
            proxyConfiguration.getInstance().setParameter( "username_cache_timer", timer * 60 * 60 * 1000l + "" );
        }

        // Without an ignore key, the stored ignore list is cleared.
        if ( !data.containsKey( "usernamecacheignore" ) ) {
            proxyConfiguration.getInstance().setParameter( "username_cache_ignore", "" );
        }
        else {
            ArrayList<String> names = StringUtil.splitList( data.get( "usernamecacheignore" ), "\r\n" );

            StringBuffer buffer = new StringBuffer();

            // Lines are joined with commas and empty ones are skipped. For example, the lines a,
            // blank and b give a,b once the trailing comma is removed.
            for ( Iterator<String> iter = names.iterator(); iter.hasNext(); ) {
                String item = iter.next();
                if ( !item.equals( "" ) ) {
                    buffer.append( item ).append( ',' );
                }
            }

            int len = buffer.length();

            // The guard covers the case where every line was empty, which leaves an empty string
            // to be stored.
            if ( len > 0 ) {
                buffer.deleteCharAt( len - 1 );
            }

            proxyConfiguration.getInstance().setParameter( "username_cache_ignore", buffer.toString() );
        }

        // save to disk
        if ( proxyConfiguration.getInstance().toDisk() ) {
            saved = true;
        }
        else {
            jalCommon.setErrorCode( data.get( "session" ), "proxyconfig_001" );
        }

        // Secondaries are synced with the proxy configuration even when the disk write failed.
        if ( array.getInstance().hasSecondaries() ) {
            // sync the config with the secondary
            new ArrayNotifier().syncProxyConfiguration( array.getInstance().arraysCommGet() );
        }

        return saved;
    }

    /** Returns all possible proxy authentication options. */
    public Map<String, String> getProxyAuthenticationOptions() {

        // A TreeMap orders the options by key, so they come back as moderate, off, strict rather
        // than in insertion order.
        TreeMap<String, String> options = new TreeMap<String, String>();

        options.put( "off", "IP Address " );
        options.put( "moderate", "Moderate" );
        options.put( "strict", "Strict" );

        return options;
    }

    /**
     * Sets the logging level from the form, then either stops proxy logging at level 0 or
     * validates and normalises the directory. When the directory changed, it is re-registered as
     * the local log source, and logging is then restarted there. cfg is persisted only when no
     * directory error occurred, and the err flag carries that decision past the branches.
     */
    public boolean setProxyLoggingSettings( HashMap<String, String> data ) {
        String methodName = "setProxyLoggingSettings";
        boolean saved = false;

        int err = 0;

        try {
            String logdir = data.get( "loggingLocation" );
            // The level is stored before the directory is checked, so it stays set in memory even
            // when a bad directory blocks the save.
            cfg.proxyLoggingSet( data.get( "loggingSetting" ) );

            // If disabled, stop the proxy logging
            if ( cfg.proxyLoggingGet() == 0 ) {
                if ( logging.getInstance().pminReady() ) {
                    logging.getInstance().pmin( CURRENT_CLASS_NAME, methodName, "Stop the proxy logging." );
                }

                logging.getInstance().stopProxy();
            }
            else {
                // If log directory does not exist, show the error
                if ( !FileUtil.directoryExists( logdir ) ) {

                    if ( logging.getInstance().perrReady() ) {
                        logging.getInstance().perr( CURRENT_CLASS_NAME, methodName, "ERROR: Directory does not exist. " + logdir );
                    }

                    jalCommon.setErrorCode( data.get( "session" ), "proxy_001" );
                    err = 1;
                }
                else {
                    // Canonicalised so that different spellings of the same path compare equal
                    // with the stored directory.
                    if ( !logdir.equals( FileUtil.canonicalPath( logdir ) ) ) {
                        logdir = FileUtil.canonicalPath( logdir );
                    }

                    // A trailing separator is trimmed, so /var/log/proxy/ becomes /var/log/proxy
                    // before the comparison below.
                    if ( logdir != null && logdir.endsWith( utilProductPaths.getFileSeparator() ) ) {
                        logdir = logdir.substring( 0, logdir.length() - 1 );
                    }

                    // If updated directory then update XMLLogFiles data
                    if ( !cfg.getLocalProxyPort().equals( logdir ) ) {

                        // With secondaries, a registry entry whose path maps to an array member is
                        // not local. The first entry with no member for its path is taken as this
                        // system's own and replaced.
                        if ( array.getInstance().hasSecondaries() ) {
                            xmlLogfiles old = null;
                            // Find the local logfiles
                            for ( xmlLogfiles log : cfsCfgMaster.xmgr.getXmlLogfiles() ) {
                                // If not used by an array member, consider it to be local
                                if ( array.getInstance().arrayDataGet( log.pathGet() ) == null ) {
                                    old = log;
                                    break;
                                }
                            }

                            // When no local entry is found, the error is only logged. No new entry
                            // is added, but cfg still takes the new directory below.
                            if ( old == null ) {
                                if ( logging.getInstance().perrReady() ) {
                                    logging.getInstance().perr( CURRENT_CLASS_NAME, methodName, "ERROR:Could not find old local configuration." );
                                }
                            }
                            else {
                                if ( logging.getInstance().pdebugReady() ) {
                                    logging.getInstance().pdebug( CURRENT_CLASS_NAME, methodName, "Found local configuration w/ path (" + old.pathGet() + ")" );
                                }

                                // Delete the old entry
                                cfsCfgMaster.xmgr.delete( old.uidGet() );

                                // Create the new entry
                                if ( cfg.isCyblock() ) {
                                    // The new entry's label depends on the product flag in cfg.
                                    // Its type is proxy in both cases.
                                    cfsCfgMaster.xmgr.addOnly( "CyBlock Proxy", logdir, "proxy", 0 );
                                }
                                else {
                                    cfsCfgMaster.xmgr.addOnly( "Cyfin Proxy", logdir, "proxy", 0 );
                                }
                            }
                        }
                        else {
                            // Delete the old local entry
                            for ( xmlLogfiles log : cfsCfgMaster.xmgr.getXmlLogfiles() ) {
                                // Without secondaries, the entry to replace is the one whose path
                                // equals the current directory. If none matches, nothing is
                                // deleted but a new entry is still added.
                                if ( cfg.getLocalProxyPort().equals( log.pathGet() ) ) {
                                    cfsCfgMaster.xmgr.delete( log.uidGet() );
                                    break;
                                }
                            }

                            if ( cfg.isCyblock() ) {
                                cfsCfgMaster.xmgr.addOnly( "CyBlock Proxy", logdir, "proxy", 0 );
                            }
                            else {
                                cfsCfgMaster.xmgr.addOnly( "Cyfin Proxy", logdir, "proxy", 0 );
                            }
                        }

                        // Set the logging file
                        cfg.proxyLogDirSet( logdir );
                    }

                    if ( logging.getInstance().pminReady() ) {
                        logging.getInstance().pmin( CURRENT_CLASS_NAME, methodName, "Start the proxy logging to (" + cfg.getLocalProxyPort() + ")" );
                    }

                    // Logging is restarted whenever the directory is valid, even if it is
                    // unchanged, so a level change alone also takes effect.
                    logging.getInstance().restartProxy( cfg.getLocalProxyPort() );
                }
            }

            // err is only set by the missing-directory case, so disabling logging still saves cfg.
            if ( err == 0 ) {
                saved = cfg.putConfiguration( 3 );

                if ( !saved ) {
                    jalCommon.setErrorCode( data.get( "session" ), "cfg_001" );
                }
            }
        }
        catch ( Throwable t ) {

            if ( logging.getInstance().perrReady() ) {
                logging.getInstance().perr( CURRENT_CLASS_NAME, methodName, "ERROR: Changing proxy settings failed." + data );
            }

            if ( logging.getInstance().perrReady() ) {
                logging.getInstance().perrStackTrace( CURRENT_CLASS_NAME, methodName, t );
            }

            jalCommon.setErrorCode( data.get( "session" ), t.getClass().getName() );
        }

        return saved;
    }

    /**
     * Applies edits to the authentication-bypass lists. When source names another array member,
     * the request is forwarded there and the remote body, or a JSON message describing the
     * failure, is returned. Otherwise the upgrades, toggles and deletes id lists, a single entry
     * edit and an optional clear are applied locally and written to disk, and an empty string is
     * returned.
     */
    public final static String updateAuthenticationManagerData( HashMap<String, String> data ) {
        String methodName = "updateAuthenticationManagerData";
        String out = "";

        String arrayId = data.get( "source" );
        arrayData local = array.getInstance().localGet();
        arrayData source = null;

        if ( arrayId != null ) {
            source = array.getInstance().arrayDataGet( arrayId );
        }

        // A reference comparison against localGet decides whether the request is remote. A missing
        // or unknown source, or this system's own id, is handled locally.
        if ( source != null && source != local ) {
            if ( logging.getInstance().pdebugReady() ) {
                logging.getInstance().pdebug( CURRENT_CLASS_NAME, methodName, "ARRAY(" + source.toString() + ")" );
            }

            ArrayList<arrayData> set = new ArrayList<arrayData>();
            set.add( source );

            // Forward the request to the remote system
            RemoteDataFetcher fetcher = new RemoteDataFetcher( set, RequestBuilder.authManagerUpdate( "" ) );
            // prepare is called before run, and the responses are read as soon as run returns on
            // this thread.
            fetcher.prepare();
            fetcher.run();

            try {
                JSONObject json_out = new JSONObject();
                // Responses are grouped per array member, and only the first reply for the source
                // is used.
                List<RemoteResponse> list = ( List<RemoteResponse> ) fetcher.getResponses().get( source );
                RemoteResponse response = list.get( 0 );

                if ( logging.getInstance().pdebugReady() ) {
                    logging.getInstance().pdebug( CURRENT_CLASS_NAME, methodName, "Response(" + response.getStatusLine() + ")" );
                }

                // A transport failure and a 404 each become a JSON msg naming the server. Any
                // other status passes the remote body through unchanged.
                if ( response.isFailed() ) {
                    json_out.put( "msg", "Unable to communicate with " + source.serverGet() );
                    out = json_out.toString();
                }
                else if ( response.getStatusCode().equals( "404" ) ) {
                    json_out.put( "msg", "Invalid communication with " + source.serverGet() + ". Please check array status." );
                    out = json_out.toString();
                }
                else {
                    out = response.getContentString();
                }
            }
            catch ( Exception e ) {
                // Any exception while reading the reply, such as an empty response list, becomes a
                // message string built by hand with single quotes rather than through JSONObject.
                out = "{ 'msg' : 'ERROR: building data from " + source.serverGet() + ". " + e.toString() + "' }";
            }
        }
        // Process it locally
        else {
            // Each id list is whitespace-separated, for example "3 7 12". Tokens that do not parse
            // become -1 and are skipped. The lists are applied in the order upgrades, toggles,
            // deletes.
            String groups = data.get( "upgrades" );

            if ( groups != null ) {
                for ( StringTokenizer st = new StringTokenizer( groups ); st.hasMoreTokens(); ) {
                    int id = NumberUtil.parseInt( -1, st.nextToken() );

                    if ( logging.getInstance().pdebugReady() ) {
                        logging.getInstance().pdebug( CURRENT_CLASS_NAME, "putData", "Upgrading id (" + id + ")" );
                    }

                    // Upgrade if the id is valid
                    if ( id != -1 ) {
                        proxyBypassAuthentication.getInstance().upgradeConcern( id );
                    }
                }
            }

            groups = data.get( "toggles" );

            if ( groups != null ) {
                for ( StringTokenizer st = new StringTokenizer( groups ); st.hasMoreTokens(); ) {
                    int id = NumberUtil.parseInt( -1, st.nextToken() );

                    if ( logging.getInstance().pdebugReady() ) {
                        logging.getInstance().pdebug( CURRENT_CLASS_NAME, "putData", "Toggling id (" + id + ")" );
                    }

                    // Toggle if the id is valid
                    if ( id != -1 ) {
                        proxyBypassAuthentication.getInstance().toggle( id );
                    }
                }
            }

            groups = data.get( "deletes" );

            if ( groups != null ) {
                for ( StringTokenizer st = new StringTokenizer( groups ); st.hasMoreTokens(); ) {
                    int id = NumberUtil.parseInt( -1, st.nextToken() );

                    if ( logging.getInstance().pdebugReady() ) {
                        logging.getInstance().pdebug( CURRENT_CLASS_NAME, "putData", "Deleting id (" + id + ")" );
                    }

                    // Delete if the id is valid
                    if ( id != -1 ) {
                        proxyBypassAuthentication.getInstance().delete( id );
                    }
                }
            }

            // A present entryId edits or adds one configured entry. The url defaults to * and the
            // user agent to None when omitted, and an id that does not parse is passed on as -1.
            String concernedId = data.get( "entryId" );

            if ( concernedId != null ) {
                int id = NumberUtil.parseInt( -1, concernedId );
                String url = data.get( "url" );
                if ( url == null ) {
                    url = "*";
                }

                String userAgent = data.get( "useragent" );
                if ( userAgent == null ) {
                    userAgent = "None";
                }

                if ( logging.getInstance().pdebugReady() ) {
                    logging.getInstance().pdebug( CURRENT_CLASS_NAME, "putData", "Adding/Modifying id (" + id + ") to (" + url + ") and (" + userAgent + ")" );
                }

                // send the desired values for the id from the modify screen
                proxyBypassAuthentication.getInstance().editConfigured( id, url, userAgent );
            }

            // Only the key's presence matters: any value clears the concerned list, after the
            // edits above have been applied.
            if ( data.containsKey( "clearconcerned" ) ) {
                proxyBypassAuthentication.getInstance().clearConcern();
            }

            // needed to write to disk when an entry is upgraded/deleted, etc
            proxyBypassAuthentication.getInstance().toDisk();
        }

        // Empty on the local path, so the caller receives content only for forwarded requests.
        return out;
    }

    /**
     * Returns the configured bypass entries, the concerned ones, or both as JSON, chosen by type,
     * with both lists returned when type is absent. When source names another array member, the
     * data is fetched from there. Local output has the form {"configured":[...],"concerned":[...]}
     * with entries in the sorted order the bypass manager provides.
     */
    public final static String getAuthenticationManagerData( HashMap<String, String> data ) {
        String methodName = "getAuthenticationManagerData";
        String out = "";

        String groups = data.get( "type" );
        String arrayId = data.get( "source" );
        arrayData local = array.getInstance().localGet();
        arrayData source = null;
        if ( arrayId != null ) {
            source = array.getInstance().arrayDataGet( arrayId );
        }

        // Send it to other box if doing report for another system
        if ( source != null && source != local ) {
            if ( logging.getInstance().pdebugReady() ) {
                logging.getInstance().pdebug( CURRENT_CLASS_NAME, methodName, "ARRAY(" + source.toString() + ")" );
            }

            // Only the type is forwarded, as a type=... string. An absent type forwards an empty
            // parameter string.
            String params = "";
            if ( groups != null ) {
                params = "type=" + groups;
            }

            ArrayList<arrayData> set = new ArrayList<arrayData>();
            set.add( source );

            // Go to the remote system to get the authentication manager data
            RemoteDataFetcher fetcher = new RemoteDataFetcher( set, RequestBuilder.authManagerQuery( params ) );
            fetcher.prepare();
            fetcher.run();

            try {
                JSONObject json_out = new JSONObject();
                List<RemoteResponse> list = ( List<RemoteResponse> ) fetcher.getResponses().get( source );
                RemoteResponse response = list.get( 0 );

                if ( logging.getInstance().pdebugReady() ) {
                    logging.getInstance().pdebug( CURRENT_CLASS_NAME, methodName, "Response(" + response.getStatusLine() + ")" );
                }

                if ( response.isFailed() ) {
                    json_out.put( "msg", "Unable to communicate with " + source.serverGet() );
                    out = json_out.toString();
                }
                else if ( response.getStatusCode().equals( "404" ) ) {
                    json_out.put( "msg", "Invalid communication with " + source.serverGet() + ". Please check array status." );
                    out = json_out.toString();
                }
                else {
                    out = response.getContentString();
                }
            }
            catch ( Exception e ) {
                out = "{ 'msg' : 'ERROR: building data from " + source.serverGet() + ". " + e.toString() + "' }";
            }
        }
        // Process it locally
        else {
            try {
                JSONObject json_out = new JSONObject();

                // Matching is case-insensitive. A type value that matches neither branch yields an
                // empty object {}.
                if ( groups == null || groups.equalsIgnoreCase( "configured" ) ) {
                    JSONArray array = new JSONArray();

                    for ( ProxyBypassEntry entry : proxyBypassAuthentication.getInstance().getSortedConfiguredEntries() ) {
                        JSONObject obj = entry.toJson();

                        array.put( obj );
                    }

                    json_out.put( "configured", array );
                }

                if ( groups == null || groups.equalsIgnoreCase( "concerned" ) ) {
                    JSONArray array = new JSONArray();

                    for ( ProxyBypassEntry entry : proxyBypassAuthentication.getInstance().getSortedConcernedEntries() ) {
                        JSONObject obj = entry.toJson();

                        array.put( obj );
                    }

                    json_out.put( "concerned", array );
                }

                out = json_out.toString();
            }
            catch ( JSONException jsone ) {
                // A JSON failure while building the lists returns a hand-built single-quoted
                // message string instead.
                out = "{ 'msg' : 'ERROR: building data" + jsone.toString() + "' }";
            }
        }
        return out;
    }

    /**
     * Reports whether proxy profiling is active, taken from the logger's own state.
     */
    public final static boolean isProxyProfilingOn() {
        return logging.getInstance().pproxyReady();
    }

    /**
     * True when login names are in use (any level but off, including an unset level read as an
     * empty string) and no HTTP proxy is enabled in cfg. getDNSResponseHeader uses this to return
     * an error that points to the download proxy settings.
     */
    public final boolean isDownloadDirect() {
    	String username_level = proxyConfiguration.getInstance().getParameter( "username_setting", "" );
    	
        return !username_level.equalsIgnoreCase( "off" ) && !cfg.isHttpProxyEnabled();
    }

    public final static boolean isWebFilterOn() {
        // The web filter state is the filter flag of the network's iptables configuration.
        return NetworkManager.getInstance().getNetwork().iptablesGet().filterGet();
    }

    /**
     * A datum of "1" turns the filter on and "0" turns it off. Any other value, or one matching
     * the current state, changes nothing and returns true without a restart. Only an actual change
     * saves the network configuration and restarts it, and false means the restart failed.
     */
    public final boolean setWebFilter( String datum ) {
        iptablesConfiguration firewall = NetworkManager.getInstance().getNetwork().iptablesGet();

        boolean changed = false;
        boolean worked = true;

        if ( isWebFilterOn() && datum.equals( "0" ) ) {
            firewall.filterSet( false );
            changed = true;

        }
        else if ( !isWebFilterOn() && datum.equals( "1" ) ) {
            firewall.filterSet( true );
            changed = true;
        }

        if ( changed ) {
            NetworkManager.getInstance().saveConfiguration();

            if ( !NetworkManager.getInstance().restartNetwork() ) {

                if ( logging.getInstance().perrReady() ) {
                    logging.getInstance().perr( CURRENT_CLASS_NAME, "setWebFilter", "Unable to restart the network system" );
                }

                worked = false;
            }
        }

        return worked;
    }

    public final static List<String> getProxyFilterList() {
        return logging.getInstance().proxyFilterList();
    }

    public final void setProxyProfiling( HashMap<String, String> data ) {

        // A proxyProfiling of "1" starts the profiler and any other value stops it. A missing
        // proxyProfiling key throws a NullPointerException here.
        if ( data.get( "proxyProfiling" ).equals( "1" ) ) {
            // Get the list of items to profile
            String ips = data.get( "proxyFilter" );
            List<String> ignore = new ArrayList<String>();

            if ( ips != null && !ips.equals( "" ) ) {
                for ( String ip : StringUtil.splitList( ips, "\r\n" ) ) {

                    // Lines are trimmed and kept only if they pass the IP address check. Anything
                    // else, such as a host name, is dropped without a message.
                    if ( StringUtil.isIpAddress( ip.trim() ) ) {
                        ignore.add( ip.trim() );
                    }
                }
            }

            // cfg is updated only after the profiler has started. Stopping the profiler does not
            // touch cfg here.
            logging.getInstance().startProxyProfiler( cfg.proxyProfilerDirGet(), ignore );
            cfg.proxyProfilingUpdate();
        }
        else {
            logging.getInstance().stopProxyProfiler();
        }
    }

    /**
     * Collects the hostname, WAN, DNS and LAN settings into a flat JSON string. In bridge mode the
     * LAN address and mask come from the bridge device and a gateway key is added. In router mode
     * they come from the LAN device and no gateway key appears. Under org.json, a null value
     * removes its key, so unset settings are simply absent. A JSONException is logged and whatever
     * was added so far is returned.
     */
    public String getNetworkSettings() {
        networkSystem net = NetworkManager.getInstance().getNetwork();
        ethernetDeviceConfiguration wan = net.wanGet();
        dnsConfiguration dnsConfig = net.dnsGet();

        JSONObject object = new JSONObject();

        try {

            // Network information
            object.put( "network_hostname", net.netGet().hostnameGet() );

            // WAN information
            object.put( "wan_boot_protocol", wan.bootprotoGet() );
            object.put( "wan_ip_address", wan.ipaddrGet() );
            object.put( "wan_subnet_mask", wan.subnetGet() );
            object.put( "wan_gateway", wan.gatewayGet() );

            // DNS information
            object.put( "dns_domain", dnsConfig.domainGet() );
            object.put( "dns_1", dnsConfig.primaryGet() );
            object.put( "dns_2", dnsConfig.secondaryGet() );
            object.put( "dns_3", dnsConfig.tertiaryGet() );

            // Bridge vs. router
            ethernetDeviceConfiguration lanBridge;
            // Bridged and router layouts keep the LAN address on different devices, which
            // setNetworkSettings mirrors when writing.
            if ( NetworkManager.getInstance().getNetwork().isBridged() ) {
            	lanBridge = net.bridgeGet();
            	
            	// gateway of net is the gateway of bridge
            	object.put( "gateway", net.netGet().gatewayGet() );
            }
            else {
                lanBridge = net.lanGet();
            }

            // LAN information
            object.put( "ip_address", lanBridge.ipaddrGet() );
            object.put( "subnet_mask", lanBridge.subnetGet() );
        }
        catch ( JSONException e ) {

            if ( logging.getInstance().perrReady() ) {
                logging.getInstance().perr( CURRENT_CLASS_NAME, "getNetworkSettings", "ERROR:Unable to retrieve current network settings: " + e );
            }
        }

        return object.toString();
    }

    /**
     * Writes form values into the live network configuration, saves it and restarts the network.
     * Returns 0 on success and -1 when the restart fails. Blank fields leave the current value,
     * except the DNS fields, where an empty string clears the entry by storing null.
     */
    public final int setNetworkSettings( HashMap<String, String> data ) {

        networkConfiguration config = NetworkManager.getInstance().getNetwork().netGet();
        dnsConfiguration dnsConfig = NetworkManager.getInstance().getNetwork().dnsGet();
        String hostname = data.get( "networkHostname" );
        String lIP = data.get( "lipaddr" );
        String lNetmask = data.get( "lsubnet" );
        String oldHostname = null;
        String oldIP = null;

        // A blank hostname keeps the current one, and oldHostname then stays null. A missing
        // networkHostname key throws a NullPointerException here.
        if ( !hostname.trim().equals( "" ) ) {
            oldHostname = config.hostnameGet();

            config.hostnameSet( hostname );
        }

        // An empty string becomes null, so a dns2 of "" clears the secondary server. A missing key
        // is also passed on as null.
        dnsConfig.domainSet( ( "".equals( data.get( "dnsdomain" ) ) ? null : data.get( "dnsdomain" ) ) );
        dnsConfig.primarySet( ( "".equals( data.get( "dns1" ) ) ? null : data.get( "dns1" ) ) );
        dnsConfig.secondarySet( ( "".equals( data.get( "dns2" ) ) ? null : data.get( "dns2" ) ) );
        dnsConfig.tertiarySet( ( "".equals( data.get( "dns3" ) ) ? null : data.get( "dns3" ) ) );

        // Bridge mode
        if ( NetworkManager.getInstance().getNetwork().isBridged() ) {
        	// LAN settings are actually on the bridge
        	ethernetDeviceConfiguration bridge = NetworkManager.getInstance().getNetwork().bridgeGet();
        	
            // In bridge mode the gateway belongs to the general network configuration, which is
            // also where getNetworkSettings reads it from.
            String gateway = data.get( "gateway" );

            // The new LAN address goes onto the bridge, and the previous one is kept in oldIP for
            // the PAC update.
            if ( !lIP.equals( "" ) ) {
                oldIP = bridge.ipaddrGet();
                bridge.ipaddrSet( lIP );
            }

            if ( lNetmask != null && !lNetmask.equals( "" ) ) {
                bridge.subnetSet( lNetmask );
            }

            if ( gateway != null && !gateway.equals( "" ) ) {
                config.gatewaySet( gateway );
            }

            // The PAC manager receives the old and new hostname and address only in bridge mode.
            // oldHostname or oldIP is null when that value was left blank.
            PacFileManager.getInstance().hostUpdate( oldHostname, hostname, oldIP, lIP );
        }
        else // Router mode
        {
            ethernetDeviceConfiguration wan = NetworkManager.getInstance().getNetwork().wanGet();
            ethernetDeviceConfiguration lan = NetworkManager.getInstance().getNetwork().lanGet();

            // Router mode expects every WAN key to be present, because each is trimmed without a
            // null check. Blank values keep the current setting.
            if ( !data.get( "bootProtocol" ).trim().equals( "" ) ) {
                wan.bootprotoSet( data.get( "bootProtocol" ) );
            }

            if ( !data.get( "wanIpAddress" ).trim().equals( "" ) ) {
                wan.ipaddrSet( data.get( "wanIpAddress" ) );
            }

            if ( !data.get( "wanSubnetMask" ).trim().equals( "" ) ) {
                wan.subnetSet( data.get( "wanSubnetMask" ) );
            }

            if ( !data.get( "wanGateway" ).trim().equals( "" ) ) {
                wan.gatewaySet( data.get( "wanGateway" ) );
            }

            // The LAN address and mask are trimmed before the blank check here, unlike the bridge
            // branch, which compares them untrimmed.
            if ( !lIP.trim().equals( "" ) ) {
                lan.ipaddrSet( lIP );
            }

            if ( !lNetmask.trim().equals( "" ) ) {
                lan.subnetSet( lNetmask );
            }
        }

        // Saved first, then restarted, so a failed restart still leaves the new settings saved.
        NetworkManager.getInstance().saveConfiguration();

        if ( !NetworkManager.getInstance().restartNetwork() ) {

            if ( logging.getInstance().perrReady() ) {
                logging.getInstance().perr( CURRENT_CLASS_NAME, "setNetworkSettings", "Unable to restart the network system" );
            }

            return -1;
        }

        return 0;
    }

    /**
     * Enqueues one client-finder job unless one is already queued, and stores it in the static
     * session under clientfinder for getActiveClients to poll. When a job is already queued,
     * nothing new is stored.
     */
    public final static void startCBAClientSearch() {

        if ( !jobQueue.getInstance().isJobEnqueued( JobNames.clientFinder() ) ) {
            ClientFinderJob job = new ClientFinderJob();
            jobQueue.getInstance().enqueue( job, true );
            sessionData.putObject( "clientfinder", job );
        }
    }

    /**
     * Polls the stored client-finder job and returns the hosts found so far as JSON keyed 1, 2, 3
     * and so on. Once the job is finished it adds completed:true and drops the stored job, so a
     * later poll reports the lookup error.
     */
    public final String getActiveClients() throws JSONException {

        ClientFinderJob job = ( ClientFinderJob ) sessionData.getObject( "clientfinder" );
        JSONObject out = new JSONObject();

        if ( job == null ) {
            out.put( "error", "ERROR: Problem looking up client information" );
        }
        else {
            Map<String, String> map = new TreeMap<String, String>();

            map.putAll( job.getFoundHosts() );

            // The no-clients message appears only after the job finished with nothing found. An
            // empty map while the job is still running yields no host entries.
            if ( job.isFinished() && map.isEmpty() ) {
                out.put( "noclients", "No computers running CyBlock Appliance Client" );
            }
            else {
                int counter = 1;

                for ( Map.Entry<String, String> item : map.entrySet() ) {
                    String line = null;

                    if ( item.getValue().equals( item.getKey() ) ) {
                        line = item.getKey();
                    }
                    else {
                        line = item.getKey() + " - " + item.getValue();
                    }

                    out.put( ( counter++ ) + "", line );
                }
            }

            // Job finished, so remove the object
            if ( job.isFinished() ) {
                // completed is set only once the job is finished, and the stored job is removed in
                // the same poll, so callers should stop polling after seeing it.
                out.put( "completed", true );

                sessionData.removeObject( "clientfinder" );

                if ( logging.getInstance().pmedReady() ) {
                    logging.getInstance().pmed( CURRENT_CLASS_NAME, "getActiveClients", "Removed the stored object" );
                }
            }
        }

        return out.toString();
    }

    /**
     * Fetches a URL through the HTTP proxy configured in cfg and returns JSON with the page body
     * or an error text under response, and the host's resolved address under dns. The download
     * goes to a per-session temporary file that is read back and then deleted. The call waits,
     * polling every 200 ms, until the transfer is done. Blank or null input returns {}.
     */
    public final String getProxyTestResponse( String datum ) {
        JSONObject out = new JSONObject();
        String response = null;
        URL url = null;

        // If not null, then start the download
        if ( datum != null && !datum.trim().equals( "" ) ) {
            String dns = "N/A";

            if ( !datum.startsWith( "http://" ) && !datum.startsWith( "https://" ) ) {
                datum = "http://" + datum;
            }

            try {
                url = new URL( datum );
                // dns holds the host name first, so the unknown-host message can name it if the
                // lookup below fails.
                dns = url.getHost();
                dns = InetAddress.getByName( url.getHost() ).getHostAddress();

                if ( logging.getInstance().pdebugReady() ) {
                    logging.getInstance().pdebug( CURRENT_CLASS_NAME, "getProxyTestResponse", "host (" + url.getHost() + ")" );
                }

                FileUtil fileUtil = new FileUtil();

                // Throw the file in a temp location and retrieve the contents
                String savefile = sessionData.sessionIDGet() + ".html";
                String filepath = utilProductPaths.createDbPath( savefile );

                // Generate the response information
                ProxyConnectionTester tester = new ProxyConnectionTester( cfg.getHttpProxyName(), NumberUtil.parseInt(-1, cfg.getHttpProxyPort()), url.getHost()
                        + ( url.getPort() != -1 ? ":" + url.getPort() : "" ), ( ( url.getPath().equals( "" ) ) ? "/" : url.getPath() )
                        + ( ( url.getQuery() != null ) ? "?" + url.getQuery() : "" ), filepath, cfg.getHttpUserName(), cfg.getHttpProxyPassword(), cfg.getHttpProxyDomain() );
                tester.start();
                TransferStatus result = tester.getStatus();

                // Loops with 200 ms sleeps and no time limit, so the call returns only when the
                // tester reports done.
                while ( !result.isDone() ) {

                    if ( logging.getInstance().pdebugReady() ) {
                        logging.getInstance().pdebug( CURRENT_CLASS_NAME, "getProxyTestResponse", "WARNING: Not finished downloading (" + datum + ") to (" + filepath + ")" );
                    }

                    ThreadUtil.sleep( 200L );
                }

                if ( result.isFailed() ) {
                    response = "ERROR: Failed to retrieve data for url (" + datum + ")";
                }
                else {
                    response = fileUtil.readFile( filepath );
                }

                // Remove the file
                FileUtil.deleteFile( filepath );
            }
            catch ( MalformedURLException mue ) {
                // On a parse or lookup failure no download happens and response stays null.
                dns = "ERROR: Unable to parse URL (" + datum + ")";
            }
            catch ( UnknownHostException uhe ) {
                dns = "ERROR: Unable to lookup ip for (" + dns + ")";
            }

            try {
                // With org.json, putting a null response removes the key, so failed requests show
                // only dns.
                out.put( "response", response );
                out.put( "dns", dns );
            }
            catch ( JSONException je ) {

                if ( logging.getInstance().pdebugReady() ) {
                    logging.getInstance().pdebug( CURRENT_CLASS_NAME, "getProxyTestResponse", "Unable to retrieve data for(" + datum + ") EXCEPTION:" + je );
                }
            }

            if ( logging.getInstance().pdebugReady() ) {
                logging.getInstance().pdebug( CURRENT_CLASS_NAME, "getProxyTestResponse", "Testing proxy with URL (" + datum + ")" );
            }
        }

        return out.toString();
    }

    public final String getDNSResponseHeader() {
        // Defaults to OK= followed by the connection manager's text. This is replaced by an ERROR=
        // message with a settings link when isDownloadDirect holds.
        String value = "OK=" + proxyThreads.getInstance().connectionManagerGet().toString();

        if ( isDownloadDirect() ) {
            value = "ERROR=ERROR: Login names enabled and proxy information not entered.Please <a href='/admin/setup/downloadsettings/index.php'>click here</a> to configure the proxy for download.";
        }

        return value;
    }

    /**
     * Builds JSON with the proxy thread and connection manager text under thread_pool_data. When
     * cfg reports an appliance transmitter, it adds an HTML table with the packet-mapping count
     * under connection_map_data. The thread text is also written to the log.
     */
    public final String getProxyInformation() {
        JSONObject out = new JSONObject();

        try {

            if ( cfg.isApplianceTransmitter() ) {
                StringBuffer line1 = new StringBuffer();

                line1.append( "<TABLE>" );
                line1.append( "<TR><TD CLASS=\"body1\"><B>" ).append( "Packet Mappings:" );
                line1.append( "</B></TD><TD WIDTH=2%><DIV CLASS=body1>&nbsp;</DIV></TD><TD CLASS=\"body1\">" );
                line1.append( PacketMap.getInstance().size() ).append( "</TD></TR>" );
                line1.append( "</TABLE>" );

                out.put( "connection_map_data", line1.toString() );
            }

            // Get the thread pool data
            String line2 = proxyThreads.getInstance().proxyThreadGet().toString();
            line2 += proxyThreads.getInstance().connectionManagerGet().toString();

            out.put( "thread_pool_data", line2 );

            logging.getInstance().caterror( CURRENT_CLASS_NAME, "getProxyInformation", "Proxy Information (" + line2 + ")" );
        }
        catch ( JSONException je ) {
            // Problem with the request, do not put anything in the out
        }

        return out.toString();
    }

    public final String getUserNameCache() {
        String data = null;

        TextValue html = new TextValue();

        // Display depends on the handler's static caching flag, not on the username_cache
        // parameter shown in the table below.
        if ( !ClientProxyHandler.userCacheEnabled ) {
            html.set( "Username caching is disabled." );

            data = html.get();
        }
        else {
            StringBuffer buffer = new StringBuffer();

            buffer.append( "<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 WIDTH=100%>" );
            buffer.append( utilProperties.format( "<TR><TD ALIGN=RIGHT VALIGN=TOP CLASS=body1><B>{0}: </B></TD><TD WIDTH=2% CLASS=body1>&nbsp;</TD><TD VALIGN=TOP WIDTH=68% CLASS=body1>{1}</TD></TR>", new Object[] { "Caching", proxyConfiguration.getInstance().getParameter( "username_cache", "disabled" ) } ) );

            // millisec 1000 millisec => 1 sec
            buffer.append( utilProperties.format(
                    "<TR><TD ALIGN=RIGHT VALIGN=TOP CLASS=body1><B>{0}: </B></TD><TD WIDTH=2% CLASS=body1>&nbsp;</TD><TD VALIGN=TOP WIDTH=68% CLASS=body1>{1}</TD></TR>",
                    new Object[] { "Timeout", ClientProxyHandler.userCache.timeoutGet().longValue() / 1000 + " seconds" } ) );
            buffer.append( utilProperties.format( "<TR><TD ALIGN=RIGHT VALIGN=TOP CLASS=body1><B>{0}: </B></TD><TD WIDTH=2% CLASS=body1>&nbsp;</TD><TD VALIGN=TOP WIDTH=68% CLASS=body1>{1}</TD></TR>", new Object[] {
                "Timeout Only When Idle",
                ClientProxyHandler.userCache.idleTimeoutOnlyGet().booleanValue() ? "enabled" : "disabled" } ) );

            String nextClean = "";

            // A next-clean time of zero or less means no timer is running. Otherwise the time is
            // shown with the interval in whole hours, so 86400000 ms shows as Every 24 hours.
            if ( ClientProxyHandler.userCache.nextCleanGet().longValue() > 0 ) {
                nextClean = LogDateUtil.formatDefaultLocale( ClientProxyHandler.userCache.nextCleanGet().longValue() ) + " (Every " + ClientProxyHandler.userCache.cleanIntervalGet().longValue() / ( 60 * 60 * 1000 ) + " hours)";
            }
            else {
                nextClean = "Automatic clean up not running";
            }

            buffer.append( utilProperties.format( "<TR><TD ALIGN=RIGHT VALIGN=TOP CLASS=body1><B>{0}: </B></TD><TD WIDTH=2% CLASS=body1>&nbsp;</TD><TD VALIGN=TOP WIDTH=68% CLASS=body1>{1}</TD></TR>", new Object[] { "Next Automatic Clean", nextClean } ) );
            buffer.append( "</TABLE><BR><BR>" );

            Set<String> tree = ClientProxyHandler.userCache.entriesGet();

            // An empty cache still shows the settings table, followed by the no-usernames message.
            if ( tree.size() == 0 ) {
                html.set( "No usernames cached." );
                data = buffer.toString() + html.get();
            }
            else {
                buffer.append( "<TABLE BORDER=0 CELLPADDING=0 WIDTH=99%><TR><TD ALIGN=LEFT VALIGN=TOP><SPAN CLASS=body1><B>IP Address</B></SPAN></TD><TD ALIGN=LEFT VALIGN=TOP><SPAN CLASS=body1><B>Computer Name</B></SPAN></TD><TD ALIGN=LEFT VALIGN=TOP><SPAN CLASS=body1><B>Username</B></SPAN></TD><TD ALIGN=LEFT VALIGN=TOP><SPAN CLASS=body1><B>Expire Time</B></SPAN></TD></TR>" );

                // One array is reused for every row, and all four slots are overwritten before
                // each format call.
                Object[] logins = new Object[4];

                for ( String entry : tree ) {
                    // 0 => IP Address
                    // 1 => Used name
                    // 2 => Selects the expire time formatter
                    // 3 => Expire time
                    List<String> list = StringUtil.splitList( entry, "_" );

                    // Rejoin a used name that contains underscores
                    while ( list.size() > 4 ) {
                        list.set( 1, list.get( 1 ) + "_" + list.remove( 2 ) );
                    }

                    // Entries with fewer than four parts are shown raw, escaped, in an error row.
                    if ( list.size() != 4 ) {
                        buffer.append( utilProperties.format( "<TR><TD ALIGN=LEFT VALIGN=TOP COLSPAN=3><SPAN CLASS=body1error>{0}</SPAN></TD></TR>", new Object[] { JsonEscaper.escape( entry ) } ) );
                    }
                    else {
                        ExpireDateFormatter date = new ExpireDateFormatter();
                        ExpireTimeFormatter time = new ExpireTimeFormatter();
                        String formatted = null;

                        // The third part chooses the formatter. A value of true selects the date
                        // formatter and any other value the time formatter, and each is given the
                        // fourth part.
                        if ( list.get( 2 ).equalsIgnoreCase( "true" ) ) {
                            date.valueSet( list.get( 3 ) );
                            formatted = date.formattedGet();
                        }
                        else {
                            time.valueSet( list.get( 3 ) );
                            formatted = time.formattedGet();
                        }

                        logins[0] = JsonEscaper.escape( list.get( 0 ) );

                        try {
                            // A reverse lookup is done for each entry. Any failure shows - in
                            // place of a host name, and when no name is found InetAddress returns
                            // the address text itself.
                            logins[1] = JsonEscaper.escape( InetAddress.getByName( list.get( 0 ) ).getHostName() );
                        }
                        catch ( Throwable t ) {
                            // Ignore when looking up the host name
                            logins[1] = "-";
                        }

                        logins[2] = JsonEscaper.escape( list.get( 1 ) );
                        logins[3] = formatted;

                        // Update the data
                        buffer.append( utilProperties.format( "<TR><TD ALIGN=LEFT VALIGN=TOP><SPAN CLASS=body1>{0}</SPAN></TD><TD ALIGN=LEFT VALIGN=TOP><SPAN CLASS=body1>{1}</SPAN></TD><TD ALIGN=LEFT VALIGN=TOP><SPAN CLASS=body1>{2}</SPAN></TD><TD ALIGN=LEFT VALIGN=TOP><SPAN CLASS=body1>{3}</SPAN></TD></TR>", logins ) );
                    }
                }

                // End the table
                buffer.append( "</TABLE>" );
                data = buffer.toString();
            }
        }

        return data;
    }

}
