package wc.utils.wfw;

import wc.utils.utilProperties;

/**
 * Builds a full &lt;IMG&gt; tag.
 */
public class wfwImage extends wfwComponent {
    private static final String CURRENT_CLASS_NAME = "wfwImage";

    private static StringBuffer htmlImage = null; // Template for the IMAGE tag.

    // Possible border values.
    /**
     * Used to set the border of the &lt;IMG&gt; tag to the constant "NO_BORDER."
     */
    public static final int NO_BORDER = 0;
    /**
     * Used to set the border of the &lt;IMG&gt; tag to the constant "BORDER."
     */
    public static final int BORDER = 1;

    /**
     * Constructor for wfwImage.
     */
    public wfwImage() {
        nameSet(null);
        sourceSet(null);
        widthSet(null);
        heightSet(null);
        borderSet(-1);
        init();
        htmlSetup();
    }

    /**
     * Gets formats from properties file into local variables.
     */
    private void htmlSetup() {
        String methodName = "htmlSetup";

        // Prevent possible conditional execution across threads.
        synchronized(wfwImage.class) {
            if( htmlImage == null ) {
                // IMAGE is just <IMG ...>
                htmlImage = new StringBuffer();
                htmlImage.append(utilProperties.getPropValue(propFileGet(),"image",
                        "<IMG{0}{1}{2}{3}>"));
            }
        }
    }

    /**
     * Set the image attributes for the &lt;IMG&gt; tag.
     * @param name Is normally the name of the image file.
     * @param source Is the path for the image.
     * @param border Flag to indicate whether or not the img has a border.
     */
    public void set(String name, String source, int border) {
        nameSet(name);
        sourceSet(source);
        borderSet(border);
    }

    /**
     * Build the final image tag.
     * @return String containing the final &lt;IMG&gt; tag.
     */
    public String build() {
        return buildImage().toString();
    }

    /**
     * Build the first part for a full &lt;IMG&gt; tag.
     */
    private StringBuffer buildImage() {
        StringBuffer buf = new StringBuffer();

        if( htmlImage != null ) {
            final Object[] arg = new Object[4];

            // Set the source-text for the tag.
            arg[0] = buildSourceCode();
            // Set the width text for the tag.
            arg[1] = buildWidthCode();
            // Set the height text for the tag.
            arg[2] = buildHeightCode();
            // Set the border text for the tag.
            arg[3] = buildBorderCode();

            // Put image tag code together with the given text/code fragments.
            buf.append(utilProperties.format(htmlImage.toString(),arg));
        }

        return buf;
    }
}
