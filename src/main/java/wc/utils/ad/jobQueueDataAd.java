/*
 * Runs a user import as a queued job. It looks up every configuration held by adManager, and
 * imports the current text file only when this unit is neither a secondary nor has secondaries. It
 * then finishes the import options and hands them to a JobRunner. The lookup's per-configuration
 * results become a failure list and a success list, which form the body of an optional
 * confirmation email. The done flag is cleared at the start of performJob and set at its end;
 * toXmlScript writes the description and cfg as an object script.
 */
package wc.utils.ad;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.JobQueueContext;
import unnamed.NumberUtil;
import unnamed.JobRunData;
import unnamed.JobRunner;
import unnamed.EmailSender;
import unnamed.XmlCommandBuilder;
import unnamed.ImportOptions;
import unnamed.ActiveDirectoryLookup;
import unnamed.GaiImportTextfileManager;

import wc.cf.server.cfsCfgMaster;
import wc.utils.array.array;
import wc.utils.gai.gaiImportTextfileData;
import wc.utils.logging.logging;

public class jobQueueDataAd extends JobRunData
{
	public final String CURRENT_CLASS_NAME = "jobQueueDataAd";
	
	/**
	 * Set true only on the last step of performJob, so anything thrown after the try block leaves
	 * it false.
	 */
	private boolean done;
	
	private cfsCfgMaster cfg = null;

	public jobQueueDataAd(String description, cfsCfgMaster cfg) 
	{
		super(JobQueueContext.current(), 0);

		titleSet("Importing Users");
		setDescription(description);

		this.cfg = cfg;

		done = false;
	}
	
	@Override
	public boolean performJob()
	{
		// used for debugging
		final String CURRENT_METHOD_NAME = "performJob";
		
		// Cleared by a lookup exception or by any failed configuration. It only decides whether an
		// on-errors email goes out, since the job still reports success and returns true.
		boolean success = true;
		
		StringBuffer results = new StringBuffer();

		// Maps each configuration name to a Boolean result; stays null when the lookup throws, so
		// the report loop below is skipped.
		Map m = null;

		done = false;
		
		ImportOptions opts = new ImportOptions();
		
		try
		{
			// Copied into opts before the lookup, so the lookup and the text file import both run
			// with the same only-add-new setting.
			opts.onlyAddNewSet(adManager.getInstance().onlyAddNewGet());
			
			m = ActiveDirectoryLookup.lookupAllConfigurations(adManager.getInstance().configsGet().values(),
				cfg,
				opts);
			
			// make sure this unit isn't part of an array
			if ((!array.getInstance().isSecondary()) &&
				(!array.getInstance().hasSecondaries()))
			{
				gaiImportTextfileData importFileData = GaiImportTextfileManager.getInstance().getCurrentData();
				// With no current import data the step is skipped, and saveToDisk runs only after
				// an import has returned.
				if (importFileData != null)
				{
					importFileData.importTextfile(cfg, opts);
					GaiImportTextfileManager.getInstance().saveToDisk();
				}
			}
			else
			{
				if (logging.getInstance().pdebugReady())
				{
					logging.getInstance().pdebug(
						CURRENT_CLASS_NAME,
						CURRENT_METHOD_NAME,
						"Do not import textfile if box is configured in an array.");
				}
			}
		}
		catch(Exception e)
		{
			if (logging.getInstance().perrReady())
			{
				logging.getInstance().perr(
					CURRENT_CLASS_NAME,
					CURRENT_METHOD_NAME,
					e.toString());
			}
			
			success = false;
		}

		// Runs whether or not the try block failed, and always before the JobRunner is built from
		// opts.
		opts.finish();
		
		JobRunner jobRunner = new JobRunner(opts);
		
		if (cfg.hasJobTarget())
		{
			jobRunner.targetSet(cfg.jobTarget);
		}
		
		jobRunner.performJob();
		
		StringBuffer errorfullServers = new StringBuffer();
		StringBuffer successfulServers = new StringBuffer();
		
		// no results when the lookup itself failed
		if (m != null)
		{
			Iterator t = m.entrySet().iterator();
			
			while (t.hasNext())
			{
				Map.Entry e = (Map.Entry)t.next();
				
				String cfgName = (String)e.getKey();
				boolean cfgSuc = ((Boolean)e.getValue()).booleanValue();
			
				if (cfgSuc)
				{
					successfulServers.append("\t").append(cfgName).append("\n");
					
					if (logging.getInstance().pdebugReady())
					{
						logging.getInstance().pdebug(
							CURRENT_CLASS_NAME, 
							CURRENT_METHOD_NAME, 
							"ok(" + cfgName + ")");
					}
				}
				else
				{
					errorfullServers.append("\t").append(cfgName).append("\n");
					
					if (logging.getInstance().perrReady())
					{
						logging.getInstance().perr(
							CURRENT_CLASS_NAME, 
							CURRENT_METHOD_NAME, 
							"ERROR(" + cfgName + ")");
					}
			
					success = false;
				}
			}
		}
		
		// Failures are listed before successes. With A ok and B failed, the body is a blank line,
		// the failure heading, a blank line, a tab and B, then the same shape for A.
		if (errorfullServers.length() > 0)
		{
			results.append("\n");
			
			results.append("The following active directory server(s) failed to import any groups or ids:")
				.append("\n\n");
			
			// print server failure list
			results.append(errorfullServers)
				.append("\n");
		}
		
		if (successfulServers.length() > 0)
		{
			results.append("\n");
			
			results.append("The following active directory server(s) successfuly imported groups or ids:")
				.append("\n\n");
			
			// print server success list
			results.append(successfulServers)
				.append("\n");
		}
		
		if (adManager.getInstance().isEmailAlways() ||
			(adManager.getInstance().isEmailOnErrors() && !success))
		{
			StringBuffer msg = new StringBuffer();
			
			// On an appliance whose server name differs from the vendor and product names joined
			// by a space, the subject gets that name as a prefix, e.g. "mail1: <title> : GAI
			// Import Confirmation".
			if (cfg.isAppliance())
			{
				String sigName = cfg.getServerName();
				
				if (!sigName.equals(cfg.productInfo.getVendorName() + " " + cfg.productInfo.getProductName()))
				{
					msg.append(cfg.getServerName()).append(": ");
				}
			}
			
			msg.append(cfg.productInfo.getProductTitle())
				.append(" : GAI Import Confirmation");
			
			EmailSender es = new EmailSender(NumberUtil.toInt(25, cfg.getSmtpPort()));
			
			// An SMTP user or password stored as "NOT_SET" is passed as null; in both outcomes the
			// sender's log is written at the pmin level.
			if (!es.send(
				cfg.getSmtpServer(),
				cfg.getMailFrom(),
				cfg.getMailTo(),
				msg.toString(),
				"",
				results.toString(),
				cfg.getSmtpUser().equals("NOT_SET") ? null : cfg.getSmtpUser(),
				cfg.getSmtpPassword().equals("NOT_SET") ? null : cfg.getSmtpPassword()
				))
					
			{
				if (logging.getInstance().pminReady())
				{
					logging.getInstance().pmin(
						CURRENT_CLASS_NAME,
						CURRENT_METHOD_NAME,
						"ERROR sending(" + es.log.toString() + ")");
				}
			}
			else
			{
				if (logging.getInstance().pminReady())
				{
					logging.getInstance().pmin(
						CURRENT_CLASS_NAME,
						CURRENT_METHOD_NAME,
						"OK sent(" + es.log.toString() + ")");
				}
			}
		}
		
		setSuccessful(true);
		
		statusSet("Completed Active Directory import of Groups and IDs");
		
		done = true;
		
		return(true);
	}

	/**
	 * Parameters are listed as description then cfg, the same order the constructor takes them.
	 */
	@Override
	public final String toXmlScript(String tabs)
	{
		StringBuffer script = new StringBuffer();
		
		script.append(tabs)
			.append("<object class=\"")
			.append(getClass().getName())
			.append("\">\n");

		List params = new ArrayList();

		params.add(getDescription());
		
		params.add(cfg);
		
		script.append(XmlCommandBuilder.buildXmlParams(params, tabs));

		script.append(tabs)
			.append("</object>\n");

		return(script.toString());
	}
	
	public boolean doneGet()
	{
		return(done);
	}
}
