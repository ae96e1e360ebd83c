package unnamed;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Semaphore;

import wc.utils.logging.logging;

/**
* The class managing all outgoing connections once a keep-alive request is received.
*
*/
public class ProxyConnectionManager extends Thread
{
   /**
    * Logging descriptor
    */
   private static final String       LOG_TAG   = "proxyConnectionManager";

   /**
    * Map of keyed connections to SocketChannels.
    */
   private Map<ProxyRunnable, ProxyConnection> connections;

   /* 
    * The Registered Channels
    */
   private Set<SocketChannel>        registeredChannels;


   /**
    * Semaphore to syncronize access to map
    */
   private Semaphore         lock    = new Semaphore(1);


   /**
    * Selector monitoring open connections to disconnect timed out connection
    */
   private Selector                  selector;

   /**
    * Read buffer for selected connections.
    */
   private ByteBuffer                readBuffer;


    /**
    * Creates a Connection Manager.
    */
   public ProxyConnectionManager()
   {
      // Both collections are plain and are only touched while holding lock. The selector is opened
      // only in run(), so it is null until the thread starts.
      this.connections       = new HashMap<ProxyRunnable, ProxyConnection>();
      this.registeredChannels= new HashSet<SocketChannel>();
      // Used only by the run() thread, to drain idle connections before closing them.
      this.readBuffer   = ByteBuffer.allocateDirect(1024);
   } // End of ProxyConnectionManager() constructor


   /**
    * Returns a SocketChannel connection corresponding to the given client.
    *
    * @param   client        Client attributes.
    * @param   remoteHost    Remote server name to connect.
    * @param   remotePort    Remote server port to connect.
    * @param   forceNew      Force new SocketConnection
    *
    * @return  connection    Keep alive connection or new connection.
    */
   public ProxyConnection getConnection(ProxyRunnable client,
                                        String        remoteHost,
                                        int           remotePort,
                                        boolean       forceNew)
   {
      if(logging.getInstance().pproxyReady())            logging.getInstance().pproxy    ("-", LOG_TAG, "getConnection", "Requesting connection to (" + remoteHost + ") on port (" + remotePort + ")" );

      /*
       * Retrieve connection from the map
       */
      lock.acquireUninterruptibly();
      // Removing the entry hands the connection to exactly one caller. While it is out of the map
      // it is not watched for a time-out.
      ProxyConnection connection = (ProxyConnection)connections.remove(client);
      if(connection != null)
      {
         /*
          * Unregister the channel from the selector
          */
         try
         {
            registeredChannels.remove(connection.getChannel());
            SelectionKey key = connection.getChannel().keyFor(selector);

            if(key != null)
            {
               // Cancelling and waking the selector lets the pending select complete and
               // deregister the channel. Registering a channel again while its cancelled key is
               // still pending throws CancelledKeyException.
               key.cancel();
               selector.wakeup();
            }
         }
         catch(Throwable th)
         {
            logging.getInstance().caterror    (LOG_TAG, "getConnection", "ERROR: Unable to release connection properly (" + th.toString() + ")");
         }
      }
      // Released before any connect, so a slow connect does not block other clients or the manager
      // thread.
      lock.release();

      /*
       * If no connection retrieved, simply create one.
       */
      if(connection == null)
      {
         // Can be null if the host does not resolve or opening fails; the caller then receives
         // null.
         connection = this.createConnection(remoteHost, remotePort);
      }

      /*
       * Otherwise, check if keep-alive is property selected
       */
      else
      {
         // Reuse needs all three: no forced new connection, still connected, and the same host and
         // port.
         boolean useExisting = !forceNew && connection.getChannel().isConnected() && connection.matches(remoteHost, remotePort);
         if(useExisting)
         {
            if(logging.getInstance().pproxyReady())            logging.getInstance().pproxy    ("-", LOG_TAG, "getConnection", "RE-USE: Using keep alive connection to (" + connection.toString() + ")");
         }

         /*
          * If not, close it and create a new connection
          */
         else
         {
            if(logging.getInstance().pproxyReady())            logging.getInstance().pproxy    ("-", LOG_TAG, "getConnection", "CANNOT RE-USE: Force New Connection/Is Connected/Connected to same location -> " +
                                                                                                                                     forceNew + "/" + connection.getChannel().isConnected() + "/" + connection.matches(remoteHost, remotePort));
            // The old channel is closed before it is replaced, so its socket is not left open
            // outside the map.
            this.closeConnection(connection.getChannel());

            connection = this.createConnection(remoteHost, remotePort);
         }
      } // End of else{} block


      /**
       * Return connection to the calling thread
       */
      return(connection);

   } // End of getConnection() method


   /**
    * Opens a new non-blocking connection to the given host and port.
    *
    * @param   remoteHost    Remote server name to connect.
    * @param   remotePort    Remote server port to connect.
    */
   private ProxyConnection createConnection(String remoteHost, int remotePort)
   {
      ProxyConnection connection = null;
      SocketChannel   channel    = null;

      try
      {
         InetSocketAddress remote   = new InetSocketAddress(remoteHost, remotePort);
         // An unresolved host yields null without opening a channel.
         if(!remote.isUnresolved())
         {
            channel   = SocketChannel.open();
            // Non-blocking, so connect() may return false with the connection still pending. The
            // channel is returned either way.
            channel.configureBlocking(false);

            if(channel.connect(remote))
            {
               if(logging.getInstance().pproxyReady())            logging.getInstance().pproxy    ("-", LOG_TAG, "createConnection", "NEW[CONNECTED]: (" + remote.toString() + ")" );
            }
            else
            {
               if(logging.getInstance().pproxyReady())            logging.getInstance().pproxy    ("-", LOG_TAG, "createConnection", "NEW[CONNECT-PENDING]: (" + remote.toString() + ")" );
            }

            connection = new ProxyConnection(channel, remoteHost, remotePort);
         }
      }
      catch (Throwable th)
      {
         if(logging.getInstance().pproxyReady())                   logging.getInstance().perr        (LOG_TAG, "createConnection", "ERROR: Establishing new connection to " + remoteHost + ":" + remotePort + ". (" + th + ")");
         if(logging.getInstance().pproxyReady())                   logging.getInstance().perrStackTrace       (LOG_TAG, "createConnection", th);

         if(channel != null)
         {
            try { channel.close(); } catch(Throwable ignored) { }
         }
         connection  = null;
      }

      return(connection);
   } // End of createConnection() method



/**
 * Closes the given arbitrary connection.
 *
 */
public void closeConnection(SocketChannel arbitraryConnection)
{
   try
   {
      // Null is ignored. Errors while closing are logged, not thrown, so callers need no handling.
      if(arbitraryConnection != null)
      {
         if(logging.getInstance().pproxyReady())            logging.getInstance().pproxy    ("-", LOG_TAG, "closeConnection", "CLOSING: Connection to (" + arbitraryConnection.socket().getLocalSocketAddress().toString() + "/" +
                                                                                                                                       arbitraryConnection.socket().getRemoteSocketAddress().toString() + ")");
         arbitraryConnection.close();
      }
   }
   catch(Throwable th)
   {
      if(logging.getInstance().pproxyReady())            logging.getInstance().perr        (LOG_TAG, "closeConnection", "ERROR: While closing socket:" + arbitraryConnection.toString() + ".(" + th + ")");
   }
} // End of closeConnection()


   /**
    * Closes the connection based on client.
    *
    */
   public void closeConnectionById(ProxyRunnable client)
   {
      lock.acquireUninterruptibly();
      ProxyConnection connection = (ProxyConnection) connections.remove(client);

      try
      {
         if(connection != null)
         {
            // Closing also cancels the channel's key. The explicit cancel and wakeup make the
            // selector drop it on its next pass.
            this.closeConnection(connection.getChannel());

            /*
             * Attempt to unregister the channel from the selector
             */
            registeredChannels.remove(connection.getChannel());
            SelectionKey key = connection.getChannel().keyFor(selector);

            if(key != null)
            {
               key.cancel();
               selector.wakeup();
            }

         }
      } 
      catch(Throwable th)
      {
         if(logging.getInstance().pproxyReady())            logging.getInstance().perr        (LOG_TAG, "closeConnection", "ERROR: While closing ID:" + client.getStartTime() + ".(" + th + ")");
      }
   
      lock.release();
   } // End of closeConnectionById()


/**
    * Stores the connection for the given client so it can be re-used.
    *
    */
   public void storeConnection(ProxyRunnable client, ProxyConnection connection)
   {
      // Only a connected channel is kept for reuse. Otherwise nothing is done and the channel is
      // left as it is.
      if(client != null && connection != null && connection.getChannel().isConnected())
      {
         // With the manager thread dead nothing would watch the channel, so it is closed instead
         // of stored.
         if (isAlive())
         {
            lock.acquireUninterruptibly();
            ((Map) connections).put(client, connection);
            // Registration is left to run(), because register() blocks while another thread is
            // inside select().
            registeredChannels.add(connection.getChannel());
            lock.release();

            // Called after the lock is released, so run() can take the lock as soon as select()
            // returns.
            selector.wakeup();
         }
         else
         {
            logging.getInstance().caterror       (LOG_TAG, "storeConnection", "ERROR: Can't store connection. Thread is dead!");
            this.closeConnection(connection.getChannel());
         }
      }
   } // End of storeConnection() method()


   /**
    * Cleans up the map removing dead connections
    */
   public void removeDeadConnections()
   {
      /* 
       * Number of timed out connections
       */
      int count = 0;

      lock.acquireUninterruptibly();

      /*
       * Remove dead connections here
       */
      try
      {
         Iterator iter = connections.entrySet().iterator();
         while(iter.hasNext())
         {
            Map.Entry entry = (Map.Entry) iter.next();
   
            // A channel closed by run() after a time-out is no longer connected, so its entry is
            // dropped here.
            if(!((ProxyConnection)entry.getValue()).getChannel().isConnected() || ((ProxyConnection)entry.getValue()).getChannel().socket().isClosed() )
            {
               // Removing through the iterator is the only way to drop entries while iterating the
               // entry set.
               iter.remove();
               count++;
            }
         }   
      }
      catch(Throwable th)
      {
         logging.getInstance().caterror    (LOG_TAG, "cleanup", "ERROR: Unable to clean up properly (" + th.toString() + ")");
      }
   
   
      /*
       * Release the lock semaphore
       */
      lock.release();

      if(logging.getInstance().pproxyReady())         logging.getInstance().pproxy    ("-", LOG_TAG, "cleanup", "Removed (" + count + ") deadbeat connections." );
   } // End of removeDeadConnections() method()


   /**
    * Prints the map's contents.
    *
    * @return  mapString.
    */
   public String toString()
   {
      StringBuffer buffer  = new StringBuffer();
      buffer.append("\n-------------------------------------\n");

      // Held for the whole dump, so the map and the pending set do not change while they are
      // printed.
      lock.acquireUninterruptibly();
      buffer.append("Number of Connections: ").append   (connections.size()      ) .append   ("\n");
      buffer.append("Number of Registers: ").append     (registeredChannels.size()           ) .append ("\n");
      buffer.append("Number of Keys: ").append          (selector == null ? 0 : selector.keys().size()) .append ("\n");

      try
      {
         for (Iterator iter = connections.values().iterator(); iter.hasNext();)
         {
            ProxyConnection entry = (ProxyConnection) iter.next();
            buffer.append(entry.toString());
         }
      } 
      catch(Throwable th)
      {
         logging.getInstance().caterror    (LOG_TAG, "toString", "ERROR: Unable to print properly (" + th.toString() + ")");
         buffer.append("\n........ERROR1 (").append  (th.toString() ) .append("............\n");
      }

      try
      {
         for (SocketChannel channel : registeredChannels)
         {
            buffer.append(channel.toString()).append("\n");
         }
      } 
      catch(Throwable th)
      {
         logging.getInstance().caterror    (LOG_TAG, "toString", "ERROR: Unable to print properly (" + th.toString() + ")");
         buffer.append("\n........ERROR2 (").append  (th.toString() ) .append("............\n");
      }

      try
      {
         for (SelectionKey key : selector.keys())
         {
            SocketChannel channel   = (SocketChannel) key.channel();
            buffer.append(key.isValid()).append("->").append(channel.toString()).append("\n");
         }
      } 
      catch(Throwable th)
      {
         logging.getInstance().caterror    (LOG_TAG, "toString", "ERROR: Unable to print properly (" + th.toString() + ")");
         buffer.append("\n........ERROR3 (").append  (th.toString() ) .append("............\n");
      }

      lock.release();
      buffer.append("-------------------------------------\n");

      return(buffer.toString());
   } // End of toString() method()


   /**
    * Start the Connection Manager thread.
    */
   public void run()
   {
      String name  = StringUtil.getPart(Thread.currentThread().getName(), "-", 2);
      Thread.currentThread().setName("proxyConnectionManager-" + name);

      try
      {
         int timedOutConnections    = 0;

         // Opened on this thread before any channel is registered with it.
         this.selector  = Selector.open();

         if(logging.getInstance().pproxyReady())      logging.getInstance().pproxy    ("-", LOG_TAG, "run", "Started Keep-Alive Connection Manager Thread...");
         while(true)
         {
            /**
             * Register all new sockets that have been stored
             */
            lock.acquireUninterruptibly();
            // Channels queued by storeConnection() are registered here, on the selecting thread,
            // for OP_READ. One that fails is closed, and the queue is cleared either way.
            for(SocketChannel channel : registeredChannels)
            {
               try
               {
                  channel.register(selector, SelectionKey.OP_READ);
               }
               catch(Throwable th)
               {
                  if(logging.getInstance().pproxyReady())      logging.getInstance().perr    (LOG_TAG, "run", "ERROR: Unable to Register " + channel.toString() + ". (" + th + ")");
                  this.closeConnection(channel);      
               }
            }
            registeredChannels.clear();
            lock.release();

            // Blocks until a watched channel becomes readable or wakeup() is called.
            selector.select();

            timedOutConnections  = 0;
            Set readyKeys        = selector.selectedKeys();
            for(Iterator keyit   = readyKeys.iterator(); keyit.hasNext();)
            {
               SelectionKey key  = (SelectionKey)keyit.next();

               // Held while the key is handled, so a channel handed out by getConnection() (which
               // cancels its key under the lock) is seen as invalid and left alone.
               lock.acquireUninterruptibly();
               try
               {
               /*
                * If an invalid key is received, log and disregard it.
                */
               if(!key.isValid())
               {
                  if(logging.getInstance().pproxyReady())      logging.getInstance().pproxy    ("-", LOG_TAG, "run", "WARNING: Invalid key to (" + ((SocketChannel)key.channel()).socket().getRemoteSocketAddress().toString() + ")");
                  continue;
               }

               // Readiness on an idle kept-alive connection, data or end of stream, means it can
               // no longer be reused. Every selected key therefore ends in a close.
               if(key.channel().isOpen())
               {
                  /*
                   * Timed out connection
                   */
                  int length  = ((SocketChannel)key.channel()).read(readBuffer);
                  // length is -1 when the server closed its side. Any data is only counted for the
                  // log and then discarded.
                  if(logging.getInstance().pproxyReady())      logging.getInstance().pproxy    ("-", LOG_TAG, "run", "TIMED-OUT:" + length + ": " + ((SocketChannel)key.channel()).socket().getRemoteSocketAddress().toString() + ". (" + key.toString() + ")");
                  readBuffer.clear();
               }
               else
               {
                  /*
                   * Timed out connection
                   */
                  if(logging.getInstance().pproxyReady())      logging.getInstance().pproxy    ("-", LOG_TAG, "run", "TIMED-OUT[CLOSED]:" + key.channel().toString() + ". (" + key.toString() + ")");
               }

               // Closing cancels the key. The map entry is removed by removeDeadConnections()
               // below.
               closeConnection((SocketChannel)key.channel());

               /*
                * Increment timedOutConnections
                */  
               timedOutConnections++;
               }
               finally
               {
                  lock.release();
               }
            }
            // The selector never empties the selected-key set itself; without this the same keys
            // would be handled again.
            readyKeys.clear();

            if(logging.getInstance().pproxyReady())      logging.getInstance().pproxy    ("-", LOG_TAG, "run", "Number of timed out connections (" + timedOutConnections + ")");

            /*
             * Cleanup after processing of the selected connections'
             */
            this.removeDeadConnections();

         } // End of while(true) loop
      }
      catch(Throwable th)
      {
         if(logging.getInstance().pproxyReady())      logging.getInstance().perr           (LOG_TAG, "run", "ERROR: Throwable -> " + th );
         if(logging.getInstance().pproxyReady())      logging.getInstance().perrStackTrace (LOG_TAG, "run", th);

         // Any Throwable ends the loop and the thread. After that, storeConnection() closes
         // connections instead of keeping them.
         logging.getInstance().caterror          (LOG_TAG, "run", "ERROR: Throwable -> "  + th );
         logging.getInstance().catStackTrace     (LOG_TAG, "run", th );
         logging.getInstance().caterror          (LOG_TAG, "run", "ERROR: Major error occured causing Keep-Alive Connection Manager thread to die.");
      }

   } // End of run() method()


} // End of ProxyConnectionManager class
