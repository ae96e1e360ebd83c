/*
 * Builds an HTML FORM: callers set() the name, action, method, target and onSubmit, add() body
 * HTML into a buffer, and build() writes a header from a five-slot template, the body,
 * endOfFormParamGet() and the footer in that order. The header and footer templates and the action
 * URLs are static and loaded once under the class lock, from the property file or from built-in
 * defaults.
 */
package wc.utils.wfw;

import wc.utils.utilProperties;

public class wfwForm extends wfwComponent
{

    private static final String CURRENT_CLASS_NAME = "wfwForm";

    /**
     * "NONE" marks an absent target or onSubmit; ACTION_TARGET and ACTION_ONSUBMIT are whole
     * attributes with a leading space, because both strings go into the header unchanged.
     */
    public final static String TARGET_NONE   = "NONE";
    public final static String ACTION_TARGET = " TARGET=\"formWindow\"";

    public final static String ONSUBMIT_NONE = "NONE";
    public final static String ACTION_ONSUBMIT=
        " onSubmit=\"javascript:newWindow('about:blank','formWindow')\"";

    /**
     * actionNone as the action means no ACTION attribute is written.
     */
    public static String actionNone   = "NONE";
    /**
     * These start non-null, so htmlSetup reloads them from the property file only after one has
     * been set to null.
     */
    public static String actionCgi    = "/";
    public static String actionReload = "javascript:window.location.reload()";
    public static String actionClear  = "javascript:document.Form1.reset()";

    public String action             = null;
    public String method             = null;
    public String target             = null;
    public String onSubmit           = null;
    /**
     * Body HTML collected by add(); it stays null until set() or add() runs.
     */
    public StringBuffer form         = null;

    private static StringBuffer htmlFormHeader = null;
    private static StringBuffer htmlFormFooter = null;

    public wfwForm()
    {
        form = null;

        nameSet (null);
        actionSet (null);
        methodSet (null);
        targetSet (null);
        onSubmitSet (null);

        init();
        htmlSetup();
    }

    private void htmlSetup()
    {
        final String methodName = "htmlSetup";

        synchronized (wfwForm.class)
        {
            if (actionCgi == null)
                 actionCgi = utilProperties.getPropValue
                                              (propFileGet(),
                                               "action.cgi",
                                               "/");

            if (actionReload== null)
                 actionReload = utilProperties.getPropValue
                                              (propFileGet(),
                                               "action.reload",
                                               "javascript:window.location.reload()");

            if (actionClear== null)
                actionClear = utilProperties.getPropValue
                                              (propFileGet(),
                                               "action.clear",
                                               "javascript:document.Form1.reset()");

            if (htmlFormHeader == null)
            {
                htmlFormHeader = new StringBuffer();
                // Slots: {0} name, {1} method, {2} ACTION attribute, {3} target code, {4} onSubmit
                // code.
                htmlFormHeader.append
                                   (utilProperties.getPropValue
                                              (propFileGet(),
                                               "formHeader",
                ("<FORM NAME=\"{0}\" METHOD=\"{1}\"{2}{3}{4}>")));
            }

            if (htmlFormFooter == null)
            {
                htmlFormFooter = new StringBuffer();
                htmlFormFooter.append
                                   (utilProperties.getPropValue
                                              (propFileGet(),
                                               "formFooter",
                                      "</FORM>"));
            }
        }
    }

    public String build()
    {
        final String methodName = "build";
        StringBuffer html = new StringBuffer();

        html.append (buildHeader());
        // If neither set() nor add() has run, the body is a null StringBuffer and append writes
        // the four characters "null".
        html.append (get());
        html.append (endOfFormParamGet());
        html.append (buildFooter());
        return html.toString();
    }

    private StringBuffer buildHeader()
    {
        final String methodName = "buildHeader";

        StringBuffer html = new StringBuffer();
        if (htmlFormHeader != null)
        {
            Object[] args = new Object[5];

            args[0] = nameGet();
            args[1] = methodGet();
            args[2] = buildActionCode();
            args[3] = buildTargetCode();
            args[4] = buildOnSubmitCode();

            html.append (utilProperties.format
                    (htmlFormHeader.toString(), args));
   
            html.append ("\n");
        }

        return html;
    }

    private StringBuffer buildFooter()
    {

        StringBuffer html = new StringBuffer();

        if (htmlFormFooter != null)
        {
             html.append (htmlFormFooter.toString());
             html.append ("\n");
        }

        return html;
    }

    private String actionGet()
    {
        return action;
    }

    private void actionSet (String param)
    {
        if (param == null)
            action = actionNone;
        else
            action = param;
    }

    private String buildActionCode()
    {
        final String methodName = "buildActionCode";
        String action = "";

        // Both an empty action and actionNone skip the attribute; action "/cgi" becomes
        // ACTION="/cgi" with a leading space.
        if (!actionGet().equals("") && !actionGet().equals(actionNone))
        {
            Object[] args = new Object [1];
            args[0] = actionGet();

            action = utilProperties.format (" ACTION=\"{0}\"", args);
        }
        return action;
    }

    private String targetGet()
    {
        return target;
    }

    public void targetSet (String param)
    {
        if (param == null)
            target = "";
        else
            target = param;
    }

    private String buildTargetCode()
    {
        final String methodName = "buildTargetCode";

        String action = "";
        // The target is returned verbatim, not wrapped in an attribute, so it has to hold its own
        // TARGET="..." text.
        if (!targetGet().equals("") && !targetGet().equals(TARGET_NONE))
        {
            action = targetGet();
        }
        return action;
    }

    private String onSubmitGet()
    {
        return onSubmit;
    }

    private void onSubmitSet (String param)
    {
        if (param == null)
            onSubmit = "";
        else
            onSubmit = param;
    }

    private String buildOnSubmitCode()
    {
        final String methodName = "buildOnSubmitCode";

        String action = "";
        if (!onSubmitGet().equals("") && !onSubmitGet().equals(ONSUBMIT_NONE))
            action = onSubmitGet();
        return action;
    }

    private String methodGet() 
    {
        return method;
    }
    
    private void methodSet (String param)
    {
        if (param == null)
            method = "";
        else
           method = param;
    }

    /**
     * Every setter maps null to a default, so after set() no field is null and the equals checks
     * in the build helpers cannot fail on null.
     */
    public void set (String name, String action, String method,
                     String target, String onSubmit)
    {
        form = new StringBuffer();
        nameSet (null);
        actionSet (null);
        methodSet (null);
        targetSet (null);
        onSubmitSet (null);
        nameSet (name);
        actionSet (action);
        methodSet (method);
        targetSet (target);
        onSubmitSet (onSubmit);

       // The action is dropped whenever neither target nor onSubmit is "NONE", which includes
       // empty strings: set("f","/cgi","POST","","") writes no ACTION, while
       // set("f","/cgi","POST",ACTION_TARGET,"NONE") keeps ACTION="/cgi".
       if (!targetGet().equals(TARGET_NONE)
            && !onSubmitGet().equals(ONSUBMIT_NONE))
           actionSet (actionNone);

    }

    private StringBuffer get()
    {
        return form;
    }

    public void add (String html)
    {
        // Creates the buffer on first use, so add() works even before set(); a later set()
        // replaces it and drops what was added.
        if (form == null)
            form = new StringBuffer();
        form.append (html);
    }

    public void add (StringBuffer html)
    {
        add (html.toString());
    }
}
