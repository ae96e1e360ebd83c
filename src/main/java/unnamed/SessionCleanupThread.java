/*
 * Background thread that, every 36 seconds or when woken through wakeUp, scans the sessions held
 * by SessionManager and removes those whose expiry time has passed. Expired IDs are gathered
 * during the scan and killed only after it, so killSession never changes the map under the live
 * iterator. An interrupt while waiting ends the thread; SessionManager starts it from its
 * constructor.
 */
package unnamed;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Map;

import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;

public final class SessionCleanupThread extends Thread
{
    private static final String  threadName    = "browserSessionCleanupThread";

    /**
     * Wait between scans: 36000 ms is 36 seconds.
     */
    private static final long    sleepMillis     = 36000L;

    private int wakeCount = 0;

    /**
     * Main thread loop. Sleeps while waiting to clear out invalid sessions.
     */
    public void run()
    {
        // Renames the thread to 'BROWSER:SCT-' followed by field 2 of its current name split on
        // '-'.
        String future = StringUtil.splitField(Thread.currentThread().getName(), "-", 2);
        Thread.currentThread().setName("BROWSER:SCT-" + future);

        if (logging.getInstance().pminReady())
            logging.getInstance().pmin(threadName,
                                       "run",
                                       "Session Cleanup Thread Started ...");

        SessionManager sessionManager = SessionManager.getInstance();

        boolean active = true;

        while (active)
        {
            try
            {
                // wait needs this object's monitor, the same one wakeUp locks. It releases the
                // monitor while waiting and returns on timeout, notify or a spurious wakeup, and
                // each of these leads to a scan.
                synchronized (this)
                {
                    if (logging.getInstance().pmedReady())
                        logging.getInstance().pmed(threadName,
                                                   "run",
                                                   "Sleeping...");

                    // Measures the real wait, which is shorter when wakeUp notifies early.
                    Stopwatch stopWatch = new Stopwatch();

                    wait(sleepMillis);

                    if (logging.getInstance().pmedReady())
                        logging.getInstance().pmed(threadName,
                                                   "run",
                                                   "Awoken. Slept For (" +
                                                   stopWatch.getElapsed() + ")");
                }
            }
            catch (InterruptedException ie)
            {
                active = false;

                if (logging.getInstance().perrReady())
                    logging.getInstance().perr(threadName,
                                               "run",
                                               "Thread was interrupted!");

                return;
            }

            ArrayList<String> toRemove = new ArrayList<String>();

            if (logging.getInstance().pmedReady())
                logging.getInstance().pmed(threadName,
                                           "run",
                                           "Looking For Timed Out Sessions...");

            // The iterator runs over the live synchronized map without holding its lock, so
            // sessions created or killed meanwhile can raise the ConcurrentModificationException
            // caught below.
            Iterator it = sessionManager.getSessionIterator();

            SessionData data = null;
            Map.Entry entry = null;

            try
            {
            while (it.hasNext())
            {
                entry = (Map.Entry) it.next();
                data = (SessionData) entry.getValue();

                if (logging.getInstance().pmedReady())
                    logging.getInstance().pmed(threadName,
                                             "run",
                                             "current session mark(" +
                                             LogDateUtil.formatDefaultLocale(data.getExpiryMillis()) +
                                             "),current mark(" +
                                             LogDateUtil.formatDefaultLocale(System.currentTimeMillis()) +
                                             ")");

                // An expiry of -2 or lower is never removed; any higher expiry that is before now
                // is removed. With now at 5000, expiries 4000 and -1 are removed, while 6000 and
                // -2 are kept.
                if ((data.getExpiryMillis() > -2L) && (data.getExpiryMillis() < System.currentTimeMillis()))
                {
                    if (logging.getInstance().pmedReady())
                        logging.getInstance().pmed(threadName,
                                                   "run",
                                                   "Invalid Session ID(" + entry.getKey() + ")");
                    
                    toRemove.add((String) entry.getKey());
                    
                    // The logout event is recorded only for sessions that carry a username.
                    if ((data != null) && (data.getSessionInfo() != null) &&
                        (data.getSessionInfo().usernameGet() != null))
                    {
                        loggingEvent.system("Automatically logging out user \"" + data.getSessionInfo().usernameGet() + "\"");
                    }
                }
                else if (logging.getInstance().pmedReady())
                {
                    logging.getInstance().pmed(threadName,
                                               "run",
                                               "Valid Session ID(" + entry.getKey() + ")");
                }
            }
            }
            catch (ConcurrentModificationException cme)
            {
                if (logging.getInstance().pmedReady())
                    logging.getInstance().pmed(threadName,
                                               "run",
                                               "Sessions changed during scan; remaining sessions checked next cycle");
            }

            // The valid count is the current map size minus the expired ones found, so it is
            // approximate when sessions change mid-scan.
            if (logging.getInstance().pmedReady())
                logging.getInstance().pmed(threadName,
                                            "run",
                                            "Sessions:Invalid(" + toRemove.size() +
                                            "),Valid(" + (sessionManager.getSessionCount() - toRemove.size()) +
                                            ")");

            if (toRemove.size() > 0)
            {
                if (logging.getInstance().pmedReady())
                {
                    logging.getInstance().pmed(threadName,
                                               "run",
                                               "Removing Invalid Sessions(" + toRemove.size() + ")");
                }

                for (Iterator remove = toRemove.iterator(); remove.hasNext();)
                {
                    String idToRemove = (String) remove.next();
                    // killSession also deletes the session's chart print file and logging entries;
                    // its result is ignored, so an ID already removed elsewhere just returns
                    // false.
                    sessionManager.killSession(idToRemove);
                }
            }
        }
    }
    
    /**
     * Notifies the waiting thread to scan now; if it is mid-scan and not waiting, the notify is
     * lost and the next scan comes after a full sleep.
     */
    public void wakeUp()
    {
        synchronized(this)
        {
            notify();
        }
    }
    
}
