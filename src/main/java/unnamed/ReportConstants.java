package unnamed;

/**
 * Report constants: the category classifications (0 neutral, 1 acceptable, 2 unacceptable).
 */
public class ReportConstants
{
	private static final String[]	CLASSIFICATION_NAMES		= { "Neutral", "Acceptable", "Unacceptable" };
	private static final String[]	CLASSIFICATION_DESCRIPTIONS	= { "Neither acceptable nor unacceptable sites",
			"Sites acceptable for work", "Sites unacceptable for work" };

	/** The report type an account starts with: the first one (index 0), as text. */
	public static String getDefaultReportType()
	{
		return "0";
	}

	public static int getClassificationCount()
	{
		return CLASSIFICATION_NAMES.length;
	}

	public static String getClassificationName(int index)
	{
		return CLASSIFICATION_NAMES[index];
	}

	public static String getClassificationDescription(int index)
	{
		return CLASSIFICATION_DESCRIPTIONS[index];
	}
}
