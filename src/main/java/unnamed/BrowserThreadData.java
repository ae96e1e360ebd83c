/*
 * Holds the per-thread state for serving one browser connection: the wrapped socket, the current
 * session, a primary and a secondary RemoteResponse handler, and a busy flag that markBusy and
 * markIdle toggle.
 */
package unnamed;

import java.net.Socket;

public class BrowserThreadData
{

    private static final String  moduleName    = "browserThreadData";

    /** Socket connection data */
    private SocketConnection     connection    = null;

    /** The session for the current thread */
    private SessionData          session       = null;
    
    /**
     * Read through isBusy and changed only by markBusy and markIdle.
     */
    private boolean              busy          = false;

    /**
     * Both handlers start null and are reset by attach, so callers set them after attaching.
     */
    private RemoteResponse primaryHandler = null;
    private RemoteResponse secondaryHandler = null;


    /**
     * Wraps the new socket and clears the handlers and the session so nothing from the previous
     * connection carries over.
     */
    public void attach(Socket socket)
    {
        connection = new SocketConnection(socket);
        primaryHandler = null;
        secondaryHandler = null;
        
        session = null;
    }

    
    public SocketConnection getConnection()
    {
        return connection;
    }

    public RemoteResponse getPrimaryHandler()
    {
        return primaryHandler;
    }

    public RemoteResponse getSecondaryHandler()
    {
        return secondaryHandler;
    }

    
    public SessionData getSession()
    {
        return session;
    }


    public boolean isBusy()
    {
        return this.busy;
    }
    
    
    public void setPrimaryHandler(RemoteResponse primaryHandler)
    {
        this.primaryHandler = primaryHandler;
    }
    

    public void setSecondaryHandler(RemoteResponse secondaryHandler)
    {
        this.secondaryHandler = secondaryHandler;
    }
    

    public void setSession(SessionData data)
    {
        session = data;
    }

    
    public void markBusy()
    {
        busy = true;
    }
    
    
    public void markIdle()
    {
        busy = false;
    }
    
}
