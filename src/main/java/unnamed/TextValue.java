package unnamed;

import wc.utils.utilProperties;
import wc.utils.wfw.wfwComponent;

/**
 * A plain value of a page, wrapped in its style.
 */
public class TextValue {

	private String text = "";

	public void set(String text) {
		this.text = text;
	}

	public String get() {
		return utilProperties.getPropValue(wfwComponent.propFileGet(), "textValue", "<SPAN CLASS=\"body1\">{0}</SPAN>", new Object[] { text });
	}
}
