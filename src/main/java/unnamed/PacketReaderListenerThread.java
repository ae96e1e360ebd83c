/*
 * Keeps an external PacketReader process running and feeds PacketMap from it. Each pass of the
 * outer loop launches the process, waits ten seconds, connects to it over a local TCP socket and
 * reads comma-separated lines into the map until the stream ends or an error occurs, then starts
 * over. A stop request from another thread ends both loops; it is checked before each launch and
 * after each line read.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.SocketException;

import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;

/**
 * This Thread Simply Runs the PacketReader and Listens to the socket connection
 * from it and adds new mappings it reads into the packet map.
 */
public final class PacketReaderListenerThread extends Thread {
	private static final String loggerName = "packetReaderListenerThread";
	
	private volatile boolean stopRequested;
	
	private String packetReaderPath;
	
    public PacketReaderListenerThread () {
    	packetReaderPath = "/product/Wavecrest/CyBlock/wc/cyblock/appliance/fc5/PacketReader";
    	
    	if (OsUtils.getOsVersion().equals("2.6.29.4")){
    		packetReaderPath = "/product/Wavecrest/CyBlock/wc/cyblock/appliance/fc11/PacketReader";
    	}
    }
	
    @Override
    public void run () {
    	
    	String threadname = ((Thread.currentThread().getName()));
		// The new name keeps only the token StringUtil.getToken returns for index 2 of the current
		// name split on "-".
		threadname = "AP:" + "PR" + "-" + StringUtil.getToken(threadname, "-", 2);
		Thread.currentThread().setName(threadname);
    	
    	// This loop runs until requestStop is called. Until then the process is started
    	// and connected again after each read loop ends.
    	while (!stopRequested) {
    		
    		// Start the Packet Reader Process
    		startPacketReaderProcess();
    		
    		// Sleep to Ensure the Packet Reader has Started
    		ThreadUtil.sleep(10000);
    		
    		// Declared outside the try so the finally block can close it however the try ends.
    		Socket socket = null;
    		try {
    	    	
    	    	// Connect to Packet Reader
    	    	socket = new Socket("127.0.0.1", 7991);
    	    	
    	    	// Input Streams
    	    	InputStreamReader isr = new InputStreamReader(socket.getInputStream());
    			BufferedReader in = new BufferedReader(isr);

    			String mapping = "";
    			
    			PacketMap packetMap = PacketMap.getInstance();
    			
    			// Loop until a stop is requested while listening to packet reader
    			while (!stopRequested) {

    				// Blocks until a line arrives, so a stop request is noticed only after the
    				// next line or the end of the stream.
    				mapping = in.readLine();
    				
    				if (mapping != null) {
    					String[] data = mapping.split(",");
    					// Lines with fewer than three fields are skipped and extra fields are
    					// ignored; for "a,80,b" the entry is ("a", 80, "b"), and a non-numeric
    					// second field gives -1.
    					if (data.length < 3) { continue; }
    					
    					if (logging.getInstance().pmedReady())
    						logging.getInstance().pmed(loggerName, "run", "Found Mapping: " + data[0]
    	    					+ ":" + data[1] + " -> " + data[2]);
    					packetMap.addEntry(data[0], NumberUtil.parseInt(-1, data[1]), data[2]);
    				}
    				else {
    					// A null line means the process closed the stream; the thread waits five
    					// minutes, then breaks out so the outer loop restarts the process.
    					if (logging.getInstance().perrReady())
    						logging.getInstance().perr(loggerName, "run", "ERROR:the PacketReader is not running. Attempt to restart in 5 minutes.");
    					ThreadUtil.sleep(300000);
    					break;
    				}
    			}
    			
    			socket.close();
    		
    		}
        	catch (SocketException e) {
        		// Both catch blocks log the same way; after either one the outer loop relaunches
        		// the process with no wait beyond the ten-second start delay.
        		if (logging.getInstance().perrReady())
        			logging.getInstance().perr(loggerName, "run", 
        					"Error Occured During Communication with Packet Reader");
        		if (logging.getInstance().perrReady())
    				logging.getInstance().perrStackTrace(loggerName, "run", e);
       		}
        	catch (Exception e) {
        		if (logging.getInstance().perrReady())
        			logging.getInstance().perr(loggerName, "run", 
        					"Error Occured During Communication with Packet Reader");
        		if (logging.getInstance().perrReady())
    				logging.getInstance().perrStackTrace(loggerName, "run", e);
       		}
        	finally {
        		if (socket != null) {
        			try {
        				socket.close();
        			}
        			catch (Exception e) {
        			}
        		}
        	}
    		
    		
    		
    	}
    	
    }
    
	/**
	 * Runs the PacketReader executable through CommandRunner and reports the outcome both to the
	 * log and as a system event; a failed start does not stop run from trying to connect
	 * afterwards.
	 */
	private void startPacketReaderProcess() {
		
		  
  				if (logging.getInstance().pminReady())
  					logging.getInstance().pmin(loggerName, "startPacketReaderProcess", "This is an Appliance, Startup the Packet Reader Process");
  				
  				
  				CommandRunner comRun = new CommandRunner();
  				if (!comRun.execute(packetReaderPath)) {
  					// failed to start PacketReader
  					if (logging.getInstance().perrReady())
  						logging.getInstance().perr(loggerName, "startPacketReaderProcess", "ERROR: " + packetReaderPath);
  					if (logging.getInstance().perrReady())
  						logging.getInstance().perr(loggerName, "startPacketReaderProcess", "ERROR result:\n" + comRun.getOutput()); 
  					loggingEvent.systemError("Unable to start the PacketReader");
  				}
  				else {
  					if (logging.getInstance().pdebugReady())
  						logging.getInstance().pdebug(loggerName, "startPacketReaderProcess", "result:\n" + comRun.getOutput());
  					loggingEvent.system("Restarted the PacketReader");
  				}
  			
  			
  		}
    
	/**
	 * Sets the volatile flag read by both loops in run, so the thread ends at its next check
	 * rather than at once.
	 */
	public void requestStop () {
		stopRequested = true;
	}
}
