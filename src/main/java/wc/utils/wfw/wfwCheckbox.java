/*
 * Renders a group of checkboxes that share one name: add() queues value and label pairs in two
 * parallel vectors, and build() writes one INPUT per pair with the label wrapped in a span, an
 * optional CHECKED flag and an optional break. The two templates are static and loaded once under
 * the class lock. The constructor leaves both vectors null, so set() has to run before add() or
 * build().
 */
package wc.utils.wfw;

import java.util.Vector;

import wc.utils.utilProperties;

public class wfwCheckbox extends wfwComponent
{

    private static final String CURRENT_CLASS_NAME = "wfwCheckbox";

    private String defaultSelection = null;
    /**
     * Parallel to select: entry i here becomes the VALUE attribute and entry i of select the
     * visible label, and add() keeps both the same length.
     */
    private Vector  value           = null;
    private Vector  select          = null;
    /**
     * One flag for the whole group, so setCheckedBox() marks every box that build writes.
     */
    private boolean checked         = false;
    private boolean breakBetween    = false;

    private static StringBuffer htmlCheckbox        = null;
    private static StringBuffer htmlCheckboxChecked = null;

    public wfwCheckbox()
    {
          
        nameSet ("");
        defaultSelectionSet (null);
        breakBetweenReset();
        value = null;
        select = null;

        init();
        htmlSetup();
    }

    public void set (String name, String style)
    {
        nameSet (name);
        styleSet (style);
        // New vectors drop every pair added before, and checked goes back to false; breakBetween
        // keeps its setting.
        value = new Vector();
        select = new Vector();
        defaultSelectionSet ("");
        checked = false;
    }

    private void htmlSetup()
    {
        final String methodName = "htmlSetup";

        synchronized (wfwCheckbox.class)
        {
            if (htmlCheckbox == null)
            {
                htmlCheckbox = new StringBuffer();
                // Slots: {0} name, {1} value, {2} label span, {3} checked flag, {4} style code
                // plus onclick, {5} disable code.
                htmlCheckbox.append
                    (utilProperties.getPropValue
                          (propFileGet(), "checkbox",
                           "<INPUT TYPE=checkbox " +
                           "NAME=\"{0}\" VALUE=\"{1}\"{4}{3}{5}>{2}"));
            }

            if (htmlCheckboxChecked == null)
            {
		// The leading space keeps the flag apart from the attribute before it; with the default it
		// yields " CHECKED".
		htmlCheckboxChecked = new StringBuffer();
			htmlCheckboxChecked.append(" ");
                htmlCheckboxChecked.append
                    (utilProperties.getPropValue
                             (propFileGet(), "checkboxDefault",
                                         "CHECKED"));
            }
        }
    }

    public String build()
    {
        return build(0);
    }

    /**
     * Actions 1 and 2 both insert the disable code; any other value inserts none. With pairs
     * ("a","A") and ("b","B") and checked set, two INPUT lines come out, each carrying " CHECKED".
     */
    public String build (int action)
    {
        final String methodName = "build";
        StringBuffer html = new StringBuffer();

        if (htmlCheckbox != null)
        {
            Object[] args = new Object[6];

            args[0] = nameGet();

            // The onclick text is joined straight after the style code with no separator added
            // here.
            if (onclickGet() != null)
                args[4] = buildStyleCode() + onclickGet();
            else
                args[4] = buildStyleCode();
            args[5] = "";

            if (action == 1)
            {
                args[5] = disableCodeGet();
            }
            else if (action == 2)
            {
                args[5] = disableCodeGet();
            }

            // Build the Checkbox element.
            for (int i = 0; i < value.size(); i++)
            {
                args[1] = (String)value.elementAt (i);
                Object[] sp = new Object[1];
                sp[0] = buildStyleCode();
                // The span header is formatted with the style code as its only slot, so the label
                // takes the same style as the box.
                args[2] = utilProperties.format(spanHeaderGet(), sp)
                    + (String)select.elementAt(i)+ spanFooterGet();

                args[3] = "";

                if (checked)
                {
                    args[3] = htmlCheckboxChecked.toString();
                }

                html.append (utilProperties.format
                  (htmlCheckbox.toString(), args));

                // The break goes before the newline, so each box ends its own visual line when
                // breaks are on.
                if (breakBetweenGet())
                {
                    html.append (breakGet());
                }

                html.append ("\n");

            }

        }
        return html.toString();
    }

    private boolean defaultSelectionGet()
    {
        return checked;
    }

    public void setCheckedBox()
    {
        checked = true;
    }

    public void defaultSelectionSet (String param)
    {
        if (param == null)
            defaultSelection = "";
        else
            defaultSelection = param;
    }

    public void add (String val, String selection)
    {
      value.addElement(val);
      select.addElement(selection);
    }

    private boolean breakBetweenGet()
    {
        return breakBetween;
    }

    public void breakBetweenSet()
    {
        breakBetween = true;
    }

    public void breakBetweenReset()
    {
        breakBetween = false;
    }
}
