package unnamed;

import java.util.EventObject;

/**
 * Fired by a RevolvingList after a trim, with the items the trim removed.
 */
public class TrimmedEvent extends EventObject {

	private final Object[] removedKeys;

	public TrimmedEvent(Object source, Object[] removedKeys) {
		super(source);
		this.removedKeys = removedKeys;
	}

	public Object[] getRemovedKeys() {
		return removedKeys;
	}
}
