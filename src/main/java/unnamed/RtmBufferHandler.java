/*
 * Keeps the latest capacity records in a ring and formats them only on demand: publish stores,
 * appendRecords formats all stored records newest first into the text buffer, and drainBuffer
 * hands that text out escaped. Records stay in the ring, so a second appendRecords appends them
 * again.
 */
package unnamed;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * This class is a Handler for dumping Log records on a size-limited ring buffer.
 */
public class RtmBufferHandler extends Handler {
	
	private static final String HANDLER_NAME = "loggingRtmProtocolHandler";
	
	private Object lock = new Object();
	
	private StringBuffer buffer;
	private int capacity;
	/**
	 * One past the newest record's slot, in 1..capacity once anything is stored; with capacity 3,
	 * writes go to slots 0,1,2,0,1 while nextIndex goes 1,2,3,1,2.
	 */
	private int nextIndex;
	
	private LogRecord[] records;

	public RtmBufferHandler(int capacity) {
		this.capacity = capacity;
		reset();
	}
	
	private void reset() {
		buffer  = new StringBuffer();
		records = new LogRecord[capacity];
		nextIndex = 0;
	}

	@Override
	/**
	 * @see java.util.logging.Handler#publish(java.util.logging.LogRecord)
	 */
	public void publish(LogRecord record) {
		
		if (isLoggable(record)) {
			synchronized (lock) {
				int ix = nextIndex % capacity;
				records[ix] = record;
				if (nextIndex<capacity) {
					nextIndex++;
				}
				else {
					nextIndex=1;
				}							
			}					
		}
	}

	@Override
	public synchronized void flush() {
		//do nothing
	}

	@Override
	public void close() throws SecurityException {
		setLevel(Level.OFF);			
	}
	
	/**
	 * Append all records on the ring buffer, walking back from the most recent one.
	 */
	public synchronized void appendRecords() {							
		synchronized (lock) {																									
			int ix = nextIndex;
			for (int i=0; i<capacity; i++) {				
				ix--;
				if (ix<0) {
					ix = capacity-1;
				}
				if (records[ix]!=null) {
					buffer.append(getFormatter().format(records[ix]));			
				}												
			}										
		}
	}
	
	public synchronized StringBuffer drainBuffer() {		
		// Backslashes must be doubled before quotes are escaped; the other order turns a'b into
		// a\\'b instead of a\'b.
		String temp = buffer.toString().replace("\\","\\\\");
		buffer=new StringBuffer();
		temp = temp.replace("'", "\\'");
		return new StringBuffer(temp);		
	}

	@Override
	public void setLevel(Level level) {
		//level changes are ignored
	}

	public boolean hasBuffered() {
		return (buffer.length()!=0);
	}	
}
