package unnamed;

import java.sql.SQLException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import wc.utils.jobqueue.jobQueue;
import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;

/**
 * SAX handler that turns each record element of an XML log into the shared report entry and feeds
 * it either to a report (report state) or to an import (import state). One entry object is reused
 * for every record, so each record must be fully reset before it is filled.
 */
public class XmlReportContentHandler extends MasterContentHandler {
  private final static String LOG_TAG = "xmlContentHandler";

  public XmlReportContentHandler(QueryMaster owner) {
    super(owner);
  }

  @Override
  public void startElement(String uri, String name, String qName, Attributes fieldList) throws SAXException {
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

    if (qName.equals(((XmlDiskBuffer) this.getOwner().diskBuffer).fieldNames.recordTag)) {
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
        // Counts a read record even if a later filter skips it. Every skip below adds to
        // skippedCount plus one reason counter, so the reason counters add up to the skips.
        this.getCfg().report.dataStore.readCount++;
        // The entry is shared between records, so all three resets must run before any setter or
        // values leak from the previous record.
        this.getCfg().report.entry.reset();
        this.getCfg().report.entry.resetCounters();
        this.getCfg().report.entry.resetFlags();
        this.getCfg().report.entry.setUrl(fieldList.getValue(((XmlDiskBuffer) this.getOwner().diskBuffer).fieldNames.hostAttribute()) + fieldList.getValue(((XmlDiskBuffer) this.getOwner().diskBuffer).fieldNames.pathAttribute()), "IGNORE", "IGNORE", true);
        this.getCfg().report.entry.setUser(fieldList.getValue(((XmlDiskBuffer) this.getOwner().diskBuffer).fieldNames.userAttribute()));
        this.getCfg().report.entry.setIpAddress(fieldList.getValue(((XmlDiskBuffer) this.getOwner().diskBuffer).fieldNames.ipAttribute()));

        // Checked after the user and IP are set. An unknown group only marks the entry; it does
        // not skip it.
        if (!this.getOwner().diskBuffer.isKnownGroup(this.getCfg().report.entry.getGroupName())) {
          this.getCfg().report.entry.markUnknownGroup();
        }

        String d = fieldList.getValue(((XmlDiskBuffer) this.getOwner().diskBuffer).fieldNames.dateAttribute());
        this.getCfg().report.entry.setTimestamp(this.getOwner().diskBuffer.parseDate(d));
        this.getCfg().report.entry.setStatusText(fieldList.getValue(((XmlDiskBuffer) this.getOwner().diskBuffer).fieldNames.statusAttribute()));
        this.getCfg().report.entry.setStatus(this.getOwner().diskBuffer.mapStatus(this.getCfg().report.entry.getStatusText()));
        this.getCfg().report.entry.setHits(1);
        // These steps depend on each other: size category after bytes, category before category
        // name, status after status text.
        this.getCfg().report.entry.setBytes(NumberUtil.parseDouble(0, fieldList.getValue(((XmlDiskBuffer) this.getOwner().diskBuffer).fieldNames.bytesAttribute())));
        this.getCfg().report.entry.setSizeCategory(NumberUtil.sizeCategory(this.getCfg().report.entry.getBytes()));
        // Category is looked up from the full host+path URL, so it must follow setUrl.
        this.getCfg().report.entry.setCategory(listhackInterface.getInstance().lookupCategory(this.getCfg().report.entry.getUrl()));
        this.getCfg().report.entry.setCategoryName(listhackInterface.getInstance().getCategoryName(this.getCfg().report.entry.getCategoryId()));
        this.getCfg().report.entry.setSourceName(this.getOwner().diskBuffer.getSourceName());
        this.getCfg().report.entry.setValid(true);

        // Filters run in this order: report enabled, date range, data enabled, timeframe, user.
        // The first one that fails ends the record.
        if (!this.getOwner().diskBuffer.isReportEnabled()) {
          this.getCfg().report.dataStore.skippedCount++;
          this.getCfg().report.dataStore.disabledCount++;
        } else {
          int rangeCheck = QueryMaster.checkDateTime(this.getCfg().report.entry.getTimestamp(),
                  this.getCfg().report.startTime,
                  this.getCfg().report.endTime);

          // a positive result means the record lies outside the requested range
          if (rangeCheck > 0) {
            if (rangeCheck == 1000) {
              this.getOwner().filePath = "greater";
            } else if (rangeCheck == 1000) {
              this.getOwner().filePath = "outside";
            } else if (rangeCheck == 3000) {
              this.getOwner().filePath = "reporting hour";
            }
          } else {
            this.getOwner().filePath = "inside";

            if (!this.getOwner().diskBuffer.isDataEnabled()) {
              this.getCfg().report.dataStore.skippedCount++;
              this.getCfg().report.dataStore.disabledCount++;
            } else {
              if (!TimeframeFilters.getInstance().matchesTime(this.getCfg().report.getTimeframe(), this.getCfg().report.entry.getTimestamp())) {
                this.getCfg().report.dataStore.skippedCount++;
                this.getCfg().report.dataStore.outsideTimeframeCount++;
              } else {
                // A user is accepted only if not already rejected and either already present in
                // the data store or requested directly or through a group. The data store check
                // comes first so the group tree lookup is avoided for users seen before.
                if (!this.getCfg().report.rejectedUsers.contains(this.getCfg().report.entry.getUserKey())
                        && (this.getCfg().report.dataStore.containsUser(this.getCfg().report.entry.getUserKey())
                                || GroupTreeUtil.isUserRequested(this.getCfg().report.entry.getUserKey(), this.getCfg().report.requestedUsers, this.getCfg().report.requestedGroups))) {
                  // Must run after setCategory, since it reads the category id.
                  this.classifyRecord();

                  if (this.getCfg().report.entry.isBlocked()) {
                    this.getCfg().report.entry.setBlockCount(1);
                  }

                  // Period start is updated before addData, so the record is stored under the new
                  // period.
                  if (this.getCfg().report.entry.startsNewPeriod()) {
                    this.getCfg().report.entry.setPeriodStart(this.getCfg().report.entry.getTimestamp());
                    this.getCfg().report.dataStore.closePeriod();
                  }

                  if (!this.getCfg().report.dataStore.addData(this.getCfg().report, this.getCfg().report.entry)) {
                    if (logging.getInstance().perrReady()) {
                      logging.getInstance().perr(LOG_TAG, method_name, "ERROR:addData failed!");
                    }

                    this.getCfg().report.dataStore.skippedCount++;
                  } else {
                    this.getCfg().queryMaster.countRecord();
                  }
                } else {
                  // Rejected user keys are cached, so later records from the same user fail on the
                  // first test without a group tree lookup. The contains check keeps the list free
                  // of duplicates.
                  if (!this.getCfg().report.rejectedUsers.contains(this.getCfg().report.entry.getUserKey())) {
                    this.getCfg().report.rejectedUsers.add(this.getCfg().report.entry.getUserKey());
                  }

                  this.getCfg().report.dataStore.skippedCount++;
                }
              }
            }
          }
        }
      }
    } else {
      // Non-record elements still advance read and progress counts, so progress covers every
      // element, not only records.
      this.getCfg().report.dataStore.readCount++;
      this.getCfg().report.dataStore.skippedCount++;
      this.getCfg().report.dataStore.otherElementCount++;
    }

    this.getCfg().report.recordsRead += 1;
    // The int cast drops any fraction, so 24.9 percent is reported as 24.
    this.getCfg().report.setPercentComplete((int) NumberUtil.percent(this.getCfg().report.recordsRead, this.getCfg().report.totalRecords));
    jobQueue.getInstance().getCurrentRunningData().setPercentDone(this.getCfg().report.getPercentComplete());
    this.getCfg().queryMaster.highLevelRecord.jobMonitor.setProgress(this.getCfg().report.getPercentComplete());

    this.logProgress(this.getCfg().report.recordsRead, method_name);
  }

  private void parseImportData(String uri, String name, String qName, Attributes fieldList) throws SAXException {
    String method_name = "parseImportData";

    if (qName.equals(((XmlDiskBuffer) this.getOwner().diskBuffer).fieldNames.recordTag)) {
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
        this.getCfg().report.dataStore.readCount++;
        this.getCfg().report.entry.reset();
        this.getCfg().report.entry.resetCounters();
        this.getCfg().report.entry.resetFlags();
        this.getCfg().report.entry.setUrl(fieldList.getValue(((XmlDiskBuffer) this.getOwner().diskBuffer).fieldNames.hostAttribute()) + fieldList.getValue(((XmlDiskBuffer) this.getOwner().diskBuffer).fieldNames.pathAttribute()), "IGNORE", "IGNORE", true);

        // An invalid URL is counted and recorded as an import error, and the rest of the record is
        // never parsed.
        if (!this.getCfg().report.entry.hasValidUrl()) {
          this.getCfg().report.dataStore.invalidUrlCount++;

          if (logging.getInstance().pmedReady()) {
            logging.getInstance().pmed(LOG_TAG, method_name, "INVALID url(" + this.getCfg().report.entry.getUrl() + ")");
          }

          this.getCfg().addImportError("INVALID url", fieldList.getValue(((XmlDiskBuffer) this.getOwner().diskBuffer).fieldNames.hostAttribute()) + fieldList.getValue(((XmlDiskBuffer) this.getOwner().diskBuffer).fieldNames.pathAttribute()));
        } else {
          this.getCfg().report.entry.setUser(fieldList.getValue(((XmlDiskBuffer) this.getOwner().diskBuffer).fieldNames.userAttribute()));
          this.getCfg().report.entry.setIpAddress(fieldList.getValue(((XmlDiskBuffer) this.getOwner().diskBuffer).fieldNames.ipAttribute()));

          String d = fieldList.getValue(((XmlDiskBuffer) this.getOwner().diskBuffer).fieldNames.dateAttribute());
          this.getCfg().report.entry.setTimestamp(this.getOwner().diskBuffer.parseDate(d));
          this.getCfg().report.entry.setStatusText(fieldList.getValue(((XmlDiskBuffer) this.getOwner().diskBuffer).fieldNames.statusAttribute()));
          this.getCfg().report.entry.setStatus(this.getOwner().diskBuffer.mapStatus(this.getCfg().report.entry.getStatusText()));
          this.getCfg().report.entry.setHits(1);
          this.getCfg().report.entry.setBytes(NumberUtil.parseDouble(0, fieldList.getValue(((XmlDiskBuffer) this.getOwner().diskBuffer).fieldNames.bytesAttribute())));
          this.getCfg().report.entry.setSizeCategory(NumberUtil.sizeCategory(this.getCfg().report.entry.getBytes()));
          this.getCfg().report.entry.setCategory(listhackInterface.getInstance().lookupCategory(this.getCfg().report.entry.getUrl()));
          this.getCfg().report.entry.setCategoryName(listhackInterface.getInstance().getCategoryName(this.getCfg().report.entry.getCategoryId()));
          this.getCfg().report.entry.setSourceName(this.getOwner().diskBuffer.getSourceName());
          this.getCfg().report.entry.setValid(true);

          if (!this.getOwner().diskBuffer.isDataEnabled()) {
            this.getCfg().report.dataStore.skippedCount++;
            this.getCfg().report.dataStore.disabledCount++;
          } else {
            boolean flushedBuffer = false;

            // A new period flushes the high level buffer, then the low level buffer, then clears
            // the report buffer, all before this record is added. The record therefore opens the
            // fresh buffer instead of being flushed with the old period. A failed flush is only
            // logged, and the record is still processed.
            if (this.getCfg().report.entry.startsNewPeriod()) {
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

              this.getCfg().report.resetBuffer();

              flushedBuffer = true;
            }

            this.classifyRecord();

            if (this.getCfg().report.entry.isBlocked()) {
              this.getCfg().report.entry.setBlockCount(1);
            }

            if (!this.getCfg().report.dataStore.addData(this.getCfg().report, this.getCfg().report.entry)) {
              if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(LOG_TAG, method_name, "ERROR:addData failed!");
              }

              this.getCfg().report.dataStore.skippedCount++;
            } else {
              this.getCfg().queryMaster.countRecord();

              if (this.writer != null) {
                ParsedRecord record = new ParsedRecord();
                String groupName = this.getCfg().report.entry.getGroupName();

                // fall back to the user name when no group is set
                if (groupName != null && !groupName.equals("") && !groupName.equals("-")) {
                  record.setName(groupName);
                } else {
                  record.setName(this.getCfg().report.entry.getUserName());
                }

                record.setImportId(this.importId);
                record.setParentId(GroupTreeUtil.lookupParentId(record.getName()));
                // longValue truncates toward zero, so 1536.9 bytes are stored as 1536.
                record.setByteCount(new Double(this.getCfg().report.entry.getBytes()).longValue());
                record.setCategoryCode(this.getCfg().report.entry.getCategoryId());
                record.setCategoryGroup(listhackInterface.getInstance().getCategoryGroup(record.getCategoryCode()));
                record.setProtocolName(FormatUtil.formatProtocol(this.getCfg().report.entry.getProtocol()));
                record.setBlocked(this.getCfg().report.entry.isBlocked());
                record.setVisitTime(this.getCfg().report.entry.getTimestamp());
                record.setCached(this.getCfg().report.entry.isCached());

                // Records whose name has no parent in the group tree are counted but never written
                // to the database.
                if (record.getParentId() != GroupTreeUtil.getInvalidId()) {
                  try {
                    this.writer.insert(record);
                  } catch (SQLException e) {
                    if (logging.getInstance().perrReady()) {
                      logging.getInstance().perr(LOG_TAG, method_name, "ERROR:(" + e + ")");
                    }

                    if (logging.getInstance().perrReady()) {
                      logging.getInstance().perrStackTrace(LOG_TAG, method_name, e);
                    }

                    // A database failure aborts the whole parse by surfacing as a SAX exception,
                    // after the record has already been counted.
                    throw new SAXException(e);
                  }
                }

              } // writer check
            }

            // Here the period start moves only after the record has been added, whereas the report
            // path sets it before adding and closes the period in the data store.
            if (flushedBuffer) {
              this.getCfg().report.entry.setPeriodStart(this.getCfg().report.entry.getTimestamp());
            }
          }
        }
      }
    } else {
      this.getCfg().report.dataStore.readCount++;
      this.getCfg().report.dataStore.skippedCount++;
      this.getCfg().report.dataStore.otherElementCount++;
    }

    this.getCfg().report.recordsRead += 1;
    this.getCfg().report.setPercentComplete((int) NumberUtil.percent(this.getCfg().report.recordsRead, this.getCfg().report.totalRecords));
    jobQueue.getInstance().getCurrentRunningData().setPercentDone(this.getCfg().report.getPercentComplete());
    this.getCfg().queryMaster.highLevelRecord.jobMonitor.setProgress(this.getCfg().report.getPercentComplete());

    this.logProgress(this.getCfg().report.recordsRead, method_name);
  }

  private void handleOtherElement(String uri, String name, String qName, Attributes fieldList) throws SAXException {
    // The first non-null date sets the progress label once; every later non-null date overwrites
    // the last element name.
    super.elementCount++;
    String progressLabel = fieldList.getValue(((XmlDiskBuffer) this.getOwner().diskBuffer).fieldNames.dateAttribute());

    if (this.getProgressLabel() == null && progressLabel != null) {
      this.setProgressLabel(progressLabel);
    }

    // if its not null ...it will be use simply to override
    if (progressLabel != null) {
      this.setLastElementName(progressLabel);
    }

  }

  /**
   * Allowed or denied comes from the category id; productive or unproductive comes from the URL
   * class. Any other class clears an earlier classification, so a reused entry keeps no stale
   * mark.
   */
  public void classifyRecord() {
    int category = listhackInterface.getInstance().lookupClass(this.getCfg().report.entry.getUrl());

    if (this.getCfg().report.entry.getCategoryId() == listhackInterface.getInstance().getAllowedCategoryId()) {
      this.getCfg().report.entry.markAllowed();
    } else if (this.getCfg().report.entry.getCategoryId() == listhackInterface.getInstance().getDeniedCategoryId()) {
      this.getCfg().report.entry.markDenied();
    }

    if (category == listhackInterface.getInstance().getProductiveClass()) {
      this.getCfg().report.entry.markProductive();
    } else if (category == listhackInterface.getInstance().getUnproductiveClass()) {
      this.getCfg().report.entry.markUnproductive();
    } else {
      if (this.getCfg().report.entry.hasClassification()) {
        this.getCfg().report.entry.clearClassification();
      }
    }
  }

  private void logProgress(long fieldCount, String method_Name) {
    // Runs only when minimum-level logging is on and a progress step is due. Marking progress
    // first spaces out the next dump.
    if (logging.getInstance().pminReady() && this.getCfg().report.isProgressDue()) {
      this.getCfg().report.markProgress();
      this.getCfg().report.entry.dump(true, method_Name, "noinputline");

      logging.getInstance().pmin(LOG_TAG, method_Name, "->Requestor(" + this.getCfg().report.requestor + ")");
      logging.getInstance().pmin(LOG_TAG, method_Name, "->IDs(" + this.getCfg().report.ids + "),"
              + "Visits:(" + this.getCfg().report.dataStore.getTotals().getVisits() + ")," +
              "Bytes:(" + (long) this.getCfg().report.dataStore.getTotals().getBytes() + ")");
      logging.getInstance().pmin(LOG_TAG, method_Name, "->Time to Create Report(" + this.getCfg().report.reportTime + ")," +
              "Percent Completed(" + this.getCfg().report.getPercentComplete() + ")," +
              "Current Xml Records Read(" + this.getCfg().report.recordsRead + ")," +
              "Total Xml Records To Read(" + this.getCfg().report.totalRecords + ")");
      logging.getInstance().pmin(LOG_TAG, method_Name, "->Total XML data records parsed(" + fieldCount + ")");

      this.getOwner().resetState();
      RuntimeStats.log();
    }
  }
}
