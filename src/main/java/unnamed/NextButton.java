/*
 * Sets up a wfwButton as a next button: the name is the pressed-button label, the value is the
 * next label and the onclick is the supplied action.
 */
package unnamed;

import wc.utils.wfw.wfwButton;

public class NextButton extends wfwButton
{
    private static final String moduleName    = "wfwButtonNext";


    /**
     * Sets up the button with the default style.
     * 
     * @param action
     */
    public void initNext(String action)
    {
        // set attributes
        nameSet(buttonPressedLabelGet());
        valueSet(nextLabelGet());
        styleSet("buttonM");
        onclickSet(action);
        buttonTypeSet("Submit");
    }

    /**
     * Same setup, with a style and button type from the caller instead of buttonM and Submit.
     */
    public void initNextStyled(String style, String action, String buttonType)
    {
        // set attributes
        nameSet(buttonPressedLabelGet());
        valueSet(nextLabelGet());
        styleSet(style);
        onclickSet(action);
        buttonTypeSet(buttonType);
    }
}
