package wc.utils.wfw;

import wc.utils.utilProperties;

/**
 * Builds a full &lt;A HREF&gt; tag.
 * 
 */
public class wfwLinkNewWindow extends wfwComponent {
    private static final String CURRENT_CLASS_NAME = "wfwLinkNewWindow";

    private static StringBuffer htmlLinkNewWindowHeader = null;  // Template for the Header for the link.
    private static StringBuffer htmlLinkNewWindowFooter = null;  // Template for the footer for the link.

    private String aHeight = null;
    private String id = null;
    
    /**
     * Constructor for wfwLinkNewWindow.
     */
    public wfwLinkNewWindow() {
        // 'name' is interpreted as the link text.
        nameSet(null);
        valueSet(null);
        // Initialize id (which sets height).
        idSet(null, null);
        init();
        htmlSetup();
    }
    
    /**
     * Gets formats from properties file into local variables.
     */
    private void htmlSetup() {
        String methodName = "htmlSetup";

        // Prevent possible conditional execution across threads.
        synchronized(wfwLinkNewWindow.class) {
            if( htmlLinkNewWindowHeader == null ) {
                // Link header is the HREF text.
                htmlLinkNewWindowHeader = new StringBuffer();
                htmlLinkNewWindowHeader.append(utilProperties.getPropValue(propFileGet(),
                        "linkNewWindowHeader",
                        "<A HREF=javascript:newWindow('{0}'{1}{2}){3}>"));
            }
            
            if( htmlLinkNewWindowFooter == null ) {
                // Link footer is </A>.
                htmlLinkNewWindowFooter = new StringBuffer();
                htmlLinkNewWindowFooter.append(utilProperties.getPropValue(propFileGet(),
                        "linkNewWindowFooter",
                        "</A>"));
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
        
        if( htmlLinkNewWindowHeader != null ) {
            final Object[] arg = new Object[4];
            
            // Set the value-text for the link.
            arg[0] = valueGet();
            
            // Height argument for the new window, if any.
            arg[1] = aHeight;

            // Id argument for the new window, if any.
            arg[2] = idGet();

            // Set the style text for the link - check out the method for details.
            arg[3] = buildStyleCode();
            
            // Append to the rest of the generated buffer.
            buf.append(utilProperties.format(htmlLinkNewWindowHeader.toString(),arg));
        }
        
        return buf;
    }

    /**
     * Build the footer part for a full link.
     */
    private StringBuffer buildLinkFooter() {
        StringBuffer buf = new StringBuffer();
        
        if( htmlLinkNewWindowFooter != null ) {
            buf.append(htmlLinkNewWindowFooter.toString());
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
        
        // Default id is none.
        idSet(null, null);
    }
        
    /**
     * Set the height.
     * @param height is the height for the new window; none if null.
     */
    @Override
    public void heightSet(String height) {
        if( height == null ) {
            aHeight = "";
        } else {
            aHeight = "," + height;
        }
    }

    /**
     * Set the height and id.
     * @param height is the height for the new window; none if null.
     * @param id is the id for the new window; none if null.
     */
    public void idSet(String height, String id) {
        String methodName = "idSet";

        heightSet(height);
        
        if( id == null ) {
            this.id = "";
        } else {
            this.id = "," + id;
        }
    }
    
    public String idGet() {
        String methodName = "idGet";

        return id;
    }
}
