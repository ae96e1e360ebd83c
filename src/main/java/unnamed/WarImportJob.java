/*
 * Imports dashboard records from a war archive. The constructor opens the archive, and performJob
 * streams each line of its /dashboard.txt through a record writer before closing the reader and
 * the archive. The outcome is reported both through the job's succeeded flag and messages and
 * through the returned value.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.SQLException;

import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;
import wc.utils.war.warFileHandler;

/**
 * Opens a war archive and loads the dashboard data.
 */
public class WarImportJob extends JobRunData {
	
	private static final String jobName = "jobQueueDataWarImporter";
	private warFileHandler warFile;
	
	public WarImportJob(String warFile){
		super(JobCategories.warImport(), 1);
		// If the path is not a war file or cannot be opened, warFile stays null and performJob
		// returns false without adding any message.
		if (FileUtil.isWarFile(warFile)) {
			try {
				this.warFile = new warFileHandler(warFile);
				logMessage("Recovering dashboard for " + warFile);
			} catch (IOException e) {
				// Failed to open the .war for reading.
			}
		}
	}

	/**
	 * Opens up a buffered reader over /dashboard.txt and streams the data into
	 * the current statter instance.
	 */
	@Override
	public boolean performJob() {
		boolean success = false;
		if (this.warFile != null){
			BufferedReader reader = null;
			try {
				// Ensure the dashboard file exists, if not move on.
				if (!warFile.fileExists("/dashboard.txt")) {
					loggingEvent.system("ERROR: /dashboard.txt does not exists in " + this.warFile.getFilename());
				} else {
					Stopwatch watch = new Stopwatch();
					reader = new BufferedReader(new InputStreamReader(warFile.openInputStream("/dashboard.txt")));
					String line;
					RecordWriter writer = new RecordWriter(100000, true, false);
					while ((line = reader.readLine()) != null) {
						// Each line becomes one ParsedRecord; an exception from parsing or writing
						// is caught by the handlers below and stops the import.
						writer.write(new ParsedRecord(line));
					}
					writer.flush();
					writer.close();
					loggingEvent.system("Statter data recovered for "+ warFile.getFilename() +". in : " + watch.elapsed());
				}
				this.setSucceeded(true);
				this.addMessage("Statter data recovered for "+ warFile.getFilename());
				success = true;
			} catch (SQLException e) {
				this.setSucceeded(false);
				this.addMessage("ERROR: Importing statter data. " + e);
			} catch (IOException e) {
				this.setSucceeded(false);
				this.addMessage("ERROR: Importing statter data. " + e);
			} catch (Throwable t) {
				this.setSucceeded(false);
				this.addMessage("ERROR: Other exception. "+t);
				if (logging.getInstance().pdebugReady()) {
					 logging.getInstance().perrStackTrace(jobName, "performJob", t);
				}
			} finally {
				// We're done, close temp files.
				try {
					// These closes run even after an earlier failure; if one throws, the succeeded
					// flag is cleared, but the returned value keeps whatever was set above.
					if (reader != null){
						reader.close();
					}
					warFile.close();
				} catch (IOException e) {
					this.setSucceeded(false);
					this.addMessage("ERROR: Closing import file. " + e);				
				}
			}
		}
		return success;
	}
}
