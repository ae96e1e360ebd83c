/*
 * Renders one HTML INPUT button by filling a six-slot template with the button's name, value,
 * style code, type and an optional readonly or disabled code, then adding any onclick code, the
 * footer and buildExtra() text. The templates and the two onclick scripts sit in static buffers
 * shared by every instance, filled once under the class lock from the property file or from
 * built-in defaults. The constructor blanks the fields and runs init() and htmlSetup(), so callers
 * then only need set(...) followed by build().
 */
package wc.utils.wfw;

import wc.utils.utilProperties;

// Builds an HTML button with the appropriate onclick commands.

public class wfwButton extends wfwComponent
{

    private static final String CURRENT_CLASS_NAME = "wfwButton";

    public final static String TYPE_DELETE = "Delete";
    public final static String TYPE_SUBMIT = "Submit";
    public final static String TYPE_RESET =  "Reset";
    public final static String TYPE_BUTTON = "Button";

    public final static String ONCLICK_NONE = "";

    /**
     * Never null once a setter has run, because buttonTypeSet and valueSet turn null into an empty
     * string.
     */
    public String buttonType            = null;
    public String value                 = null;

    /**
     * Shared by all buttons, and wfwButtonOk.htmlSetup fills the same two input buffers; each
     * setup fills only a buffer that is still null, so whichever setup runs first decides the
     * template for every later button.
     */
    public static StringBuffer endOfFormButtonHeader = null;
    public static StringBuffer htmlInputHeader       = null;
    public static StringBuffer htmlInputFooter       = null;
    public static StringBuffer endOfFormButtonFooter = null;


    public static StringBuffer onclickClose = null;
    public static StringBuffer onclickCheckdata = null;

    public wfwButton()
    {
        buttonTypeSet (null);
        nameSet (null);
        valueSet (null);
        onclickSet (null);

        init();
        htmlSetup();
    }

    /**
     * Short form that always uses style "buttonM" and type Submit; onclick is left as it was, so a
     * reused button keeps its earlier onclick.
     */
    public void set (String name, String value)
    {
        nameSet (name);
        valueSet (value);
        styleSet ("buttonM");
            buttonTypeSet (TYPE_SUBMIT);
    }

    public void set (String name, String value, String style, String type)
    {
        nameSet (name);
        valueSet (value);
        styleSet (style);

        // The type string goes verbatim into slot {4}, the TYPE attribute, so any of the TYPE_
        // constants or a custom value is accepted.
        buttonTypeSet (type);
    }

    public void htmlSetup()
    {
        final String methodName = "htmlSetup";

        // Locking on the class keeps two constructors running at once from both creating a buffer,
        // and the null checks mean the property file is read only on first use.
        synchronized (wfwButton.class)
        {
            if (endOfFormButtonHeader == null)
            {
                endOfFormButtonHeader = new StringBuffer();
                endOfFormButtonHeader.append
                    (utilProperties.getPropValue
                                                (propFileGet(),
                                                 "endOfFormButtonHeader",
                "<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 WIDTH=97%>\n" +
                "<TR><TD>\n" +
                "<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 WIDTH=100%>\n" +
                "<TR><TD COLSPAN=2><HR WIDTH=100% SIZE=2 NOSHADE COLOR=black>" +
                    "</TD></TR>\n" +
                "<TR>\n" +
                "<TD WIDTH=5%>&nbsp;</TD>\n" +
                "<TD ALIGN=LEFT>"));
            }

            if (endOfFormButtonFooter == null)
            {
                endOfFormButtonFooter = new StringBuffer();
                endOfFormButtonFooter.append
                    (utilProperties.getPropValue
                         (propFileGet(), "endOfFormButtonFooter",
                            "</TD>\n" +
                            "</TR>\n" +
                            "</TABLE>\n" +
                            "</TD></TR>\n" +
                            "</TABLE>\n"));
            }

            // Slots: {0} name, {1} value, {2} style code, {3} always empty in build, {4} type, {5}
            // readonly or disabled code; the tag is left open so onclick code can follow before
            // the footer closes it.
            if (htmlInputHeader == null)
            {
                htmlInputHeader = new StringBuffer();
                htmlInputHeader.append
                    (utilProperties.getPropValue
                                                (propFileGet(),
                                                 "buttonHeader",
                "<INPUT TYPE={4} NAME='{0}' VALUE='{1}'{2}{3}{5}"));
            }

            if (htmlInputFooter == null)
            {
                htmlInputFooter = new StringBuffer();
                htmlInputFooter.append
                                    (utilProperties.getPropValue
                                                (propFileGet(),
                                                 "buttonFooter",
                    ">"));
            }

            if (onclickClose == null)
            {
                onclickClose = new StringBuffer();
                onclickClose.append
                                    (utilProperties.getPropValue
                                                (propFileGet(),
                                                 "onclick.close",
                    "javascript:window.parent.close();"));
            }

            if (onclickCheckdata == null)
            {
                onclickCheckdata = new StringBuffer();
                onclickCheckdata.append
                                    (utilProperties.getPropValue
                                                (propFileGet(),
                                                 "onclick.checkdata",
                    "return checkData()"));
            }
        }
    }

    public String build()
    {
        return build(0);
    }

    /**
     * Action 1 puts the readonly code in slot {5} and 2 the disabled code; any other value adds
     * neither. For example, name "ok", value "OK", type Submit and action 2 give <INPUT
     * TYPE=Submit NAME='ok' VALUE='OK' followed by the style code, the disabled code, any onclick
     * code and >.
     */
    public String build(int action)
    {
        final String methodName = "build";
        StringBuffer html = new StringBuffer();

        if (htmlInputHeader != null)
        {
            Object[] args = new Object[6];

            args[0] = nameGet();
            args[1] = valueGet();
            args[2] = buildStyleCode();
            args[3] = "";
            args[4] = buttonTypeGet();
            args[5] = "";

            if (action == 1)
            {
                args[5] = readonlyCodeGet();
            }
            else if (action == 2)
            {
                args[5] = disableCodeGet();
            }

            html.append (utilProperties.format(htmlInputHeader.toString(), args));
        }

        // Both null and the empty ONCLICK_NONE value leave out onclick code altogether.
        if (onclickGet() != null && !onclickGet().equals(""))
        {
            html.append (buildOnclickCode());
        }

        if (htmlInputFooter != null)
        {
            html.append (htmlInputFooter.toString());
        }

        // Empty for this class, but kept after the footer so that a subclass overriding buildExtra
        // can add text behind the closed tag.
        html.append (buildExtra());

        return html.toString();
    }

    public String buildExtra()
    {
        return buildExtra(0);
    }

    /**
     * Ignores mandP and returns an empty string in every case.
     */
    public String buildExtra (int mandP)
    {
        final String methodName = "buildExtra";
        String token = "";

        return token;
    }

    public String buttonTypeGet()
    {
        return buttonType;
    }

    public void buttonTypeSet (String param)
    {
        if (param == null)
            buttonType = "";
        else
            buttonType = param;
    }

    @Override
    public String valueGet()
    {
        return value;
    }

    @Override
    public void valueSet (String param)
    {
        if (param == null)
            value = "";
        else
            value = param;
    }

    public String onclickCloseGet()
    {
        // Reads the buffer filled by wfwButton.htmlSetup; it stays null until that method has run
        // once.
        return onclickClose.toString();
    }

    public String     onclickCheckdataGet()
    {
        return onclickCheckdata.toString();
    }
}
