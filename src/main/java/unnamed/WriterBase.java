package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This is the base class for the writer.
 * A writer is a thread that is performing some output operation.
 */
public abstract class WriterBase extends Thread {
	private static final String interfaceName = "writerInterface";

	public boolean active;
	public Thread worker;
	public List<WriterDataMaster> queue;
	public boolean stopped;
	public boolean wakeRequested;


	public WriterBase() {
		active = false;
		worker = null;
		// The list is synchronized because callers add records while the worker thread removes
		// them.
		queue = Collections.synchronizedList(new ArrayList<WriterDataMaster>());
		stopped = false;
		wakeRequested = false;
	}


	public void wakeUp() {
		// The worker processes the queue on its next pass, even with fewer records than a batch.
		wakeRequested = true;
		synchronized(this){
			notify();
		}
	}

	public void requestStop() {
		stopped = true;
		synchronized(this){
			notify();
		}
	}

	public abstract void write(WriterDataMaster data);

	public abstract void exit();

	public boolean getActive() { return (active); }
	public void setActive(boolean active) { this.active=active; }
}
