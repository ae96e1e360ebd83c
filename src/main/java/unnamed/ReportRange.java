/*
 * Holds one report's name, start and stop strings, and record count, set through the constructor
 * or the setters. toString joins them into a single display line. The class and its accessors are
 * final, so subclasses cannot change this behavior.
 */
package unnamed;

public final class ReportRange {
	private String reportName = null;
	private String startDate = null;
	private String stopDate = null;
	/**
	 * -1 marks a count that has not been set; the strings start as null.
	 */
	private int numRecords = -1;

	public ReportRange() {
	}
	
	public ReportRange(String name, String start, String end, int records){
		setReportName(name);
		setStartDate(start);
		setStopDate(end);
		setNumRecords(records);
	}
	
	/** Returns a string that displays and identifies this
	*  object's properties. */
	@Override
	public String toString() {
		// A range for report "r" from "a" to "b" with 5 records prints "r : start-a, stop-b,
		// numRecords-5", and null fields print as "null".
		StringBuffer sb = new StringBuffer();
		sb.append(reportName);
		sb.append(" : start-");
		sb.append(startDate);
		sb.append(", stop-");
		sb.append(stopDate);
		sb.append(", numRecords-");
		sb.append(numRecords);
		return sb.toString();
	}
		
	public final void setStartDate(String inStart){
		startDate = inStart;
	}
	
	public final void setStopDate(String inStop){
		stopDate = inStop;
	}
	
	public final void setReportName(String inName){
		reportName = inName;
	}
	
	public final void setNumRecords(int inNum){
		numRecords = inNum;
	}
	
	public final String getStartDate(){
		return startDate;
	}
	
	public final String getStopDate(){
		return stopDate;
	}
	
	public final String getReportName(){
		return reportName;
	}
	
	public final int getNumRecords(){
		return numRecords;
	}
}
