package unnamed;

import wc.utils.wfw.wfwButton;

/**
 * The buttons under a form: Submit, and Reset when asked for.
 */
public class ButtonBar {

	private boolean withReset = false;
	private String onclick = "";

	/** Whether a Reset button follows, and the script the Submit button runs first. */
	public void set(boolean withReset, String onclick) {
		this.withReset = withReset;
		this.onclick = onclick;
	}

	public String build(String buttonStyle) {
		wfwButton button = new wfwButton();
		button.set("Submit", "Submit", buttonStyle, wfwButton.TYPE_SUBMIT);
		button.onclickSet(onclick);
		String html = button.build();
		if (withReset) {
			button.set("Reset", "Reset", buttonStyle, wfwButton.TYPE_RESET);
			button.onclickSet("");
			html += " " + button.build();
		}
		return html;
	}
}
