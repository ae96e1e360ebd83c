package unnamed;

import java.util.List;

import wc.utils.logging.logging;
import wc.utils.utilProperties;

/**
 * This is the master class for the writer.
 * A writer is a thread that is performing some output operation.
 */
public abstract class WriterMaster extends WriterBase {
	/**
	 * The writer runs as its own thread. Records are queued until a batch is ready, then grouped
	 * into blocks by the key formatted from pattern.
	 */
	private static final String loggerName = "writerMaster";

	private static final int DEFAULT_BATCH_SIZE = 100;
	private static final int MAX_QUEUE_SIZE = 1000;

	public 	String pattern;
	public 	int batchSize;
	private boolean finishing;

	/**
	 * A batch size of -1 is not positive, so the default of 100 is used.
	 */
	public WriterMaster(String pattern) {
		this(pattern, -1);
	}

	public WriterMaster(String pattern, int batchSize) {
		this.pattern = pattern;
		// Any batch size of zero or less falls back to DEFAULT_BATCH_SIZE; for example, 0 gives
		// 100.
		if (batchSize <= 0) {
			this.batchSize = DEFAULT_BATCH_SIZE;
		} else {
			this.batchSize = batchSize;
		}
		finishing = false;
	}


	@Override
	public void write(WriterDataMaster writerData) {
		final String tag = "addData";
		// While active, each record goes straight to writeRecord and bypasses the queue and the
		// worker thread.
		if (super.active) {
			writeRecord(writerData, utilProperties.format(pattern,new Object[] {LogDateUtil.formatDateCompact(writerData.getLength())}));
		} else {
			((List) queue).add(writerData);
			// Once more than 1000 records are queued, the caller blocks, polling every 500 ms,
			// until the worker has emptied the queue.
			if (queue.size() > MAX_QUEUE_SIZE) {
				if (logging.getInstance().pdebugReady()) {
					logging.getInstance().pdebug(loggerName, tag, "queue.size("+queue.size()+") is > "+MAX_QUEUE_SIZE+". wait until queue is flushed.");
				
				}
				while (queue.size() != 0) {
					ThreadUtil.sleep(500L);					
				}
			}
			// The first queued write starts this object as its own worker. A non-null worker keeps
			// start() from being called a second time.
			synchronized(this){
				if (worker == null){
					worker = this;
					worker.start();
				}
			}
			synchronized(this){
				notify();
			}
						
		}
	}

	@Override
	public final void run() {
		//
		// We run until some other thread instructs us to stop (stopped=true) ...
		// we have to finish the job (flush queue) before exiting
		//
		while (!stopped){
			
			// The worker waits in 500 ms steps until a full batch is queued or a wake-up is
			// requested.
			if (queue.size() < batchSize && !wakeRequested) {
				try {
					// wait for 500ms until re-check the number of records in the queue
					synchronized(this){
						wait(500);
					}
				} catch (InterruptedException ie) {
					// lasse dich nicht aus der Ruhe bringen ...
				} // ignore
			} else {
				String currentKey = null;
				WriterDataBlock current = null;
				// Consecutive records with the same key are merged into one block. A change of key
				// writes the block first, so queue order is kept.
				while (queue.size() > 0) {
					WriterDataMaster data = (WriterDataMaster)queue.remove(0);
					if (currentKey == null) {
						currentKey = utilProperties.format(pattern, new Object[] {LogDateUtil.formatDateCompact(data.getLength())});
						current = new WriterDataBlock(data.render()+"\n");
					} else if (currentKey.equals(utilProperties.format(pattern, new Object[] {LogDateUtil.formatDateCompact(data.getLength())}))) {
						current.append(data.render()+"\n");
					} else {
						// write current block and start new for the new key
						writeRecord(current, currentKey);
						//
						currentKey = utilProperties.format(pattern, new Object[] {LogDateUtil.formatDateCompact(data.getLength())});
						current = new WriterDataBlock(data.render()+"\n");				
					}					
					//
					// check if block is too big...
					if (current.render().length() > 4000) {
						writeRecord(current, currentKey);
						current = null;
						currentKey = null;
					}
				}
				// when we reach this point, we will write the last block into the stream
				if (currentKey != null && current != null) {
					writeRecord(current, currentKey);																	
				}				
				wakeRequested = false;			
				// After flush() sets finishing, the loop ends once this batch is written.
				stopped = finishing;
			}
		}
		
		// when we reach this point stopped == true
		// we will finish the output (flush queue entries)
		
		while (queue.size() > 0) {
			WriterDataMaster data = (WriterDataMaster)queue.remove(0);
			writeRecord(data, utilProperties.format(pattern, new Object[] {LogDateUtil.formatDateCompact(data.getLength())}));
		}		
		
		exit();
		
	}

	public void flush() {
		// Makes the worker drain the queue even below batch size, and then stop.
		wakeRequested = true;	
		finishing = true;
		synchronized(this){
			notify();
		}
	}

	@Override
	public void requestStop() {
		stopped = true;	
		finishing = true;
		synchronized(this){
			notify();
		}
	}

public abstract void writeRecord(WriterDataMaster writerData, String pattern);


	public String getPattern() { return (pattern); 	}
	public int getBatchSize() {	return (batchSize);	}

	public void setPattern(String pattern) { this.pattern = pattern; }
	public void setBatchSize(int batchSize) { this.batchSize = batchSize; }
}
