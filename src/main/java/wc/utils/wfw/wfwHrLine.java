/*
 * Renders one HR element whose size, colour and width attributes come from the base component's
 * build helpers, filled into a three-slot template and closed by a footer and newline. Both
 * templates are static and loaded once under the class lock.
 */
package wc.utils.wfw;

import wc.utils.utilProperties;

// A horizontal line component with settable width and size.

public class wfwHrLine extends wfwComponent
{

    private static final String CURRENT_CLASS_NAME = "wfwHrLine";


    private static StringBuffer htmlHeader = null;
    private static StringBuffer htmlFooter = null;

    public wfwHrLine()
    {

        nameSet (null);

        compSizeSet( null );

        init();
        htmlSetup();
    }

    private void htmlSetup()
    {
        final String methodName = "htmlSetup";

        synchronized (wfwHrLine.class)
        {
            if (htmlHeader == null)
            {
                htmlHeader = new StringBuffer();
                // Slots: {0} size code, {1} colour code, {2} width code; ALIGN=LEFT is always
                // present and the name is never written.
                htmlHeader.append
                    (utilProperties.getPropValue
                        (propFileGet(), "hrlineHeader", "<HR {0}{1}{2} ALIGN=LEFT"));
            }

            if (htmlFooter == null)
            {
                htmlFooter = new StringBuffer();
                htmlFooter.append
                    (utilProperties.getPropValue
                        (propFileGet(), "hrlineFooter", ">" ));
            }
        }
    }

    /**
     * The values reach the HTML only through the buildSizeCode, buildTextColorCode and
     * buildWidthCode helpers that build() calls.
     */
    public void set( String name, String compSize, String textColor,
		     String wdth)
    {
        nameSet( name );
        compSizeSet( compSize );
        textColorSet( textColor );
	widthSet( wdth );
    }

    public String build()
    {
       final String methodName = "build";

       StringBuffer b = new StringBuffer();

       if (htmlHeader != null)
        {
            Object[] args = new Object[3];

            args[0] = buildSizeCode();
            args[1] = buildTextColorCode();
	    args[2] = buildWidthCode();

            b.append (utilProperties.format (htmlHeader.toString(), args));
        }

        if (htmlFooter != null)
          {
            b.append (htmlFooter.toString());
            b.append ("\n");
           }

        return b.toString();
    }
}
