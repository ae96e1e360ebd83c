/*
 * Splits a string on a delimiter into at most maxTokens pieces, letting a start and end qualifier
 * pair, such as quotes, join pieces that contain the delimiter. Start and end qualifiers pair up
 * by position in two equal-length strings; an empty string, a length mismatch or more than ten
 * turns qualifiers off. Qualifier state lives in fields and is not reset at the start of tokenize,
 * and the returned list is the same instance, cleared on each call.
 */
package unnamed;

import java.util.ArrayList;

import wc.utils.logging.logging;

/**
 * Tokenize a string into components.
 */
public class StringTokenizerUtil {
	
	private static final String TOKENIZER_NAME = "utilStringTokenizer";
	
	private static final int MAX_TOKENS = 100;
	/**
	 * Sentinel for no active end qualifier; lastChar comparisons against it match only if the text
	 * itself holds this control character.
	 */
	private static final char NO_QUALIFIER = (char)1;
	private static final int MAX_QUALIFIER_LENGTH = 10;
		
	/**
	 * Collects the pieces of a qualified token across sections until its end qualifier is seen.
	 */
	private StringBuffer token = new StringBuffer();
	private ArrayList tokens = new ArrayList();	
	
	private int maxTokens = -1;
	private String delimiter = null;
	private String startQualifiers = null;
	private char[] startQualifierChars = null;
	private int startQualifierCount = -1;
	private String endQualifiers = null;
	private boolean qualifiersEnabled = false;	
	private int pendingQualifierPos = -1; 
	private int qualifierIndex = -1;
	private boolean inQualifier = false;
	private char activeEndQualifier = NO_QUALIFIER;
	
	public StringTokenizerUtil(String delimiters, String startQualifiers, String endQualifiers) {		
		setDelimiter(delimiters);		
		setStartQualifiers(startQualifiers);
		setEndQualifiers(endQualifiers);
		setMaxTokens(MAX_TOKENS);
	}	
	
	/**
	 * Example with delimiter ",", qualifiers "\"" and "\"": a,"b,c",d gives sections a, "b, c" and
	 * d, and yields a, b,c and d. Tokenizing stops once maxTokens tokens are collected, and the
	 * rest of the string is dropped.
	 */
	public ArrayList tokenize(String atomic) {
		
		int nextPos = -1;
		int pos = 0;
		int len = 0;
		String section = null;
		char lastChar = NO_QUALIFIER;

		tokens.clear();
		
		while (tokens.size()<getMaxTokens()) {			
			nextPos = atomic.indexOf(getDelimiter(),pos);
			if (nextPos!=-1) {
				section = atomic.substring(pos, nextPos);
				len = 0;
				if (section!=null) {
					len = section.length();
				}
				// Empty sections are skipped, so a,,b yields a and b with no empty token.
				if (section!=null && len>0) {
					lastChar = section.charAt(len - 1);	
					if (!inQualifier) {
						findStartQualifier(section);	
					}					
					if (qualifierIndex>-1) {
						inQualifier = true;
						activeEndQualifier = getEndQualifiers().charAt(qualifierIndex);
						token.delete(0,token.length());
						// The qualifier character is removed from the token wherever it sits, so
						// section ab"c starts the token abc.
						if (pendingQualifierPos==0) {
							token.append(section.substring(1,len));							
						}
						else {
							token.append(section.substring(0,pendingQualifierPos));
							token.append(section.substring(pendingQualifierPos + 1,len));
						}
						// The length test keeps a lone qualifier section such as " from counting
						// as both start and end; for "x" the trailing qualifier is cut, giving x.
						if (lastChar==activeEndQualifier && len-1>pendingQualifierPos) {
							token.setLength(token.length()-1);
							tokens.add(token.toString());
							inQualifier = false;
							activeEndQualifier = NO_QUALIFIER;
						}
						pendingQualifierPos = -1;
						qualifierIndex = -1;
					}					
					else if ( lastChar==activeEndQualifier ) {
						inQualifier = false;
						activeEndQualifier = NO_QUALIFIER;							
						//the delimiter was part of the qualified text, so put it back
						token.append(getDelimiter());
						token.append(section.substring(0,len-1));
						tokens.add(token.toString());						
					}
					else if (inQualifier) {						
						token.append(getDelimiter());										
						token.append(section);
					}
					else {
						tokens.add(section);													
					}					
				}
				pos = nextPos + 1;	
			}
			else {
				// Last section, after the final delimiter; it is not searched for a start
				// qualifier, so a,"b" yields "b" with its quotes.
				section = atomic.substring(pos);
				if (section!=null) {
					len = section.length();
					if (len>0) {
						if (section.charAt(len - 1)==activeEndQualifier) {
							inQualifier = false;
							activeEndQualifier = NO_QUALIFIER;							
							//the delimiter was part of the qualified text, so put it back
							token.append(getDelimiter());
							token.append(section.substring(0,len-1));
							tokens.add(token.toString());						
						}
						else if (inQualifier) {
							inQualifier = false;
							activeEndQualifier = NO_QUALIFIER;
							token.append(getDelimiter());
							token.append(section);
							tokens.add(token.toString());
						}
						else {
							tokens.add(section);
						}
					}
				}
				
				//no tokens found: return the original atomic string as the only token
				if (tokens.size()==0) {
					tokens.add(atomic);
				}
				break;
			}						
		}
		
		return tokens;
	}
	
	/**
	 * Picks the first qualifier in startQualifierChars order found anywhere in s, not the earliest
	 * position; with starts '" the section "a'b matches ' at index 2.
	 */
	private void findStartQualifier(String s) {
		if (qualifiersEnabled()) {
			int x = -1;
			for (int i=0; i<startQualifierCount; i++) {
				x = s.indexOf(startQualifierChars[i]);
				if (x>=0 && startQualifierChars[i]==s.charAt(x)) {
					if (startQualifierChars[i]==s.charAt(x)) {
						pendingQualifierPos = x;
						qualifierIndex = i;
						return;
					}
				}								
			}
		}		
	}	
	
	/**
	 * @return Returns the maximum number of tokens.
	 */
	public int getMaxTokens() {
		return maxTokens;
	}
	
	/**
	 * @param maxDecPlaces The maximum number of tokens to set; values of 0 or less fall back to the default.
	 */
	public void setMaxTokens(int maxDecPlaces) {		
		this.maxTokens = maxDecPlaces;
		if (getMaxTokens()<=0) {
			this.maxTokens = MAX_TOKENS;
		}
	}

	/**
	 * @return Returns the delimiter.
	 */
	private String getDelimiter() {
		return delimiter;
	}
	
	/**
	 * @param delimiters The delimiter to set.
	 */
	private void setDelimiter(String delimiters) {
		this.delimiter = delimiters;
	}

	/**
	 * @return Returns the startQualifiers.
	 */
	private String getStartQualifiers() {
		return startQualifiers;
	}

	/**
	 * @param startQualifiers The startQualifiers to set.  
	 */
	private void setStartQualifiers(String startQualifiers) {
		this.startQualifiers = startQualifiers;
		// Clearing here also nulls endQualifiers, so setEndQualifiers must be called afterwards,
		// as the constructor does.
		if (this.startQualifiers.length()<=0){
			if (logging.getInstance().pmedReady()) logging.getInstance().pmed(TOKENIZER_NAME,"startingTextQualifiersSet","WARNING:starting text qualifiers empty");				    				
			clearQualifiers();
		}
		else {
			enableQualifiers();
			startQualifierChars = this.startQualifiers.toCharArray();
			startQualifierCount = startQualifierChars.length;
		}
	}

	/**
	 * @return Returns the endQualifiers.
	 */
	private String getEndQualifiers() {
		return endQualifiers;
	}

	/**
	 * @param endQualifiers The endQualifiers to set.
	 */
	private void setEndQualifiers(String endQualifiers) {
		this.endQualifiers = endQualifiers;
		if (this.endQualifiers.length()<=0){
			if (logging.getInstance().pmedReady()) logging.getInstance().pmed(TOKENIZER_NAME,"endingTextQualifiersSet","WARNING:ending text qualifiers empty");				    				
			clearQualifiers();			
		}
		else if (startQualifiers==null) {
			clearQualifiers();
		}
		else if (this.endQualifiers.length()!=startQualifiers.length()) {
			if (logging.getInstance().perrReady()) logging.getInstance().perr(TOKENIZER_NAME,"endingTextQualifiersSet","ERROR:starting/ending text qualifiers not equal:starting(" + startQualifiers.length() + "),ending(" + this.endQualifiers.length() + ")");				    						
			clearQualifiers();			
		}
		else if (startQualifiers.length() > MAX_QUALIFIER_LENGTH) {
			if (logging.getInstance().perrReady()) logging.getInstance().perr(TOKENIZER_NAME,"endingTextQualifiersSet","ERROR:text qualifiers length(" + startQualifiers.length() + ")" + ">" + MAX_QUALIFIER_LENGTH + ")");				    			
			clearQualifiers();			
		}		
	}
	
	/**
	 * @return Returns the qualifiersEnabled.
	 */
	private boolean qualifiersEnabled() {
		return qualifiersEnabled;
	}

	/**
	 * Disables the text qualifiers and clears them.
	 */
	private void clearQualifiers() {
		this.qualifiersEnabled = false;
		startQualifiers = null;
		startQualifierChars = null;
		startQualifierCount = -1;
		endQualifiers = null;
	}
	
	/**
	 * Enables the text qualifiers.
	 */
	private void enableQualifiers() {
		this.qualifiersEnabled = true;
	}
}
