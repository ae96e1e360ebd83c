package unnamed;

import wc.utils.utilProperties;
import wc.utils.wfw.wfwComponent;

/**
 * An error or warning message, wrapped in its style.
 */
public class MessageText {

	private String text = "";

	public void set(String text) {
		this.text = text;
	}

	public String get() {
		return utilProperties.getPropValue(wfwComponent.propFileGet(), "messageText", "<SPAN CLASS=\"error1\">{0}</SPAN>", new Object[] { text });
	}
}
