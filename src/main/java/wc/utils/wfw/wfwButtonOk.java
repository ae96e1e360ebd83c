/*
 * Presets an OK button: set() gives it the name "Submit", a label from okLabelGet(), style
 * "buttonM", an empty onclick and type "Submit", while the htmlSetup override seeds the input
 * templates shared in wfwButton with one whose onClick closes the parent window.
 */
package wc.utils.wfw;

import unnamed.PresetButton;

import wc.utils.utilProperties;

// OK button whose click closes the parent window.
public class wfwButtonOk extends PresetButton {

    private static final String CURRENT_CLASS_NAME = "wfwButtonOk";

    @Override
    public void htmlSetup()
    {
        final String methodName = "htmlSetup";

        // Uses the wfwButton.class lock, the same one wfwButton.htmlSetup takes, so the two setups
        // never fill the shared buffers at once; a template already loaded by a plain button is
        // kept because only null buffers are filled.
        synchronized (wfwButton.class)
        {
        if (wfwButton.htmlInputHeader == null)
        {
            wfwButton.htmlInputHeader = new StringBuffer();
            wfwButton.htmlInputHeader.append
                        (utilProperties.getPropValue
                                                (propFileGet(),
                                                 "buttonOkHeader",
"<INPUT TYPE=button VALUE=\"{1}\"{0} onClick=\"javascript:window.parent.close();\""));
        }

        if (wfwButton.htmlInputFooter == null)
        {
            wfwButton.htmlInputFooter = new StringBuffer();
            wfwButton.htmlInputFooter.append
                                (utilProperties.getPropValue
                                                (propFileGet(),
                                                 "buttonOkFooter",
                    ">"));
            }
        }
    }

    /**
     * Sets the name, label, style and type of the OK button.
     */
    @Override
    public void set()
    {
        nameSet ("Submit");
        valueSet (getButtonLabel());
        styleSet ("buttonM");
        onclickSet ("");
        buttonTypeSet("Submit");
    }

    /**
     * @return A String object containing the appropriate label for
     * this button.
     */
    public String getButtonLabel()
    {
        return okLabelGet();
    }
}
