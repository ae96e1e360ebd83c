/*
 * Runs one queued request on its own low-priority thread: an import of raw logs, an export of
 * data, or a report built on full or on sample data. run picks the path from the request type
 * fixed at construction. Each path builds a fresh ReportSettings from the request through
 * applyRequestSettings, installs a query handler (and, for reports, a builder) on the shared
 * cfsCfgMaster, runs the query, and ends with resetQueryData, which clears those shared slots
 * again. Reports are then expanded per group, recipient key and category in
 * createAndDeliverReports, named by getReportFilename and handed to deliverReport. deliverReport
 * either saves them or emails them through emailReportToList, emailReportToAddress and
 * sendReportEmail. Because the handler, builder, ReportWriter job monitor and several flags sit on
 * shared or static objects, each step relies on the earlier steps having set them.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import wc.cf.server.cfsCfgMaster;
import wc.cf.server.cfsJobRequestData;
import wc.utils.gai.gaiFieldData;
import wc.utils.jobqueue.jobQueue;
import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;
import wc.utils.utilProductPaths;
import wc.utils.utilProperties;
import wc.utils.utilReportTypes;

/**
 * collectRecipients, setReportContext, createAndDeliverReports, deliverReport, exportCreateData
 * and the three email methods are synchronized on the instance. A setReportContext call from
 * another thread therefore waits until a delivery in progress on the same worker has finished.
 */
public class ReportRequestWorker extends Thread
{
	// CLASS VARIABLES
	private static String componentName = "cfsJobRequest";

	// CLASS PRIVATE VARIABLES

	/**
	 * Flag to see if this thread is busy...
	 */
	private boolean busy = false;

	/**
	 * The type codes are distinct single bits, but the is...Request tests compare them with ==. A
	 * combined value such as 0x3 therefore matches none of them, and run logs it as an unknown
	 * request type.
	 */
	private static final int importRequestType = 0x1;
	private static final int reportRequestType = 0x2;
	private static final int sampleRequestType = 0x4;
	private static final int exportRequestType = 0x8;
	/**
	 * Each worker keeps its own request type, set by its constructor, so constructing another
	 * worker does not change what isImportRequest, isReportRequest and the other type tests return.
	 */
	private int requestType = -1;

	/**
	 * The last report ID handed out for an interactive report.
	 */
	private static long lastReportId = 0;

	/**
	 * Settings of the request being run. Each process method replaces this with a new
	 * ReportSettings built from config, and setReportContext can replace it from outside.
	 */
	public ReportSettings query = null;

	/**
	 * The request this worker runs. Its start and stop times, report ID, report filename, sender
	 * address and URL list are all written back during the run.
	 */
	public cfsJobRequestData jobRequest = null;
	/**
	 * Shared configuration through which the steps exchange the current handler (reportQuery), the
	 * builder (reportBuilder) and reportSettings.
	 */
	public cfsCfgMaster config = null;

	/**
	 * Text of the last mail or save failure. sendReportEmail clears it on every call, and the
	 * email methods append it to their error notices and log lines.
	 */
	private String lastError = "";

	public ReportWriter context = null;

	/** What an import run posts about its log (logfile, importStartTime, importStopTime, dateImported). */
	public final Map<String, String> params = new HashMap<String, String>();

	/**
	 * Copy of the static cfsCfgMaster.sharedDataFlag taken by saveConfigFlag, so that
	 * restoreConfigFlag can put the value back after a sample run.
	 */
	private boolean savedFlag = false;
	private String startTime = null;
	private String status = "";
	private String label = "";
	private String sortKey = "";
	private int retryCount = 0;
	private Vector handler = null;
	/**
	 * While message is empty, reports are built normally. setReportContext installs a non-empty
	 * message, and with status false createAndDeliverReports then formats it with args into an
	 * error page.
	 */
	private String message = "";
	private Object[] args = new Object[0];
	/**
	 * Path of the report being delivered. deliverReport sets it through getReportFilename, and
	 * sendReportEmail reads it to save and attach the page, so it must be set before any email
	 * method runs.
	 */
	private String filename = "";

	/**
	 * Maps group ID text to a HashSet of recipient keys (IDs, patterns or the all label).
	 * collectRecipients rebuilds it for each delivery.
	 */
	private HashMap recipients = null;
	/**
	 * Maps group name to a sorted map from entry label to report ID or file path. It is created
	 * lazily, and no method here clears it, so URLs from several createAndDeliverReports calls on
	 * one worker add up.
	 */
	private TreeMap<String, TreeMap<String, String>> urlList = null;
	/**
	 * Set to true by createAndDeliverReports when two pending group keys resolve to the same group
	 * name.
	 */
	private boolean duplicateResolvedCategory = false;

	// CONSTRUCTORS
	public ReportRequestWorker(cfsJobRequestData aJobRequest, ReportWriter theContext
	    , int aRequestType, cfsCfgMaster theConfig)
	{
		// ReportWriter.jobRequestData is static, so each new worker replaces the request that
		// every other user of that field sees. busy starts false here and becomes true once
		// applyRequestSettings has filled the query.
		jobRequest = aJobRequest;
		context = theContext;
		ReportWriter.jobRequestData = jobRequest;
		setRequestType(aRequestType);

		config = theConfig;

		message = "";
		args = new Object[0];

		setBusy(false);
	}

	// FUNCTIONS

	public void run()
	{
		// Any Exception from a path is caught at the end and only logged, and in that case the job
		// monitor is not marked complete. OutOfMemoryError is not an Exception, so this catch does
		// not take it, but each process method catches it itself.
		try
		{
			// Group IDs are refreshed before any handler runs, because collectRecipients,
			// getReportFilename and addUrl resolve group names and IDs through TextUtil.
			TextUtil.refreshGroupIds();

			cfsCfgMaster cfg = config;
			// setPriority and setName act on this worker's Thread. The name suffix is the token
			// StringUtil.getToken returns for index 2 of the current thread's name, split on '-'.
			setPriority(MIN_PRIORITY);

			// The type tests run in the order import, report, sample, export. At most one can
			// match, since each compares requestType for equality with a different constant.
			if(isImportRequest())
			{
				setName(jobRequest.identityGet() + "-" + "IMPORT DATA" + "-" + StringUtil.getToken(Thread.currentThread().getName(), "-", 2));
				if(logging.getInstance().pminReady())
				{
					logging.getInstance().pmin(componentName, "run:start", "Request to Import Data...");
				}
				processImportRequest(context);
			}
			else
			{
				if(isReportRequest())
				{
					setName(jobRequest.identityGet() + "-" + jobRequest.typeOfReportIndexGet() + "-" + StringUtil
					    .getToken(Thread.currentThread().getName(), "-", 2));
					// Only the log text depends on isImportedDataEnabled here. selectReportHandler
					// later reads the same flag to choose between imported-data and raw-log query
					// classes.
					if(config.isImportedDataEnabled())
					{
						if(logging.getInstance().pminReady())
						{
							logging.getInstance().pmin(componentName, "run:start", "Report Request with Imported Data...");
						}
					}
					else
					{
						if(logging.getInstance().pminReady())
						{
							logging.getInstance().pmin(componentName, "run:start", "Report Request with Raw Logfile Data...");
						}
					}
					generateReport(context);
				}
				else
				{
					if(isSampleRequest())
					{
						setName(jobRequest.identityGet() + "-" + jobRequest.typeOfReportIndexGet() + "-" + StringUtil
						    .getToken(Thread.currentThread().getName(), "-", 2));
						if(config.isImportedDataEnabled())
						{
							if(logging.getInstance().pminReady())
							{
								logging.getInstance()
								    .pmin(componentName, "run:start", "Report Request on Sample Imported Data...");
							}
						}
						else
						{
							if(logging.getInstance().pminReady())
							{
								logging.getInstance().pmin(componentName, "run:start", "Report Request on Sample Logs Data...");
							}
						}
						processSampleRequest(context);
					}
					else
					{
						if(isExportRequest())
						{
							setName(jobRequest.identityGet() + "-" + "EXPORT DATA" + "-" + StringUtil
							    .getToken(Thread.currentThread().getName(), "-", 2));
							if(logging.getInstance().pminReady())
							{
								logging.getInstance().pmin(componentName, "run:start", "Request to Export Data...");
							}
							processExportRequest(context);
						}
						else
						{
							if(logging.getInstance().perrReady())
							{
								logging.getInstance().perr(componentName, "run:start", "ERROR:unknown request type(" +
								    requestType + ")");
							}
						}
					}
				}
			}

			// These monitor updates follow every request type, an unknown one included, as long as
			// no exception escaped. The message index and format codes are passed as they stand.
			ReportWriter.jobMonitor.setProgressPercent(100);

			ReportWriter.jobMonitor.markComplete();
			ReportWriter.jobMonitor.resetLists();
			ReportWriter.jobMonitor.setMessageIndex(14);
			ReportWriter.jobMonitor.formatMessage(31, new Object[0]);
		}
		catch(Exception anException)
		{
			if(logging.getInstance().perrReady())
			{
				logging.getInstance().perrStackTrace(componentName, "run:start", anException);
			}
		}
	}

	/**
	 * Builds a fresh query, fills it from the request, and runs the data query only when the
	 * activation key is valid and getKeyStatus is not 3. Otherwise it goes straight to
	 * createAndDeliverReports(true), whose own key checks put the license or server error page
	 * into each recipient's report. The notification mail below follows any of these outcomes
	 * unless an exception left the method.
	 */
	public void generateReport(ReportWriter theContext)
	{
		boolean status = true;
		Stopwatch sw = new Stopwatch();

		try
		{
			context = theContext;

			query = new ReportSettings(config);
			ReportWriter.jobMonitor.reset(query);

			// The mode is set before applyRequestSettings, which then calls createProcessor and
			// applyReportOptions on the query in that mode.
			query.setModeDefault();

			applyRequestSettings();

			// recordsRead receives the current time in milliseconds as the query starts; the
			// import and export paths do the same on query.
			query.recordsRead = LogDateUtil.nowMillis();
			if(config.isActivationKeyValid())
			{
				if(config.getKeyStatus() != 3)
				{
					int theType = jobRequest.typeOfReportIndexGet();
					// selectReportHandler stores the new query object in config.reportQuery, and
					// the calls below reach it through that shared field rather than through a
					// local variable.
					selectReportHandler(theType);

					if(config.reportQuery == null)
					{
						if(logging.getInstance().perrReady())
						{
							logging.getInstance().perr(componentName, "processRequestReport", "ERROR:this.cfg.q is NULL");
						}
					}

					loggingEvent.report(jobRequest.identityGet(), "Starting " + utilReportTypes
					    .getReportTypeInEnglish(jobRequest.typeOfReportIndexGet()) + " report");

					// A false result is reported as cancelled or failed, and no reports are
					// delivered. Only a true result reaches the cancellation check, and a job
					// cancelled by then also skips delivery entirely.
					if(config.reportQuery.getHighLevelData2(context) == false)
					{
						status = false;
						loggingEvent.report(jobRequest.identityGet(), utilReportTypes
						    .getReportTypeInEnglish(jobRequest.typeOfReportIndexGet()) +
						    " report was either cancelled or could not complete because of an error");
					}
					else
					{
						if(isJobCancelled() == true)
						{
							loggingEvent.report(jobRequest.identityGet(), utilReportTypes
							    .getReportTypeInEnglish(jobRequest.typeOfReportIndexGet()) + " report was cancelled");
						}
						else
						{
							createAndDeliverReports(status);
							loggingEvent.report(jobRequest.identityGet(), utilReportTypes
							    .getReportTypeInEnglish(jobRequest.typeOfReportIndexGet()) + " report completed");
						}
					}
				}
				else
				{
					// With key status 3 the query is skipped. createAndDeliverReports sees the
					// same status, fills each report with the server error page and marks it
					// failed.
					createAndDeliverReports(true);
				}
			}
			else
			{
				// With an invalid key the query is skipped as well. This is not a sample request,
				// so createAndDeliverReports delivers the license error page.
				createAndDeliverReports(true);
			}

			// The notification lists the report info and links once per address in
			// notifyEmailAddressGet, split with the ",;" separators. It goes out after success,
			// cancellation and failure alike.
			if(jobRequest.notifyEmailAddressGet() != null)
			{
				// send the notification to every listed address
				if(logging.getInstance().pdebugReady() == true)
				{
					logging.getInstance().pdebug(componentName, "processRequestReport", "Notifying (" + jobRequest
					    .notifyEmailAddressGet() + ") report (" + jobRequest.reportFilenameGet() + ").");
				}

				StringBuffer subject = new StringBuffer();
				// The server name prefixes the subject only when it differs from the vendor and
				// product names joined by one space. For example, a server name equal to that
				// joined text gives a subject that starts straight with the product title.
				if(config.isServerNameInSubject())
				{
					String login = config.getServerName();
					if(!login.equals(cfsCfgMaster.product.getVendorName() + " " + cfsCfgMaster.product.getProductName()))
					{
						subject.append(config.getServerName());
						subject.append(": ");
					}
				}

				subject.append(cfsCfgMaster.product.getProductTitle());

				// When the builder's LABEL_KEY equals the default format, the subject ends with
				// the builder's title; otherwise it ends with the builder's label.
				if(config.reportBuilder.LABEL_KEY.equals(ReportConstants.DEFAULT_FORMAT))
				{
					subject.append(" Report: " + utilReportTypes.toString(query.getReportType()) + ": " + config.reportBuilder
					    .getTitle((config.reportBuilder).TITLE_KEY));
				}
				else
				{
					subject.append(" Report: " + utilReportTypes.toString(query.getReportType()) + ": " + config.reportBuilder
					    .getLabel((config.reportBuilder).LABEL_KEY));
				}

				EmailSender es = new EmailSender(config.getMailServerPort());
				es.body = new StringBuffer();

				// The opening line of the body depends only on whether a report link base is
				// configured.
				if(config.getReportLinkBase().equals("") == false)
				{
					es.body.append("The links below contain a report with the following information:");
				}
				else
				{
					es.body.append("Click on the link below to retrieve the report with the following information:");
				}

				es.body.append("\n");
				es.body.append("\n");
				es.body.append(config.reportBuilder.getPlainTextReportInfo());
				es.body.append(config.reportBuilder.getInteractiveLinksText());

				es.body.append("\n");
				es.body.append("\n");

				ArrayList list = StringUtil.splitList(jobRequest.notifyEmailAddressGet(), ",;");

				Iterator it = list.iterator();
				String recipient = "";
				while(it.hasNext())
				{
					recipient = (String)it.next();

					// Each notification is sent with config.getMailTo() as the sender. SMTP user
					// and password values of NOT_SET are passed as null.
					if(es.send(config.getSmtpServer(), config.getMailTo(), recipient, subject.toString(), ""
					    , es.body.toString(), (config.getSmtpUser().equals("NOT_SET") == true) ? null : config.getSmtpUser()
					    , (config.getSmtpPassword().equals("NOT_SET") == true) ? null : config.getSmtpPassword()) == false)
					{
						if(logging.getInstance().perrReady() == true)
						{
							logging.getInstance().perr(componentName, "processRequestReport"
							    , "ERROR sending notifications(" + lastError + ")");
						}
					}
					else
					{
						if(logging.getInstance().pminReady() == true)
						{
							logging.getInstance().pmin(componentName, "processRequestReport"
							    , "OK sent notifications(" + lastError + ")");
						}
					}
				}
			}
		}
		catch(OutOfMemoryError ome)
		{
			// An out-of-memory failure is logged, recorded as a report failure event, and mailed
			// to the admin through MemoryStatus with the configured SMTP settings. The method then
			// carries on to resetQueryData, so the large query state is still released.
			loggingEvent.systemError("Out of memory");
			loggingEvent.reportError(jobRequest.identityGet(), utilReportTypes
			    .getReportTypeInEnglish(jobRequest.typeOfReportIndexGet()) + " report failed");

			if(logging.getInstance().perrReady())
			{
				logging.getInstance().perr(componentName, "processRequestReport", "ERROR:This product is "
				    + "unable to complete the current report due to insufficient virtual memory. "
				    + "Please increase this product's memory setting to continue.");
			}

			StringBuffer subject = new StringBuffer();
			if(config.isServerNameInSubject())
			{
				String login = config.getServerName();
				if(!login.equals(cfsCfgMaster.product.getVendorName() + " " + cfsCfgMaster.product.getProductName()))
				{
					subject.append(config.getServerName());
					subject.append(": ");
				}
			}

			subject.append(cfsCfgMaster.product.getProductTitle());
			subject.append(": Report Error");

			MemoryStatus.getInstance().notifyOutOfMemory(subject.toString(), "This product is unable to complete the current "
			    + "report due to insufficient virtual memory. Please increase this product's memory "
			    + "setting to continue.", config.getSmtpServer(), config.getSmtpPort(), config.getMailFrom()
			    , config.getMailTo(), config.getSmtpUser(), config.getSmtpPassword());
		}

		// Runs after normal completion and after an out-of-memory failure, releasing the handler,
		// builder and cached data held on config. Any other exception skips it and reaches the
		// handler in run.
		resetQueryData();
	}

	/**
	 * Runs the import path. The query is put in import mode and given the request's log file data
	 * before applyRequestSettings, then the selected handler's rawLogsToXml2 does the work. The
	 * handler is chosen from query.getReportType rather than from the request's report index, and
	 * no builder is created, since applyRequestSettings creates one only for report and sample
	 * requests.
	 */
	public void processImportRequest(ReportWriter theContext)
	{
		boolean status = true;

		try
		{
			context = theContext;

			query = new ReportSettings(config);
			ReportWriter.jobMonitor.reset(query);

			query.setModeImport();

			// importDataSet is called on the request before utilLogfileDataGet reads the log file
			// data from it into the query.
			jobRequest.importDataSet();
			query.logfileData = jobRequest.utilLogfileDataGet();
			applyRequestSettings();

			if(config.isActivationKeyValid())
			{
				if(config.getKeyStatus() != 3)
				{
					int theType = query.getReportType();
					selectReportHandler(theType);

					query.recordsRead = LogDateUtil.nowMillis();

					// With imported data enabled the handler is a QueryLogsImporter. Otherwise
					// selectReportHandler supplies the raw-log query class for the report type.
					if(config.reportQuery.rawLogsToXml2() == false)
					{
						status = false;
					}
				}
				else
				{
					// This call runs without a builder from applyRequestSettings, so
					// config.reportBuilder is whatever that field holds at this point.
					createAndDeliverReports(true);
				}
			}
			else
			{
				createAndDeliverReports(true);
			}
		}
		catch(OutOfMemoryError ome)
		{
			if(logging.getInstance().perrReady())
			{
				logging.getInstance().perr(componentName, "processRequestImportData", "ERROR:This product is "
				    + "unable to complete the current Import Data request due to insufficient virtual memory. "
				    + "Please increase this product's memory setting to continue.");
			}

			StringBuffer subject = new StringBuffer();
			if(config.isServerNameInSubject())
			{
				String login = config.getServerName();
				if(!login.equals(cfsCfgMaster.product.getVendorName() + " " + cfsCfgMaster.product.getProductName()))
				{
					subject.append(config.getServerName());
					subject.append(": ");
				}
			}

			subject.append(cfsCfgMaster.product.getProductTitle());
			subject.append(": Import Data Error");

			MemoryStatus.getInstance().notifyOutOfMemory(subject.toString(), "This product is unable to complete the current "
			    + "Import Data request due to insufficient virtual memory. Please increase this product's "
			    + "memory setting to continue.", config.getSmtpServer(), config.getSmtpPort(), config.getMailFrom()
			    , config.getMailTo(), config.getSmtpUser(), config.getSmtpPassword());
		}

		resetQueryData();
	}

	/**
	 * Runs a report on sample data with no activation key check, here or in
	 * createAndDeliverReports. After applyRequestSettings the query's category indices, phase,
	 * partial and finished state are set once more, then the report is queried and delivered with
	 * no cancellation check between the two.
	 */
	public void processSampleRequest(ReportWriter theContext)
	{
		boolean status = true;

		try
		{
			context = theContext;

			// The shared flag is saved, cleared and reapplied before the query is built. It is
			// restored in the finally block, however the request ends.
			saveConfigFlag();
			resetConfig();

			query = new ReportSettings(config);
			ReportWriter.jobMonitor.reset(query);

			query.setModeDefault();

			applyRequestSettings();

			// The category indices are set a second time, and the phase that applyRequestSettings
			// took from the request's ID type is replaced with 0.
			query.processor.setCategoryIndices(query.excludedKeys);
			query.setPhase(0);
			query.setPartial(false);
			query.setFinished(true);

			selectReportHandler(jobRequest.typeOfReportIndexGet());

			// Here recordsRead is written on config.reportSettings rather than on query, as the
			// other paths do.
			config.reportSettings.recordsRead = LogDateUtil.nowMillis();

			loggingEvent.report(jobRequest.identityGet(), "Starting " + utilReportTypes
			    .getReportTypeInEnglish(jobRequest.typeOfReportIndexGet()) + " sample report");

			// createAndDeliverReports still checks for cancellation before each individual report
			// is delivered.
			if(config.reportQuery.getHighLevelData2(context) == false)
			{
				status = false;
			}
			else
			{
				createAndDeliverReports(status);
				loggingEvent.report(jobRequest.identityGet(), utilReportTypes
				    .getReportTypeInEnglish(jobRequest.typeOfReportIndexGet()) + " sample report completed");
			}
		}
		catch(OutOfMemoryError ome)
		{
			if(logging.getInstance().perrReady())
			{
				logging.getInstance().perr(componentName, "processRequestReportSample", "ERROR:This product is "
				    + "unable to complete the current report due to insufficient virtual memory. "
				    + "Please increase this product's memory setting to continue.");
			}

			StringBuffer subject = new StringBuffer();
			if(config.isServerNameInSubject())
			{
				String login = config.getServerName();
				if(!login.equals(cfsCfgMaster.product.getVendorName() + " " + cfsCfgMaster.product.getProductName()))
				{
					subject.append(config.getServerName());
					subject.append(": ");
				}
			}

			subject.append(cfsCfgMaster.product.getProductTitle());
			subject.append(": Report Error");

			MemoryStatus.getInstance().notifyOutOfMemory(subject.toString(), "This product is unable to complete the current "
			    + "report due to insufficient virtual memory. Please increase this product's memory "
			    + "setting to continue.", config.getSmtpServer(), config.getSmtpPort(), config.getMailFrom()
			    , config.getMailTo(), config.getSmtpUser(), config.getSmtpPassword());
		}
		finally
		{
			// The flag is restored before resetQueryData, so the reset and any later request see
			// the value from before the sample run.
			restoreConfigFlag();
		}

		resetQueryData();
	}

	/**
	 * Runs the export path. The query is put in advanced mode with export settings from the
	 * request, the data is queried with getHighLevelData2, and exportCreateData writes it out.
	 * Nothing is delivered to recipients, and when the key check fails only a debug line is
	 * logged.
	 */
	public void processExportRequest(ReportWriter theContext)
	{
		boolean status = true;

		try
		{
			context = theContext;

			query = new ReportSettings(config);
			ReportWriter.jobMonitor.reset(query);

			// applyRequestSettings below calls setPhase again with the request's ID type, so that
			// value is the one the query ends with.
			query.setPhase(2);
			query.setModeAdvanced();

			jobRequest.exportDataSet();
			query.logfileData = jobRequest.utilLogfileDataGet();
			applyRequestSettings();

			// These three values are set after applyRequestSettings, so applyReportOptions has
			// already run on the query before they are in place.
			query.setExportPath(jobRequest.exportDataStorageLocationGet());
			query.setExportName(jobRequest.exportFilenameGet());
			query.setExportFormat(jobRequest.exportDataFormatGet());

			// validate the product's activation key
			if((config.isActivationKeyValid()) && (config.getKeyStatus() != 3))
			{
				int theType = query.getReportType();
				selectReportHandler(theType);

				query.recordsRead = LogDateUtil.nowMillis();

				if(config.reportQuery.getHighLevelData2(context) == false)
				{
					status = false;
				}
				else
				{
					// The export result replaces status only when the query succeeded.
					status = exportCreateData();
				}
			}
			else
			{
				// need to send an email to the admin for any server errors.
				if(logging.getInstance().pdebugReady() == true)
				{
					logging.getInstance()
					    .pdebug(componentName, "processRequestExportData", "CRH:EXPORT:need to send an email to the admin for any server errors.");
				}
			}
		}
		catch(OutOfMemoryError ome)
		{
			if(logging.getInstance().perrReady())
			{
				logging.getInstance().perr(componentName, "processRequestExportData", "ERROR:This product is "
				    + "unable to complete the current Export Data request due to insufficient virtual memory. "
				    + "Please increase this product's memory setting to continue.");
			}

			StringBuffer subject = new StringBuffer();
			if(config.isServerNameInSubject())
			{
				String login = config.getServerName();
				if(!login.equals(cfsCfgMaster.product.getVendorName() + " " + cfsCfgMaster.product.getProductName()))
				{
					subject.append(config.getServerName());
					subject.append(": ");
				}
			}

			subject.append(cfsCfgMaster.product.getProductTitle());
			subject.append(": Export Data Error");

			MemoryStatus.getInstance().notifyOutOfMemory(subject.toString(), "This product is unable to complete the current "
			    + "Export Data request due to insufficient virtual memory. Please increase this product's "
			    + "memory setting to continue.", config.getSmtpServer(), config.getSmtpPort(), config.getMailFrom()
			    , config.getMailTo(), config.getSmtpUser(), config.getSmtpPassword());
		}

		resetQueryData();
	}

	/**
	 * Clears the static shared-data flag and reapplies config.reportSettings so the settings take
	 * on the cleared flag. The caller must have saved the flag first, since restoreConfigFlag puts
	 * back whatever saveConfigFlag stored.
	 */
	private void resetConfig()
	{
		cfsCfgMaster.sharedDataFlag = false;
		config.applySettings(config.reportSettings);
	}

	/**
	 * Copies the request into query field by field, and the names on the two sides differ. For
	 * instance, the server alias name goes to reportPath, the DNS name to reportFile and the
	 * server port to maxRetries. Call it only after query is created and its mode set, because
	 * createProcessor and applyReportOptions below act on that query.
	 */
	private void applyRequestSettings()
	{
		query.ascending = jobRequest.isVisitsForThisReportSelected();
		query.detailed = jobRequest.isThresholdingForThisReportEnabled();
		query.filterName = jobRequest.logfileConfigurationGet();

		// make the identity available to the query options
		query.identityFullName = jobRequest.identityGet();

		// also, make the server info available to the query
		query.reportPath = jobRequest.serverAliasNameGet();
		query.reportFile = jobRequest.serverDnsNameGet();
		query.maxRetries = jobRequest.serverPortGet();
		query._lastError = cfsCfgMaster.lastErrorText;

		// set the default to the frequency that we get from the request
		query.setIdentity(jobRequest.frequencyGet());
		// Only a frequency of exactly customtimeframe takes the request's own start and stop
		// times. Any other value, null included, goes to LogDateUtil.getReportPeriod, whose result
		// holds the start at index 0 and the end at index 1.
		if((query.getIdentity() != null) && query.getIdentity().equals("customtimeframe"))
		{
			query.startMillis = jobRequest.startDateTimeGet();
			query.endMillis = jobRequest.stopDateTimeGet();
		}
		else
		{
			long[] times = LogDateUtil.getReportPeriod(query.getIdentity());
			query.startMillis = times[0];
			query.endMillis = times[1];
		}

		// The resolved times are written back to the request as decimal text, so a start of 5000
		// ms is stored as "5000".
		jobRequest.startDateTimeSet("" + query.startMillis);
		jobRequest.stopDateTimeSet("" + query.endMillis);

		// is timeframe filtering enabled?
		query.setTimeframeFilter(jobRequest.timeframeFilterGet());
		// Filtering is switched on only for Jetty-interface requests; for others the
		// setTimeframeFilter value stands alone.
		if(jobRequest.isJettyInterface() == true)
		{
			query.enableFiltering();
		}

		// createProcessor must run before the next two lines, which both use query.processor.
		query.createProcessor(jobRequest.typeOfReportIndexGet());

		query.excludedKeys = jobRequest.selectedCategoriesGet();
		query.processor.setCategoryIndices(query.excludedKeys);

		// the report type's builder (also for requests the license check refuses: it writes their page)
		if(isReportRequest() || isSampleRequest())
		{
			config.reportBuilder = createReportBuilder(jobRequest.typeOfReportIndexGet());
		}

		query.filterPatterns = jobRequest.selectedUrlsGet();

		query.summaryMap = new HashMap();
		query.setUrlDetails(jobRequest.urlDetailsGet());

		// pendingNames receives the selected groups and skippedNames the selected IDs;
		// collectRecipients turns these two lists into the recipient map.
		query.pendingNames = jobRequest.selectedGroupsGet();
		query.skippedNames = jobRequest.selectedIdsGet();
		query.seenKeys = new HashSet();
		query.maxCount = 0;

		// create the list of IDs we want to get data back for
		query.setPhase(jobRequest.idTypeGet());
		query.setValidIdList(jobRequest.anonymousIdsGet());
		query.setValidIdList(jobRequest.selectedIdsGet());

		// For report types without thresholding, detailed is forced off whatever the request asked
		// for.
		if(utilReportTypes.isThresholdingTypeOfReport(jobRequest.typeOfReportIndexGet()) == false)
		{
			query.detailed = false;
		}

		// apply options to query
		config.applyReportOptions(jobRequest.typeOfReportIndexGet(), query);

		// The constructor is the only other place that sets busy.
		setBusy(true);
	}

	/**
	 * Returns the request's delivery code when it is INDIVIDUAL_EMAIL_CODE, GROUP_EMAIL_CODE,
	 * WAIT_CODE, OTHER_EMAIL_CODE or SAVE_DIR_CODE, and NONE_CODE for any other value. In this
	 * class WAIT_CODE means emailing each group, OTHER_EMAIL_CODE saving to the groups'
	 * directories, SAVE_DIR_CODE saving to the requester's directory, and NONE_CODE waiting for
	 * the report. deliverReport and getReportFilename act on the codes in line with those
	 * meanings.
	 */
	public int getDeliveryMode()
	{
		int i = jobRequest.howToReceiveReportGet();

		int mode = ReportDeliveryOptions.NONE_CODE;
		if(i == ReportDeliveryOptions.INDIVIDUAL_EMAIL_CODE)
		{
			mode = ReportDeliveryOptions.INDIVIDUAL_EMAIL_CODE;
		}
		if(i == ReportDeliveryOptions.GROUP_EMAIL_CODE)
		{
			mode = ReportDeliveryOptions.GROUP_EMAIL_CODE;
			if(logging.getInstance().pminReady())
			{
				logging.getInstance().pmin(componentName, "isEmailRequest", "EMAIL_TO_USER...");
			}
		}
		else
		{
			if(i == ReportDeliveryOptions.WAIT_CODE)
			{
				mode = ReportDeliveryOptions.WAIT_CODE;
				if(logging.getInstance().pminReady())
				{
					logging.getInstance().pmin(componentName, "isEmailRequest", "EMAIL_TO_GROUP...");
				}
			}
			else
			{
				if(i == ReportDeliveryOptions.OTHER_EMAIL_CODE)
				{
					mode = ReportDeliveryOptions.OTHER_EMAIL_CODE;
					if(logging.getInstance().pminReady())
					{
						logging.getInstance().pmin(componentName, "isEmailRequest", "SAVE_TO_GROUPS...");
					}
				}
				else
				{
					if(i == ReportDeliveryOptions.SAVE_DIR_CODE)
					{
						mode = ReportDeliveryOptions.SAVE_DIR_CODE;
						if(logging.getInstance().pminReady())
						{
							logging.getInstance().pmin(componentName, "isEmailRequest", "SAVE_TO_MYSELF...");
						}
					}
					else
					{
						if(logging.getInstance().pminReady())
						{
							logging.getInstance().pmin(componentName, "isEmailRequest", "WAIT_FOR_REPORT...");
						}
					}
				}
			}
		}

		return mode;
	}

	/**
	 * Chooses the label through the ReportDeliveryOptions predicates rather than through
	 * getDeliveryMode. A code that passes isWaitOrIndividualCode or isOtherCode but none of the
	 * inner tests keeps the default WAIT FOR REPORT.
	 */
	public String getDeliveryModeLabel()
	{
		String modeLabel = "WAIT FOR REPORT";

		if(ReportDeliveryOptions.isWaitOrIndividualCode(jobRequest.howToReceiveReportGet()))
		{
			if(ReportDeliveryOptions.isWaitCode(jobRequest.howToReceiveReportGet()))
			{
				modeLabel = "EMAIL TO GROUPS";
			}
			else
			{
				if(ReportDeliveryOptions.isIndividualEmailCode(jobRequest.howToReceiveReportGet()))
				{
					modeLabel = "EMAIL TO MYSELF";
				}
			}
		}
		else
		{
			if(ReportDeliveryOptions.isOtherCode(jobRequest.howToReceiveReportGet()))
			{
				if(ReportDeliveryOptions.isOtherEmailCode(jobRequest.howToReceiveReportGet()))
				{
					modeLabel = "SAVE TO GROUPS";
				}
				else
				{
					if(ReportDeliveryOptions.isSaveDirCode(jobRequest.howToReceiveReportGet()))
					{
						modeLabel = "SAVE TO MYSELF";
					}
				}
			}
		}

		return(modeLabel);
	}

	/*
	 * collects all of the recipients of report(s) to be generated.  If generating
	 * the normal P&L reports, group names can be treated as keys.  If generating a
	 * USER AUDIT report, each of the selected recipients and groups must be looked
	 * up in the USER AUDIT record collection.  if it cannot be found there, the
	 * recipient is added by iself and WITHOUT its parent group.  if it cannot be
	 * found under ANY group, then it is added as is.
	 */
	public synchronized void collectRecipients()
	{
		// start with an empty collection
		recipients = new HashMap();

		// determin which of the pending groups get added, and what groups the
		// ids will belong to
		Iterator it = query.pendingNames.iterator();
		// Keys are stored in a HashSet per group, so a key reached twice under the same group, say
		// through a wildcard and a selected ID, is delivered only once there.
		String currentProfile = "";

		while(it.hasNext() == true)
		{
			currentProfile = ((String)it.next());
			if(utilReportTypes.isUserAuditReport(query.getReportType()) == true)
			{
				// The profile text is parsed as a group ID, and text that does not parse falls
				// back to the ungrouped group's ID.
				long ungroupedId = NumberUtil.parseLongOrDefault(TextUtil.getUngroupedGroupId(), currentProfile);

				boolean disassociate = true;

				Iterator cat = TextUtil.getSubEntries(ungroupedId).iterator();
				ReportRequest c = null;
				while(cat.hasNext() == true)
				{
					// forceNoDataAuditReports is read from ConfigStore for every sub-entry. When
					// it is true, entries are added even when the processor holds no statistics
					// for them.
					boolean noDataForCategory = new Boolean(ConfigStore.getInstance().getValue("forceNoDataAuditReports", "false"))
					    .booleanValue();

					c = (ReportRequest)cat.next();
					// A wildcard sub-entry adds each matching ID key under that ID's own group
					// rather than under the entry's. For example, a pattern matching two IDs with
					// data adds both, and the group itself is then not added with the all label.
					if(TextUtil.isWildcardPattern(c.getKey()) == true)
					{
						// if this is a user audit report and a wildcard pattern, where the user itself is also
						// part of the wildcard pattern, that user ID should NOT be added to indicate creating
						// a user audit report for them alone in this case, do not disassociate ANY of the entries.
						List matches = TextUtil.filterMatchingKeys(c.getKey(), query.processor.getIdKeyIterator());

						Iterator temp = matches.iterator();
						String k = "";
						while(temp.hasNext() == true)
						{
							k = (String)temp.next();

							if((query.processor.getIdStats(k) != null) || noDataForCategory)
							{
								// this is NOT the only user ID that qualifies for this report, need ot show the name.
								addRecipient("" + TextUtil.getGroupIdOrDefault(k), k);
								disassociate = false;
							}
						}
					}
					else
					{
						if((query.processor.getIdStats(c.getKey()) != null) || noDataForCategory)
						{
							// we keep this recipient address
							addRecipient("" + c.getId(), c.getKey());

							// this is NOT the only user ID that qualifies for this report, need ot show the name.
							disassociate = false;
						}
					}
				}

				// if none of the entries matched, add the group itself with the "all" label
				if(disassociate == true)
				{
					addRecipient(currentProfile, ReportConstants.getAllLabel());
				}
			}
			else
			{
				// For any report other than a user audit, a selected group is a single recipient
				// keyed by the all label. createAndDeliverReports looks that key up as a group
				// rather than as an entry.
				addRecipient(currentProfile, ReportConstants.getAllLabel());
			}
		}

		// add the different groups that must be included in this report
		it = query.skippedNames.iterator();
		while(it.hasNext() == true)
		{
			currentProfile = ((String)it.next());
			// getGroupIdOrDefault supplies the group for each selected ID. Non-audit reports and
			// plain audit IDs are added under it as they stand.
			String groupId = "" + TextUtil.getGroupIdOrDefault(currentProfile);
			if(utilReportTypes.isUserAuditReport(query.getReportType()) == true)
			{
				if(TextUtil.isWildcardPattern(currentProfile) == false)
				{
					addRecipient(groupId, currentProfile);
				}
				else
				{
					// we ONLY look for the involved users under the patern, but we DO NOT
					// include the user AND the unnamed group!
					List ids = TextUtil.filterMatchingKeys(currentProfile, query.processor.getIdKeyIterator());
					// A pattern that matches no ID is still added as a recipient, with the pattern
					// text itself as the key.
					if(ids.isEmpty() == true)
					{
						addRecipient(groupId, currentProfile);
					}
					else
					{
						// for each id that qualifies, we'll have to add it as a recipient because we don't
						// want the whole user group, but rather the specific users that will be keyed on.
						Iterator temp = ids.iterator();
						while(temp.hasNext() == true)
						{
							String userid = (String)temp.next();
							addRecipient("" + TextUtil.getGroupIdOrDefault(userid), userid);
						}
					}
				}
			}
			else
			{
				addRecipient(groupId, currentProfile);
			}
		}
	}

	/**
	 * Lets another caller install settings and an error message, then deliver at once. The message
	 * and args stay on the worker for any later deliveries. With a non-empty message,
	 * createAndDeliverReports leaves the job monitor lists alone and, when status is false, uses
	 * the message in place of a built report.
	 */
	public synchronized void setReportContext(ReportSettings settings, String msg, Object[] msgArgs, boolean status)
	{
		query = settings;
		message = msg;
		args = msgArgs;
		createAndDeliverReports(status);
	}

	/**
	 * Produces one report per group, recipient key and category. For example, two groups of one
	 * key each with three categories on a category audit report give six reports, while any other
	 * report type clears the categories and gives two. status is reassigned inside the loop, so
	 * once a key error sets it false, every later report in the same call is delivered as failed.
	 */
	public synchronized void createAndDeliverReports(boolean status)
	{
		String report = "";
		String key = "";
		String currentGroup = "";
		String currentId = "";
		String summary = "";
		String subject = "";
		int mode = ReportDeliveryOptions.NONE_CODE;
		ReportRequest rc = null;

		if(logging.getInstance().pminReady())
		{
			logging.getInstance().pmin(componentName, "createAndDeliverReports", "BEGIN...");
		}
		if(logging.getInstance().pminReady())
		{
			logging.getInstance().pmin(componentName, "createAndDeliverReports", "Status(" + status + ")");
		}

		try
		{
			Stopwatch sw = new Stopwatch();

			mode = getDeliveryMode();
			if(logging.getInstance().pminReady())
			{
				logging.getInstance().pmin(componentName, "createAndDeliverReports"
				    , "howToReceiveReport (" + mode + "):(" + ReportDeliveryOptions.labelForCode(mode) + ")");
			}

			// only category audit reports keep the selected categories
			if(!utilReportTypes.isCategoryAuditReport(query.getReportType()))
			{
				query.excludedKeys.clear();
			}

			// An empty category list gets one empty key, so the inner loop still runs once per
			// recipient key. getReportFilename leaves the empty key out of the file name.
			if(query.excludedKeys.isEmpty())
			{
				query.excludedKeys.add("");
			}

			// detect groups that resolve to the same name
			List groups = new ArrayList();
			Iterator itGroups = query.pendingNames.iterator();
			while(itGroups.hasNext() == true)
			{
				groups.add(TextUtil.getGroupNameForKey((String)itGroups.next()));
			}

			// Duplicates are found by comparing the list size with the size of a set of the same
			// names. For pending keys resolving to A, A and B, the set holds two names against
			// three entries.
			if(new HashSet(groups).size() < groups.size())
			{
				this.duplicateResolvedCategory = true;
			}

			collectRecipients();
			// The request's report ID is saved because Jetty-interface requests get a new ID per
			// report below. It is put back after the loop, so the URL archive entry is stored
			// under the original ID.
			long savedId = jobRequest.reportIdGet();

			Map.Entry group, id;
			Iterator it = recipients.entrySet().iterator();
			while(it.hasNext() == true)
			{
				group = (Map.Entry)it.next();
				currentGroup = (String)group.getKey();
				Iterator itIds = ((HashSet)group.getValue()).iterator();

				while(itIds.hasNext() == true)
				{
					currentId = (String)itIds.next();

					Iterator itCategories = query.excludedKeys.iterator();

					while(itCategories.hasNext() == true)
					{
						// generate a unique report ID for this particular report
						if(jobRequest.isJettyInterface() == true)
						{
							// Each report gets its own ID from nextReportId, which
							// getReportFilename then uses as the interactive file name and archive
							// key.
							long newId = nextReportId();
							jobRequest.reportIdSet(newId);
						}

						key = (String)itCategories.next();
						if(logging.getInstance().pdebugReady() == true)
						{
							logging.getInstance().pdebug(componentName, "createAndDeliverReports"
							    , "currentGroup(" + currentGroup + ")->currentId (" + currentId + ")");
						}

						//Process name of the user or group
						if(currentId.equalsIgnoreCase(ReportConstants.getAllLabel()))
						{
							rc = DataManager.getInstance().getEntrySet().getGroup(new Long(currentGroup));
						}
						else
						{
							rc = DataManager.getInstance().getEntrySet().getEntry(currentId);
						}

						// Sample requests pass both key checks whatever the key state. Otherwise a
						// valid key whose status is not 3 builds the report, status 3 yields the
						// server error page, and an invalid key yields the license error page;
						// both error cases set status false.
						if((config.isActivationKeyValid()) || isSampleRequest())
						{
							if((config.getKeyStatus() != 3) || isSampleRequest())
							{
								if(status)
								{
									report = config.reportBuilder.buildReportText(context, currentGroup, currentId, key, rc);
								}
								else
								{
									// With status false and no installed message, the report text
									// is QueryMaster.version as it stands.
									if(message.equals(""))
									{
										if(logging.getInstance().perrReady())
										{
											logging.getInstance().perr(componentName, "createAndDeliverReports"
											    , "ERROR:query error(" + QueryMaster.version + ")");
										}
										report = QueryMaster.version;
									}
									else
									{
										// A non-empty message requires args to have at least one
										// element. args starts as an empty array, so
										// setReportRequest must supply it, or this assignment
										// throws.
										args[0] = "<BR>";
										report = utilProperties.format(message, args);
										// getErrorReport wraps the formatted message in the
										// builder's error page, so recipients receive that page in
										// place of a built report.
										report = (config.reportBuilder.getErrorReport(config, report, query)).toString();
									}
								}
							}
							else
							{
								if(logging.getInstance().perrReady())
								{
									logging.getInstance().perr(componentName, "createAndDeliverReports"
									    , "ERROR:server error");
								}

								report = config.reportBuilder.getErrorReport(config, cfsCfgMaster.serverErrorMessage, query).toString();

								status = false;
							}
						}
						else
						{
							if(logging.getInstance().perrReady())
							{
								logging.getInstance().perr(componentName, "createAndDeliverReports"
								    , "ERROR: Activation key error");
							}

							report = config.reportBuilder.getLicenseErrorHtml(config);

							status = false;
						}

						// Cancellation is checked before each delivery, so a job cancelled midway
						// keeps the reports already delivered and skips the rest.
						if(isJobCancelled() == false)
						{
							deliverReport(status, report, mode, currentGroup, currentId, key, rc);
						}
						else
						{
							loggingEvent.report(jobRequest.identityGet(), utilReportTypes
							    .getReportTypeInEnglish(jobRequest.typeOfReportIndexGet()) + " report was cancelled");

							if(logging.getInstance().pdebugReady() == true)
							{
								logging.getInstance().pdebug(componentName, "createAndDeliverReports"
								    , "report was canceled. do not deliver.");
							}
						}
					}
				}
			}

			// save the categories again
			config.reportBuilder.clearSet(query.excludedKeys);

			if(logging.getInstance().pminReady())
			{
				logging.getInstance().pmin(componentName, "createAndDeliverReports"
				    , "Actual time to create all reports(" + sw.elapsed() + ")");
			}

			// restore the report ID that was replaced for each report
			jobRequest.reportIdSet(savedId);

			// URLs recorded by deliverReport for NONE_CODE deliveries are copied into the request
			// as group, label and URL. The request is archived under the restored ID only when it
			// then holds at least one URL.
			if(urlList != null)
			{
				// for each entry, put the file name and the URL into the jobRequest
				Iterator itUrls = urlList.entrySet().iterator();
				while(itUrls.hasNext() == true)
				{
					group = (Map.Entry)itUrls.next();
					Iterator itEntries = ((TreeMap)group.getValue()).entrySet().iterator();

					while(itEntries.hasNext() == true)
					{
						id = (Map.Entry)itEntries.next();

						jobRequest.reportUrlsAdd((String)group.getKey(), (String)id.getKey(), (String)id.getValue());
					}
				}

				// DO NOT archive the job request if there are NO report URLs!
				if(!jobRequest.reportUrlsGet().isEmpty())
				{
					ReportArchive.getInstance().store(Long.valueOf(jobRequest.reportIdGet()), jobRequest);
				}
			}
		}
		catch(Exception anException)
		{
			// The exception goes to the error log. Unless the mode is NONE_CODE, a notice is then
			// sent towards config.getMailTo() with the log location passed as its report text;
			// currentId and currentGroup name the report that was being built when the failure
			// happened.
			String logLocation = ErrorLog.logError(componentName, "createAndDeliverReports", anException);

			if(logging.getInstance().perrReady())
			{
				logging.getInstance().perrStackTrace(componentName, "createAndDeliverReports", anException);
			}

			if(mode != ReportDeliveryOptions.NONE_CODE)
			{
				subject = cfsCfgMaster.notificationPrefix + ":" + utilReportTypes
				    .getReportTypeInEnglish(query.getReportType()) + ":" + currentId + ":" + currentGroup + ":" +
				    "ERROR";
				emailReportToAddress(status, config.reportBuilder.getPlainTextReportInfo(), logLocation, currentGroup, subject
				    , config.getSmtpServer(), jobRequest.identityEmailAddressGet(), config.getMailTo()
				    , config.getMailServerPort(), config.getSmtpServer(), config.getMailTo()
				    , config.getMailServerPort());
			}
		}
		// The job monitor's sub-task lists are cleared only for modes other than NONE_CODE, and
		// only when no message was installed through setReportContext.
		if((mode != ReportDeliveryOptions.NONE_CODE) && message.equals(""))
		{
			// clear the list of sub tasks from the job monitor
			ReportWriter.jobMonitor.resetLists();
		}
	}

	/**
	 * Delivers one report according to mode. The three email modes send it, OTHER_EMAIL_CODE and
	 * SAVE_DIR_CODE save it under the computed filename, and NONE_CODE saves it for the requester
	 * and records its URL. An event line describing the report and where it went is logged at the
	 * end.
	 */
	public synchronized void deliverReport(boolean status, String report, int mode, String currentGroup, String currentId
	    , String key, ReportRequest rc)
	{
		String rcEmailAddress = null;
		String defaultValue = "Default";
		String subject = "";
		String body = "";

		try
		{
			if(logging.getInstance().pminReady())
			{
				logging.getInstance().pmin(componentName, "deliverReports", "currentGroup(" + TextUtil
				    .getGroupNameForKey(currentGroup) + ")");
			}

			// getReportFilename also archives interactive reports under the current report ID, so
			// it runs once for every report, including those that are only emailed.
			filename = getReportFilename(query.getReportType(), currentGroup, currentId, key, rc, mode
			    , jobRequest.identitySaveDirectoryGet());

			String mailTo = "";

			if(mode == ReportDeliveryOptions.NONE_CODE)
			{
				// remember the report URL for the requester
				if(jobRequest.interactiveReportGet() == true)
				{
					// Interactive reports are listed by their report ID text rather than by file
					// path.
					addUrl(TextUtil.getGroupNameForKey(currentGroup), currentId, key, "" + jobRequest
					    .reportIdGet());
				}
				else
				{
					addUrl(TextUtil.getGroupNameForKey(currentGroup), currentId, key, filename);
				}
			}

			// body is filled only for INDIVIDUAL_EMAIL_CODE and WAIT_CODE, so GROUP_EMAIL_CODE
			// mail goes out with an empty body argument. An installed message is formatted here
			// with a newline as its first argument, where createAndDeliverReports used <BR> for
			// the page.
			if((mode == ReportDeliveryOptions.INDIVIDUAL_EMAIL_CODE) || (mode == ReportDeliveryOptions.WAIT_CODE))
			{
				if(message.equals(""))
				{
					body = config.reportBuilder.getPlainTextReportInfo();
				}
				else
				{
					args[0] = "\n";
					body = utilProperties.format(message, args);
				}

				if(status == false)
				{
					body = body + "\r\nPossible Error: ";
					body = body + cfsCfgMaster.serverErrorMessage;
				}
			}

			// The subject has the form prefix:type:id:group, followed by INVALID KEY when the key
			// is invalid, by the formatted licenseInfo text after a successful build, or by 0 on
			// failure. A failed site audit detail report gets no suffix. For example, a failed
			// report of type text T for ID u1 in group Sales ends in T:u1:Sales:0.
			if((mode != ReportDeliveryOptions.NONE_CODE) && (mode != ReportDeliveryOptions.OTHER_EMAIL_CODE) && (mode != ReportDeliveryOptions
			    .SAVE_DIR_CODE))
			{
				if(logging.getInstance().pminReady())
				{
					logging.getInstance().pmin(componentName, "deliverReports", "Emailing Report");
				}

				subject = cfsCfgMaster.notificationPrefix + ":" + utilReportTypes
				    .getReportTypeInEnglish(query.getReportType()) + ":" + currentId + ":" + TextUtil
				    .getGroupNameForKey(currentGroup);
				if(config.isActivationKeyValid() == false)
				{
					subject = subject + ":" + "INVALID KEY";
				}
				else
				{
					if((status) && (config.reportBuilder.licenseInfo != null))
					{
						subject = subject + ":" + NumberUtil
						    .formatNumber(config.reportBuilder.licenseInfo.getText(), Locale.getDefault());
					}
					else
					{
						if(utilReportTypes.isSiteAuditDetailReport(query.getReportType()) == false)
						{
							subject = subject + ":" + "0";
						}
					}
				}

				// make sure that the SMTP email is set to the owner for schedule reports
				jobRequest.identityEmailAddressSet(config.getMailFrom());
				if(logging.getInstance().pdebugReady() == true)
				{
					logging.getInstance().pdebug(componentName, "deliverReports", "schedule report owner(" + jobRequest
					    .identityGet() + ")");
				}
				if(logging.getInstance().pdebugReady() == true)
				{
					logging.getInstance().pdebug(componentName, "deliverReports"
					    , "schedule report address used as the from(" + jobRequest.identityEmailAddressGet() + ")");
				}
			}

			if(mode == ReportDeliveryOptions.INDIVIDUAL_EMAIL_CODE)
			{
				if(logging.getInstance().pminReady())
				{
					logging.getInstance()
					    .pmin(componentName, "deliverReports", "Emailing Report to \"Other\" Email Address(" + jobRequest
					    .otherEmailAddressGet() + ")");
				}

				// The other addresses are split with the ";,+" separators, and mailTo keeps the
				// list's text for the event log.
				ArrayList list = StringUtil.splitList(jobRequest.otherEmailAddressGet(), ";,+");
				if(logging.getInstance().pminReady())
				{
					logging.getInstance().pmin(componentName, "deliverReports"
					    , "Emailing Report to \"Other\" Email Address Array(" + list + ")");
				}

				// make sure that the SMTP email is set to the owner for schedule reports
				jobRequest.identityEmailAddressSet(config.getMailFrom());
				if(logging.getInstance().pdebugReady() == true)
				{
					logging.getInstance().pdebug(componentName, "deliverReports", "RC: schedule report owner(" + jobRequest
					    .identityGet() + ")");
				}
				if(logging.getInstance().pdebugReady() == true)
				{
					logging.getInstance().pdebug(componentName, "deliverReports"
					    , "RC: schedule report address used as the from(" + jobRequest.identityEmailAddressGet() + ")");
				}

				mailTo = list.toString();

				// The arguments reach emailReportToList by position, not by matching names. body
				// lands in its report parameter, the report page in subject, the group name in
				// currentGroup, the mail subject in currentId, the SMTP server in fromEmail and
				// the sender address in fromName. sendReportEmail receives them shifted the same
				// way, so the page is what it saves and attaches, and the subject becomes the mail
				// title.
				emailReportToList(status, body, report, TextUtil.getGroupNameForKey(currentGroup)
				    , subject, config.getSmtpServer(), jobRequest.identityEmailAddressGet(), list, config
				    .getMailServerPort(), config.getSmtpServer(), config.getMailTo(), config.getMailServerPort());
			}
			else
			{
				if(mode == ReportDeliveryOptions.WAIT_CODE)
				{
					// each report goes to the group that the id belongs to
					gaiFieldData field = FieldRegistry.getInstance().getField("emailAddress");
					if(field != null)
					{
						defaultValue = field.fieldDefaultGet();
					}

					// A null rc, or a failed lookup by ID, yields the default value.
					if((rc != null) && !rc.isResolved())
					{
						rc = TextUtil.getEntryById(rc.getId());
					}
					rcEmailAddress = (rc != null) ? rc.getEmailAddress() : defaultValue;

					// An entry without an address of its own, or holding the field's default
					// value, falls back to the configured admin address config.getMailTo().
					if(rcEmailAddress.equals(defaultValue))
					{
						rcEmailAddress = config.getMailTo();
					}

					ArrayList list = StringUtil.splitList(rcEmailAddress, ";,+");
					if(logging.getInstance().pdebugReady() == true)
					{
						logging.getInstance().pdebug(componentName, "deliverReports", "EMAIL ADDRESS(" + list
						    .toString() + ")");
					}

					mailTo = list.toString();

					emailReportToList(status, body, report, TextUtil.getGroupNameForKey(currentGroup)
					    , subject, config.getSmtpServer(), jobRequest.identityEmailAddressGet(), list, config
					    .getMailServerPort(), config.getSmtpServer(), config.getMailTo(), config.getMailServerPort());
				}
				else
				{
					if(mode == ReportDeliveryOptions.GROUP_EMAIL_CODE)
					{
						gaiFieldData field = FieldRegistry.getInstance().getField("emailAddress");
						if(field != null)
						{
							defaultValue = field.fieldDefaultGet();
						}

						// Unlike WAIT_CODE, this branch uses an unresolved rc as it is, without
						// the lookup by ID.
						rcEmailAddress = (rc != null) ? rc.getEmailAddress() : defaultValue;

						if(rcEmailAddress.equals(defaultValue))
						{
							rcEmailAddress = config.getMailTo();
						}

						ArrayList list = StringUtil.splitList(rcEmailAddress, ";,+");
						if(logging.getInstance().pdebugReady() == true)
						{
							logging.getInstance().pdebug(componentName, "deliverReports", "EMAIL ADDRESS(" + list
							    .toString() + ")");
						}

						mailTo = list.toString();

						emailReportToList(status, body, report, TextUtil.getGroupNameForKey(currentGroup)
						    , subject, config.getSmtpServer(), jobRequest.identityEmailAddressGet(), list, config
						    .getMailServerPort(), config.getSmtpServer(), config.getMailTo(), config.getMailServerPort());
					}
					else
					{
						if((mode == ReportDeliveryOptions.OTHER_EMAIL_CODE) || (mode == ReportDeliveryOptions.SAVE_DIR_CODE))
						{
							if(mode == ReportDeliveryOptions.OTHER_EMAIL_CODE)
							{
								if(logging.getInstance().pminReady())
								{
									logging.getInstance().pmin(componentName, "deliverReports"
									    , "Save Report to Groups Directory");
								}
							}
							else
							{
								if(logging.getInstance().pminReady())
								{
									logging.getInstance().pmin(componentName, "deliverReports"
									    , "Save Report to My Directory");
								}
							}

							mailTo = filename;

							// The save result only decides which log line is written; delivery
							// carries on either way.
							if(config.reportSettings.database.save(utilProductPaths.getReportsDirectory(), filename
							    , report, true) == false)
							{
								if(logging.getInstance().perrReady())
								{
									logging.getInstance().perr(componentName, "deliverReports", config.reportSettings.database
									    .getErrorMessage());
								}
							}
							else
							{
								if(logging.getInstance().pminReady())
								{
									logging.getInstance().pmin(componentName, "deliverReports", "Created report("
									    + filename + ")");
								}
							}

							// interactive reports also get a link file under the requested report name
							if(jobRequest.interactiveReportGet() == true)
							{
								String altName = jobRequest.reportFilenameGet();

								// The link file is written under reportFilenameGet, which
								// getReportFilename set to the built path for these two modes. It
								// holds the builder's email body rather than the report page.
								if(config.reportSettings.database.save(utilProductPaths.getReportsDirectory(), altName
								    , config.reportBuilder.getEmailBody(), true) == false)
								{
									if(logging.getInstance().perrReady())
									{
										logging.getInstance().perr(componentName, "deliverReports"
										    , "ERROR: Creating report link file(" + altName + "->" + filename + "). " + config
										    .reportSettings.database.getErrorMessage());
									}
								}
								else
								{
									if(logging.getInstance().pminReady())
									{
										logging.getInstance().pmin(componentName, "deliverReports"
										    , "Created report link file(" + altName + "->" + filename + ")");
									}
								}
							}
						}
						else
						{
							if(logging.getInstance().pminReady())
							{
								logging.getInstance().pmin(componentName, "deliverReports", "Wait For Report");
							}

							// With modes from getDeliveryMode, only NONE_CODE reaches this branch.
							// The report is saved for the requester to fetch, and its URL was
							// already recorded above.
							mailTo = ReportDeliveryOptions.waitForReportLabel();

							if(config.reportSettings.database.save(utilProductPaths.getReportsDirectory(), filename
							    , report, true) == false)
							{
								if(logging.getInstance().perrReady())
								{
									logging.getInstance().perr(componentName, "deliverReports", config.reportSettings.database
									    .getErrorMessage());
								}
							}
							else
							{
								if(logging.getInstance().pminReady())
								{
									logging.getInstance().pmin(componentName, "deliverReports", "Created report("
									    + filename + ")");
								}
							}
						}
					}
				}
			}

			// This local message shadows the field of the same name for the rest of the try block.
			// filterPatterns is read from config.reportSettings, not from query.
			StringBuffer message = new StringBuffer();

			message.append(utilReportTypes.getReportTypeInEnglish(jobRequest.typeOfReportIndexGet()));
			message.append(" generated for \"");
			message.append(TextUtil.getGroupNameForKey(currentGroup));
			message.append("/");
			message.append(currentId);
			message.append("\"");
			if(config.reportSettings.filterPatterns.size() > 0)
			{
				message.append(", with urls ");
				message.append(config.reportSettings.filterPatterns.toString());
			}
			message.append(", ");
			message.append("delivery via \"");
			message.append(mailTo);
			message.append("\"");

			loggingEvent.report(jobRequest.identityGet(), message.toString());
		}
		catch(Exception anException)
		{
			String logLocation = ErrorLog.logError(componentName, "deliverReports", anException);

			if(logging.getInstance().perrReady())
			{
				logging.getInstance().perrStackTrace(componentName, "deliverReports", anException);
			}

			// A failed delivery mails the error log location to the admin unless the mode is
			// NONE_CODE. An empty subject means the failure came before the subject was built, and
			// isBlockingProduct then picks one of two fixed subjects; otherwise 0 is appended to
			// the built subject.
			if(mode != ReportDeliveryOptions.NONE_CODE)
			{
				String errorSubject = "";
				if(subject.equals(""))
				{
					if(cfsCfgMaster.product.isBlockingProduct())
					{
						errorSubject = "Blockpoint Error Notification";
					}
					else
					{
						errorSubject = "Reportline Error Notification";
					}
				}
				else
				{
					errorSubject = subject + "0";
				}

				emailReportToAddress(status, body, logLocation, TextUtil.getGroupNameForKey(currentGroup)
				    , errorSubject, config.getSmtpServer(), jobRequest.identityEmailAddressGet(), config.getMailTo()
				    , config.getMailServerPort(), config.getSmtpServer(), config.getMailTo(), config.getMailServerPort());
			}
		}
	}

	/**
	 * Sends the same mail to each address in list through emailReportToAddress. An empty list
	 * instead sends an ERROR notice to toName, unless toName is empty or starts with
	 * EmailSender.ADDRESS_ERROR_PREFIX, in which case the problem is only logged. The notice's
	 * summary starts with ERROR, so sendReportEmail mails it without saving or attaching the
	 * report.
	 */
	public synchronized void emailReportToList(boolean status, String report, String subject, String currentGroup
	    , String currentId, String fromEmail, String fromName, ArrayList list, int serverPort, String toEmail
	    , String toName, int toPort)
	{
		StringBuffer logData = new StringBuffer();
		boolean doSent = true;

		if(list.size() <= 0)
		{
			if(toName.startsWith(EmailSender.ADDRESS_ERROR_PREFIX))
			{
				doSent = false;

				logData.append("ERROR: Cannot Deliver Report for \"");
				logData.append(currentGroup);
				logData.append("\" to \"");
				logData.append(toName);
				logData.append("\"");

				if(logging.getInstance().pminReady())
				{
					logging.getInstance().pmin(componentName, "emailReport", logData.toString());
				}
			}
			else
			{
				if(toName.equals(""))
				{
					doSent = false;

					logData.append("ERROR: Cannot Deliver Report for \"");
					logData.append(currentGroup);
					logData.append("\" to \"EMPTY Email Administrator Address\"");

					if(logging.getInstance().pminReady())
					{
						logging.getInstance().pmin(componentName, "emailReport", logData.toString());
					}
				}
			}

			if(doSent == true)
			{
				logData.append("ERROR:This Group has NO Email Address Recipent(s)");

				if(sendReportEmail(status, report, logData.toString(), currentId, fromEmail, fromName
				    , toName, serverPort) == false)
				{
					if(logging.getInstance().perrReady())
					{
						logging.getInstance().perr(componentName, "emailReport", "ERROR: Emailing report:" + lastError);
					}
				}
				else
				{
					if(logging.getInstance().pminReady())
					{
						logging.getInstance().pmin(componentName, "emailReport", "Emailed report notification for \""
						    + currentGroup + "\"" + " to Administrator \"" + toName + "\"");
					}
				}
			}
		}

		Iterator it = list.iterator();
		while(it.hasNext() == true)
		{
			// Each address is trimmed before use, so spaces left around it by the split do not
			// reach the mail server.
			emailReportToAddress(status, report, subject, currentGroup, currentId, fromEmail
			    , fromName, ((String)it.next()).trim(), serverPort, toEmail, toName, toPort);
		}
	}

	/**
	 * Sends one report mail. When that cannot happen, a notice built from logData goes to the
	 * admin values toName2, toEmail2 and toPort2. An empty address, or one starting with
	 * ADDRESS_ERROR_PREFIX, is never tried and sets adminReported, which forces the notice. A
	 * failed send forces it only when the attempt did not already use the admin values; from the
	 * error path of createAndDeliverReports, toEmail equals toName2, fromEmail equals toEmail2 and
	 * the ports match, so a failed send there is not repeated.
	 */
	public synchronized void emailReportToAddress(boolean status, String report, String subject,
	    String currentGroup, String currentId, String fromEmail, String fromName, String toEmail,
	    int serverPort, String toEmail2, String toName2, int toPort2)
	{
		StringBuffer logData = new StringBuffer();
		boolean doSent = true;
		boolean adminReported = false;

		// For a rejected address, logData records the server, address, port and lastError.
		// NumberUtil.toStringOr renders the port, with ERROR as its fallback text.
		if(toEmail.startsWith(EmailSender.ADDRESS_ERROR_PREFIX))
		{
			doSent = false;
			adminReported = true;

			logData.append("ERROR:Unable to mail report to:\nServer: ");
			logData.append(fromEmail);
			logData.append("\nAddress: ");
			logData.append(toEmail);
			logData.append("\nPort: ");
			logData.append(NumberUtil.toStringOr("ERROR", serverPort));
			logData.append("\n\n");
			logData.append(lastError);

			loggingEvent.reportError(jobRequest.identityGet(), "Cannot email " + utilReportTypes
			    .getReportTypeInEnglish(jobRequest.typeOfReportIndexGet()) +
			    " report to default address");
		}
		else
		{
			// An empty address records an error event but leaves logData empty, so the admin
			// notice carries no summary text.
			if(toEmail.equals(""))
			{
				doSent = false;
				adminReported = true;

				loggingEvent.reportError(jobRequest.identityGet(), "Cannot email " + utilReportTypes
				    .getReportTypeInEnglish(jobRequest.typeOfReportIndexGet()) + " report to empty address");
			}
		}

		if(doSent == true)
		{
			if(logging.getInstance().pminReady())
			{
				logging.getInstance().pmin(componentName, "emailReport", "Emailing Report to Myself");
			}

			if(sendReportEmail(status, report, subject, currentId, fromEmail, fromName, toEmail
			    , serverPort) == false)
			{
				doSent = false;
				adminReported = false;

				logData.append("ERROR:Unable to mail report to:\nServer: ");
				logData.append(fromEmail);
				logData.append("\nAddress: ");
				logData.append(toEmail);
				logData.append("\nPort: ");
				logData.append(NumberUtil.toStringOr("ERROR", serverPort));
				logData.append("\n\n");
				logData.append(lastError);
			}
			else
			{
				doSent = true;
			}
		}

		// if this fails, notify the administrator
		if((doSent == false) && ((toEmail.equals(toName2) == false) || (fromEmail.equals(toEmail2) ==
		    false) || (serverPort != toPort2) || (adminReported == true)))
		{
			// The notice goes through sendReportEmail with toEmail2 in the slot the normal send
			// fills with fromEmail, the failed address in the sender slot, and toName2 as the
			// recipient.
			if(sendReportEmail(status, report, logData.toString(), currentId, toEmail2, toEmail
			    , toName2, toPort2) == false)
			{
				if(logging.getInstance().perrReady())
				{
					logging.getInstance().perr(componentName, "emailReport", "ERROR: Emailing report:" + lastError);
				}
			}
			else
			{
				if(logging.getInstance().pminReady())
				{
					logging.getInstance().pmin(componentName, "emailReport", "Emailed report notification for \""
					    + currentGroup + "\"" + " to Administrator \"" + toName2 + "\"");
				}
			}
		}
	}

	/**
	 * Builds and sends one mail. summary is the report page when all went well, or a text starting
	 * with ERROR or Message otherwise. On success the page is saved to the filename field and sent
	 * with EmailSender.ATTACHMENT_PATH; if saving fails, the mail carries the save error instead.
	 * The first es.send argument is the parameter named subject and the title comes from group,
	 * matching the server and subject slots generateReport uses. Returns false when saving or
	 * sending failed, with lastError holding the reason.
	 */
	public synchronized boolean sendReportEmail(boolean status, String report, String summary,
	    String group, String subject, String fromEmail, String toEmail, int serverPort)
	{
		StringBuffer title = new StringBuffer(group);
		boolean success = true;
		EmailSender es = new EmailSender(serverPort);
		lastError = "";

		// Error and failed mails start from EmailSender.DEFAULT_HEADER. Other non-interactive
		// mails keep whatever body es already holds.
		if((summary.startsWith("ERROR") == true) || (summary.startsWith("Message") == true)
		    || (status == false))
		{
			es.body = new StringBuffer(EmailSender.DEFAULT_HEADER.toString());
		}

		// non-interactive reports are attached, interactive ones are only linked
		if(jobRequest.interactiveReportGet() == false)
		{
			// ATTACHMENT_PATH is a static field of EmailSender, so it holds the value from the
			// most recent assignment made by any worker.
			EmailSender.ATTACHMENT_PATH = filename;
		}
		else
		{
			EmailSender.ATTACHMENT_PATH = null;

			es.body = new StringBuffer();

			if(config.getReportLinkBase().equals("") == false)
			{
				es.body.append("The links below contain a report with the following information:");
			}
			else
			{
				es.body.append("Click on the link below to retrieve the report with the following information:");
			}

			// rebuild the report title
			title.delete(0, title.length());

			if(config.isServerNameInSubject())
			{
				String login = config.getServerName();
				if(!login.equals(cfsCfgMaster.product.getVendorName() + " " + cfsCfgMaster.product.getProductName()))
				{
					title.append(config.getServerName());
					title.append(": ");
				}
			}

			if(config.reportBuilder.LABEL_KEY.equals(ReportConstants.DEFAULT_FORMAT))
			{
				title.append(cfsCfgMaster.product.getProductTitle() + " Report: " + utilReportTypes.toString(query.getReportType())
				    + ": " + config.reportBuilder.getTitle((config.reportBuilder).TITLE_KEY));
			}
			else
			{
				title.append(cfsCfgMaster.product.getProductTitle() + " Report: " + utilReportTypes.toString(query.getReportType())
				    + ": " + config.reportBuilder.getLabel((config.reportBuilder).LABEL_KEY));
			}
		}

		es.body.append("\n");
		es.body.append("\n");
		es.body.append(report);
		es.body.append(config.reportBuilder.getInteractiveLinksText());
		es.body.append("\n");
		es.body.append("\n");

		// attach the report ONLY if there were no problems
		if((summary.startsWith("ERROR") == false) && (summary.startsWith("Message") == false)
		    && (status == true))
		{
			if(logging.getInstance().pminReady())
			{
				logging.getInstance().pmin(componentName, "emailReport", "Creating report(" + filename + ")");
			}
			if(logging.getInstance().pminReady())
			{
				logging.getInstance().pmin(componentName, "emailReport", "Report size(" + summary
				    .length() + ") bytes");
			}
			// The page is written to the filename field before the send, and for non-interactive
			// requests ATTACHMENT_PATH points at that same file.
			if(config.reportSettings.database.save(utilProductPaths.getReportsDirectory(), filename, summary
			    , true) == false)
			{
				// the report can't be created, so send the error instead
				lastError = config.reportSettings.database.getErrorMessage();

				if(logging.getInstance().pminReady())
				{
					logging.getInstance().pmin(componentName, "emailReport", lastError);
				}

				// When the save fails the mail still goes out with the save error appended, but
				// the method returns false.
				success = false;
				es.body.append("\n");
				es.body.append("\n");
				es.body.append(lastError);
				if(es.send(subject, fromEmail, toEmail, title.toString(), "", es.body
				    .toString(), (config.getSmtpUser().equals("NOT_SET") == true) ? null : config
				    .getSmtpUser(), (config.getSmtpPassword().equals("NOT_SET") == true) ? null : config.getSmtpPassword()) == false)
				{
					if(logging.getInstance().perrReady())
					{
						logging.getInstance().perr(componentName, "emailReport", "ERROR sending(" + lastError + ")");
					}
					loggingEvent.reportError(jobRequest.identityGet(), "Failed to email " + utilReportTypes
					    .getReportTypeInEnglish(jobRequest.typeOfReportIndexGet()) +
					    " report to " + toEmail);
				}
			}
			else
			{
				if(es.sendWithAttachment(subject, fromEmail, toEmail, title.toString(), es.body
				    .toString(), EmailSender.ATTACHMENT_PATH
				    , (config.getSmtpUser().equals("NOT_SET") == true) ? null : config.getSmtpUser(), (config.getSmtpPassword()
				    .equals("NOT_SET") == true) ? null : config.getSmtpPassword()) == false)
				{
					if(logging.getInstance().perrReady())
					{
						logging.getInstance().perr(componentName, "emailReport", "SERVER:Unable to send Email attachment.");
					}
					// On an attachment failure, lastError takes the sender's log text, which
					// emailReportToAddress then appends to its admin notice.
					lastError = es.log.toString();
					success = false;
					loggingEvent.reportError(jobRequest.identityGet(), "Failed to email " + utilReportTypes
					    .getReportTypeInEnglish(jobRequest.typeOfReportIndexGet()) +
					    " report to " + toEmail);
				}
				else
				{
					if(logging.getInstance().pminReady())
					{
						logging.getInstance().pmin(componentName, "emailReport", "SERVER:Sent Email attachment OK.");
					}

					loggingEvent.report(jobRequest.identityGet(), "Emailed " + utilReportTypes
					    .getReportTypeInEnglish(jobRequest.typeOfReportIndexGet()) + " report to " +
					    toEmail);
				}
			}
		}
		else
		{
			// Failed or error mails record a creation failure event. The summary is added to the
			// body only when it starts with ERROR or Message, so a plain failed status sends just
			// the header, report text and links.
			loggingEvent.reportError(jobRequest.identityGet(), "Failure creating " + utilReportTypes
			    .getReportTypeInEnglish(jobRequest.typeOfReportIndexGet()) + " report");

			if((summary.startsWith("ERROR") == true) || (summary.startsWith("Message") == true))
			{
				es.body.append("\n");
				es.body.append("\n");
				es.body.append("This report failed for the following reasons:");
				es.body.append("\n");
				es.body.append(summary);
			}

			if(es.send(subject, fromEmail, toEmail, title.toString(), "", es.body
			    .toString(), (config.getSmtpUser().equals("NOT_SET") == true) ? null : config.getSmtpUser(), (config
			    .getSmtpPassword().equals("NOT_SET") == true) ? null : config.getSmtpPassword()) == false)
			{
				if(logging.getInstance().perrReady())
				{
					logging.getInstance().perr(componentName, "emailReport", "SERVER:Unable to send Email with ERRORS.");
				}
				lastError = es.log.toString();
				success = false;
			}
			else
			{
				if(logging.getInstance().pminReady())
				{
					logging.getInstance().pmin(componentName, "emailReport", "SERVER:Sent Email with ERRORS OK.");
				}
			}
		}

		return success;
	}

	/**
	 * Builds the path from a directory, a separator and a per-user subdirectory, followed by
	 * report type and report name in an order chosen by filenameFormatIndex, with html as the
	 * extension. For example, format 0 with directory /r, separator /, subdirectory ops/, type
	 * text "Top Users" and report name Sales gives /r/ops/Top_Users_Sales.html. Interactive
	 * requests are then given a path named after the report ID, plus an archive entry.
	 */
	public String getReportFilename(int reportType, String currentGroup, String currentId, String key,
	    ReportRequest rc, int howToReceiveReport, String directoryPath)
	{
		String filename = "";
		StringBuffer filenameBuffer = new StringBuffer();

		String ext = "html";
		String use = currentGroup;
		String useId = currentId;
		String rcDirectory = "";
		String tempDir = "";
		String tempGroupName;
		String defaultValue = "Default";

		// For the all label the name comes from the group. With simple report names it is the
		// group's own name; otherwise it is every name from getAncestorIterator joined by
		// underscores in iterator order, so names A and B give A_B.
		if(useId.equals(ReportConstants.getAllLabel()))
		{
			if(config.useSimpleReportNames())
			{
				tempGroupName = TextUtil.getGroupNameForKey(use);
			}
			else
			{
				tempGroupName = "";
				Iterator iGroups = TextUtil.getAncestorIterator(NumberUtil.parseLongOrDefault(-1L, currentGroup));
				while(iGroups.hasNext() == true)
				{
					tempGroupName += TextUtil.getGroupNameForKey((String)iGroups.next());
					if(iGroups.hasNext() == true)
					{
						tempGroupName += "_";
					}
				}
			}
		}
		else
		{
			// For a single ID, the non-simple form joins the group names of each earlier element
			// with underscores and ends with the last element itself. An iterator yielding group
			// IDs for A and B and then u1 gives A_B_u1.
			if(config.useSimpleReportNames())
			{
				tempGroupName = useId;
			}
			else
			{
				// the ID is truly an ID now... NOT a name...
				tempGroupName = "";
				Iterator iParents = TextUtil.getAncestorIteratorForKey(useId);
				while(iParents.hasNext() == true)
				{
					String currentParent = (String)iParents.next();

					if(iParents.hasNext() == true)
					{
						tempGroupName += TextUtil.getGroupName(NumberUtil.parseLongOrDefault(-1L, currentParent));
						tempGroupName += "_";
					}
					else
					{
						// this ID is still an ID, so we don't need to replace anything
						tempGroupName += currentParent;
					}
				}
			}
		}

		// Backslashes become underscores and slashes become hyphens, so a group name cannot add
		// path levels; for example, Sales/East becomes Sales-East.
		String reportName = tempGroupName.replace('\\', "_".charAt(0)).replace('/', '-');

		// Category audit names append the category key with spaces and slashes turned into
		// underscores, '+' into p and '#' into n. For example, the key "C++ #1" becomes Cpp_n1.
		if((utilReportTypes.isCategoryAuditReport(reportType) == true) && (!key.equals("")))
		{
			String keyName = key.replace(' ', "_".charAt(0)).replace('/', '_').replace('+', 'p').replace('#', 'n');
			reportName = reportName + "_" + keyName;
		}

		// OTHER_EMAIL_CODE saves to the entry's save directory, or to directoryPath when there is
		// no entry or it holds the field default; SAVE_DIR_CODE always uses directoryPath. The
		// email and wait modes use the product's email or wait directory, or a PHP path when
		// timeframe filtering is on, plus a per-identity subdirectory. GROUP_EMAIL_CODE matches
		// none of these, so both directory parts stay empty and the path starts with the
		// separator.
		if(howToReceiveReport == ReportDeliveryOptions.OTHER_EMAIL_CODE)
		{
			gaiFieldData field = FieldRegistry.getInstance().getField("saveDirectory");
			if(field != null)
			{
				defaultValue = field.fieldDefaultGet();
			}

			rcDirectory = (rc != null) ? rc.getSaveDirectory() : defaultValue;
			if(rcDirectory.equals(defaultValue))
			{
				rcDirectory = directoryPath;
			}

			if(logging.getInstance().pminReady())
			{
				logging.getInstance().pmin(componentName, "getReportFilename"
				    , "howToReceiveReport is SAVE_TO_GROUPS.");
			}
		}
		else
		{
			if(howToReceiveReport == ReportDeliveryOptions.SAVE_DIR_CODE)
			{
				rcDirectory = directoryPath;
				if(logging.getInstance().pminReady())
				{
					logging.getInstance().pmin(componentName, "getReportFilename"
					    , "howToReceiveReport is SAVE_TO_MYSELF.");
				}
			}
			else
			{
				if(howToReceiveReport == ReportDeliveryOptions.WAIT_CODE)
				{
					if(query.isTimeframeFiltering())
					{
						rcDirectory = utilProductPaths.createPhpReportsPath("email");
					}
					else
					{
						rcDirectory = utilProductPaths.getReportsEmailDirectory();
					}

					tempDir = query.identityFullName + utilProductPaths.getFileSeparator();

					if(logging.getInstance().pminReady())
					{
						logging.getInstance().pmin(componentName, "getReportFilename"
						    , "howToReceiveReport is EMAIL_TO_GROUPS.");
					}
				}
				else
				{
					if(howToReceiveReport == ReportDeliveryOptions.INDIVIDUAL_EMAIL_CODE)
					{
						if(query.isTimeframeFiltering())
						{
							rcDirectory = utilProductPaths.createPhpReportsPath("email");
						}
						else
						{
							rcDirectory = utilProductPaths.getReportsEmailDirectory();
						}

						tempDir = query.identityFullName + utilProductPaths.getFileSeparator();

						if(logging.getInstance().pminReady())
						{
							logging.getInstance().pmin(componentName, "getReportFilename"
							    , "howToReceiveReport is EMAIL_TO_MYSELF.");
						}
					}
					else
					{
						if(howToReceiveReport == ReportDeliveryOptions.NONE_CODE)
						{
							if(query.isTimeframeFiltering())
							{
								rcDirectory = utilProductPaths.createPhpReportsPath("wait");
							}
							else
							{
								rcDirectory = utilProductPaths.getReportsWaitDirectory();
							}

							tempDir = query.identityFullName + utilProductPaths.getFileSeparator();

							if(logging.getInstance().pminReady())
							{
								logging.getInstance().pmin(componentName, "getReportFilename"
								    , "howToReceiveReport is WAIT_FOR_REPORT.");
							}
						}
					}
				}
			}
		}

		// outputs ====================================================================================================
		int filenameFormatIndex = NumberUtil
		    .parseIntOrDefault(0, ConfigStore.getInstance().getValue("filenameFormatIndex", "0"));

		// Formats 0 to 9 arrange type, name, compact date and compact time in different orders; 0,
		// any other number and unparsable text (which parses to 0) all give type_name. For
		// example, format 7 gives name_type_date_time.html and format 8 gives
		// date_time_type_name.html.
		if(filenameFormatIndex == 0)
		{
			filenameBuffer.append(rcDirectory);
			filenameBuffer.append(utilProductPaths.getFileSeparator());
			filenameBuffer.append(tempDir);
			filenameBuffer.append(utilReportTypes
			    .getReportTypeInEnglish(reportType).replace(' ', "_".charAt(0)));
			filenameBuffer.append("_");
			filenameBuffer.append(reportName.replace(' ', "_".charAt(0)));
			filenameBuffer.append(".");
			filenameBuffer.append(ext);
		}
		else
		{
			if(filenameFormatIndex == 1)
			{
				filenameBuffer.append(rcDirectory);
				filenameBuffer.append(utilProductPaths.getFileSeparator());
				filenameBuffer.append(tempDir);
				filenameBuffer.append(reportName.replace(' ', "_".charAt(0)));
				filenameBuffer.append("_");
				filenameBuffer.append(utilReportTypes
				    .getReportTypeInEnglish(reportType).replace(' ', "_".charAt(0)));
				filenameBuffer.append(".");
				filenameBuffer.append(ext);
			}
			else
			{
				if(filenameFormatIndex == 2)
				{
					filenameBuffer.append(rcDirectory);
					filenameBuffer.append(utilProductPaths.getFileSeparator());
					filenameBuffer.append(tempDir);
					filenameBuffer.append(utilReportTypes
					    .getReportTypeInEnglish(reportType).replace(' ', "_".charAt(0)));
					filenameBuffer.append("_");
					filenameBuffer.append(reportName.replace(' ', "_".charAt(0)));
					filenameBuffer.append("_");
					filenameBuffer.append(LogDateUtil.formatNowDateCompact());
					filenameBuffer.append(".");
					filenameBuffer.append(ext);
				}
				else
				{
					if(filenameFormatIndex == 3)
					{
						filenameBuffer.append(rcDirectory);
						filenameBuffer.append(utilProductPaths.getFileSeparator());
						filenameBuffer.append(tempDir);
						filenameBuffer.append(reportName.replace(' ', "_".charAt(0)));
						filenameBuffer.append("_");
						filenameBuffer.append(utilReportTypes
						    .getReportTypeInEnglish(reportType).replace(' ', "_".charAt(0)));
						filenameBuffer.append("_");
						filenameBuffer.append(LogDateUtil.formatNowDateCompact());
						filenameBuffer.append(".");
						filenameBuffer.append(ext);
					}
					else
					{
						if(filenameFormatIndex == 4)
						{
							filenameBuffer.append(rcDirectory);
							filenameBuffer.append(utilProductPaths.getFileSeparator());
							filenameBuffer.append(tempDir);
							filenameBuffer.append(LogDateUtil.formatNowDateCompact());
							filenameBuffer.append("_");
							filenameBuffer.append(utilReportTypes
							    .getReportTypeInEnglish(reportType).replace(' ', "_".charAt(0)));
							filenameBuffer.append("_");
							filenameBuffer.append(reportName.replace(' ', "_".charAt(0)));
							filenameBuffer.append(".");
							filenameBuffer.append(ext);
						}
						else
						{
							if(filenameFormatIndex == 5)
							{
								filenameBuffer.append(rcDirectory);
								filenameBuffer.append(utilProductPaths.getFileSeparator());
								filenameBuffer.append(tempDir);
								filenameBuffer.append(LogDateUtil.formatNowDateCompact());
								filenameBuffer.append("_");
								filenameBuffer.append(reportName.replace(' ', "_".charAt(0)));
								filenameBuffer.append("_");
								filenameBuffer.append(utilReportTypes
								    .getReportTypeInEnglish(reportType).replace(' ', "_".charAt(0)));
								filenameBuffer.append(".");
								filenameBuffer.append(ext);
							}
							else
							{
								if(filenameFormatIndex == 6)
								{
									filenameBuffer.append(rcDirectory);
									filenameBuffer.append(utilProductPaths.getFileSeparator());
									filenameBuffer.append(tempDir);
									filenameBuffer.append(utilReportTypes
									    .getReportTypeInEnglish(reportType).replace(' ', "_".charAt(0)));
									filenameBuffer.append("_");
									filenameBuffer.append(reportName.replace(' ', "_".charAt(0)));
									filenameBuffer.append("_");
									filenameBuffer.append(LogDateUtil.formatNowDateCompact());
									filenameBuffer.append("_");
									filenameBuffer.append(LogDateUtil.formatNowTimeCompact());
									filenameBuffer.append(".");
									filenameBuffer.append(ext);
								}
								else
								{
									if(filenameFormatIndex == 7)
									{
										filenameBuffer.append(rcDirectory);
										filenameBuffer.append(utilProductPaths.getFileSeparator());
										filenameBuffer.append(tempDir);
										filenameBuffer.append(reportName.replace(' ', "_".charAt(0)));
										filenameBuffer.append("_");
										filenameBuffer.append(utilReportTypes
										    .getReportTypeInEnglish(reportType).replace(' ', "_".charAt(0)));
										filenameBuffer.append("_");
										filenameBuffer.append(LogDateUtil.formatNowDateCompact());
										filenameBuffer.append("_");
										filenameBuffer.append(LogDateUtil.formatNowTimeCompact());
										filenameBuffer.append(".");
										filenameBuffer.append(ext);
									}
									else
									{
										if(filenameFormatIndex == 8)
										{
											filenameBuffer.append(rcDirectory);
											filenameBuffer.append(utilProductPaths.getFileSeparator());
											filenameBuffer.append(tempDir);
											filenameBuffer.append(LogDateUtil.formatNowDateCompact());
											filenameBuffer.append("_");
											filenameBuffer.append(LogDateUtil.formatNowTimeCompact());
											filenameBuffer.append("_");
											filenameBuffer.append(utilReportTypes
											    .getReportTypeInEnglish(reportType).replace(' ', "_".charAt(0)));
											filenameBuffer.append("_");
											filenameBuffer.append(reportName.replace(' ', "_".charAt(0)));
											filenameBuffer.append(".");
											filenameBuffer.append(ext);
										}
										else
										{
											if(filenameFormatIndex == 9)
											{
												filenameBuffer.append(rcDirectory);
												filenameBuffer.append(utilProductPaths.getFileSeparator());
												filenameBuffer.append(tempDir);
												filenameBuffer.append(LogDateUtil.formatNowDateCompact());
												filenameBuffer.append("_");
												filenameBuffer.append(LogDateUtil.formatNowTimeCompact());
												filenameBuffer.append("_");
												filenameBuffer.append(reportName.replace(' ', "_".charAt(0)));
												filenameBuffer.append("_");
												filenameBuffer.append(utilReportTypes
												    .getReportTypeInEnglish(reportType).replace(' ', "_".charAt(0)));
												filenameBuffer.append(".");
												filenameBuffer.append(ext);
											}
											else
											{
												filenameBuffer.append(rcDirectory);
												filenameBuffer.append(utilProductPaths.getFileSeparator());
												filenameBuffer.append(tempDir);
												filenameBuffer.append(utilReportTypes
												    .getReportTypeInEnglish(reportType).replace(' ', "_".charAt(0)));
												filenameBuffer.append("_");
												filenameBuffer.append(reportName.replace(' ', "_".charAt(0)));
												filenameBuffer.append(".");
												filenameBuffer.append(ext);
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}

		// replace all asterisks in the filename
		filename = filenameBuffer.toString().replace('*', 'X');

		// interactive reports are stored under the report ID and archived
		if(jobRequest.interactiveReportGet() == true)
		{
			// For the two save modes, the request's reportFilename is set to the built path as it
			// was before the asterisk replacement. deliverReport writes the link file under that
			// name.
			if((howToReceiveReport == ReportDeliveryOptions.OTHER_EMAIL_CODE)
			    || (howToReceiveReport == ReportDeliveryOptions.SAVE_DIR_CODE))
			{
				jobRequest.reportFilenameSet(filenameBuffer.toString());
			}

			StringBuffer buffer = new StringBuffer();
			// The interactive path is the configured one, or the product default when that is
			// empty, with a separator added only if it is absent. For example, /int plus ops/ and
			// report ID 42 gives /int/ops/42.html.
			if(config.getInteractiveReportsPath().equals("") == true)
			{
				buffer.append(utilProductPaths.createInteractiveReportsPath());
			}
			else
			{
				buffer.append(config.getInteractiveReportsPath());
			}

			// check for / and ONLY append if it's not there!
			if(buffer.toString().endsWith(utilProductPaths.getFileSeparator()) == false)
			{
				buffer.append(utilProductPaths.getFileSeparator());
			}

			buffer.append(tempDir);

			// the file name is the report ID
			buffer.append(jobRequest.reportIdGet());
			buffer.append(".html");

			filename = buffer.toString();

			// add an entry into the report archive, with the report filename as the value
			// that corresponds to the ID
			cfsJobRequestData archive = new cfsJobRequestData();
			// The archive entry is a new request initialized from this one, switched to a custom
			// frequency, given this report's ID and path, and limited to this report's single
			// group or ID.
			archive.initialize(jobRequest);
			archive.setFrequencyToCustom();

			archive.reportIdSet(jobRequest.reportIdGet());
			archive.reportFilenameSet(filename);

			archive.reset("");

			if(currentId.equals(ReportConstants.getAllLabel()) == true)
			{
				archive.selectedGroupsAdd(currentGroup);
			}
			else
			{
				archive.selectedIdsAdd(currentId);
			}

			ReportArchive.getInstance().store(Long.valueOf(archive.reportIdGet()), archive);

			if(logging.getInstance().pdebugReady() == true)
			{
				logging.getInstance().pdebug(componentName, "getReportFilename"
				    , "Report (" + filename + ") archived as (" + jobRequest.reportIdGet() + ")");
			}
		}

		return(filename);
	}

	/**
	 * Writes export data through the handler's getLowLevelData2 when config.reportSettings holds
	 * at least one ID; with none, it calls flushAuditBuffer and returns false. An exception is
	 * logged but leaves the result true. The job monitor lists are cleared on every path.
	 */
	public synchronized boolean exportCreateData()
	{
		String currentGroup = "";
		String currentId = "";
		String currentProfile = "";
		String summary = "";
		boolean status = true;

		if(logging.getInstance().pminReady())
		{
			logging.getInstance().pmin(componentName, "createExportData", "BEGIN...");
		}

		try
		{
			Stopwatch sw = new Stopwatch();
			if(config.reportSettings.processor.getIdCount() <= 0)
			{
				status = false;
				config.reportQuery.flushAuditBuffer();
			}
			else
			{
				config.reportQuery.getLowLevelData2(ReportConstants.DEFAULT_FORMAT, -1);
			}

			if(logging.getInstance().pminReady())
			{
				logging.getInstance().pmin(componentName, "createExportData"
				    , "Actual time to export data(" + sw.elapsed() + ")");
			}
		}
		catch(Exception anException)
		{
			ErrorLog.logError(componentName, "createExportData", anException);

			if(logging.getInstance().perrReady())
			{
				logging.getInstance().perrStackTrace(componentName, "createExportData", anException);
			}
		}

		ReportWriter.jobMonitor.resetLists();

		return(status);
	}

	/**
	 * Asks the job queue for the data of whichever job is currently running, not for this worker's
	 * own request. With no running data the result is false, so delivery goes ahead.
	 */
	public boolean isJobCancelled()
	{
		boolean result = false;
		JobRunData jqdm = jobQueue.getInstance().getCurrentRunningData();
		if(jqdm == null)
		{
			if(logging.getInstance().pdebugReady() == true)
			{
				logging.getInstance().pdebug(componentName, "isJobCancelled"
				    , "ERROR: unable to cancel job. jqdm is NULL");
			}
		}
		else
		{
			if(jqdm.isCancelled() == true)
			{
				result = true;
			}
			else
			{
				if(logging.getInstance().pdebugReady() == true)
				{
					logging.getInstance().pdebug(componentName, "isJobCancelled"
					    , "job is not canceled. why???");
				}
			}
		}

		return(result);
	}

	/**
	 * Stores a new query object in config.reportQuery. With imported data enabled, import and
	 * export requests get their fixed handlers and report or sample requests get one chosen by
	 * type; without it the type alone decides, whatever the request type. A type matching none of
	 * the tests leaves config.reportQuery as it was, which after resetQueryData is null.
	 */
	public void selectReportHandler(int theType)
	{
		if(config.isImportedDataEnabled() == true)
		{
			if(isImportRequest())
			{
				config.reportQuery = new QueryLogsImporter(config);
			}
			else
			{
				if(isExportRequest())
				{
					config.reportQuery = new ImportDataExporter(config);
				}
				else
				{
					if(isReportRequest() || isSampleRequest())
					{

						// The tests run in a fixed order and the first match wins, so a type
						// satisfying two predicates would get the earlier handler.
						if(utilReportTypes.isAcceptableReport(theType))
						{
							config.reportQuery = new QueryImportDataAcceptable(config);
						}
						else
						{
							if(utilReportTypes.isAllUserSummaryReport(theType))
							{
								config.reportQuery = new QueryImportDataAllUserSummary(config);
							}
							else
							{
								if(utilReportTypes.isCategoryAuditDetailReport(theType))
								{
									config.reportQuery = new QueryImportDataCategoryAuditDetail(config);
								}
								else
								{
									if(utilReportTypes.isCategoryAuditSummaryReport(theType))
									{
										config.reportQuery = new QueryImportDataCategoryAuditSummary(config);
									}
									else
									{
										if(utilReportTypes.isCustomCategoriesReport(theType))
										{
											config.reportQuery = new QueryImportDataCustomCategories(config);
										}
										else
										{
											if(utilReportTypes.isDeniedReport(theType))
											{
												config.reportQuery = new QueryImportDataDenied(config);
											}
											else
											{
												if(utilReportTypes.isLegalLiabilityReport(theType))
												{
													config.reportQuery = new QueryImportDataLegalLiability(config);
												}
												else
												{
													if(utilReportTypes.isNetworkInformationReport(theType))
													{
														config.reportQuery = new QueryImportDataNetworkInfo(config);
													}
													else
													{
														if(utilReportTypes.isNeutralReport(theType))
														{
															config.reportQuery = new QueryImportDataNeutral(config);
														}
														else
														{
															if(utilReportTypes.isSiteAnalysisReport(theType))
															{
																config.reportQuery = new QueryImportDataSiteAnalysis(config);
															}
															else
															{
																if(utilReportTypes.isSiteAnalysisBandwidthReport(theType))
																{
																	config.reportQuery = new QueryImportDataSiteAnalysisBandwidth(config);
																}
																else
																{
																	if(utilReportTypes.isSiteAuditDetailReport(theType))
																	{
																		config.reportQuery = new QueryImportDataSiteAuditDetail(config);
																	}
																	else
																	{
																		if(utilReportTypes.isTopNonCatWebSitesReport(theType))
																		{
																			config.reportQuery = new QueryImportDataTopNonCatWebSites(config);
																		}
																		else
																		{
																			if(utilReportTypes.isTopUsersReport(theType))
																			{
																				config.reportQuery = new QueryImportDataTopUsers(config);
																			}
																			else
																			{
																				if(utilReportTypes.isTopWebSitesReport(theType))
																				{
																					config.reportQuery = new QueryImportDataTopWebSites(config);
																				}
																				else
																				{
																					if(utilReportTypes.isUnacceptableReport(theType))
																					{
																						config.reportQuery = new QueryImportDataUnacceptable(config);
																					}
																					else
																					{
																						if(utilReportTypes.isUserAuditDetailReport(theType))
																						{
																							config.reportQuery = new ImportDataUserAuditDetailQuery(config);
																						}
																						else
																						{
																							if(utilReportTypes.isUserAuditSummaryReport(theType))
																							{
																								config.reportQuery = new ImportDataUserAuditSummaryQuery(config);
																							}
																							else
																							{
																								if(utilReportTypes.isTopBandwidthSitesReport(theType))
																								{
																									config.reportQuery = new ImportDataTopBandwidthSitesQuery(config);
																								}
																								else
																								{
																									if(utilReportTypes.isDeniedDetailReport(theType))
																									{
																										config.reportQuery = new ImportDataDeniedDetailQuery(config);
																									}
																									else
																									{
																										if(utilReportTypes.isLegalLiabilityDetailReport(theType))
																										{
																											config.reportQuery = new ImportDataLegalLiabilityDetailQuery(config);
																										}
																									}
																								}
																							}
																						}
																					}
																				}
																			}
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		else
		{
			if(utilReportTypes.isAcceptableReport(theType))
			{
				config.reportQuery = new LogsAcceptableQuery(config);
			}
			else
			{
				if(utilReportTypes.isAllUserSummaryReport(theType))
				{
					config.reportQuery = new LogsAllUserSummaryQuery(config);
				}
				else
				{
					if(utilReportTypes.isCategoryAuditDetailReport(theType))
					{
						config.reportQuery = new LogsCategoryAuditDetailQuery(config);
					}
					else
					{
						if(utilReportTypes.isCategoryAuditSummaryReport(theType))
						{
							config.reportQuery = new QueryLogsCategoryAuditSummary(config);
						}
						else
						{
							if(utilReportTypes.isCustomCategoriesReport(theType))
							{
								config.reportQuery = new QueryLogsCustomCategories(config);
							}
							else
							{
								if(utilReportTypes.isDeniedReport(theType))
								{
									config.reportQuery = new QueryLogsDenied(config);
								}
								else
								{
									if(utilReportTypes.isLegalLiabilityReport(theType))
									{
										config.reportQuery = new QueryLogsLegalLiability(config);
									}
									else
									{
										if(utilReportTypes.isNetworkInformationReport(theType))
										{
											config.reportQuery = new QueryLogsNetworkInfo(config);
										}
										else
										{
											if(utilReportTypes.isNeutralReport(theType))
											{
												config.reportQuery = new QueryLogsNeutral(config);
											}
											else
											{
												if(utilReportTypes.isSiteAnalysisReport(theType))
												{
													config.reportQuery = new QueryLogsSiteAnalysis(config);
												}
												else
												{
													if(utilReportTypes.isSiteAnalysisBandwidthReport(theType))
													{
														config.reportQuery = new QueryLogsSiteAnalysisBandwidth(config);
													}
													else
													{
														if(utilReportTypes.isSiteAuditDetailReport(theType))
														{
															config.reportQuery = new QueryLogsSiteAuditDetail(config);
														}
														else
														{
															if(utilReportTypes.isTopNonCatWebSitesReport(theType))
															{
																config.reportQuery = new QueryLogsTopNonCatWebSites(config);
															}
															else
															{
																if(utilReportTypes.isTopUsersReport(theType))
																{
																	config.reportQuery = new QueryLogsTopUsers(config);
																}
																else
																{
																	if(utilReportTypes.isTopWebSitesReport(theType))
																	{
																		config.reportQuery = new QueryLogsTopWebSites(config);
																	}
																	else
																	{
																		if(utilReportTypes.isUnacceptableReport(theType))
																		{
																			config.reportQuery = new QueryLogsUnacceptable(config);
																		}
																		else
																		{
																			if(utilReportTypes.isUserAuditDetailReport(theType))
																			{
																				config.reportQuery = new QueryLogsUserAuditDetail(config);
																			}
																			else
																			{
																				if(utilReportTypes.isUserAuditSummaryReport(theType))
																				{
																					config.reportQuery = new QueryLogsUserAuditSummary(config);
																				}
																				else
																				{
																					if(utilReportTypes.isTopBandwidthSitesReport(theType))
																					{
																						config.reportQuery = new QueryLogsTopBandwidthSites(config);
																					}
																					else
																					{
																						if(utilReportTypes.isDeniedDetailReport(theType))
																						{
																							config.reportQuery = new QueryLogsDeniedDetail(config);
																						}
																						else
																						{
																							if(utilReportTypes.isLegalLiabilityDetailReport(theType))
																							{
																								config.reportQuery = new QueryLogsLegalLiabilityDetail(config);
																							}
																						}
																					}
																				}
																			}
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * The builder of the report type's HTML page.
	 */
	private ReportBuilder createReportBuilder(int theType)
	{
		// The first matching test decides. Category and user audit summaries share
		// UserAuditReportBase, which receives the query through reportData and the config through
		// the static ReportBuilder.cfgMaster rather than through a constructor.
		if(utilReportTypes.isSiteAnalysisReport(theType))
			return new SiteAnalysisReport2(query, config);
		if(utilReportTypes.isSiteAnalysisBandwidthReport(theType))
			return new SiteBandwidthReport(query, config);
		if(utilReportTypes.isTopUsersReport(theType))
			return new TopUsersReport(query, config);
		if(utilReportTypes.isTopWebSitesReport(theType))
			return new TopWebSitesReport3(query, config);
		if(utilReportTypes.isTopBandwidthSitesReport(theType))
			return new TopWebSitesReport2(query, config);
		if(utilReportTypes.isTopNonCatWebSitesReport(theType))
			return new TopNonCatWebSitesReport2(query, config);
		if(utilReportTypes.isAllUserSummaryReport(theType))
			return new AllUserSummaryReport(query, config);
		if(utilReportTypes.isNeutralReport(theType))
			return new NeutralReport2(query, config);
		if(utilReportTypes.isDeniedReport(theType))
			return new DeniedReport(query, config);
		if(utilReportTypes.isDeniedDetailReport(theType))
			return new DeniedDetailReport(query, config);
		if(utilReportTypes.isLegalLiabilityReport(theType))
			return new LegalLiabilityReport(query, config);
		if(utilReportTypes.isLegalLiabilityDetailReport(theType))
			return new LegalLiabilityDetailReport(query, config);
		if(utilReportTypes.isNetworkInformationReport(theType))
			return new NetworkInfoReport(query, config);
		if(utilReportTypes.isSiteAuditDetailReport(theType))
			return new SiteAuditDetailReport(query, config);
		if(utilReportTypes.isCategoryAuditDetailReport(theType))
			return new CategoryAuditDetailReport(query, config);
		if(utilReportTypes.isUserAuditDetailReport(theType))
			return new UserAuditDetailReport2(query, config);
		if(utilReportTypes.isCategoryAuditSummaryReport(theType) || utilReportTypes.isUserAuditSummaryReport(theType))
		{
			UserAuditReportBase audit = new UserAuditReportBase();
			audit.reportData = query;
			ReportBuilder.cfgMaster = config;
			return audit;
		}
		// acceptable, unacceptable and custom categories share the acceptable-use page
		return new AcceptableUseReport(query, config);
	}

	/**
	 * Releases per-request state held on config. The audit builder's temporary files, named by the
	 * summaryMap keys, are deleted while the builder is still installed; then reportSettings is
	 * reset and the builder and handler fields are nulled, with garbage collection before and
	 * after. It must run after delivery, since createAndDeliverReports and the email methods read
	 * config.reportBuilder.
	 */
	public void resetQueryData()
	{
		if(logging.getInstance().pdebugReady())
		{
			logging.getInstance().pdebug(componentName, "resetQueryData"
			    , "BEGIN:before garbage collection...");
		}

		MemoryHelper.collectGarbage();

		// the audit lines kept per ID or category for the builder
		if(config.reportBuilder instanceof UserAuditReportBase)
			((UserAuditReportBase) config.reportBuilder).deleteAllTempFiles(new HashSet(config.reportSettings.summaryMap.keySet()));
		config.reportSettings.resetState();
		config.reportBuilder = null;
		config.reportQuery = null;

		MemoryHelper.releaseCache();

		MemoryHelper.collectGarbage();

		if(logging.getInstance().pdebugReady())
		{
			logging.getInstance().pdebug(componentName, "resetQueryData", "END:after garbage collection.");
		}
	}

	/**
	 * Keeps one value per worker, so a second call before restoreConfigFlag overwrites the first
	 * saved value.
	 */
	public void saveConfigFlag()
	{
		savedFlag = cfsCfgMaster.sharedDataFlag;
	}

	public void restoreConfigFlag()
	{
		// Reapplies config.reportSettings so the restored flag takes effect the same way
		// resetConfig applies the cleared one.
		cfsCfgMaster.sharedDataFlag = savedFlag;
		config.applySettings(config.reportSettings);
	}

	/**
	 * @return the current time in milliseconds, or one more than the last ID if that is not later
	 */
	private static synchronized long nextReportId()
	{
		// Static and synchronized, so IDs rise across all workers in the process. If the clock
		// reads 1000 on three calls in a row, the calls return 1000, 1001 and 1002.
		long id = System.currentTimeMillis();
		if(id <= lastReportId)
		{
			id = lastReportId + 1;
		}
		lastReportId = id;
		return(id);
	}

	public synchronized void setBusy(boolean status)
	{
		this.busy = status;
	}

	public synchronized void setRequestType(int type)
	{
		this.requestType = type;
	}

	public synchronized boolean isBusy()
	{
		return(busy);
	}

	public static int getImportRequestType()
	{
		return(importRequestType);
	}

	public static int getReportRequestType()
	{
		return(reportRequestType);
	}

	public static int getSampleRequestType()
	{
		return(sampleRequestType);
	}

	public static int getExportRequestType()
	{
		return(exportRequestType);
	}

	public synchronized int getRequestType()
	{
		return(requestType);
	}

	/**
	 * Each test reads requestType under the instance lock. In this class only the constructor
	 * calls setRequestType.
	 */
	public synchronized boolean isImportRequest()
	{
		return(getRequestType() == getImportRequestType());
	}

	public synchronized boolean isReportRequest()
	{
		return(getRequestType() == getReportRequestType());
	}

	public synchronized boolean isSampleRequest()
	{
		return(getRequestType() == getSampleRequestType());
	}

	public synchronized boolean isExportRequest()
	{
		return(getRequestType() == getExportRequestType());
	}

	/**
	 * @return the number of groups that have report urls
	 */
	public int getUrlCount()
	{
		// Counts groups, not URLs. urlList stays null until iterateUrls or addUrl creates it.
		return(this.urlList.size());
	}

	/**
	 * @return an iterator over the recipient groups and their ids
	 */
	public Iterator iterateRecipients()
	{
		// Creates the map if needed, so callers get an empty iterator before any delivery. The
		// iterator walks the live map, which collectRecipients replaces on each delivery.
		if(this.recipients == null)
		{
			this.recipients = new HashMap();
		}

		return(this.recipients.entrySet().iterator());
	}

	/**
	 * adds a key to the recipient set of the given group
	 */
	private void addRecipient(String aName, String aKey)
	{
		if(this.recipients == null)
		{
			this.recipients = new HashMap();
		}

		// Adding the same key to a group twice keeps a single copy; for example, adding u1 twice
		// under 5 leaves only u1 in that group's set.
		HashSet set = (HashSet)this.recipients.get(aName);
		if(set == null)
		{
			set = new HashSet();
			this.recipients.put(aName, set);
		}

		set.add(aKey);
	}

	/**
	 * @return the iterator to walk over the report urls and keys
	 */
	public Iterator iterateUrls()
	{
		if(this.urlList == null)
		{
			this.urlList = new TreeMap();
		}

		return(this.urlList.entrySet().iterator());
	}

	/**
	 * stores the report url under the group name and the id's label
	 */
	private void addUrl(String groupName, String id, String reportContext, String aUrl)
	{
		if(this.urlList == null)
		{
			this.urlList = new TreeMap();
		}

		// Groups are kept in sorted order by name. Within a group, a later URL for the same label
		// replaces the earlier one.
		TreeMap set = (TreeMap)this.urlList.get(groupName);
		if(set == null)
		{
			set = new TreeMap();
			this.urlList.put(groupName, set);
		}

		String use = TextUtil.getEntryLabel(id);
		// Category audit labels also carry the category, so label Sales with category News gives
		// "Sales - News", and each category keeps its own URL.
		if(utilReportTypes.isCategoryAuditReport(query.getReportType()))
		{
			use += (" - " + reportContext);
		}

		set.put(use, aUrl);
	}
}
