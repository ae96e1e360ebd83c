package unnamed;

import wc.utils.wfw.wfwButton;

public class DeleteButton extends wfwButton {

    //--------------------------------------------------------------------------------
    //  Private Data Members / Constants
    //--------------------------------------------------------------------------------
	/** Logger name.  */
    private static final String loggerName = "wfwButtonDelete";
	
	//--------------------------------------------------------------------------------
    //  Public Base Methods
	//--------------------------------------------------------------------------------
	/*
	 * FUNCTION: initDeleteButton
	 */
	/**
	 * Initializes the Delete button by setting the name, value, style, onclick and type.
	 */
	public void initDeleteButton(String onclick) {
		nameSet("Delete");
		// The label comes from deleteLabelGet. The fixed name "Delete" is what gets submitted as
		// the parameter name.
		valueSet(deleteLabelGet());
		styleSet("buttonM");
        onclickSet(onclick);
        // A Submit type posts the enclosing form when clicked.
        buttonTypeSet("Submit");
	}

	/*
	 * FUNCTION: initSubmitButton
	 */
	/**
	 * Initializes the Submit button by setting the name, value, style, onclick and type.
	 */
	public void initSubmitButton(String style, String onclick, String type) {
		nameSet("Submit");
		// This also uses deleteLabelGet, so it shows the same label as the Delete button.
		valueSet(deleteLabelGet());
		styleSet(style);
        onclickSet(onclick);
        buttonTypeSet(type);
	}
}
