package unnamed;

import wc.utils.array.array;

/**
 * The owner shown for a job that names none: this box.
 */
public class OwnerDefaults {

	/** This box's name in its array (its server name when it is in none). */
	public static String getDefaultOwner() {
		return array.getInstance().localGet().uniqueNameGet();
	}
}
