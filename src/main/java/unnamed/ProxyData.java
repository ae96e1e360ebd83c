package unnamed;

import java.net.Socket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import wc.cf.server.cfsCfgMaster;
import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;

/**
  * The <code>proxyData</code> Class provides a small management
  * object for each proxy client handler. Some utilities are also included.
  */
public class ProxyData
{
    private static final String logTag = "proxyData";

    // URL type Identifiers
    public static final String httpsScheme   = "https";
    public static final String httpScheme    = "http";
    public static final String methodGet  = "GET";
    public static final String methodPost = "POST";
    public static final String methodConnect = "CONNECT";
    public static final String methodHead = "HEAD";
    
    private static final int maxAttempts = 5;

    // Static variables
    public static final List<String> localAddresses = new ArrayList<String>();
    public static String localHost = SystemConfig.getLocalAddress();
    public static String machineName = SystemConfig.getMachineName();
    public static final String vendorDownloadHost    = "downloads.vendor.example";
    public static final String vendorDownloadAddress = "203.0.113.88";

    private final BlockChecker blocker;
    private static Set<String> deferredIds;
    private static Set<String> monitoredIds;
    private static final Object monitorLock = new Object();

    public static cfsCfgMaster config;        // configuration settings

    // Product name and version
    private static String productName = "SAP";
    private static String productVersion = "3.0";

    // Packet data
    private HttpRequest packet = null;
    private HttpResponseHeader sessionInfo = null;
    public int     retryCount = 0;
    public int     lastError  = 0;
    private String localPath = null;
    private String mappedPath = null;
    private String clientAddress = null;
    private int    clientPort = 0;
    private int blockStatus = 0;
    public String label = "";

    private boolean contentTypeBlocked = false;

    // Basic authentication header value
    public static String authHeader = null;

    public boolean blocked = false;

    /**
    ** CONSTRUCTOR
    */
    public ProxyData()
    {
        blocker = new BlockChecker();
    }

    /**
    ** STATIC CONFIGURE
    ** Applies the master configuration settings.
    */
    public static void configure( cfsCfgMaster config )
    {
        ProxyData.config = config;
        initMonitoredIds( config.getLicenseCount() );

        refreshLocalAddresses();

        if( ProxyData.config.isProxyAuthEnabled() )
        {
            if( !ProxyData.config.getProxyAuthUser().equals( "" ) ) 
            {
                authHeader = "Basic " + 
                    Base64Decoder.encode( ProxyData.config.getProxyAuthUser() + ":" + ProxyData.config.getProxyAuthPassword() );
            }
        }
    }

    /**
    ** CLEAR BLOCKSTATUS
    ** Resets the block status
    */
    public void clearBlockStatus()
    {
        this.blockStatus = 0;
    }

    /**
    ** STATIC REFRESH LOCAL ADDRESSES
    ** This method is called to initialize all local address including the loopback and all NIC's found.
    */
    public static void refreshLocalAddresses()
    {
        // Setting this item means we want to reload the local addresses and allow special handling for any "localhost" IP addresses that come in.
        if( config.status.isApMode() )
        {
            localAddresses.clear();

            // Get a list of all local IP addresses ** be carefull about adding duplicates here.
            localAddresses.addAll( NetworkUtils.getLocalAddresses() );
            if( logging.getInstance().pproxyReady() )
            {
                logging.getInstance().pproxy( "-", logTag, "resetLocalIps", "Local addresses (" + localAddresses + ")" );
            }
        }
        if( machineName == null ) { machineName = "UNDEFINED"; };
        if( localHost == null ) { localHost = "UNDEFINED"; };
    }         

    /*
    ** CHECK BLOCKED
    ** Check the users access settings against this url.
    ** @return Check Blocked Return Array, the first element is the blocked(true/false) boolean, the second element is the block reason code
    */    
    public Object[] checkBlocked()
    {
        Object setting[] = null;
        if( config.status.isReady() && config.isFilteringEnabled() &&     // Then check block permission
            ! listhackInterface.getInstance().isLoading() )
        {
            // Only perform counting after we have made sure we are doing some filtering
            boolean userAllowed = addMonitoredId( getUserAddress() );

            if( isDestinationInterface() )
            {
                if( logging.getInstance().pproxyReady() )
                {
                    logging.getInstance().pproxy( clientAddress, logTag, "isBlocked", "Destination is interface. Do not filter." );
                }
                setting = new Object[2];
                setting[0] = new Boolean( false );
                setting[1] = new Integer(-1);
            }
            else if( !userAllowed )
            {
                // User has exceeded thier licensed value and cannot be allowed to filter
                if( logging.getInstance().pproxyReady() )
                {
                    logging.getInstance().pproxy( clientAddress, logTag, "isBlocked", "ERROR: User exceeded license. Do not filter." );
                }
                setting = new Object[2];
                setting[0] = new Boolean( false );
                setting[1] = new Integer(-1);
            }
            else
            {
                if( logging.getInstance().pproxyReady() )
                {
                    logging.getInstance().pproxy( clientAddress, logTag, "isBlocked", "Checking block configuration now. " );
                }
                // Run the configured block checks
                try
                {
                    setting = blocker.checkUrl( clientAddress, packet.buildUrl( getDestinationHostname() ), getUserAddress() );
                }
                catch (Exception ex)
                {
                    if( logging.getInstance().pproxyReady() )
                    {
                        logging.getInstance().pproxy( clientAddress, logTag, "isBlocked", "ERROR: Block check failed (" + ex + ")" );
                    }
                    setting = new Object[2];
                    setting[0] = new Boolean( false );
                    setting[1] = new Integer(0);
                }
                this.blockStatus = ( (Integer)setting[1]).intValue();

                // Now that the preliminary block checks have been performed, we can see if the extension rule blocks as well
                if( blocker.isExtensionBlocked( clientAddress, packet.getExtension(), getUserAddress(), new Integer( blockStatus) ) )
                {
                    if( logging.getInstance().pproxyReady() )
                    {
                        logging.getInstance().pproxy( clientAddress, logTag, "isBlocked", "Extension is blocked!" );
                    }
                    setting = new Object[2];
                    setting[0] = new Boolean( true );
                    setting[1] = new Integer(-1);
                    this.blockStatus = -1;
                }
            }
        }
        else
        {
            if( logging.getInstance().pproxyReady() )
            {
                logging.getInstance().pproxy( clientAddress, logTag, "isBlocked", "ERROR: System not ready. Do not filter." );
            }
            this.blockStatus = listhackInterface.getInstance().getIndexFor( packet.buildUrl( getDestinationHostname() ) );
            setting = new Object[2];
            setting[0] = new Boolean( false );
            setting[1] = new Integer( this.blockStatus );
        }
        if( logging.getInstance().pproxyReady() )
        {
            logging.getInstance().pproxy( clientAddress, logTag, "isBlocked", "*** User (" + getUserAddress() + ") -> Url (" + packet.getRequestUrl() + ") is BLOCKED (" + ( (Boolean)setting[0] ).booleanValue() + ")" );
        }
        return setting;
    }

    /*
    ** IS CONTENT TYPE BLOCKED
    ** Check the configuration settings to see if we should block the content type
    ** @return true if we will block the content being streamed back
    */    
    public boolean isContentTypeBlocked( String aPrimaryType, String aSecondaryType )
    {
        boolean setting = false;
        if( config.status.isReady() && config.isFilteringEnabled() &&     // Then check block permission
            ! listhackInterface.getInstance().isLoading() )
        {
            // Only perform counting after we have made sure we are doing some filtering
            boolean userAllowed = addMonitoredId( getUserAddress() );

            if( isDestinationInterface() )
            {
                setting = false;
            }
            else if( !userAllowed )
            {
                // User has exceeded thier licensed value and cannot be allowed to filter
                setting = false;
            }
            else
            {
                setting = blocker.isContentTypeBlocked( clientAddress, aPrimaryType, aSecondaryType, getUserAddress(), new Integer( this.blockStatus) );
            }
        }

        if( logging.getInstance().pproxyReady() )
        {
            logging.getInstance().pproxy( clientAddress, logTag, "isContentTypeBlocked", "*** User (" + getUserAddress() + ") -> Content-Type (" + aPrimaryType + ") is BLOCKED (" + setting + ")" );
        }
        this.contentTypeBlocked = setting;
        return setting;
    }

    /**
    ** Method that returns users address, IP or mapped path if available
    */
    public String getUserAddress()
    {
        String userAddr;

        // If a path is available and loging has been enabled ( which it must be to get a path )
        // Return the path
        if( mappedPath != null && ClientProxyHandler.loginNameEnabled )
        {
            userAddr = mappedPath;
        }
        else  // No mapped path was found.
        {
            userAddr = clientAddress;
        }
        return userAddr;
    }

    /**
    ** Detect if the destination is the interface
    * True if address equals any address handled by this proxy or the download server.
    * False if client is another computer on the network.
    */
    public boolean isDestinationInterface()
    {
        boolean setting = false;
        String destHost = getDestinationHostname();
        if( logging.getInstance().pproxyReady() )
        {
            logging.getInstance().pproxy( clientAddress, logTag, "isDestinationInterface", "Checking hostname(" + destHost + ") at port (" + packet.getPort() + ") for access to (127.0.0.1), (" + localHost + "), or (" + machineName + ") at port (" + config.getHttpPort() + ") or port (" + config.getHttpsPort() + ")" );
        }

        if( !config.status.isApMode() )
        {
            setting = ( ( destHost.equalsIgnoreCase( machineName )
                        || destHost.equalsIgnoreCase( localHost )
                        || destHost.equalsIgnoreCase( "127.0.0.1" ) )
                            && ( packet.getPort() == config.getHttpPort()
                                || packet.getPort() == config.getHttpsPort() ) 
                        || destHost.equalsIgnoreCase( vendorDownloadHost )
                        || destHost.equalsIgnoreCase( vendorDownloadAddress ) );
        }
        else
        {
            setting = ( ( destHost.equalsIgnoreCase( machineName )
                        || localAddresses.contains( destHost )
                        || destHost.equalsIgnoreCase( "127.0.0.1" ) )
                            && ( packet.getPort() == config.getHttpPort()
                                || packet.getPort() == config.getHttpsPort() )
                        || destHost.equalsIgnoreCase( vendorDownloadHost )
                        || destHost.equalsIgnoreCase( vendorDownloadAddress ) );
        }

        return setting;
    }

    /**
    ** Detect if the destination is this host at the configured proxy port.
    */
    public boolean isDestinationProxy()
    {
        boolean setting = false;
        String destHost = getDestinationHostname();
        if( !config.status.isApMode() )
        {
            if( logging.getInstance().pproxyReady() )
            {
                logging.getInstance().pproxy( clientAddress, logTag, "isDestinationProxy", "Checking hostname(" + destHost + ") at port (" + packet.getPort() + ") for access to (127.0.0.1), (" + localHost + "), or (" + machineName + ") at port (" + config.getProxyPort() + ")" );
            }
            
            setting = ( ( destHost.startsWith( machineName )
                || destHost.equalsIgnoreCase( machineName )
                || destHost.equalsIgnoreCase( localHost )
                || destHost.equalsIgnoreCase( "localhost" )
                || ( destHost.startsWith( "127." )             // IP based loopback
                    && destHost.endsWith( ".1" ) ) )
                && packet.getPort() == config.getProxyPort() );
        }
        else
        {
            if( logging.getInstance().pproxyReady() )
            {
                logging.getInstance().pproxy( clientAddress, logTag, "isDestinationProxy", "Checking hostname(" + destHost + ") at port (" + packet.getPort() + ") for access to (127.0.0.1), (" + localAddresses.toString() + "), or (" + machineName + ") at port (" + config.getProxyPort() + ")" );
            }
            
            setting = ( ( destHost.startsWith( machineName )
                || destHost.equalsIgnoreCase( machineName )
                || localAddresses.contains( destHost )
                || destHost.equalsIgnoreCase( "localhost" )
                || ( destHost.startsWith( "127." )              // IP based loopback
                    && destHost.endsWith( ".1" ) ) )
                && packet.getPort() == config.getProxyPort() );

        }
        
        return setting;
    }

    /**
    ** This method is used to return the protocol appropriate hostname.
    ** Use this method instead of packet.getHost() directly.
    */
    public String getDestinationHostname()
    {
        if( logging.getInstance().pproxyReady() )
        {
            logging.getInstance().pproxy( clientAddress, logTag, "getDestinationHostname", "Original hostname (" + packet.getHost() + "), is AP (" + config.status.isApMode() + ")" );
        }

        String destination = null;

        if( packet.getHost() == null ) 
        {
            if( config.status.isApMode() )
            {
                // Get the destination from the Host header
                destination = packet.getHeader( "Host" );
                
                // If no hostname could be found with above check, query the packetMap
                if( destination == null ) {
                    destination = PacketMap.getInstance().getDestinationHost( clientAddress, clientPort );
                }
            
                packet.setHost( destination );
                packet.refreshUrl();
                
                if( logging.getInstance().pproxyReady() )
                {
                    logging.getInstance().pproxy( clientAddress, logTag, "getDestinationHostname", "Hostname in data null, packet destination (" + packet.getHost() + ")" );
                }
            }
        }

        destination = packet.getHost();
        if( logging.getInstance().pproxyReady() )
        {
            logging.getInstance().pproxy( clientAddress, logTag, "getDestinationHostname", "Returning (" + packet.getHost() + ")" );
        }

        return destination;
    }


    /**
    * Audit fields are user address, URL, block reason, policy and user lookup.
    * @return array of Field data
    */
    public Object[] getAuditFields()
    {
        String url = "";

        if( packet.isTunnel() )
        {
            url = packet.buildUrl( getDestinationHostname() );
        }
        else
        {
            url = packet.getRequestUrl();
        }

        Object[] data = new Object[5];
        data[0] = getUserAddress();
        data[1] = url;
        data[2] = listhackInterface.getInstance().getNameAt( getBlockStatus() );
        data[3] = config.getPolicy();
        data[4] = blocker.lookupUser( getUserAddress() );
        return data;
    }

    // Methods used to keep the global list of ip addresses up to date.
    /**
    ** This methods checks to see if the requester is in the already licensed list
    * or if it can be added to the list without going over the license count.
    */
    public boolean addMonitoredId( String monitorId )
    {
        boolean userAllowed = false;
        if( mappedPath == null && ClientProxyHandler.loginNameEnabled )
        {
            userAllowed = true;
        }
        else
        {
            synchronized ( monitorLock )
            {
                // Unauthenticated and computer names are allowed and not counted.
                if( monitorId.endsWith( "$" ) || monitorId.endsWith( "#" ) )
                {
                    if( logging.getInstance().pdebugReady() )
                    {
                        logging.getInstance().pdebug( logTag, "monitoredIdsAdd", "Unauthenticated or computer name, do not count (" + monitorId + ")" );
                    }

                    // Set defualt return value to true, we are allowed
                    userAllowed = true;
                }
                else if( monitoredIds.contains( monitorId ) )  // Check to see if this is already a monitored ID
                {
                    userAllowed = true;
                }
                else if( !deferredIds.contains( monitorId ) ) // Check to see if this ID has already been deferred
                {
                    // This is a new ID, check licensing here.
                    config.checkLicense();
                    if( config.isLicenseLimitReached( monitoredIds.size() ) )
                    {
                        // The license limit has been reached. Add the ID to the deferred list if we are not already in it
                        deferredIds.add( monitorId );
                    }
                    else
                    {
                        // The count is below the limit.
                        monitoredIds.add( monitorId );

                        // Set the return to true
                        userAllowed = true;
                    }
                }
                else // This monitor Id is already deferred, thus the return is false.
                {
                    userAllowed = false;
                }
            }
        }

        // Log a message with the current contents of the monitored IDs list.
        if( logging.getInstance().pproxyReady() )
        {
            logging.getInstance().pproxy( clientAddress, logTag, "monitoredIdsAdd", "monitoredIds list(" + monitoredIds.toString() + ")" );
        }
        return userAllowed;
    }
    
    /**
    ** Set the product name for support access and identification
    */
    public void setProductName( String name )
    {
        this.productName = name;
    }
    
    /**
    ** Set the product version number for identification
    */
    public void setProductVersion( String version )
    {
        this.productVersion = version;
    }
    
    // ******************* Basic get, set ***************************
    public void setSocket( Socket clientSocket )
    {
        clientAddress = clientSocket.getInetAddress().getHostAddress();
        clientPort    = clientSocket.getPort();
    }
    
    public void setPacket( HttpRequest data )
    {
        packet = data;    
    }
  
    public void setSessionInfo( HttpResponseHeader session )
    {
        sessionInfo = session;
    }
    
    public HttpRequest getPacket()
    {
        return packet;
    }
    
    public HttpResponseHeader getSessionInfo()
    {
        return sessionInfo;
    }
    
    public String getClientAddress()
    {
        return clientAddress;
    }
    
    public String getLocalPath()
    {
        return localPath;
    }
    
    public String getMappedPath()
    {
        return mappedPath;
    }
    
    public String getProductLabel()
    {
        return getProductName() + " - " + getProductVersion();
    }
    
    public String getProductName()
    {
        return productName;
    }  
    
    public String getProductVersion()
    {
        return productVersion;
    }

    public int getBlockStatus()
    {
        return blockStatus;
    }

    /**
    ** STATIC INIT MONITORED IDS
    */
    public static final void initMonitoredIds( int licenseCount )
    {
        synchronized (monitorLock)
        {
            monitoredIds = new HashSet<String>( licenseCount );
            deferredIds = new HashSet<String>();
        }
    }

    /**
    ** STATIC CLEAR MONITORED IDS
    */
    public static final void clearMonitoredIds()
    {
        synchronized ( monitorLock )
        {
            monitoredIds.clear();
            deferredIds.clear();
        }
    }
    
    /**
    ** Returns whether the last content type check blocked the response.
    */
    public boolean wasContentTypeBlocked()
    {
        return this.contentTypeBlocked;
    }
         
    public void setPath( String common, String leaf )
    {
        if( leaf == null )
        {
            localPath = null;
            mappedPath = null;
        }
        else
        {
            StringBuffer temp = new StringBuffer();
            if( common != null )
            {
                temp.append( common );
                temp.append( "\\" );
            }
            temp.append( leaf );
        
            localPath = temp.toString();
            mappedPath = config.mapPath( localPath );
        }            
    }   
}
