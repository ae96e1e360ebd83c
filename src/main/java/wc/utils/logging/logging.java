/*
 * Manages the java.util.logging loggers used here: dated proxy, firewall and interface text files,
 * a remote transmitter for proxy records, an HTML event log, buffered rtm web and rtm protocol
 * loggers per session, and a profiler logger behind the pmin, pmed, pdebug, psap, perr and pproxy
 * calls. The file and event start methods fetch the named logger and refuse a second handler.
 * Otherwise they attach a handler, formatter and level and disable parent handlers. Their stop
 * methods set OFF, close and remove the handler and clear the field. The profiler's level decides
 * which ready checks pass, and code here tests them before logging.
 */
package wc.utils.logging;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import unnamed.ThreadUtil;
import unnamed.NetworkManager;
import unnamed.ProxyLogFormatter;
import unnamed.LoggingErrorManager;
import unnamed.RemoteTransmitterHandler;
import unnamed.LocalReceiverThread;
import unnamed.ProxyReceiverThread;
import unnamed.LogFile;
import unnamed.FileUtil;
import unnamed.RtmBufferHandler;
import unnamed.RtmWebFormatter;
import unnamed.RtmWebFilter;
import unnamed.SnifferFifo;
import unnamed.RtmFormatter;
import unnamed.RtmProtocolFilter;
import unnamed.ProxyProfilerFormatter;
import unnamed.ProxyProfilerFilter;
import unnamed.InterfaceLogFormatter;
import unnamed.LogFileHandler;
import unnamed.EventLogFormatter;
import unnamed.LogDateUtil;

import wc.cf.server.cfsCfgMaster;
import wc.utils.utilProductPaths;

/**
 * Singleton that controls all access to Java Util Logging.
 * <p/>
 * There is one proxy, firewall, interface, event and profiler logger, and one rtm web
 * and rtm protocol logger per session:
 *
 * <pre>
 *   wc.proxy
 *   wc.proxy.remote.transmit
 *   wc.firewall
 *   wc.interface
 *   wc.event
 *   wc.profiler
 *   wc.rtm.web + "." + sessionId
 *   wc.rtm.protocol + "." + sessionId
 * </pre>
 **/

public class logging {

    // utility data and methods
    private static final String CURRENT_CLASS_NAME = "logging";

    /**
     * singleton instance
     */
    private static final logging instance;

    static {
        // Built when the class is loaded, so the root logger's first handler is already gone
        // before any caller reaches getInstance.
        instance = new logging();
    }

    // Logger data
    private final LogManager loggerManager;

    // proxy specific
    private static final String TYPE_PROXY = "wc.proxy";
    /**
     * Guards proxyLogger in the start, stop, getProxy and isProxyLogging paths; addProxyLog reads
     * the field without it and tests for null instead.
     */
    private Object proxyLock = new Object();
    /**
     * Non-null from the moment startProxy fetches the named logger until stopProxy clears it; null
     * means local proxy logging is off.
     */
    private Logger proxyLogger = null;
    /**
     * Last directory passed to startProxy, reused by the no-argument start, restartProxy() and
     * rotateProxyLogfile; null until the first start with a path.
     */
    private String proxyDirectory = null;

    // firewall specific
    private static final String TYPE_FIREWALL = "wc.firewall";
    /**
     * Guards firewallLogger the same way proxyLock guards the proxy field; addFirewallLog reads
     * without it.
     */
    private Object firewallLock = new Object();
    private Logger firewallLogger = null;
    private String firewallDirectory = null;

    // profiler specific
    private static final String TYPE_PROFILER = "wc.profiler";
    /**
     * Target of every profiling call; while it is null every ready check returns false and the
     * profiling methods print to System.err instead.
     */
    private Logger profilerLogger = null;
    /**
     * File name given to addProfiler or startProxyProfiler; setProfilerMinimum and
     * setProfilerMedium reopen this same file through addProfiler.
     */
    private String profilerFilename = null;
    /**
     * Static counters of profiling messages that actually reached the profiler, raised only when
     * the matching ready check passed; getProfilingStatistics reports them and nothing here resets
     * them.
     */
    private static long pminCount = 0;
    private static long pmedCount = 0;
    private static long pdebugCount = 0;
    private static long psapCount = 0;
    private static long perrCount = 0;

    /**
     * Addresses handed to the proxy profiler's filter; startProxyProfiler replaces this field with
     * a fresh copy of its argument each time a handler is added.
     */
    public List<String> proxyProfilerFilterList = new ArrayList<String>();

    // rtm web specific
    private static final String TYPE_RTM_WEB = "wc.rtm.web";
    /**
     * Base wc.rtm.web logger, set by every addRtmWeb call; addRtmWebLog forwards records only once
     * it is non-null, and no method here sets it back to null.
     */
    private Logger rtmWebLogger = null;
    // session loggers are held here, since the log manager keeps only weak references
    private final Set<Logger> rtmWebSessionLoggers = new HashSet<Logger>();

    // rtm protocol specific
    private static final String TYPE_RTM_PROTOCOL = "wc.rtm.protocol";
    /**
     * Base wc.rtm.protocol logger with the same role for addRtmProtocolLog as rtmWebLogger has for
     * web records.
     */
    private Logger rtmProtocolLogger = null;
    private final Set<Logger> rtmProtocolSessionLoggers = new HashSet<Logger>();

    // proxy remote transmit
    private static final String TYPE_PROXY_REMOTE_TRANSMIT = "wc.proxy.remote.transmit";
    /**
     * Guards proxyRemoteTransmitLogger while handlers are added or removed; addProxyLog reads the
     * field without taking it.
     */
    private Object proxyRemoteTransmitLock = new Object();
    private Logger proxyRemoteTransmitLogger = null;
    /**
     * Receiver threads built from a serialized configuration; the stop methods terminate them only
     * when a start has assigned them, and the references are kept afterwards.
     */
    private ProxyReceiverThread proxyRemoteReceiverThread;
    private LocalReceiverThread protocolLocalReceiverThread;

    // file written by caterror and catStackTrace
    private static FileUtil fileUtil = new FileUtil();
    /**
     * Created by the first caterror call and then shared by every later caterror and catStackTrace
     * call for the life of the class.
     */
    private static LogFile caterrFileInfo = null;

    // event specific
    private static final String TYPE_EVENT = "wc.event";
    /**
     * Guards eventLogger for startEventLog, stopEventLog and getEvent; eventLog and eventError
     * reach the logger only through getEvent.
     */
    private Object eventLock = new Object();
    private Logger eventLogger = null;
    private String eventDirectory = null;

    // interface specific
    private static final String TYPE_INTERFACE = "wc.interface";
    /**
     * Guards interfaceLogger for start, stop, getInterface and isInterfaceLogging; addInterfaceLog
     * reads the field without it.
     */
    private Object interfaceLock = new Object();
    private Logger interfaceLogger = null;
    private String interfaceDirectory = null;

    // logging statistics
    private static long totalRemoteWeb = 0;
    private static long totalLocalWeb = 0;
    private static long totalLocalProtocol = 0;

    /**
     * return singleton.
     *
     * @return
     */
    public static logging getInstance() {
        return instance;
    }

    /**
     * constructor.
     */
    public logging() {
        super();
        // Must be assigned before removeGlobalHandler, which reaches the manager through
        // loggerManagerGet.
        loggerManager = LogManager.getLogManager();
        this.removeGlobalHandler();
    }

    /**
     * remove the first handler of the root logger.
     */
    private void removeGlobalHandler() {
        try {
            // Only the first handler of the root logger is removed and any further ones stay;
            // every logger configured here also turns parent handlers off, so its records do not
            // reach the root.
            final Logger globalLogger = loggerManagerGet().getLogger("");
            if (globalLogger != null) {
                final Handler handlers[] = globalLogger.getHandlers();
                if ((handlers != null) && (handlers.length > 0))
                    globalLogger.removeHandler(handlers[0]);
            }
        } catch (Exception e) {
            // The profiler does not exist yet during construction, so perr would only print
            // anyway; the trace goes straight to System.err.
            e.printStackTrace(System.err);
        }
    }

    /**
     * start.
     *
     * @see #startProxy(String, String)
     */
    public void startProxy() {
        // Uses the stored directory; before any start with a path it is null, and new
        // StringBuffer(null) then throws a NullPointerException before the try block is reached.
        startProxy(proxyDirectory);
    }

    /**
     * start.
     *
     * @param path
     * @see #startProxy(String, String)
     */
    public void startProxy(String path) {
        // The file is dated with today's compact date from LogDateUtil, the same source
        // rotateProxyLogfile's callers can use through getCurrentLogfileDate.
        startProxy(path, getCurrentLogfileDate());
    }

    /**
     * start local proxy logging to the dated proxy log file in proxyDirectory.
     *
     * @param proxyDirectory
     * @param logDate
     */
    public void startProxy(final String proxyDirectory, final String logDate) {

        // With directory d and logDate D the file is d, the platform separator, then proxyD.txt;
        // the path is built before the lock is taken.
        final StringBuffer fullpath = new StringBuffer(proxyDirectory).append(
                utilProductPaths.getFileSeparator()).append(
                getProxyLogfileName(logDate));

        // Stored even when the start later fails or is refused, so a following no-argument start,
        // restart or rotation reuses this directory.
        this.proxyDirectory = proxyDirectory;

        try {
            synchronized (proxyLock) {
                // The logger is fetched and stored before the handler check, so isProxyLogging
                // reports true even when the handler is refused or its creation throws.
                proxyLogger = Logger.getLogger(TYPE_PROXY);

                // addLogger returns false for a name already registered and that result is
                // ignored; the field keeps the logger strongly reachable either way.
                loggerManagerGet().addLogger(proxyLogger);

                final Handler handlers[] = getProxy().getHandlers();
                // Refuses a second handler: calling startProxy twice without stopProxy leaves the
                // first file open and only reports an error through perr.
                if (handlers.length > 0) {


                    if (getInstance().perrReady()) {
                        getInstance().perr(CURRENT_CLASS_NAME,
                                "startProxy",
                                "ERROR:there is already a handler assigned. cannot add another.");
                    }
                } else {


                    // check if the log file is new
                    final boolean isNewFile = ((FileUtil.fileExists(fullpath.toString())) ? false : true);

                    // The existence test must come before this constructor, which opens or creates
                    // the file in append mode; the formatter is told whether the file was absent
                    // beforehand.
                    final Handler ph = new FileHandler(fullpath.toString(), true);
                    ph.setFormatter(new ProxyLogFormatter(isNewFile, true));

                    // set a custom error manager
                    final LoggingErrorManager emanager = new LoggingErrorManager();
                    // Write and flush failures in this handler go to LoggingErrorManager rather
                    // than the handler's default error manager.
                    ph.setErrorManager(emanager);

                    final Logger logger = getProxy();
                    logger.addHandler(ph);
                    // INFO must be set again because stopProxy leaves the named logger at OFF, and
                    // a restart may get back that same registered instance.
                    logger.setLevel(Level.INFO);
                    // Keeps proxy lines out of any handlers still attached to the root logger.
                    logger.setUseParentHandlers(false);

                    if (pminReady())
                        pmin(CURRENT_CLASS_NAME,
                                "startProxy",
                                "Proxy local logging is turned ON(" + getProxyLogfileName(logDate) + ").");

                    // dump the logger configuration
                    toProfiler();

                }
            }
        } catch (Exception e) {
            // Any failure, such as a FileHandler that cannot open the path, is reported through
            // perr; proxyLogger stays assigned, so isProxyLogging still reports true.
            if (perrReady())
                perrStackTrace(CURRENT_CLASS_NAME,
                        "startProxy",
                        e);
        }

        // Runs after success, refusal and failure alike and zeroes all three throughput counters.
        resetStats();

    }


    /**
     * Closes the current dated file and opens the one for logDate in the stored directory; between
     * the two calls proxyLogger is null, so addProxyLog calls made in that window write nothing.
     */
    public void rotateProxyLogfile(final String logDate) {

        if (getInstance().pdebugReady())
            getInstance().pdebug(CURRENT_CLASS_NAME, "rotateProxyLogfile", "rotating proxy logfile");

        loggingEvent.system("rotating proxy log");

        stopProxy();

        startProxy(proxyDirectory, logDate);

    }

    /**
     * remove proxy log handler.
     */
    public void stopProxy() {

        if (pminReady())
            pmin(CURRENT_CLASS_NAME, "stopProxy", "Proxy local logging is being turned OFF.");

        synchronized (proxyLock) {
            // Calling stop when nothing was started only reports an error through perr.
            if (proxyLogger == null) {
                if (perrReady())
                    perr(CURRENT_CLASS_NAME,
                            "stopProxy",
                            "ERROR:proxyLogger is null");
            } else {
                // close and stop proxy logging
                Handler handlers[];

                // Setting OFF first makes the logger reject new records while its handlers are
                // flushed and closed.
                proxyLogger.setLevel(Level.OFF);

                handlers = getProxy().getHandlers();

                for (Handler h : handlers) {
                    // Only FileHandler instances are flushed, closed and removed; any other
                    // handler type stays attached to the named logger.
                    if (h instanceof FileHandler) {
                        ((FileHandler) h).flush();
                        ((FileHandler) h).close();
                        proxyLogger.removeHandler(h);
                    }
                }

                // isProxyLogging and addProxyLog test this field; the named logger itself stays
                // registered in the manager at level OFF.
                proxyLogger = null;

                toProfiler();
            }
        }

    }

    /**
     * Restarts in the stored directory, with the same null-directory behaviour as startProxy().
     */
    public void restartProxy() {
        restartProxy(proxyDirectory);
    }

    /**
     * stop proxy logging and start it again.
     *
     * @param path
     *
     */
    public void restartProxy(final String path) {

        // stop the proxy
        stopProxy();

        // Waits one second between closing the old handler and opening the file dated today.
        ThreadUtil.sleep(1000L);

        // start another proxy
        startProxy(path);

    }

    // log a record to the local proxy log and to the remote transmitter
    public void addProxyLog(LogRecord lr) {

        try {

            // Local and remote delivery sit in separate try blocks so a failure in one does not
            // stop the other; a null record is skipped by both.
            if ((proxyLogger != null) && (lr != null)) {
                proxyLogger.log(lr);
                // Counted whenever log returns, whether or not the record's level passed the
                // logger's INFO setting.
                totalLocalWeb++;
            }

        } catch (Exception e) {

            if (getInstance().perrReady())
                getInstance().perrStackTrace(CURRENT_CLASS_NAME, "addProxyLog:1", e);

        }

        try {

            // The same record also goes to the remote transmitter when one is started; that
            // delivery is counted separately in totalRemoteWeb.
            if ((proxyRemoteTransmitLogger != null) && (lr != null)) {
                proxyRemoteTransmitLogger.log(lr);
                totalRemoteWeb++;
            }

        } catch (Exception e) {

            if (getInstance().perrReady())
                getInstance().perrStackTrace(CURRENT_CLASS_NAME, "addProxyLog:1", e);

        }

    }

    public void addProxyLog(StringBuffer sb) {
        // A null buffer throws here, before any logger is touched.
        addProxyLog(sb.toString());
    }

    /**
     * add log entry.
     *
     * @param s
     */
    public void addProxyLog(String s) {
        // Reads the field once so a concurrent stopProxy cannot clear it between the null test and
        // the call.
        final Logger logger = proxyLogger;
        if (logger != null) {
            // The string becomes an INFO record, which passes the level set by startProxy.
            logger.log(Level.INFO, s);
            totalLocalWeb++;
        }
    }


    public void startProxyRemoteReceiverThread(String configurationSerialized) {
        try {

            // Each call builds and starts a new thread and replaces the stored reference;
            // construction or start failures go to perrStackTrace.
            proxyRemoteReceiverThread = new ProxyReceiverThread(configurationSerialized);
            proxyRemoteReceiverThread.start();

            if (getInstance().pdebugReady()) {
                getInstance().pdebug(CURRENT_CLASS_NAME,
                        "startProxyRemoteReceiverThread",
                        "started Local Proxy Logging Remote Receiver Thread");
            }

        } catch (Exception e) {
            if (perrReady())
                perrStackTrace(CURRENT_CLASS_NAME, "startProxyRemoteReceiverThread", e);
        }
    }

    public void stopProxyRemoteReceiverThread() {

        try {
            // Does nothing when no thread was ever started; the pdebug message below is written
            // either way.
            if (proxyRemoteReceiverThread != null)
                proxyRemoteReceiverThread.terminate();
        } catch (Exception e) {
            if (perrReady())
                perrStackTrace(CURRENT_CLASS_NAME, "stopProxyRemoteReceiverThread", e);
        }

        if (pdebugReady())
            pdebug(CURRENT_CLASS_NAME,
                    "stopProxyRemoteReceiverThread",
                    "stopped Local Proxy Logging Remote Receiver Thread");
    }

    /**
     * start remote transmission of proxy logs on the default ports.
     *
     * @param transmitAddress
     * @param receiverAddress
     */
    public void startProxyRemoteTransmitter(String transmitAddress, String receiverAddress) {
        startProxyRemoteTransmitter(transmitAddress, 7981, receiverAddress, 7980);
    }

    /**
     * start remote transmission of proxy logs.
     *
     * @param transmitAddress
     * @param transmitPort
     * @param receiverAddress
     * @param receiverPort
     */
    public void startProxyRemoteTransmitter(String transmitAddress, int transmitPort, String receiverAddress, int receiverPort) {

        if (pminReady())
            pmin(CURRENT_CLASS_NAME, "startProxyRemoteTransmitter", "Proxy logging remote transmission being turned ON.");

        Handler ph = null;

        try {
            synchronized (proxyRemoteTransmitLock) {
                // This start has no existing-handler check, so each call adds one more
                // RemoteTransmitterHandler; stopProxyRemoteTransmitter removes all of them at
                // once.
                proxyRemoteTransmitLogger = Logger.getLogger(TYPE_PROXY_REMOTE_TRANSMIT);

                loggerManagerGet().addLogger(proxyRemoteTransmitLogger);

                ph = new RemoteTransmitterHandler(transmitAddress, transmitPort, receiverAddress, receiverPort);
                // Both formatter flags are false here, while the local proxy file passes its
                // new-file state and true.
                ph.setFormatter(new ProxyLogFormatter(false, false));

                proxyRemoteTransmitLogger.addHandler(ph);
                proxyRemoteTransmitLogger.setLevel(Level.INFO);
                // Records sent remotely do not also reach the root logger's handlers.
                proxyRemoteTransmitLogger.setUseParentHandlers(false);

                // dump the logger configuration
                toProfiler();
            }
        } catch (Exception e) {

            if (perrReady())
                perrStackTrace(CURRENT_CLASS_NAME, "startProxyRemoteTransmitter", e);

        }

    }


    public void stopProxyRemoteTransmitter() {

        if (pminReady())
            pmin(CURRENT_CLASS_NAME, "stopProxyRemoteTransmitter", "Proxy logging remote transmission being turned OFF.");

        try {

            synchronized (proxyRemoteTransmitLock) {

                if (proxyRemoteTransmitLogger != null) {

                    // close and stop remote transmission
                    Handler handlers[];

                    // OFF first stops addProxyLog records from reaching handlers that are about to
                    // close.
                    proxyRemoteTransmitLogger.setLevel(Level.OFF);

                    handlers = proxyRemoteTransmitLogger.getHandlers();

                    for (Handler h : handlers) {
                        // Only RemoteTransmitterHandler instances are flushed, closed and removed.
                        if (h instanceof RemoteTransmitterHandler) {
                            ((RemoteTransmitterHandler) h).flush();
                            ((RemoteTransmitterHandler) h).close();
                            proxyRemoteTransmitLogger.removeHandler(h);
                        }
                    }

                    // Clearing the field ends forwarding in addProxyLog; it is cleared even when
                    // no handler was found.
                    proxyRemoteTransmitLogger = null;

                    toProfiler();

                }

            }

        } catch (Exception e) {

            if (perrReady())
                perrStackTrace(CURRENT_CLASS_NAME, "stopProxyRemoteTransmitter", e);

        }


    }


    public void startProtocolLocalReceiverThread(String configurationSerialized) {
        try {

            // Same pattern as the proxy receiver: built from the serialized configuration, started
            // at once, and any exception goes to perrStackTrace.
            protocolLocalReceiverThread = new LocalReceiverThread(configurationSerialized);
            protocolLocalReceiverThread.start();

            if (getInstance().pdebugReady()) {
                getInstance().pdebug(CURRENT_CLASS_NAME,
                        "startProtocolLocalReceiverThread",
                        "started Local Proxy Logging Remote Receiver Thread");
            }

        } catch (Exception e) {
            if (perrReady())
                perrStackTrace(CURRENT_CLASS_NAME, "startProtocolLocalReceiverThread", e);
        }
    }

    public void stopProtocolLocalReceiverThread() {

        try {
            // Does nothing when the thread was never started; terminate failures are reported
            // through perr.
            if (protocolLocalReceiverThread != null)
                protocolLocalReceiverThread.terminate();
        } catch (Exception e) {
            if (perrReady())
                perrStackTrace(CURRENT_CLASS_NAME, "stopProtocolLocalReceiverThread", e);
        }

        if (pdebugReady())
            pdebug(CURRENT_CLASS_NAME,
                    "stopProtocolLocalReceiverThread",
                    "stopped Local Proxy Logging Remote Receiver Thread");
    }


    /**
     * start firewall logging in the last used firewall directory.
     */
    public void startFirewall() {
        // Uses the stored directory; before any start with a path it is null and the path building
        // in the two-argument form throws.
        startFirewall(firewallDirectory);
    }

    public void startFirewall(String path) {
        startFirewall(path, getCurrentLogfileDate());
    }

    /**
     * start local firewall logging to the dated firewall log file in firewallDirectory.
     *
     * @param firewallDirectory
     * @param logDate
     */
    public void startFirewall(final String firewallDirectory, final String logDate) {

        // With directory d and logDate D the file is d, the platform separator, then
        // firewallD.txt.
        final StringBuffer fullpath = new StringBuffer(firewallDirectory).append(
                utilProductPaths.getFileSeparator()).append(
                getFirewallLogfileName(logDate));

        // Stored even when the start fails, for later no-argument starts, restarts and rotations.
        this.firewallDirectory = firewallDirectory;

        try {
            synchronized (firewallLock) {
                // Assigned before the handler check, so isFirewallLogging is true even when the
                // handler is refused or fails to open.
                firewallLogger = Logger.getLogger(TYPE_FIREWALL);

                loggerManagerGet().addLogger(firewallLogger);

                final Handler handlers[] = getFirewall().getHandlers();
                // A second start without stopFirewall leaves the first handler in place and only
                // reports an error.
                if (handlers.length > 0) {


                    if (getInstance().perrReady()) {
                        getInstance().perr(CURRENT_CLASS_NAME,
                                "startFirewall",
                                "ERROR:there is already a handler assigned. cannot add another.");
                    }
                } else {

                    // check if the log file is new
                    boolean isNewFile = ((FileUtil.fileExists(fullpath.toString())) ? false : true);

                    // Opened in append mode after the existence test; unlike the proxy file, no
                    // LoggingErrorManager is installed and the formatter's second flag is false.
                    Handler ph = new FileHandler(fullpath.toString(), true);
                    ph.setFormatter(new ProxyLogFormatter(isNewFile, false));

                    Logger logger = getFirewall();
                    logger.addHandler(ph);
                    logger.setLevel(Level.INFO);
                    // Firewall lines do not reach the root logger's handlers.
                    logger.setUseParentHandlers(false);

                    if (pminReady())
                        pmin(CURRENT_CLASS_NAME,
                                "startFirewall",
                                "Firewall local logging is turned ON(" + getFirewallLogfileName(logDate) + ").");

                    // dump the logger configuration
                    toProfiler();
                }

            }
        } catch (Exception e) {

            if (perrReady())
                perrStackTrace(CURRENT_CLASS_NAME,
                        "startFirewall",
                        e);

        }

        // Clears all three counters, the proxy ones included.
        resetStats();

    }

    /**
     * Same stop-then-start sequence as the proxy rotation, keeping firewallDirectory and taking
     * the new date.
     */
    public void rotateFirewallLogfile(final String logDate) {

        if (getInstance().pdebugReady())
            getInstance().pdebug(CURRENT_CLASS_NAME, "rotateFirewallLogfile", "rotating protocol logfile");

        loggingEvent.system("rotating protocol log");

        stopFirewall();

        startFirewall(firewallDirectory, logDate);

    }


    /**
     * remove firewall log handler.
     */
    public void stopFirewall() {

        if (pminReady())
            pmin(CURRENT_CLASS_NAME, "stopFirewall", "Firewall local logging is being turned OFF.");

        synchronized (firewallLock) {
            // Stopping when nothing was started only reports an error.
            if (firewallLogger == null) {
                if (perrReady())
                    perr(CURRENT_CLASS_NAME, "stopFirewall", "ERROR:firewallLogger is null");
            } else {
                // close and stop firewall logging
                Handler handlers[];

                // OFF before closing, as in stopProxy.
                firewallLogger.setLevel(Level.OFF);

                handlers = getFirewall().getHandlers();

                for (Handler h : handlers) {
                    // Only FileHandler instances are closed and removed from the firewall logger.
                    if (h instanceof FileHandler) {
                        ((FileHandler) h).flush();
                        ((FileHandler) h).close();
                        firewallLogger.removeHandler(h);
                    }
                }

                // isFirewallLogging and addFirewallLog test this field; the named logger stays
                // registered at OFF.
                firewallLogger = null;

                toProfiler();
            }
        }
    }

    public void restartFirewall() {
        restartFirewall(firewallDirectory);
    }

    /**
     * stop firewall logging and start it again.
     *
     * @param path
     *
     */
    public void restartFirewall(final String path) {

        // stop the firewall
        stopFirewall();

        // One-second pause between closing the old file and opening today's.
        ThreadUtil.sleep(1000L);

        // start another firewall
        startFirewall(path);

    }

    public void addFirewallLog(StringBuffer sb) {
        addFirewallLog(sb.toString());
    }

    /**
     * add log entry.
     *
     * @param s
     */
    public void addFirewallLog(String s) {
        // Single read of the field so a concurrent stop cannot clear it between test and use.
        final Logger logger = firewallLogger;
        if (logger != null) {
            logger.log(Level.INFO, s);
            // Firewall lines are counted in totalLocalProtocol.
            totalLocalProtocol++;
        }
    }

    /**
     * add the profiler file handler, level OFF.
     */
    public void addProfiler(String filename) {

        // Stored before anything else so setProfilerMinimum and setProfilerMedium can reopen the
        // same file later.
        profilerFilename = filename;

        profilerLogger = Logger.getLogger(TYPE_PROFILER);

        loggerManagerGet().addLogger(profilerLogger);

        try {
            final Handler handlers[] = getProfiler().getHandlers();
            // Refuses a second handler; setProfilerMinimum and setProfilerMedium call
            // resetProfiler first so this check passes.
            if (handlers.length > 0) {


                if (getInstance().perrReady()) {
                    getInstance().perr(CURRENT_CLASS_NAME,
                            "addProfiler",
                            "ERROR:there is already a handler assigned. cannot add another.");
                }
            } else {

                // append false truncates the file each time a handler is opened, so every profiler
                // restart begins with an empty file.
                Handler ph = new FileHandler(profilerFilename, false);
                ph.setFormatter(new ProxyProfilerFormatter());

                Logger logger = getProfiler();
                logger.addHandler(ph);
                // OFF makes every ready check false; a later setProfilerMinimum, setProfilerMedium
                // or startProxyProfiler sets the working level.
                logger.setLevel(Level.OFF);
                logger.setUseParentHandlers(false);

                // dump the logger configuration
                toProfiler();
            }

        } catch (Exception e) {

            if (perrReady())
                perrStackTrace(CURRENT_CLASS_NAME,
                        "addProfiler",
                        e);

        }


    }


    public void setProfilerMinimum() {

        // addProfiler must have run once, since the reset and re-add below rely on the stored
        // logger and file name.
        if (profilerLogger == null) {
            if (perrReady())
                perr(CURRENT_CLASS_NAME, "setProfilerMinimum", "ERROR:profilerLogger is null");
        } else {

            // Remove before re-adding: addProfiler refuses while a handler is attached, and
            // reopening truncates the file.
            resetProfiler();
            addProfiler(profilerFilename);

            // CONFIG is 700: pminReady, perrReady and pdebugReady test CONFIG and turn true, while
            // pmedReady and psapReady test FINE (500) and pproxyReady tests FINER (400), so those
            // stay false.
            profilerLogger.setLevel(pminLevelGet());

            if (pminReady())
                pmin(CURRENT_CLASS_NAME, "setProfilerMinimum", "The current profiling is pmin(minimum).");

            dumpReadyLevels();
        }

    }

    public void setProfilerMedium() {

        if (profilerLogger == null) {
            if (perrReady())
                perr(CURRENT_CLASS_NAME, "setProfilerMedium", "ERROR:profilerLogger is null");
        } else {
            resetProfiler();
            addProfiler(profilerFilename);

            // FINE is 500, so checks on CONFIG and on FINE pass; every ready check except
            // pproxyReady, which tests FINER (400), becomes true.
            profilerLogger.setLevel(pmedLevelGet());

            if (pmedReady())
                pmed(CURRENT_CLASS_NAME, "setProfilerMedium", "The current profiling is pmed(medium)");

            dumpReadyLevels();
        }

    }

    public void resetProfiler() {

        // Logged before the level drops to OFF, while pmin can still pass.
        if (pminReady())
            pmin(CURRENT_CLASS_NAME, "resetProfiler", "Profiling is being turned OFF.");

        if (profilerLogger == null) {
            if (perrReady())
                perr(CURRENT_CLASS_NAME, "resetProfiler", "ERROR:profilerLogger is null");
        } else {
            // With OFF every ready check turns false, so profiling calls made after this point
            // print to System.err.
            profilerLogger.setLevel(Level.OFF);

            final Logger logger = getProfiler();
            final Handler handlers[] = logger.getHandlers();

            // Each handler is cast to FileHandler; addProfiler and startProxyProfiler only ever
            // attach FileHandler instances to this logger.
            for (Handler h : handlers) {
                ((FileHandler) h).flush();
                ((FileHandler) h).close();
                profilerLogger.removeHandler(h);
            }

        }

    }


    /**
     * add a filtered rtm web logger for the session.
     */
    public void addRtmWeb(final loggingRtmFilterData filterData,
                          final String sessionId,
                          final int capacity) {

        try {

            // The base logger is shared by all sessions and gets no handler; assigning it on every
            // call is what enables addRtmWebLog.
            rtmWebLogger = Logger.getLogger(TYPE_RTM_WEB);
            rtmWebLogger.setUseParentHandlers(false);

            // add both base and session logger to the log manager
            loggerManagerGet().addLogger(rtmWebLogger);
            // Session s1 gets the child name wc.rtm.web.s1; holding it in the set keeps it
            // registered while the session lives.
            final Logger sessionLogger = Logger.getLogger(TYPE_RTM_WEB + "." + sessionId);
            synchronized (rtmWebSessionLoggers) {
                rtmWebSessionLoggers.add(sessionLogger);
            }
            loggerManagerGet().addLogger(sessionLogger);

            // Looks the logger up by name again; it is the session logger just registered.
            Logger logger = getRtmWeb(sessionId);
            // Level and parent settings are applied before the handler check, so calling again for
            // a live session also resumes it.
            logger.setLevel(Level.INFO);
            logger.setUseParentHandlers(false);

            Handler handlers[] = logger.getHandlers();
            // A session that already has a handler keeps its old buffer and filter; the new
            // filterData and capacity are ignored.
            if (handlers.length > 0) {


                if (getInstance().perrReady()) {
                    getInstance().perr(CURRENT_CLASS_NAME,
                            "addRtmWeb",
                            "ERROR:there is already a handler assigned. cannot add another.");
                }
            } else {

                // The buffer handler is built with the given capacity and gets a filter built from
                // this session's filterData.
                Handler ph = new RtmBufferHandler(capacity);
                ph.setFormatter(new RtmWebFormatter());
                ph.setFilter(new RtmWebFilter(filterData));


                logger.addHandler(ph);

                // dump the logger configuration
                toProfiler();

            }

        } catch (Exception e) {

            if (perrReady())
                perrStackTrace(CURRENT_CLASS_NAME,
                        "addRtmWeb",
                        e);

        }

    }

    /**
     * resume rtm web collecting for the session.
     */
    public void resumeRtmWeb(final String sessionId) {

        try {
            // This local hides the base field; null means no logger of the session name is
            // registered.
            final Logger rtmWebLogger = getRtmWeb(sessionId);


            if (rtmWebLogger == null) {
                if (perrReady())
                    perr(CURRENT_CLASS_NAME, "resumeRtmWeb", "ERROR:rtmWebLogger for sessionId(" + sessionId + ") is null");
            } else {
                // INFO lets forwarded records through again; the handler and its buffered records
                // were kept while paused.
                rtmWebLogger.setLevel(Level.INFO);

            }


        } catch (Exception e) {

            if (perrReady())
                perrStackTrace(CURRENT_CLASS_NAME,
                        "resumeRtmWeb",
                        e);

        }
    }

    public void pauseRtmWeb(final String sessionId) {

        try {

            final Logger rtmWebLogger = getRtmWeb(sessionId);


            if (rtmWebLogger == null) {
                if (perrReady())
                    perr(CURRENT_CLASS_NAME, "pauseRtmWeb", "ERROR:rtmWebLogger for sessionId(" + sessionId + ") is null");
            } else {
                // OFF makes the session logger reject records forwarded by addRtmWebLog until
                // resumeRtmWeb; the handler and its buffer stay.
                rtmWebLogger.setLevel(Level.OFF);

            }


        } catch (Exception e) {

            if (perrReady())
                perrStackTrace(CURRENT_CLASS_NAME,
                        "pauseRtmWeb",
                        e);

        }
    }


    public void removeRtmWeb(final String sessionId) {

        try {
            // This local hides the base field, so the base logger stays set after the last session
            // is removed.
            Logger rtmWebLogger = getRtmWeb(sessionId);

            if (rtmWebLogger != null) {

                // Setting OFF and removing the handler leave the session logger registered until
                // it is collected. Until then getAllRtmWeb still returns it, and its log drops
                // every record.
                rtmWebLogger.setLevel(Level.OFF);

                for (Handler handler : rtmWebLogger.getHandlers()) {
                    if (handler instanceof RtmBufferHandler) {
                        ((RtmBufferHandler) handler).flush();
                        ((RtmBufferHandler) handler).close();
                        rtmWebLogger.removeHandler(handler);
                    }
                }

                synchronized (rtmWebSessionLoggers) {
                    // Drops the only strong reference held here, leaving the manager's weak one.
                    rtmWebSessionLoggers.remove(rtmWebLogger);
                }

                // Clears only the local variable; the base field is untouched.
                rtmWebLogger = null;

                toProfiler();
            }

        } catch (Exception e) {

            if (perrReady())
                perrStackTrace(CURRENT_CLASS_NAME,
                        "removeRtmWeb",
                        e);

        }

    }

    // pass the record to every rtm web session logger
    public void addRtmWebLog(LogRecord lr) {

        // The base field acts as a switch: before any addRtmWeb, records are dropped without
        // scanning logger names.
        if (rtmWebLogger != null) {
            // Every record triggers a fresh scan of all logger names in the manager.
            final ArrayList<Logger> loggersRtm = getAllRtmWeb();
            for (Logger logger : loggersRtm) {
                // Each session logger applies its own level and its handler's filter, so one
                // record may be buffered by several sessions.
                logger.log(lr);
            }
        }

    }

    private ArrayList<Logger> getAllRtmWeb() {

        final ArrayList<Logger> loggersRtm = new ArrayList<Logger>();

        final Enumeration loggerNames = loggerManagerGet().getLoggerNames();
        while (loggerNames.hasMoreElements()) {
            final String name = (String) loggerNames.nextElement();
            // The test is a prefix match that excludes the base name itself. Loggers of removed
            // sessions stay registered until collected and are included until then, so
            // hasRtmWebActive counts them too.
            if (name.startsWith(TYPE_RTM_WEB) && !name.equals(TYPE_RTM_WEB)) {
                loggersRtm.add(loggerManagerGet().getLogger(name));
            }
        }

        return loggersRtm;

    }


    public StringBuffer pushRtmWeb(final String sessionId) {

        final StringBuffer sb = new StringBuffer();

        // A local lookup by session name; null for an unknown session.
        Logger rtmWebLogger = getRtmWeb(sessionId);

        if (rtmWebLogger == null) {
            if (perrReady())
                perr(CURRENT_CLASS_NAME, "pushRtmWeb", "ERROR:rtmWebLogger for sessionId(" + sessionId + ") is null");
        } else {
            for (Handler handler : rtmWebLogger.getHandlers()) {
                if ((handler instanceof RtmBufferHandler) && (handler != null)) {
                    RtmBufferHandler rth = (RtmBufferHandler) handler;

                    // append the pending records to the handler buffer
                    rth.appendRecords();

                    // Nothing is appended when the buffer is empty, so an idle session yields an
                    // empty StringBuffer, as does an unknown session.
                    if (rth.hasBuffered()) {
                        // The cast relies on addRtmWeb installing an RtmWebFormatter with every
                        // RtmBufferHandler.
                        RtmWebFormatter formatter = (RtmWebFormatter) handler.getFormatter();

                        // add formatter header
                        sb.append(formatter.getHeader());

                        // add label
                        sb.append(formatter.getLabel());

                        //append drained buffer
                        sb.append(rth.drainBuffer().toString());

                        // add formatter footer
                        sb.append(formatter.getFooter());

                        // reset counter
                        formatter.resetCounter();

                    }

                }

            }
        }

        // For each buffer handler with records, the result holds header, label, drained records
        // and footer, in that order.
        return sb;

    }


    /**
     * add a filtered rtm protocol logger for the session and enable udp transmission of protocol data.
     */
    public void addRtmProtocol(loggingRtmProtocolFilterData filterData,
                               final String sessionId,
                               final int capacity) {

        try {

            // Same base and session layout as addRtmWeb, under the wc.rtm.protocol prefix.
            rtmProtocolLogger = Logger.getLogger(TYPE_RTM_PROTOCOL);
            rtmProtocolLogger.setUseParentHandlers(false);

            // add both base and session logger to the log manager
            loggerManagerGet().addLogger(rtmProtocolLogger);
            final Logger sessionLogger = Logger.getLogger(TYPE_RTM_PROTOCOL + "." + sessionId);
            synchronized (rtmProtocolSessionLoggers) {
                rtmProtocolSessionLoggers.add(sessionLogger);
            }
            loggerManagerGet().addLogger(sessionLogger);

            final Logger logger = getRtmProtocol(sessionId);
            logger.setLevel(Level.INFO);
            logger.setUseParentHandlers(false);

            final Handler handlers[] = logger.getHandlers();

            // As with web sessions, an existing handler keeps its filter and capacity;
            // transmission is switched on only when a new handler is added.
            if (handlers.length > 0) {


                if (getInstance().perrReady()) {
                    getInstance().perr(CURRENT_CLASS_NAME,
                            "addRtmProtocol",
                            "ERROR:there is already a handler assigned. cannot add another.");
                }
            } else {

                loggingEvent.system("there are active protocol rtm's. have protocol manager start udp transmission of protocol data.");

                // Every session added with a new handler turns protocol transmission on.
                // removeRtmProtocol turns it off only when no session holds an RtmBufferHandler
                // any more.
                SnifferFifo.setRtmEnabled(true);

                // The buffer handler gets the given capacity, an RtmFormatter and a filter from
                // this session's protocol filter data.
                final Handler ph = new RtmBufferHandler(capacity);
                ph.setFormatter(new RtmFormatter());
                ph.setFilter(new RtmProtocolFilter(filterData));


                logger.addHandler(ph);

                // dump the logger configuration
                toProfiler();

            }

        } catch (Exception e) {

            if (perrReady())
                perrStackTrace(CURRENT_CLASS_NAME,
                        "addRtmProtocol",
                        e);

        }

        // write changes to disk
        if (cfsCfgMaster.instance.isSnifferEnabled()) {
            try {

                // Runs whether the add succeeded or not: the sniffer writes its file for the
                // bridge when the network is bridged, otherwise for the lan, with the
                // configuration value, or NOT_SET when its id is -1 or it is unset; failures are
                // ignored.
                NetworkManager.getInstance().getNetwork().snifferGet().writeFile(NetworkManager.getInstance().getNetwork().snifferFileGet(),
                        NetworkManager.getInstance().getNetwork().isBridged() ? NetworkManager.getInstance().getNetwork().bridgeGet() : NetworkManager.getInstance().getNetwork().lanGet(),
                        ((NetworkManager.getInstance().getCfgMaster().idGet() == -1) || !NetworkManager.getInstance().getCfgMaster().isSet())
                                ? "NOT_SET" : NetworkManager.getInstance().getCfgMaster().valueGet());

            } catch (Exception e) {
                // ignored
            }
        }


    }

    /**
     * resume rtm protocol collecting for the session.
     */
    public void resumeRtmProtocol(final String sessionId) {

        try {
            // This local hides the base field; null means no logger of that session name is
            // registered.
            final Logger rtmProtocolLogger = getRtmProtocol(sessionId);


            if (rtmProtocolLogger == null) {
                if (perrReady())
                    perr(CURRENT_CLASS_NAME, "resumeRtmProtocol", "ERROR:rtmProtocolLogger for sessionId(" + sessionId + ") is null");
            } else {
                // INFO lets forwarded records through again.
                rtmProtocolLogger.setLevel(Level.INFO);
            }


        } catch (Exception e) {

            if (perrReady())
                perrStackTrace(CURRENT_CLASS_NAME,
                        "resumeRtmProtocol",
                        e);

        }
    }

    public void pauseRtmProtocol(final String sessionId) {

        try {

            final Logger rtmProtocolLogger = getRtmProtocol(sessionId);


            if (rtmProtocolLogger == null) {
                if (perrReady())
                    perr(CURRENT_CLASS_NAME, "pauseRtmProtocol", "ERROR:rtmProtocolLogger for sessionId(" + sessionId + ") is null");
            } else {
                // OFF drops forwarded protocol records for this session; the handler stays, so the
                // session still counts in hasRtmProtocolActive.
                rtmProtocolLogger.setLevel(Level.OFF);

            }


        } catch (Exception e) {

            if (perrReady())
                perrStackTrace(CURRENT_CLASS_NAME,
                        "pauseRtmProtocol",
                        e);

        }
    }


    public void removeRtmProtocol(final String sessionId) {

        try {
            // This local hides the base field, which stays set after removals.
            Logger rtmProtocolLogger = getRtmProtocol(sessionId);

            if (rtmProtocolLogger != null) {

                // OFF before closing, so forwarded records stop reaching the buffer being closed.
                rtmProtocolLogger.setLevel(Level.OFF);

                for (Handler handler : rtmProtocolLogger.getHandlers()) {
                    if (handler instanceof RtmBufferHandler) {
                        ((RtmBufferHandler) handler).flush();
                        ((RtmBufferHandler) handler).close();
                        rtmProtocolLogger.removeHandler(handler);
                    }
                }

                // Drops the strong reference held here, leaving the manager's weak one.
                synchronized (rtmProtocolSessionLoggers) {
                    rtmProtocolSessionLoggers.remove(rtmProtocolLogger);
                }

                rtmProtocolLogger = null;

                toProfiler();

            }

            // are there still active rtm.protocol sessions
            if (!hasRtmProtocolActive()) {

                // getAllRtmProtocol counts only session loggers that still hold an
                // RtmBufferHandler, so the session just removed no longer counts here.
                loggingEvent.system("there are no active protocol rtm's. have protocol manager stop udp transmission of protocol data.");

                // The check runs even when no logger was found for sessionId, so removing an
                // unknown session still turns transmission off if no session holds a handler.
                SnifferFifo.setRtmEnabled(false);
            }


        } catch (Exception e) {

            if (perrReady())
                perrStackTrace(CURRENT_CLASS_NAME,
                        "removeRtmProtocol",
                        e);

        }

        // write changes to disk
        if (cfsCfgMaster.instance.isSnifferEnabled()) {
            try {

                // Same sniffer file write as in addRtmProtocol, done after every removal attempt.
                NetworkManager.getInstance().getNetwork().snifferGet().writeFile(NetworkManager.getInstance().getNetwork().snifferFileGet(),
                        NetworkManager.getInstance().getNetwork().isBridged() ? NetworkManager.getInstance().getNetwork().bridgeGet() : NetworkManager.getInstance().getNetwork().lanGet(),
                        ((NetworkManager.getInstance().getCfgMaster().idGet() == -1) || !NetworkManager.getInstance().getCfgMaster().isSet())
                                ? "NOT_SET" : NetworkManager.getInstance().getCfgMaster().valueGet());

            } catch (Exception e) {
                // ignored
            }
        }

    }

    // pass the record to every rtm protocol session logger with an rtm protocol handler
    public void addRtmProtocolLog(LogRecord lr) {

        // Tests the base field, which stays set after removals, then rescans the logger names for
        // every record.
        if (rtmProtocolLogger != null) {
            final ArrayList<Logger> loggersRtm = getAllRtmProtocol();
            for (Logger logger : loggersRtm) {
                logger.log(lr);
            }
        }

    }

    private ArrayList<Logger> getAllRtmProtocol() {

        final ArrayList<Logger> loggersRtm = new ArrayList<Logger>();

        try {

            final Enumeration loggerNames = loggerManagerGet().getLoggerNames();
            while (loggerNames.hasMoreElements()) {
                final String name = (String) loggerNames.nextElement();

                // Unlike the web list, a session logger qualifies only while it holds an
                // RtmBufferHandler, so removed sessions are left out.
                if (name.startsWith(TYPE_RTM_PROTOCOL) && !name.equals(TYPE_RTM_PROTOCOL)) {

                    // A logger collected after its name was enumerated makes the inner lookup
                    // return null; the resulting exception ends the scan and the list gathered so
                    // far is returned.
                    final Logger logger = loggerManagerGet().getLogger(loggerManagerGet().getLogger(name).getName());

                    if ((logger != null)) {
                        final Handler handlers[] = logger.getHandlers();
                        for (Handler handler : handlers) {

                            if ((handler instanceof RtmBufferHandler)) {
                                // add this active rtm
                                loggersRtm.add(loggerManagerGet().getLogger(name));
                            }

                        }
                    }

                }
            }

        } catch (Exception e) {
            if (perrReady())
                perrStackTrace(CURRENT_CLASS_NAME,
                        "getAllRtmProtocol",
                        e);
        }

        return loggersRtm;

    }

    public StringBuffer pushRtmProtocol(final String sessionId) {

        final StringBuffer sb = new StringBuffer();

        // Lookup by session name; null for an unknown session.
        final Logger rtmProtocolLogger = getRtmProtocol(sessionId);


        if (rtmProtocolLogger == null) {
            if (perrReady())
                perr(CURRENT_CLASS_NAME, "pushRtmProtocol", "ERROR:rtmProtocolLogger for sessionId(" + sessionId + ") is null");
        } else {
            for (Handler handler : rtmProtocolLogger.getHandlers()) {
                if ((handler instanceof RtmBufferHandler) && (handler != null)) {
                    final RtmBufferHandler rth = (RtmBufferHandler) handler;

                    // append the pending records to the handler buffer
                    rth.appendRecords();

                    // An empty buffer adds nothing, so the caller gets an empty StringBuffer.
                    if (rth.hasBuffered()) {
                        // The cast relies on addRtmProtocol pairing every RtmBufferHandler with an
                        // RtmFormatter.
                        final RtmFormatter formatter = (RtmFormatter) handler.getFormatter();

                        // add formatter header
                        sb.append(formatter.getHeader());

                        // add label
                        sb.append(formatter.getLabel());

                        //append drained buffer
                        sb.append(rth.drainBuffer().toString());

                        // add formatter footer
                        sb.append(formatter.getFooter());

                        // reset counter
                        formatter.resetCounter();

                    }

                }

            }
        }

        return sb;

    }

    /**
     * start event logging to eventlog.html in the given directory.
     */
    public void startEventLog(String path) {

        // The full path only appears in the profiler message; the handler is given the directory
        // alone.
        final StringBuffer fullpath = new StringBuffer(path).append(
                utilProductPaths.getFileSeparator()).append(
                "eventlog.html");

        // Kept even when the start fails or is refused.
        this.eventDirectory = path;

        try {
            synchronized (eventLock) {
                // Assigned before the handler check, so getEvent returns it even when no handler
                // was added.
                eventLogger = Logger.getLogger(TYPE_EVENT);

                loggerManagerGet().addLogger(eventLogger);

                final Handler handlers[] = getEvent().getHandlers();
                // A second start without stopEventLog keeps the first handler and only reports an
                // error; restartEventLog therefore needs stopEventLog to run first.
                if (handlers.length > 0) {


                    if (getInstance().perrReady()) {
                        getInstance().perr(CURRENT_CLASS_NAME,
                                "startEventLog",
                                "ERROR:there is already a handler assigned. cannot add another.");
                    }
                } else {
                    Handler ph = new LogFileHandler(eventDirectory);
                    ph.setFormatter(new EventLogFormatter());


                    Logger logger = getEvent();
                    logger.addHandler(ph);
                    // INFO lets both eventLog (INFO) and eventError (SEVERE) records through.
                    logger.setLevel(Level.INFO);
                    logger.setUseParentHandlers(false);

                    if (pminReady())
                        pmin(CURRENT_CLASS_NAME,
                                "startEventLog",
                                "Event logging is turned ON(" + fullpath + ").");

                    // dump the logger configuration
                    toProfiler();
                }

            }
        } catch (Exception e) {

            if (perrReady())
                perrStackTrace(CURRENT_CLASS_NAME,
                        "startEventLog",
                        e);

        }

    }

    /**
     * remove event log handler.
     */
    public void stopEventLog() {

        if (pminReady())
            pmin(CURRENT_CLASS_NAME, "stopEventLog", "Event logging is being turned OFF.");

        synchronized (eventLock) {
            // Stopping when nothing was started only reports an error.
            if (eventLogger == null) {
                if (perrReady())
                    perr(CURRENT_CLASS_NAME, "stopEventLog", "ERROR:eventLogger is null");
            } else {
                // close and stop event logging
                Handler handlers[];

                eventLogger.setLevel(Level.OFF);

                handlers = getEvent().getHandlers();

                for (Handler h : handlers) {
                    // Only LogFileHandler instances, the kind startEventLog installs, are closed
                    // and removed.
                    if (h instanceof LogFileHandler) {
                        ((LogFileHandler) h).flush();
                        ((LogFileHandler) h).close();
                        eventLogger.removeHandler(h);
                    }
                }

                // From here eventLog and eventError find no logger and log nothing.
                eventLogger = null;

                toProfiler();

            }
        }
    }

    /**
     * delete the event log file and start event logging again.
     *
     * @param path
     */
    public void restartEventLog(String path) {

        // delete existing log file.
        FileUtil.deleteFile(new StringBuffer(path).append(
                utilProductPaths.getFileSeparator()).append(
                "eventlog.html").toString());

        // start another event log
        startEventLog(path);

    }

    /**
     * log an INFO event. Nothing is logged if any argument is null.
     */
    public void eventLog(final String user,
                         final String className,
                         final String message) {

        // getEvent takes eventLock; a record is built only when event logging has started and all
        // three arguments are non-null.
        if ((getEvent() != null)) {
            if ((user != null)
                    && (className != null)
                    && (message != null)) {

                // user and className travel as record parameters 0 and 1 for EventLogFormatter;
                // the message is the record text.
                final Object parms[] = new Object[2];

                parms[0] = user;
                parms[1] = className;

                LogRecord lr = new LogRecord(Level.INFO, message);
                lr.setParameters(parms);
                getEvent().log(lr);
            }
        }

    }

    /**
     * log a SEVERE event. Nothing is logged if any argument is null.
     */
    public void eventError(final String user,
                           final String className,
                           final String message) {

        if ((getEvent() != null)) {
            if ((user != null)
                    && (className != null)
                    && (message != null)) {

                final Object parms[] = new Object[2];

                parms[0] = user;
                parms[1] = className;

                // Same layout as eventLog with SEVERE as the record level.
                LogRecord lr = new LogRecord(Level.SEVERE, message);
                lr.setParameters(parms);
                getEvent().log(lr);
            }
        }

    }


    public void startProxyProfiler(String filename, List<String> ipList) {
        // Stored first so later setProfilerMinimum or setProfilerMedium calls reopen this file.
        profilerFilename = filename;
        // Removes the current profiler handler so the check below passes; when the profiler was
        // never added, resetProfiler does nothing visible.
        stopProxyProfiler();
        profilerLogger = Logger.getLogger(TYPE_PROFILER);
        loggerManagerGet().addLogger(profilerLogger);
        Handler ph = null;
        try {
            final Handler handlers[] = getProfiler().getHandlers();
            if (handlers.length > 0) {


                if (getInstance().perrReady()) {
                    getInstance().perr(CURRENT_CLASS_NAME,
                            "startProxyProfiler",
                            "ERROR:there is already a handler assigned. cannot add another.");
                }
            } else {
                // A fresh copy, so later changes to ipList do not reach the filter; a null ipList
                // throws at addAll and is reported through perr.
                proxyProfilerFilterList = new ArrayList<String>();
                proxyProfilerFilterList.addAll(ipList);
                // append false truncates the profiler file, as in addProfiler.
                ph = new FileHandler(profilerFilename, false);
                ph.setFormatter(new ProxyProfilerFormatter());
                Logger logger = getProfiler();
                ph.setFilter(new ProxyProfilerFilter(proxyProfilerFilterList));
                logger.addHandler(ph);
                Level lv = pproxyLevelGet();
                // FINER is 400, below CONFIG and FINE, so every ready check becomes true,
                // pproxyReady included.
                logger.setLevel(lv);
                logger.setUseParentHandlers(false);
                if (pminReady())
                    pmin(CURRENT_CLASS_NAME, "startProxyProfiler", "The current profiling is pproxy(profiling proxy).");
                dumpReadyLevels();
                if (pminReady())
                    pmin(CURRENT_CLASS_NAME, "startProxyProfiler", "list of ips to be profiled " + ipList.toString());
                // dump the logger configuration
                toProfiler();
            }

        } catch (Exception e) {

            if (perrReady())
                perrStackTrace(CURRENT_CLASS_NAME,
                        "startProxyProfiler",
                        e);

        }
    }

    public void stopProxyProfiler() {
        resetProfiler();
    }

    private void addProxyProfiler(String ip, String logData) {
        // Logged at FINER, the level startProxyProfiler sets, with the address and the record's
        // own creation time as parameters 0 and 1.
        LogRecord lr = new LogRecord(pproxyLevelGet(), logData);
        Object parms[] = new Object[2];
        parms[0] = ip;
        parms[1] = lr.getMillis(); // record time
        lr.setParameters(parms);
        // getProfiler may be null here; pproxy, the only caller, checks pproxyReady first.
        getProfiler().log(lr);
    }

    /**
     * start interface logging in the last used interface directory.
     */
    public void startInterface() {
        startInterface(interfaceDirectory);
    }

    public void startInterface(String path) {
        startInterface(path, getCurrentLogfileDate());
    }

    /**
     * Same sequence as startProxy with interfaceD.txt for logDate D and an InterfaceLogFormatter,
     * but the throughput counters are not reset.
     */
    public void startInterface(final String interfaceDirectory, final String logDate) {
        final StringBuffer fullpath = new StringBuffer(interfaceDirectory).append(
                utilProductPaths.getFileSeparator()).append(
                getInterfaceLogfileName(logDate));
        this.interfaceDirectory = interfaceDirectory;
        try {
            synchronized (interfaceLock) {
                // Assigned before the handler check, so isInterfaceLogging is true even when the
                // handler is refused or fails to open.
                interfaceLogger = Logger.getLogger(TYPE_INTERFACE);
                loggerManagerGet().addLogger(interfaceLogger);
                final Handler handlers[] = getInterface().getHandlers();
                if (handlers.length > 0) {


                    if (getInstance().perrReady()) {
                        getInstance().perr(CURRENT_CLASS_NAME,
                                "startInterface",
                                "ERROR:there is already a handler assigned. cannot add another.");
                    }
                } else {
                    // check if the log file is new
                    final boolean isNewFile = ((FileUtil.fileExists(fullpath.toString())) ? false : true);
                    // Existence is tested before this constructor creates the file in append mode,
                    // so the formatter knows whether the file was new.
                    final Handler ph = new FileHandler(fullpath.toString(), true);
                    ph.setFormatter(new InterfaceLogFormatter(isNewFile, true));
                    // set a custom error manager
                    final LoggingErrorManager emanager = new LoggingErrorManager();
                    ph.setErrorManager(emanager);
                    final Logger logger = getInterface();
                    logger.addHandler(ph);
                    logger.setLevel(Level.INFO);
                    logger.setUseParentHandlers(false);
                    if (pminReady())
                        pmin(CURRENT_CLASS_NAME,
                                "startInterface",
                                "Interface local logging is turned ON(" + getInterfaceLogfileName(logDate) + ").");

                    // dump the logger configuration
                    toProfiler();

                }
            }

        } catch (Exception e) {
            if (perrReady())
                perrStackTrace(CURRENT_CLASS_NAME, "startInterface", e);
        }


    }


    /**
     * Same stop-then-start rotation as the proxy log, keeping interfaceDirectory.
     */
    public void rotateInterfaceLogfile(final String logDate) {

        if (getInstance().pdebugReady())
            getInstance().pdebug(CURRENT_CLASS_NAME, "rotateInterfaceLogfile", "rotating interface logfile");

        loggingEvent.system("rotating interface log");

        stopInterface();

        startInterface(interfaceDirectory, logDate);

    }

    /**
     * remove interface log handler.
     */
    public void stopInterface() {
        if (pminReady())
            pmin(CURRENT_CLASS_NAME, "stopInterface", "Interface local logging is being turned OFF.");

        synchronized (interfaceLock) {

            if (interfaceLogger == null) {
                if (perrReady())
                    perr(CURRENT_CLASS_NAME,
                            "stopInterface",
                            "ERROR:interfaceLogger is null");
            } else {
                // close and stop interface logging
                Handler handlers[];
                interfaceLogger.setLevel(Level.OFF);
                handlers = getInterface().getHandlers();
                // Only FileHandler instances are closed and removed.
                for (Handler h : handlers) {
                    if (h instanceof FileHandler) {
                        ((FileHandler) h).flush();
                        ((FileHandler) h).close();
                        interfaceLogger.removeHandler(h);
                    }
                }
                // addInterfaceLog and isInterfaceLogging test this field; the named logger stays
                // registered at OFF.
                interfaceLogger = null;
                toProfiler();
            }
        }
    }

    public void restartInterface() {
        restartInterface(interfaceDirectory);
    }


    /**
     * stop interface logging and start it again.
     *
     * @param path
     *
     */
    public void restartInterface(final String path) {
        // stop the interface
        stopInterface();
        // One-second pause between closing the old file and opening today's.
        ThreadUtil.sleep(1000L);
        // start another interface
        startInterface(path);
    }

    // log a record to the interface log
    public void addInterfaceLog(LogRecord lr) {
        // The field is read twice without the lock; any exception from logging is reported rather
        // than thrown to the caller.
        if ((interfaceLogger != null) && (lr != null)) {
            try {
                interfaceLogger.log(lr);
            } catch (Exception e) {
                if (getInstance().perrReady()) getInstance().perrStackTrace(CURRENT_CLASS_NAME, "addInterfaceLog", e);
            }
        }
    }

    public void addInterfaceLog(StringBuffer sb) {
        addInterfaceLog(sb.toString());
    }

    /**
     * add log entry.
     *
     * @param s
     */
    public void addInterfaceLog(String s) {
        // Single read of the field so a concurrent stop cannot clear it between test and use.
        final Logger logger = interfaceLogger;
        if (logger != null) {
            // Interface lines are not counted in any throughput statistic.
            logger.log(Level.INFO, s);
        }
    }


    /**
     * write the loggers and their handlers to the profiler.
     */
    public void toProfiler() {

        try {
            // The dump is built only when pmin would pass, so the scan is skipped while profiling
            // is off.
            if (pminReady()) {
                final StringBuffer facts = new StringBuffer();
                facts.append("\n");
                final Enumeration loggerNames = loggerManagerGet().getLoggerNames();
                while (loggerNames.hasMoreElements()) {
                    String name = (String) loggerNames.nextElement();
                    facts.append("\t").append("logger(").append(name).append("),");
                    // A logger collected since its name was enumerated makes getLogger return
                    // null; the resulting exception is caught below and reported through perr.
                    final Handler handlers[] = loggerManagerGet().getLogger(name).getHandlers();
                    for (Handler handler : handlers) {
                        facts.append("handler(").append(handler.toString()).append(")");
                        Formatter formatter = handler.getFormatter();
                        // Only proxy log formatters are described, using their toString.
                        if (formatter instanceof ProxyLogFormatter) {
                            facts.append(",formatter(" + formatter.toString() + ")");
                        }
                    }

                    facts.append("\n");
                }
                if (pminReady())
                    pmin(CURRENT_CLASS_NAME, "toProfiler", "loggers->" + facts.toString());
            }
        } catch (Exception e) {
            if (perrReady()) perr(CURRENT_CLASS_NAME, "toProfiler", e.toString());
        }

    }

    /**
     * list the loggers and their handlers.
     */
    @Override
    public String toString() {

        // Same listing as toProfiler without formatter detail; here no exception is caught.
        final StringBuffer facts = new StringBuffer();

        final Enumeration loggerNames = loggerManagerGet().getLoggerNames();
        while (loggerNames.hasMoreElements()) {

            final String name = (String) loggerNames.nextElement();
            facts.append("logger(").append(name).append(")");
            final Handler handlers[] = loggerManagerGet().getLogger(name).getHandlers();
            for (Handler handler : handlers) {
                facts.append(",handler(").append(handler.toString()).append(")");
            }

            facts.append("\n");
        }

        return facts.toString();
    }


    /**
     * format the exception and its stack trace.
     *
     * @param e
     * @return String
     */
    public static String getStackTrace(Exception e) {

        final StringBuffer sb = new StringBuffer();
        sb.append(e.toString()).append("\n");

        final StackTraceElement ste[] = e.getStackTrace();

        for (int i = 0; i < ste.length; i++) {

            sb.append("\t");
            sb.append(ste[i].getClassName());
            sb.append("(");
            sb.append(ste[i].getFileName());
            sb.append(":");
            sb.append(ste[i].getMethodName());
            sb.append("@");
            // A negative number marks an unavailable line and prints Unknown.
            if (ste[i].getLineNumber() < 0) {
                sb.append("Unknown");
            } else {
                sb.append(ste[i].getLineNumber());
            }
            sb.append(")");

            // No newline follows the last frame; an empty trace leaves only the first line and its
            // newline.
            if (i < (ste.length - 1)) {
                sb.append("\n");
            }

        }

        return sb.toString();

    }

    /**
     * format the throwable and its stack trace.
     *
     * @param t
     * @return String
     */
    public static String getStackTrace(Throwable t) {

        // Same layout as the Exception overload; overload choice follows the argument's static
        // type.
        final StringBuffer sb = new StringBuffer();
        sb.append(t.toString()).append("\n");

        final StackTraceElement ste[] = t.getStackTrace();

        for (int i = 0; i < ste.length; i++) {

            sb.append("\t");
            sb.append(ste[i].getClassName());
            sb.append("(");
            sb.append(ste[i].getFileName());
            sb.append(":");
            sb.append(ste[i].getMethodName());
            sb.append("@");
            if (ste[i].getLineNumber() < 0) {
                sb.append("Unknown");
            } else {
                sb.append(ste[i].getLineNumber());
            }
            sb.append(")");

            if (i < (ste.length - 1)) {
                sb.append("\n");
            }

        }

        return sb.toString();

    }


    /**
     * return the number of profiling messages per level.
     *
     * @return
     */
    public StringBuffer getProfilingStatistics() {

        // Produces pmin(a),pmed(b),pdebug(c),psap(d),perr(e); three pmin and one perr call give
        // pmin(3),pmed(0),pdebug(0),psap(0),perr(1).
        final StringBuffer sb = new StringBuffer();

        sb.append("pmin(");
        sb.append(pminCount);
        sb.append("),");

        sb.append("pmed(");
        sb.append(pmedCount);
        sb.append("),");

        sb.append("pdebug(");
        sb.append(pdebugCount);
        sb.append("),");

        sb.append("psap(");
        sb.append(psapCount);
        sb.append("),");

        sb.append("perr(");
        sb.append(perrCount);
        sb.append(")");

        return sb;

    }

    /**
     * reset local throughput statistics.
     */
    public static void resetStats() {
        // Clears the throughput counters read through the totalXGet methods.
        totalRemoteWeb = 0;
        totalLocalWeb = 0;
        totalLocalProtocol = 0;
    }


    /**
     * log which profiling levels are ready.
     */
    private void dumpReadyLevels() {

        // Each check uses its own level test, so the lines written show the current profiler
        // level.
        if (pminReady())
            pmin(CURRENT_CLASS_NAME, "dumpReadyLevels", "pmin is ready");

        if (perrReady())
            perr(CURRENT_CLASS_NAME, "dumpReadyLevels", "perr is ready");

        if (psapReady())
            psap(CURRENT_CLASS_NAME, "dumpReadyLevels", "psap is ready");

        // pproxy is reported through psap, which is ready whenever pproxy is, since FINE sits
        // above FINER.
        if (pproxyReady())
            psap(CURRENT_CLASS_NAME, "dumpReadyLevels", "pproxy is ready");

        if (pdebugReady())
            pdebug(CURRENT_CLASS_NAME, "dumpReadyLevels", "pdebug is ready");

    }

    /**
     * return a string used by the catXXX methods.
     *
     * @param className
     * @param method
     * @param event
     * @return
     */
    private String buildProfileString(String className,
                                      String method,
                                      String event) {
        // Calls the wrapped form with nothing before or after the text.
        return buildProfileString("", "", className, method, event);
    }

    /**
     * return a string used by the catXXX methods, wrapped in before and after.
     *
     * @param before
     * @param after
     * @param className
     * @param method
     * @param event
     * @return
     */
    private String buildProfileString(String before,
                                      String after,
                                      String className,
                                      String method,
                                      String event) {

        final StringBuffer sb = new StringBuffer();

        // With thread main, class logging, method stopProxy and event x the text is main@, the ISO
        // time, then ->logging::stopProxy:x, with before and after around it.
        sb.append(before);
        sb.append(Thread.currentThread().getName());
        sb.append("@");
        sb.append(LogDateUtil.formatNowIsoDateTime());
        sb.append("->");
        sb.append(className);
        sb.append("::");
        sb.append(method);
        sb.append(":");
        sb.append(event);
        sb.append(after);

        return sb.toString();

    }

    /**
     * write to system error
     *
     * @param className
     * @param method
     * @param message
     */
    private void sendToErrorLog(final String className, final String method, final String message) {
        sendToErrorLog(buildProfileString(className, method, message));
    }

    /**
     * write to system error
     *
     * @param message
     */
    private void sendToErrorLog(final String message) {
        // Used where the profiler cannot or should not take the message.
        System.err.println(message);
    }

    /**
     * write a message to the caterror html file.
     *
     * @param className
     * @param method
     * @param message
     */
    public void caterror(String className, String method, final String message) {

        final StringBuffer sb = new StringBuffer();
        // The message gets the thread, time, class and method prefix from buildProfileString.
        sb.append(buildProfileString(className, method, message));

        caterror(sb.toString());
    }

    /**
     * add string to the caterror file, creating the file on first use
     *
     * @param message
     */
    private void caterror(String message) {

        try {
            // Every message also goes to loggingEvent.system, before the file is touched.
            loggingEvent.system(message);
            // First use builds the name from the current month and time, so each class load gets
            // its own caterror file.
            if (caterrFileInfo == null) {
                caterrFileInfo = new LogFile(utilProductPaths.createLogPath("caterror" +
                        LogDateUtil.formatNowMonthCompact() +
                        LogDateUtil.formatNowTimeCompact() +
                        ".html"));

                // On open failure the reason goes to System.err under the method label
                // setProfiling; on success the HTML head and opening pre tag are written once.
                if (!fileUtil.openFile(caterrFileInfo, true)) {
                    sendToErrorLog(CURRENT_CLASS_NAME,
                            "setProfiling",
                            fileUtil.getErrorMessage());
                } else {
                    fileUtil.writeText("<html><head><title>... caterror log ...</title></head><style>body{color:black;background-color:white;}pre{font-size:10px;}</style><body><pre><b>caterror log</b>\n", caterrFileInfo);
                }
            }

            // While the file is not full the message is written; once full, messages go to
            // System.err.
            if (!caterrFileInfo.isFull()) {
                fileUtil.writeText(message, caterrFileInfo);
            } else if (!caterrFileInfo.isFull()) {
                fileUtil.writeText(message, caterrFileInfo);
            } else {
                sendToErrorLog(message);
            }

        } catch (Exception e) {
            // Any failure is printed to System.err with an ERROR prefix, so caterror never throws.
            sendToErrorLog("ERROR:" + e.toString());
        }

    }

    public void catStackTrace(String className, String method, final Throwable t) {

        try {
            final StringBuffer sb = new StringBuffer();

            // The headline is wrapped in a red font tag; caterror also creates the file when
            // needed, which the steps below rely on.
            sb.append(buildProfileString("<font color=\"red\">", "</font>",
                    className, method, t.toString()));

            caterror(sb.toString());

            // The opening tag is skipped once the file is full.
            if (!caterrFileInfo.isFull()) {
                fileUtil.appendText("<font color=\"red\">", caterrFileInfo);
            }

            // The trace is printed straight to the file's channel, without fileUtil and without
            // the full check.
            t.printStackTrace(new PrintStream(java.nio.channels.Channels.newOutputStream(caterrFileInfo.getStream().getChannel())));

            if (!caterrFileInfo.isFull()) {
                fileUtil.appendText("</font>", caterrFileInfo);
            }

        } catch (Exception e) {
            // Failures, including a null throwable, go to System.err with the caller's class and
            // method.
            sendToErrorLog(className, method, "ERROR:" + e.toString());
        }
    }

    /**
     * return a proxy log file name
     *
     * @return
     */
    private static final String getProxyLogfileName() {
        return "proxy" + getCurrentLogfileDate() + ".txt";
    }

    private static final String getProxyLogfileName(String logDate) {
        // For logDate D the name is proxyD.txt.
        return "proxy" + logDate + ".txt";
    }

    /**
     * return a firewall log file name
     *
     * @return
     */
    private static final String getFirewallLogfileName() {
        return "firewall" + getCurrentLogfileDate() + ".txt";
    }

    private static final String getFirewallLogfileName(String logDate) {
        return "firewall" + logDate + ".txt";
    }

    /**
     * return a interface log file name
     *
     * @return
     */
    private static final String getInterfaceLogfileName() {
        return "interface" + getCurrentLogfileDate() + ".txt";
    }

    private static final String getInterfaceLogfileName(String logDate) {
        return "interface" + logDate + ".txt";
    }

    /**
     * return string of date for use in a the filename of a log
     *
     * @return
     */
    public static final String getCurrentLogfileDate() {
        // This compact date is the dated part of the proxy, firewall and interface file names.
        return LogDateUtil.formatNowDateCompact();
    }

    public static final String getLogfileDate(long dateInMillis) {
        return LogDateUtil.formatDateCompact(dateInMillis);
    }

    /**
     * debug message, logged at CONFIG
     *
     * @param className
     * @param methodName
     * @param sb
     */
    public void pdebug(final Class className, final String methodName, final StringBuffer sb) {
        pdebug(className, methodName, sb.toString());
    }

    /**
     * debug message, logged at CONFIG
     *
     * @param className
     * @param methodName
     * @param msg
     */
    public void pdebug(final Class className, final String methodName, final String msg) {
        // Class overloads use the simple name, so com.x.Foo appears as Foo.
        pdebug(className.getSimpleName(), methodName, msg);
    }

    /**
     * debug message, logged at CONFIG
     *
     * @param className
     * @param methodName
     * @param sb
     */
    public void pdebug(final String className, final String methodName, final StringBuffer sb) {
        pdebug(className, methodName, sb.toString());
    }

    /**
     * debug message, logged at CONFIG
     *
     * @param className
     * @param methodName
     * @param msg
     */
    public void pdebug(final String className, final String methodName, final String msg) {

        // Not ready means no profiler or a level above CONFIG; the message is then printed to
        // System.err, so callers test pdebugReady first to stay silent.
        if (!pdebugReady()) {
            System.err.println("ERROR:pdebug is not ready! msg(" + className + "::" + methodName + ":" + msg + ")");
        } else {
            pdebugCount++;

            // Logged at CONFIG, the level pdebugReady tests, so a passed ready check lets the
            // record through the logger level.
            getProfiler().log(Level.CONFIG, className + "::" + methodName + ":" + msg);

        }
        ;

    }


    /**
     * psap message, logged at WARNING
     *
     * @param className
     * @param methodName
     * @param sb
     */
    public void psap(final Class className, final String methodName, final StringBuffer sb) {
        psap(className, methodName, sb.toString());
    }

    /**
     * psap message, logged at WARNING
     *
     * @param className
     * @param methodName
     * @param msg
     */
    public void psap(final Class className, final String methodName, final String msg) {
        psap(className.getSimpleName(), methodName, msg);
    }

    /**
     * psap message, logged at WARNING
     *
     * @param className
     * @param methodName
     * @param sb
     */
    public void psap(final String className, final String methodName, StringBuffer sb) {
        psap(className, methodName, sb.toString());
    }

    /**
     * psap message, logged at WARNING
     *
     * @param className
     * @param methodName
     * @param msg
     */
    public void psap(final String className, final String methodName, final String msg) {

        // Not ready means no profiler or a level above FINE; the message then goes to System.err.
        if (!psapReady()) {
            System.err.println("ERROR:psap is not ready! msg(" + className + "::" + methodName + ":" + msg + ")");
        } else {
            psapCount++;

            // psapReady tests FINE but the record is WARNING (900), which passes any level where
            // psap is ready.
            getProfiler().log(Level.WARNING, className + "::" + methodName + ":" + msg);

        }
        ;

    }


    public void perrStackTrace(final String className, final String methodName, final Exception e) {
        // The whole formatted stack trace becomes one SEVERE profiler message.
        perr(className, methodName, getStackTrace(e));
    }

    public void perrStackTrace(final String className, final String methodName, final Throwable t) {
        perr(className, methodName, getStackTrace(t));
    }

    /**
     * error message, logged at SEVERE
     *
     * @param className
     * @param methodName
     * @param sb
     */
    public void perr(final Class className, final String methodName, final StringBuffer sb) {
        perr(className, methodName, sb.toString());
    }

    /**
     * error message, logged at SEVERE
     *
     * @param className
     * @param methodName
     * @param msg
     */
    public void perr(final Class className, final String methodName, final String msg) {
        perr(className.getSimpleName(), methodName, msg.toString());
    }

    /**
     * error message, logged at SEVERE
     *
     * @param className
     * @param methodName
     * @param sb
     */
    public void perr(final String className, final String methodName, final StringBuffer sb) {
        perr(className, methodName, sb.toString());
    }

    /**
     * error message, logged at SEVERE
     *
     * @param className
     * @param methodName
     * @param msg
     */
    public void perr(final String className, final String methodName, final String msg) {

        // perrReady tests CONFIG, so errors are recorded from minimum profiling down; at OFF or
        // without a profiler they print to System.err.
        if (!perrReady()) {
            System.err.println("ERROR:perr is not ready! msg(" + className + "::" + methodName + ":" + msg + ")");
        } else {
            perrCount++;

            // SEVERE (1000) passes every level where perrReady is true.
            getProfiler().log(Level.SEVERE, className + "::" + methodName + ":" + msg);

        }
        ;

    }


    /**
     * minimum profiling message, logged at INFO
     *
     * @param className
     * @param methodName
     * @param sb
     */
    public void pmin(final Class className, final String methodName, final StringBuffer sb) {
        pmin(className, methodName, sb.toString());
    }

    /**
     * minimum profiling message, logged at INFO
     *
     * @param className
     * @param methodName
     * @param msg
     */
    public void pmin(final Class className, final String methodName, final String msg) {
        pmin(className.getSimpleName(), methodName, msg);
    }

    /**
     * minimum profiling message, logged at INFO
     *
     * @param className
     * @param methodName
     * @param sb
     */
    public void pmin(final String className, final String methodName, final StringBuffer sb) {
        pmin(className, methodName, sb.toString());
    }

    /**
     * minimum profiling message, logged at INFO
     *
     * @param className
     * @param methodName
     * @param msg
     */
    public void pmin(final String className, final String methodName, final String msg) {

        // pminReady tests CONFIG while the record is INFO (800), so a passed ready check lets the
        // record through.
        if (!pminReady()) {
            System.err.println("ERROR:pmin is not ready! msg(" + className + "::" + methodName + ":" + msg + ")");
        } else {
            pminCount++;

            getProfiler().log(Level.INFO, className + "::" + methodName + ":" + msg);

        }
        ;
    }


    /**
     * medium profiling message, logged at FINE
     *
     * @param className
     * @param methodName
     * @param sb
     */
    public void pmed(final Class className, final String methodName, final StringBuffer sb) {
        pmed(className, methodName, sb.toString());
    }

    /**
     * medium profiling message, logged at FINE
     *
     * @param className
     * @param methodName
     * @param msg
     */
    public void pmed(final Class className, final String methodName, final String msg) {
        pmed(className.getSimpleName(), methodName, msg);
    }

    /**
     * medium profiling message, logged at FINE
     *
     * @param className
     * @param methodName
     * @param sb
     */
    public void pmed(final String className, final String methodName, final StringBuffer sb) {
        pmed(className, methodName, sb.toString());
    }

    /**
     * medium profiling message, logged at FINE
     *
     * @param className
     * @param methodName
     * @param msg
     */
    public void pmed(final String className, final String methodName, final String msg) {

        // Ready at FINE or below, as set by setProfilerMedium or startProxyProfiler.
        if (!pmedReady()) {
            System.err.println("ERROR:pmed is not ready! msg(" + className + "::" + methodName + ":" + msg + ")");
        } else {
            pmedCount++;

            // FINE equals the level pmedReady tests, so a passed check lets the record through.
            getProfiler().log(Level.FINE, className + "::" + methodName + ":" + msg);

        }
        ;
    }

    public void pproxy(final String ip,
                       final String className,
                       final String methodName,
                       final String data) {

        // Only the FINER level set by startProxyProfiler makes this ready.
        if (!pproxyReady()) {
            System.err.println("ERROR:pproxy is not ready! msg(" + className + "::" + methodName + ":" + data + ")");
        } else {
            // log through the proxy profiler
            addProxyProfiler(ip, className + "::" + methodName + ":" + data);

        }

    }

    public final LogManager loggerManagerGet() {
        return loggerManager;
    }

    /**
     * The ready checks and setProfiler methods use three levels: CONFIG (700) for minimum, FINE
     * (500) for medium, FINER (400) for the proxy profiler; a lower logger level lets more checks
     * pass.
     */
    public static Level pmedLevelGet() {
        return Level.FINE;
    }

    public static Level pminLevelGet() {
        return Level.CONFIG;
    }

    public static Level pproxyLevelGet() {
        return Level.FINER;
    }

    /**
     * get proxy logger object handle
     *
     * @return
     */
    private Logger getProxy() {
        // Reads under proxyLock so the value matches the last completed start or stop.
        synchronized (proxyLock) {
            final Logger logger = proxyLogger;
            return logger;
        }
    }


    private Logger getFirewall() {
        synchronized (firewallLock) {
            final Logger logger = firewallLogger;
            return logger;
        }
    }


    private Logger getProfiler() {
        // Read without a lock; profilerLogger is assigned only by addProfiler and
        // startProxyProfiler.
        return profilerLogger;
    }


    private Logger getInterface() {
        synchronized (interfaceLock) {
            final Logger logger = interfaceLogger;
            return logger;
        }
    }

    /**
     * return the base RTM web logger.
     *
     * @return
     */
    public Logger getRtmWeb() {
        return rtmWebLogger;
    }

    /**
     * get logger for associated session id
     *
     * @param sessionId
     * @return
     */
    public Logger getRtmWeb(final String sessionId) {
        // Returns null for a session never added or whose logger was collected; a removed session
        // may still be returned until then.
        return loggerManagerGet().getLogger(TYPE_RTM_WEB + "." + sessionId);
    }

    public boolean hasRtmWebActive() {
        final ArrayList<Logger> loggersRtm = getAllRtmWeb();

        return (loggersRtm.size() > 0);
    }

    /**
     * return the base RTM protocol logger.
     *
     * @return
     */
    public Logger getRtmProtocol() {
        return rtmProtocolLogger;
    }

    public Logger getRtmProtocol(final String sessionId) {
        // Same lookup as getRtmWeb(String) under the protocol prefix.
        return loggerManagerGet().getLogger(TYPE_RTM_PROTOCOL + "." + sessionId);
    }

    public boolean hasRtmProtocolActive() {
        final ArrayList<Logger> loggersRtm = getAllRtmProtocol();

        // True while at least one protocol session logger still holds a buffer handler;
        // removeRtmProtocol uses this to decide whether transmission stops.
        return (loggersRtm.size() > 0);
    }

    /**
     * get logger handle wc.event
     *
     * @return
     */
    private Logger getEvent() {
        synchronized (eventLock) {
            final Logger logger = eventLogger;
            return logger;
        }
    }


    public List<String> proxyFilterList() {
        // Returns the list field itself, not a copy.
        return proxyProfilerFilterList;
    }


    /**
     * number of records sent by the remote transmitter.
     *
     * @return
     */
    public static long totalRemoteWebGet() {
        return totalRemoteWeb;
    }

    /**
     * number of records written to the local proxy log.
     *
     * @return
     */
    public static long totalLocalWebGet() {
        return totalLocalWeb;
    }


    /**
     * number of records written to the firewall log.
     *
     * @return
     */
    public static long totalLocalProtocolGet() {
        return totalLocalProtocol;
    }


    public boolean pdebugReady() {
        // Tests CONFIG, the same level as pminReady and perrReady.
        return (getProfiler() == null) ? false : getProfiler().isLoggable(pminLevelGet());
    }

    public boolean psapReady() {
        // Tests FINE, so psap messages need medium profiling or the proxy profiler.
        return (getProfiler() == null) ? false : getProfiler().isLoggable(pmedLevelGet());
    }

    public boolean pproxyReady() {
        // Tests FINER, which only startProxyProfiler sets.
        return (getProfiler() == null) ? false : getProfiler().isLoggable(pproxyLevelGet());
    }

    public boolean perrReady() {
        return (getProfiler() == null) ? false : getProfiler().isLoggable(pminLevelGet());
    }

    public boolean pminReady() {
        return (getProfiler() == null) ? false : getProfiler().isLoggable(pminLevelGet());
    }

    public boolean pmedReady() {
        return (getProfiler() == null) ? false : getProfiler().isLoggable(pmedLevelGet());
    }


    /**
     * whether local proxy logging is on.
     *
     * @return
     */
    public boolean isProxyLogging() {
        synchronized (proxyLock) {
            // True from startProxy's logger fetch until stopProxy, even if the handler was refused
            // or failed to open.
            return (proxyLogger == null) ? false : true;
        }
    }

    public boolean isFirewallLogging() {
        synchronized (firewallLock) {
            return (firewallLogger == null) ? false : true;
        }
    }


    public boolean isInterfaceLogging() {
        synchronized (interfaceLock) {
            return (interfaceLogger == null) ? false : true;
        }
    }


}
