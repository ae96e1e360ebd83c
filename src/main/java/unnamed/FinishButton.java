/*
 * Sets up a wfwButton as a finish button: the name is the pressed-button label, the value is the
 * finish label and the onclick is the given action.
 */
package unnamed;

import wc.utils.wfw.wfwButton;

public class FinishButton extends wfwButton
{
    private static final String moduleName    = "wfwButtonFinish";


    /**
     * Sets up the button with the default style.
     */
    public void initFinish(String action)
    {
        // set attributes
        nameSet(buttonPressedLabelGet());
        valueSet(finishLabelGet());
        styleSet("buttonM");
        onclickSet(action);
        buttonTypeSet("Submit");
    }

    /**
     * Same setup, with the caller choosing the style and button type in place of buttonM and
     * Submit.
     */
    public void initFinishStyled(String style, String action, String buttonType)
    {
        // set attributes
        nameSet(buttonPressedLabelGet());
        valueSet(finishLabelGet());
        styleSet(style);
        onclickSet(action);
        buttonTypeSet(buttonType);
    }
}
