package unnamed;

import java.util.List;
import java.util.logging.Filter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import wc.utils.logging.logging;

/**
 * A Filter for handling proxy profiler information.
 */
public class ProxyProfilerFilter implements Filter {
	
	private static final String FILTER_NAME = "loggingProxyProfilerFilter";
	
	private List<String> allowedSources = null;
	
	/**
	 * A constructor requiring a non-null
	 * list of sources used to filter FINER records.  An empty
	 * list allows all of them.
	 * 
	 */
	public ProxyProfilerFilter(List<String> allowedSources) {		
		this.allowedSources = allowedSources;		
	}

	/**
	 * @see java.util.logging.Filter#isLoggable(java.util.logging.LogRecord)
	 */
	public boolean isLoggable(LogRecord record) {
		// Null records and levels below FINER are rejected. Levels above FINER always pass. A
		// record whose check throws is rejected.
		boolean retval = false;
		if (record!=null) {
			try {				
				if (record.getLevel()==Level.FINER) {
					Object[] parmArr = record.getParameters();
					if (parmArr!=null) {
						// FINER records need the source in parameter 0. They pass when the source
						// list is empty, when the source is listed, or when the source is "-".
						String source = (String)parmArr[0];						
						if (allowedSources.isEmpty()) {
							retval = true;
						}
						if (allowedSources.contains(source)) {
							retval = true;
						}
						else if (source.equals("-")) {
							retval = true;
						}						
					}
				}
				else if (record.getLevel().intValue() >= Level.FINER.intValue()) {
						retval = true;						
				}				
			}
			catch (Exception e) 
			{
				if (logging.getInstance().perrReady()) logging.getInstance().perrStackTrace(FILTER_NAME,"isLoggable",e);				    		    										
			}			
		}		
		return retval;
	}
}
