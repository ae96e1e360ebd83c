/*
 * Holds one record that ties a file extension to a category index and a supplemental flag, with a
 * getter and setter for each. The String overloads turn text into these values, and toString joins
 * all three.
 */
package wc.utils.list;

import unnamed.NumberUtil;

public final class extensionData
{
	private static final String CURRENT_CLASS_NAME = "extensionData";

	private int			categoryUid			= 0;
	private String		extension	= "";
	private boolean		isSupplemental		= false;

	/**
	 * For example, extension "pdf", index 12 and not supplemental give "[pdf,12,false]".
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();

		sb.append( "[" );
		sb.append( extension );
		sb.append( "," );
		sb.append( categoryUid );
		sb.append( "," );
		sb.append( isSupplemental );
		sb.append( "]" );

		return sb.toString();
	}

	/*
	 * Accessors for the category index, the extension, and whether the
	 * category is supplemental or not.
	 */
	public int	categoryUidGet()
	{
		return ( ( categoryUid ) );
	}

	public void categoryUidSet(int categoryUid)
	{
		this.categoryUid = categoryUid;
	}

	public void categoryUidSet(String c)
	{
		categoryUidSet( NumberUtil.parseInt(  0, c ) );
	}

	public String extensionGet()
	{
		return ( ( extension ) );
	}

	public void extensionSet(String extension)
	{
		this.extension = extension;
	}

	public boolean isSupplemental()
	{
		return ( ( isSupplemental ) );
	}

	public void isSupplementalSet(boolean isSupplemental)
	{
		this.isSupplemental = isSupplemental;
	}

	/**
	 * Only "true", in any letter case, sets the flag. Any other text, such as "yes", clears it,
	 * and a null argument throws NullPointerException.
	 */
	public void isSupplementalSet(String supplemental)
	{
		this.isSupplementalSet( supplemental.equalsIgnoreCase( "true" ) );
	}
}
