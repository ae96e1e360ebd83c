/*
 * Runs a queued job that imports groups and IDs from a text file. performJob takes the pending
 * import data from GaiImportTextfileManager, runs the import into a set of import options, hands
 * those options to a JobRunner, saves the manager state and may then send a confirmation email.
 * importDone records whether the last run ended well and is read through isImportDone.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.utils.ad.adManager;
import wc.utils.gai.gaiImportTextfileData;
import wc.utils.logging.logging;

public class TextfileImportJob extends JobRunData {

	//--------------------------------------------------------------------------------
	//  Public Data Members / Constants
	//--------------------------------------------------------------------------------
	/** The jobName.  */
	public final String jobName = "jobQueueDataImportTextfile";

	//--------------------------------------------------------------------------------
	//  Private Data Members / Constants
	//--------------------------------------------------------------------------------
	/** The cfs config.  */
	private cfsCfgMaster config = null;
	
	/**
	 * False while a run is under way or after a failed run; set to the run's result at the end of
	 * performJob.
	 */
	private boolean importDone;
	
	//--------------------------------------------------------------------------------
	//  Public Base Methods
	//--------------------------------------------------------------------------------
    /** Constructor. 
     */
	public TextfileImportJob(String refName, cfsCfgMaster config) {
		super(JobTypes.textfileImport(), 0);
		
		setDescription("Importing users from a textfile");
		setRefName(refName);
		this.config = config;
		this.importDone = false;
	}


	//--------------------------------------------------------------------------------
    //  Inherited Methods
	//--------------------------------------------------------------------------------
    /**
     * Performs the textfile import job.<p>
     */
    @Override
    public boolean performJob() {
    	
		// Reset first so isImportDone reads false for the length of this run.
		importDone = false;
    	boolean bOk = true;

		gaiImportTextfileData importTextfileData = GaiImportTextfileManager.getInstance().getCurrentData();
		// With no pending data or no import needed the block is skipped, and the job still ends
		// with success and the success message.
		if (importTextfileData != null && importTextfileData.isImportNeeded()) {
			bOk = true;
			try {
				ImportOptions importOptions = new ImportOptions();
				// do we want to only add new entries?
				importOptions.setOnlyAddNew(importTextfileData.onlyNewUsersGet());
				importTextfileData.importTextfile(config, importOptions);
				
				// The options are finished before a JobRunner processes them, and the manager is
				// saved only after that run returns.
				importOptions.finish();
				
				new JobRunner(importOptions).performJob();
				
				// save changes
				GaiImportTextfileManager.getInstance().saveToDisk();
			}
			catch (Exception e) {
				// Only the exception text is logged, with no stack trace; the run is marked failed
				// and the email step still follows.
				if (logging.getInstance().perrReady())
					logging.getInstance().perr(jobName, "performJob", e.toString());
				bOk = false;
			}

			// send confirmation
			if (adManager.getInstance().isEmailAlways() || (adManager.getInstance().isEmailOnErrors() && bOk == false)) {
				// Mail goes out on every run when email is set to always, or only after a failure
				// when email on errors is set.
				StringBuffer sb = new StringBuffer();
				if (config.isAppliance()) {
					// prefix subject with server name if the appliance has a non-default name
					String serverName = config.getServerName();
					// On an appliance the subject is prefixed with the server name unless it
					// equals the default vendor-plus-product name; for a server named Lab1 the
					// subject reads "Lab1: " followed by the product title and " : GAI Import
					// Confirmation".
					if (!serverName.equals(cfsCfgMaster.product.getVendorName() + " " + cfsCfgMaster.product.getProductName())) {
						sb.append(config.getServerName());
						sb.append(": ");
					}
				}
				sb.append(cfsCfgMaster.product.getProductTitle());
				sb.append(" : ");
				sb.append("GAI Import Confirmation");
				// An unparsable SMTP port falls back to 25.
				EmailSender es = new EmailSender(NumberUtil.parseInt(25, config.getSmtpPort()));
				// A user or password of "NOT_SET" is passed as null; a failed send is only logged
				// and does not change the job's result.
				if (!es.send(
					config.getSmtpServer(),
					config.getEmailFrom(),
					config.getEmailTo(),
					sb.toString(),
					"",
					"Groups and IDs have been imported",
					config.getSmtpUser().equals("NOT_SET") ? null : config.getSmtpUser(),
					config.getSmtpPassword().equals("NOT_SET") ? null : config.getSmtpPassword())) {
					// sending error
					if (logging.getInstance().pminReady()) {
						logging.getInstance().pmin(jobName, "performJob", "ERROR sending(" + es.result.toString() + ")");
					}
				}
				else {
					// sending ok
					if (logging.getInstance().pminReady()) {
						logging.getInstance().pmin(jobName, "performJob", "OK sent(" + es.result.toString() + ")");
					}	           		                
				}
			}
		}
		// Success and the return value follow bOk, which is false when the import threw; bOk
		// also decides whether the error mail goes out.
		setSuccess(bOk);
		setStatusMessage(bOk ? "Successfully imported Groups and IDs from text file" : "Failed to import Groups and IDs from text file");
		importDone = bOk;
		return(bOk);
		
	}

	/**
	 * True only after performJob ended with success, which includes runs that had nothing to
	 * import.
	 */
	public boolean isImportDone() {
		return importDone;
	}
}
