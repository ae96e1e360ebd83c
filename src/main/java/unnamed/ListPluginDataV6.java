/*
 * Holds a category uid, stored through uidSet as its decimal string, plus a flag saying whether an
 * additional check is required; the shorter constructors default to uid 0 and the flag false.
 */
package unnamed;

import wc.utils.list.internalCategoryData;

// descendents of internalCategoryData.java
public final class ListPluginDataV6 extends internalCategoryData {
	private static final String dataTypeName = "standardListPluginDataV6";

	private boolean requireAdditionalCheck;

	public ListPluginDataV6() {
		this(0, false);
	}

	public ListPluginDataV6(int uid) {
		this(uid, false);
	}

	public ListPluginDataV6(int uid, boolean additionalCheck) {
		super();

		// For example, uid 42 is stored as the string "42".
		super.uidSet("" + uid);
		requireAdditionalCheck = additionalCheck;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("uid").append("(").append(uidGetInt()).append("),");
		sb.append("requireAdditionalCheck").append("(").append(requireAdditionalCheck).append(")");
		return sb.toString();
	}

	public boolean getRequireAdditionalCheck() {
		return requireAdditionalCheck;
	}

	public void setRequireAdditionalCheck(boolean additionalCheck) {
		requireAdditionalCheck = additionalCheck;
	}
}
