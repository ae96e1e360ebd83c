package unnamed;

import java.nio.channels.SocketChannel;

/**
  * This class provides the interface to the proxy component.
  * 
  */
public interface ProxyRunnable extends Runnable
{
    /**
    ** Method to return the time this object was started
    */
    public long getStartTime();

    /**
    ** Method to set the object state
    ** @param newState New state value for object
    */
    public void setState( int newState );
    
    /**
    ** Method to get the current object state
    */
    public int getState();
    
    /**
    ** Method to set the listening port
    ** @param port Socket port value
    */
    public void setPort( int port );
    
    /**
    ** Method to returnt he listening socket port
    */
    public int getPort();

    /**
     * Set the client connection socket channel.
     */
    public void setChannel(SocketChannel socketChannel);

    /**
     * Return the client connection socket channel.
     */
    public SocketChannel getChannel();

    /**
    ** Method to check the timeout of all entities
    ** @param thresholdTime Timeout duration value
    */
    public boolean checkTimeout( long thresholdTime );

    /**
    ** Method to stop the object and all child threads.
    */
    public void stop();

    /**
    ** Method to set the active status. This method tells the
    * object if it should remain running or not.
    */
    public void setActive( boolean active );

    /**
     * Method to release the object, disassociating from the pool.
     */
    public void release();

    /**
     * Get the handler associated proxy data object.
     */
    public ProxyData getProxyData();
}
