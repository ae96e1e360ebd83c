package unnamed;

/** 
 * Implementation of the factory for managing proxy runnable objects.
 */

public final class ProxyRunnableFactory
{
    // Logging variables
    private static final String factoryName = "proxyRunnableInterfaceFactory";
    
    public static ProxyRunnable create( ProxySelector selector ) 
    {
        return new ClientProxyHandler( selector );
    }
}
