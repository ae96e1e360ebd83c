package wc.utils.wfw;

import wc.utils.utilProperties;

/**
 * Builds a full HTML table.
 */
public class wfwImportPreview extends wfwComponent {
    private static final String CURRENT_CLASS_NAME = "wfwImportPreview";

    // HTML text sections.
    private static StringBuffer htmlHeader = null;
    private static StringBuffer htmlData = null;
    private static StringBuffer htmlFooter1 = null;
    private static StringBuffer htmlFooter2 = null;

    private StringBuffer data = null;
    private Object[] headerArgs = new Object[0];
    private Object[] footer1Args = new Object[0];
    private Object[] footer2Args = new Object[0];

    /**
     * Constructor for wfwImportPreview.
     */
    public wfwImportPreview() {
        htmlSetup();
    }

    /**
     * Gets formats from properties file into local variables. This is done all at once in the
     * constructor to decrease the amount of processing needed after instantiation.
     */
    private void htmlSetup() {
        String methodName = "htmlSetup";

        // Prevent possible conditional execution across threads.
        synchronized(wfwImportPreview.class) {
            // Only need to get properties the first time.
            if( htmlHeader == null ) {
                // IMPORT PREVIEW TABLE HTML TEMPLATE: HEADER.
                htmlHeader = new StringBuffer();
                htmlHeader.append(utilProperties.getPropValue(propFileGet(),"importPreviewHeader",
                        "ERROR:importPreviewHeader"));
            }

            if( htmlData == null ) {
                // IMPORT PREVIEW TABLE HTML TEMPLATE: DATA.
                htmlData = new StringBuffer();
                htmlData.append(utilProperties.getPropValue(propFileGet(),"importPreviewData",
                        "ERROR:importPreviewData"));
            }

            if( htmlFooter1 == null ) {
                // IMPORT PREVIEW TABLE HTML TEMPLATE: FOOTER #1.
                htmlFooter1 = new StringBuffer();
                htmlFooter1.append(utilProperties.getPropValue(propFileGet(),"importPreviewFooter1",
                        "ERROR:importPreviewFooter1"));
            }

            if( htmlFooter2 == null ) {
                // IMPORT PREVIEW TABLE HTML TEMPLATE: FOOTER #2.
                htmlFooter2 = new StringBuffer();
                htmlFooter2.append(utilProperties.getPropValue(propFileGet(),"importPreviewFooter2",
                        "ERROR:importPreviewFooter2"));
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
        if( data != null ) {
            buf.append(data.toString());
        }

        // Table footer part #1.
        buf.append(utilProperties.format(htmlFooter1.toString(),footer1Args));

        // Table footer part #2.
        buf.append(utilProperties.format(htmlFooter2.toString(),footer2Args));

        return buf.toString();
    }

    /**
     * Set up formattable arguments for the HTML fragments.
     */
    public void set(Object[] header, Object[] footer1, Object[] footer2) {
        headerArgs = header;
        footer1Args = footer1;
        footer2Args = footer2;

        // Start clear.
        this.data = new StringBuffer();
    }

    /**
     * Specific accessor for the header elements.
     */
    public void setHeaderArgs( Object[] header ) {
        headerArgs = header;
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
