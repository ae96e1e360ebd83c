/*
 * Writes rendered records to files named per call. Each file stays open and exclusively locked in
 * a map from its first write until exit. A new or truncated file gets the header once. Every row
 * is written over the previous footer, and the footer is written again after it, so the file ends
 * with the footer after each row. exit releases every lock and closes every file.
 */
package unnamed;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.HashMap;
import java.util.Map;

import wc.utils.logging.logging;

public final class LockingFileWriter extends  WriterMaster {


	private static final String LOG_SOURCE = "writerFile";

	private String header = null;
	private String footer = null;
	
	private boolean truncate;
	
	private Map<String, WriterFileData> openFiles;
	
	//----------------------------------
	
	public LockingFileWriter(String writerName, String header, String footer) {
		super(writerName);

		this.header = header;
		this.footer = footer;
		
		truncate = false;
		openFiles = new HashMap<String, WriterFileData>();
	}

	//----------------------------------
	public LockingFileWriter(String writerName, boolean truncate, String header, String footer) {
		super(writerName);

		this.header = header;
		this.footer = footer;
		
		this.truncate = truncate;
		openFiles = new HashMap<String, WriterFileData>();
	}
	

	//----------------------------------
	@Override
	public void writeRecord(WriterDataMaster line, String filename) {

		// Only the first write for a name opens and locks the file; later writes reuse the map
		// entry.
		WriterFileData fileData = openFiles.get(filename);
		boolean fileExist = true;
		
		try {
			if (fileData == null) {

				File file = new File(filename);
				// Truncate mode removes the old file and writes the header again. Otherwise an
				// existing file is added to without a new header.
				if (truncate) {
					file.delete();
					fileExist = false;
				} else {
					fileExist = file.exists();
				}
				RandomAccessFile rndFile = new RandomAccessFile(file, "rw");
				// FileChannel.lock blocks until an exclusive lock on the whole file is held, and
				// that lock is kept until exit.
				FileLock lock = rndFile.getChannel().lock();
				if (truncate) {
					rndFile.setLength(0);
				}

				fileData = new WriterFileData(rndFile, lock);
				openFiles.put(filename, fileData);
			}

			//new files get the header; existing ones are positioned so the footer is overwritten
			if (!fileExist) {
				// fileExist is true on every later call, so the seek branch runs. For example, a
				// 500-byte file with the six-character "</web>" footer is moved to 494 and the row
				// overwrites the old footer. With the CSV footer the row is added at the end.
				fileData.getFile().writeBytes(header + "\n");
			} else if (fileData.getFile().length() > footer.length()) {
				fileData.getFile().seek(fileData.getFile().length() - footer.length());
			} else {
				fileData.getFile().seek(fileData.getFile().length());
			}

			// A newline is added only when the rendered text lacks one.
			// RandomAccessFile.writeBytes keeps only the low eight bits of each char.
			if (line.render().endsWith("\n")) {
				fileData.getFile().writeBytes(line.render());
			} else {
				fileData.getFile().writeBytes(line.render() + "\n");
			}

			fileData.getFile().writeBytes(footer);
			fileData.setOpen(true);
		} catch (FileNotFoundException e) {
			// The two messages differ only by text match on "another process". In every case the
			// error is logged and the row is dropped without rethrowing.
			if ( e.toString().indexOf("another process") == -1 ) {
				if (logging.getInstance().perrReady()) {
					logging.getInstance().perr(LOG_SOURCE, "writeLine", "ERROR:" + e.toString());
				}
			} else {
				if (logging.getInstance().perrReady()) {
					logging.getInstance().perr(LOG_SOURCE, "writeLine", "ERROR:the file is being using by another application");
				}
			}
		} catch (IOException e) {
			if ( e.toString().indexOf("another process") == -1 ) {
				if (logging.getInstance().perrReady()) {
					logging.getInstance().perr(LOG_SOURCE, "writeLine", "ERROR:" + e.toString());
				}
			} else {
				if (logging.getInstance().perrReady()) {
					logging.getInstance().perr(LOG_SOURCE, "writeLine", "ERROR:the file is being using by another application");
				}
			}
		}

	}
	


	//-----------------------------------
	@Override
	public void exit() {

		// Each lock is released before its file is closed. An IOException on one file is logged,
		// and the remaining files are still processed.
		for (WriterFileData fileData : openFiles.values()) {
			try {
				fileData.getLock().release();
				fileData.getFile().close();
			} catch (IOException e) {

				if (logging.getInstance().perrReady()) {
					logging.getInstance().perrStackTrace(LOG_SOURCE, "exit", e);
				}
			}
		}

	}

}
