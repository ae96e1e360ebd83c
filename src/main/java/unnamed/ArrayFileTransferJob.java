package unnamed;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wc.cf.server.cfsCfgMaster;
import wc.utils.array.array;
import wc.utils.array.arrayData;
import wc.utils.logging.logging;
import wc.utils.utilProductPaths;
import wc.utils.utilShutdown;

/**
 * Set up a mass transfer of files from the array a la xcopy
 */
public class ArrayFileTransferJob extends JobRunData {
	private final String jobName = "jobQueueDataArrayFileTransfer";
	

	/**
	 * Keyed by final local path. Each stream writes to that path plus "." plus the array's unique
	 * path name until it is renamed after the transfer.
	 */
	private Map<String, OutputStream> outputStreams;
	private List<String> remoteFiles;
	private List<String> logFiles;
	private cfsCfgMaster config;
	private String arrayName;
	
	private boolean readXmlOnFinish;
	private boolean restartOnFinish;
	
	private RemoteDataFetcher transferTask;
	
	/**
	 * 
	 * @param arrayName The array name to connect to
	 * @param config 
	 */
	public ArrayFileTransferJob (String arrayName, cfsCfgMaster config) {
		super(JobCategories.arrayTransfer(), 0);
		this.outputStreams = new HashMap<>();
		
		this.readXmlOnFinish = false;
		this.restartOnFinish = false;
		
		this.remoteFiles = new ArrayList<>();
		this.logFiles = new ArrayList<>();
		this.config = config;
		this.arrayName = arrayName;
		this.transferTask = null;
	}

	/**
	 * run
	 */
	@Override
	public boolean performJob(){
		


		// An unknown array name marks the job failed with a message. performJob still returns
		// true.
		arrayData spec = array.getInstance().arrayDataGet(this.arrayName);
		if (spec != null) {
		
			this.transferTask = new RemoteDataFetcher(spec);
			
			// Pull the files
			for (String request: remoteFiles) {
				// Each queued string is an encoded request, turned back into bytes with the
				// platform default charset before decoding.
				RemoteResponse remoteResponse = RequestBuilder.fromBytes(request.getBytes());
				
				String remoteFile = utilProductPaths.getArrayFileTransferPathRemote(remoteResponse.getRemotePath());
				String localFile = utilProductPaths.getArrayFileTransferPathLocal(remoteFile);
				
				try {
					// Writing to a suffixed name keeps a partial file off the final path. For
					// example "x.log" with unique path name "n1" is written as "x.log.n1" and
					// renamed once the transfer is done.
					OutputStream out = new FileOutputStream(localFile+"."+spec.uniquePathNameGet());
					outputStreams.put(localFile, out);
					this.transferTask.addWriter(new RemoteFileWriter(remoteResponse, out));
					
					if (logging.getInstance().pdebugReady())
						logging.getInstance().pdebug(this.jobName, "performJob", "Transferring file from ("+remoteFile+") to local ("+localFile+") while connecting to ("+spec.uniqueNameGet()+")");

					
				} catch (FileNotFoundException e) {

					// We were unable to open a target file... whatever we'll just ignore it.
					if (logging.getInstance().pdebugReady())
						logging.getInstance().pdebug(this.jobName, "performJob", "Could not file request ("+remoteFile+") because cannot create local file ("+localFile+"). "+e.toString());
					
				}
			}
			
			// Pull the log files as well when the service is set up for it.
			if (cfsCfgMaster.service.transfersLogs()) {

				for (String request: logFiles) {					
					RemoteResponse remoteResponse = RequestBuilder.fromBytes(request.getBytes());
					
					String path = remoteResponse.getRemotePath();
					String msg = null;
					String escapedPath = FileUtil.escapeName(path);
					String remoteFile = cfsCfgMaster.xmgr.createLocalPath(spec.uniqueNameGet(), escapedPath);
					// A log whose local path cannot be created is skipped and gets no stream or
					// writer.
					if (remoteFile == null) continue;
					
					try {
						OutputStream out = new FileOutputStream(remoteFile+"."+spec.uniquePathNameGet());
						outputStreams.put(remoteFile, out);
						this.transferTask.addWriter(new RemoteFileWriter(remoteResponse, out));
						
						if (logging.getInstance().pdebugReady())
							logging.getInstance().pdebug(this.jobName, "performJob", "Transferring log from ("+path+") to local ("+remoteFile+") while connecting to ("+spec.uniqueNameGet()+")");

					} catch (FileNotFoundException e) {

						// We were unable to open a target file... whatever we'll just ignore it.
						if (logging.getInstance().pdebugReady())
							logging.getInstance().pdebug(this.jobName, "performJob", "Could not log request ("+path+") because cannot create local file ("+remoteFile+"). "+e.toString());
						
					}					
				}
			}

			// This will wait until this task completes.
			this.transferTask.run();

			// Rename these files back to their originals if all went well.
			for (Map.Entry<String, OutputStream> entry : this.outputStreams.entrySet()) {
				// Each stream is closed before the rename or delete, so its data is written out
				// and the file is released. Close errors are ignored.
				try {
					entry.getValue().close();
				} catch (Exception e) {
					// Nothing to do.
				}
				// On abort every temporary file is deleted and the final paths are left untouched.
				// The xml reload and restart below also run only when not aborted.
				if (this.isAborted() || this.transferTask.hasFailed(entry.getValue())) {
					// Remove the file since we were aborted or the member sent none; the old file stays.
					FileUtil.deleteFile(entry.getKey()+"."+spec.uniquePathNameGet());
				} else if (FileUtil.moveFile(entry.getKey()+"."+spec.uniquePathNameGet(), entry.getKey())) {
					if (logging.getInstance().pdebugReady())
						logging.getInstance().pdebug(this.jobName, "performJob", "INFO: Renamed ("+entry.getKey()+"."+spec.uniquePathNameGet()+") to ("+entry.getKey()+")");					
				} else {
					if (logging.getInstance().pdebugReady())
						logging.getInstance().pdebug(this.jobName, "performJob", "ERROR: Could NOT rename ("+entry.getKey()+"."+spec.uniquePathNameGet()+") to ("+entry.getKey()+")");					
					
					// Renaming failed, remove the leftover file just in case.
					FileUtil.deleteFile(entry.getKey()+"."+spec.uniquePathNameGet());					
				}
			}
			
			// Run the ending operations
			if (!this.isAborted()) {
				// Acquire a new xml.config.
				if (readXmlOnFinish) this.config.xmgr.readXml();

				// Restart the master service.
				if (restartOnFinish) utilShutdown.restartService(this.config.service);
			}

		} else {
			if (logging.getInstance().perrReady())
				logging.getInstance().perr(this.jobName, "performJob", "ERROR: Could not find array data information for ("+arrayName+")");

			this.setSucceeded(false);
			this.addMessage("Could not find server information for("+arrayName+").");
		}
		
		// The result is always true. Success or failure is reported through setSucceeded and
		// addMessage.
		return true;
	}

	/**
	 * cancelJob() override 
	 */
	@Override
	public void cancelJob () {
		// Cancelling only marks the job through the base class. performJob checks isAborted after
		// the transfer returns.
		super.cancelJob();
		if (this.transferTask != null) {
		}
	}

	/**
	 * Entries must be encoded requests that RequestBuilder.fromBytes can read. They are pulled
	 * only when the service transfers logs.
	 */
	public final void addLogFile(String logstatterFile){
		this.logFiles.add(logstatterFile);
	}
	
	public final void addLogFiles(List<String> logstatterFiles) {
		this.logFiles.addAll(logstatterFiles);
	}
	
	/**
	 * Entries must be encoded requests that RequestBuilder.fromBytes can read. Order is kept.
	 */
	public final void addRemoteFile(String arrayFile) {
		this.remoteFiles.add(arrayFile);
	}
	
	public final void addRemoteFiles(List<String> arrayFiles) {
		this.remoteFiles.addAll(arrayFiles);
	}
	
	/**
	 * Takes effect only if the array is found and the job is not aborted.
	 */
	public final void requestXmlReload() {
		this.readXmlOnFinish = true;
	}
	
	/**
	 * Takes effect only if the array is found and the job is not aborted.
	 */
	public final void requestRestart() {
		this.restartOnFinish = true;
	}

 	/**
 	 * Reports 0 until performJob has created the transfer task.
 	 */
 	@Override
 	public final int getPercent() {
 		if (logging.getInstance().pdebugReady())
			logging.getInstance().pdebug(this.jobName, "getPercent", "CALLING THE RIGHT getPercent. :"+ (this.transferTask == null ? 0 : this.transferTask.getPercent()));
 		return this.transferTask == null ? 0 : this.transferTask.getPercent();
 	}
}
