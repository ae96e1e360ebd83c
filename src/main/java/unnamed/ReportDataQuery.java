package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

import wc.utils.jobqueue.jobQueue;
import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;
import wc.utils.utilProductPaths;
import wc.utils.utilProperties;
import wc.utils.utilReportTypes;
import wc.utils.war.warFileHandler;
import wc.utils.xml.xmlLogfiles;

/**
 * Reads report data from xml entries stored in war files, using a SAX parser. The high-level pass
 * parses "/high.xml" of each war file in the timeframe. The low-level pass parses the per-name xml
 * entries of each war file. Progress and results are kept in serverConfig.reportSettings and the
 * static state of ReportWriter.
 */
public class ReportDataQuery extends QueryMaster {

  /** for logging */
  private static final String LOG_SOURCE = "queryImportDataMaster";
  
  /** charset encoding name */
  private static final String CHARSET_NAME = "ISO-8859-1";

  /**
   * Static, so it is shared by all instances, and it is replaced at the start of every parse.
   */
  private static CharsetDecoder charsetDecoder = null;

  /**
   * warfile currently using for report information
   */
  public DataRecord currentWarFile = null;  

  /**
   * use when requesting no paging of results
   */
  public static final int NO_LIMIT = -1;
  
  /** how long between status updates */
  private static final long POLL_INTERVAL_MS = 250l;

  /** last update time in milliseconds */
  private static long lastUpdateTime = 0;
  
	/**
	 * current filename
	 */
  private String currentFilename = null;
  
	/**
	 * current warfile entry path
	 */
  private String currentEntryPath = null;

	/**
	 * xmlreader
	 */
  public XMLReader xmlReader = null;

	/**
	 * content handler
	 */
  public ImportDataContentHandler contentHandler = null;

	/**
	 * data handler
	 */
  public ImportDataStore dataHandler = null;

	/**
	 * error handler
	 */
  public ImportDataErrorHandler errorHandler = null;
  
	
  /**
	 * inputsource
	 */
  public InputSource inputSource = null;  

  /**
   * All parsing objects are created later, in getHighLevelData2.
   */
  public ReportDataQuery() {} 

  /** Used to get high-level report information.
   * @param parentJob ReportWriter.
   * @return Boolean.  True if it got the report info successfully.
  */
  @Override
  public boolean getHighLevelData2(ReportWriter parentJob){
  	// Returns true on completion, and false on cancellation or on any exception caught below.
  	boolean ret = true;
    String methodName = "getHighLevelData";
    String warFilename = "";
    String impactedIps = "";
    try{
			//set the parent
			highLevelRecord = parentJob;

      //start timing
			ReportWriter.jobMonitor.reset(serverConfig.reportSettings);
      ReportWriter.jobMonitor.updateElapsedTime();

      //kick off the right part, and tell user where we are
      pendingItems[0] = 
        utilReportTypes.getReportTypeInEnglish(
          serverConfig.reportSettings.getReportType());
      ReportWriter.jobMonitor.addReportEntry(serverConfig.reportSettings.identityFullName,
        serverConfig.reportSettings.getReportType(),
        serverConfig.reportSettings.getPercentComplete(),        
        10,
        pendingItems);
      ReportWriter.jobMonitor.setMessageIndex(
        11);

      //init it
      Vector xmlFiles = null;

      //if this is not a sample, the war files that possess import data 
      //are updated first, then the xml for the timeframe is processed
      if (!ReportWriter.jobMonitor.parent.isSampleReport()) {

        //find all war files that still need xml
        Vector dataToProcess = new Vector();
        // Logs with compressed parts are skipped when the running job blocks compressed reads.
        boolean allowCompressedRead =jobQueue.getInstance().getCurrentRunningData().isBackground()==false; 
        // The preference defaults to "true". When it is false, no war files are refreshed and only
        // xml already present for the timeframe is read.
        boolean checkForApplicableWarfiles = new Boolean(ConfigStore.getInstance().getValue("check.logfiles.reports", "true")).booleanValue();
        if (checkForApplicableWarfiles==false){
          if (logging.getInstance().pminReady()){
            logging.getInstance().pmin(
              LOG_SOURCE, 
              methodName, 
              "Logfile check disabled in preferences. Do NOT check logfile data."
            );
          }
        }else{
          //for each xml file
          xmlLogfiles [] xmlLogfileArray = serverConfig.xmgr.getXmlLogfiles();
          for (int i = 0; i < xmlLogfileArray.length; i++){
            //is this log compressed and we are not allowed to read logs
            if (xmlLogfileArray[i].isAnyCompressed() && !allowCompressedRead){
              continue;
            }//if
  
            //for each war file of each xml file
            for (DataRecord record : xmlLogfileArray[i].getLogsToReadIterator()) {
              dataToProcess.add(record);
            }//for
          }//for
         
        }//if
          
        if (!dataToProcess.isEmpty()){
          //this is needed to retrieve the start/stop times
          if (logging.getInstance().pminReady()){
            logging.getInstance().pmin(
              LOG_SOURCE, 
              methodName, 
              "Number of files to find start and stop times for (" + 
                dataToProcess.size() + ")");
          }//if
          
          // The refresh job is performed before the timeframe list is fetched, so xml it produces
          // can be part of that list.
          WarFileLoadJob updater = 
            new WarFileLoadJob(
              serverConfig,
              dataToProcess, 
              false);
          updater.setJobRequestData(
            ReportWriter.jobRequestData);
          updater.performJob();  

        }else if (logging.getInstance().pminReady()){
          logging.getInstance().pmin(
            LOG_SOURCE, 
            methodName, 
            "No new files to update!");
        }//if
        
        //get a list of files that you expect to have xml
        xmlFiles = 
          serverConfig.xmgr.getXmlForTimeframe(
            serverConfig.reportSettings.startMillis,
            serverConfig.reportSettings.endMillis,
            serverConfig.reportSettings.getIdentity()
          );
                                  
      }else{

        xmlFiles = createSampleFileList();
        
      }//if
      
      //
      //now process all the xml contained in the war file list
      //

      serverConfig.reportSettings.progressTotal = totalBytesForReport2(xmlFiles);

			//remember the report size
			setProfilerLimits(serverConfig.reportSettings.progressTotal);
      
			//create the xmlreader implementation
      xmlReader = XMLReaderFactory.createXMLReader();
      //do not resolve external entities
      try{
        // Both features are requested before any parse. A parser that rejects either one keeps its
        // default behaviour, and parsing still goes ahead.
        xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      }catch(SAXException featureException){
        //parser does not support these features
      }//try
			// The reader and both handlers are created once per high-level run, then reused for
			// every entry parsed here and in getLowLevelData2.
			contentHandler =  
        new ImportDataContentHandler(this);
      xmlReader.setContentHandler(contentHandler);      
			errorHandler = 
        new ImportDataErrorHandler();
      xmlReader.setErrorHandler(errorHandler);
   
			//for easy processing of current war file
      warFileHandler handler = null;

      //report time it takes for a task
      if (logging.getInstance().pminReady()){
    		logging.getInstance().pmin(
          LOG_SOURCE, 
          methodName, 
          "number of war files(" + xmlFiles.size() + ")");
      }

      //time this jobs processing time
      Stopwatch report = new Stopwatch();

      // Work continues only while isIdle() is true. Leaving the loop early is detected afterwards
      // through isBusyState().
      for (int i = 0; i < xmlFiles.size(); i++){
        //someone cancelled this?
        if (!ReportWriter.jobMonitor.isIdle()) break;

        //point to current
    	  currentWarFile = (DataRecord)xmlFiles.elementAt(i);

        // Sample reports read from the fixed samplereports/xml directory instead of the per-source
        // configuration path.
        if (!ReportWriter.jobMonitor.parent.isSampleReport()){
    	    warFilename = 
            utilProductPaths.createXmlCfgPath(
              currentWarFile.getUid(),
              serverConfig.getDataDirectory(),
              currentWarFile.getWarName());
        }else{
          warFilename = utilProductPaths.createDbPath("samplereports") + 
            utilProductPaths.getFileSeparator() + "xml" + utilProductPaths.getFileSeparator() + 
            currentWarFile.getWarName();
        }//if
        
        //does the xml file exist? the file must exist to continue
        if (!FileUtil.fileExists(warFilename)){
      		if (logging.getInstance().pminReady()){
      		  logging.getInstance().pmin(
              LOG_SOURCE, 
              methodName, 
              "WARNING:war file does not exist(" + warFilename + ")");
      		}//if

        }else{

          //continue with possibilities
      		try{

            //open the war file
            handler = new warFileHandler(warFilename);
            
      		  if (logging.getInstance().pminReady()){
      				logging.getInstance().pmin(
                LOG_SOURCE, 
                methodName, 
  							"war file(" + (i + 1) + ") of (" + 
                xmlFiles.size() + ") opened(" + 
                currentWarFile.getWarName() + ")");
            }//if

            //parse the single xml file only
        		parseSingleHandler(
              handler, 
              "/high.xml",
              NO_LIMIT);

            //close it
            handler.close();

      		  if (logging.getInstance().pminReady()){
      				logging.getInstance().pmin(
                LOG_SOURCE, 
                methodName, 
  							"war file(" + (i + 1) + ") of (" + xmlFiles.size() + ") closed(" + 
                currentWarFile.getWarName() + ")");
            }//if
            
        	}catch(IOException ioe){

        		//report error to file
        		if (logging.getInstance().perrReady())
        			logging.getInstance().perr(
                LOG_SOURCE, 
                methodName, 
  							"ERROR:1:bad warFilename(" + warFilename + ")");

        		//report error to file
        		if (logging.getInstance().perrReady())
        			logging.getInstance().perrStackTrace(
                LOG_SOURCE, 
                methodName, 
  							ioe);

            //this may simply not have that war file
            continue;

        	}catch(Exception e){

        		//report error to file
        		if (logging.getInstance().perrReady())
        			logging.getInstance().perr(
                LOG_SOURCE, 
                methodName, 
  							"ERROR:2:bad warFilename(" + warFilename + ")");

        		//report error to file
        		if (logging.getInstance().perrReady())
        			logging.getInstance().perrStackTrace(
                LOG_SOURCE, 
                methodName, 
  							e);

            //this may simply not have that war file
            continue;

        	}//try

          //we need to add war file bytes to let the user know we've actually done something
          serverConfig.reportSettings.progressDone += getWarFileBytes(warFilename);
  	      // High-level progress is measured in bytes. A war file adds its size only after it
  	      // parsed, so missing or failing files leave the percentage short of 100. For example,
  	      // 1,000,000 of 4,000,000 bytes done gives about 25.
  	      serverConfig.reportSettings.setPercentComplete((int)NumberUtil.percent(
          serverConfig.reportSettings.progressDone, 
          serverConfig.reportSettings.progressTotal));
          jobQueue.getInstance().getCurrentRunningData(
            ).setProgress(
              serverConfig.reportSettings.getPercentComplete());

         //progress is reset on the jobMonitor each time
  	        ReportWriter.jobMonitor.setProgressPercent(
              serverConfig.reportSettings.getPercentComplete());

      }//if

    }//for

		// A cancelled run returns false here before the status check, so a cancelled report never
		// gets "NO DATA".
		if (ReportWriter.jobMonitor.isBusyState()){
      ret = false;

      if (logging.getInstance().pdebugReady())
        logging.getInstance().pdebug(
          LOG_SOURCE, 
          methodName, 
          "This Report Was Cancelled");
      
      //return
      return ret;

    }//if

		if (logging.getInstance().pminReady()){
			logging.getInstance().pmin(
        LOG_SOURCE, 
        methodName, 
				xmlFiles.size() + " war files processed in " + report.elapsedTime()
      );
    }//if

		if (logging.getInstance().pminReady()){
			logging.getInstance().pmin(
        LOG_SOURCE,
        methodName,
        "number of ids found(" + serverConfig.reportSettings.processor.getIdCount()  + ")");
    }//if

    //update status
    ReportWriter.jobMonitor.setProgressPercent(
      99);
    ReportWriter.jobMonitor.updateElapsedTime();

    //how did this really turn out
    if (serverConfig.reportSettings.status.equals("OK") && 
      serverConfig.reportSettings.totalRecords <= 0){
      // Only an "OK" status is downgraded when no records were found; any other status is left as
      // set during parsing.
      serverConfig.reportSettings.status = "NO DATA";

    }//if
    
    //all done
  	return ret;

    }catch(Exception e){

      // Any unexpected exception ends the whole report with false. The logged warFilename is the
      // last one built, which is "" if the failure came before the loop.
      ErrorLog.logError(LOG_SOURCE, methodName, e);

  		if (logging.getInstance().perrReady())
  			logging.getInstance().perr(
          LOG_SOURCE, 
          methodName, 
  				"ERROR:warFilename(" + warFilename + ")");

  		if (logging.getInstance().perrReady())
  			logging.getInstance().perr(
          LOG_SOURCE, 
          methodName, 
  				"ERROR:" + e.toString());

  		if (logging.getInstance().perrReady())
  			logging.getInstance().perrStackTrace(
          LOG_SOURCE, 
          methodName, 
  				e);

      ret = false;

    }//try

    return ret;
  
  }//getHighLevelData2

  /** Used to get low-level xml data from the war files.
   * @param currentVisualName String.
   * @param catIndex int.
   * @return Vector.
   */
  @Override
  public Vector getLowLevelData2(
    String currentVisualName,
    int catIndex){
    //init
    Vector ret = new Vector();
    // Returns the urls gathered for catIndex, or for all categories when it is NO_LIMIT. Each call
    // first resets totalUrls and the stored urls of the current report.
    String methodName = "getLowLevelData";
    
    //log
  	if (logging.getInstance().pminReady()){
			logging.getInstance().pmin(
        LOG_SOURCE, 
        methodName, 
				"param:currentVisualName(" + 
        currentVisualName + "),catIndex(" +
        catIndex + ")");
    }//if

    try{

      //timing
      serverConfig.reportSettings.totalUrls = 0;
      serverConfig.reportSettings.resetUrls();
      ReportWriter.jobMonitor.updateElapsedTime();

      //tell user current work
      ReportWriter.jobRequestData.setStatusMessage(
        utilReportTypes.getReportTypeInEnglish(ReportWriter.jobRequestData.typeOfReportIndexGet()) + 
          " - " + 
            ReportWriter.jobMonitor.setMessage(
              "Gathering preliminary low-level information..."));

      //get all the low level files needed to process
      ReportWriter.jobMonitor.setProgressPercent(0);

      //build list
      Vector xmlFiles = new Vector();
      Vector xmlLowFile = null;
      GroupDataObject dataObject = null;

      if (currentVisualName.equals(ReportConstants.getAllLabel())){
        Iterator iter = serverConfig.reportSettings.processor.getIdEntryIterator();
        while ((ReportWriter.jobMonitor.isIdle())&&(iter.hasNext())) {
          Map.Entry entry = (Map.Entry) iter.next();
          dataObject = (GroupDataObject) entry.getValue();

          //must have category visits?
          if ((catIndex != NO_LIMIT) && 
            (!!serverConfig.reportSettings.hasCategoryFilter()) && 
            (!(serverConfig.reportSettings.hasCategoryFilter() && dataObject.hasCategoryVisits(catIndex)))){

            // An object is kept in three cases: catIndex is NO_LIMIT, the report ignores the
            // category filter, or the report uses the filter and the object has visits in
            // catIndex. Every other object is skipped.
            continue;

          }//if  

          //get xml low files list for the current object
          xmlLowFile = 
            getXmlLowFiles2(dataObject.getName());

          //reset the message
          ReportWriter.jobRequestData.setStatusMessage(
            utilReportTypes.getReportTypeInEnglish(ReportWriter.jobRequestData.typeOfReportIndexGet()) + 
              " - " + 
                ReportWriter.jobMonitor.setMessage(
                  "Gathering preliminary low-level information for \"" + dataObject.getName() + "\"..."));

          if (logging.getInstance().pmedReady()){
            logging.getInstance().pmed(
              LOG_SOURCE, 
              methodName, 
  		        "current dataObject.name(" + dataObject.getName() + 
                "),xml files(" + xmlLowFile.size() + ")");
          }//if

          //add those files to the total list
          for (int k = 0; k < xmlLowFile.size(); k++){
            // Vector.contains keeps the list free of duplicates and in first-seen order, at the
            // cost of a linear scan per file.
            if (!xmlFiles.contains(
              (String)xmlLowFile.elementAt(k))) {
              xmlFiles.addElement(
                (String)xmlLowFile.elementAt(k));
            }//if
          }//for

        }//while
      }else{

        //get xml low files list for the currentIp
        xmlFiles.addAll(
          getXmlLowFiles2(
            currentVisualName));

      }//if

  		if (logging.getInstance().pminReady()){
        logging.getInstance().pmin(
           LOG_SOURCE, 
           methodName, 
           "number of low-level xml data files found(" +
             xmlFiles.size() + ")");
      }//if

      //based on the report, also pull the data of the related login names
      if (serverConfig.isIpAddressType(
        serverConfig.reportSettings.getIdType())){

        //look at every data object
        if (currentVisualName.equals(
          ReportConstants.getAllLabel())){

          // For each kept object, groupData.loginNames is overwritten with that object's login
          // names. After the loop it holds the names of the last object handled. The files of each
          // name are merged into xmlFiles without duplicates.
          for (Enumeration ipNames = serverConfig.reportSettings.processor.getIdValues(); 
            ((ReportWriter.jobMonitor.isIdle())&&(ipNames.hasMoreElements()));) {

            //get xml files for each iplog data source
            dataObject = (GroupDataObject)ipNames.nextElement();

        		if (logging.getInstance().pmedReady())
        			logging.getInstance().pmed(
                LOG_SOURCE, 
                methodName, 
  						"current dataObject.name(" + dataObject.getName() + ")");

            //must have category visits?
            if ((catIndex != NO_LIMIT) && 
              (!!serverConfig.reportSettings.hasCategoryFilter()) && 
              (!(serverConfig.reportSettings.hasCategoryFilter() && dataObject.hasCategoryVisits(catIndex)))){

              continue;

            }//if  

            //just before anybody really needs this, lets set it here
            serverConfig.reportSettings.processor.loginNames = 
              serverConfig.reportSettings.processor.findLoginNames(
           
              dataObject.getName());

            //show whats going on
      		  if (logging.getInstance().pdebugReady() &&
                (serverConfig.reportSettings.processor.loginNames != null)){
      				logging.getInstance().pdebug(
                LOG_SOURCE, 
                methodName, 
  							"loginNamesForIp:size(" + 
                  serverConfig.reportSettings.processor.loginNames.size() + 
                  ")," +
                 "toString(" + 
                  serverConfig.reportSettings.processor.loginNames.toString() + 
                  ")");
            }//if
    	 
            //valid return?
            if ((serverConfig.reportSettings.processor.loginNames != null)&&
              (!serverConfig.reportSettings.processor.loginNames.isEmpty())){

              if (logging.getInstance().pmedReady()){
                logging.getInstance().pmed(
                  LOG_SOURCE, 
                  methodName, 
    						  "lookup low-level data for ip based on login names(" + 
                    serverConfig.reportSettings.processor.loginNames.toString() + 
                    ")");
              }//if
 
              //now look up the low-level files of each login name
              xmlLowFile = new Vector();
              for (int l = 0; (ReportWriter.jobMonitor.isIdle()) && (l < serverConfig.reportSettings.processor.loginNames.size()); l++){
                          
                String username = (String)serverConfig.reportSettings.processor.loginNames.elementAt(l);

                // Null and empty login names are skipped, so no lookup is made for them.
                if ((username != null)&&
                  (!username.equals(
                    ""))){ 

                  //get xml low files list for the currentIp
                  xmlLowFile = 
                    getXmlLowFiles2(
                    username);

                  //add those files to the total list
                  for (int k = 0; k < xmlLowFile.size(); k++){
                    if (!xmlFiles.contains(
                      (String)xmlLowFile.elementAt(k))) {
                      xmlFiles.addElement(
                        (String)xmlLowFile.elementAt(k));
                    }//if
                  }//for

                }//if

              }//for
                  
            }//if

          }//for

        }else{
  
          //well just before anybody really needs this, lets set it here
          serverConfig.reportSettings.processor.loginNames = 
            serverConfig.reportSettings.processor.findLoginNames(
              currentVisualName);

          //valid return?
          if ((serverConfig.reportSettings.processor.loginNames != null)&&
            (!serverConfig.reportSettings.processor.loginNames.isEmpty())){

            if (logging.getInstance().pmedReady()){
          		logging.getInstance().pmed(
                LOG_SOURCE, 
                methodName, 
  							"lookup low-level data for ip based on login names(" + 
                  serverConfig.reportSettings.processor.loginNames.toString() + 
                  ")");
            }//if
  
            //now look up the low-level files of each login name
            xmlLowFile = new Vector();
            for (int l = 0; (ReportWriter.jobMonitor.isIdle()) && (l < serverConfig.reportSettings.processor.loginNames.size()); l++){
                          
              String username = (String)serverConfig.reportSettings.processor.loginNames.elementAt(l);

              if ((username != null)&&
                (!username.equals(
                  ""))){          

                //get xml low files list for the currentIp
                xmlLowFile = 
                  getXmlLowFiles2(
                    username);

                //add those files to the total list
                for (int k = 0; k < xmlLowFile.size(); k++){
                  if (!xmlFiles.contains(
                    (String)xmlLowFile.elementAt(k))) {
                    xmlFiles.addElement(
                      (String)xmlLowFile.elementAt(k));
                  }//if
                }//for

              }//if

            }//for
                  
          }//if

        }//if
 
    		if (logging.getInstance().pminReady()){
          logging.getInstance().pmin(
            LOG_SOURCE, 
            methodName, 
            "number of low-level xml data files found(" + xmlFiles.size()  + ")");
        }//if

      }//if

      //
      //now process all the xml contained in the war file list
      //

      //report progress, how much total work to perform
      Vector xmlWarFiles = null;
      // If the job is already cancelled, an empty war file list makes the loop below do nothing,
      // and the method falls through to the cancelled return.
      if (ReportWriter.jobMonitor.isBusyState()){

        xmlWarFiles = new Vector();

      }else{

        	if (!ReportWriter.jobMonitor.parent.isSampleReport()){
  			    xmlWarFiles = 
                serverConfig.xmgr.getXmlForTimeframe(
    				      serverConfig.reportSettings.startMillis,
                  serverConfig.reportSettings.endMillis,
                  serverConfig.reportSettings.getIdentity());
          }else{

            xmlWarFiles  = createSampleFileList();

          }//if
    
      }//if

      //
      serverConfig.reportSettings.progressDone = 0;
      // Low-level progress counts one step per war file and low-level xml pair. For example, 5 war
      // files and 4 names give 20 steps of 5 percent each. The long cast keeps the product from
      // overflowing int.
      serverConfig.reportSettings.progressTotal = (long)xmlWarFiles.size()*xmlFiles.size();

      //show how much work we have to go yet
      serverConfig.reportSettings.setPercentComplete(
        (int)NumberUtil.percent(
          serverConfig.reportSettings.progressDone, 
          serverConfig.reportSettings.progressTotal));

      jobQueue.getInstance().getCurrentRunningData().setProgress(
        serverConfig.reportSettings.getPercentComplete());

      //progress is reset on the jobMonitor each time
      ReportWriter.jobMonitor.setProgressPercent(
        serverConfig.reportSettings.getPercentComplete());

  		if (logging.getInstance().pminReady()){
    			logging.getInstance().pmin(
            LOG_SOURCE, 
            methodName, 
  						"number of war files(" + xmlWarFiles.size() + 
              "),low-level xml files(" + 
              xmlFiles.size() + ")");
      }//if
      
			String warFileName = "";
			warFileHandler handler = null;

      //for each war file
      for (int i = 0; i < xmlWarFiles.size(); i++){
        //someone cancelled this?
        if (!ReportWriter.jobMonitor.isIdle()) break;

        currentWarFile = (DataRecord)xmlWarFiles.elementAt(i);

        if (!ReportWriter.jobMonitor.parent.isSampleReport()){
  
    		  warFileName = 
            utilProductPaths.createXmlCfgPath(
              currentWarFile.getUid(),
              serverConfig.getDataDirectory(),
              currentWarFile.getWarName());

        }else{

          warFileName = utilProductPaths.createDbPath("samplereports") + 
            utilProductPaths.getFileSeparator() + "xml" + utilProductPaths.getFileSeparator() + 
            currentWarFile.getWarName();

        }//if

      	//does the xml file exist?
        if (!FileUtil.fileExists(warFileName)){

        		if (logging.getInstance().pminReady())
        			logging.getInstance().pmin(
                LOG_SOURCE, 
                methodName, 
  							"ERROR:war file does not exist(" + currentWarFile.getWarName() + ")");

        }else{

            //continue
        	try{

            //open the war file
            handler = new warFileHandler(warFileName);
          			  
        		if (logging.getInstance().pminReady()){
        			  logging.getInstance().pmin(
                  LOG_SOURCE, 
                  methodName, 
  						    "xml files(" + xmlFiles.size()  + ") war file(" + (i + 1) + ") of (" + xmlWarFiles.size() + ") opened(" + 
                    currentWarFile.getWarName() +")");
              }//if

            // Besides cancellation, this loop stops when groupData.canContinue(...) turns false.
            // That only ends the current war file: the outer loop still opens the remaining war
            // files, but then parses no entries in them.
            for (int k = 0; (ReportWriter.jobMonitor.isIdle())&&
      		        (serverConfig.reportSettings.processor.acceptsStats(serverConfig.reportSettings.hasCategoryFilter(),null,-1)) && 
                (k < xmlFiles.size()); k++){

                
	            String xlf = (String)xmlFiles.elementAt(k);

               //display parsing text to user
               if (logging.getInstance().pminReady())
  					    logging.getInstance().pmin(
                  LOG_SOURCE, 
                  methodName, 
  						    "parsing:file(" + handler.getFilename() + "->" + xlf + "),totalUrls(" + 
                    serverConfig.reportSettings.totalUrls + ")");

                //parse the single xml file
                parseSingleHandler(handler, xlf, catIndex);
  	            serverConfig.reportSettings.progressDone++;
                             
                    //well we need to update the user on the work we've done...
                    serverConfig.reportSettings.setPercentComplete(
                      (int)NumberUtil.percent(
                        serverConfig.reportSettings.progressDone, 
                        serverConfig.reportSettings.progressTotal));
                    jobQueue.getInstance().getCurrentRunningData().setProgress(
                      serverConfig.reportSettings.getPercentComplete());

                    //progress is reset on the jobMonitor each time
                    ReportWriter.jobMonitor.setProgressPercent(
                      serverConfig.reportSettings.getPercentComplete());

            }//for

            //close it
            handler.close();

      		  if (logging.getInstance().pminReady()){
      				logging.getInstance().pmin(
                LOG_SOURCE, 
                methodName, 
  							"xml files(" + xmlFiles.size()  + ") war file(" + 
                  (i + 1) + ") of (" + xmlWarFiles.size() + ") closed(" + 
                  currentWarFile.getWarName() +")");
            }//if
            
        	}catch(IOException ioe){

        		//report error to file
        		if (logging.getInstance().perrReady())
        			logging.getInstance().perr(
                LOG_SOURCE, 
                methodName, 
  							"ERROR:bad warFilename(" + warFileName + ")");

        	}catch(Exception e){

        		//report error to file
        		if (logging.getInstance().perrReady())
        			logging.getInstance().perr(
                LOG_SOURCE, 
                methodName, 
  							"ERROR:bad warFilename(" + warFileName + ")");

        	}//try
  
      	}//if

      }//for

    	//reset the total urls found
	    ret = new Vector();

			// A cancelled low-level run returns an empty Vector. Only an exception returns null.
			if (ReportWriter.jobMonitor.isBusyState()){

        if (logging.getInstance().pdebugReady())
          logging.getInstance().pdebug(
            LOG_SOURCE, 
            methodName, 
            "This Report Was Cancelled");

        //return
        return ret;

			}//if

      //gather all user data, cat_-1
      if (catIndex == NO_LIMIT){
        // With NO_LIMIT, the url lists of every category are merged in the map's iteration order.
        List al = null;
        Iterator iter = serverConfig.reportSettings.urlsByCategory.values().iterator();
        while (iter.hasNext()){
    	    al = (List)iter.next();
          ret.addAll(
            al);
        }//while

      }else if (serverConfig.reportSettings.urlsByCategory.containsKey(catIndex)){
  	    // containsKey boxes catIndex to Integer, the same key type get() is given below. A
  	    // category with no entry leaves the result empty.
  	    ret.addAll(
          serverConfig.reportSettings.urlsByCategory.get(
            new Integer(
              catIndex)));

      }//if

      //log result
    	if (logging.getInstance().pminReady())
    		logging.getInstance().pmin(
          LOG_SOURCE, 
          methodName, 
  				"urls found(" + ret.size()  + ")");

      //return result
      return ret;

    }catch(Exception e){

  		if (logging.getInstance().perrReady())
  			logging.getInstance().perrStackTrace(
          LOG_SOURCE, 
          methodName, 
  				e);

      //return null!
      return null;

	  }//try

  }//getLowLevelData2

  /** Returns a Vector of "low" xml data.
   * @return Vector.  Returns a Vector of xml files associated with an ip address or 
   * user name ip.
   */
  @Override
  public Vector getXmlLowFiles2(
    String visualName){
    
    // Always returns exactly one entry. In sample reports it is the same sample entry whatever
    // visualName is; otherwise it is the archive path of visualName plus ".xml".
    Vector ret = new Vector();
    
    if (!ReportWriter.jobMonitor.parent.isSampleReport()){
  	  ret.addElement(
        utilProductPaths.createXmlLowArchivePath(
          visualName + ".xml"));
                                       
    }else{

      ret.addElement(
        "/low/sample_user_name.xml");

      //debug variable
      if (logging.getInstance().pminReady()){
  			logging.getInstance().pmin(
          LOG_SOURCE, 
          "getXmlLowFiles", 
  				"Sample Report Data(/low/sample_user_name.xml)");
      }//if

    }//if

    return ret;

  }//getXmlLowFiles

  /**
   * This method should be used to create a vector of DataRecord objects
   * for the sample warfiles and loaded xml data.
   */
  private Vector createSampleFileList(){
    // Returns a single record marked as sample, standing for the sample xml directory used by the
    // sample branches above.
    Vector xmlWarFiles = new Vector();

		String warFileName = 
			utilProductPaths.createDbPath(
				"samplereports") + 
				utilProductPaths.getFileSeparator() + 
				"xml";

		DataRecord record = new DataRecord("data", warFileName, null);
      
		record.markAsSample();
		xmlWarFiles.addElement(
			record);
    
    return xmlWarFiles;
    
  }//createSampleFileList
  
  /** Parses a single war file xml log file.  
   * @param handler warFileHandler
   * @param entryPath String
   * @return Boolean.  True if the file was parsed successfully.
   */
   @Override
   public boolean parseSingleHandler(
     warFileHandler handler, 
     String entryPath, 
     int filterCategory){
     
    //init
     Object [] args = new Object[1];
    
    //init return
    boolean ret = false;

    //per point, output
    try{
      // Returns true after a full parse, after a parse error the error handler calls ignorable, or
      // after a SAXException whose text begins with "org.xml.sax.SAXException: OK". Every other
      // failure is logged and returns false. The exception is an IOException naming "File Does Not
      // Exist In Archive" (not at the start of its text) for an entry under "/low". That case also
      // returns false but logs nothing, because a name with no low-level data is normal. The
      // status line is only set once getHighLevelData2 has assigned highLevelRecord.
      if ((highLevelRecord != null)&&
        (ReportWriter.jobMonitor != null)){
        // The status line shows the war file and entry as "file->entry".
        args[0] = handler.getFilename() + "->" + entryPath;
        ReportWriter.jobRequestData.setStatusMessage(
          (utilReportTypes.getReportTypeInEnglish((
           ReportWriter.jobRequestData.typeOfReportIndexGet())) + 
           " - " +
           ReportWriter.jobMonitor.formatMessage(
           12,
           args)));
      }//if
    
    //set expansion limit to what the user has set.
    //default is 40000
    System.setProperty(
      "entityExpansionLimit", 
      "" + NumberUtil.valueOrDefault(
        40000, 
        serverConfig.getEntityExpansionLimit()));
    
      //set the current input reader
      InputStream inputStream =
        handler.openInputStream(entryPath);

      // A new decoder is made for every stream because a CharsetDecoder keeps state between calls.
      // ISO-8859-1 maps every byte value to a character, so decoding itself never rejects input.
      charsetDecoder = Charset.forName(CHARSET_NAME).newDecoder();
      
      //now create the input reader
      InputStreamReader inputReader = 
        new InputStreamReader(
          inputStream,
          charsetDecoder);
      
      //remember current filename
      setCurrentFilename(
        handler.getFilename());
        
      //remember current entry path
      setCurrentEntryPath(
        entryPath);
        
      //now set the content to the current input reader
      inputSource = new InputSource(
        inputReader);
      
      // xmlReader, contentHandler and errorHandler must already exist. In this class they are only
      // created in getHighLevelData2, so low-level parsing on this object relies on a high-level
      // pass having run first. A fresh stopwatch is handed to both handlers for each entry.
      Stopwatch report = new Stopwatch();
      
      //tell the handler about current job
      contentHandler.setCurrentReport(
        report);
      
      //tell the handler about current job    
      errorHandler.setCurrentReport(
        report);
        
      //now toss it to the parser
      xmlReader.parse(inputSource);
      
      //just let the guy know what we just happened
      ret = true;

    }catch(IOException ioe){
    
      //if this is a user/ip file and we don't have anything, then 
      //it is not an error.
      if ((ioe.toString().indexOf(
        "File Does Not Exist In Archive"
        ) > 0) && 
        (entryPath.startsWith(
        "/low"))){
      
      }else{
        //report error to file
        if (logging.getInstance().perrReady())
          logging.getInstance().perrStackTrace(
            LOG_SOURCE, 
            "parseSingle", 
            ioe);
      
      }//if
    
    }catch(SAXParseException saxParseException){
      
      //these are mostly ignorable
      if (errorHandler.isIgnorableError(saxParseException) == true){
        
        //just let the guy know what we just happened
        ret = true;
      
      }else{
        
        //only if not ignorable do we log this
        //report error to file
        if (logging.getInstance().perrReady())
          logging.getInstance().perrStackTrace(LOG_SOURCE, 
            "parseSingle", 
            saxParseException);
      
      }//if

    }catch(SAXException sAXException){
      
      //did something really get done here...
      if (sAXException.toString().startsWith(
          "org.xml.sax.SAXException: OK")){
          
        // A SAXException starting with "OK" means parsing was stopped before the end of the entry.
        // It counts as success, and the file is only noted at the pmin level.
        if (logging.getInstance().pminReady())
          logging.getInstance().pmin(
            LOG_SOURCE, 
            "parseSingle", 
            "xml file(" + getCurrentFilename() + "->" + getCurrentEntryPath() + 
              ") not completely parsed.");
        
        //just let the guy know what we just happened
        ret = true;
        
      }else{
      
        //report error to file
        if (logging.getInstance().perrReady())
          logging.getInstance().perrStackTrace(
            LOG_SOURCE, 
            "parseSingle", 
          sAXException);
      
      }//if
    
    }catch(Exception exception){
    
      //report error to file
      if (logging.getInstance().perrReady())
        logging.getInstance().perrStackTrace(
          LOG_SOURCE, 
          "parseSingle", 
          exception);
    }//try
    
    //just let the guy know what we just happened
    return ret;
  }//parseSingle

	/**
	 * Returns the hit format that should be used for 
	 * ip/user data within the report.
	 */
	public String getHitFormat(){
		//init
		Object [] args = new Object[1];
		// Returns "" when no rule matches. A download facility takes precedence over all hit
		// rules. Among the hit rules, a facility code of -1 always counts as a hit.
		String messageFormat = "";
		StringBuffer ret = new StringBuffer();
		args[0] = "";

	  //default format
	  boolean found = false;
    
		//determine the text to use on this report
		if (listhackInterface.getInstance().isDownloadFacility(
			serverConfig.reportSettings.record.getFacilityCode())){
			args[0] = "Download";
			messageFormat = "-{0}/";
			found = true;

		}else{
		  if (listhackInterface.getInstance().isHitType(
			  serverConfig.reportSettings.record.getRecordType())){
			  args[0] = "Hit";
			  messageFormat = "({0})/";
			  found = true;

		  }else if (listhackInterface.getInstance().isSecondaryHitType(
			  serverConfig.reportSettings.record.getRecordType())){
			  args[0] = "Hit";
			  messageFormat = "({0})/";
			  found = true;
      }//if

		  if (listhackInterface.getInstance().isHitFacility(
			  serverConfig.reportSettings.record.getFacilityCode())){
			  args[0] = "Hit";
			  messageFormat = "({0})/";
			  found = true;
		  }//if
		  if ((serverConfig.reportSettings.record.getFacilityCode() == -1)){
			  args[0] = "Hit";
			  messageFormat = "({0})/";
			  found = true;
		  }//if
		}//if

		// The pattern is formatted with args[0] filled in, giving text such as -Download/ or
		// (Hit)/.
		if (found == true){
		  ret.append(
        utilProperties.format(
			    messageFormat,
			    args));
    
		}//if

	  //end
    return ret.toString();

  }//getHitFormat

  public boolean matchesFilter(LogRecord2 logRec){
    //filter credits
    boolean logRecMayBeParsed = 
      true;
    
    // Credit records are always excluded, even with facility code -99, because this check comes
    // first. Code -99 lets any facility through. Any other code must equal the filter facility.
    if (listhackInterface.getInstance().isCreditType(
      logRec.getRecordType())){
      //filter 
      logRecMayBeParsed = 
        false;

    }else if (logRec.getFacilityCode() == -99){
      //if not facility filter            

    }else if (logRec.getFacilityCode() !=
        listhackInterface.getInstance().getFilterFacility()){
        //filter if facility code types do not match      
        logRecMayBeParsed = 
          false;
      
    }//if
    
    return logRecMayBeParsed;
    
  }//matchesFilter
    
  /** Used to determine the total number of bytes in 
   * a selection of warfiles.
   * @param warFiles Vector.
   * @return long.  The total number of bytes in the selected warfiles.
   */
  public long totalBytesForReport2(Vector warFiles){
    String warFilename = "";
    long ret = 0;
    // progressTotal is zeroed here. The caller stores the sum returned.
    serverConfig.reportSettings.progressTotal = ret;
    // Each element overwrites currentWarFile, so afterwards it points at the last record;
    // getHighLevelData2 reassigns it before use.
    for (int x = 0; x < warFiles.size(); x++){
      //point to current
      currentWarFile = (DataRecord)warFiles.elementAt(x);
      if (!ReportWriter.jobMonitor.parent.isSampleReport()){
    	warFilename = 
        utilProductPaths.createXmlCfgPath(
          currentWarFile.getUid(),
          serverConfig.getDataDirectory(),
          currentWarFile.getWarName());
      }else{
        warFilename = utilProductPaths.createDbPath("samplereports") + 
          utilProductPaths.getFileSeparator() + "xml" + utilProductPaths.getFileSeparator() + 
          currentWarFile.getWarName();
      }//if
      ret += getWarFileBytes(warFilename);
                
    }//for

  	if (logging.getInstance().pmedReady())
  		logging.getInstance().pmed(
        LOG_SOURCE, 
        "totalBytesForReportGet", 
  			"totalBytesForReport(" + ret + ")");

    //end
  	return ret;

  }//totalBytesForReport2  
  
  /** Get the bytes of the warfile.  The filename includes the absolute path.
   * @param fileName String.
   * @return long. The number of bytes in the warfile.
   */
  public long getWarFileBytes(
    String fileName){
    // A missing file counts as 0 bytes, so it adds nothing to totals or progress.
    long ret = 0;
    if (FileUtil.fileExists(fileName))
      ret = FileUtil.fileSize(fileName);

    if (logging.getInstance().pmedReady())
      logging.getInstance().pmed(
        LOG_SOURCE, 
        "getWarFileBytes", 
        "warFile(" + fileName + 
          "),bytes(" + ret + ")");

    return ret;

  }//getWarFileBytes 
  
	/**
	 * get current war file
	 */
  public String getCurrentFilename() {
    return currentFilename;
  }
  
	/**
	 * get current entry path
	 */
  public String getCurrentEntryPath() {
    return currentEntryPath;
  }
  
  /**
   * Also pushes the name to both handlers as their range start. The handlers must already exist,
   * or this throws.
   */
  public void setCurrentFilename(String currentFilename) {
    this.currentFilename = currentFilename;
    contentHandler.setRangeStart(
      getCurrentFilename());
	  errorHandler.setRangeStart(
      getCurrentFilename());
      
  }
   
  /**
   * Also pushes the path to both handlers as their range end. As with the filename, the handlers
   * must already exist.
   */
  public void setCurrentEntryPath(String currentEntryPath) {
    this.currentEntryPath = currentEntryPath;
    contentHandler.setRangeEnd(
      getCurrentEntryPath());
	  errorHandler.setRangeEnd(
      getCurrentEntryPath());
      
  }
   
  
}//ReportDataQuery
