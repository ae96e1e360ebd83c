/*
 * Talks to an external sniffer process over two named pipes: each command is written as a plain
 * string to the outgoing pipe, and readStats then reads the reply from the incoming pipe. Every
 * public method goes through sendMessage, which does not throw but reports problems to the log and
 * as a system event. The command methods ignore whether sending worked; only readStats uses the
 * result.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;

/*
 * Sends commands to the sniffer through a named pipe and reads its replies
 * from a second named pipe.
 */
public final class SnifferFifo {
	
	private static final String COMPONENT_NAME = "apFifo";
	private static final String TO_SNIFFER_PIPE_PATH = "/tmp/cyblock_to_sniffer_communication.pipe"; 
	private static final String FROM_SNIFFER_PIPE_PATH = "/tmp/sniffer_to_cyblock_communication.pipe";
	
	private static boolean sendMessage(String msg) {
		boolean retval = false;				
        File file = new File(TO_SNIFFER_PIPE_PATH);
        FileOutputStream fos = null;
		// Checking first keeps FileOutputStream from creating a regular file at the pipe path when
		// the pipe is absent.
		if (file.exists()) {
	        try {
	        	// Opening a FIFO for writing blocks until the other side opens it for reading, so
	        	// this call can wait on the sniffer.
	        	fos = new FileOutputStream(file);         
		        // Bytes use the platform default charset and no newline or terminator is added, so
		        // the reader sees exactly the command text.
		        fos.write(msg.getBytes(),0,msg.getBytes().length);
		        fos.close();
		        retval = true;
	      	}
		    catch(IOException ioe) {
	        	if (logging.getInstance().perrReady()) logging.getInstance().perrStackTrace(COMPONENT_NAME,"sendMessage",ioe);				    		    
	        	loggingEvent.systemError("unable to send message(" + msg + ") " + ioe.toString());
	        }
	        finally {
	        	// Reached on both paths; closing an already closed FileOutputStream again does
	        	// nothing.
	        	try {
	        		if (fos!=null) {
	        			fos.close();
	        		}
	        	}
		        catch(Throwable t1) {
		        	if (logging.getInstance().perrReady()) logging.getInstance().perrStackTrace(COMPONENT_NAME,"sendMessage",t1);				    		    
		        	loggingEvent.systemError("unable to send message(" + msg + ") " + t1.toString());		        	
		        }
	        }
		}						
		else {
        	if (logging.getInstance().perrReady()) logging.getInstance().perr(COMPONENT_NAME,"sendMessage","Unable to find FIFO file(" + TO_SNIFFER_PIPE_PATH +") to send msg(" + msg + ")");				    		    
        	loggingEvent.systemError("unable to find FIFO file(" + TO_SNIFFER_PIPE_PATH +") to send msg(" + msg + ")");								
		}							
		return retval;
	}
	
	public static void reloadGai() {
		if (sendMessage("reloadGai")) {
			;
		}
	}

	public static void powerOn(int accLevel) {
		// The level is appended as decimal digits, e.g. accLevel 3 sends "pOn3".
		if (sendMessage("pOn"+accLevel)) {
			;
		}
	}

	public static void powerOff() {
		if (sendMessage("pOff")) {
			;
		}
	}

	/**
	 * Returns "ERROR" if the command could not be sent, the read fails, or the read returns 0 or
	 * -1 bytes.
	 */
	public static String readStats() {
		String retval = "ERROR";				
		if (sendMessage("stats")) {
	        File file = new File(FROM_SNIFFER_PIPE_PATH);
	        FileInputStream fis = null;
	        // One read of at most 256 bytes: a longer reply is cut off, and only what the first
	        // read delivers is returned.
	        byte b[] = new byte[256];
	        int available = 0;
	        try {
	        	// Opening a FIFO for reading blocks until a writer opens it, so this waits for the
	        	// sniffer's reply.
	        	fis = new FileInputStream(file);         
	        	available = fis.read(b);
	        	fis.close();
	        	if (available>0) {
	        		retval = new String(b,0,available);
	        		if (logging.getInstance().pminReady()) logging.getInstance().pmin(COMPONENT_NAME,"sendMessage","read(" + retval + ") from sniffer");				    		    
	        	}
	        	else {
		        	if (logging.getInstance().perrReady()) logging.getInstance().perr(COMPONENT_NAME,"sendMessage","ERROR:read(" + available + ") from sniffer.");				    		    
		        	loggingEvent.systemError("protocol manager stats error:read(" + available + ") bytes.");	        		
	        	}
		      
	      	}
		    catch(Throwable t) {
	        	if (logging.getInstance().perrReady()) logging.getInstance().perrStackTrace(COMPONENT_NAME,"sendMessage",t);
	        	loggingEvent.systemError("protocol manager stats error1: " + t.toString());
	        }
	        finally {
	        	try {
	        		if (fis!=null) {
	        			fis.close();
	        		}
	        	}
		        catch(Throwable t1) {
		        	if (logging.getInstance().perrReady()) logging.getInstance().perrStackTrace(COMPONENT_NAME,"sendMessage",t1);
		        	loggingEvent.systemError("protocol manager stats error2: " + t1.toString());
		        }
	        }
		}						
		return retval;					
	}

	public static void setRtmEnabled(boolean enabled) {
		String enableString = (enabled ? "On" : "Off");
		// Sends "rtmOn" or "rtmOff".
		if (sendMessage("rtm"+enableString)) {
			;
		}
	}	
}
