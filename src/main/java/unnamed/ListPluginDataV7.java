/*
 * Category data for the V7 cache: a uid stored as a decimal string, a flag for requiring
 * additional checks, a long bit mask of those checks and an optional list of Integers. The shorter
 * constructors default to uid 0, flag false and mask 0, and the list starts as null.
 */
package unnamed;

import java.util.List;

import wc.utils.list.internalCategoryData;

public final class ListPluginDataV7 extends internalCategoryData {
	private static final String dataTypeName = "standardListPluginDataV7";

	private boolean requireAdditionalCheck;
	private long additionalChecks;
	private List<Integer> additionalChecksList;

	public ListPluginDataV7() {
		this((Integer)0, false, (Long)0L);
	}

	public ListPluginDataV7(int uid) {
		this((Integer)uid, false, (Long)0L);
	}

	/**
	 * The boxed arguments are unboxed here, so passing null for reqAddChks or addChks throws
	 * NullPointerException.
	 */
	public ListPluginDataV7(Integer uid, Boolean reqAddChks, Long addChks) {
		super();

		super.uidSet("" + uid);
		requireAdditionalCheck = reqAddChks.booleanValue();
		additionalChecks = addChks.longValue();
		additionalChecksList = null;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("uid").append("(").append(uidGetInt()).append("),");
		sb.append("requireAdditionalCheck").append("(").append(requireAdditionalCheck).append(")");

		// When requireAdditionalCheck is true and the list is not set, it is shown as null.
		if (requireAdditionalCheck) {
			sb.append(",");
			// The mask is printed as binary digits after the literal 0x label, so 5 gives "0x101".
			sb.append("additionalChecks").append("(0x").append(Long.toBinaryString(additionalChecks)).append(")");
			sb.append(",");
			sb.append("additionalChecksList").append(String.valueOf(additionalChecksList));
		}

		return sb.toString();
	}

	public boolean getRequireAdditionalCheck() {
		return requireAdditionalCheck;
	}

	public long getAdditionalChecks() {
		return additionalChecks;
	}

	public List<Integer> getAdditionalChecksList() {
		return additionalChecksList;
	}
	
	public void setRequireAdditionalCheck(boolean reqAddChks) {
		requireAdditionalCheck = reqAddChks;
	}

	public void setAdditionalChecks(long addChks) {
		additionalChecks = addChks;
	}

	/**
	 * The caller's list reference is stored as it is, so later changes to that list show through
	 * getAdditionalChecksList.
	 */
	public void setAdditionalChecksList(List<Integer> list) {
		additionalChecksList = list;
	}
}
