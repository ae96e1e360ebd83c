/*
 * Extends Category with final setters that take text and write Category's inherited fields
 * directly. Numeric setters hand the text to NumberUtil.parseInt with -1 as the first argument.
 * Boolean setters compare the text with "true" ignoring case, so only that word, in any letter
 * case, sets a flag. Any other text clears the flag, and a null argument throws
 * NullPointerException.
 */
package wc.utils.list;

import unnamed.NumberUtil;
import unnamed.Category;

public class internalCategoryData extends Category
{
	private static final String CURRENT_CLASS_NAME = "internalCategoryData";

	public final void propKeywordSet(String kw)
	{
		keyword = kw;
	}

	public final void classificationSet(String s)
	{
		classification = NumberUtil.parseInt( -1, s );
	}

	public final void defaultAbuseSet(String a)
	{
		defaultAbuse = NumberUtil.parseInt( -1, a );
	}

	/**
	 * The uid field stores the category index, so text that cannot be read as a number leaves the
	 * index at whatever NumberUtil.parseInt returns for -1.
	 */
	public final void uidSet(String i)
	{
		uid = NumberUtil.parseInt( -1, i );
	}

	public final void defaultDisplayCategoryOnSet(String d)
	{
		defaultDisplayCategoryOn = (d.equalsIgnoreCase( "true" ));
	}

	public final void defaultIsBlockedSet(String b)
	{
		defaultIsBlocked = b.equalsIgnoreCase( "true" );
	}

	public final void displayEvalUrlsSet(String b)
	{
		displayEvalUrls = b.equalsIgnoreCase( "true" );
	}

	public final void displayIdsInTableSet(String b)
	{
		displayIdsInTable = b.equalsIgnoreCase( "true" );
	}

	public final void isCustomSet(String ic)
	{
		isCustom = ic.equalsIgnoreCase( "true" );
	}

	public final void isFinalSet(String dc)
	{
		isFinal = dc.equalsIgnoreCase( "true" );
	}

	public final void isLegalLiabilitySet(String ll)
	{
		isLegalLiability = ll.equalsIgnoreCase( "true" );
	}

	public final void isPositiveSet(String ip)
	{
		isPositive = ip.equalsIgnoreCase( "true" );
	}

	/**
	 * Two overloads write the same field: this one parses text, and the boolean one below sets the
	 * value directly.
	 */
	public final void isVisitSet(String iv)
	{
		this.isVisit = iv.equalsIgnoreCase( "true" );
	}
	public final void isVisitSet(boolean iv)
	{
		this.isVisit = iv;
	}

	public final void isAuditableSet(String ia)
	{
		isAuditable = ia.equalsIgnoreCase( "true" );
	}

	public final void isDefaultSet(String id)
	{
		isDefault = id.equalsIgnoreCase( "true" );
	}
}
