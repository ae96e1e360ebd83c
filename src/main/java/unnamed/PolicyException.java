package unnamed;

/**
 * Carries a validation result by code. SUCCESS (0) is also thrown, so callers must check
 * isSuccess.
 */
public final class PolicyException extends Exception {

    //--------------------------------------------------------------------------------
    //  Private Data Members / Constants
    //--------------------------------------------------------------------------------
	/** Logger name.  */
    private static final String loggerName = "policyException";
	
	/** exception code */
	public static final int SUCCESS = 0;
	/**
	 * Each code is an index into MESSAGE_KEYS; new codes need a key in the same position.
	 */
	public static final int DELETE_DEFAULT = 1;
	public static final int DELETE_CREATE_NEW = 2;
	public static final int RENAME_DEFAULT = 3;
	public static final int ALREADY_EXISTS = 4;
	public static final int INVALID_NAME = 5;
	public static final int INVALID_MAX_IDS = 6;
    public static final int DELETE_NO_MATCH = 7;

	// The message key which corresponds to each code above, indexed by code.
    // the first (0) code is a SUCCESS result code and not really an error
	private static final String MESSAGE_KEYS[] = {
        "policy.{0}.success", 
        "policy.{0}.deletedefault", 
        "policy.{0}.deletecreatenewpolicy", 
        "policy.{0}.renamedefault", 
        "policy.{0}.policyalreadyexists", 
        "policy.{0}.invalidname", 
        "policy.{0}.invalidmaxids", 
        "policy.{0}.deletenomatch" };

	/** code for the exception */
	private int _code = -1;
	
	/** The args.  */
	private Object[] _args;
	
	//--------------------------------------------------------------------------------
    //  Public Base Methods
	//--------------------------------------------------------------------------------
    /** 
     * Constructor. 
	 */
	public PolicyException(int i, Object[] o) { 
		// The code is not range-checked here.
		_code = i;
        _args = o;
 	}

	//--------------------------------------------------------------------------------
    //  Public Report Methods
	//--------------------------------------------------------------------------------
	public void setCode(int i) { _code = i; }
	public void setArgs(Object[] o) { _args = o; }
	
	public int getCode() { return(_code); }
	public Object[] getArgs() { return(_args); }
	/**
	 * A code outside 0..7, such as the initial -1, throws ArrayIndexOutOfBoundsException.
	 * messageKeyFor returns "" instead.
	 */
	public String getMessageKey() { return(MESSAGE_KEYS[_code]); }
    
	/**
	 * Example: messageKeyFor(4) gives "policy.{0}.policyalreadyexists"; messageKeyFor(8) gives "".
	 */
	public static String messageKeyFor(int code) {
        String messageKey;
        if(code >= 0 && code < MESSAGE_KEYS.length) {
            messageKey = MESSAGE_KEYS[code];
        } else {
            messageKey = "";
        }
        return messageKey;
    }
    
    public boolean isSuccess() {
        return _code == SUCCESS;
    }

}
