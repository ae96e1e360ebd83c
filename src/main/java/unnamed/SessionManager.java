package unnamed;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;
import wc.utils.utilProductPaths;

public final class SessionManager
{
    private static final String moduleName        = "browserSessionManager";
    
    /** The session manager singleton instance. */
    private static SessionManager instance        = null;

    /** The session counter. */
    private static int sessionCounter             = 2004;

    /** The random source for session IDs. */
    private static final SecureRandom random      = new SecureRandom();

    /** The number of random bytes in a session ID. */
    private static final int sessionIdBytes       = 32;

    /** The session storage map. */
    private final Map<String, SessionData> sessions;

    /** A user account manager. */
    private final AccountManager accountManager;

    /** A thread that periodically cleans up the active sessions. */
    private final SessionCleanupThread cleanupThread;


    /**
     *  Returns a Session Manager instance.
     *
     *@return    A reference to a single Session Manager object
     */
    public static synchronized SessionManager getInstance()
    {
        if (instance == null)
        {
            instance = new SessionManager();
        }

        return instance;
    }


    /** Constructor. */
    private SessionManager()
    {
        sessions        = Collections.synchronizedMap(new HashMap());
        accountManager  = AccountManager.getInstance();
        cleanupThread   = new SessionCleanupThread();
        
        cleanupThread.start();
    }


    /**
     * Creates a new session.
     * 
     * The session ID is a random hexadecimal string.
     * 
     * @param username The username.
     * 
     * @return A session ID.
     */
    public String createSession(String username)
    {
        String sessionId;

        do
        {
            sessionId = generateSessionId();
        }
        while (sessions.containsKey(sessionId));
        
        SessionData sessionData = new SessionData(sessionId);
        sessionData.setUsername(username);
        ((Map) sessions).put(sessionId, sessionData);

        if (logging.getInstance().pmedReady())
        {
            logging.getInstance().pmed(moduleName, 
                                       "getNewSession",
                                       "Created SessionID=(" + sessionId + ")");
        }

        return sessionId;
    }


    /**
     * Generates a random session ID.
     * 
     * @return A random hexadecimal session ID.
     */
    private static String generateSessionId()
    {
        byte[] bytes = new byte[sessionIdBytes];
        random.nextBytes(bytes);

        StringBuilder id = new StringBuilder(bytes.length * 2);

        for (byte b : bytes)
        {
            id.append(Character.forDigit((b >> 4) & 0xF, 16))
              .append(Character.forDigit(b & 0xF, 16));
        }

        return id.toString();
    }


    /**
     * Retrieves a session.
     * 
     * @param sessionId The session ID.
     * 
     * @return The session data object.
     */
    public SessionData getSession(String sessionId)
    {
        return (sessionId != null) ? (SessionData) sessions.get(sessionId) : null;
    }


    /**
     * Removes a session.
     * 
     * @param sessionId The session ID.
     * 
     * @return <code>true</code> if the session existed and was removed
     *         successfully.<br><code>false</code> otherwise.
     */
    public boolean killSession(String sessionId)
    {
        if (logging.getInstance().pmedReady())
        {
            logging.getInstance().pmed(
                    moduleName,
                    "killSession",
                    "Removing Session ID: (" + sessionId + ")");
        }

        SessionData sessionData = (SessionData) sessions.remove(sessionId);
        boolean sessionExisted = (sessionData != null);

        FileUtil.delete(utilProductPaths.createChartPrintPath(sessionId));

        logging.getInstance().removeRtmWeb(sessionId);
        
        if ((PolicyForm.cfgMaster != null) && cfsCfgMaster.current.isActivationKeyValid() && (sessionData != null))
        {
        	logging.getInstance().removeRtmProtocol(sessionData.getId());
        }

        // Remove any temp log files associated with the session user
        if ((sessionData != null) &&
            (sessionData.getSessionInfo() != null) &&
            (sessionData.getSessionInfo().usernameGet() != null) &&
            (PolicyForm.cfgMaster != null))
        {            
            cfsCfgMaster.xmgr.deleteTemp(sessionData.getSessionInfo().usernameGet());
            
            if (logging.getInstance().pmedReady())
            {
                logging.getInstance().pmed(moduleName, 
                                           "killSession",
                                           "Removed temporary logfiles configurations for (" + sessionData.getSessionInfo().usernameGet() + ")");
            }
        }

        return sessionExisted;
    }


    /**
     *  Gets the debug string attribute of the SessionManager object.
     *
     *@return    The debug string value.
     */
    public String toString()
    {
        StringBuffer result = new StringBuffer("\n");

        result.append(" Session Manager Start ////////////////////////////////////////////////////////\n");

        result.append("Sessions: ")
              .append(sessions.size())
              .append("\n");

        result.append("Current Session Information: \\/\n");

        for (Iterator it = getSessionIterator(); it.hasNext();)
        {
            result.append(((Map.Entry) it.next()).getValue());
        }

        result.append("\n");
        result.append("Account Manager Reference: ")
              .append(accountManager)
              .append("\n");

        result.append(" Session Manager End //////////////////////////////////////////////////////////");

        return result.toString();
    }


    /**
     *  Gets a iterator over all current session objects. 
     * 
     *@return Iterator over all session objects
     */
    public Iterator getSessionIterator()
    {
        return sessions.entrySet().iterator();
    }


    /**
     * Return the current number of active sessions.
     * 
     * @return The current number of active sessions.
     */
    public int getSessionCount()
    {
        return sessions.size();
    }


    /**
     * Closes all the user sessions and removes the corresponding user account.
     * 
     * @param username The username.
     */
    public void killUserSessions(String username)
    {
        SessionData sessionData = null;
        ArrayList<String> idsToRemove = new ArrayList<String>();

        for (Iterator it = getSessionIterator(); it.hasNext();)
        {
            sessionData = ((SessionData) ((Map.Entry) it.next()).getValue());

            // Collect the sessions of the user; they are removed after the iteration
            if ((sessionData.getSessionInfo() != null) &&
                (sessionData.getSessionInfo().usernameGet() != null) &&
                (sessionData.getSessionInfo().usernameGet().equals(username)))
            {
                idsToRemove.add(sessionData.getId());
            }
        }

        for (String id : idsToRemove)
        {
            killSession(id);
        }

        AccountManager.getInstance().removeAccount(username);
    }
}
