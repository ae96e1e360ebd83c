package wc.utils.list;

/**
 * A custom category, identified by its index (1000 and up; -1 for the default category).
 */
public class customCategoryData extends internalCategoryData
{
	public customCategoryData(int index)
	{
		uid = index;
		isCustom = true;
	}
}
