package wc.utils.wfw;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import wc.utils.utilProperties;

/**
 * Builds a full &lt;A HREF&gt; tag.
 * 
 */
public class wfwLinkMailto extends wfwComponent {
    private static final String CURRENT_CLASS_NAME = "wfwLinkMailto";

    private static StringBuffer htmlLinkHeader = null;  // Template for the Header for the link.
    private static StringBuffer htmlLinkFooter = null;  // Template for the footer for the link.
    private String subject = null;
    private String body = null;

    /**
     * Constructor for wfwLinkMailto.
     */
    public wfwLinkMailto() {
        // 'name' is interpreted as the link text.
        nameSet(null);
        valueSet(null);
        subject = "";
        body = "";
        init();
        htmlSetup();
    }
    
    /**
     * Gets formats from properties file into local variables.
     */
    private void htmlSetup() {
        String methodName = "htmlSetup";

        // Prevent possible conditional execution across threads.
        synchronized(wfwLinkMailto.class) {
            if( htmlLinkHeader == null ) {
                // Link header is the HREF text.
                htmlLinkHeader = new StringBuffer();
                htmlLinkHeader.append(utilProperties.getPropValue(propFileGet(),
                        "linkMailtoHeader",
                        "<A HREF=\"mailto:{0}?Subject={1}&Body={3}\"{2}>"));
            }
            
            if( htmlLinkFooter == null ) {
                // Link footer is </A>.
                htmlLinkFooter = new StringBuffer();
                htmlLinkFooter.append(utilProperties.getPropValue(propFileGet(),
                        "linkMailtoFooter",
                        "</A>"));
            }
        }
    }

    public void subjectSet(String subject) {
        this.subject = subject;
    }
    
    public String subjectGet() {
        return subject;
    }

    public void bodySet(String body) {
        this.body = body;
    }
    
    public String bodyGet() {
        return body;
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
            final Object[] arg = new Object[4];
            
            // Set the value-text for the link.
            arg[0] = valueGet();

            // Set the subject text for the mail.
            arg[1] = mailtoEncode(subjectGet());
            
            // Set the style text for the link - check out the method for details.
            arg[2] = buildStyleCode();

            // Set the body text for the mail.
            arg[3] = mailtoEncode(bodyGet());
                        
            // Append to the rest of the generated buffer.
            buf.append("\n");
            buf.append(utilProperties.format(htmlLinkHeader.toString(),arg));
        }
        
        return buf;
    }

    /**
     * Percent-encode text for use in a mailto header value.
     */
    private static String mailtoEncode(String text) {
        if( text == null ) {
            return null;
        }
        return URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20");
    }

    /**
     * Build the footer part for a full link.
     */
    private StringBuffer buildLinkFooter() {
        StringBuffer buf = new StringBuffer();
        
        if( htmlLinkFooter != null ) {
            buf.append(htmlLinkFooter.toString());
            buf.append("\n");
        }
        
        return buf;
    }

    /**
     * Set the values for a simple link.
     * @param name String containing the text for the link.
     * @param email String containing the destination for the link.
     */
    public void set(String name, String email) {
        set(name, email, "");
    }
    
    public void set(String name, String email, String subject) {
        nameSet(name);
        valueSet(email);
        subjectSet(subject);
        styleSet("bodylink1");
    }
}
