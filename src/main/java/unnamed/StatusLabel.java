package unnamed;

import wc.utils.utilProperties;
import wc.utils.wfw.wfwComponent;

/**
 * A status that is fine, wrapped in its style.
 */
public class StatusLabel {

	private String text = "";

	public void set(String text) {
		this.text = text;
	}

	public String get() {
		return utilProperties.getPropValue(wfwComponent.propFileGet(), "statusLabel", "<SPAN CLASS=\"status1\">{0}</SPAN>", new Object[] { text });
	}
}
