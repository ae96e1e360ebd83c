/*
 * Boots the server process. main copies the root path, configuration file name and profiler level
 * from the command line into static fields, then runs start2. start2 sets the product paths,
 * optionally attaches an HTML profiler, opens the event log, loads the baseline configuration and
 * retrieves the full configuration, and exits with status 1 if retrieval fails. startServices then
 * launches the services through startCommonThreads, each in its own try block so an exception in
 * one is logged and the rest still start. The steps read ReportWriter.configMaster, which
 * loadConfiguration creates, and cfsCfgMaster.current to decide what to start, so
 * loadConfiguration must run before any of them.
 */
package wc.cf.server;

import java.io.File;
import java.io.FileInputStream;

import org.mortbay.xml.XmlConfiguration;

import unnamed.ConfigDbReader;
import unnamed.ConfigMasterLoader;
import unnamed.DeleteLogfilesThread;
import unnamed.FileUtil;
import unnamed.ImportDataThread;
import unnamed.LdapImportThread;
import unnamed.LogfileImportSyncThread;
import unnamed.NetworkManager;
import unnamed.NumberUtil;
import unnamed.OsUtils;
import unnamed.ProxyListenerThread;
import unnamed.ReportConstants;
import unnamed.ReportHelper;
import unnamed.ReportScheduler;
import unnamed.ReportWriter;
import unnamed.SecondaryStartupJob;
import unnamed.AutoListThread;
import unnamed.BackupThread;
import unnamed.StringUtil;
import unnamed.TextFileImportThread;

import wc.utils.ad.adManager;
import wc.utils.array.array;
import wc.utils.jobqueue.jobQueue;
import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;
import wc.utils.news.newsConfig;
import wc.utils.utilProductPaths;
import wc.utils.utilShutdown;

public class cfs {

   /**
    * Source tag passed to the error logger when start2 reports an event-log or configuration
    * failure.
    */
   private static final String appName = "cfs";

   /**
    * Static, and reset to "cf" by every constructor call; start2 passes it with rootPath to
    * utilProductPaths.reset, which later path lookups depend on.
    */
   public static String productFolder = "cf";
   /**
    * Empty until main receives arguments; it is used for the product paths, the default profiler
    * file location and the configuration loader.
    */
   public static String rootPath      = "";
   /**
    * Kept as "cfs.cfg" when main gets no arguments; both the profiler-file lookup and
    * ConfigMasterLoader resolve it under the product paths.
    */
   public static String configFileName = "cfs.cfg";
   /**
    * Zero leaves the profiler off; 1 and 2 pick the minimum and medium levels, and any other
    * positive value adds the profiler without calling either level setter.
    */
   public static int    profilerLevel = 0;

   /**
    * Assigns the static productFolder, so creating an instance overrides any value set earlier.
    */
   public cfs() {
        String here = "constructor";
        productFolder = "cf";
   }

  /**
   * Starts the server.
   * @param args args[1] root path, args[2] configuration file name, args[3] profiler level
   */
  public static void main(String[] args)
{
    // The instance exists only to run start2; all state it uses is static.
    cfs  app = new cfs();
    Thread.currentThread().setName("cfs-main");

    // Argument 0 is not read; arguments 1 to 3 supply the root path, the configuration file name
    // and the profiler level.
    if (args.length > 0) {
        // Surrounding quotes are stripped from the root path before it is stored.
        rootPath = StringUtil.stripChars(args[1], "\"");
        configFileName = args[2];
        profilerLevel = NumberUtil.parseIntOrDefault(0, args[3]);
    }

    // start2 runs on this main thread, so main returns only after every service has been launched
    // or the process has exited.
    app.start2();
  }



/**
 * Order matters: product paths first, because the profiler and event log resolve files through
 * them; then loadConfiguration, which creates configMaster, before loadConfig and retrieveConfig
 * use it; services start only once the configuration has been retrieved.
 */
public void start2()
{
    String thisMethod = "startUp";

    // Initialize some classes in main thread.
    utilProductPaths.reset(rootPath, productFolder);
    ReportConstants.initialize();
    ReportHelper.initialize();

    // The profiler file comes from the PROFILER_FILE entry in the configuration file, read
    // directly before the full configuration is loaded.
    if (profilerLevel > 0) {
        String profFile = ConfigDbReader
            .getValue(utilProductPaths.createDbPath(configFileName), "PROFILER_FILE");
        // With no configured file it defaults under the root path; for a root of /opt and a "/"
        // separator this gives /opt/wc/cf/log/sprofile.html.
        if (profFile.equals("")) {
            profFile = rootPath
                + utilProductPaths.getFileSeparator()
                + "wc" + utilProductPaths.getFileSeparator() + "cf"
                + utilProductPaths.getFileSeparator()
                + "log" + utilProductPaths.getFileSeparator() + "sprofile.html";
        } else {
            // force it to be html
            if (profFile.endsWith(".htm")) profFile = profFile + "l";
        }

        // A configured name ending in ".htm" has already become ".html" (p.htm becomes p.html);
        // the check is case-sensitive, so ".HTM" and other endings are passed unchanged.
        logging.getInstance().addProfiler(profFile);

        // Level 1 selects the minimum profiler and level 2 the medium one.
        if (profilerLevel == 1) {
            logging.getInstance().setProfilerMinimum();
        } else if (profilerLevel == 2) {
            logging.getInstance().setProfilerMedium();
        }
    }

    // An event-log failure is only reported to the error log when that log is ready; startup
    // continues either way.
    try {
        logging.getInstance().startEventLog(utilProductPaths.getLogDirectory());
        loggingEvent.system("Started");
    } catch (Exception  e) {
        if (logging.getInstance().perrReady()) {
            logging.getInstance().perrStackTrace(appName, thisMethod, e);
        }
    }

    // The shutdown hook is registered only outside service mode.
    if (OsUtils.isService() == false) {
        Runtime.getRuntime().addShutdownHook(new utilShutdown());
    }

    // Must run first: it replaces ReportWriter.configMaster with a fresh loader holding the
    // baseline data.
    loadConfiguration();

    ReportWriter.configMaster.loadConfig();
    // Failure is fatal: both messages go to the error log when it is ready, an event-log error is
    // written, and the process exits with status 1, so startServices is never reached.
    if (!ReportWriter.configMaster.retrieveConfig(1)) {
        String msg = cfsCfgMaster.current.getProductName() + " Could NOT retrieved configuration...";

        if (logging.getInstance().perrReady()) {
            (logging.getInstance()).perr(appName, thisMethod, msg);
        }

        msg = cfsCfgMaster.current.getProductName() + " Terminating NOW!";

        if (logging.getInstance().perrReady()) {
            (logging.getInstance()).perr(appName, thisMethod, msg);
        }
        loggingEvent.systemError(
                "Unable to get the configuration. Stopped.");
        System.exit(1);
    }
    // This one ReportWriter is shared by every listener and worker that startCommonThreads
    // creates.
    startServices(new ReportWriter());
}

/**
 * Starts the common services, then the hook point; startHooks does nothing here.
 */
public void startServices(ReportWriter realReportWriter)
{

    startCommonThreads(realReportWriter);
    startHooks(realReportWriter);
}


// Starts the common service threads; a failure in one does not stop the others.

public void startCommonThreads(ReportWriter realReportWriter)
{
    // Set to each step's name before the step runs, so its catch block can name the step that
    // failed.
    String tstart_processing_thread = null;

    // Must precede the services: the secondary check at the end of this method reads this same
    // instance.
    array.getInstance().init(realReportWriter);

    try {
        tstart_processing_thread = "Network Configuration and Restart";

        // Only a slave reconfigures and restarts the network, using the shared configuration
        // master; any other node just logs that it skips this step.
        if (!cfsCfgMaster.current.isSlave()) {
            if (logging.getInstance().pmedReady()) {
                (logging.getInstance()).pmed("cfs", "startCommonThreads", "DO NOT start the " + tstart_processing_thread);
            }
        } else {
            NetworkManager.getInstance().setCfgMaster(ReportWriter.configMaster);
            NetworkManager.getInstance().restartNetwork();
            if (logging.getInstance().pmedReady()) {
                (logging.getInstance()).pmed("cfs", "startCommonThreads", "started the " + tstart_processing_thread);
            }
        }
    } catch (Exception tstart_exception) {
        loggingEvent.systemError(
            "ERROR:unable to set the \"" + tstart_processing_thread + "\"");
        if (logging.getInstance().perrReady()) {
            (logging.getInstance()).perr("cfs", "startCommonThreads", "ERROR:unable to start the " + tstart_processing_thread);
        }
        if (logging.getInstance().perrReady()) {
            (logging.getInstance()).perrStackTrace("cfs", "startCommonThreads", tstart_exception);
        }
    }

    // start users web browser connection listener thread
    try {
        tstart_processing_thread = "Browser Communication Port Listener";

        // The browser listener is initialised on this thread and then run on its own thread;
        // "ready" is printed only if both steps did not throw.
        ProxyListenerThread listenBrowser = new ProxyListenerThread(realReportWriter);
        listenBrowser.initBrowser();
        (new Thread(listenBrowser)).start();
        if (logging.getInstance().pmedReady()) {
            (logging.getInstance()).pmed("cfs", "startCommonThreads",
                "started the " + tstart_processing_thread);
        }

        // Signals on stdout that startup got this far.
        System.out.println("ready");
    } catch (Exception tstart_exception) {
        loggingEvent.systemError(
            "ERROR:unable to start the \"" + tstart_processing_thread + "\"");
        if (logging.getInstance().perrReady()) {
            (logging.getInstance()).perr("cfs", "startCommonThreads",
                "ERROR:unable to start the " + tstart_processing_thread);
        }
        if (logging.getInstance().perrReady()) {
            (logging.getInstance()).perrStackTrace("cfs", "startCommonThreads",
                tstart_exception);
        }
    }

    // load the URL lists, which the proxy, the web interface, the reports and the imports look up
    try {
        // The lists are reloaded before startUp; a failure here writes its own event-log message
        // naming the exception, and startup goes on.
        listhackInterface.getInstance().reload();
        listhackInterface.getInstance().startUp();
    } catch (Exception tstart_exception) {
        loggingEvent.systemError("ERROR: Unable to load the URL lists (" + tstart_exception + ")");
    }

    // start SAP proxy listener thread
    try {
        tstart_processing_thread = "SAP Proxy";

        // A negative port disables this second proxy listener; otherwise it is set up like the
        // browser listener but through initSapProxy.
        if (ReportWriter.configMaster.getSapProxyPort() < 0) {
            if (logging.getInstance().pmedReady()) {
                (logging.getInstance()).pmed("cfs", "startCommonThreads",
                    "DO NOT start " + tstart_processing_thread + " listener.");
            }
        } else {
            ProxyListenerThread listener = new ProxyListenerThread(realReportWriter);
            listener.initSapProxy();
            (new Thread(listener)).start();
            if (logging.getInstance().pmedReady()) {
                (logging.getInstance()).pmed("cfs", "startCommonThreads",
                    "started " + tstart_processing_thread + " listener.");
            }
        }
    } catch (Exception tstart_exception) {
        loggingEvent.systemError(
            "ERROR:unable to start the \"" + tstart_processing_thread + "\"");
        if (logging.getInstance().perrReady()) {
            (logging.getInstance()).perr("cfs", "startCommonThreads",
                "ERROR:unable to start the " + tstart_processing_thread);
        }
        if (logging.getInstance().perrReady()) {
            (logging.getInstance()).perrStackTrace("cfs", "startCommonThreads",
                tstart_exception);
        }
    }

    // start the remote listeners and local listeners
    try {
        // start the appliance receiver if configured
        if (ReportWriter.configMaster.isApplianceReceiver()) {
            // The receiver starts before the logging mode is chosen, with its address given as
            // host and port separated by one space.
            tstart_processing_thread = "Logger: Appliance Receiver";
            logging.getInstance().startProxyRemoteReceiverThread(cfsCfgMaster.current.getHostName() + " " + cfsCfgMaster.current.getPortNumber());
        }

        // The modes are checked in order: disabled wins over local, and local over transmitter;
        // with none of them set, no logger is started here.
        if (ReportWriter.configMaster.isLoggingDisabled()) {
            if (logging.getInstance().pmedReady()) {
                (logging.getInstance()).pmed("cfs", "startCommonThreads",
                    "No logging.");
            }

        } else if (ReportWriter.configMaster.isLocalLogger()) {
            tstart_processing_thread =  "Logger: Local";
            // The local logger listens on the configured local proxy port; a node that is also an
            // appliance receiver starts its firewall on that same port.
            logging.getInstance().startProxy(ReportWriter.configMaster.getLocalProxyPort());
            if (ReportWriter.configMaster.isApplianceReceiver()) {
                logging.getInstance().startFirewall(ReportWriter.configMaster.getLocalProxyPort());
            }

        } else if (ReportWriter.configMaster.isApplianceTransmitter()) {
            tstart_processing_thread =  "Logger: Appliance Transmitter";
            // The configured transmitter host and port are passed along with two fixed numbers.
            logging.getInstance().startProxyRemoteTransmitter(
                ReportWriter.configMaster.getTransmitterHost(),
                7981,
                ReportWriter.configMaster.getTransmitterPort(),
                7980);
        }

        // A slave always starts the local receiver, whatever logging mode was chosen above, unless
        // an earlier step in this block threw.
        if (cfsCfgMaster.current.isSlave()) {
            logging.getInstance().startProtocolLocalReceiverThread(cfsCfgMaster.current.getHostName() + " " + cfsCfgMaster.current.getPortNumber());
        }
    } catch (Exception tstart_exception) {
        loggingEvent.systemError(
            "ERROR:unable to start the \"" + tstart_processing_thread + "\"");
        if (logging.getInstance().perrReady()) {
            (logging.getInstance()).perr("cfs", "startCommonThreads",
                "ERROR:unable to start the " + tstart_processing_thread);
        }
        if (logging.getInstance().perrReady()) {
            (logging.getInstance()).perrStackTrace("cfs", "startCommonThreads",
                tstart_exception);
        }
    }

    // start the Scheduled Reports thread
    try {
        tstart_processing_thread = "Scheduled Reports Thread";
        // Scheduled reports run only on a non-slave; the scheduler is stored in
        // ReportScheduler.instance before its thread starts.
        if (cfsCfgMaster.current.isSlave()) {
            if (logging.getInstance().pmedReady()) {
                (logging.getInstance()).pmed("cfs", "startCommonThreads",
                    "DO NOT start " + tstart_processing_thread);
            }
        } else {
            ReportScheduler.instance = new ReportScheduler(ReportWriter.configMaster, realReportWriter);
            (new Thread(ReportScheduler.instance)).start();

            if (logging.getInstance().pmedReady()) {
                (logging.getInstance()).pmed("cfs", "startCommonThreads",
                    "started " +  tstart_processing_thread);
            }
        }
    } catch (Exception tstart_exception) {
        loggingEvent.systemError(
            "ERROR:unable to start the \"" + tstart_processing_thread + "\"");
        if (logging.getInstance().perrReady()) {
            (logging.getInstance()).perr("cfs", "startCommonThreads",
                "ERROR:unable to start the " + tstart_processing_thread);
        }
        if (logging.getInstance().perrReady()) {
            (logging.getInstance()).perrStackTrace("cfs", "startCommonThreads",
                tstart_exception);
        }
    }

    // start the Web List Update thread.
    try {
        tstart_processing_thread = "List Updater Thread";
        // The URL list updater starts on every node, slave or not.
        AutoListThread al = new AutoListThread(ReportWriter.configMaster);
        (new Thread(al)).start();
        if (logging.getInstance().pmedReady()) {
            (logging.getInstance()).pmed("cfs", "startCommonThreads",
                "started " + tstart_processing_thread);
        }
    } catch (Exception tstart_exception) {
        loggingEvent.systemError(
            "ERROR:unable to start the \"" + tstart_processing_thread + "\"");
        if (logging.getInstance().perrReady()) {
            (logging.getInstance()).perr("cfs", "startCommonThreads",
                "ERROR:unable to start the " + tstart_processing_thread);
        }
        if (logging.getInstance().perrReady()) {
            (logging.getInstance()).perrStackTrace("cfs", "startCommonThreads",
                tstart_exception);
        }
    }
    
     // start the news thread.
    try {
        tstart_processing_thread = "Product News Thread";
        // News is configured and loaded synchronously on this thread; no thread is started despite
        // the logged wording.
        newsConfig i = newsConfig.getInstance();
        i.cfgSet(ReportWriter.configMaster);
        i.load();
        if (logging.getInstance().pmedReady()) {
            (logging.getInstance()).pmed("cfs", "startCommonThreads",
                "started " + tstart_processing_thread);
        }
    } catch (Exception tstart_exception) {
        loggingEvent.systemError(
            "ERROR:unable to start the \"" + tstart_processing_thread + "\"");
        if (logging.getInstance().perrReady()) {
            (logging.getInstance()).perr("cfs", "startCommonThreads",
                "ERROR:unable to start the " + tstart_processing_thread);
        }
        if (logging.getInstance().perrReady()) {
            (logging.getInstance()).perrStackTrace("cfs", "startCommonThreads",
                tstart_exception);
        }
    }

    // start the Backup Thread.
    try {
        tstart_processing_thread = "Backup Thread";
        // The backup thread starts on every node and receives only the configuration master.
        BackupThread bt = new BackupThread(ReportWriter.configMaster);
        (new Thread(bt)).start();
        if (logging.getInstance().pmedReady()) {
            (logging.getInstance()).pmed("cfs", "startCommonThreads",
                "started " + tstart_processing_thread);
        }
    } catch (Exception tstart_exception) {
        loggingEvent.systemError(
            "ERROR:unable to start the \"" + tstart_processing_thread + "\"");
        if (logging.getInstance().perrReady()) {
            (logging.getInstance()).perr("cfs", "startCommonThreads",
                "ERROR:unable to start the " + tstart_processing_thread);
        }
        if (logging.getInstance().perrReady()) {
            (logging.getInstance()).perrStackTrace("cfs", "startCommonThreads",
                tstart_exception);
        }
    }

    // call the AD configuration manager
    try {
        tstart_processing_thread = "Active Directory Startup";
        // Directory configuration is read synchronously here, before the directory import thread
        // below starts.
        adManager.getInstance().getConfiguration(ReportWriter.configMaster);
        if (logging.getInstance().pmedReady()) {
            (logging.getInstance()).pmed("cfs", "startCommonThreads",
                "started " + tstart_processing_thread);
        }
    } catch (Exception tstart_exception) {
        loggingEvent.systemError(
            "ERROR:unable to start the \"" + tstart_processing_thread + "\"");
        if (logging.getInstance().perrReady()) {
            (logging.getInstance()).perr("cfs", "startCommonThreads",
                "ERROR:unable to start the " + tstart_processing_thread);
        }
        if (logging.getInstance().perrReady()) {
            (logging.getInstance()).perrStackTrace("cfs", "startCommonThreads",
                tstart_exception);
        }
    }

    // start the Active Directory group import Thread.
    try {
        tstart_processing_thread = "Groups and IDs Active Directory Import Thread";
        // The directory import thread starts on every node; a failure is logged and the text-file
        // import still starts.
        LdapImportThread ldapImporter = new LdapImportThread(ReportWriter.configMaster);
        (new Thread(ldapImporter)).start();
        if (logging.getInstance().pmedReady()) {
            (logging.getInstance()).pmed("cfs", "startCommonThreads",
                "started " + tstart_processing_thread);
        }
    } catch (Exception tstart_exception) {
        loggingEvent.systemError(
            "ERROR:unable to start the \"" + tstart_processing_thread + "\"");
        if (logging.getInstance().perrReady()) {
            (logging.getInstance()).perr("cfs", "startCommonThreads",
                "ERROR:unable to start the " + tstart_processing_thread);
        }
        if (logging.getInstance().perrReady()) {
            (logging.getInstance()).perrStackTrace("cfs", "startCommonThreads",
                tstart_exception);
        }
    }

    // start the Text File group import Thread.
    try {
        tstart_processing_thread = "Groups and IDs Text File Import Thread";
        // The text-file import, like the data import below, is skipped on slaves.
        if (cfsCfgMaster.current.isSlave()) {
            if (logging.getInstance().pmedReady()) {
                (logging.getInstance()).pmed("cfs", "startCommonThreads",
                    "DO NOT start " + tstart_processing_thread);
            }
        } else {
            TextFileImportThread textImporter = new TextFileImportThread(ReportWriter.configMaster);
            (new Thread(textImporter)).start();
            if (logging.getInstance().pmedReady()) {
                (logging.getInstance()).pmed("cfs", "startCommonThreads",
                    "started " + tstart_processing_thread);
            }
        }
    } catch (Exception tstart_exception) {
        loggingEvent.systemError(
            "ERROR:unable to start the \"" + tstart_processing_thread + "\"");
        if (logging.getInstance().perrReady()) {
            (logging.getInstance()).perr("cfs", "startCommonThreads",
                "ERROR:unable to start the " + tstart_processing_thread);
        }
        if (logging.getInstance().perrReady()) {
            (logging.getInstance()).perrStackTrace("cfs", "startCommonThreads",
                tstart_exception);
        }
    }

    // start the Data Manager data import Thread.
    try {
        tstart_processing_thread = "Data Manager Import Data Thread";
        if (cfsCfgMaster.current.isSlave()) {
            if (logging.getInstance().pmedReady()) {
                (logging.getInstance()).pmed("cfs", "startCommonThreads",
                    "DO NOT start " + tstart_processing_thread);
            }
        } else {
            // Unlike most workers, the data importer receives the shared ReportWriter rather than
            // the configuration master.
            ImportDataThread dataImporter = new ImportDataThread(realReportWriter);
            (new Thread(dataImporter)).start();
            if (logging.getInstance().pmedReady()) {
                (logging.getInstance()).pmed("cfs", "startCommonThreads",
                    "started " + tstart_processing_thread);
            }
        }
    } catch (Exception tstart_exception) {
        loggingEvent.systemError(
            "ERROR:unable to start the \"" + tstart_processing_thread + "\"");
        if (logging.getInstance().perrReady()) {
            (logging.getInstance()).perr("cfs", "startCommonThreads",
                "ERROR:unable to start the " + tstart_processing_thread);
        }
        if (logging.getInstance().perrReady()) {
            (logging.getInstance()).perrStackTrace("cfs", "startCommonThreads",
                tstart_exception);
        }
    }

    // start the delete logfiles Thread.
    try {
        tstart_processing_thread = "Delete Logfiles Thread";
        // This worker is controlled by the current configuration's delete-logfiles flag, not by
        // the node's slave status.
        if (!cfsCfgMaster.current.isDeleteLogfilesEnabled()) {
            if (logging.getInstance().pmedReady()) {
                (logging.getInstance()).pmed("cfs", "startCommonThreads",
                    "DO NOT start " + tstart_processing_thread);
            }
        } else {
            DeleteLogfilesThread deleteLogs = new DeleteLogfilesThread(realReportWriter);
            (new Thread(deleteLogs)).start();
            if (logging.getInstance().pmedReady()) {
                (logging.getInstance()).pmed("cfs", "startCommonThreads",
                    "started " + tstart_processing_thread);
            }
        }
    } catch (Exception tstart_exception) {
        loggingEvent.systemError(
            "ERROR:unable to start the \"" + tstart_processing_thread + "\"");
        if (logging.getInstance().perrReady()) {
            (logging.getInstance()).perr("cfs", "startCommonThreads",
                "ERROR:unable to start the " + tstart_processing_thread);
        }
        if (logging.getInstance().perrReady()) {
            (logging.getInstance()).perrStackTrace("cfs",
                "startCommonThreads", tstart_exception);
        }
    }

    // start the logfile/importdata sync Thread.
    try {
        tstart_processing_thread = "Logfile/Import Data Sync Thread";
             // The logfile and import-data sync thread starts on every node.
             LogfileImportSyncThread logsync = new LogfileImportSyncThread(ReportWriter.configMaster);
            (new Thread(logsync)).start();
        if (logging.getInstance().pmedReady()) {
            (logging.getInstance()).pmed("cfs", "startCommonThreads",
                "started " + tstart_processing_thread);
        }
    } catch (Exception tstart_exception) {
        loggingEvent.systemError(
            "ERROR:unable to start the \"" + tstart_processing_thread + "\"");
        if (logging.getInstance().perrReady()) {
            (logging.getInstance()).perr("cfs", "startCommonThreads",
                "ERROR:unable to start the " + tstart_processing_thread);
        }
        if (logging.getInstance().perrReady()) {
            (logging.getInstance()).perrStackTrace("cfs",
                "startCommonThreads", tstart_exception);
        }
    }




    // start the Jetty Web Server
    try {
        tstart_processing_thread = "Jetty Web Server";

        // The Jetty configuration is regenerated even when Jetty is disabled: the enabled flag is
        // passed as 1 or 0, and a product flag picks which of two names is passed.
        boolean jettyFileCreated = FileUtil.createJettyConfig(ReportWriter.configMaster.isJettyEnabled() ? 1 : 0, ReportWriter.configMaster.getJettyHost(), cfsCfgMaster.current.isCyblock() ? "cyblock" : "cf");

        File jettyXmlFile = new File(
            utilProductPaths.createRootPath("jetty" +
                utilProductPaths.getFileSeparator() + "etc" +
                    utilProductPaths.getFileSeparator() + "jetty.xml"));

        // Even if generation reported success, the server starts only when etc/jetty.xml exists
        // under the jetty folder of the root path; otherwise the error is logged to both logs.
        if (!jettyXmlFile.exists()) {
            String msg = "DO NOT start " + tstart_processing_thread + ". " +
                "File (" + jettyXmlFile.getCanonicalPath() + ") does not exist.";

            if (logging.getInstance().perrReady()) {
                (logging.getInstance()).perr("cfs",
                    "startCommonThreads", msg);
            }
            loggingEvent.systemError(msg);
            
        } else {   
            // A failed generation also blocks the start, even when an older jetty.xml is present.
            if (!jettyFileCreated) {
                String msg = "DO NOT start " + tstart_processing_thread + ". " +
                    "Errors realized attempting to create jetty configuration.";

                if (logging.getInstance().perrReady()) {
                    (logging.getInstance()).perr("cfs",
                        "startCommonThreads", msg);
                }
                loggingEvent.systemError("DO NOT start " + tstart_processing_thread + ". " +
                    "Errors attempting to create jetty configuration.");
            } else {
                org.mortbay.jetty.Server server = new org.mortbay.jetty.Server();
                FileInputStream jettyXmlStream = new FileInputStream(jettyXmlFile);
                XmlConfiguration xmlConfiguration;
                // The stream is closed in finally, so it is released even when parsing the XML
                // throws.
                try {
                    xmlConfiguration = new XmlConfiguration(jettyXmlStream);
                } finally {
                    jettyXmlStream.close();
                }
                // The server is configured from the parsed XML and then started on this thread.
                xmlConfiguration.configure(server);
                server.start();
                if (logging.getInstance().pmedReady()) {
                    (logging.getInstance()).pmed("cfs", 
                        "startCommonThreads", "started " + tstart_processing_thread);
                }
            } 
        }
    } catch (Throwable tstart_exception) {
        // This block catches Throwable rather than Exception, so even an Error raised while
        // loading or starting Jetty is logged instead of leaving startCommonThreads.
        loggingEvent.systemError("ERROR:unable to start the " +
        "\"" + tstart_processing_thread + "\"");
        if (logging.getInstance().perrReady()) {
            (logging.getInstance()).perr("cfs",
                "startCommonThreads", "ERROR:unable to start the " + tstart_processing_thread);
        }
        if (logging.getInstance().perrReady()) {
            (logging.getInstance()).perrStackTrace("cfs",
                "startCommonThreads", tstart_exception);
        }
    }

    // a secondary tells its primary that it has started
    if (array.getInstance().isSecondary()) {
        // Runs after every service above has been attempted; only a secondary queues the job that
        // announces its start.
        jobQueue.getInstance().enqueue(new SecondaryStartupJob(), false);
    }
}

  // Intentionally empty.
  public void startHooks(ReportWriter realReportWriter)
  {
  }



/*
 * loadConfiguration sets the baseline data.
 */

public void loadConfiguration() {
    // Replaces any existing configuration master with one built from the current root path and
    // file name.
    ReportWriter.configMaster = new ConfigMasterLoader(rootPath, cfs.configFileName);
    ReportWriter.configMaster.loadBaseline();
}
}
