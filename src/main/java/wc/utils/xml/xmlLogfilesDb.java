/*
 * Describes a log source whose entries are chunks in a database instead of files on disk. The
 * constructor stores the connection settings and calls initDb, which picks a database engine from
 * typeOfProxy; dbEngineGet builds one lazily when none exists. updateLogfilesInformation pushes
 * known record timeframes into the engine and reads back the engine's daily chunks as file names.
 * It then classifies each chunk against the shared logfiles map under lock, before syncData and
 * putConfiguredData run. toXml writes the settings back out as XML set elements.
 */
package wc.utils.xml;

import java.text.SimpleDateFormat;
import unnamed.StringUtil;
import unnamed.NumberUtil;
import unnamed.JobRunData;
import unnamed.ProxyTypes;
import unnamed.DataRecord;
import unnamed.SqlLogDatabase;
import unnamed.AbstractLogDatabase;
import unnamed.LogDataSource;
import unnamed.PostgresDbInterface;
import unnamed.MsdeDbInterface;
import unnamed.GenericDbInterface;
import unnamed.TextFileLogParser;
import unnamed.IisTextLogParser;
import unnamed.MsdeLogParser;
import unnamed.MsdeIisLogParser;
import unnamed.PostgresLogParser;
import unnamed.SqlLogParser;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;

public class xmlLogfilesDb extends xmlLogfiles {
	private final static String CURRENT_CLASS_NAME = "xmlLogfilesDb";

	/* EXTRA DOMXML VARIABLES SPECIFIC TO DATABASE LOGFILES */
	private String port = null;    /* default unknown */
	private String dbName = null;     /* name of the database */
	private String dbUsername = null;
	private String dbPassword = null;
	private String queryFile = null;
	/**
	 * Gains every chunk name the engine returns during updateLogfilesInformation; this class never
	 * removes entries from it.
	 */
	private java.util.HashSet<String> checkedLogs = new java.util.HashSet<String>();

	/**
	* Blank constructor
	*/
	public xmlLogfilesDb(){
		super();
	}

	/**
	* Constructor
	* @param myCfg		the configuration
	* @param prfx       prefix of file
	* @param myPath     path to logfiles
	* @param myPort     the port of the database
	* @param dbnm       the name of the database
	* @param myUsername username to use to connect to database
	* @param myPassword password to use to connect to database
	* @param idxNumber	index of dateFormat to use for testing file names
	*/
	public xmlLogfilesDb(
		cfsCfgMaster myCfg,
		String prfx,
		String myPath,
		String myPort,
		String dbnm,
		String myUsername,
		String myPassword,
		int idxNumber) {
		// initDb runs at the end of this constructor, so the engine is chosen from whatever
		// typeOfProxy holds once super returns.
		super(myCfg, prfx, myPath, "", idxNumber);
		this.port = myPort;
		this.dbName = dbnm;
		this.dbUsername = myUsername;
		this.dbPassword = myPassword;
		if ( logging.getInstance().pdebugReady() ){
			logging.getInstance().pdebug(
				CURRENT_CLASS_NAME,
				"constructor",
				"Setting up database connection to (" + myPath + ")"
			);
		}

		this.initDb();
	}

	/*
	* Create the appropriate logfile parser for a proxy server
	*/
	@Override
	public void setLogfileParser() {
		// The ProxyTypes checks are tried in order and the first match picks the parser. A null
		// type leaves lf unchanged. An unmatched type also leaves lf unchanged, and typeOfProxy is
		// rewritten to an UNKNOWN Proxy(...) text so the error and debug lines show it.
		if (this.typeOfProxy == null) {
			if ( logging.getInstance().perrReady() ){
				logging.getInstance().perr( CURRENT_CLASS_NAME, "setLogfileParser", "ERROR:typeOfProxy is UNKNOWN!");
			}
		} else if(ProxyTypes.isTextFile(this.typeOfProxy)){
			this.lf = new TextFileLogParser(this.cfg,this.logfileDateFormatIndex);
		} else if(ProxyTypes.isIis(this.typeOfProxy)){
			this.lf = new IisTextLogParser(this.cfg,this.logfileDateFormatIndex);
		} else if(ProxyTypes.isMsde(this.typeOfProxy)){
			this.lf = new MsdeLogParser(this.cfg,this.logfileDateFormatIndex);
		} else if(ProxyTypes.isMsdeIis(this.typeOfProxy)){
			this.lf = new MsdeIisLogParser(this.cfg,this.logfileDateFormatIndex);
		} else if(ProxyTypes.isPostgres(this.typeOfProxy)){
			// Postgres and SQL-log parsers get -1 in place of logfileDateFormatIndex.
			this.lf = new PostgresLogParser(this.cfg,-1);
		} else if(ProxyTypes.isSqlLog(this.typeOfProxy)){
			this.lf = new SqlLogParser(this.cfg,-1);
		} else {
			this.typeOfProxy = "UNKNOWN Proxy(" + this.typeOfProxy + ")";
			if ( logging.getInstance().perrReady() ){
				logging.getInstance().perr( CURRENT_CLASS_NAME, "setLogfileParser", "ERROR:" + this.typeOfProxy);
			}
		}
		if ( logging.getInstance().pdebugReady() ){
			logging.getInstance().pdebug( CURRENT_CLASS_NAME, "setLogfileParser", "AFTER TOKENS, TYPE OF PROXY IS (" + this.typeOfProxy + ")");
		}
	}

	/**
	 * Whether the database engine has any entries.
	 */
	@Override
	public boolean anyFiles(){
		// Goes through dbEngineGet, so the engine is built first if it does not exist yet.
		return this.dbEngineGet().hasEntries();
	}


	/**
	* Update all the file information we know about concerning this proxy.
 	* @param job the JobRunData record to keep track of progress
	*/
	@Override
	public void updateLogfilesInformation(JobRunData job) {
		this.firstStartTime = Long.MAX_VALUE;
		this.lastStopTime = 0;

		// When XML_FILE is null the whole update is skipped, job progress included.
		if (this.XML_FILE != null) {
			try {
				if (job != null) {
					job.begin();
					job.setStatusMessage("Getting file listing for " + this.path);
					job.setProgress(5);
				} else {
					String subAction = "Updating logfiles information";
				}
				// Each non-skipped record is sent to the engine as chunk info. It carries its file
				// name without directory, for example /logs/a/chunk1 becomes chunk1 with a slash
				// separator. Its start and stop times are shifted by the configured time offset
				// and formatted as yyyy-MM-dd HH:mm:ss, and its recorded size is parsed with -1 as
				// the fallback.
				for (DataRecord newRecord : logfiles.values()) {
					java.text.Format longPrint = null;
					longPrint = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.ENGLISH);

					if (!newRecord.isSkipped()) {
						String fullFileName = newRecord.getFilename();
						int lastOccur = fullFileName.lastIndexOf(wc.utils.utilProductPaths.getFileSeparator());
						String filename = fullFileName;
						if (lastOccur != -1) {
							filename = fullFileName.substring(lastOccur + 1);
						}
						((AbstractLogDatabase) this.dbEngineGet()).addChunkInfo(
							filename,
							longPrint.format(Long.valueOf(newRecord.getStartTime() - this.cfg.getTimeOffset())),
							longPrint.format(Long.valueOf(newRecord.getStopTime() - this.cfg.getTimeOffset())),
							NumberUtil.parseOrDefault(-1, "" + newRecord.getRecordedSize())
						);
					}
				}//next sub rec
				java.util.List dbFileList = new java.util.ArrayList();
				dbFileList = ((AbstractLogDatabase) this.dbEngineGet()).getDailyDbChunksAsFilenames(job);

				if (logging.getInstance().pminReady() ){
					logging.getInstance().pmin(CURRENT_CLASS_NAME, "updateLogfilesInformation", "Database (" + this.path + ") has (" + dbFileList.size() + ") entries.");
				}
				if (job != null) {
					job.setStatusMessage("Retrieved file listing");
					job.setProgress(40);
				}
				// Path plus one separator when it lacks a trailing one; each chunk name is
				// appended to it to form the key used in logfiles.
				StringBuffer logpath = new StringBuffer();
				logpath.append(this.path);
				if ( ! StringUtil.endsWithSeparator(this.path) ){
					logpath.append(wc.utils.utilProductPaths.getFileSeparator());
				}
				double perc = 40;
				int counter = 0;
				for (String loopFile : (java.util.List<String>)dbFileList) {
					this.checkedLogs.add(loopFile);
					StringBuffer fullName = new StringBuffer();
					fullName.append(logpath);
					fullName.append(loopFile);
					if (job != null) {
						if (job.isCancelled() ) {
							if ( logging.getInstance().pminReady() ){
								logging.getInstance().pmin(CURRENT_CLASS_NAME, "updateLogfilesInformation", "Job cancelled, exit 1");
							}
							// Cancelling stops the scan at the current entry, yet execution still
							// reaches syncData and putConfiguredData below; only the later
							// progress updates are skipped.
							job.setProgress(100);
							break;
						} else {
							job.setStatusMessage("Checking " + fullName.toString());
							// Maps the position onto 40 to 55 with integer division before the
							// cast: with 30 chunks, counter 10 gives 40 + 150/30 = 45. counter
							// only advances when a job is given.
							perc = 40 + (double) ((counter++ *15) / dbFileList.size());
							job.setProgress((int) perc);
						}
					}
					StringBuffer statusStr = new StringBuffer();
					if (this.isValidPrefix(loopFile)) {
						// lock guards each read and write of logfiles and is released again before
						// any engine call.
						lock.acquireUninterruptibly();
						DataRecord sub = logfiles.get(fullName.toString());
						lock.release();
						// When the full path misses, a temporary DataRecord is built only to get
						// its key and the map is queried again under that key. If that also
						// misses, sub stays null and the new-record branch below runs.
						if (sub == null) {
							sub = new DataRecord(fullName.toString(), this.prefix, this.lf);
							/**
							* Do a safe lookup
							*/
							lock.acquireUninterruptibly();
							sub = logfiles.get(sub.getKey());
							lock.release();
						}
						if (sub != null) {
							// A size differing from the recorded one outranks every other state.
							// With equal sizes, tampered and bad records are marked again as they
							// were. A record with a zero start or stop time is treated as new, and
							// any other record is unchanged.
							long fsz = this.dbEngine.getSize(loopFile);
							if ( sub.getRecordedSize() != fsz ) {
								statusStr.append("filesize!=recorded(").append(sub.getRecordedSize()).append("),current(").append(fsz).append(")");
								sub.markSizeChanged();
							} else {
								if (sub.isTampered()) {
									statusStr.append("no change recorded size, file already tampered");
									sub.markTampered();
								} else if (sub.isBad()) {
									statusStr.append("no change recorded size, file already bad");
									sub.markBad();
								} else {
									if (0 == sub.getStartTime() || 0 == sub.getStopTime()) {
										statusStr.append("timeframes not looked up-status new");
										sub.markNew();
									} else {
										statusStr.append("no change to file");
										sub.markUnchanged();
									}
								}//!tampered
							} //size unchanged for a database
						}//fileRec was found in internal logfiles hash
						else {
							// A chunk with no record gets a DataRecord tied to the engine,
							// carrying this source's uid, marked new and stored under the full
							// path.
							sub = new DataRecord(fullName.toString(), this.prefix, this.lf, this.dbEngine, false);
							sub.setUid(this.uid);
							sub.markNew();
							lock.acquireUninterruptibly();
							logfiles.put(fullName.toString(), sub);
							lock.release();
							statusStr.append("file is new and valid since last check");
						}//!new
					}//!validPrefix
					else {
						// Names that fail isValidPrefix are only logged; no record is created for
						// them.
						statusStr.append("file invalid prefix(").append(this.prefix).append(")");
					}
					if (logging.getInstance().pmedReady() ){
						logging.getInstance().pmed(CURRENT_CLASS_NAME, "updateLogfilesInformation", "File(" + fullName.toString() + ")" + statusStr.toString() );
					}
				}//next dbFile
				// syncData gets the complete chunk list even when the scan was cancelled part way.
				this.syncData(job, dbFileList);
				if (job != null && !job.isCancelled() ) {
					job.setProgress(95);
				}
				this.putConfiguredData();
				if (job != null && !job.isCancelled() ) {
					job.setProgress(100);
				}
			}//try
			catch (Throwable e) {
				// Any Throwable is logged and swallowed, so callers get no signal and job progress
				// stays wherever it stopped.
				if ( logging.getInstance().perrReady() ){
					logging.getInstance().perr(CURRENT_CLASS_NAME, "updateLogfilesInformation", e.toString());
				}
				if ( logging.getInstance().perrReady() ){
					logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "updateLogfilesInformation", e);
				}
			}
		}//xml file not null
	}

	/**
	 * Username and password are written only when they are non-null. Database, port and queryFile
	 * are written only for the IIS text, MSDE-IIS, Postgres and SQL-log parsers. For a
	 * SqlLogDatabase with no stored queryFile, the engine's current query is first copied into
	 * queryFile, so calling this changes the object. windowsDomainName and the date format index
	 * are appended without escaping.
	 */
	@Override
	public String toXml() {
		StringBuffer buf = new StringBuffer();
		buf.append("\t<new class=\"").append(this.getClass().getName()).append("\">\n");
		buf.append("\t\t<set typeOfProxy=\"").append(StringUtil.xmlEscape(this.typeOfProxy)).append("\" />\n");
		buf.append("\t\t<set path=\"").append(StringUtil.xmlEscape(this.path)).append("\" />\n");
		buf.append("\t\t<set prefix=\"").append(StringUtil.xmlEscape(this.prefix)).append("\" />\n");
		buf.append("\t\t<set alias=\"").append(StringUtil.xmlEscape(this.alias)).append("\" />\n");
		if ( this.dbUsername != null ){
			buf.append("\t\t<set dbusername=\"").append(StringUtil.xmlEscape(this.dbUsername)).append("\" />\n");
		}
		if ( this.dbPassword != null ){
			buf.append("\t\t<set dbpassword=\"").append(StringUtil.xmlEscape(this.dbPassword)).append("\" />\n");
		}
		if ( this.lf instanceof IisTextLogParser
			|| this.lf instanceof MsdeIisLogParser
			|| this.lf instanceof PostgresLogParser
			|| this.lf instanceof SqlLogParser
		   ) {
			buf.append("\t\t<set database=\"").append(StringUtil.xmlEscape(this.dbName)).append("\" />\n");
			buf.append("\t\t<set port=\"").append(StringUtil.xmlEscape(this.port)).append("\" />\n");
			if ( this.dbEngine instanceof SqlLogDatabase ) {
				if ( this.queryFile == null ){
					this.queryFile = ((SqlLogDatabase)this.dbEngine).getCurrentQuery();
				}
				if ( this.queryFile != null ){
					buf.append("\t\t<set queryFile=\"").append(StringUtil.xmlEscape(this.queryFile)).append("\" />\n");
				}
			}
		}
		buf.append("\t\t<set uid=\"").append(StringUtil.xmlEscape(this.uid)).append("\" />\n");
		buf.append("\t\t<set windowsDomainName=\"").append(this.windowsDomainName).append("\" />\n");
		buf.append("\t\t<set logfileDateFormatIndex=\"").append(this.logfileDateFormatIndex).append("\" />\n");
		buf.append("\t</new>\n");
		return buf.toString();
	}

	public void initDb() {
		// SQL-log and Postgres engines get the type lowercased with spaces removed, plus the
		// stored query file when one is set. Text-file and MSDE types get an MSDE engine on fixed
		// port 1433, with built-in fallback credentials when the username or password is null, and
		// port and dbName are not used. Any other type gets the generic engine.
		if ( ProxyTypes.isSqlLog(this.typeOfProxy) ){
			this.dbEngine = new SqlLogDatabase(
				this.path,
				this.port,
				this.dbName,
				this.dbUsername,
				this.dbPassword,
				this.typeOfProxy.toLowerCase().replace(" ","")
			);
			// queryFile only reaches the engine here, so a queryFileSet call made after the engine
			// exists has no effect until initDb runs again.
			if ( this.queryFile != null ){
				((SqlLogDatabase)this.dbEngine).selectQuery( this.queryFile );
			}
		} else if ( ProxyTypes.isPostgres(this.typeOfProxy) ){
			this.dbEngine = new PostgresDbInterface(
				this.path,
				this.port,
				this.dbName,
				this.dbUsername,
				this.dbPassword,
				this.typeOfProxy.toLowerCase().replace(" ","")
			);
			if ( this.queryFile != null ){
				((PostgresDbInterface)this.dbEngine).selectQueryFile( this.queryFile );
			}
		} else if (ProxyTypes.isTextFile(this.typeOfProxy)
			|| ProxyTypes.isMsde(this.typeOfProxy) ){
			this.dbEngine = new MsdeDbInterface(
				this.path,
				"1433",
				(this.dbUsername == null ? "logadmin" : this.dbUsername),
				(this.dbPassword == null ? "password" : this.dbPassword)
			);
		}
		else{
			this.dbEngine = new GenericDbInterface(
				this.path,
				this.port,
				this.dbName,
				this.dbUsername,
				this.dbPassword
			);
		}
	}

	/**
	* This logfile source is database backed.
	*/
	@Override
	public boolean isDb() {
		return true;
	}


	/**
	* Custom calls of xmlLogfilesDb maintain a dbEngine
	* @return returns the dbEngine LogDataSource.
	*/
	@Override
	public LogDataSource dbEngineGet() {
		// initDb runs only when no engine exists, so changing connection settings through the
		// setters afterwards does not rebuild an existing engine.
		if ( this.dbEngine == null ){
			this.initDb();
		}
		return this.dbEngine;
	}

	@Override
	public boolean isAnyCompressed(){
		return true;
	}


	/*********************************
	* Some of the properties unique to the DB xml logfile class
	*********************************/
	public final void portSet( String prty ){
		// These setters only store values; the engine reads them only when initDb next runs.
		this.port = prty;
	}
	public final void databaseSet( String prty ){
		this.dbName = prty;
	}
	public final void dbusernameSet( String prty ){
		this.dbUsername = prty;
	}
	public final void dbpasswordSet( String prty ){
		this.dbPassword = prty;
	}
	public final void queryFileSet( String prty ){
		this.queryFile = prty;
	}
	public final String portGet() {
		return this.port;
	}
	public final String databaseGet() {
		return this.dbName;
	}
	public final String dbusernameGet() {
		return this.dbUsername;
	}
	public final String dbpasswordGet() {
		return this.dbPassword;
	}
}
