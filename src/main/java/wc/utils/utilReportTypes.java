package wc.utils;

/**
 * The registry of the 21 report types: each type's index (as requests and schedules carry it),
 * its name, and the groups of types that share a request option.
 */
public class utilReportTypes {

	private static final int SITE_ANALYSIS = 0;
	private static final int SITE_ANALYSIS_BANDWIDTH = 1;
	private static final int TOP_USERS = 2;
	private static final int TOP_WEB_SITES = 3;
	private static final int TOP_BANDWIDTH_SITES = 4;
	private static final int TOP_NON_CAT_WEB_SITES = 5;
	private static final int ALL_USER_SUMMARY = 6;
	private static final int ACCEPTABLE = 7;
	private static final int UNACCEPTABLE = 8;
	private static final int NEUTRAL = 9;
	private static final int CUSTOM_CATEGORIES = 10;
	private static final int DENIED = 11;
	private static final int DENIED_DETAIL = 12;
	private static final int LEGAL_LIABILITY = 13;
	private static final int LEGAL_LIABILITY_DETAIL = 14;
	private static final int CATEGORY_AUDIT_SUMMARY = 15;
	private static final int CATEGORY_AUDIT_DETAIL = 16;
	private static final int USER_AUDIT_SUMMARY = 17;
	private static final int USER_AUDIT_DETAIL = 18;
	private static final int SITE_AUDIT_DETAIL = 19;
	private static final int NETWORK_INFORMATION = 20;

	/** the English names, by index */
	public static final String[] reportTypeArray = {
		"Site Analysis",
		"Site Analysis by Bandwidth",
		"Top Users",
		"Top Web Sites",
		"Top Bandwidth Sites",
		"Top Not Categorized Web Sites",
		"All User Summary",
		"Acceptable",
		"Unacceptable",
		"Neutral",
		"Custom Categories",
		"Denied",
		"Denied Detail",
		"Legal Liability",
		"Legal Liability Detail",
		"Category Audit Summary",
		"Category Audit Detail",
		"User Audit Summary",
		"User Audit Detail",
		"Site Audit Detail",
		"Network Information"
	};

	public static String getReportTypeInEnglish(int type) {
		return (type >= 0 && type < reportTypeArray.length) ? reportTypeArray[type] : "Unknown";
	}

	/** the display name (localized when the report strings name it) */
	public static String toString(int type) {
		return utilProperties.getPropValue("reportTypes", "report.type." + type, getReportTypeInEnglish(type));
	}

	public static int getAcceptableIndex() { return ACCEPTABLE; }
	public static int getUnacceptableIndex() { return UNACCEPTABLE; }
	public static int getNeutralIndex() { return NEUTRAL; }
	public static int getCustomCategoriesIndex() { return CUSTOM_CATEGORIES; }
	public static int getCategoryAuditDetailIndex() { return CATEGORY_AUDIT_DETAIL; }
	public static int getLegalLiabilityDetailIndex() { return LEGAL_LIABILITY_DETAIL; }
	public static int getDeniedDetailIndex() { return DENIED_DETAIL; }
	public static int getUserAuditSummaryIndex() { return USER_AUDIT_SUMMARY; }
	public static int getUserAuditDetailIndex() { return USER_AUDIT_DETAIL; }
	public static int getSiteAnalysisIndex() { return SITE_ANALYSIS; }
	public static int getSiteAnalysisBandwidthIndex() { return SITE_ANALYSIS_BANDWIDTH; }
	public static int getTopNonCatWebSitesIndex() { return TOP_NON_CAT_WEB_SITES; }

	public static boolean isAcceptableReport(int t) { return t == ACCEPTABLE; }
	public static boolean isUnacceptableReport(int t) { return t == UNACCEPTABLE; }
	public static boolean isNeutralReport(int t) { return t == NEUTRAL; }
	public static boolean isCustomCategoriesReport(int t) { return t == CUSTOM_CATEGORIES; }
	public static boolean isAllUserSummaryReport(int t) { return t == ALL_USER_SUMMARY; }
	public static boolean isCategoryAuditDetailReport(int t) { return t == CATEGORY_AUDIT_DETAIL; }
	public static boolean isCategoryAuditSummaryReport(int t) { return t == CATEGORY_AUDIT_SUMMARY; }
	public static boolean isDeniedReport(int t) { return t == DENIED; }
	public static boolean isDeniedDetailReport(int t) { return t == DENIED_DETAIL; }
	public static boolean isLegalLiabilityReport(int t) { return t == LEGAL_LIABILITY; }
	public static boolean isLegalLiabilityDetailReport(int t) { return t == LEGAL_LIABILITY_DETAIL; }
	public static boolean isNetworkInformationReport(int t) { return t == NETWORK_INFORMATION; }
	public static boolean isSiteAnalysisReport(int t) { return t == SITE_ANALYSIS; }
	public static boolean isSiteAnalysisBandwidthReport(int t) { return t == SITE_ANALYSIS_BANDWIDTH; }
	public static boolean isSiteAuditDetailReport(int t) { return t == SITE_AUDIT_DETAIL; }
	public static boolean isTopNonCatWebSitesReport(int t) { return t == TOP_NON_CAT_WEB_SITES; }
	public static boolean isTopUsersReport(int t) { return t == TOP_USERS; }
	public static boolean isTopWebSitesReport(int t) { return t == TOP_WEB_SITES; }
	public static boolean isTopBandwidthSitesReport(int t) { return t == TOP_BANDWIDTH_SITES; }
	public static boolean isUserAuditDetailReport(int t) { return t == USER_AUDIT_DETAIL; }
	public static boolean isUserAuditSummaryReport(int t) { return t == USER_AUDIT_SUMMARY; }

	public static boolean isCategoryAuditReport(int t) {
		return t == CATEGORY_AUDIT_SUMMARY || t == CATEGORY_AUDIT_DETAIL;
	}

	public static boolean isUserAuditReport(int t) {
		return t == USER_AUDIT_SUMMARY || t == USER_AUDIT_DETAIL;
	}

	/** the summary reports whose entries link to a detail report */
	public static boolean isInteractiveableReport(int t) {
		return t == SITE_ANALYSIS || t == SITE_ANALYSIS_BANDWIDTH || t == TOP_USERS || t == ALL_USER_SUMMARY
			|| (t >= ACCEPTABLE && t <= CUSTOM_CATEGORIES) || t == DENIED || t == LEGAL_LIABILITY;
	}

	/** the report is made per selected group and id */
	public static boolean isGroupsAndIdsTypeOfReport(int t) {
		return t >= 0 && t < NETWORK_INFORMATION;
	}

	/** the report takes a category selection */
	public static boolean isCategorySelectionTypeOfReport(int t) {
		return t == TOP_NON_CAT_WEB_SITES || (t >= ACCEPTABLE && t <= CUSTOM_CATEGORIES)
			|| t == LEGAL_LIABILITY || t == LEGAL_LIABILITY_DETAIL || isCategoryAuditReport(t) || t == SITE_AUDIT_DETAIL;
	}

	/** the report counts by the request's id type */
	public static boolean isIdTypeTypeOfReport(int t) {
		return isGroupsAndIdsTypeOfReport(t);
	}

	/** the report offers abuse thresholding */
	public static boolean isThresholdingTypeOfReport(int t) {
		return t == SITE_ANALYSIS || t == TOP_USERS || t == ALL_USER_SUMMARY || (t >= ACCEPTABLE && t <= CUSTOM_CATEGORIES);
	}

	/** the report counts visits or all hits, and lists URLs */
	public static boolean isHitsOrVisitsTypeOfReport(int t) {
		return isThresholdingTypeOfReport(t) || t == TOP_WEB_SITES || t == TOP_NON_CAT_WEB_SITES
			|| isCategoryAuditReport(t) || isUserAuditReport(t) || t == SITE_AUDIT_DETAIL;
	}
}
