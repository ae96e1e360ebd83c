package unnamed;

/**
 * Static method to start the Packet Reader Listener Thread, which launches
 * the PacketReader and reads the mappings it sends. 
 */
public final class PacketReaderStarter {
	private static final String loggerName = "packetReaderStart";
	
	public static void startPacketReaders () {
		
		
		// Start Packet Reader Listener Thread
		
		
		PacketMap.getInstance();
		
		// The PacketMap is created before the threads start. Both threads are daemons, so neither
		// keeps the JVM alive.
		PacketReaderListenerThread prListenerThread = new PacketReaderListenerThread();
		prListenerThread.setDaemon(true);
		prListenerThread.start();
		
		// Start Packet Reader Dispose Thread
		
		PacketReaderDisposeThread dispThread = new PacketReaderDisposeThread();
		dispThread.setDaemon(true);
		dispThread.start();
		
	}
	
}
