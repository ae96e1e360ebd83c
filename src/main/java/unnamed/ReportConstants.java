package unnamed;

import wc.utils.utilProperties;

/**
 * Report constants: the category classifications (0 neutral, 1 acceptable, 2 unacceptable), their
 * keys and labels, the ID types, and the fixed selection values of a report request.
 */
public class ReportConstants
{
	private static final String[]	CLASSIFICATION_NAMES		= { "Neutral", "Acceptable", "Unacceptable" };
	private static final String[]	CLASSIFICATION_DESCRIPTIONS	= { "Neither acceptable nor unacceptable sites",
			"Sites acceptable for work", "Sites unacceptable for work" };
	private static final String[]	CLASSIFICATION_KEYS			= { "neutral", "acceptable", "unacceptable" };

	/** The ID types by index: 0 login names, 1 IP addresses, 2 both. */
	public static final String[]	idTypeNames					= { "Login Names", "IP Addresses", "Login Names and IP Addresses" };

	/** The label key of a builder that titles its mails by the group (ReportBuilder.LABEL_KEY). */
	public static final String		DEFAULT_FORMAT				= "default";

	/** The report type an account starts with: the first one (index 0), as text. */
	/** Called once at start-up: the ID type names from the pull-down texts. */
	public static void initialize()
	{
		String[] keys = { "idType.loginNames", "idType.ipAddresses", "idType.loginandip" };
		for (int i = 0; i < keys.length; i++) {
			idTypeNames[i] = utilProperties.getPropValue("propPulldowns", keys[i], idTypeNames[i]);
		}
	}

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

	/** The keys of the classifications, by index. */
	public static String[] getClassifications()
	{
		return CLASSIFICATION_KEYS.clone();
	}

	/** The key of a classification index, "" for none. */
	public static String getClassificationKey(int index)
	{
		return index >= 0 && index < CLASSIFICATION_KEYS.length ? CLASSIFICATION_KEYS[index] : "";
	}

	/** The index of a classification key, -1 for none. */
	public static int getClassificationIndex(String key)
	{
		for (int i = 0; i < CLASSIFICATION_KEYS.length; i++)
		{
			if (CLASSIFICATION_KEYS[i].equals(key))
			{
				return i;
			}
		}
		return -1;
	}

	/** The name shown for a classification key, "" for none. */
	public static String getClassificationLabel(String key)
	{
		int index = getClassificationIndex(key);
		return index < 0 ? "" : CLASSIFICATION_NAMES[index];
	}

	public static String getNeutralKey()
	{
		return CLASSIFICATION_KEYS[0];
	}

	public static String getAcceptableKey()
	{
		return CLASSIFICATION_KEYS[1];
	}

	public static String getUnacceptableKey()
	{
		return CLASSIFICATION_KEYS[2];
	}

	public static boolean isNeutral(int classification)
	{
		return classification == 0;
	}

	public static boolean isAcceptable(int classification)
	{
		return classification == 1;
	}

	public static boolean isUnacceptable(int classification)
	{
		return classification == 2;
	}

	/** The ID selection meaning every ID of the selected group. */
	public static String getAllLabel()
	{
		return "All IDs";
	}

	/** 0 hits, 1 visits. */
	public static String getHitsVisitsLabel(int index)
	{
		return index == 0 ? "Hits" : "Visits";
	}

	/** The hits-or-visits code that selects all hits. */
	public static boolean isAllHits(int hitsOrVisits)
	{
		return hitsOrVisits == 0;
	}

	/** A setting text that means no: the no label, "0" or the hits label, in any case. */
	public static boolean isFalseValue(String value)
	{
		return value.equalsIgnoreCase(noLabel()) || value.equals("0") || value.equalsIgnoreCase(getHitsVisitsLabel(0));
	}

	/** The thresholding setting that is on. */
	public static String yesLabel()
	{
		return "Yes";
	}

	/** The thresholding setting that is off. */
	public static String noLabel()
	{
		return "No";
	}

	/** The thresholding of reports the server queues by itself: off. */
	public static String getThresholdingSetting()
	{
		return noLabel();
	}
}
