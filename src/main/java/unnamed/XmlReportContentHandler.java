/*
 * Turns each start tag of an XML log file into a report record and routes it by the mode set on
 * the base handler. Report mode filters records by date range, timeframe and id before feeding the
 * report processor. Import mode checks the URL, flushes the owner's buffers when a new period
 * starts, and also writes rows through the RecordWriter. Idle mode only notes date attributes.
 * Both record paths refill the single record object held in cfg.reportSettings for each tag,
 * update the processor's total and unused counters, and push the percentage complete to the job
 * queue and the job monitor after every element while cfg is set.
 */
package unnamed;

import java.sql.SQLException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import wc.utils.jobqueue.jobQueue;
import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;

public class XmlReportContentHandler extends MasterContentHandler {
  private final static String LOG_TAG = "xmlContentHandler";

  public XmlReportContentHandler(QueryMaster owner) {
    super(owner);
  }

  @Override
  public void startElement(String uri, String name, String qName, Attributes fieldList) throws SAXException {
    // Report mode is checked before import mode; idle and the initial unset state both fall
    // through to handleOtherElement.
    if (this.isReportState()) {
      this.parseReport(uri, name, qName, fieldList);
    } else if (this.isImportState()) {
      this.parseImportData(uri, name, qName, fieldList);
    } else {
      this.handleOtherElement(uri, name, qName, fieldList);
    }
  }

  private void parseReport(String uri, String name, String qName, Attributes fieldList) throws SAXException {
    String method_name = "parseReport";

    // Only the configured record tag is a record; any other tag is counted as an unused comment
    // further down. The cast requires the owner's diskBuffer to be an XmlDiskBuffer, otherwise a
    // ClassCastException ends the callback.
    if (qName.equals(((XmlDiskBuffer) this.getOwner().diskBuffer).fieldNames.recordTag)) {
      // With no config there is nowhere to count, so the attribute values are only logged at debug
      // level, and the null check below also skips the progress update.
      if (this.getCfg() == null) {
        if (logging.getInstance().pdebugReady()) {
          logging.getInstance().pdebug(LOG_TAG, method_name, "ERROR:cfg=null:data[" + "d(" + fieldList.getValue(((XmlDiskBuffer) this.getOwner().diskBuffer).fieldNames.dateAttribute()) + ")," +
                  "url(" + fieldList.getValue(((XmlDiskBuffer) this.getOwner().diskBuffer).fieldNames.hostAttribute()) + fieldList.getValue(((XmlDiskBuffer) this.getOwner().diskBuffer).fieldNames.pathAttribute()) + ")," +
                  "ip(" + fieldList.getValue(((XmlDiskBuffer) this.getOwner().diskBuffer).fieldNames.ipAttribute()) + ")," +
                  "protocol(" + fieldList.getValue(((XmlDiskBuffer) this.getOwner().diskBuffer).fieldNames.protocolAttribute()) + ")," +
                  "bytes(" + fieldList.getValue(((XmlDiskBuffer) this.getOwner().diskBuffer).fieldNames.bytesAttribute()) + ")" +
                  "]");
        }
      } else {
        // totalRecords counts every record tag seen while cfg is set, whether or not the record is
        // used later.
        this.getCfg().reportSettings.processor.totalRecords++;
        // The same record object is reused for every element, so it is reset before it is refilled
        // from this tag's attributes.
        this.getCfg().reportSettings.record.reset();
        this.getCfg().reportSettings.record.reset();
        this.getCfg().reportSettings.record.reset();
        // The URL is the host attribute followed directly by the path attribute, so host
        // example.com and path /a give example.com/a; a missing attribute is concatenated as the
        // text null.
        this.getCfg().reportSettings.record.setUrl(fieldList.getValue(((XmlDiskBuffer) this.getOwner().diskBuffer).fieldNames.hostAttribute()) + fieldList.getValue(((XmlDiskBuffer) this.getOwner().diskBuffer).fieldNames.pathAttribute()));
        this.getCfg().reportSettings.record.setUser(fieldList.getValue(((XmlDiskBuffer) this.getOwner().diskBuffer).fieldNames.userAttribute()));
        this.getCfg().reportSettings.record.setIp(fieldList.getValue(((XmlDiskBuffer) this.getOwner().diskBuffer).fieldNames.ipAttribute()));

        // A group that the disk buffer does not recognise is replaced by the ungrouped id text.
        if (!this.getOwner().diskBuffer.isKnownGroup(this.getCfg().reportSettings.record.getGroup())) {
          this.getCfg().reportSettings.record.setGroup(TextUtil.getUngroupedGroupIdText());
        }

        String d = fieldList.getValue(((XmlDiskBuffer) this.getOwner().diskBuffer).fieldNames.dateAttribute());
        this.getCfg().reportSettings.record.setTime(this.getOwner().diskBuffer.parseDate(d));
        this.getCfg().reportSettings.record.setResultCode(fieldList.getValue(((XmlDiskBuffer) this.getOwner().diskBuffer).fieldNames.statusAttribute()));
        this.getCfg().reportSettings.record.setStatus(this.getOwner().diskBuffer.mapStatus(this.getCfg().reportSettings.record.getResultCode()));
        this.getCfg().reportSettings.record.setHits(1);
        this.getCfg().reportSettings.record.setBytes(NumberUtil.parseDouble(0, fieldList.getValue(((XmlDiskBuffer) this.getOwner().diskBuffer).fieldNames.bytesAttribute())));
        this.getCfg().reportSettings.record.setSizeCategory(NumberUtil.sizeCategory(this.getCfg().reportSettings.record.getBytes()));
        this.getCfg().reportSettings.record.setCategoryIndex(listhackInterface.getInstance().getIndexFor(this.getCfg().reportSettings.record.getUrl()));
        this.getCfg().reportSettings.record.setCategoryName(listhackInterface.getInstance().getNameAt(this.getCfg().reportSettings.record.getCategoryIndex()));
        this.getCfg().reportSettings.record.setSourceName(this.getOwner().diskBuffer.getSourceName());
        this.getCfg().reportSettings.record.setValid(true);

        // When reporting is off for this source, the record is counted as unused under unusedId
        // without any range check.
        if (!this.getOwner().diskBuffer.isReportEnabled()) {
          this.getCfg().reportSettings.processor.unusedRecords++;
          this.getCfg().reportSettings.processor.unusedId++;
        } else {
          int rangeCheck = QueryMaster.checkDateTime(this.getCfg().reportSettings.record.getTime(),
                  this.getCfg().reportSettings.startMillis,
                  this.getCfg().reportSettings.endMillis);

          // a positive result means the record lies outside the requested range
          if (rangeCheck > 0) {
            this.getCfg().reportSettings.processor.unusedRecords++;
            this.getCfg().reportSettings.processor.unusedHours++;

            // Each known positive code sets a matching label on the owner's filePath; any other
            // positive value leaves the previous label in place.
            if (rangeCheck == 1000) {
              this.getOwner().filePath = "greater";
            } else if (rangeCheck == QueryMaster.CODE_OUT_OF_SPAN) {
              this.getOwner().filePath = "outside";
            } else if (rangeCheck == 3000) {
              this.getOwner().filePath = "reporting hour";
            }
          } else {
            // A zero or negative result means the time falls inside the requested range.
            this.getOwner().filePath = "inside";

            if (!this.getOwner().diskBuffer.isDataEnabled()) {
              this.getCfg().reportSettings.processor.unusedRecords++;
              this.getCfg().reportSettings.processor.unusedId++;
            } else {
              // Records inside the range but outside the configured timeframe filter are counted
              // as unused hours, the same counter used for out-of-range records.
              if (!TimeframeFilters.getInstance().matchesTime(this.getCfg().reportSettings.getTimeframeFilter(), this.getCfg().reportSettings.record.getTime())) {
                this.getCfg().reportSettings.processor.unusedRecords++;
                this.getCfg().reportSettings.processor.unusedHours++;
              } else {
                // A record is used only if its id has not already been skipped and either the
                // processor already holds stats for that id or the id is among the requested
                // users.
                if (!this.getCfg().reportSettings.skippedIds.contains(this.getCfg().reportSettings.record.getId())
                        && (this.getCfg().reportSettings.processor.hasIdStats(this.getCfg().reportSettings.record.getId())
                                || TextUtil.isUserRequested(this.getCfg().reportSettings.record.getId(), this.getCfg().reportSettings.skippedNames, this.getCfg().reportSettings.pendingNames))) {
                  // classifyRecord runs first because it may set the denied flag, which the next
                  // check reads.
                  this.classifyRecord();

                  if (this.getCfg().reportSettings.record.isDenied()) {
                    this.getCfg().reportSettings.record.setBlockCount(1);
                  }

                  // On a period change the period start moves to this record's time and the id
                  // stats are cleared before filtering, so this record counts toward the new
                  // period.
                  if (this.getCfg().reportSettings.record.startsNewPeriod()) {
                    this.getCfg().reportSettings.record.setPeriodStart(this.getCfg().reportSettings.record.getTime());
                    this.getCfg().reportSettings.processor.resetIdStats();
                  }

                  // A record that filterRecord rejects is logged and counted as unused; an
                  // accepted one is counted on the report query.
                  if (!this.getCfg().reportSettings.processor.filterRecord(this.getCfg().reportSettings, this.getCfg().reportSettings.record)) {
                    if (logging.getInstance().perrReady()) {
                      logging.getInstance().perr(LOG_TAG, method_name, "ERROR:addData failed!");
                    }

                    this.getCfg().reportSettings.processor.unusedRecords++;
                  } else {
                    this.getCfg().reportQuery.countRecord();
                  }
                } else {
                  // Remembering the id makes later records with the same id fail the first test of
                  // the condition above straight away.
                  if (!this.getCfg().reportSettings.skippedIds.contains(this.getCfg().reportSettings.record.getId())) {
                    this.getCfg().reportSettings.skippedIds.add(this.getCfg().reportSettings.record.getId());
                  }

                  this.getCfg().reportSettings.processor.unusedRecords++;
                }
              }
            }
          }
        }
      }
    } else if (this.getCfg() != null) {
      // A non-record tag still counts toward totalRecords and is booked as unused under
      // unusedComment.
      this.getCfg().reportSettings.processor.totalRecords++;
      this.getCfg().reportSettings.processor.unusedRecords++;
      this.getCfg().reportSettings.processor.unusedComment++;
    }

    if (this.getCfg() == null) {
      return;
    }

    // progressDone grows by one per element, record or not. The percentage derived from it and
    // progressTotal is cast to int, dropping any fraction, before it goes to the job queue and the
    // job monitor.
    this.getCfg().reportSettings.progressDone += 1;
    this.getCfg().reportSettings.setPercentComplete((int) NumberUtil.percent(this.getCfg().reportSettings.progressDone, this.getCfg().reportSettings.progressTotal));
    jobQueue.getInstance().getCurrentRunningData().setProgress(this.getCfg().reportSettings.getPercentComplete());
    this.getCfg().reportQuery.highLevelRecord.jobMonitor.setProgressPercent(this.getCfg().reportSettings.getPercentComplete());

    // progressDone is passed as the count that logProgress reports as the number of records
    // parsed.
    this.logProgress(this.getCfg().reportSettings.progressDone, method_name);
  }

  /**
   * Import counterpart of parseReport: it has no report-enabled, date-range, timeframe or id
   * filtering, but rejects invalid URLs, flushes buffers at a period change and can write each
   * accepted record.
   */
  private void parseImportData(String uri, String name, String qName, Attributes fieldList) throws SAXException {
    String method_name = "parseImportData";

    if (qName.equals(((XmlDiskBuffer) this.getOwner().diskBuffer).fieldNames.recordTag)) {
      // Unlike report mode, the missing-config case is logged at error level; it still skips all
      // counting and progress.
      if (this.getCfg() == null) {
        if (logging.getInstance().perrReady()) {
          logging.getInstance().perr(LOG_TAG, method_name, "ERROR:cfg=null:data[" + "d(" + fieldList.getValue(((XmlDiskBuffer) this.getOwner().diskBuffer).fieldNames.dateAttribute()) + ")," +
                  "url(" + fieldList.getValue(((XmlDiskBuffer) this.getOwner().diskBuffer).fieldNames.hostAttribute()) + fieldList.getValue(((XmlDiskBuffer) this.getOwner().diskBuffer).fieldNames.pathAttribute()) + ")," +
                  "ip(" + fieldList.getValue(((XmlDiskBuffer) this.getOwner().diskBuffer).fieldNames.ipAttribute()) + ")," +
                  "protocol(" + fieldList.getValue(((XmlDiskBuffer) this.getOwner().diskBuffer).fieldNames.protocolAttribute()) + ")," +
                  "bytes(" + fieldList.getValue(((XmlDiskBuffer) this.getOwner().diskBuffer).fieldNames.bytesAttribute()) + ")" +
                  "]");
        }
      } else {
        this.getCfg().reportSettings.processor.totalRecords++;
        this.getCfg().reportSettings.record.reset();
        this.getCfg().reportSettings.record.reset();
        this.getCfg().reportSettings.record.reset();
        this.getCfg().reportSettings.record.setUrl(fieldList.getValue(((XmlDiskBuffer) this.getOwner().diskBuffer).fieldNames.hostAttribute()) + fieldList.getValue(((XmlDiskBuffer) this.getOwner().diskBuffer).fieldNames.pathAttribute()));

        // An invalid URL only increments unusedUrl, not unusedRecords, and the raw host plus path
        // is passed to the config's rejected-record log.
        if (!this.getCfg().reportSettings.record.hasValidUrl()) {
          this.getCfg().reportSettings.processor.unusedUrl++;

          if (logging.getInstance().pmedReady()) {
            logging.getInstance().pmed(LOG_TAG, method_name, "INVALID url(" + this.getCfg().reportSettings.record.getUrl() + ")");
          }

          this.getCfg().logRejectedRecord("INVALID url", fieldList.getValue(((XmlDiskBuffer) this.getOwner().diskBuffer).fieldNames.hostAttribute()) + fieldList.getValue(((XmlDiskBuffer) this.getOwner().diskBuffer).fieldNames.pathAttribute()));
        } else {
          this.getCfg().reportSettings.record.setUser(fieldList.getValue(((XmlDiskBuffer) this.getOwner().diskBuffer).fieldNames.userAttribute()));
          this.getCfg().reportSettings.record.setIp(fieldList.getValue(((XmlDiskBuffer) this.getOwner().diskBuffer).fieldNames.ipAttribute()));

          String d = fieldList.getValue(((XmlDiskBuffer) this.getOwner().diskBuffer).fieldNames.dateAttribute());
          this.getCfg().reportSettings.record.setTime(this.getOwner().diskBuffer.parseDate(d));
          this.getCfg().reportSettings.record.setResultCode(fieldList.getValue(((XmlDiskBuffer) this.getOwner().diskBuffer).fieldNames.statusAttribute()));
          this.getCfg().reportSettings.record.setStatus(this.getOwner().diskBuffer.mapStatus(this.getCfg().reportSettings.record.getResultCode()));
          this.getCfg().reportSettings.record.setHits(1);
          this.getCfg().reportSettings.record.setBytes(NumberUtil.parseDouble(0, fieldList.getValue(((XmlDiskBuffer) this.getOwner().diskBuffer).fieldNames.bytesAttribute())));
          this.getCfg().reportSettings.record.setSizeCategory(NumberUtil.sizeCategory(this.getCfg().reportSettings.record.getBytes()));
          this.getCfg().reportSettings.record.setCategoryIndex(listhackInterface.getInstance().getIndexFor(this.getCfg().reportSettings.record.getUrl()));
          this.getCfg().reportSettings.record.setCategoryName(listhackInterface.getInstance().getNameAt(this.getCfg().reportSettings.record.getCategoryIndex()));
          this.getCfg().reportSettings.record.setSourceName(this.getOwner().diskBuffer.getSourceName());
          this.getCfg().reportSettings.record.setValid(true);

          if (!this.getOwner().diskBuffer.isDataEnabled()) {
            this.getCfg().reportSettings.processor.unusedRecords++;
            this.getCfg().reportSettings.processor.unusedId++;
          } else {
            // Remembers whether a flush happened so the period start can be moved once this record
            // has been processed.
            boolean flushedBuffer = false;

            // At a period change the high-level buffer is flushed first and then the low-level
            // one; a failed flush is only logged and processing goes on, after which the report
            // settings are reset so this record starts the new state.
            if (this.getCfg().reportSettings.record.startsNewPeriod()) {
              if (logging.getInstance().pmedReady()) {
                logging.getInstance().pmed(LOG_TAG, method_name, "FLUSHING:to high level buffer.");
              }

              if (!this.getOwner().updateDiskBufferHigh()) {
                if (logging.getInstance().perrReady()) {
                  logging.getInstance().perr(LOG_TAG, method_name, "ERROR:FLUSHED:to high level buffer.");
                }
              } else {
                if (logging.getInstance().pmedReady()) {
                  logging.getInstance().pmed(LOG_TAG, method_name, "FLUSHED:to high level buffer.");
                }
              }

              if (logging.getInstance().pmedReady()) {
                logging.getInstance().pmed(LOG_TAG, method_name, "FLUSHING:to low level buffer.");
              }

              if (!this.getOwner().updateDiskBufferLow()) {
                if (logging.getInstance().perrReady()) {
                  logging.getInstance().perr(LOG_TAG, method_name, "ERROR:FLUSHED:to low level buffer.");
                }
              } else {
                if (logging.getInstance().pmedReady()) {
                  logging.getInstance().pmed(LOG_TAG, method_name, "FLUSHED:to low level buffer.");
                }
              }

              this.getCfg().reportSettings.resetState();

              flushedBuffer = true;
            }

            // Classification happens after any flush, so the denied flag and the category class
            // apply to the record that lands in the fresh state.
            this.classifyRecord();

            if (this.getCfg().reportSettings.record.isDenied()) {
              this.getCfg().reportSettings.record.setBlockCount(1);
            }

            if (!this.getCfg().reportSettings.processor.filterRecord(this.getCfg().reportSettings, this.getCfg().reportSettings.record)) {
              if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(LOG_TAG, method_name, "ERROR:addData failed!");
              }

              this.getCfg().reportSettings.processor.unusedRecords++;
            } else {
              this.getCfg().reportQuery.countRecord();

              // Without a writer an import only counts records and writes nothing.
              if (this.writer != null) {
                ParsedRecord record = new ParsedRecord();
                // A null, empty or "-" group falls back to the record's user, so a group of "-"
                // for user alice stores alice.
                String groupName = this.getCfg().reportSettings.record.getGroup();

                // fall back to the user name when no group is set
                if (groupName != null && !groupName.equals("") && !groupName.equals("-")) {
                  record.setUser(groupName);
                } else {
                  record.setUser(this.getCfg().reportSettings.record.getUser());
                }

                record.setImportId(this.importId);
                // The parent id is looked up from the chosen user or group text; the check below
                // drops any record whose parent id equals the invalid id, without logging it.
                record.setParentId(TextUtil.getGroupIdOrDefault(record.getUser()));
                // longValue drops the fraction of the parsed byte count, so 1536.9 is stored as
                // 1536.
                record.setBytes(new Double(this.getCfg().reportSettings.record.getBytes()).longValue());
                record.setCategoryId(this.getCfg().reportSettings.record.getCategoryIndex());
                record.setCategoryGroup(listhackInterface.getInstance().getDbIndex(record.getCategoryId()));
                record.setProtocolName(StringUtil.formatProtocol(this.getCfg().reportSettings.record.getProtocol()));
                record.setBlocked(this.getCfg().reportSettings.record.isDenied());
                record.setTimestamp(this.getCfg().reportSettings.record.getTime());
                record.setCached(this.getCfg().reportSettings.record.isCached());

                if (record.getParentId() != TextUtil.getInvalidId()) {
                  try {
                    this.writer.write(record);
                  } catch (SQLException e) {
                    if (logging.getInstance().perrReady()) {
                      logging.getInstance().perr(LOG_TAG, method_name, "ERROR:(" + e + ")");
                    }

                    if (logging.getInstance().perrReady()) {
                      logging.getInstance().perrStackTrace(LOG_TAG, method_name, e);
                    }

                    // Wrapping the SQLException in a SAXException makes it leave startElement,
                    // which ends the parse.
                    throw new SAXException(e);
                  }
                }

              } // writer check
            }

            // Only after a flush is the period start moved to this record's time, and this happens
            // after the record has been filtered and written, whereas report mode moves it before
            // filtering.
            if (flushedBuffer) {
              this.getCfg().reportSettings.record.setPeriodStart(this.getCfg().reportSettings.record.getTime());
            }
          }
        }
      }
    } else if (this.getCfg() != null) {
      this.getCfg().reportSettings.processor.totalRecords++;
      this.getCfg().reportSettings.processor.unusedRecords++;
      this.getCfg().reportSettings.processor.unusedComment++;
    }

    if (this.getCfg() == null) {
      return;
    }

    this.getCfg().reportSettings.progressDone += 1;
    this.getCfg().reportSettings.setPercentComplete((int) NumberUtil.percent(this.getCfg().reportSettings.progressDone, this.getCfg().reportSettings.progressTotal));
    jobQueue.getInstance().getCurrentRunningData().setProgress(this.getCfg().reportSettings.getPercentComplete());
    this.getCfg().reportQuery.highLevelRecord.jobMonitor.setProgressPercent(this.getCfg().reportSettings.getPercentComplete());

    this.logProgress(this.getCfg().reportSettings.progressDone, method_name);
  }

  private void handleOtherElement(String uri, String name, String qName, Attributes fieldList) throws SAXException {
    // elementCount starts at -1 in the base class, so the first element seen here brings it to 0
    // unless it was set beforehand.
    super.elementCount++;
    String progressLabel = fieldList.getValue(((XmlDiskBuffer) this.getOwner().diskBuffer).fieldNames.dateAttribute());

    // progressLabel keeps the first non-null date attribute and lastElementName the latest one:
    // dates a, b, c give progressLabel a and lastElementName c. The local variable shadows the
    // field, which is read only through the getter.
    if (this.getProgressLabel() == null && progressLabel != null) {
      this.setProgressLabel(progressLabel);
    }

    // if its not null ...it will be use simply to override
    if (progressLabel != null) {
      this.setLastElementName(progressLabel);
    }

  }

  /**
   * The denied flag changes only when the category index equals the allowed or the denied category
   * id and is otherwise left as it was. The database category becomes the category class when
   * ReportConstants accepts it as either acceptable or unacceptable; otherwise a positive class is
   * cleared to 0 and a zero or negative one is left alone. Needs a non-null cfg, which both
   * callers guarantee.
   */
  public void classifyRecord() {
    int category = listhackInterface.getInstance().getDbIndex(this.getCfg().reportSettings.record.getCategoryIndex());

    if (this.getCfg().reportSettings.record.getCategoryIndex() == listhackInterface.getInstance().getAllowedCategoryId()) {
      this.getCfg().reportSettings.record.setDenied(false);
    } else if (this.getCfg().reportSettings.record.getCategoryIndex() == listhackInterface.getInstance().getDeniedCategoryId()) {
      this.getCfg().reportSettings.record.setDenied(true);
    }

    if (ReportConstants.isAcceptable(category)) {
      this.getCfg().reportSettings.record.setCategoryClass(category);
    } else if (ReportConstants.isUnacceptable(category)) {
      this.getCfg().reportSettings.record.setCategoryClass(category);
    } else {
      if (this.getCfg().reportSettings.record.getCategoryClass() > 0) {
        this.getCfg().reportSettings.record.setCategoryClass(0);
      }
    }
  }

  private void logProgress(long fieldCount, String method_Name) {
    // The report runs only when minimum-level logging is on and the settings say progress is due;
    // markProgress then records that a report was made.
    if (logging.getInstance().pminReady() && this.getCfg().reportSettings.isProgressDue()) {
      this.getCfg().reportSettings.markProgress();
      this.getCfg().reportSettings.record.dump(true, method_Name, "noinputline");

      logging.getInstance().pmin(LOG_TAG, method_Name, "->Requestor(" + this.getCfg().reportSettings.identityFullName + ")");
      logging.getInstance().pmin(LOG_TAG, method_Name, "->IDs(" + this.getCfg().reportSettings.idCount + "),"
              + "Visits:(" + this.getCfg().reportSettings.processor.getOverallStats().getTotalVisits() + ")," +
              "Bytes:(" + (long) this.getCfg().reportSettings.processor.getOverallStats().getTotalBytes() + ")");
      logging.getInstance().pmin(LOG_TAG, method_Name, "->Time to Create Report(" + this.getCfg().reportSettings.elapsedTime + ")," +
              "Percent Completed(" + this.getCfg().reportSettings.getPercentComplete() + ")," +
              "Current Xml Records Read(" + this.getCfg().reportSettings.progressDone + ")," +
              "Total Xml Records To Read(" + this.getCfg().reportSettings.progressTotal + ")");
      logging.getInstance().pmin(LOG_TAG, method_Name, "->Total XML data records parsed(" + fieldCount + ")");

      // After reporting, the owner's state is reset and a garbage collection is requested through
      // MemoryHelper, so this extra work happens only at those progress points.
      this.getOwner().resetState();
      MemoryHelper.collectGarbage();
    }
  }
}
