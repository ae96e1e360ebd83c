/*
 * Sets up a wfwButton as a back button: the name is the pressed-button label, the value is the
 * back label and the onclick is the caller's action.
 */
package unnamed;

import wc.utils.wfw.wfwButton;

public class BackButton extends wfwButton
{
    private static final String moduleName    = "wfwButtonBack";


    /**
     * Sets up the button with the default style.
     * 
     * @param action
     */
    public void initBack(String action)
    {
        // set attributes
        nameSet(buttonPressedLabelGet());
        valueSet(backLabelGet());
        styleSet("buttonM");
        onclickSet(action);
        buttonTypeSet("Submit");
    }

    /**
     * Same setup, but with a style and button type chosen by the caller instead of buttonM and
     * Submit.
     */
    public void initBackStyled(String style, String action, String buttonType)
    {
        // set attributes
        nameSet(buttonPressedLabelGet());
        valueSet(backLabelGet());
        styleSet(style);
        onclickSet(action);
        buttonTypeSet(buttonType);
    }

}
