package wc.utils.wfw;

import wc.utils.utilProperties;

/**
 * Builds a full &lt;A HREF&gt; tag.
 * 
 */
public class wfwLink extends wfwComponent {
    private static final String CURRENT_CLASS_NAME = "wfwLink";

    public String target = null;
    
    private static StringBuffer htmlLinkHeader = null;  // Template for the Header for the link.
    private static StringBuffer htmlLinkFooter = null;  // Template for the footer for the link.
    private static StringBuffer htmlLinkTarget = null;  // Template for the Target for the link.

    /**
     *  Used with targetSet for making the link always set itself in a new window instance.
     */
    public static final String NEW_INSTANCE = "_blank";  
        
    /**
     * Constructor for wfwLink.
     */
    public wfwLink() {
        // 'name' is interpreted as the link text.
        nameSet(null);
        valueSet(null);
        targetSet(null);
        init();
        htmlSetup();
    }
    
    /**
     * Gets formats from properties file into local variables.
     */
    private void htmlSetup() {
        String methodName = "htmlSetup";

        // Prevent possible conditional execution across threads.
        synchronized(wfwLink.class) {
            if( htmlLinkHeader == null ) {
                // Link header is the HREF text.
                htmlLinkHeader = new StringBuffer();
                htmlLinkHeader.append(utilProperties.getPropValue(propFileGet(),"linkHeader",
                        "<A HREF=\"{0}\"{1}{2}>"));
            }
            
            if( htmlLinkFooter == null ) {
                // Link footer is </A>.
                htmlLinkFooter = new StringBuffer();
                htmlLinkFooter.append(utilProperties.getPropValue(propFileGet(),"linkFooter",
                         "</A>"));
            }
            
            if( htmlLinkTarget == null ) {
                // Link Target is where you want to "go" to.
                htmlLinkTarget = new StringBuffer();
                htmlLinkTarget.append(" ");  // Add in a space for formatting bufore the Target.
                htmlLinkTarget.append(utilProperties.getPropValue(propFileGet(),"linkTarget",
                                                 "TARGET={0}"));
            }
        }
    }

    /**
     * Build the final hyperlink.
     * @return String containing the final &lt;A HREF&gt; tag.
     */
    public String build() {
        StringBuffer buf = new StringBuffer();
                
        // Add the first part of the link header.
        buf.append(buildLinkHeader());
        
        // Add the link text.
        buf.append(nameGet());
    
        // Close up the link.
        buf.append(buildLinkFooter());
                
        return buf.toString();
    }

    /**
     * Build the first part for a full link.
     */
    private StringBuffer buildLinkHeader() {
        StringBuffer buf = new StringBuffer();
        
        if( htmlLinkHeader != null ) {
            final Object[] arg = new Object[3];
            
            // Set the value-text for the link.
            arg[0] = valueGet();
            
            // Set the style text for the link - check out the method for details.
            arg[1] = buildStyleCode();

            // Set the target text for the link - check out the method for details.
            arg[2] = buildTargetCode();

            // Append to the rest of the generated buffer.
            buf.append(utilProperties.format(htmlLinkHeader.toString(),arg));
        }
        
        return buf;
    }

    /**
     * Build the footer part for a full link.
     */
    private StringBuffer buildLinkFooter() {
        StringBuffer buf = new StringBuffer();
        
        if( htmlLinkFooter != null ) {
            buf.append(htmlLinkFooter.toString());
        }
        
        return buf;
    }

    /**
     * Set the values for a simple link.
     * @param name String containing the text for the link.
     * @param value String containing the destination for the link.
     */
    public void set(String name, String value) {
        nameSet(name);
        valueSet(value);
        styleSet("bodylink1");
    }

    private String targetGet() {
        return target;
    }

    /**
     * Set the target
     * @param target is the target for the link, normally "New Window"
     *  but it may be something else.
     */
    public void targetSet(String target) {
        if( target == null ) {
            this.target = "";
        } else {
            this.target = target;
        }
    }
    
    private String buildTargetCode() {
        String methodName = "buildTargetCode";
        
        String code = "";
        
        // Default is none.
        if( ! targetGet().equals("") ) {
            final Object[] arg = new Object[1];
            
            // Set the target in the text.
            arg[0] = targetGet();
            
            // Format the arguments into the target template.
            code = utilProperties.format(htmlLinkTarget.toString(),arg);
        }
        
        return code;
    }
}
