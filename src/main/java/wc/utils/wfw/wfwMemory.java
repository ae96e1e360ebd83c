package wc.utils.wfw;

import wc.utils.utilProperties;

/**
 * Builds a full HTML memory table.
 */
public class wfwMemory extends wfwComponent {
    private static final String CURRENT_CLASS_NAME = "wfwMemory";

    // HTML text sections.
    private static StringBuffer htmlHeader = null;
    private static StringBuffer htmlData = null;
    private static StringBuffer htmlFooter = null;

    private StringBuffer data = new StringBuffer();
    private Object[] headerArgs = new Object[0];
    private Object[] footerArgs = new Object[0];

    /**
     * Constructor for wfwMemory.
     */
    public wfwMemory() {
        htmlSetup();
    }

    /**
     * Gets formats from properties file into local variables. This is done all at once in the
     * constructor to decrease the amount of processing needed after instantiation.
     */
    private void htmlSetup() {
        String methodName = "htmlSetup";

        // Prevent possible conditional execution across threads.
        synchronized(wfwMemory.class) {
            // Only need to get properties the first time.
            if( htmlHeader == null ) {
                // MEMORY TABLE HTML TEMPLATE: HEADER.
                htmlHeader = new StringBuffer();
                htmlHeader.append(utilProperties.getPropValue(propFileGet(),"memoryHeader",
                        "ERROR:memoryHeader"));
            }

            if( htmlData == null ) {
                // MEMORY TABLE HTML TEMPLATE: DATA.
                htmlData = new StringBuffer();
                htmlData.append(utilProperties.getPropValue(propFileGet(),"memoryData",
                        "ERROR:memoryData"));
            }

            if( htmlFooter == null ) {
                // MEMORY TABLE HTML TEMPLATE: FOOTER.
                htmlFooter = new StringBuffer();
                htmlFooter.append(utilProperties.getPropValue(propFileGet(),"memoryFooter",
                        "ERROR:memoryFooter"));
            }
        }
    }

    /**
     * Build the HTML table.
     * @return String containing the HTML table.
     */
    public String build() {
        StringBuffer buf = new StringBuffer();

        // Table header.
        buf.append(utilProperties.format(htmlHeader.toString(),headerArgs));

        // Table contents.
        buf.append(data.toString());

        // Table footer.
        buf.append(utilProperties.format(htmlFooter.toString(),footerArgs));

        return buf.toString();
    }

    /**
     * Set up formattable arguments for the HTML fragments.
     */
    public void set(Object[] header, Object[] footer) {
        headerArgs = header;
        footerArgs = footer;

        // Start clear.
        this.data = new StringBuffer();
    }

    /**
     * Add HTML fragment to the data section for the table being built.
     */
    public void add( Object[] args ) {
        if( this.data == null ) {
            this.data = new StringBuffer();
        }
        this.data.append(utilProperties.format(htmlData.toString(),args));
    }
}
