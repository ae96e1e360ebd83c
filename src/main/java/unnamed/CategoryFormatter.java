package unnamed;

/**
 * Names of the report selection types.
 */
public final class CategoryFormatter
{
	/** The ID selection meaning every ID of the selected group. */
	public static String getGroupTypeName()
	{
		return "All IDs";
	}
}
