package wc.utils.wfw;

import wc.utils.utilProperties;

/**
 * Builds a Javascript reference.
 */
public class wfwJavascript extends wfwComponent {
    private static final String CURRENT_CLASS_NAME = "wfwJavascript";
    
    private static StringBuffer htmlJavascript = null; // Template for the Javascript.

    /**
     * Constructor for wfwJavascript.
     */
    public wfwJavascript() {
        nameSet(null);
        init();
        htmlSetup();
    }
    
    /**
     * Gets formats from properties file into local variables.
     */
    private void htmlSetup() {
        String methodName = "htmlSetup";
        
        // Prevent possible conditional execution across threads.
        synchronized(wfwJavascript.class) {
            if( htmlJavascript == null ) {
                // A Javascript is just <SCRIPT SRC=...></SCRIPT>
                htmlJavascript = new StringBuffer(
                        utilProperties.getPropValue(propFileGet(),"javascript",
                                "<SCRIPT TYPE='text/javascript' SRC='/include/{0}.js'></SCRIPT>"));
            }
        }
    }

    /**
     * Set the Javascript attributes.
     * @param jsName is the name of the Javascript file.
     */
    public void set(String jsName) {
        nameSet(jsName);
    }
    
    /**
     * Build the final javascript tag.
     * @return String containing the final &lt;SCRIPT&gt; tag and Javascript reference.
     */
    public String build() {
        return buildJavascript().toString();
    }

    /**
     * Build the script tag referencing the Javascript file.
     */
    private StringBuffer buildJavascript() {
        StringBuffer buf = new StringBuffer();
        
        if( htmlJavascript != null ) {            
            final Object[] arg = new Object[1];
            
            // Set the text for the tag.
            arg[0] = nameGet();
            
            // Put script tag code together with the given text/code fragments.
            buf.append(utilProperties.format(htmlJavascript.toString(),arg));
        }

        return buf;
    }
}
