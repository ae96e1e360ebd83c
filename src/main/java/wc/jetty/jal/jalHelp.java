/*
 * Gathers server information, system status, profiling controls, about data and diagnostic tools
 * for the admin interface, and returns each result as a JSON string or an HTML or text fragment.
 * The constructor caches the configuration master from the array singleton, and most methods read
 * it. setProfiling switches the logging profiler, the collector and, on Unix, the sniffer on or
 * off. sendProfiling zips the existing logs, starts an upload thread and records the upload URL in
 * profiler.xml through storeUrl, and retrieveUrl later reads that URL back. The query, script and
 * war-listing methods catch their failures and return the error as text rather than throwing.
 */
package wc.jetty.jal;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ConnectionStatus;
import unnamed.LocationConfig;
import unnamed.StringUtil;
import unnamed.NumberUtil;
import unnamed.XmlCommandBuilder;
import unnamed.DbManager;
import unnamed.DbHelper;
import unnamed.DatabaseConnection;
import unnamed.AccountManager;
import unnamed.FileUtil;
import unnamed.JsonParser;
import unnamed.FileReaderBase;
import unnamed.SnifferFifo;
import unnamed.CopyrightText;
import unnamed.ZipArchiver;
import unnamed.ProfilerUploader;
import unnamed.UrlValidator;
import unnamed.QueryExecutor;
import unnamed.RemoteStatusHelper;

import wc.cf.server.cfsCfgMaster;
import wc.jetty.jettySessionData;
import wc.jetty.jettySessionManager;
import wc.utils.array.array;
import wc.utils.array.arrayData;
import wc.utils.database.dbRecord;
import wc.utils.jobqueue.jobQueue;
import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;
import wc.utils.utilProductPaths;
import wc.utils.utilProperties;
import wc.utils.war.warFileHandler;

/** Help and diagnostic methods.
 */
public class jalHelp {
	
	/**
	 * Class tag passed to the logger so that error lines name this class.
	 */
	private static final String CURRENT_CLASS_NAME="jalHelp";
	/**
	 * Set once in the constructor; getSystemStatus, setProfiling, sendProfiling and
	 * executeXMLScript dereference it without a null check.
	 */
	private cfsCfgMaster cfg=null;
	
	public jalHelp() {
		cfg=array.getInstance().cfgGet();
	}
	
	/** Returns current software information as JSON.
	 * 
	 * @return String containing the JSON data for the server information
	 */
	public final String getServerInformation() {
		// Fills nine sections from two helper objects inside one try block; a JSONException stops
		// at the failing put, so the sections added before it are still returned.
		jalAdministration ja	= new jalAdministration();
		jalCommon jc			= new jalCommon();
		JSONObject sysInfo		= new JSONObject();
		
		try {
			sysInfo.put("application_server_information", ja.getServerInfo());
			sysInfo.put("license_information", ja.getLicense());
			sysInfo.put("installation_information", jc.getInstallData());	
			sysInfo.put("server_system_configuration", jc.getServerConfiguration());
			sysInfo.put("category_resolution_information", jc.getCategoryResolution());
			sysInfo.put("email_information", ja.getEmail());
			sysInfo.put("operating_system_information", jc.getOSInformation());
			sysInfo.put("java_env_information", jc.getJavaInformation());
			sysInfo.put("database_information", ja.getDatabaseInformation());
		} catch (JSONException jsone) {
			if (logging.getInstance().perrReady()) logging.getInstance().perr(CURRENT_CLASS_NAME,"getServerInformation","ERROR: Unexpected problem obtaining system information:: " + jsone);
		}
		// Returns a JSON object string even after an error, possibly "{}", and never null.
		return sysInfo.toString();
	}
	
	/** Returns current system status as a JSON string.
	 * 
	 * @return String containing the JSON data for the system status
	 */
	public final String getSystemStatus(String szSessionId) {
		// Picks one primary message from the configuration and module status codes in a fixed
		// priority, where 3 is an error and 2 a warning: errors first (system, license, URL list,
		// proxy, database), then warnings (license, proxy, URL list, log sources), then a running
		// job queue, and otherwise ready. The first matching branch wins.
		String szServer			= cfg.getServerName();
		// Role label used in the server heading built further down.
		String szSystem			= (array.getInstance().isSecondary())?"Secondary":"Primary";
		// Indices 1 through 6 of this list are read below, so it must hold at least seven entries,
		// or get throws IndexOutOfBoundsException; index 0 is not read.
		ArrayList<Integer> arroutstati	= cfg.getConfigurationStatus();
		JSONObject status		= new JSONObject();
		String statusessage="";
		String szWarning 		= "";
		String szOK 			= "";
		String szQuickLinkMsg 	= "";
		String szQuickLinkUrl 	= "";
		String szWhatsThis 		= "";
		
		//Get the array with configuration status
		int outstatus1			= (Integer)arroutstati.get(1);
		int outstatus2			= (Integer)arroutstati.get(2);
		int outstatus3			= (Integer)arroutstati.get(3);
		int outstatus4			= (Integer)arroutstati.get(4);
		int outstatus5			= (Integer)arroutstati.get(5);
		int outstatus6			= (Integer)arroutstati.get(6);

		//get the array with module status
		ArrayList<Integer> arrmstatus	= cfg.getModuleStatus();
		
		//get the modules status
		int mstatus1			= (Integer)arrmstatus.get(1);
		// Together with the line above, module status indices 1 through 5 are read, so that list
		// needs at least six entries.
		int mstatus2			= (Integer)arrmstatus.get(2);
		int mstatus3			= (Integer)arrmstatus.get(3);
		int mstatus4			= (Integer)arrmstatus.get(4);
		int mstatus5			= (Integer)arrmstatus.get(5);

		//override the status on Unix platforms
		if(cfsCfgMaster.productInfo.isUnix()){
			// On Unix the fifth configuration status is forced to 1, which matches neither 2 nor
			// 3, so there the log-source warning can only come from module status 5.
			outstatus5 = 1;
		}

		// In general if either the outstatus or module status has an error the product can not be used so display the error and the problem
		if (outstatus1==3){
			// Example of the priority: outstatus1 of 1 with mstatus1 of 3 skips this branch and
			// reports only the module error message, with no quick link.
			statusessage = cfsCfgMaster.MSG_SYSTEM_ERROR;
			szQuickLinkMsg = "Please Contact Technical Support";
			szQuickLinkUrl = "javascript:openPopup('http://www.vendor.example/company/contactinfo.html')";
		}else if(mstatus1==3){
			statusessage=cfsCfgMaster.MSG_SYSTEM_MODULE_ERROR;
		}else if (outstatus2==3){
			statusessage = cfsCfgMaster.MSG_LICENSE;
			szQuickLinkMsg = "Configure License";
			szQuickLinkUrl = "/admin/setup/license.php";
			
			// Reporting-only products get a different explanation, emitted under the whatsThis
			// key.
			if(cfsCfgMaster.productInfo.isReportingOnly()){
				szWhatsThis = "When the subscription expires, the product is no longer providing reports. "+
				"Please contact your vendor to renew your subscription, which will ensure the product continues to perform as you've come to expect.";
			}else{
				szWhatsThis = "When the subscription expires, the proxy server will continue to serve your users for a short time, but filtering is now inactive. "+
				"Please contact your vendor to renew your subscription, which will ensure the product continues to perform as you've come to expect.";
			}
		}else if(mstatus2==3){
			statusessage=cfsCfgMaster.MSG_LICENSE_MODULE;
		}else if (outstatus3==3 || mstatus3==3){
			if(outstatus3==3){
				szQuickLinkMsg = "Manually Download List";
				statusessage = cfsCfgMaster.MSG_URL_LIST;
				// For a URL list error, the quick link depends on what the list interface needs: a
				// plugin setup page, download settings, database setup or support, or else the
				// manual download page set in the final branch.
				if(listhackInterface.getInstance().usesPlugins() && listhackInterface.getInstance().getPlugin("SmartFilter")!=null){
					szQuickLinkMsg = "SmartFilter Plugin Setup";
					szQuickLinkUrl = "/admin/administration/urllist/supplementallist/index.php";			
				} else if(listhackInterface.getInstance().requiresDownloadSettings()) {
					szQuickLinkMsg = "Configure Download Settings";
					szQuickLinkUrl = "/admin/setup/downloadsettings/index.php";
				} else if( listhackInterface.getInstance().requiresDatabase()){
					// A working connection means database setup is not the cause, so the link
					// points to support; a failed connection points to the database setup wizard.
					if(DbManager.getInstance().checkConnection()){
						szQuickLinkMsg = "Please contact Technical Support";
						szQuickLinkUrl = "mailto:support@vendor.example";
					}else{
						szQuickLinkMsg = "Database Setup";
						szQuickLinkUrl = "javascript:openPopup('/admin/logfiles/datamanager/wizard/1.php')";
					}
				}else if(statusessage.equals("The Master List for the month is not loaded.")){
					szQuickLinkMsg = "Please contact Technical Support";
					szQuickLinkUrl = "mailto:support@vendor.example";
				}else{
					szQuickLinkUrl = "/admin/administration/urllist/download/manual/index.php";
				}
			}else if(mstatus3==3){
				statusessage=cfsCfgMaster.MSG_URL_LIST_MODULE;
			}
		}else if (outstatus4==3 || mstatus4==3){
			if(outstatus4==3){
				// Proxy service error text is extended with a restart instruction, and the link
				// goes to support.
				statusessage = cfsCfgMaster.MSG_PROXY_SERVICE + " : Restart ISA firewall/proxy service. " +
				"If problem persists, please contact Technical Support by clicking on the link below. ";
				szQuickLinkMsg = "Please contact Technical Support";
				szQuickLinkUrl = "mailto:support@vendor.example";
			}else if(mstatus4==3){
				statusessage=cfsCfgMaster.MSG_PROXY_SERVICE_MODULE;
			}
		}else if (outstatus6==3){
			statusessage = cfsCfgMaster.MSG_DATABASE;
			szQuickLinkMsg = "Database Setup";
			szQuickLinkUrl = "javascript:openPopup('/admin/logfiles/datamanager/wizard/1.php')";
		}else if (outstatus2==2 || mstatus2==2){
			// A usable license with issues is still placed in statusessage, so it is emitted as
			// cfg_error and, for operator accounts, triggers the contact-administrator link.
			if(outstatus2==2){ // the license has issues but is useable
				statusessage = cfsCfgMaster.MSG_LICENSE;
				szQuickLinkMsg = "Configure License";
				szQuickLinkUrl = "/admin/setup/license.php";
			}else if(mstatus2==2){
				statusessage=cfsCfgMaster.MSG_LICENSE_MODULE;
			}
		}else if (outstatus4==2){
			szWarning = "WARNING" + cfsCfgMaster.MSG_PROXY_SERVICE;
			szQuickLinkMsg = "Please contact Technical Support";
			szQuickLinkUrl = "mailto:support@vendor.example";
		}else if (outstatus3==2 || mstatus3==2){// there is an issue with the URL list so display warning
			if(outstatus3==2){
				szWarning = cfsCfgMaster.MSG_URL_LIST;
				if(listhackInterface.getInstance().usesPlugins() && listhackInterface.getInstance().getPlugin("SmartFilter")!=null){
					szQuickLinkMsg = "SmartFilter Plugin Setup";
					szQuickLinkUrl = "/admin/administration/urllist/supplementallist/index.php";
				} else {
					szQuickLinkMsg = "Manually Download List";
					szQuickLinkUrl = "/admin/administration/urllist/download/manual/index.php";
				}
			}else if(mstatus3==2){
				szWarning = cfsCfgMaster.MSG_URL_LIST_MODULE;
			}
		}else if (outstatus5==2 || mstatus5==2){
			if(outstatus5==2){
				szWarning = cfsCfgMaster.MSG_LOG_SOURCES;
				// Proxy-type products point to browser setup. A secondary in an array dashboard
				// sets szOK while szWarning stays set, so both cfg_ok and cfg_warning are emitted.
				if(cfsCfgMaster.productInfo.isProxyProduct()
					|| cfsCfgMaster.productInfo.isProxyAppliance()
					|| cfsCfgMaster.productInfo.isProxyService()
					|| cfsCfgMaster.productInfo.isProxyGateway()){
					szQuickLinkMsg = "Configure Browsers";
					szQuickLinkUrl = "/admin/setup/browsers.php";
				}else if(cfsCfgMaster.productInfo.hasArrayDashboard() && array.getInstance().isSecondary()){
					szOK = cfsCfgMaster.MSG_READY;
				}else{
					szQuickLinkMsg = "Logfiles Setup";
					szQuickLinkUrl = "javascript:openPopup('/admin/logfiles/setup/wizard/1.php')";
				}
			}else if(mstatus5==2){
				szWarning = cfsCfgMaster.MSG_LOG_SOURCES_MODULE;
			}
		}else if (jobQueue.getInstance().isRunning()){	// the job queue is running jobs
			szWarning = "Jobs are currently running in the queue.";
			szQuickLinkMsg = "Job Queue";
			szQuickLinkUrl = "javascript:openPopup('/administration/jobqueue/index.php')";
		}else{	// everything is setup correctly and no errors or warnings
			szOK = cfsCfgMaster.MSG_READY;
			// Any one of the three dashboard conditions selects the dashboard link; otherwise Unix
			// gets the web monitor and other platforms get manual site analysis.
			if((cfsCfgMaster.productInfo.hasStandaloneDashboard() && array.getInstance().isSolitary())
				|| (cfsCfgMaster.productInfo.hasArrayDashboard() && array.getInstance().isPrimary())
				|| (cfsCfgMaster.productInfo.hasDashboard())){
				szQuickLinkMsg = "Dashboard";
				szQuickLinkUrl = "javascript:openPopupDashboard('/reports/dashboard/index.php')";
			}else if(cfsCfgMaster.productInfo.isUnix()){
				szQuickLinkMsg = "Web Monitor";
				szQuickLinkUrl = "/reports/webmonitor/index.php";
			}else{
				szQuickLinkMsg = "Manual Site Analysis";
				szQuickLinkUrl = "/reports/manual/report.php?uid=9";
			}
		}
		
		try {
			// An unknown session id falls back to a new session object for that id, whose
			// authenticated user is then looked up.
			jettySessionData sess	= jettySessionManager.getInstance().getSession(szSessionId);
			if (sess == null) sess	= new jettySessionData(szSessionId);
			// Operator accounts get the quick link replaced: contact the administrator when an
			// error message exists, and otherwise manual site analysis, even if a warning is set.
			if (AccountManager.getInstance().getAccount(sess.authUserGet()).isOperator()==true) {
				if (statusessage.equals("")==false) {
					szQuickLinkMsg	= "Please contact your Administrator to solve this issue";
					szQuickLinkUrl	= "mailto:" + array.getInstance().cfgGet().getMailTo();
				} else {
					szQuickLinkMsg	= "Manual Site Analysis";
					szQuickLinkUrl	= "/reports/manual/report.php?uid=9";
				}
			}
			// Example: server name web1 on a primary gives "\"web1\"  Primary System Status", with
			// the name in quotes followed by two spaces.
			status.put("server", "\"" + szServer + "\"  " + szSystem + " System Status");
			// Each message key is added only when its text is non-empty; the quick link keys below
			// are added only on the primary.
			if (szOK.equals("")==false) status.put("cfg_ok", szOK);
			if (szWarning.equals("")==false) status.put("cfg_warning", szWarning);
			if (statusessage.equals("")==false) status.put("cfg_error", statusessage);
			if (array.getInstance().isPrimary() && szQuickLinkMsg.equals("")==false) status.put("quicklink_msg", szQuickLinkMsg);
			if (array.getInstance().isPrimary() && szQuickLinkUrl.equals("")==false) status.put("quicklink_url", szQuickLinkUrl);
			if(szWhatsThis.equals("")==false) status.put("whatsThis", szWhatsThis);
			// Each non-primary array member is added under its unique name. Status 0 uses the
			// remote helper's map as is, status 1 becomes a warning with the local description,
			// and any other status becomes an error.
			if(array.getInstance().hasSecondaries()){//Add the status of all secondaries
				JSONObject secondaries		= new JSONObject();
				RemoteStatusHelper helperRss= new RemoteStatusHelper();
				for (arrayData data : array.getInstance().arraysSortedGet()) {
					if (!data.isPrimary()) {
						Map<String, Object> hmSecondary	= new HashMap<String, Object>();
						if (data.statusGet()==0) {
							secondaries.put(data.uniqueNameGet(), helperRss.getStatus(data.uniqueNameGet()));
						} else if (data.statusGet()==1) {
							Map<String, Object> mapX = helperRss.getStatus(data.uniqueNameGet());
							hmSecondary.put("isWarning",true);
							hmSecondary.put("statusMessage",data.statusDescriptionGet());
							// With an array dashboard, a warning whose remote statusMessage
							// mentions logfile or logs (case-insensitive) is shown as ready; e.g.
							// "No Logs received" lowercases to contain "logs", giving isWarning
							// false.
							if (cfsCfgMaster.productInfo.hasArrayDashboard() && (((String)mapX.get("statusMessage")).toLowerCase().contains("logfile") || ((String)mapX.get("statusMessage")).toLowerCase().contains("logs") )) {
								hmSecondary.put("statusMessage","This server is ready");
								hmSecondary.put("isWarning",false);

							}
							secondaries.put(data.uniqueNameGet(), hmSecondary);
						} else {
							hmSecondary.put("isError",true);
							hmSecondary.put("statusMessage",data.statusDescriptionGet());
							secondaries.put(data.uniqueNameGet(), hmSecondary);
						}
					}
				}
				status.put("remote_stati",secondaries);
			}			
			
		} catch (JSONException jsone) {
			if (logging.getInstance().perrReady()) logging.getInstance().perr(CURRENT_CLASS_NAME,"getSystemStatus","ERROR: Unexpected problem reading system status:: " + jsone);
		}
		return status.toString();
	}
	
	//Profiling Methods
	/** Returns current profiling level.
	 * 
	 * @return value for profiling level
	 */
	public static final int getProfiling() {
		// Medium is tested first, so when both levels report ready the result is 2.
		int level	= 0;
		if (logging.getInstance().pmedReady()) level	= 2;
		else if (logging.getInstance().pminReady()) level	= 1;
		return level;
	}
	
	/** Sets profiling level.
	 * 
	 * @param params HashMap containing parameters for the profiler level 0-off 1-minimum resolution profiler 2-medium resolution profiler
	 */
	public final void setProfiling(HashMap<String, String> params) {
		try {
			// The Profiling parameter is parsed with 0 as the fallback argument. Any value above 0
			// registers the profiler file, but only 1 and 2 select a resolution; a value such as 3
			// starts the profiler without setting either one.
			int nProfiler	= NumberUtil.parseInt(0, params.get("Profiling"));	
			utilProductPaths.getLogDirectory();
			//Turn profiling on
			if (nProfiler > 0) {
				//Turn the profiling to the specific categories
				logging.getInstance().addProfiler(cfg.profilerFilenameGet());
				if (nProfiler == 1) logging.getInstance().setProfilerMinimum();
				else if (nProfiler == 2) logging.getInstance().setProfilerMedium();
				this.cfg.startProfiler();
				if (cfg.isCollectorEnabled()) {
					cfg.setCollectorProfiling(nProfiler);
				}
				if(cfsCfgMaster.productInfo.isUnix()){
					SnifferFifo.powerOn(nProfiler);
				}
			} else {
				// Disabling resets the logger's profiler, zeroes the collector level and stops its
				// monitor, and powers off the sniffer on Unix.
				logging.getInstance().resetProfiler();
				if (cfg.isCollectorEnabled()) {
					cfg.setCollectorProfiling(0);
					cfg.monitor.stop();
				}
				if(cfsCfgMaster.productInfo.isUnix()){
					SnifferFifo.powerOff();
				}
			}
			//Profile this if set above
			array.getInstance().dataGet().profile();
			//Execute monitor job
			if (cfg.isCollectorEnabled() && nProfiler>0) cfg.monitor.execute();
			// The level is recorded last, so an exception earlier leaves the stored level
			// unchanged; the exception is only logged.
			this.cfg.setProfilingLevel(nProfiler);
		} catch (Exception e) {
			if (logging.getInstance().perrReady()) logging.getInstance().perr(CURRENT_CLASS_NAME,"setProfiling","ERROR:Profiling was not set or reset properly.");
			if (logging.getInstance().perrReady()) logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME,"setProfiling",e);
		}
	}
	
	/** Archives and uploads the profiling logs.
	 */
	public final void sendProfiling() {
		// Collects up to four log files; each is added only if it exists at call time.
		ArrayList<String> files	= new ArrayList<String>();
		
		//Add the profiler log
		if (FileUtil.exists(cfg.profilerFilenameGet())) files.add(cfg.profilerFilenameGet());
		//Add the eventlog.html log
		if (FileUtil.exists(utilProductPaths.createLogPath("eventlog.html"))) files.add(utilProductPaths.createLogPath("eventlog.html"));
		//Add the service.log log
		if (FileUtil.exists(utilProductPaths.createLogPath("service.log"))) files.add(utilProductPaths.createLogPath("service.log"));
		//Add the snifferprofile.txt
		if (FileUtil.exists(utilProductPaths.createLogPath("snifferprofile.txt"))) files.add(utilProductPaths.createLogPath("snifferprofile.txt"));
		try {
			//Check to see if there are files to archive
			if (files.isEmpty()) {
				// With nothing to send, "EMPTY" is stored so that retrieveUrl returns it as the
				// URL.
				storeUrl("EMPTY");
			} else {
				//Archive the logs
				String szTargetFilename	= utilProductPaths.createLogPath("profiler.zip");
				ZipArchiver zip	= new ZipArchiver();
				zip.setOutputPath(szTargetFilename);
				zip.addFiles(files);
				zip.create();
				//Upload the logs
				ProfilerUploader pu	= new ProfilerUploader(cfg.getUploadServer());
				pu.setFilePath(szTargetFilename);
				// The URL is stored before the upload thread starts, and this method does not wait
				// for the upload, so retrieveUrl can return the URL while the upload is still
				// running.
				storeUrl(pu.getUrl());
				new Thread(pu).start();
			}
		} catch (Exception e) {
			if (logging.getInstance().perrReady()) logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "sendProfiling", e);
		}
	}
	
	/** Returns currently cached URL for uploaded profiler logs
	 * 
	 * @return string containing last profiling log URL
	 */
	public final String retrieveUrl() {
		// Returned when profiler.xml is missing or unreadable; a file without the profiler.url
		// property yields the fallback text given to getProperty.
		String szUrl	= "Sorry, but an error was encountered";
		try {
			FileInputStream fis	= new FileInputStream(utilProductPaths.createMyFilesPath("profiler.xml"));
			Properties props	= new Properties();
			try {
				props.loadFromXML(fis);
			} finally {
				// Closing in finally releases the file even when the XML fails to load.
				fis.close();
			}
			szUrl	= props.getProperty("profiler.url", "Sorry, but an error was encounter");
		} catch (Exception e) {
			if (logging.getInstance().perrReady()) logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "retrieveUrl", e);
		}
		return szUrl;
	}
	
	/** Caches profiler logs URL.
	 * 
	 * @param szUrl URL where profiling logs are located.
	 */
	private final void storeUrl(String szUrl) {
		try {
			// Overwrites profiler.xml with a single property; a failure is only logged, so
			// retrieveUrl may keep returning the previously stored URL.
			Properties props	= new Properties();
			props.setProperty("profiler.url", szUrl);
			FileOutputStream fos	= new FileOutputStream(utilProductPaths.createMyFilesPath("profiler.xml"));
			try {
				props.storeToXML(fos, "");
			} finally {
				fos.close();
			}
		} catch (Exception e) {
			if (logging.getInstance().perrReady()) logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "storeUrl", e);
		}
	}
	
	public final String getAboutPage() {
		JSONObject jobj = new JSONObject();
		try {
			jobj.put("product",cfsCfgMaster.productInfo.getProductName());
			// Version and build are joined with " b"; e.g. version X and build Y give "X bY".
			jobj.put("version",cfsCfgMaster.productInfo.getVersion() + " b" + cfsCfgMaster.productInfo.getBuild());
			jobj.put("releaseDate",cfsCfgMaster.productInfo.getReleaseDate());
			jobj.put("copyright",CopyrightText.getCopyrightText());
		} catch (JSONException jsone) {
			if (logging.getInstance().perrReady()) logging.getInstance().perr(CURRENT_CLASS_NAME,"getServerInformation","ERROR: Unexpected problem obtaining system information:: " + jsone);
		}
		return jobj.toString();
	}
	
	/**
	 * Get the product manual link dynamically
	 * @return the link to the product manual for the current version running
	 */
	public String getProductManualLink(){
		// Fills {0} with the lowercased product name, {1} with the manual version and {2} with the
		// lowercased product name plus edition. The initial array values are all overwritten
		// before use. If the versioned link fails UrlValidator, the default pattern, which has no
		// {1} segment, is formatted with the same arguments.
		final String methodname = "getProductManualLink";
		final String PATTERN_PDF_LINK="http://downloads.vendor.example/release/{0}/manuals/v{1}/{2}Manual.pdf";
		final String DEFAULT_PDF_LINK="http://downloads.vendor.example/release/{0}/manuals/{2}Manual.pdf";
		String szUrl;
		Object[] arrArgs={"cyfin","770","cyfinReporter"};
		arrArgs[0]=cfsCfgMaster.productInfo.getProductName().toLowerCase();
		arrArgs[1]=cfsCfgMaster.productInfo.getManualVersion();
		arrArgs[2]=cfsCfgMaster.productInfo.getProductName().toLowerCase() + cfsCfgMaster.productInfo.getEdition();
		szUrl = utilProperties.format(PATTERN_PDF_LINK, arrArgs);
		if (!UrlValidator.isValid(szUrl)) {
			//Remove version part of string from link
			szUrl = utilProperties.format(DEFAULT_PDF_LINK, arrArgs);
		}
		
		return szUrl;
	}
		
	/** Executes query in JDBC Database
	 * 
	 * @param szQuery string to be executed in database
	 * @return HTML with result of query
	 */
	public final String executeQuery(String szQuery) {
		// Treats the input as form-encoded pairs: the first key equal to q, ignoring case,
		// supplies the decoded query. Without such a key the whole string is executed as given,
		// and an empty string executes nothing, so formatResults receives null. If no pool named
		// testdb exists, the method returns null. Any Throwable is returned as "ERROR: " plus its
		// text.
		QueryExecutor pool			= null;
		ResultSet rsRs				= null;
		String szHtml				= null;
		
		if (logging.getInstance().pdebugReady()) logging.getInstance().pdebug("jalHelp","executeQuery","Class(" + this.getClass().getName() + "), method(" + ConnectionStatus.methodName() + ")");
		try {
			//Get the query data pool
			pool	= QueryExecutor.getPool("testdb");
			if (pool!=null) {
				//Get the query
				szQuery	= szQuery.replace("\r\n","\n");
				//Execute query
				if (szQuery.equals("")==false) {
					//Split values by additional parameters
					String[] szParams	= szQuery.split("&");
					if (logging.getInstance().pdebugReady()) logging.getInstance().pdebug("jalHelp","executeQuery","Found (" + szParams.length + ") form pairs.");
					for (int i=0; i<szParams.length;i++) {
						// A limit of 2 keeps later '=' signs in the value, e.g. "q=a=b" splits
						// into "q" and "a=b".
						String[] szParams2	= szParams[i].split("=",2);
						if (logging.getInstance().pdebugReady()) logging.getInstance().pdebug("jalHelp","executeQuery","params1 (" + szParams2[0] + "), params2(" + ((szParams2.length>1)?szParams2[1]:null) + ")");
						if (szParams2[0]!=null && szParams2[0].equalsIgnoreCase("q")) {
							szQuery	= (szParams2.length>1 && szParams2[1]!=null)?StringUtil.decode(szParams2[1]):"";
							break;
						}
					}
					//Execute the query
					rsRs	= pool.executeQuery(szQuery);
				}
				szHtml	= pool.formatResults(rsRs);
			}
		} catch (Throwable t) {
			szHtml	= "ERROR: " + t;
		}
		return szHtml;
	}
	
	/** Executes query in JDBC Database
	 * 
	 * @param szQuery string to be executed in database
	 * @return HTML with result of query
	 */
	public final String executeSQLQuery(String szQuery) {
		StringBuffer sbMessage  = new StringBuffer();
		StringBuffer sbResult	= new StringBuffer();
		// Line endings are normalized and a trailing semicolon is removed before
		// StringUtil.getToken picks the statement type.
		szQuery					= szQuery.replace("\r\n","\n");
		//Fix query statement if needed
		if (szQuery.endsWith(";")) szQuery	= szQuery.substring(0,szQuery.length()-1);
		String szQueryType	= StringUtil.getToken(szQuery," ",1);
		if (szQueryType==null) szQueryType	= "";
		//Get connection from the default database configuration
		DatabaseConnection dc	= null;
		try {
			dc	= DbManager.getInstance().getDefaultConfig().getConnection();
			// Only select, create, drop, insert, update and delete are handled; any other type
			// leaves both buffers empty, and the method returns "".
			if (szQueryType.equalsIgnoreCase("select")) {
				ArrayList<dbRecord> arrRecords= dc.query(szQuery);
				if (arrRecords.isEmpty()==false) {
					sbResult.delete(0,sbResult.length());
					//Start the table
					ArrayList<String> arrHeader	= ((dbRecord)arrRecords.get(0)).getColumnNames();
					// A single column, or a first column named "1", gives a borderless table
					// without header or counter column.
					if(arrHeader.size() <= 1 || ((String)arrHeader.get(0)).equals("1")) {
						sbResult.append("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0>");
					} else {
						sbResult.append("<TABLE BORDER=1 CELLSPACING=0 CELLPADDING=0>");
						//Add the header
						sbResult.append("<TR CLASS=body1>");
						//Add columns
						sbResult.append("<TD><B>").append("COUNTER").append("</B></TD>");
						for (String column:arrHeader) {
							sbResult.append("<TD><B>").append(StringUtil.escapeHtml(column)).append("</B></TD>");
						}
						sbResult.append("</TR>");
					}
					//Add Rows
					int nBuffer=0;
					for (dbRecord drRecord:arrRecords) {
						sbResult.append("<TR CLASS=body1>");
						// The counter increments only in header mode, so the 5000-row cap below
						// applies only there; borderless tables list every record.
						if (arrHeader.size() > 1 && !((String)arrHeader.get(0)).equals("1")) sbResult.append("<TD>").append(++nBuffer).append("</TD>");
						for (String column:arrHeader) {
							// A column with no value is shown as "ERROR", and every cell is
							// HTML-escaped.
							sbResult.append("<TD>").append(StringUtil.escapeHtml(String.valueOf(drRecord.getValue(column,(Object)"ERROR")))).append("</TD>");
						}
						sbResult.append("</TR>");
						if(nBuffer == 5000) {
							break;
						}
					}
					//Finish the table
					sbResult.append("</TABLE>");
				} else {
					sbMessage.append("No data found");
				}
			} else if (szQueryType.equalsIgnoreCase("create") || szQueryType.equalsIgnoreCase("drop")) {
				dc.execute(szQuery);
				sbMessage.append("Successful");
			} else if (szQueryType.equalsIgnoreCase("insert") || szQueryType.equalsIgnoreCase("update") || szQueryType.equalsIgnoreCase("delete")) {
				// An update count of zero, such as a delete matching no rows, is reported as
				// "Failed".
				if (dc.executeUpdate(szQuery)>0) {
					sbMessage.append("Successful");
				} else {
					sbMessage.append("Failed");
				}
			}
		} catch (SQLException se) {
			if (logging.getInstance().perrReady()) logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME,"executeSQLQuery",se);
			sbMessage.append(se.toString());
		} catch (Exception e) {
			if (logging.getInstance().perrReady()) logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME,"executeSQLQuery",e);
			sbMessage.append(e.toString());
		} finally {
			// The connection is closed in finally whether the statement succeeded or threw.
			if (dc!=null) dc.close();
		}
		//Return data
		if (sbResult.length()==0) {
			return sbMessage.toString();
		} else {
			return sbResult.toString();
		}
	}
	
	/** Executes an XML script
	 * 
	 * @param szScript string containing XML script to be executed
	 * @return result of the script execution
	 */
	public final String executeXMLScript(String szScript) {
		String szResult	= "";
		if (logging.getInstance().pdebugReady()) logging.getInstance().pdebug("jalHelp","putData","Class(" + this.getClass().getName() + "), method(" + ConnectionStatus.methodName() + ")");
		try {
			// The script is parsed by JsonParser with this object's configuration, and the
			// parser's result text is returned; any Throwable becomes "ERRORL " plus its text.
			StringReader sr	= new StringReader(szScript.replace("\r\n","\n"));
			JsonParser parser	= new JsonParser(sr);
			parser.setConfig(this.cfg);
			parser.parse();
			szResult	= parser.getResult();
		} catch (Throwable e) {
			szResult	= "ERRORL " + e;
		}
		return szResult;
	}
	
	/** Executes shell script in the system.
	 * 
	 * @param szScript string containing script to be executed
	 * @return result of the script execution
	 */
	public final String executeShellScript(String szScript) {
		String szResult	= "";
		try {
			// Runs only on Unix, and other platforms get "". The script is written to temp.sh
			// under the database path, overwriting the previous one, with a /bin/sh line
			// prepended, then run by /bin/sh.
			if(cfsCfgMaster.productInfo.isUnix()){
				File fileIn	= new File(utilProductPaths.createDbPath("temp.sh"));
				FileOutputStream fosStream	= new FileOutputStream(fileIn);
				PrintWriter pwWrite	= new PrintWriter(fosStream,true);
				pwWrite.println("#!/bin/sh");
				pwWrite.println(szScript.replace("\r\n","\n"));
				pwWrite.close();
				ProcessBuilder pb = new ProcessBuilder("/bin/sh", fileIn.getAbsolutePath());
				// Merging stderr into stdout makes error output appear in the returned text in the
				// order it was produced.
				pb.redirectErrorStream(true);
				Process p = pb.start();
				InputStreamReader isrReader	= new InputStreamReader(p.getInputStream());
				BufferedReader brReader	= new BufferedReader(isrReader);
				String szLine;
				// Reads until end of stream, appending a newline per line; the exit code is not
				// read, and an IOException appends its text to the output collected so far.
				while ((szLine = brReader.readLine())!=null) {
					szResult	+= szLine + "\n";
				}
				brReader.close();
			}
		} catch (IOException ioe) {
			szResult	+= "ERRORL " + ioe;
		}
		return szResult;
	}
	
	public String getControllistCache() { return DbHelper.getCacheString(); }
	public String getGzipCache() { return FileReaderBase.getCache().toString(); }
	
	public String getDefaultWarPath() { return utilProductPaths.getXmlWebDirectory(); }
	
	public String getDefaultXMLScript() {
		List<Object> arrParameters = new ArrayList<Object>();
		String szScript					= "";
		
		// Builds a setLocation command for jobQueueLocation, loaded by name, with the current
		// location and 0 as arguments; any failure returns the Throwable's text instead.
		arrParameters.add(LocationConfig.getLocation());
		arrParameters.add(0);
		
		try {
			szScript				= XmlCommandBuilder.buildXmlCommand(Class.forName("wc.utils.jobqueue.jobQueueLocation"), "setLocation", arrParameters);
		} catch(Throwable t) {
			szScript				= t.toString();
		}
		
		return szScript;
	}
	
	public final String getWarfileListing(String szWarPath) {
		final String m_szMethodName	= "setWarPath";
		StringBuffer sbResult	= new StringBuffer();
		//Validate parameter
		if (szWarPath==null || szWarPath.trim().equals("")) sbResult.append("Please Enter Filename");
		else {
			File fTemp	= new File(szWarPath);
			//Check to see if war file exists
			if (!fTemp.exists()) sbResult.append("File Not Found");
			else {//read the war file
				try {
					warFileHandler whHandle	= new warFileHandler(szWarPath);
					sbResult.append("<PRE style=\"font-size:10px;\">\n");
					sbResult.append(whHandle.dumpListing());
					sbResult.append("</PRE>\n");
				} catch(IOException ioe) {
					sbResult.append(ioe.getMessage());
					if (logging.getInstance().perrReady()) logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, m_szMethodName, ioe);
				}
			}
		}
		return sbResult.toString();
	}
	
	
	
	public final String getLoggingInfo() {
		JSONObject loggingInfo	= new JSONObject();
		try
		{
			// Unix reports the remote web total, while other platforms report local web and
			// protocol totals. Each count is converted with "ERROR" as the fallback text, and keys
			// keep their trailing colon.
			if (cfsCfgMaster.productInfo.isUnix())
			{
				loggingInfo.put("Remote Web:", NumberUtil.toStringOr("ERROR", logging.getInstance().totalRemoteWebGet()));
			}
			else
			{
				loggingInfo.put("Local Web:", NumberUtil.toStringOr("ERROR", logging.getInstance().totalLocalWebGet()));
				loggingInfo.put("Local Protocol:", NumberUtil.toStringOr("ERROR", logging.getInstance().totalLocalProtocolGet()));
			}
		}
		catch (Exception e)
		{

		}
		// Any exception is silently ignored, so the entries added before it are returned, possibly
		// "{}".
		return loggingInfo.toString();
	}
}
