/*
 * Runs a single-threaded NIO loop on one port that accepts connections, wraps each in a
 * ProxyRunnable from ProxyRunnableFactory, and hands ready channels to a shared thread pool. Pool
 * tasks return a channel by calling registerChannel, which queues it in pendingChannels under
 * registerLock and wakes the selector. The loop drains that queue at the start of each cycle, so
 * every channel.register call on this selector runs on the loop thread. A ready key is cancelled
 * and its handler is removed from handlers before the handler is executed. When multiple selectors
 * are on and this selector holds at least selectorLimit keys, new sessions go to ProxyWorker
 * selectors kept in workers under workerLock.
 */
package unnamed;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import wc.proxy.proxyConfiguration;
import wc.proxy.proxyThreads;
import wc.utils.logging.logging;

/**
 * Runnable supplies the accept/dispatch loop, ProxySelector the session registry that handlers and
 * workers call into, and Observer the hook for configuration changes.
 */
public class NioProxyServer implements Runnable, ProxySelector, Observer {

    /**
     * Tag passed to every logging call so messages from this loop can be told apart.
     */
    private static final String COMPONENT_NAME = "proxyServerThread";
    /**
     * Opened in run, so it is null until the loop thread starts; registerChannel, getSessionCount,
     * setSessionActive, cleanupSessions and toString all use it and need run to have opened it
     * first.
     */
    private Selector selector;
    /**
     * One-permit semaphore used as a mutex over pendingChannels, handlers and the state change in
     * registerChannel. It is not reentrant, so a thread holding it must not call findSession,
     * bindSession, registerChannel or setSessionActive(…, true), or it would block forever.
     */
    private Semaphore registerLock;
    /**
     * One-permit semaphore guarding the workers list; cleanupSessions releases registerLock before
     * taking it, so that method never holds both.
     */
    private Semaphore workerLock;
    /**
     * Pool taken from the proxyThreads singleton; both new connections and ready sessions run here
     * as ProxyRunnable tasks.
     */
    private ThreadPoolExecutor workerPool;
    /**
     * Channel-to-handler map for sessions this selector tracks; findSession removes an entry when
     * its key fires, so a handler that is currently running on the pool is normally absent until
     * it calls registerChannel again.
     */
    private Map<SocketChannel, ProxyRunnable> handlers;
    /**
     * Channels waiting for the loop thread to register them; being a set, a channel queued twice
     * before a drain is registered once.
     */
    private Set<SocketChannel> pendingChannels;
    /**
     * lastRegisterCount is the size of the last drained pending set and maxRegisterCount its
     * high-water mark, both only reported by toString.
     */
    private int port, maxRegisterCount = 0, lastRegisterCount = 0;
    /**
     * All of the timestamp fields below hold raw System.nanoTime values, which only mean something
     * relative to each other; toString prints them so a stalled phase of the loop can be spotted
     * by comparing start and stop marks.
     */
    private long lastAddedToRegisterTime = 0L;
    private long lastRegisterTimeStart = 0L;
    private long lastRegisterTimeLockStart = 0L;
    private long lastRegisterTimeLockStop = 0L;
    private long lastRegisterTimeStop = 0L;
    private long lastSelectTimeStart = 0L;
    private long lastSelectTimeStop = 0L;
    private long lastProcessTimeStart = 0L;
    private long lastProcessTimeValidStart = 0L;
    private long lastProcessTimeValidStop = 0L;
    private long lastProcessTimeAcceptableStart = 0L;
    private long lastProcessTimeAcceptableStop = 0L;
    private long lastProcessTimeReadyStart = 0L;
    private long lastProcessTimeReadyHandle = 0L;
    private long lastProcessTimeReadyOps = 0L;
    private long lastProcessTimeReadyExecute = 0L;
    private long lastProcessTimeReadyStop = 0L;
    private long lastProcessTimeStop = 0L;
    private long lastSelectNowTimeStart = 0L;
    private long lastSelectNowTimeStop = 0L;
    /**
     * Key of the listening channel, checked every cycle and registered again if it has been
     * deregistered.
     */
    private SelectionKey serverKey;
    /**
     * Idle limit in milliseconds handed to handler.checkTimeout; starts at one hour and is changed
     * through setTimeout.
     */
    private long idleTimeout = LogDateUtil.millisPerHour;
    /**
     * Loaded from max_simultaneous_registers by update and returned by getSelectorCount.
     */
    private int maxSequentialRegisters = 10;
    /**
     * Set by update from logging_enabled and returned by isRunning.
     */
    private boolean loggingEnabled = true;
    /**
     * Set by update from blocking_enabled and returned by isUseMultipleSelectors.
     */
    private boolean blockingEnabled = true;
    /**
     * Static, so every instance shares one reference; each constructor call replaces it and starts
     * another thread for the new object, and update writes the keepalive read timeout into
     * whichever object it currently holds.
     */
    public static KeepAliveSetting updateTask;
    ////////////////////////////////////
    //Attributes for Selector balancing
    ////////////////////////////////////
    private boolean multipleSelectors = false;
    /**
     * Key count at which availableWorker stops using this selector and looks for a worker;
     * replaced by the constructor's sessionsPerThread argument.
     */
    private int selectorLimit = 1000;
    /**
     * Worker selectors created by availableWorker; every read or change of this list takes
     * workerLock.
     */
    private List<ProxySelector> workers = new ArrayList<ProxySelector>();

    /**
     * Creates the proxy server for the given port and worker pool size.
     */
    public NioProxyServer(int port, int poolSize, boolean dynamicPoolSize, int sessionsPerThread) {
        // Both semaphores start with one permit, so each acts as a plain lock.
        this.registerLock = new Semaphore(1);
        this.workerLock = new Semaphore(1);
        this.port = port;
        this.multipleSelectors = dynamicPoolSize;
        this.selectorLimit = sessionsPerThread;
        this.pendingChannels = new HashSet<SocketChannel>();
        this.handlers = new HashMap<SocketChannel, ProxyRunnable>();
        // Must be assigned before update(null, null) below, because the keepalive_timeout branch
        // of update calls setReadTimeout on it.
        this.updateTask = new KeepAliveSetting();
        new Thread(updateTask).start();
        // A null keyword makes update treat every parameter as changed, so all four settings are
        // loaded from configuration here.
        update(null, null);  //no reason for update other than set to configuration
		
        //register to listen to configuration changes
        proxyConfiguration.getInstance().addObserver(this);

        //Create workers
        this.workerPool = proxyThreads.getInstance().threadPoolGet().setPoolSize(poolSize);
        // Passes this instance to the proxyThreads singleton that also supplied the pool.
        proxyThreads.getInstance().proxyThreadSet(this);

        //Notify the creation
        if (logging.getInstance().pproxyReady()) {
            logging.getInstance().pproxy("-", COMPONENT_NAME, "constructor", "NIO Proxy Server created for port (" + this.port + ") with a pool of (" + workerPool.getMaximumPoolSize() + ")");
        }
    }

    /**
     * Opens the selector and listening channel, then loops forever: select, drain pending
     * registrations, check the server key, then dispatch each selected key. Any Throwable escaping
     * a cycle ends the loop, closes both channels and detaches from configuration, after which
     * this port no longer accepts or serves connections.
     */
    @Override
    public void run() {
        ServerSocketChannel ssc = null;
        try {

            // Number of keys the last selection returned. Zero means the next cycle blocks in
            // select(); non-zero means it polls with selectNow(). For example, if select() returns
            // 3, the next cycle polls, and once a poll returns 0 the cycle after that blocks
            // again.
            int dynamicSelector = 0;
            selector = Selector.open();
            ssc = ServerSocketChannel.open();
            // Reuse-address must be set before bind to take effect, letting the port be bound
            // again while old connections are still in TIME_WAIT.
            ssc.socket().setReuseAddress(true);
            ssc.socket().bind(new InetSocketAddress(port));
            // A channel has to be non-blocking before it can be registered with a selector;
            // register would throw otherwise.
            ssc.configureBlocking(false);
            serverKey = ssc.register(selector, SelectionKey.OP_ACCEPT);

            if (logging.getInstance().pproxyReady()) {
                logging.getInstance().pproxy("-", COMPONENT_NAME, "run", "Listening NIO Proxy Server on host/port(" + ProxyData.config.getHostName() + "/" + port + ") with pool of " + this.workerPool.getMaximumPoolSize() + " threads.");
            }
            // Only a Throwable reaching the outer catch ends this loop.
            while (true) {
                if (dynamicSelector == 0) {
                    lastSelectTimeStart = System.nanoTime();
                    dynamicSelector = selector.select();
                    lastSelectTimeStop = System.nanoTime();
                } else {
                    lastSelectNowTimeStart = System.nanoTime();
                    dynamicSelector = selector.selectNow();
                    lastSelectNowTimeStop = System.nanoTime();
                }
                //This is the time for the last register cycle
                lastRegisterTimeStart = System.nanoTime();
                //Register all the selectable operations
                lastRegisterTimeLockStart = System.nanoTime();
                // Selection happens outside the lock, and registerChannel's wakeup makes a blocked
                // select return so that this drain can run; callers of registerChannel wait here
                // while the drain holds the lock.
                registerLock.acquireUninterruptibly();
                lastRegisterTimeLockStop = System.nanoTime();
                lastRegisterCount = pendingChannels.size();
                if(maxRegisterCount < lastRegisterCount) {
                    maxRegisterCount = lastRegisterCount;
                }
                // Keys cancelled in the previous cycle are deregistered by this cycle's select or
                // selectNow, which runs before this point, so the channel can register again
                // without hitting the cancelled key. The interest set is the handler state built
                // up in registerChannel.
                for (SocketChannel channel : pendingChannels) {
                    ProxyRunnable handler = (ProxyRunnable) handlers.get(channel);
                    // A null handler means the channel left handlers after it was queued, for
                    // example through findSession or cleanupSessions; such a channel is skipped
                    // and dropped when the set is cleared.
                    if (handler != null) {
                        try {

                            if (logging.getInstance().pproxyReady()) {
                                logging.getInstance().pproxy("-", COMPONENT_NAME, "run", "Registering id(" + handler.getStartTime() + ") with interest (" + handler.getState() + ")");
                            }
                            channel.register(selector, handler.getState());
                        } catch (Throwable t) {
                            if (logging.getInstance().perrReady()) {
                                logging.getInstance().perr(COMPONENT_NAME, "run", "ERROR: Unable to Register (" + handler.getState() + ")" + channel + ". (" + t + ")");
                            }
                            // A failed registration removes the session: if its handler is still
                            // mapped it is deactivated, otherwise the channel is closed directly.
                            handler = (ProxyRunnable) handlers.remove(channel);
                            if (handler != null) {
                                handler.setActive(false);
                            } else {
                                unregisterChannel(channel);
                            }
                        }
                    }
                }
                //purge all the pending registers now
                pendingChannels.clear();
                // Pending set is emptied before release, so a channel added by registerChannel
                // after this point waits for the next cycle.
                registerLock.release();

                // An invalid server key that is still in the key set has been cancelled but not
                // yet deregistered. Setting dynamicSelector to 1 makes the next cycle call
                // selectNow, which deregisters it; that cycle then finds it missing from keys and
                // registers the server channel again.
                if (!serverKey.isValid()) {
                    if (selector.keys().contains(serverKey)) {
                        logging.getInstance().caterror(COMPONENT_NAME, "run", "MAJOR_ERROR: ServerSocketKey has become invalid. Need to re-register ASAP!");
                        dynamicSelector = 1;
                    } else {
                        logging.getInstance().caterror(COMPONENT_NAME, "run", "MAJOR_ERROR: ServerSocketKey has become invalid. Re-register NOW!");
                        serverKey = ssc.register(selector, SelectionKey.OP_ACCEPT);
                    }
                }
                //This is the time for the last register cycle
                lastRegisterTimeStop = System.nanoTime();
                //This is the time for the start of processing cycle
                lastProcessTimeStart = System.nanoTime();
                // Selected keys are walked with one catch per key, so a failure on one key cancels
                // that key and lets the rest of the batch continue.
                Set keys = selector.selectedKeys();
                for (Iterator i = keys.iterator(); i.hasNext();) {
                    SelectionKey key = (SelectionKey) i.next();
                    try {
                        //This is the time for the start of processing valid keys
                        lastProcessTimeValidStart = System.nanoTime();
                        // A cancelled or closed key can still appear here; its handler, if any is
                        // still mapped, is removed by findSession and stopped.
                        if (!key.isValid()) {
                            //Key is invalid, just remove the handler
                            if (logging.getInstance().pproxyReady()) {
                                logging.getInstance().pproxy("-", COMPONENT_NAME, "run", "WARNING: Invalid key to (" + ((SocketChannel) key.channel()).socket().getRemoteSocketAddress().toString() + ")");
                            }
                            ProxyRunnable handler = findSession((SocketChannel) key.channel());
                            if (handler != null) {
                                handler.stop();
                            }
                        } else {
                            lastProcessTimeValidStop = System.nanoTime();
                            // Only the server key has accept interest, so this branch deals with
                            // the listening channel.
                            if (key.isAcceptable()) {
                                //This is the time for the start of processing acceptable keys
                                lastProcessTimeAcceptableStart = System.nanoTime();
                                ConnectionCounter.getInstance().increment();
                                if (logging.getInstance().pproxyReady()) {
                                    logging.getInstance().pproxy("-", COMPONENT_NAME, "run", "New connection to server. Handled (" + ConnectionCounter.getInstance().getCount() + ")");
                                }
                                // Counts the connection before accepting it, so the counter
                                // includes attempts whose setup then fails.
                                SocketChannel channel = ((ServerSocketChannel) key.channel()).accept();
                                try {
                                channel.configureBlocking(false);
                                // availableWorker chooses which selector the new handler will
                                // later register with: this one or a ProxyWorker.
                                ProxyRunnable handler = ProxyRunnableFactory.create(availableWorker());
                                handler.setChannel(channel);
                                // The ready branch passes key.readyOps() to this same setter; a
                                // new connection gets the fixed value 1 instead.
                                handler.setPort(1);
                                // The accepted channel is not registered here; it enters a
                                // selector only when something calls registerChannel or
                                // bindSession for it.
                                this.workerPool.execute(handler);
                                } catch (Throwable acceptError) {
                                    // Closes the just-accepted channel before rethrowing, so a
                                    // failed setup does not leave an open socket with no handler.
                                    unregisterChannel(channel);
                                    throw acceptError;
                                }
                                //This is the time for the end of processing acceptable keys
                                lastProcessTimeAcceptableStop = System.nanoTime();
                            } //Process a read.
                            else {
                                //This is the time for the start of processing ready keys
                                lastProcessTimeReadyStart = System.nanoTime();
                                if (logging.getInstance().pproxyReady()) {
                                    logging.getInstance().pproxy("-", COMPONENT_NAME, "run", "Ready to handle connection!");
                                }
                                // findSession removes the handler from handlers, so while it runs
                                // on the pool this selector no longer tracks it.
                                ProxyRunnable handler = findSession((SocketChannel) key.channel());
                                lastProcessTimeReadyHandle = System.nanoTime();
                                // Passes the ready bits so the handler can tell which operations
                                // fired.
                                handler.setPort(key.readyOps());
                                lastProcessTimeReadyOps = System.nanoTime();
                                if (logging.getInstance().pproxyReady()) {
                                    logging.getInstance().pproxy("-", COMPONENT_NAME, "run", "Ready to handle (" + handler.getStartTime() + ") with interest (" + key.readyOps() + ")");
                                }
                                // interestOps must be changed before cancel, because changing the
                                // interest set of a cancelled key throws. Cancelling stops the
                                // selector from reporting the channel again while a pool thread
                                // works on it, and lets registerChannel register it afresh later.
                                key.interestOps(0);
                                key.cancel();
                                lastProcessTimeReadyExecute = System.nanoTime();
                                this.workerPool.execute(handler);
                                //This is the time for the end of processing ready keys
                                lastProcessTimeReadyStop = System.nanoTime();
                            }
                        }
                    } catch (Throwable t) {
                        // Logs the failure, then stops the session tied to the key and cancels the
                        // key.
                        logging.getInstance().catStackTrace(COMPONENT_NAME, "run:Handeling Op:", t);
                        if (logging.getInstance().pproxyReady()) {
                            logging.getInstance().pproxy("-", COMPONENT_NAME, "run", "ERROR: While processing key to (" + key.channel().toString() + ")");
                        }
                        // Only socket channels are mapped in handlers, so the cast and lookup are
                        // limited to them.
                        if (key.channel() instanceof SocketChannel) {
                            ProxyRunnable handler = findSession((SocketChannel) key.channel());
                            if (handler != null) {
                                handler.stop();
                            }
                        }
                        // Cancelling here also covers the server key, which the invalid-key check
                        // at the top of the loop then registers again.
                        key.cancel();
                    }
                }
                //All keys have been handle, discard the handled keys
                keys.clear();
                //This is the time for the end of processing cycle
                lastProcessTimeStop = System.nanoTime();
            }
        } catch (Throwable t) {
            // Reached when the loop or its setup throws; the same stack trace is logged three
            // times under different tags.
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(COMPONENT_NAME, "run", "ERROR: Throwable -> " + t);
            }
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace(COMPONENT_NAME, "run", t);
            }
            logging.getInstance().catStackTrace(COMPONENT_NAME, "run:1:", t);
            logging.getInstance().catStackTrace(COMPONENT_NAME, "run:2:", t);
            logging.getInstance().catStackTrace(COMPONENT_NAME, "run:3:", t);
        } finally {
            // The selector is closed before the server channel; closing a selector deregisters all
            // of its keys.
            try {
                if (selector != null) {
                    selector.close();
                }
                if (ssc != null) {
                    ssc.close();
                }
            } catch (IOException t) {
                logging.getInstance().catStackTrace(COMPONENT_NAME, "run:CLOSING_SERVER_SOCKET:", t);
            }
        }
        // Reached only after the loop has ended, so these entries mark this port as no longer
        // served.
        logging.getInstance().caterror(COMPONENT_NAME, "run", "ERROR:1: Major error occured causing Scalable Proxy Server to stop listening and responding on port (" + port + ")");
        logging.getInstance().caterror(COMPONENT_NAME, "run", "ERROR:2: Major error occured causing Scalable Proxy Server to stop listening and responding on port (" + port + ")");
        logging.getInstance().caterror(COMPONENT_NAME, "run", "ERROR:3: Major error occured causing Scalable Proxy Server to stop listening and responding on port (" + port + ")");
        // Detaching stops configuration updates from reaching a server whose loop has ended.
        proxyConfiguration.getInstance().deleteObserver(this);
    }

    /**
     *
     * @param handler ProxyRunnable that will correspond to the
     * SocketChannel
     * @param channel The SocketChannel that will be added to pending
     * registration
     * @param interestOps The interest operations to add to the handler
     */
    @Override
    public void registerChannel(ProxyRunnable handler, SocketChannel channel, int interestOps) {
        //Mark last time of addition to registration
        lastAddedToRegisterTime = System.nanoTime();
        // Under the lock, the handler's state is ORed with interestOps, so bits accumulate across
        // calls until the loop registers the channel: state 1 with interestOps 4 becomes 5. The
        // channel is queued and mapped back to its handler, which findSession removed when the key
        // last fired.
        registerLock.acquireUninterruptibly();
        //Sets it to be restarted
        handler.setState(handler.getState() | interestOps);
        // Re-adding a channel that is already pending has no effect on the set; only the
        // accumulated handler state changes.
        pendingChannels.add(channel);
        ((Map) handlers).put(channel, handler);
        registerLock.release();
        if (logging.getInstance().pproxyReady()) {
            logging.getInstance().pproxy("-", COMPONENT_NAME, "safeRegister", handler.getStartTime() + ":Wake up Selector!!!!");
        }
        // Called after the lock is released. It makes a blocked select return at once, or the next
        // select return immediately, so the queued registration is handled without waiting for
        // other traffic.
        selector.wakeup();
    }

    /**
     * Binds a non-opened SocketChannel to this selector
     *
     * @param channel SocketChannel to be bound to this selector
     * @param runnable ProxyRunnable to be bound to the channel
     */
    @Override
    public void bindSession(SocketChannel channel, ProxyRunnable runnable) {
        // Only maps the channel to its runnable; nothing is queued for registration and the
        // selector is not woken.
        registerLock.acquireUninterruptibly();
        ((Map) handlers).put(channel, runnable);
        registerLock.release();
    }

    /**
     * Removes and returns the ProxyRunnable bound to the channel in this
     * selector
     *
     * @param channel SocketChannel to match with, by equals() rule.
     * @return the removed ProxyRunnable, or null if none was bound
     */
    @Override
    public ProxyRunnable findSession(SocketChannel channel) {
        // Lookup and removal happen together under the lock, so when two threads ask for the same
        // channel only one gets the handler and the other gets null.
        registerLock.acquireUninterruptibly();
        ProxyRunnable handler = (ProxyRunnable) handlers.remove(channel);
        registerLock.release();
        return handler;
    }

    /**
     * Removes the handler of the runnable's channel and cancels its key
     *
     * @param runnable ProxyRunnable being affected.
     * @param active whether the register lock is taken while removing the
     * handler
     */
    @Override
    public void setSessionActive(ProxyRunnable runnable, boolean active) {
        // The active flag only decides whether registerLock is taken around the removal. Passing
        // true while the calling thread already holds registerLock would block forever, since the
        // semaphore has one permit and is not reentrant.
        SocketChannel channel = runnable.getChannel();
        if (channel != null) {
            if (active) {
                registerLock.acquireUninterruptibly();
            }
            handlers.remove(channel);
            if (active) {
                registerLock.release();
            }
            try {
                // keyFor returns null when the channel is not registered with this selector, for
                // example while its handler is running on the pool.
                SelectionKey key = channel.keyFor(selector);
                if (key != null) {
                    key.cancel();
                }
            } catch (Throwable t) {
                logging.getInstance().caterror(COMPONENT_NAME, "removeHandler", "ERROR: Could not cancel key for Runnable(" + runnable.getStartTime() + ")");
                logging.getInstance().catStackTrace(COMPONENT_NAME, "removeHandler:1:", t);
            }
        }
    }

    /**
     * Closes the SocketChannel if it is still connected
     *
     * @param channel SocketChannel to close.
     */
    @Override
    public void unregisterChannel(SocketChannel channel) {
        // Null and already-closed channels are ignored; closing an open channel also cancels any
        // keys it has.
        try {
            if ((channel != null) && channel.isOpen()) {
                if (logging.getInstance().pproxyReady()) {
                    logging.getInstance().pproxy("-", COMPONENT_NAME, "closeConnection", "CLOSING: Client Connection to (" + channel.socket().getRemoteSocketAddress() + ")");
                }
                channel.close();
            }
        } catch (IOException t) {
            if (logging.getInstance().perrReady()) {
                // Reached only after the null check passed, so channel is non-null here.
                logging.getInstance().perr(COMPONENT_NAME, "closeConnection", "ERROR: While closing " + channel.socket().getRemoteSocketAddress() + ".(" + t + ")");
            }
        }
    }

    /**
     * Builds an HTML diagnostic page: pool counters, loop timestamps, one line per mapped handler,
     * one line per selector key, then each worker's own page. The first part holds registerLock so
     * handlers does not change while it is iterated.
     */
    @Override
    public String toString() {
        StringBuffer map = new StringBuffer();
        registerLock.acquireUninterruptibly();
        // Errors inside this block are caught and written into the page, so the release of
        // registerLock after the block still happens.
        try {
            final String tableRowTDACR = "<TD CLASS=\"body1\"><B>";
            final String tableRowTDB = "</B></TD><TD WIDTH=2%><DIV CLASS=body1>&nbsp;</DIV></TD><TD CLASS=\"body1\">";

            map.append("<TABLE>");

            map.append("<TR>").append(tableRowTDACR).append("Maximum number of Threads:").append(tableRowTDB).append(workerPool.getMaximumPoolSize()).append("</TD></TR>");
            map.append("<TR>").append(tableRowTDACR).append("Number of Active Threads:").append(tableRowTDB).append(workerPool.getActiveCount()).append("</TD></TR>");
            map.append("<TR>").append(tableRowTDACR).append("Highest number of Threads:").append(tableRowTDB).append(workerPool.getLargestPoolSize()).append("</TD></TR>");
            map.append("<TR>").append(tableRowTDACR).append("Number of Tasks (scheduled/completed):").append(tableRowTDB).append(workerPool.getTaskCount()).append("/").append(workerPool.getCompletedTaskCount()).append("</TD></TR>");
            map.append("<TR>").append(tableRowTDACR).append("Last Number/Max Number of Registers:").append(tableRowTDB).append(lastRegisterCount).append("/").append(maxRegisterCount).append("</TD></TR>");
            map.append("<TR>").append(tableRowTDACR).append("Last Added To Register Time:").append(tableRowTDB).append(lastAddedToRegisterTime).append("</TD></TR>");
            // keys() on a closed selector throws, which the catch below turns into an error line
            // in the page.
            map.append("<TR>").append(tableRowTDACR).append("Selector Number of Keys/ Selector Open").append((multipleSelectors ? "[MAX:" + selectorLimit + "]:" : ":")).append(tableRowTDB).append(selector.keys().size()).append("/").append(selector.isOpen()).append("</TD></TR>");
            map.append("<TR>").append(tableRowTDACR).append("Number of Handlers :").append(tableRowTDB).append(handlers.size()).append("</TD></TR>");
            map.append("<TR>").append(tableRowTDACR).append("lastRegisterTimeStart:").append(tableRowTDB).append(lastRegisterTimeStart).append("</TD></TR>");
            map.append("<TR>").append(tableRowTDACR).append("lastRegisterTimeLockStart:").append(tableRowTDB).append(lastRegisterTimeLockStart).append("</TD></TR>");
            map.append("<TR>").append(tableRowTDACR).append("lastRegisterTimeLockStop:").append(tableRowTDB).append(lastRegisterTimeLockStop).append("</TD></TR>");
            map.append("<TR>").append(tableRowTDACR).append("lastRegisterTimeStop:").append(tableRowTDB).append(lastRegisterTimeStop).append("</TD></TR>");
            map.append("<TR>").append(tableRowTDACR).append("lastSelectTimeStart:").append(tableRowTDB).append(lastSelectTimeStart).append("</TD></TR>");
            map.append("<TR>").append(tableRowTDACR).append("lastSelectTimeStop:").append(tableRowTDB).append(lastSelectTimeStop).append("</TD></TR>");
            map.append("<TR>").append(tableRowTDACR).append("lastProcessTimeStart:").append(tableRowTDB).append(lastProcessTimeStart).append("</TD></TR>");
            map.append("<TR>").append(tableRowTDACR).append("lastProcessTimeValidStart:").append(tableRowTDB).append(lastProcessTimeValidStart).append("</TD></TR>");
            map.append("<TR>").append(tableRowTDACR).append("lastProcessTimeValidStop:").append(tableRowTDB).append(lastProcessTimeValidStop).append("</TD></TR>");
            map.append("<TR>").append(tableRowTDACR).append("lastProcessTimeAcceptableStart:").append(tableRowTDB).append(lastProcessTimeAcceptableStart).append("</TD></TR>");
            map.append("<TR>").append(tableRowTDACR).append("lastProcessTimeAcceptableStop:").append(tableRowTDB).append(lastProcessTimeAcceptableStop).append("</TD></TR>");
            map.append("<TR>").append(tableRowTDACR).append("lastProcessTimeReadyStart:").append(tableRowTDB).append(lastProcessTimeReadyStart).append("</TD></TR>");
            map.append("<TR>").append(tableRowTDACR).append("lastProcessTimeReadyHandle:").append(tableRowTDB).append(lastProcessTimeReadyHandle).append("</TD></TR>");
            map.append("<TR>").append(tableRowTDACR).append("lastProcessTimeReadyOps:").append(tableRowTDB).append(lastProcessTimeReadyOps).append("</TD></TR>");
            map.append("<TR>").append(tableRowTDACR).append("lastProcessTimeReadyExecute:").append(tableRowTDB).append(lastProcessTimeReadyExecute).append("</TD></TR>");
            map.append("<TR>").append(tableRowTDACR).append("lastProcessTimeReadyStop:").append(tableRowTDB).append(lastProcessTimeReadyStop).append("</TD></TR>");
            map.append("<TR>").append(tableRowTDACR).append("lastProcessTimeStop:").append(tableRowTDB).append(lastProcessTimeStop).append("</TD></TR>");
            map.append("<TR>").append(tableRowTDACR).append("lastSelectNowTimeStart:").append(tableRowTDB).append(lastSelectNowTimeStart).append("</TD></TR>");
            map.append("<TR>").append(tableRowTDACR).append("lastSelectNowTimeStop:").append(tableRowTDB).append(lastSelectNowTimeStop).append("</TD></TR>");
            map.append("</TABLE><BR>");

            final String keyFormat =  "(";
            final String keyFormatSep = " - ";
            final String keyFormatFin = "):(";
            
            SocketChannel channel = null;
            Socket socket = null;
            ProxyRunnable handler = null;
            SelectionKey key = null;
            ServerSocket serverSocket = null;
            map.append("\n-------------------------------------\n");
            //Handlers
            map.append("Handler -> (Registered/Valid/Open/Bound/Closed/Connected/isExpired)\n");
            for (Map.Entry<SocketChannel, ProxyRunnable> entry : handlers.entrySet()) {
                channel = entry.getKey();
                handler = (ProxyRunnable) entry.getValue();
                socket = channel.socket();
                key = channel.keyFor(selector);
                map.append(keyFormat);
                map.append((socket != null && socket.getLocalSocketAddress() != null ? socket.getLocalSocketAddress().toString() : "NOT_CONNECTED"));
                map.append(keyFormatSep);
                map.append((socket != null && socket.getRemoteSocketAddress() != null ? socket.getRemoteSocketAddress().toString() : "NOT_CONNECTED"));
                map.append(keyFormatFin);
                map.append(channel.isRegistered());
                map.append("/");
                map.append(key != null ? key.isValid() : "NA");
                map.append("/");
                map.append(channel.isOpen());
                map.append("/");
                map.append(socket!=null ? socket.isBound() : false);
                map.append("/");
                map.append(socket!=null ? socket.isClosed() : false);
                map.append("/");
                map.append(socket!=null ? socket.isConnected() : false);
                map.append("/");
                // checkTimeout is evaluated here and again on the next line, so the printed flag
                // and the label choice come from two separate checks.
                map.append(handler != null ? handler.checkTimeout(idleTimeout) : "NOT_EXPIRED");
                map.append(")");
                map.append(":");
                map.append((handler != null && handler.checkTimeout(idleTimeout)) ? handler.getProxyData().label : "-");
                map.append("\n");
            }
            map.append("-------------------------------------\n");
            //Keys
            map.append("Key -> (Valid/Open/Bound/Closed/Connected/interestOps/isExpired)\n");
            // Iterates a copy so the loop below does not walk the selector's own key set while the
            // loop thread may be updating it.
            Set uniqueKeys = new HashSet();//Copy of the selector keys
            uniqueKeys.addAll(selector.keys());
            for (Iterator i = uniqueKeys.iterator(); i.hasNext();) {
                key = (SelectionKey) i.next();
                // Usually null for a ready key whose handler findSession has taken, and for the
                // server key.
                handler = (ProxyRunnable) handlers.get(key.channel());
                if (key.channel() instanceof SocketChannel) {
                    socket = ((SocketChannel) key.channel()).socket();

                    map.append(keyFormat);
                    map.append((socket != null && socket.getLocalSocketAddress() != null ? socket.getLocalSocketAddress().toString() : "NOT_CONNECTED"));
                    map.append(keyFormatSep);
                    map.append((socket != null && socket.getRemoteSocketAddress() != null ? socket.getRemoteSocketAddress().toString() : "NOT_CONNECTED"));
                    map.append(keyFormatFin);
                    map.append(key.isValid());
                    map.append("/");
                    map.append(key.channel().isOpen());
                    map.append("/");
                    map.append(socket!=null ? socket.isBound() : false);
                    map.append("/");
                    map.append(socket!=null ? socket.isClosed() : false);
                    map.append("/");
                    map.append(socket!=null ? socket.isConnected() : false);
                    map.append("/");
                    map.append(key.interestOps());
                    map.append("/");
                    map.append(handler != null ? handler.checkTimeout(idleTimeout) : "NOT_EXPIRED");
                    map.append(")\n");
                } else {
                    // The listening channel is the only non-socket channel this class registers,
                    // so the cast covers the remaining keys.
                    serverSocket = ((ServerSocketChannel) key.channel()).socket();
                    map.append(keyFormat);
                    map.append(serverSocket.getLocalSocketAddress() != null ? serverSocket.getLocalSocketAddress().toString() : "NOT_CONNECTED");
                    map.append(" - ");
                    map.append("server socket");
                    map.append("):(");
                    map.append(key.isValid());
                    map.append("/");
                    map.append(key.channel().isOpen());
                    map.append("/");
                    map.append(serverSocket.isBound());
                    map.append("/");
                    map.append(serverSocket.isClosed());
                    map.append("/");
                    map.append("-");
                    map.append("/");
                    map.append(key.interestOps());
                    map.append("/");
                    map.append(handler != null ? handler.checkTimeout(idleTimeout) : "NOT_EXPIRED");
                    map.append(")\n");
                }
            }
            map.append("-------------------------------------\n");
        } catch (Throwable t) {
            logging.getInstance().caterror(COMPONENT_NAME, "toString", "ERROR: Unable to print properly (" + t.toString() + ")");
            logging.getInstance().catStackTrace(COMPONENT_NAME, "toString", t);
            map.append("\n........ERROR (").append(t.toString()).append("............\n");
        }
        // Released before workerLock is tried, so this method never holds both locks at once.
        registerLock.release();
        //Try a read lock here in order to avoid writes while you are still reading
        boolean locked = false;
        try {
            // Waits at most 10 ms for the worker list; on timeout the page gets an error line
            // instead of the worker sections.
            locked = workerLock.tryAcquire(10, TimeUnit.MILLISECONDS);
            if (locked) {
                // Each worker's own toString is appended after a red rule.
                for (ProxySelector worker : (List<ProxySelector>) (List) workers) {
                    map.append("\n<hr color=\"red\" width=\"100%\" />\n");
                    map.append(worker.toString());
                }
                workerLock.release();
            } else {
                map.append("ERROR: Unable to acquire lock in time.");
            }
        } catch (Throwable t) {
            // Releases only if the permit was actually obtained before the exception.
            if (locked) {
                workerLock.release();
            }
            map.append("ERROR: Exception (" + t + ")");
        }
        return map.toString();
    }

    /**
     * Removes closed and expired sessions from this selector and its workers.
     */
    @Override
    public void cleanupSessions() {
        //If there are keys that have gone trough a process of death then you need rid of them
        int cancelledKeys = 0;//The number of keys cancelled
        // Channels are first collected into this set and removed from handlers after the scans, so
        // handlers is not modified while its entry set is being iterated; a channel found by both
        // scans is removed once.
        Set channelsToRemove = new HashSet();//The channels to remove
        if (logging.getInstance().pproxyReady()) {
            logging.getInstance().pproxy("-", COMPONENT_NAME, "cleanup", "Cleaning up everything that is idle longer than (" + this.idleTimeout + ") milliseconds.");
        }
        // Held for both scans and the removal, so registerChannel, findSession and the loop's
        // drain wait until cleanup finishes.
        registerLock.acquireUninterruptibly();
        try {
            // First scan over mapped sessions: closed channels are collected outright; open but
            // expired ones are collected and their key, if any, is cancelled.
            for (Map.Entry<SocketChannel, ProxyRunnable> entry : handlers.entrySet()) {
                SocketChannel channel = entry.getKey();
                ProxyRunnable handler = (ProxyRunnable) entry.getValue();
                // A closed channel is collected without the timeout check.
                if (!channel.isOpen()) {
                    if (logging.getInstance().pproxyReady()) {
                        logging.getInstance().pproxy("-", COMPONENT_NAME, "cleanup", "REMOVING:" + handler.getStartTime() + ": because of closing." + channel.toString());
                    }
                    channelsToRemove.add(channel);
                } else if (handler.checkTimeout(idleTimeout)) {
                    channelsToRemove.add(channel);
                    if (channel.isRegistered()) {
                        if (logging.getInstance().pproxyReady()) {
                            logging.getInstance().pproxy("-", COMPONENT_NAME, "cleanup", "REMOVED:" + handler.getStartTime() + ": because of expiration. WITH key!" + channel.toString());
                        }
                        // A registered channel may have a key in another selector; only a key in
                        // this selector is cancelled and counted.
                        SelectionKey key = channel.keyFor(selector);
                        if (key != null) {
                            key.cancel();
                            cancelledKeys++;
                        }
                    } else {
                        if (logging.getInstance().pproxyReady()) {
                            logging.getInstance().pproxy("-", COMPONENT_NAME, "cleanup", "REMOVED:" + handler.getStartTime() + ": because of expiration. WITH NO key!" + channel.toString());
                        }
                    }
                }
            }
            ProxyRunnable handler = null;
            SelectionKey key = null;
            //Start removing based on handler
            Set uniqueKeys = new HashSet();//Copy of the selector keys
            // Second scan over selector keys catches expired sessions whose key is still valid,
            // and logs valid keys that have no handler.
            uniqueKeys.addAll(selector.keys());
            for (Iterator i = uniqueKeys.iterator(); i.hasNext();) {
                //Clean up a key that might be holding the thread
                key = (SelectionKey) i.next();
                if (key.isValid()) {
                    handler = (ProxyRunnable) handlers.get(key.channel());
                    if (handler != null) {
                        if (handler.checkTimeout(idleTimeout)) {
                            // A key with a mapped handler always belongs to a SocketChannel, since
                            // handlers is keyed by SocketChannel, so this cast holds.
                            channelsToRemove.add((SocketChannel) key.channel());
                            key.cancel();
                            cancelledKeys++;
                        }
                    } else {
                        // The server key never has a handler, so it is left out of the warning.
                        if (key != serverKey) {
                            if (key.isValid()) {
                                if (logging.getInstance().pproxyReady()) {
                                    logging.getInstance().pproxy("-", COMPONENT_NAME, "cleanup", "ERROR: Key with no handler!!!!!! (" + key.channel().toString() + ")");
                                }
                            }
                        }
                    }
                }
            }
            //Now send the channels to be eliminated
            if (logging.getInstance().pproxyReady()) {
                // Counts reported here include channels that were only closed and had no key to
                // cancel.
                logging.getInstance().pproxy("-", COMPONENT_NAME, "cleanup", "Removing (" + channelsToRemove.size() + ") channels and (" + cancelledKeys + ") keys!");
            }
            // A mapped handler is deactivated through setActive(false); a channel whose handler is
            // already gone is closed directly.
            for (Iterator i = channelsToRemove.iterator(); i.hasNext();) {
                SocketChannel channel = (SocketChannel) i.next();
                handler = (ProxyRunnable) handlers.remove(channel);
                if (handler != null) {
                    handler.setActive(false);
                } else {
                    unregisterChannel(channel);
                }
            }
            //Effectively removed the channels. Now, need to wake up the selector to "dump" the cancelled keys
            if (cancelledKeys > 0) {
                if (logging.getInstance().pproxyReady()) {
                    logging.getInstance().pproxy("-", COMPONENT_NAME, "cleanup", "Removed (" + cancelledKeys + ") keys, WAKE UP SELECTOR");
                }
                // A woken select deregisters the cancelled keys when it returns, rather than
                // waiting for other traffic to arrive.
                selector.wakeup();
            }
        } catch (Throwable t) {
            logging.getInstance().caterror(COMPONENT_NAME, "cleanup", "ERROR: Could cleanup Selector");
            logging.getInstance().catStackTrace(COMPONENT_NAME, "cleanup", t);
        }
        // Released before workerLock is taken, so this method never holds both locks.
        registerLock.release();
        workerLock.acquireUninterruptibly();
        // Each worker cleans its own sessions with the same idle timeout, which setTimeout keeps
        // in step.
        for (ProxySelector worker : (List<ProxySelector>) (List) workers) {
            worker.cleanupSessions();
        }
        workerLock.release();
    }

    /**
     * This is an Observer pattern, an update from configuration
     *
     * @param o Observable that is causing the update
     * @param keyword Keyword that is causing the update
     */
    @Override
    public void update(Observable o, Object keyword) {
        // Reloads only the setting named by keyword, or every setting when keyword is null, as the
        // constructor does.
        String methodName = "updateNotification";
        // A null keyword means every branch below runs.
        boolean all = (keyword == null);
        String key = null;
        if (!all) {
            if (keyword instanceof String) {
                key = (String) keyword;
                if (logging.getInstance().pmedReady()) {
                    logging.getInstance().pmed(COMPONENT_NAME, methodName, "Updating configuration keyword: " + key);
                }
            }
        }
        // 10 is passed along with the raw parameter, matching the field's initial value.
        if (all || key.equals("max_simultaneous_registers")) {
            this.maxSequentialRegisters = NumberUtil.parseInt(10, proxyConfiguration.getInstance().getParameter("max_simultaneous_registers"));
            if (logging.getInstance().pproxyReady()) {
                logging.getInstance().pproxy("-", COMPONENT_NAME, methodName, "Setting maximum sequential registers to: " + maxSequentialRegisters);
            }
        }
        if (all || key.equals("logging_enabled")) {
            String value = proxyConfiguration.getInstance().getParameter("logging_enabled");
            // Only the text false, in any letter case, turns logging off; null or any other value
            // turns it on, so FALSE gives false while no gives true.
            if ((value != null) && value.equalsIgnoreCase("false")) {
                this.loggingEnabled = false;
            } else {
                this.loggingEnabled = true;
            }
            if (logging.getInstance().pproxyReady()) {
                logging.getInstance().pproxy("-", COMPONENT_NAME, methodName, "Enable logging? " + loggingEnabled);
            }
        }
        if (all || key.equals("blocking_enabled")) {
            String value = proxyConfiguration.getInstance().getParameter("blocking_enabled");
            // Same rule as logging_enabled: only false in any letter case turns blocking off.
            if ((value != null) && value.equalsIgnoreCase("false")) {
                this.blockingEnabled = false;
            } else {
                this.blockingEnabled = true;
            }
            if (logging.getInstance().pproxyReady()) {
                logging.getInstance().pproxy("-", COMPONENT_NAME, methodName, "Enable blocking? " + blockingEnabled);
            }
        }
        if (all || key.equals("keepalive_timeout")) {
            // 2000 is passed along with the raw parameter; the result goes to the shared static
            // updateTask, so it applies to every instance.
            long millis = NumberUtil.parseLong(2000L, proxyConfiguration.getInstance().getParameter("keepalive_timeout"));
            updateTask.setReadTimeout(millis);
            if (logging.getInstance().pproxyReady()) {
                logging.getInstance().pproxy("-", COMPONENT_NAME, methodName, "Read timeout? " + updateTask.getReadTimeout());
            }
        }
    }

    /*///////////////////////////////////////
    Interface definition for ProxySelector
     *////////////////////////////////////////
    /**
     * Allows to get back the number of sessions handle by this selector
     *
     * @return the number of keys registered with the selector
     */
    @Override
    public final int getSessionCount() {
        // Counts every key of this selector, including the server key and cancelled keys not yet
        // deregistered. With 999 client keys plus the server key the count is 1000, which already
        // reaches a selectorLimit of 1000 in availableWorker.
        return this.selector.keys().size();
    }

    /**
     * Returns the maximum number of sequential registers
     *
     * @return the configured maxSequentialRegisters
     */
    @Override
    public final int getSelectorCount() {
        // Returns the value loaded from max_simultaneous_registers.
        return this.maxSequentialRegisters;
    }

    /**
     * @return true if logging is enabled
     */
    @Override
    public final boolean isRunning() {
        // Returns the flag loaded from logging_enabled.
        return this.loggingEnabled;
    }

    /**
     * @return true if blocking is enabled
     */
    @Override
    public final boolean isUseMultipleSelectors() {
        // Returns the flag loaded from blocking_enabled, not multipleSelectors.
        return this.blockingEnabled;
    }
    
    @Override
    public final void useMultipleSelectorsSet(boolean multipleSelectorsFlag) {
    	// Own flag is set first, then each current worker is given the same flag under workerLock.
    	this.multipleSelectors = multipleSelectorsFlag;
    	this.workerLock.acquireUninterruptibly();
    	for(ProxySelector worker: (List<ProxySelector>) (List) workers) { 
    		 worker.useMultipleSelectorsSet(multipleSelectorsFlag);
    	}
    	this.workerLock.release();
    }

    /**
     * Sets the limit in the number of sessions that can be handled by this
     * selector before considering shifting sessions to other threads
     *
     * @param defaultLimit the number of sessions handled by one selector
     */
    @Override
    public final void selectorLimitSet(int defaultLimit) {
        // Changes only this instance; workers are not told about the new limit.
        this.selectorLimit = defaultLimit;
    }

    /**
     * Removes the given worker selector from this selector's workers. There is
     * a lock on adding/removing workers.
     *
     * @param fromselector The worker selector to remove
     */
    @Override
    public final void takeOverFrom(ProxySelector fromselector) {
        // List.remove matches by equals and drops only the first matching entry.
        workerLock.acquireUninterruptibly();
        workers.remove(fromselector);
        workerLock.release();
    }

    /**
     * Sets the timeout for expiration checks on the default selector and all is
     * children.
     *
     * @param timeout idle timeout in milliseconds
     */
    @Override
    public final void setTimeout(long timeout) {
        // Stored here so that workers created later by availableWorker start with the same
        // timeout; current workers are updated under workerLock.
        this.idleTimeout = timeout;
        workerLock.acquireUninterruptibly();
        for (ProxySelector worker : (List<ProxySelector>) (List) workers) {
            worker.setTimeout(timeout);
        }
        workerLock.release();
    }

    ///////////////////////////////////
    //Handle workers needs seperately//
    ///////////////////////////////////

    /**
     * Gets the selector for a new session: this one, a worker with room left,
     * or a newly created worker.
     *
     * @return the selector to use
     */
    public final ProxySelector availableWorker() {
        // This selector is used unless multiple selectors are on and it holds at least
        // selectorLimit keys. Then the first worker below the limit is chosen, or a new
        // ProxyWorker is started. For example, with a limit of 1000 and 1000 keys here, a worker
        // holding 400 is chosen; if every worker holds 1000 or more, a new worker is created.
        ProxySelector toUse = null;
        if (this.multipleSelectors && (getSessionCount() >= selectorLimit)) {
            //Look for any worker in my handler to give me a ProxyWorker
            workerLock.acquireUninterruptibly();
            try {
                for (ProxySelector worker : (List<ProxySelector>) (List) workers) {
                    if (worker.getSessionCount() < selectorLimit) {
                        toUse = worker;
                        break;
                    }
                }
            } finally {
                workerLock.release();
            }
            if (toUse == null) {
                //There is not even one worker that is available, create a new one
                boolean locked = false;
                try {
                    // Waits at most 10 ms to create a worker; on timeout the session stays on this
                    // selector even though it is at or above the limit.
                    locked = workerLock.tryAcquire(10, TimeUnit.MILLISECONDS);
                    if (locked) {
                        ProxyWorker newWorker = new ProxyWorker();
                        // The timeout is set before the worker thread starts, and the worker is
                        // added to the list only after it is running.
                        newWorker.setTimeout(this.idleTimeout);
                        new Thread(newWorker).start();
                        toUse = newWorker;
                        ((List) workers).add(toUse);
                        workerLock.release();
                    } else {
                        if (logging.getInstance().pproxyReady()) {
                            logging.getInstance().pproxy("-", COMPONENT_NAME, "availableWorkerGet", "Worker lock not acquired, using default that has (" + getSessionCount() + ")");
                        }
                        toUse = this;
                    }
                } catch (Throwable t) {
                    if (locked) {
                        workerLock.release();
                    }
                    if (logging.getInstance().pproxyReady()) {
                        logging.getInstance().pproxy("-", COMPONENT_NAME, "availableWorkerGet", "ERROR: Acquiring lock , using default that has (" + getSessionCount() + ")");
                    }
                    toUse = this;
                }
            }
        } else {
            toUse = this;
        }
        return toUse;
    }
}
