/*
 * Renders one hidden INPUT by filling a two-slot template with the name and value, then adding the
 * footer and a newline; both templates are static and loaded once under the class lock.
 */
package wc.utils.wfw;

import wc.utils.utilProperties;

// A HTML Hidden element that has embedded name, value information.
public class wfwHidden extends wfwComponent
{

    private static final String CURRENT_CLASS_NAME = "wfwHidden";

    private String value  = null;

    private static StringBuffer htmlInputHeader = null;
    private static StringBuffer htmlInputFooter = null;

    public wfwHidden()
    {
        nameSet (null);
        valueSet (null);

        init();
        htmlSetup();
    }

    public void set (String name, String value)
    {
        nameSet (name);
        valueSet (value);
    }


    private void htmlSetup()
    {
        final String methodName = "htmlSetup";

        synchronized (wfwHidden.class)
        {
            // Slot {0} takes the name and {1} the value, and the tag is left open for the footer
            // to close.
            if (htmlInputHeader == null)
            {
                htmlInputHeader = new StringBuffer();
                htmlInputHeader.append
                    (utilProperties.getPropValue
                          (propFileGet(),
                           "hiddenHeader",
                           "<INPUT TYPE=hidden NAME=\"{0}\" VALUE=\"{1}\""));
            }
            if (htmlInputFooter == null)
            {
                htmlInputFooter = new StringBuffer();
                htmlInputFooter.append
                    (utilProperties.getPropValue
                          (propFileGet(),
                           "hiddenFooter",
                           ">"));
            }
        }
    }

    public String build()
    {
        final String methodName = "build";

        StringBuffer o = new StringBuffer();

        if (htmlInputHeader != null)
        {

            Object[] args = new Object[2];
            args[0] = nameGet();
            args[1] = valueGet();

            o.append (utilProperties.format(htmlInputHeader.toString(), args));
        }

        // The newline is added only together with the footer, so without one the output has no
        // line ending.
        if (htmlInputFooter != null)
        {
            o.append (htmlInputFooter.toString());
            o.append ("\n");
        }
        return o.toString();
    }
}
