/*
 * Builds the export output file for a report and feeds it through a LockingFileWriter. The
 * constructor stores the location and format and runs init. init chooses the XML or CSV header,
 * row template and footer, fixes the file path, creates the parent directories and makes the
 * writer, so every other method depends on init having run. Rows arrive through writeReportRow,
 * flushWriter is called when a pass ends, and closeWriter ends the writer and can delete the file.
 */
package unnamed;

import java.util.Date;
import java.util.Locale;

import wc.utils.utilProductPaths;

public class ExportFileWriter {

	public static final String writerName = "queryImportDataExportWriter";

	/**
	 * Month before day and a 24-hour clock with seconds; formatDate applies this pattern through
	 * the English-locale formatter that init builds.
	 */
	private final String dateFormatPattern = "MM/dd/yyyy HH:mm:ss";
	
	private WriterBase rowWriter;
	private LocalizedDateFormat dateFormat = null;
	
	private final String xmlHeader = "<web>\n<d><l>login name</l><ip>ip address</ip><cat>category name</cat><cl>category classification</cl><vh>visit ot hit</vh><dt>date time</dt><d>domain name</d><u>url</u><b>bytes</b><rc>result code</rc></d>";
	/**
	 * Positions 0 to 9 follow the header columns: login, ip, category, classification, visit or
	 * hit, date time, domain, url, bytes and result code. The CSV pattern uses the same order, so
	 * a row fills either template the same way.
	 */
	private final String xmlRowTemplate = "<d><l>{0}</l><ip>{1}</ip><cat>{2}</cat><cl>{3}</cl><vh>{4}</vh><dt>{5}</dt><d>{6}</d><u>{7}</u><b>{8}</b><rc>{9}</rc></d>";
	private final String xmlFooter = "</web>";
	private final String csvHeader = "login name,ip,category,classification,visit_or_hit,datetime,website,url,bytes,resultcode";
	private final String csvRowPattern = "{0},{1},{2},{3},{4},{5},{6},{7},{8},{9}";
	private final String csvFooter = "";

	private String basePath = null;
	private String fileName = null;
	private String outputFormat = null;
	
	private final Object[] rowValues = new Object[10];

	private String header = null;
	private String rowTemplate = null;
	private String footer = null;
	private int rowCount = -1;

	private String extension = null;
	private String filePath = null;
	
	private String pendingNote = null;
	
	
//---------------------------------------------------------------------------
	public ExportFileWriter(String _basePath, String _fileName, String _outputFormat) {
		
		basePath = _basePath;
		fileName = _fileName;
		outputFormat = _outputFormat;
		
		init();
	}//end ExportFileWriter----------------------------------------------------

//--------------------------------------------------------------------------
	public void init() {
		
		dateFormat = new LocalizedDateFormat(dateFormatPattern, Locale.ENGLISH);

		header = xmlHeader;
		rowTemplate = xmlRowTemplate;
		footer = xmlFooter;
		extension = ".xml";
		
		// XML is the default. Only the exact, case-sensitive value "CSV" switches to the CSV set,
		// and outputFormat must not be null here.
		if ( outputFormat.equals("CSV") ) {
			header = csvHeader;
			rowTemplate = csvRowPattern;
			footer = csvFooter;			
			extension = ".csv";
		}
		
		// For example, base "exports", name "web" and format CSV give "exports", then the platform
		// separator, then "web.csv".
		filePath = basePath + utilProductPaths.getFileSeparator() + fileName + extension;
		
		FileUtil.makeDirs(FileUtil.getParent(filePath));

		// The true argument selects truncate mode, so the first row written replaces any older
		// file at this path.
		rowWriter = new LockingFileWriter(filePath, true, header, footer);
		rowWriter.setActive(false);
		
	}//end init----------------------------------------------------------------

//---------------------------------------------------------------------------
	public String formatDate(long _time) {
		
		return dateFormat.format(new Date(_time));

	}//end formatDate---------------------------------------------------------

//---------------------------------------------------------------------------
	public String getFilePath() {
		return filePath;
	}//end getFilePath---------------------------------------------------------

//---------------------------------------------------------------------------
	public String getRowTemplate() {
		return rowTemplate;
	}//end getRowTemplate------------------------------------------------------

	
//---------------------------------------------------------------------------
	public void writeReportRow(WriterDataRecord _row) {
		rowWriter.write(_row);
	}//end writeReportRow------------------------------------------------------

//---------------------------------------------------------------------------
	public void flushWriter() {
		rowWriter.requestStop();
		rowWriter.wakeUp();		
	}//end flushWriter----------------------------------------------------------


//---------------------------------------------------------------------------
	public void closeWriter(boolean _deleteFlag) {
		
		// exit, which releases the file locks and closes the files, is only called when the writer
		// reports itself active.
		if (rowWriter.getActive()) {
			rowWriter.exit();
		}

		// The delete comes after exit, so when the writer was active its lock and handle are
		// already released.
		if (_deleteFlag) {
			FileUtil.delete(filePath);
		}
		
	}//end closeWriter---------------------------------------------------------

	
}
