/*
 * Exports matching import records to an XML or CSV file in two passes over the war archives for
 * the report's timeframe and identity. getHighLevelData2 loads the war files, parses each war's
 * "/high.xml" with the SAX handlers, and reports progress in bytes. getLowLevelData2 then gathers
 * the low-level xml file names for the processor's ids, and for IP-address ids also for their
 * mapped login names. It parses each of those files in every war and reports progress per parse.
 * isEnabled turns reportSettings.record into an export row when createSampleFileList accepts it.
 * Cancellation and empty results are written as single message rows.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.xml.sax.helpers.XMLReaderFactory;

import wc.cf.server.cfsCfgMaster;
import wc.utils.jobqueue.jobQueue;
import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;
import wc.utils.utilProductPaths;
import wc.utils.utilProperties;
import wc.utils.utilReportTypes;
import wc.utils.war.warFileHandler;

public class ImportDataExporter extends ReportDataQuery {

	public static final String queryName = "queryImportDataExport";
	private ExportFileWriter writer;

//---------------------------------------------------------------------------	
	public ImportDataExporter(cfsCfgMaster _cfgValue) {
		super();
		
		serverConfig = _cfgValue;
		// The export file's directories and writer are created here, before any pass runs, from
		// the export path, name and format held in reportSettings.
		writer = new ExportFileWriter(serverConfig.reportSettings.getExportPath(), serverConfig.reportSettings.getExportName(), serverConfig.reportSettings.getExportFormat());		
		
	}//end ImportDataExporter--------------------------------------------------

//--------------------------------------------------------------------------
	@Override
	public boolean getHighLevelData2(ReportWriter _report) {
		final String methodName = "getHighLevelData";
		boolean returnFlag = true;
		String currentWarFilename = "";
		String tempWarPath = "";
		
		try {
			
			highLevelRecord = _report;
			highLevelRecord.jobMonitor.reset(serverConfig.reportSettings);
			highLevelRecord.jobMonitor.updateElapsedTime();

	        // Slot 0 of pendingItems carries the report type's English name into the report entry
	        // added next.
	        pendingItems[0] = utilReportTypes.getReportTypeInEnglish(serverConfig.reportSettings.getReportType());
	        
			highLevelRecord.jobMonitor.addReportEntry(serverConfig.reportSettings.identityFullName, 
					serverConfig.reportSettings.getReportType(), 
					serverConfig.reportSettings.getPercentComplete(), 
					10, 
					pendingItems);
			
			highLevelRecord.jobMonitor.setMessageIndex(11);

			WarFileLoadJob warLoader = new WarFileLoadJob(serverConfig, null, true);
			warLoader.setJobRequestData(highLevelRecord.jobRequestData);
			warLoader.performJob();

			Vector reportWarFiles = serverConfig.xmgr.getXmlForTimeframe(serverConfig.reportSettings.startMillis, serverConfig.reportSettings.endMillis, serverConfig.reportSettings.getIdentity());
			// This pass measures progress in bytes. The total comes from the listed war files, and
			// each war that parses adds its own size at the end of the loop.
			serverConfig.reportSettings.progressTotal = totalBytesForReport2(reportWarFiles);

			setProfilerLimits(serverConfig.reportSettings.progressTotal);
			
			// The reader and both handlers are stored in inherited fields before any
			// parseSingleHandler call.
			xmlReader = XMLReaderFactory.createXMLReader();
			contentHandler = new ImportDataContentHandler(this);
			xmlReader.setContentHandler(contentHandler);
			errorHandler = new ImportDataErrorHandler();
			xmlReader.setErrorHandler(errorHandler);
			 	 
		 	 if (logging.getInstance().pminReady()) {
				 logging.getInstance().pmin(queryName, 
						 methodName, 
						 "number of war files(" + reportWarFiles.size() + ")");
			 }
		 	 
		 	// The loop stops early once the job monitor no longer reports idle. After the loop,
		 	// isBusyState treats that as a cancel.
		 	for (int i=0;i<reportWarFiles.size() && highLevelRecord.jobMonitor.isIdle();i++) {
				warFileHandler currentWar = null;
				currentWarFile = (DataRecord) reportWarFiles.elementAt(i);			
				
				// Sample reports read their wars by name from the samplereports xml folder. Other
				// reports build the path from the war's uid and the data directory.
				if ( highLevelRecord.jobMonitor.parent.isSampleReport() ) {
					tempWarPath = utilProductPaths.createDbPath("samplereports") +
									utilProductPaths.getFileSeparator() +
									"xml" +
									utilProductPaths.getFileSeparator() +
									currentWarFile.getWarName();					
				} else {
					tempWarPath = utilProductPaths.createXmlCfgPath(
							currentWarFile.getUid(), 
							serverConfig.getDataDirectory(), 
							currentWarFile.getWarName());					
				}
				
				// A missing war is logged and skipped, and its bytes are never added to
				// progressDone.
				if (FileUtil.exists(tempWarPath) == false) {
					
					if (logging.getInstance().pminReady()) {
						logging.getInstance().pmin(queryName, 
								methodName, 
								"WARNING:war file does not exist(" + tempWarPath +")");
					}
					continue;
				}
						
				try {
					
					currentWar = new warFileHandler(tempWarPath);

					if (logging.getInstance().pminReady()) {
						logging.getInstance().pmin(queryName, 
								methodName,  
								"war file(" + (i+1) + ") of (" + 
								reportWarFiles.size() + ") opened(" +
								currentWarFile.getWarName() +
								")");
					}

					// The category index -1 is the same value that getLowLevelData2 treats as no
					// category restriction.
					parseSingleHandler(currentWar, "/high.xml", -1);
					
					currentWar.close();

					if (logging.getInstance().pminReady()) {
						logging.getInstance().pmin(queryName, methodName, "war file(" + (i+1) + ") of (" + 
								reportWarFiles.size() + ") closed(" +
								currentWarFile.getWarName() +
								")");
					}


				}catch (IOException e) {
					// A failed war is closed quietly, logged and skipped without adding its bytes.
					// The percentage can therefore stay below 100 until setProgressPercent(100)
					// after the loop.
					closeWar(currentWar);
					if (logging.getInstance().perrReady()) {
						logging.getInstance().perr(queryName, methodName, "ERROR:bad warFilename(" + tempWarPath +")");
					}
					continue;
				}
				catch (Exception e) {
					closeWar(currentWar);
					if (logging.getInstance().perrReady()) {
						logging.getInstance().perr(queryName, methodName, "ERROR:bad warFilename(" + tempWarPath +")");
					}
					continue;					
			    }

				// Both counters are passed as doubles and the result is cast to int, which drops
				// any fraction. The same value goes to the report settings, the job queue entry
				// and the job monitor.
				serverConfig.reportSettings.progressDone += getWarFileBytes(tempWarPath);
				serverConfig.reportSettings.setPercentComplete((int) NumberUtil.percent( (double) serverConfig.reportSettings.progressDone, (double) serverConfig.reportSettings.progressTotal));
                jobQueue.getInstance().getCurrentRunningData().setProgress(serverConfig.reportSettings.getPercentComplete());
                highLevelRecord.jobMonitor.setProgressPercent(serverConfig.reportSettings.getPercentComplete());
			}
			 
			 // A busy state after the loop counts as a cancel: a cancel row is written and false
			 // is returned.
			 if (highLevelRecord.jobMonitor.isBusyState()) {
				 returnFlag = false;
				 reportCancelled();
				 return returnFlag;
			 }

			 if (logging.getInstance().pminReady()) {
				 logging.getInstance().pmin(queryName, methodName, "number of ids found(" + serverConfig.reportSettings.processor.getIdCount() + ")");
			 }

			 highLevelRecord.jobMonitor.setProgressPercent(100);
			 highLevelRecord.jobMonitor.updateElapsedTime();

			 // A run whose status is still "OK" but has no records ends as "NO DATA"; any other
			 // status is kept.
			 if (serverConfig.reportSettings.status.equals("OK") && serverConfig.reportSettings.totalRecords <= 0) {
				 serverConfig.reportSettings.status = "NO DATA";
			 }
			 return returnFlag;
			 
		}
		catch (Exception e) {
			// Any other exception ends the pass. It is logged along with the last war path tried,
			// and false is returned.
			ErrorLog.logError(queryName, methodName, e);
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perr(queryName, methodName, "ERROR:warFilename(" + tempWarPath +")");
			}
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perr(queryName,  methodName, "ERROR:" + e.toString());
			}
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perrStackTrace(queryName, methodName, e);
			}
			
			returnFlag = false;
		}
		
		return returnFlag;
	}//end getHighLevelData----------------------------------------------------

//---------------------------------------------------------------------------
	@Override
	public Vector getLowLevelData2(String _reportName, int _categoryIndex) {
		
		// returnVector is only ever set to null, so callers get null after success or failure; the
		// exported rows go to the file instead.
		Vector returnVector = null;
		String favString1 = "getLowLevelData";
		if (logging.getInstance().pminReady()) {
			logging.getInstance().pmin(queryName, 
					favString1,
					"param:currentVisualName(" + _reportName + 
					"),catIndex(" + _categoryIndex +
					")"
					);
		}

		try {

			Vector lowLevelData = new Vector();
			Vector xmlFiles = null;
			GroupDataObject currentDataObject = null;
						
			// Each processor id entry that passes the category test adds the low-level xml file
			// names found for its name.
			Iterator categoryIterator = serverConfig.reportSettings.processor.getIdEntryIterator();
			
			while (highLevelRecord.jobMonitor.isIdle() && categoryIterator.hasNext()) {
				
				Map.Entry currentEntry = (Map.Entry) categoryIterator.next();
				currentDataObject = (GroupDataObject) currentEntry.getValue();
				
				// An entry is kept when no category index is given (-1), when no category filter
				// is set, or when it has visits in that category. For example, index 3 with a
				// filter set keeps only entries with category 3 visits.
				if ( _categoryIndex == -1 || 
						!serverConfig.reportSettings.hasCategoryFilter() ||
						(
								serverConfig.reportSettings.hasCategoryFilter() &&
								currentDataObject.hasCategoryVisits(_categoryIndex)
						)
				   ) {
					
					xmlFiles = getXmlLowFiles2(currentDataObject.getName());

					if (logging.getInstance().pmedReady()) {
						logging.getInstance().pmed(queryName, 
								favString1, 
								"current dataObject.name(" + currentDataObject.getName() + 
								"),xml files(" + xmlFiles.size() +
								")");
					}
					
					// Vector.contains keeps only the first occurrence of a name. Ids yielding
					// {a,b} and then {b,c} leave a, b, c in that order.
					for (int i=0;i<xmlFiles.size();i++) {
						if ( !lowLevelData.contains( (String) xmlFiles.elementAt(i)) ) {
							lowLevelData.addElement( (String) xmlFiles.elementAt(i));
						}
					}
				}
			}

			if (logging.getInstance().pminReady()) {
				logging.getInstance().pmin(queryName, favString1, "number of low-level xml data files found(" + lowLevelData.size() + ")");
			}
			
			
			//when the target is not a user name, also collect the files of the login names mapped to each entry
			if ( serverConfig.isIpAddressType(serverConfig.reportSettings.getIdType()) ) {

				String temp2;
				
				// The same category test as above is applied to each value, then its login names
				// are resolved.
				Enumeration desEntries = serverConfig.reportSettings.processor.getIdValues();

				while (highLevelRecord.jobMonitor.isIdle() && desEntries.hasMoreElements()) {
					
					currentDataObject = (GroupDataObject) desEntries.nextElement();
					
					if (logging.getInstance().pmedReady()) {
						logging.getInstance().pmed(queryName, favString1, "current dataObject.name(" + currentDataObject.getName() + ")");
					}

					if ( _categoryIndex == -1 || 
							!serverConfig.reportSettings.hasCategoryFilter() ||
							(
									serverConfig.reportSettings.hasCategoryFilter() &&
									currentDataObject.hasCategoryVisits(_categoryIndex)
							)
					   ) {

						
						// The result is stored in the shared processor.loginNames field and is
						// overwritten for each accepted entry.
						serverConfig.reportSettings.processor.loginNames = serverConfig.reportSettings.processor.findLoginNames(currentDataObject.getName());
						
						if (serverConfig.reportSettings.processor.loginNames != null && !serverConfig.reportSettings.processor.loginNames.isEmpty()) {

							if (logging.getInstance().pmedReady()) {
								logging.getInstance().pmed(queryName, 
										favString1, 
										"lookup low-level data for ip based on login names(" + serverConfig.reportSettings.processor.loginNames.toString() +")");
							}

							
							xmlFiles = new Vector<String>();
							
							for (int i=0;i<serverConfig.reportSettings.processor.loginNames.size();i++) {
								
								temp2 = (String) serverConfig.reportSettings.processor.loginNames.elementAt(i);
								
								// Null or empty login names are skipped rather than looked up.
								if (temp2 == null || temp2.equals("")) {
									continue;
								}
														
								xmlFiles = getXmlLowFiles2(temp2);
								
								for (int j=0;j<xmlFiles.size();j++) {
									if (!lowLevelData.contains((String) xmlFiles.elementAt(j))) {
										lowLevelData.addElement((String) xmlFiles.elementAt(j));
									}//end if
								}//end for j
								
							}//end for i
							
						}
					}

					
				}
				
				if (logging.getInstance().pminReady()) {
					logging.getInstance().pmin(queryName, favString1, "number of low-level xml data files found(" + lowLevelData.size() + ")");
				}

			}

			
			//get number of war files to parse
			
			Vector warFiles = serverConfig.xmgr.getXmlForTimeframe(serverConfig.reportSettings.startMillis, serverConfig.reportSettings.endMillis, serverConfig.reportSettings.getIdentity());

			//progress bar setup
			
			serverConfig.reportSettings.progressDone = 0;

			// The war list is fetched again for the same timeframe and identity, and progress now
			// counts parses rather than bytes. For example, 4 wars and 3 xml files give a total of
			// 12, and each parse adds 1. Casting one factor to long makes the product a long, so
			// it cannot overflow int.
			serverConfig.reportSettings.progressTotal = warFiles.size() * ((long) lowLevelData.size());
			serverConfig.reportSettings.setPercentComplete((int) NumberUtil.percent( (double) serverConfig.reportSettings.progressDone, (double) serverConfig.reportSettings.progressTotal));
			jobQueue.getInstance().getCurrentRunningData().setProgress(serverConfig.reportSettings.getPercentComplete());
            highLevelRecord.jobMonitor.setProgressPercent(serverConfig.reportSettings.getPercentComplete());
 	       
			if (logging.getInstance().pminReady()) {
				
				logging.getInstance().pmin( queryName, 
						favString1, 
						"number of war files(" + warFiles.size() +
						"),low-level xml files(" + lowLevelData.size() +
						")");
			}


			String warFilename;
			
			// This pass reads the war files from the same location as the high-level pass.
			for (int i=0;i<warFiles.size() && highLevelRecord.jobMonitor.isIdle();i++) {
				warFileHandler currentWar = null;
				
				currentWarFile = (DataRecord) warFiles.elementAt(i);
				
				// The uid-based path is built first and replaced for sample reports, which gives
				// the same locations as the high-level pass.
				warFilename = utilProductPaths.createXmlCfgPath(
						currentWarFile.getUid(), 
						serverConfig.getDataDirectory(), 
						currentWarFile.getWarName());

				if ( highLevelRecord.jobMonitor.parent.isSampleReport() ) {
					warFilename = utilProductPaths.createDbPath("samplereports") +
									utilProductPaths.getFileSeparator() +
									"xml" +
									utilProductPaths.getFileSeparator() +
									currentWarFile.getWarName();
				}

				// A missing war is skipped, and none of its parses are counted.
				if (FileUtil.exists(warFilename) == false) {
					
					if (logging.getInstance().pminReady()) {
						logging.getInstance().pmin(queryName,  favString1, "ERROR:war file does not exist(" + currentWarFile.getWarName() +")");
					}
					continue;
				}
						
				try {
					
					currentWar = new warFileHandler(warFilename);

					if (logging.getInstance().pminReady()) {
						logging.getInstance().pmin(queryName, 
								favString1,
								"xml files(" + lowLevelData.size() +
								") war file(" + (i+1) + 
								") of (" + 
								warFiles.size() + ") opened(" +
								currentWarFile.getWarName() +
								")");
					}

					String xmlFile = null;
						
					// Before every file the loop also checks processor.acceptsStats for the
					// current filter setting, and it stops as soon as that returns false.
					for (int j=0;highLevelRecord.jobMonitor.isIdle() && serverConfig.reportSettings.processor.acceptsStats(serverConfig.reportSettings.hasCategoryFilter(), null, -1) && j < lowLevelData.size();j++) {
						
						xmlFile = (String) lowLevelData.elementAt(j);
						if (logging.getInstance().pmedReady()) {
							logging.getInstance().pmed(queryName, favString1, "parsing:file(" + currentWar.getFilename() + "->" + xmlFile + "),totalUrls(" + serverConfig.reportSettings.totalUrls + ")");
						}
						
						// Unlike the high-level pass, this one passes the caller's category index
						// through.
						parseSingleHandler(currentWar, xmlFile, _categoryIndex);
						
						serverConfig.reportSettings.progressDone++;
						serverConfig.reportSettings.setPercentComplete((int) NumberUtil.percent( (double) serverConfig.reportSettings.progressDone, (double) serverConfig.reportSettings.progressTotal));
						jobQueue.getInstance().getCurrentRunningData().setProgress(serverConfig.reportSettings.getPercentComplete());
                        highLevelRecord.jobMonitor.setProgressPercent(serverConfig.reportSettings.getPercentComplete());						
						
					}

					currentWar.close();

					if (logging.getInstance().pminReady()) {
						logging.getInstance().pmin(queryName, 
								favString1,
								"xml files(" + lowLevelData.size() +
								") war file(" + (i+1) + 
								") of (" + 
								warFiles.size() + ") closed(" +
								currentWarFile.getWarName() +
								")");
					}


				}catch (IOException e) {
					// A war that fails is closed quietly and logged, and the loop goes on to the
					// next war.
					closeWar(currentWar);
					if (logging.getInstance().perrReady()) {
						logging.getInstance().perr(queryName, favString1, "ERROR:bad warFilename(" + warFilename +")");
					}
				}
				catch (Exception e) {
					closeWar(currentWar);
					if (logging.getInstance().perrReady()) {
						logging.getInstance().perr(queryName, favString1, "ERROR:bad warFilename(" + warFilename +")");
					}
					
			    }

			}
			
			if (logging.getInstance().pminReady()) {
				logging.getInstance().pmin(queryName, favString1, "export pathname(" + writer.getFilePath() + ")");
			}

			// The writer is flushed only after all wars. A busy state then adds the cancel row.
			writer.flushWriter();
			
			if ( highLevelRecord.jobMonitor.isBusyState()) {
				reportCancelled();
			}

		}
		catch (Exception e) {
			
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perrStackTrace(queryName, favString1, e);
			}
			
			returnVector = null;
		}

		// This runs after success or failure. In busy state closeWriter deletes the export file,
		// which removes a cancelled export, cancel row included.
		writer.closeWriter( highLevelRecord.jobMonitor.isBusyState() );

		return returnVector;
	}//end getLowLevelData-----------------------------------------------------

	
	@Override
	public boolean isEnabled() {
		// createStatus never changes, so this always returns true; a row is written only when
		// createSampleFileList accepts the record.
		boolean createStatus = true;
		
		if (createSampleFileList()) {

			//create row
			WriterDataRecord exportData = new WriterDataRecord(writer.getRowTemplate());
			
			//set data row fields
			exportData.setCategoryClass(serverConfig.reportSettings.record.getCategoryClass());
			// Every field comes from reportSettings.record. The visit or hit flag is the result of
			// matchesFilter on that same record.
			exportData.setIp(serverConfig.reportSettings.record.getIp());
			exportData.setCategoryName(serverConfig.reportSettings.record.getCategoryName());
			exportData.setLoginName( serverConfig.reportSettings.record.getUser() );
			exportData.setVisitHit(matchesFilter(serverConfig.reportSettings.record));
			exportData.setDateTime(writer.formatDate(serverConfig.reportSettings.record.getTime()));
			// Domain and url are escaped with JsonEscaper before they go into the row.
			exportData.setDomain(JsonEscaper.escape(serverConfig.reportSettings.record.getDomain()));
			exportData.setUrl(JsonEscaper.escape(serverConfig.reportSettings.record.getUrl()));

			//replace domain and url with the formatted list entry
			if ( serverConfig.isIpAddressType(serverConfig.reportSettings.getIdType()) && 
					!TextUtil.hasEntryKey( serverConfig.reportSettings.record.getId() ) ) {

				// For IP-address ids whose record id has no entry key, domain and url are both
				// replaced by the entry label formatted with ReportHelper.entryNameFormat.
				Object dataList[] = {TextUtil.getEntryLabel( serverConfig.reportSettings.record.getId() )};
				exportData.setDomain( JsonEscaper.escape( utilProperties.format(ReportHelper.entryNameFormat, dataList) ) );
				exportData.setUrl( JsonEscaper.escape( utilProperties.format(ReportHelper.entryNameFormat, dataList) ) );
			}
			
			exportData.setBytes(serverConfig.reportSettings.record.getBytes());
			exportData.setResponseCode(serverConfig.reportSettings.record.getResultCode());
			
			writer.writeReportRow(exportData);
		}			
		
		return createStatus;
	}//end isEnabled-----------------------------------------------------------
	
//---------------------------------------------------------------------------
	public boolean createSampleFileList() {
		// A record is accepted only when its id has stats in the processor and it either matches
		// the filter or no category filter is set. A record that fails the filter while a filter
		// is set is rejected.
		boolean returnFlag = false;
		
		if( matchesFilter(serverConfig.reportSettings.record) ) {

			if ( serverConfig.reportSettings.processor.hasIdStats(serverConfig.reportSettings.record.getId()) ) {

				returnFlag = true;
				
			}
						
		} 
		else if ( !serverConfig.reportSettings.hasCategoryFilter() ) {

			if ( serverConfig.reportSettings.processor.hasIdStats(serverConfig.reportSettings.record.getId()) ) {
				returnFlag = true;
			}
				

		}

		return returnFlag;
	}//end createSampleFileList------------------------------------------------

//--------------------------------------------------------------------------
	@Override
	public void flushAuditBuffer() {

		if (logging.getInstance().pdebugReady()) {
			logging.getInstance().pdebug(queryName, "noData", "This export contains no data.");
		}

		// A single row carries the no-data text in the login column, with empty or zero fields,
		// category class -1 and a date formatted from time 0.
		WriterDataRecord noDataMessage = new WriterDataRecord(writer.getRowTemplate());
		noDataMessage.setLoginName("No data was found for this export. Please make sure that Import Data exists for the timeframe you selected. Also check the export parameters and consider expanding them to capture the export data you are expecting.");
		noDataMessage.setIp("");
		noDataMessage.setCategoryName("");
		noDataMessage.setCategoryClass(-1);
		noDataMessage.setVisitHit(false);
		noDataMessage.setDateTime(writer.formatDate(0));
		noDataMessage.setDomain("");
		noDataMessage.setUrl("");
		noDataMessage.setBytes(0.0);
		noDataMessage.setResponseCode("");			

		writer.writeReportRow(noDataMessage);

		// The writer is flushed and closed without deleting, so the file keeps the message row.
		writer.flushWriter();
		writer.closeWriter(false);
		
	}//end flushAuditBuffer----------------------------------------------------
	
	/**
	 * Writes the cancel row and flushes but leaves closing to the caller. getLowLevelData2 closes
	 * right after, while getHighLevelData2 returns without closing.
	 */
	public void reportCancelled() {
		if (logging.getInstance().pdebugReady()) {
			logging.getInstance().pdebug(queryName, "cancelled", "This export was cancelled.");
		}

		WriterDataRecord noDataMessage = new WriterDataRecord(writer.getRowTemplate());
		noDataMessage.setLoginName("This export was cancelled.");
		noDataMessage.setIp("");
		noDataMessage.setCategoryName("");
		noDataMessage.setCategoryClass(-1);
		noDataMessage.setVisitHit(false);
		noDataMessage.setDateTime(writer.formatDate(0));
		noDataMessage.setDomain("");
		noDataMessage.setUrl("");
		noDataMessage.setBytes(0.0);
		noDataMessage.setResponseCode("");			

		writer.writeReportRow(noDataMessage);

		writer.flushWriter();		
	}
//---------------------------------------------------------------------------
	@Override
	public String getStubLabel() {
		// The export file path doubles as the stub label.
		return writer.getFilePath();
	}

	/**
	 * Null-safe, and it swallows close errors so the caller's own logging and skip still run.
	 */
	private void closeWar(warFileHandler war) {
		if (war == null) {
			return;
		}
		try {
			war.close();
		} catch (Exception e) {
			// the war is dropped after an earlier error
		}
	}

}
