package unnamed;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import wc.utils.logging.logging;

/**
 * Holds raw queries and the prepared statements built from them, one statement per query.
 */
public class DbStatement2 {

	//--------------------------------------------------------------------------------
    //  Private Data Members / Constants
    //--------------------------------------------------------------------------------
	/** Logger name.  */
	private static final String loggerName = "dbStatement";

	/** The connection.  */
	private Connection connection;
	
	/** The raw query.  */
	private ArrayList<String> queries;

	/** The prepared statement.  */
	private ArrayList<PreparedStatement> statements;
	
	/** The limit.  */
	private int limit = -1;			// used for limiting query results. set with -1 for no limits
   
	/** The num params.  */
	private int numParams = 0;		// number of query parameters
	 
	/** The result set updatable.  */
	private boolean updatable = false;		// is the result set updatable

	/** The ignore errors.  */
	private boolean ignoreErrors = false;	// does a failing statement go without an error
	 
	//--------------------------------------------------------------------------------
    //  Public Base Methods
	//--------------------------------------------------------------------------------
	/**
	 * default constructor
	 */
	public DbStatement2() {
		queries = new ArrayList<String>();
		statements = new ArrayList<PreparedStatement>();
	}

	
	//--------------------------------------------------------------------------------
    //  Public Report Methods
	//--------------------------------------------------------------------------------
	/**
	 * sets the connection
	 */
	public void setConnection(Connection conn) {
		connection = conn;
	}
	
	/**
	 * adds a prepared statement
	 */
	public void addStatement(PreparedStatement stmt) {
		statements.add(stmt);
	}
	
	/**
	 * adds a query
	 */
	public void addQuery(String query) {
		queries.add(query);
	}


	/**
	 * sets the limit
	 */
	public void setLimit(String limitIn) {
		// An unparsable value gives 0, not the -1 that means no limit.
		limit = NumberUtil.parseInt(0, limitIn);
	}

	/**
	 * appends a string to the last query
	 */
	public void appendToLastQuery(String strIn) {
		// Needs at least one query; on an empty list the index is -1 and this throws. Example:
		// "SELECT a FROM t" plus "WHERE x=?" gives "SELECT a FROM t WHERE x=?".
		int lastIndex = queries.size() - 1;
		queries.set(lastIndex, queries.get(lastIndex) + " " + strIn);
	}

	/**
	 * sets the numParams
	 */
	public void setNumParams(String numParamsIn) {
		if (logging.getInstance().pmedReady())
  			logging.getInstance().pmed(loggerName, "numParamsSet", "Set numParams to: " + numParamsIn);
		numParams = NumberUtil.parseInt(0, numParamsIn);
	}

	/**
	 * sets the updatable
	 */
	public void setUpdatable(String booleanIn) {
		if (logging.getInstance().pmedReady())
  			logging.getInstance().pmed(loggerName, "updatableSet", "Set updatable to: " + booleanIn);
		// true only for "true" in any case; any other text, or null, gives false.
		updatable = new Boolean(booleanIn).booleanValue();
	}
	
	/**
	 * sets the ignoreErrors
	 */
	public void setIgnoreErrors(Boolean ignoreErrorsIn) {
		ignoreErrors = ignoreErrorsIn.booleanValue();
	}

	/**
	 * returns the ignoreErrors
	 */
	public boolean getIgnoreErrors() {
		return ignoreErrors;
	}

	/**
	 * returns the statement
	 */
	public ArrayList<PreparedStatement> getStatements() {
		return statements;
	}
	
	/**
	 * returns the query
	 */
	public ArrayList<String> getQueries() {
		return queries;
	}

	/** 
	 * returns the limit
	 */
	public int getLimit() {
		return limit;
	}
   
	/** 
	 * returns the numParams
	 */
	public int getNumParams() {
		return numParams;
	}

	/** 
	 * prepare the statement
	 */
	public boolean prepare() {
		boolean ok = true;
		// setConnection must be called before prepare.
		if (connection == null) {
			if (logging.getInstance().perrReady())
   				logging.getInstance().perr(loggerName, "prepare", "ERROR: Connection not set.");
			ok = false;
		}
		else {
			try {
				// one scroll sensitive statement per query, updatable if requested
		    	if (logging.getInstance().pmedReady())
					logging.getInstance().pmed(loggerName, "prepare", "Statement updatable(" + updatable + ")");

		    	// Statements are appended, so calling prepare twice duplicates them. A failure
		    	// partway leaves the earlier statements in the list.
		    	for (String statement : queries) {
			        addStatement(connection.prepareStatement(statement, ResultSet.TYPE_SCROLL_SENSITIVE, 
		            		updatable ? ResultSet.CONCUR_UPDATABLE : ResultSet.CONCUR_READ_ONLY));			    		
		    	}
			}
			catch (Throwable e) {
				if (logging.getInstance().perrReady())
	   				logging.getInstance().perr(loggerName, "prepare", "ERROR: Unable to prepare statement(" + e + ")");
				if (logging.getInstance().perrReady())
	   				logging.getInstance().perr(loggerName, "prepare", "ERROR: Unable to prepare statement(" + this.toString() + ")");
			    ok = false;
			}
		}
		return(ok);
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Query(");
    	for (String statement : queries) {
    		sb.append(statement).append(",");
    	}
		sb.append(")");
		sb.append(", Statement(");
    	// Statements are printed with no separator between them.
    	for (PreparedStatement st : statements) {
    		sb.append(st);
    	}
		sb.append(")");
		sb.append(", Limit(").append(limit).append(")");
		sb.append(", NumParams(").append(numParams).append(")");
		return(sb.toString());	
	}

}
