/*
 * Writes formatted log records into an HTML file used as a ring of 25000 entries: after that many
 * records, writing goes back to just past the header and overwrites the oldest entries. Each
 * record is followed by a marker that the next record writes over, so the marker shows where the
 * newest entry ends. The write offset and record count are saved to ConfigStore on close and read
 * back by the constructor when the file already exists, so a restart resumes at the same place.
 */
package unnamed;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.logging.LogRecord;
import java.util.logging.StreamHandler;

import wc.utils.logging.logging;
import wc.utils.utilProductPaths;

public class LogFileHandler extends StreamHandler {
	
	private static final String loggerName = "loggingEventLogHandler";
	private Object lock = new Object();
	private RandomAccessFile file = null;
	private static final int FLUSH_INTERVAL = 25000;
	private int lineCount = -1;
	private int position = 0;
	private static final String END_MARKER = "<font color=\"#FF6600\">^^^^^^^^^^^^^^^^^^^^^^^^^^^^</font>";
	private boolean headerWritten = false;
	private int headerLength = -1;
	
	public LogFileHandler(String path) throws IOException {
		
		// With an existing file the header counts as written and the saved count and offset are
		// restored; otherwise both keep their start values and the first publish writes the
		// header.
		if ( FileUtil.exists(path + utilProductPaths.getFileSeparator()+"eventlog.html") ) {
			// file exists
			headerWritten = true;
			lineCount = NumberUtil.parseInt(0, ConfigStore.getInstance().getValue("event.log.lastlinenumber", "0"));
			position= NumberUtil.parseInt(0, ConfigStore.getInstance().getValue("event.log.lastposition", "0"));
		}
		// Mode "rwd" writes each change to the file content to storage synchronously.
		file = new RandomAccessFile(path+utilProductPaths.getFileSeparator()+"eventlog.html", "rwd");
		file.seek(position);
	}

	@Override
	public boolean isLoggable(LogRecord record) {
		return isOpen();
	}

	@Override
	public void publish(LogRecord record) {
	
		if ( isLoggable(record ) ) {
			try {
				synchronized (lock) {
					if (headerWritten == false) {
						file.writeBytes(getFormatter().getHead(this));
						lineCount = 0;
						position = headerLength;
						headerWritten = true;
					}
					if (headerLength < 0) {
						headerLength = getFormatter().getHead(this).length();
					}
					// wrap around to just after the header
					if (lineCount % FLUSH_INTERVAL == 0) {
						// Reached whenever the count is a multiple of 25000, including 0, so the
						// first record after the header also starts at the header's end.
						lineCount = 0;
						position= headerLength;
						file.seek(position);	
					}
					
					StringBuffer sb = new StringBuffer(getFormatter().format(record));
					sb.append(END_MARKER);
					file.writeBytes(sb.toString());
					// The offset advances by the record only, not the marker, so the next write
					// starts on the marker and replaces it; for a 120-character record the offset
					// grows by 120 although 120 plus the marker length were written.
					position += sb.length()-END_MARKER.length();
					file.seek(position);
					lineCount++;
				}
			} catch (Exception e) {
				if ( logging.getInstance().perrReady())
					logging.getInstance().perrStackTrace(loggerName, "publish", e);
			}
		}
	}
	
	@Override
	public synchronized void flush() {
		
	}
	
	
	@Override
	public void close() throws SecurityException {
		synchronized (lock) {
		if (isOpen()) {
			try {
				try {
					// State is saved before the tail is written, so the stored offset points at
					// the end of the last record and a later run writes over the tail.
					saveState();
					file.writeBytes(getFormatter().getTail(this));
				} finally {
					file.close();
				}
			} catch (Exception e) {
		     	if ( logging.getInstance().perrReady())
		     		logging.getInstance().perrStackTrace(loggerName, "close", e);
			}
			// A null file makes isOpen false, so later publish calls write nothing.
			file = null;
		}
		}
	}
	
	
	
	public void saveState() {
		ConfigStore.getInstance().setValue("event.log.lastlinenumber", lineCount);
		ConfigStore.getInstance().setValue("event.log.lastposition", position);
	}
	
	public boolean isOpen() {
		return file != null;		
	}


}
