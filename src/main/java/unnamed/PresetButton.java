package unnamed;

import wc.utils.wfw.wfwButton;

/**
 * A button whose name, label, style and type are fixed by the subclass's set().
 */
public abstract class PresetButton extends wfwButton {

	public abstract void set();
}
