/*
 * Builds a web-activity report for one group, ID and category selection as HTML, and also as a
 * plain-text summary and an email body. buildReportText stores the selection keys, loads the
 * display, threshold and maximum-ID policies, and looks up the group statistics and the ID map.
 * buildReportBuffers then fills the shared static StringBuffers one section at a time, and
 * buildReportText joins them into the page. Each table section clears the parallel element Vectors
 * with resetReportLists, fills and sorts the row arrays, adds one entry per shown row through the
 * add helpers, and ends with a total row. ReportHelper then turns the Vectors into HTML. The
 * per-category passes add threshold counts to maps that the top-categories and summary tables read
 * later, so the category tables must be built first.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import wc.cf.server.cfsCfgMaster;
import wc.utils.jobqueue.jobQueue;
import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;
import wc.utils.policy.policyDataDisplayCategories;
import wc.utils.policy.policyDataMaxIds;
import wc.utils.policy.policyDataThreshold;
import wc.utils.utilProductPaths;
import wc.utils.utilProperties;
import wc.utils.utilReportTypes;

public class ReportBuilder {

	/**
	 * Tag written with every log line from this class; getName also returns it.
	 */
	private static String logTag = "rbMaster";

	// hyperlink templates
	// username hyperlink
	private static String linkUserTemplate = "<a href=\"/reports/viewer/request?" +
	 "rid={0}" +
	 "&rt={1}" +
	 "&us={2}\" target=\"_blank\">{3}</a>";

	// username hyperlink with category context
	private static String linkCategoryUserTemplate = "<a href=\"/reports/viewer/request?" +
	 "rid={0}" +
	 "&rt={1}" +
	 "&ca={2}" +
	 "&us={3}\" target=\"_blank\">{4}</a>";

	// category hyperlink
	private static String linkCategoryTemplate = "<a href=\"/reports/viewer/request?" +
	 "rid={0}" +
	 "&rt={1}" +
	 "&ca={2}\" target=\"_blank\">{3}</a>";

	 // basic hyperlink
	private static String linkBasicTemplate = "<a href=\"/reports/viewer/request?" +
	 "rid={0}" +
	 "&rt={1}\" target=\"_blank\">{2}</a>";

	 // hour hyperlink
	 private static String linkHourTemplate = "<a href=\"/reports/viewer/request?" +
	   "rid={0}" +
	   "&rt={1}" +
	   "&hour={3}\" target=\"_blank\">{2}</a>";

	 // username hyperlink .php
	 private static String linkPhpUserTemplate = "<a href=\"/reports/viewer/request.php?" +
	 "rid={0}" +
	 "&rt={1}" +
	 "&us={2}\" target=\"_blank\">{3}</a>";

	// username hyperlink with category context .php
	private static String linkPhpCategoryUserTemplate = "<a href=\"/reports/viewer/request.php?" +
	 "rid={0}" +
	 "&rt={1}" +
	 "&ca={2}" +
	 "&us={3}\" target=\"_blank\">{4}</a>";

	// category hyperlink .php
	private static String linkPhpCategoryTemplate = "<a href=\"/reports/viewer/request.php?" +
	 "rid={0}" +
	 "&rt={1}" +
	 "&ca={2}\" target=\"_blank\">{3}</a>";

   // basic hyperlink .php
	private static String linkPhpBasicTemplate = "<a href=\"/reports/viewer/request.php?" +
	 "rid={0}" +
	 "&rt={1}\" target=\"_blank\">{2}</a>";

	 // hour hyperlink .php
	 private static String linkPhpHourTemplate = "<a href=\"/reports/viewer/request.php?" +
	   "rid={0}" +
	   "&rt={1}" +
	   "&hour={3}\" target=\"_blank\">{2}</a>";

	/**
	 * Set to true by getSampleNoticeHtml. It is static, so the value carries over to every
	 * instance and every later report.
	 */
	public static boolean sampleReport = false;
	/**
	 * HTML of the sample notice, or empty. isEvaluationMode tests only whether this string is
	 * empty, so a non-empty sample notice is enough to switch on the placeholder values in the
	 * request table.
	 */
	public static String footnoteSample = "";
	/**
	 * initReportStrings fills this and the next two notices. Each stays empty when the
	 * configuration is not in evaluation mode.
	 */
	public static String footnoteEvaluation = "";
	public static String footnoteEvaluationNotice = "";
	public static String footnoteEvaluationExtra = "";
	public static final String kbUnit = " kB";
	public static final String supplementalLabel = "Supplemental";
	public static String LABEL_KEY = ReportConstants.DEFAULT_FORMAT;
	public static String TITLE_KEY = "reportTitle";
	public IdCount licenseInfo = null;
	public boolean ready = false;
	public static String dataSourceHtml = "";

	public ReportSettings reportData;
	public static LogDateUtil hourlyLabels = new LogDateUtil();
	/**
	 * Must be set before any method here runs. Static helpers such as getIdTypeLabel and
	 * getLicenseInfoText dereference it directly.
	 */
	public static cfsCfgMaster cfgMaster = null;
	/**
	 * Set by buildReportText. Every section method reports progress through its jobMonitor.
	 */
	public ReportWriter reportSession = null;

	/**
	 * The ID object the most recent collectTopIds or collectCategoryInfo loop visited.
	 */
	public static GroupDataObject currentIdObject = null;
	/**
	 * Statistics of the selected group from getGroupDataObject. When it is null, hasNoData reports
	 * no data and none of the table sections run.
	 */
	public static GroupDataObject currentGroupData = null;
	/**
	 * IDs covered by the current selection, from getIdDataObjects. The top-ID and per-category
	 * tables iterate over it.
	 */
	public static ReportDataMap idDataMap = null;
	public static FieldMap currentFieldMap = null;
	private long[] longCountsA;
	private long[] longCountsB;
	/**
	 * The selection keys below are static and buildReportText overwrites them, so only one report
	 * can be in progress at a time.
	 */
	public static String groupKey = "";
	public static String groupName = "";
	public static String idKey = "";
	public static String categoryKey = "";
	/**
	 * -1 means no index is selected. getIdDataObjects skips its category-data check for -1, and
	 * collectUrls and the highlight count pass the value on as a category index.
	 */
	public static int currentIdIndex = -1;
	/**
	 * The three policies are loaded together by loadPolicies. The category passes read the display
	 * switch, the per-category visit threshold and the row cap from them.
	 */
	public static policyDataDisplayCategories displayCategoriesPolicy = null;
	public static policyDataThreshold thresholdPolicy = null;
	public static policyDataMaxIds maxIdsPolicy = null;
	/**
	 * Evaluation notice or empty, set by setFootnote. It is shown under the top-ID tables.
	 */
	public String footnote;
	/**
	 * Footnote passed to each per-category table. collectCategoryInfo resets it to empty on every
	 * call.
	 */
	public String categoryLabel;
	public String currentCategoryName;
	public String categoryLinkName;
	/**
	 * Classification key of the row being added. It is stored as the row colour, and the summary
	 * row of a table reuses the last value.
	 */
	public String currentRowLabel;
	public String unusedLabel;
	/**
	 * The five row arrays are parallel: one index describes one row in every array. sortRows
	 * rebuilds all five together so they stay aligned. rowPercents holds byte totals and
	 * rowSecondaryCounts holds a second count, such as threshold excess or abuse visits.
	 */
	public String[] rowLabels = new String[0];
	public int[] rowCounts = new int[0];
	public int[] rowSecondaryCounts = new int[0];
	public double[] rowPercents = new double[0];
	public String[] rowKeys = new String[0];
	/**
	 * Static scratch array. collectTopIds fills it from idSource and sortGroupDataObjects replaces
	 * it with a sorted copy.
	 */
	public static GroupDataObject[] sortedIds = new GroupDataObject[0];
	/**
	 * Running totals for the current table. resetReportLists zeroes them, and every shown row adds
	 * to them.
	 */
	public int totalHits;
	public double totalPercent;
	/**
	 * The abuse fields collect the rows that did not make a table. They produce one summary row
	 * labelled with their count.
	 */
	public int abuseCount;
	public int abuseHits;
	public double abusePercent;
	public int abuseVisits;
	public long reportTimeMillis;
	public double reportTimePercent;
	/**
	 * One element per table row in each Vector, at the same index, read by ReportHelper's table
	 * builders. resetReportLists replaces them all before each table.
	 */
	public Vector elementNames;
	/**
	 * Only filled when the request is interactive and the report type supports it, so it can stay
	 * empty while the other Vectors grow.
	 */
	public Vector<String> interactiveLinks;
	public Vector elementValues;
	public Vector elementNumbers;
	public Vector elementExtras;
	public Vector elementIcons;
	public Vector elementFlags;
	public Vector elementTotals;
	public Vector elementPercentValues;
	public Vector elementDoubleValues;
	public Vector elementBytes;
	public Vector elementTotalPercents;
	public Vector elementPercentages;
	public Vector elementColors;
	/**
	 * Holds total-row entries in groups of three or four added by the add...Row methods, not one
	 * entry per row.
	 */
	public Vector elementMarkup;
	public ReportDataMap idSource;
	/**
	 * Threshold count and excess per category index, summed over IDs by collectCategoryInfo.
	 * collectTopCategories reads the excess map for its second column.
	 */
	private HashMap<Integer,Integer> categoryVisitCounts = new HashMap<Integer,Integer>();
	private HashMap<Integer,Integer> categoryVisitExtras = new HashMap<Integer,Integer>();
	/**
	 * Threshold count and excess per classification index. resetBuffers pre-fills every
	 * classification index with zero, which the summary rows rely on when they unbox the values.
	 */
	public HashMap<Integer,Integer> groupVisitCounts = new HashMap<Integer,Integer>();
	public HashMap<Integer,Integer> groupVisitExtras =  new HashMap<Integer,Integer>();

	public GroupDataObject currentGroup;
	public ReportDataMap tempGroupMap;
	public ReportDataMap tempIdMap;
	/**
	 * Number of IDs counted by getTimeHighlightsFlag for the "Total IDs With Visits" row.
	 */
	public int visibleIdCount;
	/**
	 * Replaced by getDataFootnote on every header build. resetBuffers does not touch it.
	 */
	public static StringBuffer missingIdsText= new StringBuffer();
	/**
	 * Section buffers that buildReportText joins in a fixed order. resetBuffers replaces most of
	 * them at the start of each build, and the static fields keep the last report's text until
	 * then.
	 */
	public static StringBuffer noDataText= new StringBuffer();
	public static StringBuffer headerText= new StringBuffer();
	public static StringBuffer spareText1= new StringBuffer();
	public static StringBuffer filterText= new StringBuffer();
	public static StringBuffer spareText2= new StringBuffer();
	public static StringBuffer spareText3= new StringBuffer();
	public static StringBuffer requestText= new StringBuffer();
	public static StringBuffer warningText= new StringBuffer();
	public static StringBuffer hitsText= new StringBuffer();
	public static StringBuffer ungroupedText= new StringBuffer();
	public static StringBuffer spareText4= new StringBuffer();
	public static StringBuffer spareText5= new StringBuffer();
	public static StringBuffer optionsText= new StringBuffer();
	public static StringBuffer spareText6= new StringBuffer();
	public static StringBuffer footerText= new StringBuffer();
	public static StringBuffer footnoteText= new StringBuffer();
	public static StringBuffer spareText7= new StringBuffer();
	public static StringBuffer spareText8= new StringBuffer();
	public static StringBuffer spareText9= new StringBuffer();
	public static StringBuffer spareText10= new StringBuffer();
	public static StringBuffer spareText11= new StringBuffer();
	public static StringBuffer spareText12= new StringBuffer();
	public static StringBuffer spareText13= new StringBuffer();
	public static StringBuffer spareText14= new StringBuffer();
	public static StringBuffer spareText15= new StringBuffer();
	public static StringBuffer spareText16= new StringBuffer();
	public static StringBuffer spareText17= new StringBuffer();
	public static StringBuffer spareText18= new StringBuffer();
	public static StringBuffer spareText19= new StringBuffer();

	/**
	 * Holds the first non-empty value passed to setCurrentHeader and never changes after that.
	 */
	private static String defaultHeader="";
	/**
	 * Labels filled by loadLabels from the report label properties.
	 */
	public static String allUserSummaryLabel = "";
	public static String topNonCatWebSitesLabel = "";
	public static String topWebSitesLabel = "";
	public static String reportHighlightsLabel = "";
	public static String catActLabel = "";
	public static String topIdActLabel = "";
	public static String classificationActLabel = "";
	public static String classificationActLabelB = "";
	public static String classificationActLabelC = "";

	public static String hourlyInfoLabel = "";
	public static String hourlyNote = "";

	public static String extraText1 = "";
	public static String extraText2 = "";
	public static String extraText3 = "";
	public static String extraText4 = "";
	public static String extraText5 = "";
	public String unusedText;

	private ArrayList pendingItems = null;

	/**
	 * Must run after reportData and cfgMaster are set, because the notice builders read both.
	 */
	public void initReportStrings() {
		footnoteSample = getSampleNoticeHtml();
		footnoteEvaluation = getEvaluationNoticeHtml(this.cfgMaster.evaluationMode);
		footnoteEvaluationNotice = getEvaluationNoticeForTablesHtml(this.cfgMaster.evaluationMode);
		footnoteEvaluationExtra = getEvaluationDidYouKnowHtml(this.cfgMaster.evaluationMode, this.cfgMaster.isImportedDataEnabled());
      	// Runs before loadLabels, which copies ReportHelper.hourlyNoteLabel.
      	ReportHelper.reset();
      	loadLabels();
	}

	public void loadLabels() {
   		// Each label falls back to the text "ERROR" when its property is missing.
   		this.allUserSummaryLabel = utilProperties.getPropValue("propsReportLabels", "allUserSummary", "ERROR");
   		this.topNonCatWebSitesLabel = utilProperties.getPropValue("propsReportLabels", "topNonCatWebSites", "ERROR");
   		this.topWebSitesLabel = utilProperties.getPropValue("propsReportLabels", "topWebSites", "ERROR");
   		this.reportHighlightsLabel = utilProperties.getPropValue("propsReportLabels", "reportHighlights", "ERROR");
   		this.hourlyInfoLabel = utilProperties.getPropValue("propsReportLabels", "hourlyInfo", "ERROR");
   		this.hourlyNote = ReportHelper.hourlyNoteLabel;

	 	// One-slot argument array reused for three formats of the same "classificationAct"
	 	// template. Each format call reads whatever label is in slot 0 at that moment.
	 	Object placeHolders2[] = { "" };
	 	this.catActLabel = utilProperties.getPropValue("propsReportLabels", "catAct", "ERROR");
	 	this.topIdActLabel = utilProperties.getPropValue("propsReportLabels", "topIdAct", "ERROR");

		placeHolders2[0] = ReportConstants.getClassificationLabel(ReportConstants.getAcceptableKey());
	 	this.classificationActLabel =
	 		utilProperties.getPropValue("propsReportLabels", "classificationAct", "ERROR_classificationAct", placeHolders2);

		placeHolders2[0] = ReportConstants.getClassificationLabel(ReportConstants.getUnacceptableKey());
	 	this.classificationActLabelB =
	 		utilProperties.getPropValue("propsReportLabels", "classificationAct", "ERROR_classificationAct", placeHolders2);

		placeHolders2[0] = ReportConstants.getClassificationLabel(ReportConstants.getNeutralKey());
		// For products without categories, the third label uses a fixed text instead of the
		// neutral classification.
		if (!this.cfgMaster.product.hasCategories()) {
			placeHolders2[0] = "Individual Category";
		}

	 	this.classificationActLabelC =
	 		utilProperties.getPropValue("propsReportLabels", "classificationAct", "ERROR_classificationAct", placeHolders2);
	}

	public String getSupportMessage(ReportWriter reportSession,
	                                String id,
									String reportTypeIdx,
									String timeframe,
	                               	ReportRequest rc) {

		return "Call Technical Support";
	}

	/**
	 * Builds reportTable, a map of unique host names to category and hit count, from the URL
	 * records of the current selection. Returns false when no record qualified.
	 */
	public boolean buildUniqueSites() {
		String methodName = "createSummaryData";
		String sites = "";
		String category = "";
		int categoryId = 0;
		String hostname = "";
		String std_prefix = "";
		String sub_prefix = "";
		String full_category = "";
		new LogDateUtil();
		boolean retValue = true;
		// Each record is one field-separated string. The urlStore index getters choose which field
		// holds which value.
		Vector urls = this.collectUrls();

		// A new map every call, so sites from an earlier selection are dropped.
		this.reportData.processor.reportTable = new ReportDataMap();
		for (int i = 0; i < urls.size(); i++) {
			sites = (String)urls.elementAt(i);

			StringUtil.getField(sites, StringUtil.fieldSeparator, this.cfgMaster.urlStore.getDomainIndex());
			category = StringUtil.getField(sites, StringUtil.fieldSeparator, this.cfgMaster.urlStore.getIdIndex());
			sub_prefix = "";
			std_prefix = StringUtil.getField(sites, StringUtil.fieldSeparator, this.cfgMaster.urlStore.getCategoryIndex());

			// A category field containing "/" is split into main and sub parts by the configured
			// part indexes. Without "/", the whole field is the category number and sub_prefix
			// stays empty.
			if (std_prefix.indexOf("/") > -1){
				sub_prefix = StringUtil.getField(std_prefix, "/", this.cfgMaster.urlStore.getSubCategoryPartIndex());
				std_prefix = StringUtil.getField(std_prefix, "/", this.cfgMaster.urlStore.getCategoryPartIndex());
			}

			// A category field that does not parse as a number counts as category 0.
			categoryId = NumberUtil.parseOrDefault(0, std_prefix);
			if (sub_prefix.equals("")) {
				full_category = listhackInterface.getInstance().getNameAt(categoryId);
			} else {
				full_category = listhackInterface.getInstance().getNameAt(categoryId) + sub_prefix;
			}

			LogDateUtil.formatDefaultLocale(NumberUtil.parseLongOrDefault(0L, StringUtil.getField(sites, StringUtil.fieldSeparator, this.cfgMaster.urlStore.getTimeIndex())));

			hostname = StringUtil.getField(sites, StringUtil.fieldSeparator, this.cfgMaster.urlStore.getSiteIndex());
			if (this.cfgMaster.hasBlockPages()) {
				StringUtil.getField(sites, StringUtil.fieldSeparator, this.cfgMaster.urlStore.getBlockPageIndex());
			}

			// A record counts only when its category is switched on in the display policy and its
			// ID field falls under the requested group or ID.
			if (this.displayCategoriesPolicy.isCategoryDisplayOn(categoryId)
				&& TextUtil.isUserRequested(category, this.groupKey, this.idKey)){

				hostname = hostname.trim();
				// Each record adds one hit. updateSummaryTable refuses new hosts once the map
				// holds getMaxUniqueSites entries.
				this.updateSummaryTable(this.reportData.processor.reportTable, this.cfgMaster.getMaxUniqueSites(), categoryId, hostname, 1);
			}
		}

		if (logging.getInstance().pminReady()) {
			logging.getInstance().pmin(this.logTag, methodName,
		    	"number of unique Web sites(" + this.reportData.processor.reportTable.size() + ")");
		}

		if (this.reportData.processor.reportTable.size() <= 0) {
			retValue = false;
		}

		return retValue;
	}

	/**
	 * Gathers the raw URL records for the current selection: from imported data, from one summary
	 * file, or from the files of all IDs.
	 */
	public Vector collectUrls() {

		Vector urls = new Vector();
		if (this.cfgMaster.isImportedDataEnabled()){
			// Imported data is filtered by the ID key and the current index in the URL store
			// itself.
			urls = this.cfgMaster.urlStore.getImportedUrls(this.idKey, this.currentIdIndex);
			if (logging.getInstance().pdebugReady()) {
				logging.getInstance().pdebug(logTag,
					"getUrls", "Getting (" + urls.size() + ") URLs" +
					" for (" + this.idKey + ")");
			}
		} else {
			String userKey = "";
			// Category audit reports keep their files under the category key, all other reports
			// under the ID key.
			if (utilReportTypes.isCategoryAuditReport(this.reportData.getReportType())) {
				userKey = this.categoryKey;
			} else {
				userKey = this.idKey;
			}

			// The "all" label merges the URL files of every ID the processor knows.
			if (!userKey.equals(ReportConstants.getAllLabel())) {
				LogFile file = (LogFile)this.reportData.summaryMap.get(userKey);
				// An ID without a summary file is logged, and the result stays empty for that ID.
				if (file == null) {
					if (logging.getInstance().perrReady()) {
						logging.getInstance().perr(logTag,
							"getUrls", "ERROR: ID (" + userKey + ")->(" + file + ")");
					}
				} else {
					urls = this.cfgMaster.urlStore.loadUrls(file.getFileName());
				}
			} else {
				// collect the URLs of all IDs
				Iterator giter = this.reportData.processor.getIdValueIterator();
				while (giter.hasNext()) {
					String id1 = ((GroupDataObject)giter.next()).getId();
					LogFile file = (LogFile)this.reportData.summaryMap.get(id1);
					if (file == null) {
						if (logging.getInstance().perrReady()) {
							logging.getInstance().perr(logTag,
								"getUrls", "ERROR: ID (" + id1 + ")->(" + file + ")");
						}
					} else {
						urls.addAll(this.cfgMaster.urlStore.loadUrls(file.getFileName()));
					}
				}
			}
		}

		return urls;
	}

	/**
	 * Fills every section buffer for the current selection and returns false when there is no
	 * data. The header, footnote and ungrouped-ID job run in both cases.
	 */
	public boolean buildReportBuffers() {
		String methodName = "getBuffersOfInformation";

		boolean dataExists = true;

		// Runs first, because later sections pass this.footnote to their tables.
		setFootnote();

		// The section buffers are static and only grow through append, so they must be replaced
		// before each build or one report's text would follow the previous report's.
		resetBuffers();

		resetSummaryBuckets();

		if (logging.getInstance().pminReady()) {
			logging.getInstance().pmin(this.logTag, methodName,
				"current:Group,ID,Category(" +
				this.groupName + "," +
				this.idKey + "," +
				this.categoryKey + ")...");
		}

		// The header is built even when there is no data, so an empty report still has a title and
		// any notices.
		this.headerText.append(getReportTypeTitle(this.reportData.getReportType()));
		this.headerText.append(getCustomerTextHtml());
		this.headerText.append(getEvalInfoHtml(this.cfgMaster.evaluationMode));
		this.headerText.append(footnoteSample);
		this.headerText.append(getFootnoteBuffer());

		if (hasNoData()) {
			dataExists = false;
			if (logging.getInstance().pminReady()) {
				logging.getInstance().pmin(this.logTag, methodName,
						"no data for the group(" + this.groupName + ")");
			}
		} else {
			this.reportSession.jobMonitor.setMessageIndex(13);
		   	this.reportSession.jobMonitor.formatMessage(15, new Object[0]);
	   		this.reportSession.jobMonitor.setProgressPercent(0);
	   		ReportHelper.reset();
		    ReportHelper.setCollecting(false);

			// Every category except "other" is sent to a buffer by its classification: 1 to
			// warningText, 2 to hitsText and 0 to ungroupedText. Without categories, every
			// category uses type 0. Other classification values produce no table.
			int catId = -1, catType = -1;
			int otherId = listhackInterface.getInstance().getOtherIndex();
			Iterator it = listhackInterface.getInstance().getIndexList().iterator();
			while (it.hasNext()) {
				catId = ((Integer)it.next()).intValue();
				if (catId != otherId) {
					catType = ReportConstants.getClassificationIndex(formatCategoryLabel(catId));
					if (!this.cfgMaster.product.hasCategories()) {
						this.ungroupedText.append(getInfoPerCategoryHtml(0, catId));
					} else if (catType == 1) {
						this.warningText.append(getInfoPerCategoryHtml(catType, catId));
					} else if (catType == 2) {
			            this.hitsText.append(getInfoPerCategoryHtml(catType, catId));
					} else if (catType == 0) {
						this.ungroupedText.append(getInfoPerCategoryHtml(catType, catId));
					}
				}
			}

			// the "other" category always goes last
			catId = listhackInterface.getInstance().getOtherIndex();
			catType = ReportConstants.getClassificationIndex(formatCategoryLabel(catId));
			if (!this.cfgMaster.product.hasCategories()) {
				this.ungroupedText.append(getInfoPerCategoryHtml(0, catId));
			} else if (catType == 1) {
				this.warningText.append(getInfoPerCategoryHtml(catType, catId));
			} else if (catType == 2) {
	            this.hitsText.append(getInfoPerCategoryHtml(catType, catId));
			} else if (catType == 0) {
				this.ungroupedText.append(getInfoPerCategoryHtml(catType, catId));
			}

			ReportHelper.setCollecting(false);

		    // The per-category passes above must come before these calls. They fill
		    // categoryVisitExtras, which getReportTypeHtml reads for the top-categories table.
		    this.requestText.append(getTopUsersVisitsHtml());
		    this.requestText.append(getActivityTopCategoriesHtml());
			this.filterText.append(getReportTypeHtml());
		    this.filterText.append(getReportHighlightsCopy());
			this.optionsText.append(getActivityHourlyHtml());
			// Denied reports leave out the hourly volume table.
			if (!utilReportTypes.isDeniedReport(this.reportData.getReportType())) {
				this.optionsText.append(getVolumeHourlyHtml());
			}
			this.footerText.append(getAppendixHtml());
		}

		this.footnoteText.append(ReportHelper.getFooter());

		// Runs whether or not data was found.
		addUngroupedIds();

		return dataExists;
	}

	/**
	 * Queues a job that adds every ID without a group, meaning group key "-1", to the ungrouped
	 * group. It does nothing when the feature is off or the report is a sample.
	 */
	public void addUngroupedIds() {
		// The Boolean string constructor is true only for "true" in any letter case, so any other
		// setting switches this off.
		if (! new Boolean(ConfigStore.getInstance().getValue("addUngroupedIds", "true")).booleanValue()){
			if (logging.getInstance().pmedReady()) {
				logging.getInstance().pmed(this.logTag, "addUngroupedIds",
						"Adding ungrouped IDs turned off");
			}
			return;
		}

		if (this.reportSession.jobMonitor.parent.isSampleReport()) {
			if (logging.getInstance().pmedReady()) {
				logging.getInstance().pmed(this.logTag, "addUngroupedIds",
						"Do not add ungrouped IDs for Sample Reports");
			}
			return;
		}

		GroupDataObject gdo = null;
		Iterator giter = this.reportData.processor.getIdValueIterator();
		FieldMap fm = null;
		ArrayList newIds = new ArrayList();
		ImportOptions options = null;
		while (giter.hasNext()) {
			gdo = (GroupDataObject)giter.next();
			if (gdo.getGroupKey().equals("-1")) {
				// Has no group and should be added to the ungrouped group
				fm = new FieldMap();
				// Each new ID is a field map whose parent is the ungrouped group. uid 0 and line
				// -1 are the fixed values this code always sends.
				fm.put("name", gdo.getId());
				fm.put("fullname", "-");
				fm.put("uid", "0");
				fm.put("parentUid", "" + TextUtil.getUngroupedGroupId());
				fm.put("parentName", TextUtil.getUngroupedGroupName());
				fm.put("line", "-1");
				newIds.add(fm);
				if (logging.getInstance().pmedReady()) {
					logging.getInstance().pmed(this.logTag, "addUngroupedIds",
							"ADD: (" + fm.toString() + ")");
				}
			}
		}
		if (logging.getInstance().pminReady()) {
			logging.getInstance().pmin(this.logTag, "addUngroupedIds",
				"adding (" + newIds.size() + ") new ids to \"Ungrouped IDs.\"");
		}
		// The job is queued only when at least one ID was found. The IDs are added by the queued
		// job, not here.
		if (newIds.size() > 0) {
			options = new ImportOptions();
			options.getIdMap().put(new Long(TextUtil.getUngroupedGroupId()), newIds);
			if (logging.getInstance().pmedReady()) {
				logging.getInstance().pmed(this.logTag, "addUngroupedIds",
					"ADDING UNGROUPED IDS(" + newIds.toString() + ")");
			}
			options.validate();
			JobRunData jrd = new JobRunner(options);
			jrd.setDescription("Adding Ungrouped IDs");
			jobQueue.getInstance().enqueue(jrd, true);
		}
	}

	public String getFootnoteBuffer() {
  		StringBuffer sb = new StringBuffer();
  		sb.append(getDataFootnote());
  		return sb.toString();
  	}

	/**
	 * Error or warning block from the configuration's error state, or otherwise a notice about IDs
	 * missing from the report.
	 */
	public String getDataFootnote() {
  		StringBuffer sb = new StringBuffer();
  		int errorCode = this.cfgMaster.getErrorState();
  		// Error state 1 gives no block, 3 gives an error block, and any other value gives a
  		// warning block. Sample reports never show one.
  		if (errorCode != 1 && !this.reportData.isSampleReport()) {
	  		if (errorCode == 3) {
	  			sb.append(ReportHelper.errorBlock(this.cfgMaster.errorMessage));
  			} else {
	  			sb.append(ReportHelper.warningBlock(this.cfgMaster.errorMessage));
  			}
  		}

  		// The missing-ID notice is only added when no error or warning block was added.
  		if (sb.toString().equals("")) {
	  		this.missingIdsText = this.getMissingIdsNotice(this.reportData.processor.getIdCount());
	        if (!this.missingIdsText.toString().equals("")) {
		    	sb.append(ReportHelper.warningBlock(this.missingIdsText.toString()));
		    }
  		}

  		return sb.toString();
  	}

	/**
	 * Moves progress on by three points and returns the request parameter table.
	 * getReportRequestParameters always returns true, so the table is always built.
	 */
	public String getReportRequestHtml() {
		StringBuffer sb = new StringBuffer();
		this.reportSession.jobMonitor.updateElapsedTime();
		this.reportSession.jobMonitor.formatMessage(16, new Object[0]);
  		this.reportSession.jobMonitor.setProgressPercent(this.reportSession.jobMonitor.getProgressPercent() + 3);
  		if (this.getReportRequestParameters()) {
			sb.append(ReportHelper.buildNameValueTable("rbReportRequest", "Report Request Parameters",
				ReportHelper.nameColumn, ReportHelper.valueColumn, this.elementNames, this.elementValues, this.elementColors, false, ""));
		}

		return sb.toString();
	}

	/**
	 * Fills elementNames and elementValues with one name and one value per request parameter, in
	 * display order. The table builder pairs them by index.
	 */
	public boolean getReportRequestParameters() {

		String methodName = "getReportRequestParameters";

		boolean isData = true;
	    utilProperties properties = null;

		this.resetReportLists();

		properties = new utilProperties("propsReportLabels");
		this.addName(properties.getString("createdByLabel", "Created By"));

		// isEvaluationMode is true whenever a sample notice exists, so sample reports show fixed
		// owner and server texts instead of real ones.
		if (this.isEvaluationMode()) {
			this.addValue("Network Administrator / Your Company");
		} else {
			this.addValue(this.formatOwnerName(this.reportData.identityFullName, this.cfgMaster.getCompanyName()));
		}

		// server name alias
		this.addName(properties.getString("serverNameLabel", "Server Alias Name"));

		if (this.isEvaluationMode()) {
  	      this.addValue("Proxy Server");
  	   } else {
  	      this.addValue(this.reportData.reportPath);
  	   }

		// product version
		this.addInteractiveLink("Data");
		this.addName("Version");
		this.addValue(this.cfgMaster.product.getVersion());

		// current date/time
		this.addInteractiveLink("Data");
		this.addName(properties.getString("currentDateTimeLabel", "Current Date/Time"));
		this.addValue(LogDateUtil.formatDefaultLocale(LogDateUtil.nowMillis()));

		// ID Type
		this.addInteractiveLink("Data");
		this.addName(properties.getString("idTypeLabel", "ID Type"));
		this.addValue(this.getIdTypeLabel(this.reportData.getIdType()));
		this.addInteractiveLink("Data");

		// The thresholding row only appears for products with categories and report types that
		// support thresholding.
		if (this.cfgMaster.product.hasCategories() && utilReportTypes.isThresholdingTypeOfReport(this.reportData.getReportType())) {
			// Thresholding
			this.addName(properties.getString("reportThresholdingLabel", "Thresholding"));
			if (this.reportData.isAbuse()) {
				this.addValue(this.getThresholdingLabel(ReportConstants.yesLabel()));
			} else {
				this.addValue(this.getThresholdingLabel(ReportConstants.noLabel()));
			}
			this.addInteractiveLink("Data");
		}

		// data configuration
		this.addName("Data Configuration");
		this.addValue(this.cfgMaster.xmgr.getAliasByUid(this.reportData.filterName));
		this.addInteractiveLink("Data");

	  	if (utilReportTypes.isHitsOrVisitsTypeOfReport(this.reportData.getReportType())) {
			// Hits-Visits
			this.addName("Hits-Visits");
			if (this.reportData.isHits()) {
				this.addValue(ReportConstants.getHitsVisitsLabel(0));
			} else {
				this.addValue(ReportConstants.getHitsVisitsLabel(1));
			}
			this.addInteractiveLink("Data");
		}

		if (utilReportTypes.isGroupsAndIdsTypeOfReport(this.reportData.getReportType())) {

	        // Group Label
	        this.addName(properties.getString("groupLabel", "Group"));
		    // An empty group key shows a non-breaking space so the value cell is not empty.
		    if (this.groupKey != null ) {

		       if (this.groupKey.equals("")) {
					this.addValue("&nbsp;");
		       } else {
					this.addValue(this.getGroupLabel(this.groupName));
		       }
			   this.addInteractiveLink("Data");

		    }
		}

		if (utilReportTypes.isIdTypeTypeOfReport(this.reportData.getReportType())) {

	        // Identity Label
	        this.addName(properties.getString("idsLabel", "IDs"));
		    if (this.idKey != null ) {

		    	if (this.idKey.equals("")) {
					this.addValue("&nbsp;");
				} else {
					// The ID label is escaped because it can contain characters that are special
					// in HTML.
					this.addValue(escapeHtml(this.getIdLabel(this.idKey)));
				}
			   	this.addInteractiveLink("Data");

		    }
		}

		if (utilReportTypes.isSiteAuditDetailReport(this.reportData.getReportType())) {
			this.addName("Web Sites");
			// More than ten site patterns are not listed. For example, eleven patterns show the
			// fixed text.
			if (this.reportData.filterPatterns.size() > 10) {
				this.addValue("Too many to list");
			} else {
				StringBuffer sb = new StringBuffer();
				Iterator iter = this.reportData.filterPatterns.iterator();
				while (iter.hasNext()) {
					sb.append(escapeHtml(String.valueOf(iter.next())));
					if (iter.hasNext()) {
						sb.append(", ");
					}
				}
				this.addValue(sb.toString());
			}
	            this.addInteractiveLink("Data");
        }

		if (utilReportTypes.isCategorySelectionTypeOfReport(this.reportData.getReportType())
	        	&& !utilReportTypes.isSiteAuditDetailReport(this.reportData.getReportType())) {

	        // Category Label
	        this.addName(properties.getString("categoriesLabel", "Category"));

	        if (this.categoryKey != null) {

		        if (this.categoryKey.equals("")){
					this.addValue("&nbsp;");
				} else {
					this.addValue(this.getCategoryNameFromKey(this.categoryKey));
		        }

		        this.addInteractiveLink("Data");
	        }
		}

		// timeframe
		this.addName("Timeframe");
		// A null identity or the value "customtimeframe" shows as "Custom".
		if (this.reportData.getIdentity() != null && !this.reportData.getIdentity().equals("customtimeframe")) {
  	    	this.addValue(this.reportData.getIdentity());
		} else {
			// custom timeframe
			this.addValue("Custom");
	   }
		this.addInteractiveLink("Data");

		// report start date/time
		this.addName(properties.getString("reportStartLabel", "Report Start Date/Time"));
		this.addValue(LogDateUtil.formatDefaultLocale(this.reportData.startMillis));
		this.addInteractiveLink("Data");

		// report stop date/time
		this.addName(properties.getString("reportStopLabel", "Report Stop Date/Time"));
		this.addValue(LogDateUtil.formatDefaultLocale(this.reportData.endMillis));
		this.addInteractiveLink("Data");

		// Interface two always shows a filter row and uses "No filter" when the filter has no
		// name. A filter that is not hidden keeps only the part of its name at index 1 of its
		// "#"-separated fields.
		if (this.reportData.isInterfaceTwo()) {
		   // 2.0 interface

		   this.addName("Timeframe Filter");

		   String fname = (this.reportData.getTimeframeFilter().nameGet() != null)
		                   ? this.reportData.getTimeframeFilter().nameGet() : "No filter";
		   if (! this.reportData.getTimeframeFilter().isHidden()) {
		      fname = StringUtil.getField(fname, "#", 1);
		   }
		   this.addValue(fname);
		   this.addInteractiveLink("Data");

		   this.addName("Interface");
		   this.addValue("2.0");
		   this.addInteractiveLink("Data");

		} else if (this.reportData.getTimeframeFilter().nameGet() != null) {

		   this.addName("Timeframe Filter");

		   String fname = this.reportData.getTimeframeFilter().nameGet();
		   if (! this.reportData.getTimeframeFilter().isHidden()) {
		      fname = StringUtil.getField(fname, "#", 1);
		   }
		   this.addValue(fname);
		   this.addInteractiveLink("Data");

		}

		// Releases the property bundle opened at the start of the method.
		properties.close();

		return isData;
	}

	/**
	 * Same pattern as getReportRequestHtml, for the highlights rows built by
	 * getTimeHighlightsFlag.
	 */
	public String getReportHighlightsHtml() {
		StringBuffer sb = new StringBuffer();
		this.reportSession.jobMonitor.updateElapsedTime();
		this.reportSession.jobMonitor.formatMessage(16, new Object[0]);
  		this.reportSession.jobMonitor.setProgressPercent(this.reportSession.jobMonitor.getProgressPercent() + 3);
  		if (this.getTimeHighlightsFlag()) {
			sb.append(ReportHelper.buildNameValueTable("rbReportRequest", "Report Highlights",
				ReportHelper.nameColumn, ReportHelper.valueColumn, this.elementNames, this.elementValues, this.elementColors, false, ""));
		}

		return sb.toString();
	}

	/**
	 * Fills the highlight rows: creation time, data source, optional log counts, ID count, visit
	 * and byte totals, and extra totals for some report types. Always returns true.
	 */
	public boolean getTimeHighlightsFlag() {

		utilProperties properties = null;
		this.resetReportLists();

		properties = new utilProperties("propsReportLabels");
		// time to create report
		this.addName(properties.getString("timeToCreateReportLabel", "Time To Create Report"));
		this.addValue(this.reportData.elapsedTime);
		this.addInteractiveLink("Data");

		// data source
		this.addName("Data Source");
		this.addValue(this.getDataSourceLabel());
		this.addInteractiveLink("Data");

		// total bytes, records and errors
	  	if (this.cfgMaster.evaluationMode && !this.cfgMaster.isImportedDataEnabled()) {

	  		if (!this.cfgMaster.xmgr.anyNonAsciiLogfileData()) {
				// total bytes
		        this.addName(properties.getString("totalBytesReadForReportLabel", "Total Bytes Read For Report"));
		        this.addValue(StringUtil.formatCount(this.reportData.progressDone, Locale.getDefault()));
				this.addInteractiveLink("Data");
	  		}

			// total records read / not used
	        this.addName(properties.getString("totalRecordsReadForReportLabel", "Total Records Read For Report/Not Used"));
	        this.addValue(StringUtil.formatCount(this.reportData.processor.totalRecords, Locale.getDefault()) +
			                " / " + StringUtil.formatCount(this.reportData.processor.unusedRecords, Locale.getDefault()));
			this.addInteractiveLink("Data");

			// total records with errors
	        this.addName(properties.getString("totalRecordsWithErrorsLabel", "Total Records With Errors"));
	        this.addValue(StringUtil.formatCount(this.reportData.processor.unusedParse, Locale.getDefault()));
			this.addInteractiveLink("Data");
		}

		// total ids
		this.visibleIdCount = 0;
		GroupDataObject gdo = null;
		Iterator it = null;
		if (this.idDataMap != null) {
			it = this.idDataMap.valueIterator();
			while (it.hasNext()) {
				gdo = (GroupDataObject)it.next();
				// count only active IDs the user asked for
			    if ((utilReportTypes.isCategorySelectionTypeOfReport(this.reportData.getReportType()) && gdo.hasCategoryVisits(this.currentIdIndex) ||
			    	!utilReportTypes.isCategorySelectionTypeOfReport(this.reportData.getReportType()) && gdo.hasTotalVisits()) &&
					TextUtil.isUserRequested(gdo.getId(), this.groupKey, this.idKey)) {
					this.visibleIdCount++;
				}
			}
	        this.addName(properties.getString("totalIdsWithVisitsLabel", "Total IDs With Visits"));
			this.addValue(StringUtil.formatCount(this.visibleIdCount, Locale.getDefault()));
        	this.addInteractiveLink("Data");

		}

	  	// Total Visits/Hits and total bytes
	  	if (this.currentGroupData != null & this.idDataMap != null) {
        	this.addName("Total Visits/Hits");
        	this.addValue(StringUtil.formatCount(this.currentGroupData.getTotalVisits(), Locale.getDefault()) +
	                	 " / " + StringUtil.formatCount(this.currentGroupData.getTotalHits(), Locale.getDefault()));
        	this.addInteractiveLink("Data");

        	this.addName(properties.getString("totalBytesReadLabel", "Total Bytes Read"));
        	this.addValue(StringUtil.formatCount(this.currentGroupData.getTotalBytes(), Locale.getDefault()));
        	this.addInteractiveLink("Data");
	  	}

  		if (this.currentGroupData != null) {
	    	// denied visits
        	this.addName("Total Denied Visits");
        	this.addValue(StringUtil.formatCount(this.currentGroupData.getAbuseVisits(),
										    Locale.getDefault()));
        	this.addInteractiveLink("Data");

		    // legal liability visits and hits
		    if (
		    	this.cfgMaster.isImportedDataEnabled() &&
		    	!utilReportTypes.isLegalLiabilityReport(this.reportData.getReportType()) &&
				!utilReportTypes.isLegalLiabilityDetailReport(this.reportData.getReportType()) &&
				!utilReportTypes.isTopWebSitesReport(this.reportData.getReportType()) &&
				!utilReportTypes.isCategoryAuditReport(this.reportData.getReportType()) &&
				!utilReportTypes.isAcceptableReport(this.reportData.getReportType()) &&
				!utilReportTypes.isNeutralReport(this.reportData.getReportType())) {

		    	this.addName("Total Legal Liability Visits/Hits");
				this.addValue(this.getLegalLiabilityTotals().toString());
				this.addInteractiveLink("Data");
			}

		    // program downloads hits and kilobytes
		    if (
			    utilReportTypes.isUserAuditReport(this.reportData.getReportType()) ||
			    utilReportTypes.isNetworkInformationReport(this.reportData.getReportType()) ||
			    utilReportTypes.isSiteAnalysisReport(this.reportData.getReportType()) ||
			    utilReportTypes.isSiteAnalysisBandwidthReport(this.reportData.getReportType())){

		    	this.addName("Program Downloads Hits/Kilobytes");
				this.addValue(this.getProgramDownloadTotals().toString());
				this.addInteractiveLink("Data");
			}

	  	}

		properties.close();

		return true;
	}


	/**
	 * Builds the table of contents from four templates. Slots 0 and 1 hold the heading, slot 2 the
	 * current section label, and slots 3 and 4 the anchor and text of each entry. Needs
	 * currentGroupData to be set.
	 */
	public String getTableOfContents() {
		int cat = 0;
		CategoryData cd = null;
		Map.Entry me = null;
		StringBuffer sb = new StringBuffer();
		this.reportSession.jobMonitor.updateElapsedTime();
		this.reportSession.jobMonitor.formatMessage(17, new Object[0]);
  		this.reportSession.jobMonitor.setProgressPercent(this.reportSession.jobMonitor.getProgressPercent() + 3);

  		String headerTemplate = utilProperties.getPropValue("rbTableOfContents", "header", "ERROR:rbTableOfContents:header");
  		String labelTemplate = utilProperties.getPropValue("rbTableOfContents", "label", "ERROR:rbTableOfContents:label");
  		String dataTemplate = utilProperties.getPropValue("rbTableOfContents", "data", "ERROR:rbTableOfContents:data");
  		String footerTemplate = utilProperties.getPropValue("rbTableOfContents", "footer", "ERROR:rbTableOfContents:footer");
  		Object[] placeHolders = new Object[5];
  		this.resetReportLists();

	  	placeHolders[0] = utilProperties.getPropValue("propsReportLabels", "toc.header", "ERROR");
	  	placeHolders[1] = utilProperties.getPropValue("propsReportLabels", "toc.label", "ERROR");
	  	sb.append(utilProperties.format(headerTemplate, placeHolders));

  		placeHolders[2] = utilProperties.getPropValue("propsReportLabels", "toc.topcatsorusers", "ERROR");
	  	sb.append(utilProperties.format(labelTemplate, placeHolders));

	  	placeHolders[3] = ReportHelper.summaryTitle;
	  	placeHolders[4] = ReportHelper.summaryTitle;
	  	sb.append(utilProperties.format(dataTemplate, placeHolders));

	  	placeHolders[3] = ReportHelper.topCategoriesTitle;
	  	placeHolders[4] = ReportHelper.topCategoriesTitle;
	  	sb.append(utilProperties.format(dataTemplate, placeHolders));

	  	placeHolders[3] = ReportHelper.topIdsTitle;
	  	placeHolders[4] = ReportHelper.topIdsTitle;
	  	sb.append(utilProperties.format(dataTemplate, placeHolders));

  		placeHolders[2] = utilProperties.getPropValue("propsReportLabels", "toc.hourlyorappendix", "ERROR");
	  	sb.append(utilProperties.format(labelTemplate, placeHolders));

	  	placeHolders[3] = ReportHelper.hourlyActivityTitle;
	  	placeHolders[4] = ReportHelper.hourlyActivityTitle;
	  	sb.append(utilProperties.format(dataTemplate, placeHolders));

	  	placeHolders[3] = ReportHelper.hourlyVolumeTitle;
	  	placeHolders[4] = ReportHelper.hourlyVolumeTitle;
	  	sb.append(utilProperties.format(dataTemplate, placeHolders));

	  	placeHolders[3] = this.hourlyNote;
	  	placeHolders[4] = this.hourlyNote;
	  	sb.append(utilProperties.format(dataTemplate, placeHolders));

		// top users per category, only if some category shows its IDs
		boolean hasActivityTopIds = false;
		Iterator it = this.currentGroupData.getCategoryEntries().iterator();
		while (it.hasNext()) {
			me = (Map.Entry)it.next();
			cat = ((Integer)me.getKey()).intValue();
			cd = (CategoryData)me.getValue();
			if ((!listhackInterface.getInstance().isSupplemental(cat) && cd.hasVisits() ||
				listhackInterface.getInstance().isSupplemental(cat) && cd.hasHits()) &&
				listhackInterface.getInstance().displaysIds(cat) &&
				this.displayCategoriesPolicy.isCategoryDisplayOn(cat)) {
				hasActivityTopIds = true;
				break;
			}
		}
		if (hasActivityTopIds) {
			placeHolders[2] = utilProperties.getPropValue("propsReportLabels", "toc.topusersincat", "ERROR");
	  		sb.append(utilProperties.format(labelTemplate, placeHolders));
			// The same test is then applied per category name, and each matching category gets one
			// entry.
			Vector keys = listhackInterface.getInstance().getCategoryNames();
			// TreeSet orders the category names alphabetically, and the same test as
			// above picks which ones to list.
			TreeSet ids = new TreeSet();
			ids.addAll(keys);
			Iterator it3 = ids.iterator();
			String key = null;
			while (it3.hasNext()) {
				key = (String)it3.next();
				cat = listhackInterface.getInstance().getIndexByName(key);
				if ((!listhackInterface.getInstance().isSupplemental(cat) && this.currentGroupData.hasCategoryVisits(cat) ||
					listhackInterface.getInstance().isSupplemental(cat) && this.currentGroupData.hasCategoryHits(cat)) &&
					listhackInterface.getInstance().displaysIds(cat) && this.displayCategoriesPolicy.isCategoryDisplayOn(cat)) {
					placeHolders[3] = listhackInterface.getInstance().getNameAt(cat);
					placeHolders[4] = formatCategoryLabelFromKey(listhackInterface.getInstance().getNameAt(cat));
	    			sb.append(utilProperties.format(dataTemplate, placeHolders));
				}
	  		}
	  	}
		sb.append(footerTemplate);
		return sb.toString();
	}

	/**
	 * Builds the top-categories table. Sort type 2 is used for bandwidth reports, 3 for abuse
	 * reports and 1 otherwise.
	 */
	public String getReportTypeHtml() {
		StringBuffer sb = new StringBuffer();
		this.reportSession.jobMonitor.updateElapsedTime();
		this.reportSession.jobMonitor.formatMessage(18, new Object[0]);
  		this.reportSession.jobMonitor.setProgressPercent(this.reportSession.jobMonitor.getProgressPercent() + 3);
		// sort type: 1 visits, 2 bytes, 3 abuse
		int reportTypeIndex = 1;
		if (utilReportTypes.isSiteAnalysisBandwidthReport(this.reportData.getReportType())) {
			reportTypeIndex = 2;
		} else if (this.reportData.isAbuse()) {
			reportTypeIndex = 3;
		}
		// Any flag other than "Supplemental" selects the regular category entries.
		if (this.collectTopCategories("NOT Supplemental", reportTypeIndex)) {
			ReportHelper.setCollecting(false);
			sb.append(ReportHelper.buildDataTable(this.reportData.isAbuse(), this.cfgMaster.product.hasCategories(), "rbHighLevel",
				   ReportHelper.defaultColor, ReportHelper.defaultColor, true,
				   true, true, true, true, ReportHelper.topCategoriesTitle, 7,
				   this.elementNames, this.elementNumbers, this.elementTotals, this.elementPercentValues, this.elementDoubleValues,
				   this.elementBytes, this.elementTotalPercents, this.cfgMaster.getDisplayUnits(), this.elementPercentages,
				   this.elementColors, this.elementMarkup, true, 99999, "", ReportHelper.footerKeyB, this.interactiveLinks, null));
			ReportHelper.setCollecting(false);
		}
		return sb.toString();
	}

	/**
	 * Fills the element Vectors with one row per category of the current group, sorted by the
	 * given type. The "other" category goes last, followed by an optional summary row for skipped
	 * categories and a total row. Returns true when any row was added.
	 */
	public boolean collectTopCategories(String supFlag, int reportTypeIndex) {
		boolean retValue = false;
		CategoryData cd = null;
		int categoryIdx = -1;
		Map.Entry me = null;
		int innerCtr = 0;
		int rawCount = 0;
		double bytesTotal = 0;
		int ctr = 0;
		int catEntryHits = 0;

		this.currentGroup = this.currentGroupData;
		// A group without visits produces no table and returns false.
		if (this.currentGroup.hasTotalVisits()) {
			Set tempCds = null;

			if (!supFlag.equals("Supplemental")) {
				if (logging.getInstance().pminReady()) {
					logging.getInstance().pmin(this.logTag, "getActivityTopCategories",
						"YES \"Visits Top Categories\" for the Group(" + this.groupName + ")");
				}
				tempCds = this.currentGroup.getCategoryEntries();
				catEntryHits = this.currentGroup.getTotalVisits();
				// The arrays are sized by the group's category count. Categories without processor
				// data are skipped, so trailing slots keep a zero count and the row loop never
				// shows them.
				ctr = this.currentGroupData.getCategoryCount();
			} else {
				if (logging.getInstance().pminReady()) {
					logging.getInstance().pmin(this.logTag, "getActivityTopCategories",
						"YES \"Hits Top Categories\" for the Group(" + this.groupName + ")");
				}
				tempCds = this.currentGroup.getSupplementalEntries();
				catEntryHits = this.currentGroup.getTotalHits();
				ctr = this.currentGroupData.getSupplementalCount();
			}
			this.resetReportLists();
			this.rowLabels = new String[ctr];
			this.rowCounts = new int[ctr];
			this.rowSecondaryCounts = new int[ctr];
			this.rowPercents = new double[ctr];
			this.rowKeys = new String[ctr];

			Iterator it = tempCds.iterator();
			innerCtr = 0;
			int atLeastOne = 0;
			while (it.hasNext()) {

				me = (Map.Entry)it.next();
				categoryIdx = ((Integer)me.getKey()).intValue();
				cd = (CategoryData)me.getValue();
				if (!hasCategoryData(categoryIdx)) {
					continue;
				}
				this.rowLabels[innerCtr] = listhackInterface.getInstance().getNameAt(categoryIdx);
				if (!supFlag.equals("Supplemental")) {
					this.rowCounts[innerCtr] = cd.getVisits();
					// The second column is the threshold excess collected by the earlier
					// per-category passes. It is 0 for a category that has no entry.
					this.rowSecondaryCounts[innerCtr] = (this.categoryVisitExtras.get(Integer.valueOf(categoryIdx)) == null)? 0:this.categoryVisitExtras.get(Integer.valueOf(categoryIdx)).intValue();
					this.rowPercents[innerCtr] = cd.getBytes();
					if (cd.hasVisits()) {
						atLeastOne++;
					}
				} else {
					// A supplemental entry under index -1 takes the name of the "other" category.
					if (categoryIdx == -1) this.rowLabels[innerCtr] = listhackInterface.getInstance().getNameAt(listhackInterface.getInstance().getOtherIndex());
					this.rowCounts[innerCtr] = cd.getHits();
					this.rowSecondaryCounts[innerCtr] = (this.categoryVisitExtras.get(Integer.valueOf(categoryIdx)) == null)? 0:this.categoryVisitExtras.get(Integer.valueOf(categoryIdx)).intValue();
					this.rowPercents[innerCtr] = cd.getBytes();
					if (cd.hasHits()) {
						atLeastOne++;
					}
				}
				innerCtr++;
			}

			// the "other" category row is held back and added last
			String otherName = "";
			int otherCount = 0;
			int otherBelow = 0;
			int otherAbove = 0;
			double otherBytes = 0.0;
			long otherBytesB = 0L;
			long otherPercent = 0L;
			String otherColor = "";
			int otherCatId = 0;
			// atLeastOne counts categories with activity and caps how many rows the loop below
			// shows.
			if (atLeastOne > 0) {
				int shown = 0;
				categoryIdx = 0;
				this.sortRows(reportTypeIndex);
				for (int i = 0; i < this.rowLabels.length; i++) {
					rawCount = this.rowCounts[i];
					bytesTotal = this.rowPercents[i];
					this.totalHits += rawCount;
					this.totalPercent += bytesTotal;
					// extraCount is the excess over the threshold and extraCountB the part within
					// it. For example, 50 visits with an excess of 20 give a bucket total of 30
					// and 20 in the excess column.
					long extraCountB = rawCount - this.rowSecondaryCounts[i];
					long extraCount = this.rowSecondaryCounts[i];
					if (rawCount > 0 & shown < atLeastOne) {

						// Only indexes below the category count get a classification colour. An
						// empty classification key falls back to the key of classification 0.
						if (i < listhackInterface.getInstance().getCategoryCount()) {
							currentCategoryName = formatCategoryLabelFromKey(this.rowLabels[i]);
							categoryIdx = listhackInterface.getInstance().getIndexByName(this.rowLabels[i]);
							this.categoryLinkName = getCategoryText(categoryIdx);
							if (this.cfgMaster.product.hasCategories()) {
								currentRowLabel = ReportConstants.getClassificationKey(listhackInterface.getInstance().getClassification(listhackInterface.getInstance().getIndexByName(this.rowLabels[i])));
								if (currentRowLabel.equals("")) {
									currentRowLabel = ReportConstants.getClassificationKey((short)0);
								}
							} else {
								currentRowLabel = ReportConstants.getClassificationKey((short)0);
							}
						} else {
							currentRowLabel = ReportHelper.defaultColor;
						}
						// A category switched off by the display policy keeps its numbers but
						// shows a fixed name.
						if (!this.displayCategoriesPolicy.isCategoryDisplayOn(categoryIdx)) {
							currentCategoryName = "Category Is Turned Off";
						}
						// Abuse reports only list categories with an excess over the threshold.
						// The others are added to the summary row instead.
						if (this.reportData.isAbuse() && extraCount > 0L || !this.reportData.isAbuse()) {
							if (categoryIdx != listhackInterface.getInstance().getOtherIndex()) {
								this.addName(currentCategoryName);
								this.addCategoryDetailLink(categoryIdx);
								this.addCount(rawCount);
								this.addBucketTotal((int)extraCountB);
								this.addBucketPercent((int)extraCount);
								this.addDoubleCount(bytesTotal);
								this.addCategoryBytes(bytesTotal);
								this.addPercentValue(0.0);
								this.addColor(currentRowLabel);
							} else {
								otherName = currentCategoryName;
								otherCount = rawCount;
								otherBelow = (int)extraCountB;
								otherAbove = (int)extraCount;
								otherBytes = bytesTotal;
								otherBytesB = (long)bytesTotal;
								otherPercent = 0L;
								otherColor = currentRowLabel;
								otherCatId = categoryIdx;
							}
							if (this.reportData.isAbuse() && logging.getInstance().pmedReady()) {
								logging.getInstance().pmed(this.logTag, "getActivityTopCategories",
			        	    		"YES \"Abuse\" for category(" + currentCategoryName + ")");
							}

						} else if (this.reportData.isAbuse()) {

							if (logging.getInstance().pmedReady()) {
								logging.getInstance().pmed(this.logTag, "getActivityTopCategories",
				        	    	"NO \"Abuse\" for category(" + currentCategoryName + ")");
							}
							this.abuseCount++;
							this.abuseHits += rawCount;
							this.abusePercent += bytesTotal;
							this.abuseVisits = (int)(this.abuseVisits + extraCount);
						}
						shown++;
					}
				}
			}

			// The held-back "other" row is appended after all sorted rows.
			if (!otherName.equals("")) {
				this.addName(otherName);
				this.addCategoryDetailLink(otherCatId);
				this.addCount(otherCount);
				this.addBucketTotal(otherBelow);
				this.addBucketPercent(otherAbove);
				this.addDoubleCount(otherBytes);
				this.addCategoryBytes(otherBytesB);
				this.addPercentValue(otherPercent);
				this.addColor(otherColor);
			}

			// The summary row shows how many categories were left out, with their combined counts
			// and bytes.
			if (this.abuseCount > 0) {
				this.addName(ReportHelper.abuseLabelA + "(" +
						NumberUtil.toStringOr("0",this.abuseCount) + ")");
				this.addInteractiveLink(ReportHelper.abuseLabelA + "(" + NumberUtil.toStringOr("0",this.abuseCount) + ")");
				this.addCount(this.abuseHits);
				this.addBucketTotal(0);
				this.addBucketPercent(this.abuseVisits);
				this.addDoubleCount(this.abusePercent);
				this.addCategoryBytes(this.abusePercent);
				this.addPercentValue(0.0);
				this.addColor(this.currentRowLabel);
			}

			// the total row uses the group's own visits
			this.totalHits = catEntryHits;
			this.flushTotals();

			if (this.elementNames.size() > 0) {
				retValue = true;
			}
		} else {
			if (logging.getInstance().pminReady()) {
				logging.getInstance().pmin(this.logTag, "getActivityTopCategories",
					"NO \"Activity Top Categories\" for the Group(" + this.groupName + ")");
			}
		}

		return retValue;
	}

	/**
	 * True when the category list contains the index.
	 */
	public boolean isTopCategory(int id) {
		boolean result = false;
		if (listhackInterface.getInstance().containsIndex(id)) {
			result = true;
		}

		return result;
	}

	public String getReportHighlightsCopy() {
		return "";
	}

	/**
	 * Despite its name, this builds the top-ID table through collectTopIds, with the evaluation
	 * footnote underneath.
	 */
	public String getActivityTopCategoriesHtml() {
		StringBuffer sb = new StringBuffer();
		this.reportSession.jobMonitor.updateElapsedTime();
		this.reportSession.jobMonitor.formatMessage(20, new Object[0]);
  		this.reportSession.jobMonitor.setProgressPercent(this.reportSession.jobMonitor.getProgressPercent() + 3);
		int reportTypeIndex = 1;
		if (utilReportTypes.isSiteAnalysisBandwidthReport(this.reportData.getReportType())) {
			reportTypeIndex = 2;
		} else if (this.reportData.isAbuse()) {
			reportTypeIndex = 3;
		}
		if (this.collectTopIds(reportTypeIndex, this.reportData.isAbuse())) {
	    	ReportHelper.setCollecting(false);
	    	sb.append(ReportHelper.buildDataTable(this.reportData.isAbuse(), this.cfgMaster.product.hasCategories(), "rbHighLevel",
		    	ReportHelper.defaultColor, ReportHelper.defaultColor, true,
		       	false, false, true, true,
		       	ReportHelper.topIdsTitle, 6, this.elementNames, this.elementNumbers, this.elementTotals,
		       	this.elementPercentValues, this.elementDoubleValues, this.elementBytes, this.elementTotalPercents,
		       	this.cfgMaster.getDisplayUnits(), this.elementPercentages, this.elementColors, this.elementMarkup,
		       	true, 99999, this.footnote, ReportHelper.footerKeyC, this.interactiveLinks, null));
	    	ReportHelper.setCollecting(false);
		} else {
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perr(this.logTag, "dumpActivityTopIds", "ERROR:getActivityTopIds");
			}
		}
		return sb.toString();
	}

	/**
	 * Fills the element Vectors with the top IDs of the current selection. IDs beyond the
	 * maximum-ID policy, or without excess in abuse mode, go into one summary row. Returns true
	 * when any row was added.
	 */
	public boolean collectTopIds(int reportTypeIndex, boolean abuse) {
		boolean hasData = false;
		int rowCount = 0;
		long blockCount = 0;
		double bytesTotal = 0;
		int cntr = 0;
		long extraCountB = 0;
		int maxToReturn = 0;
		int actualCount = 0;

		this.currentGroup = this.currentGroupData;
		if (!this.currentGroup.hasTotalVisits()) {
			if (logging.getInstance().pminReady()) {
				logging.getInstance().pmin(this.logTag, "getActivityTopIds",
					"NO \"Activity Top Ids\" for the Group(" + this.groupName + ")");
			}
		} else {
			if (logging.getInstance().pminReady()) {
				logging.getInstance().pmin(this.logTag, "getActivityTopIds",
					"YES \"Activity Top Ids\" for the Group(" + this.groupName + ")");
			}
			this.resetReportLists();
			int i = 0;
			this.idSource = this.idDataMap;
			// Copies the ID objects into sortedIds so sortGroupDataObjects can order them by the
			// sort type.
			this.sortedIds = new GroupDataObject[this.idSource.size()];
			Iterator iter = this.idSource.valueIterator();
			while (iter.hasNext()) {
				this.currentIdObject = (GroupDataObject)iter.next();
				this.sortedIds[i] = this.currentIdObject;
				i++;
			}

			this.sortGroupDataObjects(reportTypeIndex);
			actualCount = 0;
			this.rowLabels = new String[this.sortedIds.length];
			this.rowCounts = new int[this.sortedIds.length];
			this.rowSecondaryCounts = new int[this.sortedIds.length];
			this.rowPercents = new double[this.sortedIds.length];
			this.rowKeys = new String[this.sortedIds.length];
			for (i = 0; i < this.sortedIds.length; i++) {
				GroupDataObject gdo = this.sortedIds[i];
				this.rowLabels[i] = this.buildDisplayId(gdo.getId(), gdo.getIdCounter());
				this.rowCounts[i] = gdo.getTotalVisits();
				this.rowSecondaryCounts[i] = gdo.getAbuseVisits();
				this.rowPercents[i] = gdo.getTotalBytes();
				actualCount++;
			}

			// The number of shown rows is capped by the maximum-ID policy. For example, 120 IDs
			// with a maximum of 100 show 100 rows.
			maxToReturn = this.maxIdsPolicy.getMaximumIds();
			if (actualCount > maxToReturn) {
				actualCount = maxToReturn;
			}

			if (actualCount > 0) {
				// Re-sorts the row arrays by the same type so the rows and their counts follow one
				// order.
				sortRows(reportTypeIndex);
				cntr = 0;

				for (i=0; i < this.rowLabels.length; i++) {
					rowCount = this.rowCounts[i];
					blockCount = this.rowSecondaryCounts[i];
					bytesTotal = this.rowPercents[i];
					this.totalHits += rowCount;
					this.totalPercent += bytesTotal;
					this.currentRowLabel = ReportHelper.defaultColor;
					// A negative abuse count is treated as zero.
					if (blockCount < 0L) {
						blockCount = 0L;
					}

					extraCountB = rowCount - blockCount;

					// In abuse mode a row is shown only when its abuse count is above zero. For
					// example, 40 visits with 5 abuse visits give an extraCountB of 35, and 40 >
					// 35 passes; with 0 abuse visits, extraCountB is 40 and the row is not shown.
					if (this.shouldAddRow(cntr, actualCount, rowCount, extraCountB, abuse)) {
						this.addNameLink(this.rowLabels[i], this.rowLabels[i]);
						this.addSiteLink(this.rowLabels[i], this.rowLabels[i]);
						this.addColor(this.currentRowLabel);
						this.addCount(rowCount);
						this.addBucketTotal((int)extraCountB);
						this.addBucketPercent((int)blockCount);
						this.addDoubleCount(bytesTotal);
						this.addCategoryBytes(bytesTotal);
						this.addPercentValue(0.0);
						cntr++;
					} else if (!utilReportTypes.isSiteAnalysisBandwidthReport(reportData.getReportType()) && rowCount > 0 || utilReportTypes.isSiteAnalysisBandwidthReport(reportData.getReportType()) && bytesTotal > 0.0) {
						this.abuseCount++;
						this.abuseHits += rowCount;
						this.abusePercent += bytesTotal;
						this.abuseVisits = (int)(this.abuseVisits + blockCount);
					}
				}
			}

			// rows that did not make the list
			if (this.abuseCount > 0) {
				this.addName(ReportHelper.abuseLabelB + "(" + NumberUtil.toStringOr("0",this.abuseCount) + ")");
				this.addInteractiveLink(ReportHelper.abuseLabelB + "(" + NumberUtil.toStringOr("0",this.abuseCount) + ")");
				this.addCount(this.abuseHits);
				this.addBucketTotal(0);
				this.addBucketPercent(this.abuseVisits);
				this.addDoubleCount(this.abusePercent);
				this.addCategoryBytes(this.abusePercent);
				this.addPercentValue(0.0);
				this.addColor(this.currentRowLabel);
			}

			this.flushTotals();
			if (logging.getInstance().pdebugReady()) {
				logging.getInstance().pdebug(this.logTag, "getActivityTopIds", "reportData.size(" + this.idSource.size() + ")");
			}
			if (logging.getInstance().pdebugReady()) {
				logging.getInstance().pdebug(this.logTag, "getActivityTopIds", "elementNames.size(" + this.elementNames.size() + ")");
			}
			// Requires at least one row, and no more rows than there are IDs in the source map.
			if (this.elementNames.size() > 0 && this.idSource.size() >= this.elementNames.size()) {
				hasData = true;
				if (abuse && logging.getInstance().pminReady()) {
					logging.getInstance().pmin(this.logTag, "getActivityTopIds", "YES \"Abuse\" for the Group(" + this.groupName + ")");
				}
			} else if (abuse && logging.getInstance().pminReady()) {
				logging.getInstance().pmin(this.logTag, "getActivityTopIds", "NO \"Abuse\" for the Group(" + this.groupName + ")");
			}
		}

		return hasData;
	}

	/**
	 * Builds one category's top-ID table. collectCategoryInfo runs for every category, so its
	 * threshold totals are collected even when the table is then hidden because the category is
	 * switched off or does not show IDs.
	 */
	public String getInfoPerCategoryHtml(int reportTypeIndex, int catIdNum) {

		Object logArgs5[] = { listhackInterface.getInstance().getNameAt(catIdNum) };
		StringBuffer sb = new StringBuffer();
		this.reportSession.jobMonitor.updateElapsedTime();
		int m = 0;
		this.reportSession.jobMonitor.formatMessage(21, logArgs5);
  		m = this.reportSession.jobMonitor.getProgressPercent();
  		// Each category moves progress on by one point.
  		this.reportSession.jobMonitor.setProgressPercent(++m);
		int sortType = 1;
		if (utilReportTypes.isSiteAnalysisBandwidthReport(this.reportData.getReportType())) {
			sortType = 2;
		} else if (this.reportData.isAbuse()) {
			sortType = 3;
		}

	    if (this.collectCategoryInfo(reportTypeIndex, catIdNum, sortType)) {
        	if (!this.displayCategoriesPolicy.isCategoryDisplayOn(catIdNum)) {
	      		if (logging.getInstance().pminReady()) {
					logging.getInstance().pmin(this.logTag, "dumpInfoPerCategory",
		  				listhackInterface.getInstance().getNameAt(catIdNum) + "->This Category is turned \"off\" for the group \"" + this.groupName + "\"");
				}
        	} else if (!listhackInterface.getInstance().displaysIds(catIdNum)) {
	      		if (logging.getInstance().pminReady()) {
	      			logging.getInstance().pmin(this.logTag, "dumpInfoPerCategory",
	        				listhackInterface.getInstance().getNameAt(catIdNum) + "->This Category does \"not\" display the ids");
	    		}
	    	} else {

				boolean pulldown = true;
				// The classification of the calling pass gives the table's label and header key.
				String label = ReportConstants.getClassificationLabel(ReportConstants.getClassificationKey((short)reportTypeIndex));
				String header = ReportConstants.getClassificationKey((short)reportTypeIndex);
				// Supplemental categories get no pulldown.
				if (listhackInterface.getInstance().isSupplemental(catIdNum)) {
					pulldown = false;
				}

				String category = null;
				// Interactive reports get a header link to the category audit detail report.
				if (ReportWriter.jobRequestData.interactiveReportGet() &&
					utilReportTypes.isInteractiveableReport(this.reportData.getReportType())) {

				    // interactive link for the category
				    Object[] placeHolders = { ReportWriter.jobRequestData.reportIdGet(), utilReportTypes.getCategoryAuditDetailIndex(),
				                              this.getCategoryNameById(catIdNum), this.categoryLinkName };

				    if (this.reportData.isInteractive()) {
						category = utilProperties.format(this.linkPhpCategoryTemplate, placeHolders);
				    } else {
					   category = utilProperties.format(this.linkCategoryTemplate, placeHolders);
				    }
				}

				boolean abuse2 = this.reportData.isAbuse();
				sb.append(ReportHelper.buildDataTable(abuse2, this.cfgMaster.product.hasCategories(), "rbHighLevel",
					label, header, true,
			        true, true, pulldown,
			        true, this.categoryLinkName, 6,
			        this.elementNames, this.elementNumbers, this.elementTotals,
			        this.elementPercentValues, this.elementDoubleValues, this.elementBytes,
			        this.elementTotalPercents, this.cfgMaster.getDisplayUnits(), this.elementPercentages,
			        this.elementColors, this.elementMarkup, true, 99999, this.categoryLabel,
					ReportHelper.footerKeyE, this.interactiveLinks, category));
			}
		}
		return sb.toString();
	}

	/**
	 * Fills one category's rows, one per ID, and adds threshold counts to the category and
	 * classification maps. The third parameter is the sort type passed to sortRows. Returns
	 * whether the table has rows.
	 */
	public boolean collectCategoryInfo(int reportTypeIndex, int catIdNum, int catIdx) {
		boolean hasData = false;
		if (listhackInterface.getInstance().containsIndex(catIdNum)) {
	    	this.currentCategoryName = getCategoryDisplayLabel(catIdNum);
			this.categoryLinkName = this.getCategoryText(catIdNum);
		}

		this.categoryLabel = "";

		this.currentGroup = this.currentGroupData;

		boolean proceed = false;

		// Supplemental categories need group hits; all other categories need group visits.
		if (!listhackInterface.getInstance().isSupplemental(catIdNum)) {
			if (this.currentGroup.hasTotalVisits()) {
				proceed = true;
			}
		} else if (this.currentGroup.hasTotalHits()) {
			proceed = true;
		}

		if (proceed) {

			this.resetReportLists();
			int catticker = 0;
			int actualCount = 0;
			int count = 0;
			long extraCountB = 0;
			this.idSource = this.idDataMap;
			this.rowLabels = new String[this.idSource.size()];
			this.rowCounts = new int[this.idSource.size()];
			this.rowSecondaryCounts = new int[this.idSource.size()];
			this.rowPercents = new double[this.idSource.size()];
			this.rowKeys = new String[this.idSource.size()];
			Iterator iter = this.idSource.valueIterator();
			while (iter.hasNext()) {

				this.currentIdObject = (GroupDataObject)iter.next();

				// This tests the category, not the ID, so either every ID is skipped or none is.
				if (!hasCategoryData(catIdNum)) {
					continue;
				}

		 		this.rowLabels[catticker] = this.buildDisplayId(this.currentIdObject.getId(), this.currentIdObject.getIdCounter());
				if (!listhackInterface.getInstance().isSupplemental(catIdNum)) {
			  		this.rowCounts[catticker] = this.currentIdObject.getCategoryVisits(catIdNum);
				} else {
					this.rowCounts[catticker] = this.currentIdObject.getCategoryHits(catIdNum);
				}
			  	this.rowPercents[catticker] = this.currentIdObject.getCategoryBytes(catIdNum);

			  	// The visit threshold is per day and is scaled by the days in the report period.
			  	// For example, 10 per day over 7 days gives 70, and 100 visits then leave an
			  	// excess of 30.
			  	long blockCount = scaleByDays((long)this.thresholdPolicy.getVisitThreshold(catIdNum));
				extraCountB = this.rowCounts[catticker] - blockCount;

				// Stored before clamping, so an ID below the threshold has a negative second count
				// here.
				this.rowSecondaryCounts[catticker] = (int)extraCountB;
				if (extraCountB < 0L) {
					extraCountB = 0L;
				}
	     	    if (!listhackInterface.getInstance().isSupplemental(catIdNum)) {
			  		// Adds the clamped excess to the ID's own abuse visits, which collectTopIds
			  		// later sorts by and shows. Each call adds to the stored value.
			  		this.currentIdObject.addAbuseVisits((int)extraCountB);
				}
				catticker++;

				if (!listhackInterface.getInstance().isSupplemental(catIdNum)) {
	          		if (this.currentIdObject.hasCategoryVisits(catIdNum)) {
			  			actualCount++;
			    	}
	          		continue;
				}

				if (this.currentGroup.hasCategoryHits(catIdNum)) {
					actualCount++;
				}
			}

			int maxRows;
		  	// The row cap is the smaller of the ID count and the maximum-ID policy.
		  	int maxToReturn = this.maxIdsPolicy.getMaximumIds();
		  	if (this.idSource.size() < maxToReturn) {
		  		maxRows = this.idSource.size();
		  	} else {
		  		maxRows = maxToReturn;
		  	}

	 		if (maxRows > 0) {

	  			this.sortRows(catIdx);
			  	for (int i = 0; i < this.rowLabels.length; i++) {

					int rowCount = this.rowCounts[i];
					double bytesTotal = this.rowPercents[i];
					if (rowCount > 0) {

						this.totalHits += rowCount;
						this.totalPercent += bytesTotal;
						if (listhackInterface.getInstance().containsIndex(catIdNum)) {
        					this.currentRowLabel = ReportConstants.getClassificationKey((short)reportTypeIndex);
        				} else {
        					this.currentRowLabel = ReportHelper.defaultColor;
        				}

					  	// countP is the part of the count within the threshold and extraCountP the
					  	// part above it. With a threshold of 70, 100 visits split into 70 and 30,
					  	// while 50 visits split into 50 and 0.
					  	long countP = scaleByDays((long)this.thresholdPolicy.getVisitThreshold(catIdNum));
						long extraCountP = rowCount - countP;
						if (extraCountP < 0L) {
							extraCountP = 0L;
						}
					  	if (rowCount < countP) {
							countP = rowCount;
						}

						// The "other" and dotted-decimal categories are kept out of the
						// per-category threshold totals.
						if (catIdNum != listhackInterface.getInstance().getOtherIndex()
							&& catIdNum != listhackInterface.getInstance().getDottedDecimalIndex()) {
							if (!this.categoryVisitCounts.containsKey(catIdNum)) {
								this.categoryVisitCounts.put(catIdNum, (int)countP);
							} else {
								int rup = this.categoryVisitCounts.get(catIdNum).intValue() + (int)countP;
								this.categoryVisitCounts.put(catIdNum, rup);
							}
							if (!this.categoryVisitExtras.containsKey(catIdNum)) {
								this.categoryVisitExtras.put(catIdNum, (int)extraCountP);
							} else {
								int rup = this.categoryVisitExtras.get(catIdNum).intValue() + (int)extraCountP;
								this.categoryVisitExtras.put(catIdNum, rup);
							}
					  	}

				  		// add numbers to the classification totals
	  					if (!listhackInterface.getInstance().isSupplemental(catIdNum)) {
	  						// Keyed by the classification index of this pass. The summary table
	  						// reads these totals per classification.
	  						if (!this.groupVisitCounts.containsKey(reportTypeIndex)) {
	  							this.groupVisitCounts.put(reportTypeIndex, (int)countP);
	  						} else {
	  							int rup = this.groupVisitCounts.get(reportTypeIndex).intValue() + (int)countP;
								this.groupVisitCounts.put(reportTypeIndex, rup);
	  						}
							if (!this.groupVisitExtras.containsKey(reportTypeIndex)) {
								this.groupVisitExtras.put(reportTypeIndex, (int)extraCountP);
	  						} else {
	  							int rup = this.groupVisitExtras.get(reportTypeIndex).intValue() + (int)extraCountP;
								this.groupVisitExtras.put(reportTypeIndex, rup);
	  						}
	  					}

						// In abuse mode a row is shown only when its count is above the threshold
						// part, meaning it has an excess.
						if (shouldAddRow(count, maxRows, rowCount, countP, this.reportData.isAbuse())) {
							this.addNameLink(this.rowLabels[i], this.rowLabels[i]);
							this.addCategoryIdLink(this.rowLabels[i], this.rowLabels[i], catIdNum);
							this.addColor(this.currentRowLabel);
							this.addCount(rowCount);
							this.addBucketTotal((int)countP);
							this.addBucketPercent((int)extraCountP);
							this.addDoubleCount(bytesTotal);
							this.addCategoryBytes(bytesTotal);
							this.addPercentValue(0.0);
							count++;
				  		} else if (!utilReportTypes.isSiteAnalysisBandwidthReport(reportData.getReportType()) && rowCount > 0 || utilReportTypes.isSiteAnalysisBandwidthReport(reportData.getReportType()) && bytesTotal > 0.0) {
				  			this.abuseCount++;
		  					this.abuseHits += rowCount;
		  					this.abusePercent += bytesTotal;
		  					this.abuseVisits = (int)(this.abuseVisits + extraCountP);
						}
					}
				}
			}

			// rows that did not make the list
        	if (this.abuseCount > 0) {
  				this.addName(ReportHelper.abuseLabelB + "(" +
  					NumberUtil.toStringOr("0",this.abuseCount) + ")");
				this.addInteractiveLink(ReportHelper.abuseLabelB + "(" + NumberUtil.toStringOr("0",this.abuseCount) + ")");
				this.addCount(this.abuseHits);
				this.addBucketTotal(0);
				this.addBucketPercent(this.abuseVisits);
				this.addDoubleCount(this.abusePercent);
				this.addCategoryBytes(this.abusePercent);
				this.addPercentValue(0.0);
				this.addColor(this.currentRowLabel);
	  		}

	  		this.flushTotals();
		  	if (!this.reportData.isAbuse()) {
		  		if (this.elementNames.size() > 0) {
		  			hasData = true;
		  		}
		  	} else if (this.abuseCount > 0) {
	  			// In abuse mode with skipped rows, the summary row alone does not count as data,
	  			// so at least two rows are needed.
	  			if (this.elementNames.size() > 1) {
	  				hasData = true;
	  			}
	  		} else if (this.elementNames.size() > 0) {
	  			hasData = true;
	  		}
		}

		if (hasData) {
  			if (this.reportData.isAbuse() && logging.getInstance().pmedReady()) {
  				logging.getInstance().pmed(this.logTag, "getInfoPerCategory",
  					"YES \"Abuse\" for the Group(" + this.groupName + ")");
  			}

  			if (logging.getInstance().pminReady()) {
  				logging.getInstance().pmin(this.logTag, "getInfoPerCategory",
  					"YES Data for \"" + listhackInterface.getInstance().getNameAt(catIdNum) + "\" Top Ids for the Group(" + this.groupName + ")");
  			}
		} else {
  			if (this.reportData.isAbuse() && logging.getInstance().pmedReady()) {
  				logging.getInstance().pmed(this.logTag, "getInfoPerCategory",
  					"NO \"Abuse\" for the Group(" + this.groupName + ")");
  			}

  			if (logging.getInstance().pminReady()) {
  				logging.getInstance().pmin(this.logTag, "getInfoPerCategory",
  					"NO Data for \"" + listhackInterface.getInstance().getNameAt(catIdNum) + "\" Top Ids for the Group(" + this.groupName + ")");
  			}
		}

		return hasData;
	}

	/**
	 * Adds the total row from the running totalHits.
	 */
	public void flushTotals() {
		this.addTotalRow(this.totalHits);
	}

	public void addCategoryTotals(int rowPercentTotal, double rawCountTotal) {
		this.addTotalRow(rowPercentTotal);
	}

	public void addCategoryTotalsRow(Object rowObject,
									Object labelObject,
									int rowCategoryIdx,
									double dumpingGroundPercentage) {

		this.addRangeFromObject(rowObject,
									   rowCategoryIdx);
   }

	public void addCategoryCounts(int labelTotal,
									double valueTotal,
									int categoryIndex,
									double dumpingGroundPercentage) {

		this.addRange(labelTotal,
								categoryIndex);
	}

	public String getActivityHourlyHtml() {
		StringBuffer sb = new StringBuffer();
		this.reportSession.jobMonitor.updateElapsedTime();
		this.reportSession.jobMonitor.formatMessage(22, new Object[0]);
  		this.reportSession.jobMonitor.setProgressPercent(this.reportSession.jobMonitor.getProgressPercent() + 3);
		if (this.collectHourlyInfo("Activity")) {
			ReportHelper.setCollecting(false);
			sb.append(ReportHelper.buildSummaryTable(false, this.cfgMaster.product.hasCategories(), "rbHighLevel",
			       ReportHelper.defaultColor, ReportHelper.defaultColor, true,
		           false, true, true, false,
		           ReportHelper.hourlyActivityTitle, 5, this.elementNames, this.elementNumbers, this.elementTotals,
		           this.elementPercentValues, this.elementDoubleValues, this.elementBytes, this.elementTotalPercents,
		           this.cfgMaster.getDisplayUnits(), this.elementPercentages, this.elementColors, this.elementMarkup,
		           true, 99999, "", ReportHelper.footerKeyF));
     		ReportHelper.setCollecting(false);
     	}

		return sb.toString();
	}


	/**
	 * Fills 24 hour slots for the current group, as visits for "Activity" and bytes for any other
	 * type, plus each hour's share of the total. Returns true when that total is above zero.
	 */
	public boolean collectHourlyInfo(String reportType) {
    	boolean hasData = false;
		this.currentGroup = this.currentGroupData;

    	if (this.currentGroup.getHourlyCount() > 0) {

			if (logging.getInstance().pminReady()) {
	  			logging.getInstance().pmin(this.logTag, "getHourlyInformation", "YES \"Hourly " + reportType + "\"");
			}
			this.resetReportLists();
			int numHours = 24;
			// setSize fills every Vector with 24 null slots so the set methods below can write by
			// hour index.
			this.elementNames.setSize(numHours);
			this.elementNumbers.setSize(numHours);
			this.elementTotals.setSize(numHours);
			this.elementPercentValues.setSize(numHours);
			this.elementDoubleValues.setSize(numHours);
			this.elementBytes.setSize(numHours);
			this.elementTotalPercents.setSize(numHours);
			this.elementPercentages.setSize(numHours);
			this.elementColors.setSize(numHours);
			for (int l = 0; l < numHours; l++) {

			      // A failed applyHour passes "ERROR", which setHourlyElement never writes as
			      // plain text.
			      if (!hourlyLabels.applyHour(l)) {
					this.setHourlyElement(reportType, "ERROR", l);
			      } else {
			         this.setHourlyElement(reportType,
									    hourlyLabels.hourText + " " + hourlyLabels.ampmText,
										l);
			      }

		  		this.setColor(ReportHelper.defaultColor, l);
		  		// Activity fills only the count columns and volume only the byte columns, so the
		  		// other columns' slots stay null.
		  		if (reportType.equals("Activity")) {
		          	this.totalHits += this.currentGroup.getHourlyVisits(l);
		  			this.setCount(this.currentGroup.getHourlyVisits(l), l);
		  			this.setBucketTotal(this.currentGroup.getHourlyVisits(l), l);
		  			this.setBucketPercent(0, l);
		  		} else {
			        // For volume, the hour label is written again only when applyHour succeeds and
			        // the hour has bytes.
			        this.setHourlyElement(reportType, "ERROR", l);
			   		if (hourlyLabels.applyHour(l) &&
					    this.currentGroup.getHourlyBytes(l) > 0.0) {
			      		setHourlyElement(reportType,
										    hourlyLabels.hourText + " " + hourlyLabels.ampmText,
											l);
			   		}

     				this.totalPercent += this.currentGroup.getHourlyBytes(l);

		  			this.setDoubleCount(this.currentGroup.getHourlyBytes(l), l);
		  			this.setBytes(this.currentGroup.getHourlyBytes(l), l);
		  			this.setPercent(0.0, l);
		  		}
	    	}

    		if (reportType.equals("Activity")) {
    			for (int p = 0; p < this.elementNumbers.size(); p++) {
    				// Each hour's percentage is its visits over the total, for example 30 of 120
    				// visits for one hour.
    				this.setRangeFromObject(this.elementNumbers.elementAt(p), this.totalHits, p);
	      		}
	      		this.addTotalRow(this.totalHits);
    		} else {
    			for (int p = 0; p < this.elementNumbers.size(); p++) {
    				this.setRangeFromDouble(this.elementDoubleValues.elementAt(p), this.totalPercent, p);
	      		}
	      		this.addDoubleRow(this.totalPercent);
    		}

    		if (reportType.equals("Activity")) {
    			if (this.totalHits > 0) {
					hasData = true;
	  			}
    		} else if (this.totalPercent > 0.0){
				hasData = true;
			}
		} else {
	      if (logging.getInstance().pminReady()) {
	  		logging.getInstance().pmin(this.logTag, "getHourlyInformation", "NO \"Hourly Activity\"");
			}
		}

    	return hasData;
	}

	/**
	 * Same as the activity table but for bytes per hour.
	 */
	public String getVolumeHourlyHtml() {
		StringBuffer sb = new StringBuffer();
		this.reportSession.jobMonitor.updateElapsedTime();
		this.reportSession.jobMonitor.formatMessage(23, new Object[0]);
  		this.reportSession.jobMonitor.setProgressPercent(this.reportSession.jobMonitor.getProgressPercent() + 3);
    	if (this.collectHourlyInfo("Volume")) {
    		ReportHelper.setCollecting(false);
    		sb.append(ReportHelper.buildSummaryTable(false, this.cfgMaster.product.hasCategories(), "rbHighLevel",
		       ReportHelper.defaultColor, ReportHelper.defaultColor, false,
	           false, true, true, false,
	           ReportHelper.hourlyVolumeTitle, 5, this.elementNames, this.elementNumbers, this.elementTotals,
	           this.elementPercentValues, this.elementDoubleValues, this.elementBytes, this.elementTotalPercents,
	           this.cfgMaster.getDisplayUnits(), this.elementPercentages, this.elementColors, this.elementMarkup,
	           true, 99999, "", ReportHelper.footerKeyG));
    	    ReportHelper.setCollecting(false);
    	}

		return sb.toString();
	}

	/**
	 * Builds the page header from the report type name and title suffix, plus the license text.
	 */
	public String getReportTypeTitle(int reportType) {
	    String reportTypeTitle = utilProperties.getPropValue("propsReportTypes",
	                                               "report.display",
							   "ERROR_report.display",
							   new String[] { utilReportTypes.toString(reportType), ReportHelper.reportTitleSuffix });

	    String dynamicReportDecoration = "";

		int categorySelectionIndex = ReportWriter.jobRequestData.previousReportTypeIndexGet();

		// A user audit detail report opened from a classification report gets that classification
		// appended, such as " - " followed by the acceptable label. -1 means there was no earlier
		// report.
		if (utilReportTypes.isUserAuditDetailReport(reportType) &&
			categorySelectionIndex != -1) {

		    if (utilReportTypes.isAcceptableReport(categorySelectionIndex)) {
		       dynamicReportDecoration = " - " + ReportConstants.getClassificationLabel(ReportConstants.getAcceptableKey());
		    } else if (utilReportTypes.isCustomCategoriesReport(categorySelectionIndex)) {
		       dynamicReportDecoration = " - " + utilReportTypes.toString(utilReportTypes.getCustomCategoriesIndex());
		    } else if (utilReportTypes.isNeutralReport(categorySelectionIndex)) {
		       dynamicReportDecoration = " - " + ReportConstants.getClassificationLabel(ReportConstants.getNeutralKey());
		    } else if (utilReportTypes.isUnacceptableReport(categorySelectionIndex)) {
		       dynamicReportDecoration = " - " + ReportConstants.getClassificationLabel(ReportConstants.getUnacceptableKey());
		    }

		}

		StringBuffer sb = new StringBuffer();
		sb.append(ReportHelper.buildHeader(this.cfgMaster.product.hasCategories(), "rb", this.cfgMaster.product.getProductName(), this.cfgMaster.product.getEdition(),
			" - " + reportTypeTitle + dynamicReportDecoration, this.getLicenseInfoText().toString()));

        if (this.cfgMaster.showsHeaderExtra()) {
           sb.append(ReportHelper.getHeaderExtra());
        }

		return sb.toString();
	  }

	/**
	 * Adds the decoded customer text, unless decoding returns text starting with "ERROR".
	 */
	public String getCustomerTextHtml() {
		StringBuffer sb = new StringBuffer();
		if (FileUtil.hasText(this.cfgMaster.getCustomerTextKey())) {
			String customerText = this.cfgMaster.files.decode(this.cfgMaster.getCustomerTextKey());
			if (!customerText.startsWith("ERROR")) {
	    		sb.append(utilProperties.getPropValue("rb", "customerText", "", new Object[] { "&nbsp;", customerText }));
			}
		}
		return sb.toString();
	}

	/**
	 * Plain-text version of the request details, one tab-indented "label: value" line each, with
	 * an error or warning paragraph first when the error state is not 1.
	 */
	public String getPlainTextReportInfo() {
		StringBuffer sb = new StringBuffer();
        int errorReportBlock = this.cfgMaster.getErrorState();
        if (errorReportBlock != 1) {
			sb.append("\n");
			sb.append("\n");
            if (errorReportBlock == 3) {
				sb.append("\t*** Error Information ***");
				sb.append("\n\t");
				sb.append(this.cfgMaster.errorMessage);
			} else {
				sb.append("\t*** Warning Information ***");
				sb.append("\n\t");
				sb.append(this.cfgMaster.errorMessage);
			}
			sb.append("\n");
			sb.append("\n");
			sb.append("\n");
        }

    	this.resetReportLists();
    	utilProperties properties = new utilProperties("propsReportLabels");

    	sb.append("\t");
    	sb.append(properties.getString("typeOfReportLabel", "Type of Report"));
    	sb.append(": ");
    	sb.append(utilReportTypes.toString(this.reportData.getReportType()));
		sb.append("\n");

		sb.append("\t");
    	sb.append(properties.getString("createdByLabel", "Created By"));
    	sb.append(": ");
		sb.append(this.formatOwnerName(this.reportData.identityFullName, this.cfgMaster.getCompanyName()));
		sb.append("\n");

		// server name alias
		sb.append("\t");
		sb.append(properties.getString("serverNameLabel", "Server Alias Name"));
		sb.append(": ");
  	    sb.append(this.reportData.reportPath);
  	    sb.append("\n");

		// current date/time
		sb.append("\t");
		sb.append(properties.getString("currentDateTimeLabel", "Current Date/Time"));
		sb.append(": ");
		sb.append(LogDateUtil.formatDefaultLocale(LogDateUtil.nowMillis()));
		sb.append("\n");

		// Unlike the HTML table, this row does not check whether the product has categories.
		if (utilReportTypes.isThresholdingTypeOfReport(this.reportData.getReportType())) {
			// Thresholding
			sb.append("\t");
			sb.append(properties.getString("reportThresholdingLabel", "Thresholding"));
			sb.append(": ");
			if (this.reportData.isAbuse()) {
				sb.append(this.getThresholdingLabel(ReportConstants.yesLabel()));
			} else {
				sb.append(this.getThresholdingLabel(ReportConstants.noLabel()));
			}
			sb.append("\n");
		}

	  	if (utilReportTypes.isHitsOrVisitsTypeOfReport(this.reportData.getReportType())) {
			// Hits-Visits
			sb.append("\t");
			sb.append("Hits-Visits");
			sb.append(": ");
			if (this.reportData.isHits()) {
				sb.append(ReportConstants.getHitsVisitsLabel(0));
			} else {
				sb.append(ReportConstants.getHitsVisitsLabel(1));
			}

			sb.append("\n");
		}

		if (utilReportTypes.isGroupsAndIdsTypeOfReport(this.reportData.getReportType())) {

	        // Group Label
            sb.append("\t");
	        sb.append(properties.getString("groupLabel", "Group"));
			sb.append(": ");
			sb.append(this.getGroupLabel(this.groupName));
			sb.append("\n");
		}

		if (utilReportTypes.isIdTypeTypeOfReport(this.reportData.getReportType())) {

	        // Identity Label
            sb.append("\t");
	        sb.append(properties.getString("idsLabel", "IDs"));
			sb.append(": ");
			sb.append(this.getIdLabel(this.idKey));
			sb.append("\n");
		}

		// Category Label
		if (utilReportTypes.isCategorySelectionTypeOfReport(this.reportData.getReportType()) &&
	        	this.categoryKey != null &&
	        	!this.categoryKey.equals("")) {
	        sb.append("\t");
	        sb.append(properties.getString("categoriesLabel", "Category"));
	        sb.append(": ");
	        sb.append(this.getCategoryNameFromKey(this.categoryKey));
			sb.append("\n");
		}

		// timeframe
		sb.append("\t");
		sb.append("Timeframe");
		sb.append(": ");
		if (this.reportData.getIdentity() == null ||
			this.reportData.getIdentity().equals("customtimeframe")) {
			// custom timeframe
			sb.append("Custom");
		} else {
			sb.append(this.reportData.getIdentity());
		}
		sb.append("\n");

		// report start date/time
		sb.append("\t");
    	sb.append(properties.getString("reportStartLabel", "Report Start Date/Time"));
		sb.append(": ");
		sb.append(LogDateUtil.formatDefaultLocale(this.reportData.startMillis));
		sb.append("\n");

		// report stop date/time
		sb.append("\t");
    	sb.append(properties.getString("reportStopLabel", "Report Stop Date/Time"));
		sb.append(": ");
		sb.append(LogDateUtil.formatDefaultLocale(this.reportData.endMillis));
		sb.append("\n");

		properties.close();

		return sb.toString();
	}

	/**
	 * Text for interactive reports with one viewer link, or two when a secondary host is set. Each
	 * link is built from the same template by putting a host into {0}.
	 */
	public String getInteractiveLinksText() {
		StringBuffer sb = new StringBuffer();
		if (ReportWriter.jobRequestData.interactiveReportGet()) {
			if (!this.cfgMaster.getSecondaryHost().equals("")) {
				sb.append("\nSelect the appropriate link to view your report.  Depending on your location,\n" +
					"it is possible that your report will only be visible from one of the links.\n" +
					"If neither link works, please contact your administrator.");
			} else {
				sb.append("\nIf for any reason the link does not work, please contact your administrator.");
			}
			sb.append("\n");

			String template = "";
			if (this.reportData.isInteractive()) {
				// Interactive reports point at the .php viewer on the PHP port, others at the
				// viewer port. HTTPS is used when the configuration says so.
				template = (this.cfgMaster.usesHttps() ? "https" : "http") + "://{0}:" + this.cfgMaster.getPhpPort() + "/reports/viewer/" +
				"request.php?rid=" + ReportWriter.jobRequestData.reportIdGet();

			} else {
				template = (this.cfgMaster.usesHttps() ? "https" : "http") + "://{0}:" + this.cfgMaster.getViewerPort() + "/reports/viewer/" +
				"request?rid=" + ReportWriter.jobRequestData.reportIdGet();
			}

			sb.append("\n");

			String link = "";
			if (!this.cfgMaster.getPrimaryHost().equals("")) {
				link = utilProperties.format(template, new Object[] { this.cfgMaster.getPrimaryHost() });
			} else {
				// Without a primary host, the first local address is used.
				List addresses = new ArrayList(NetworkUtils.getLocalAddresses());
				link = utilProperties.format(template, new Object[] { addresses.get(0) });
			}

			sb.append(link);

			if (!this.cfgMaster.getSecondaryHost().equals("")) {
				// second link
				link = utilProperties.format(template, new Object[] { this.cfgMaster.getSecondaryHost() });
				sb.append("\n\n");
				sb.append(link);
			}
		}
		return sb.toString();
	}

	/**
	 * HTML email with the plain-text summary in a pre block, escaped, followed by one or two
	 * anchor links built like getInteractiveLinksText.
	 */
	public String getEmailBody() {
		StringBuffer sb = new StringBuffer();
		sb.append("<html><head><title>");
		sb.append(this.cfgMaster.product.getProductName());
		sb.append(" Report: ");
		sb.append(utilReportTypes.toString(this.reportData.getReportType()));
		sb.append("</title></head><body><pre>");
		if (!this.cfgMaster.getSecondaryHost().equals("")) {
			sb.append("The links below contain a report with the following information:\n\n");
		} else {
			sb.append("Click on the link below to retrieve the report with the following information:\n\n");
		}
		sb.append(escapeHtml(this.getPlainTextReportInfo()));

		if (!this.cfgMaster.getSecondaryHost().equals("")) {
			sb.append("\nSelect the appropriate link to view your report.  Depending on your location,\n" +
				"it is possible that your report will only be visible from one of the links.\n" +
				"If neither link works, please contact your administrator.");
		} else {
			sb.append("\nIf for any reason the link does not work, please contact your administrator.");
		}
		sb.append("</pre>");

		String link = "";
		String template = "";
		if (this.reportData.isInteractive()) {
			template = (this.cfgMaster.usesHttps() ? "https" : "http") + "://{0}:" + this.cfgMaster.getPhpPort() + "/reports/viewer/" +
				"request.php?rid=" + ReportWriter.jobRequestData.reportIdGet();

		} else {
			template = (this.cfgMaster.usesHttps() ? "https" : "http") + "://{0}:" + this.cfgMaster.getViewerPort() + "/reports/viewer/" +
				"request?rid=" + ReportWriter.jobRequestData.reportIdGet();
		}

		if (!this.cfgMaster.getPrimaryHost().equals("")) {
			link = utilProperties.format(template, new Object[] { this.cfgMaster.getPrimaryHost() });
		} else {
			List addresses = new ArrayList(NetworkUtils.getLocalAddresses());
			link = utilProperties.format(template, new Object[] { addresses.get(0) });
		}

		// The same link text fills both the href and the visible text.
		String template2 = "<a href=\"{0}\">{0}</a>";
		String trueLink = utilProperties.format(template2, new Object[] { link });
		sb.append(trueLink);

		if (!this.cfgMaster.getSecondaryHost().equals("")) {
			link = utilProperties.format(template, new Object[] { this.cfgMaster.getSecondaryHost() });
			sb.append("<br><br>");
			trueLink = utilProperties.format(template2, new Object[] { link });
			sb.append(trueLink);
		}
		sb.append("</body></html>");

		return sb.toString();
	}

	/**
	 * The classification summary table is only built for products with categories.
	 */
	public String getSummaryHtml() {
		StringBuffer sb = new StringBuffer();
		this.reportSession.jobMonitor.updateElapsedTime();
		this.reportSession.jobMonitor.formatMessage(24, new Object[0]);
  		this.reportSession.jobMonitor.setProgressPercent(this.reportSession.jobMonitor.getProgressPercent() + 3);

		if (this.cfgMaster.product.hasCategories()) {
			if (this.hasTopSites()) {
				ReportHelper.setCollecting(false);
				sb.append(ReportHelper.buildDataTable(this.reportData.isAbuse(), this.cfgMaster.product.hasCategories(), "rbHighLevel",
					    	   ReportHelper.defaultColor, ReportHelper.defaultColor, true,
						       true, true, true, false,
							   ReportHelper.summaryTitle, 0, this.elementNames, this.elementNumbers, this.elementTotals,
							   this.elementPercentValues, this.elementDoubleValues, this.elementBytes, this.elementTotalPercents,
							   this.cfgMaster.getDisplayUnits(), this.elementPercentages, this.elementColors, this.elementMarkup,
							   true, 99999, "", ReportHelper.footerKeyH, this.interactiveLinks, null));
				ReportHelper.setCollecting(false);
			}
		}

		return sb.toString();
	}

	/**
	 * Fills the report lists with one row per classification; always returns true.
	 */
	public boolean hasTopSites() {
		// The rows come from fillCategoryRows and are sorted by the same type rule as the other
		// tables.
		boolean hasData = true;
		this.currentGroup = this.currentGroupData;
		this.fillCategoryRows();
		int reportTypeIndex = 1;
		if (utilReportTypes.isSiteAnalysisBandwidthReport(this.reportData.getReportType())) {
			reportTypeIndex = 2;
		} else if (this.reportData.isAbuse()) {
			reportTypeIndex = 3;
		}
		this.sortRows(reportTypeIndex);
		for (int ctr = 0; ctr < this.rowLabels.length; ctr++) {
			this.addName(this.rowLabels[ctr]);
			this.addCategoryLink(ReportConstants.getClassificationIndex(this.rowKeys[ctr]), this.rowLabels[ctr]);
			this.addCount(this.rowCounts[ctr]);
			this.addDoubleCount(this.rowPercents[ctr]);
			// The get and intValue calls rely on resetBuffers having put every classification
			// index into both maps.
			this.addBucketTotal(this.groupVisitCounts.get(Integer.valueOf(ReportConstants.getClassificationIndex(this.rowKeys[ctr]))).intValue());
			this.addBucketPercent(this.groupVisitExtras.get(Integer.valueOf(ReportConstants.getClassificationIndex(this.rowKeys[ctr]))).intValue());
			this.addCategoryBytes(this.rowPercents[ctr]);
			this.addPercentValue(0.0);
			this.addColor(this.rowKeys[ctr]);
		}

		// One percentage entry formed from the group's total visits and total bytes.
		this.addRangePair(this.currentGroup.getTotalVisits(), this.currentGroup.getTotalBytes());

		return hasData;
	}

	/**
	 * Builds one row per classification by adding up the visits and bytes of every category with
	 * that classification. The volume of the dotted-decimal and SSL indexes is then added to their
	 * own classification rows.
	 */
	public void fillCategoryRows() {
		this.resetReportLists();
		this.rowLabels = new String[ReportConstants.getClassifications().length];
		this.rowCounts = new int[ReportConstants.getClassifications().length];
		this.rowSecondaryCounts = new int[ReportConstants.getClassifications().length];
		this.rowPercents = new double[ReportConstants.getClassifications().length];
		this.rowKeys = new String[ReportConstants.getClassifications().length];
		Map.Entry me = null;
		for (int innerCtr = 0; innerCtr < ReportConstants.getClassifications().length; innerCtr++) {
			this.rowKeys[innerCtr] = ReportConstants.getClassificationKey((short)innerCtr);
			this.rowLabels[innerCtr] = ReportConstants.getClassificationLabel(this.rowKeys[innerCtr]);
			// The excess comes from groupVisitExtras, which must have an entry for each
			// classification index.
			this.rowSecondaryCounts[innerCtr] = this.groupVisitExtras.get(ReportConstants.getClassificationIndex(this.rowKeys[innerCtr])).intValue();
			this.rowCounts[innerCtr] = 0;
			this.rowPercents[innerCtr] = 0.0;

			// sum the categories of this classification
			Iterator it2 = this.currentGroup.getCategoryEntries().iterator();
			CategoryData pD = null;
			int categoryIdxD = -1;
			while (it2.hasNext()) {
				me = (Map.Entry)it2.next();
				categoryIdxD = ((Integer)me.getKey()).intValue();
				pD = (CategoryData)me.getValue();
				if (innerCtr == listhackInterface.getInstance().getClassification(categoryIdxD)) {
					this.rowCounts[innerCtr] += pD.getVisits();
					this.rowPercents[innerCtr] += pD.getBytes();
				}
			}

		}
		int catId = listhackInterface.getInstance().getDottedDecimalIndex();
		CategoryData pD = this.currentGroup.getCategoryVolume(Integer.valueOf(catId));
		int row = listhackInterface.getInstance().getClassification(catId);
		this.rowCounts[row] += pD.getVisits();
		this.rowPercents[row] += pD.getBytes();

		// security
		catId = listhackInterface.getInstance().getSslIndex();
		pD = this.currentGroup.getCategoryVolume(Integer.valueOf(catId));
		row = listhackInterface.getInstance().getClassification(catId);
		this.rowCounts[row] += pD.getVisits();
		this.rowPercents[row] += pD.getBytes();
	}

	public String getAppendixHtml() {
		StringBuffer sb = new StringBuffer();
		this.reportSession.jobMonitor.updateElapsedTime();
		this.reportSession.jobMonitor.formatMessage(25, new Object[0]);
  		this.reportSession.jobMonitor.setProgressPercent(this.reportSession.jobMonitor.getProgressPercent() + 3);
		sb.append(this.getAppendixNotes());

		return sb.toString();
	}

	/**
	 * Fills the eight appendix placeholders with the hourly note, notes from the label properties
	 * (note 4 formatted with the retention setting) and one fixed address, then formats the
	 * "appendix" template.
	 */
	public String getAppendixNotes() {
		Object appendixArgs[] = { null, null, null, null, null, null, null, null };
		StringBuffer sb = new StringBuffer();

		appendixArgs[0] = this.hourlyNote;
		// Products without categories use a different first note.
		if (this.cfgMaster.product.hasCategories()) {
			appendixArgs[1] = utilProperties.getPropValue("propsReportLabels", "appendix.note.1", "ERROR");
		} else {
			appendixArgs[1] = utilProperties.getPropValue("propsReportLabels", "appendix.note.1.cyfinReporter", "ERROR");
		}
		appendixArgs[2] = utilProperties.getPropValue("propsReportLabels", "appendix.note.2", "ERROR");
		appendixArgs[3] = utilProperties.getPropValue("propsReportLabels", "appendix.note.3", "ERROR");
		appendixArgs[4] = utilProperties.getPropValue("propsReportLabels", "appendix.note.4", "ERROR", this.cfgMaster.getRetentionSetting());
		appendixArgs[5] = utilProperties.getPropValue("propsReportLabels", "appendix.note.5", "ERROR");
		appendixArgs[6] = utilProperties.getPropValue("propsReportLabels", "appendix.note.6", "ERROR");
		appendixArgs[7] = "http://www.vendor.example/cgi-bin/page?redirect=1006";
	  	sb.append(utilProperties.getPropValue("rb", "appendix", "ERROR", appendixArgs));

		return sb.toString();
	}

	/**
	 * Anonymous reports replace the ID with a prefix and its counter, so counter 7 gives the
	 * prefix followed by "7".
	 */
	public String buildDisplayId(  String id, int idx) {
		String mn = "buildDisplayId";
	    String retValue = id;
	    if (this.reportData.isAnonymous()) {
			retValue = ReportHelper.anonymousIdPrefix + NumberUtil.toStringOr("0",idx);
	    }
	    return retValue;
  	}

	/**
	 * Anonymous reports use the name passed in, which callers pass as the display ID. Other
	 * reports use the entry label for the key.
	 */
	public String buildDisplayFullName(  String key, String fullName) {
		String mn = "buildDisplayFullName";
		String name = "";
	    if (this.reportData.isAnonymous()) {
			name = fullName;
	    } else {
			name = TextUtil.getEntryLabel(key);
	    }

	    return name;
  	}

  	/**
  	 * Replaces the section buffers and the threshold maps before a new report is built.
  	 */
  	public void resetBuffers() {
  		String mn = "resetBuffers";

		this.noDataText = new StringBuffer();
		this.headerText = new StringBuffer();
		this.spareText1 = new StringBuffer();
		this.filterText = new StringBuffer();
		this.spareText2 = new StringBuffer();
		this.spareText3 = new StringBuffer();
		this.requestText = new StringBuffer();
		this.warningText = new StringBuffer();
		this.hitsText = new StringBuffer();
		this.ungroupedText = new StringBuffer();
		this.spareText4 = new StringBuffer();
		this.spareText5 = new StringBuffer();
		this.optionsText = new StringBuffer();
		this.spareText6 = new StringBuffer();
		this.footerText = new StringBuffer();
		this.footnoteText = new StringBuffer();
		this.spareText8 = new StringBuffer();
		this.spareText9 = new StringBuffer();
		this.spareText10 = new StringBuffer();
		// The per-category threshold maps are only replaced when group data is present.
		if (this.currentGroupData != null) {
			this.categoryVisitCounts = new HashMap<Integer,Integer>();
			this.categoryVisitExtras = new HashMap<Integer,Integer>();
		}

		this.groupVisitCounts = new HashMap<Integer,Integer>();
		this.groupVisitExtras = new HashMap<Integer,Integer>();
		// Pre-fills each classification index with zero, so later get calls never return null for
		// those keys.
		for (int i=0; i<ReportConstants.getClassificationCount(); i++) {
			this.groupVisitCounts.put(i, 0);
      		this.groupVisitExtras.put(i, 0);
		}
  	}

  	/**
  	 * Clears the summary counter and the temporary group and ID maps.
  	 */
  	public void resetSummaryBuckets() {

  		this.reportData.summaryCount = 0;
  		this.tempGroupMap = new ReportDataMap();
  		this.tempIdMap = new ReportDataMap();
  	}

  	public void noOp() {
	}

	/**
	 * Only evaluation mode shows a footnote under the top-ID tables.
	 */
	public void setFootnote() {
		String mn = "setFootnote";
	  	if (this.cfgMaster.evaluationMode) {
	  	    this.footnote = this.footnoteEvaluationNotice;
		} else {
			this.footnote = "";
		}
	}

  	/**
  	 * Decides whether the report has no data and stores the matching message in noDataText.
  	 */
  	public boolean hasNoData() {
		String mn = "noData";
		boolean isNoData = false;

 	    if (logging.getInstance().pminReady()) {
			logging.getInstance().pmin(this.logTag, mn,
				"this.jh.error(" + this.reportData.status + ")");
		}

		this.noDataText = new StringBuffer();

		// A missing group is reported first and takes precedence over any status message.
		if (this.currentGroupData == null) {
			if (logging.getInstance().pminReady()) {
				logging.getInstance().pmin(this.logTag, mn,
					"currentGroupDataObject is NULL");
			}
			isNoData = true;
			this.noDataText.append(ReportHelper.errorBlock(this.buildErrorHtml(ReportHelper.noDataForGroupText)));
		}

	    // With a status other than "OK", the message is picked in this order: no files, no valid
	    // logs, no logs, no data for the period, no data for the group, and otherwise the period
	    // message.
	    if (!isNoData &&
	      !this.reportData.status.equals("OK")) {
	      isNoData = true;
		  if (!this.cfgMaster.xmgr.anyFiles()) {
		      if (logging.getInstance().pminReady()) {
				logging.getInstance().pmin(this.logTag, mn,
					"No files were found in the configured logfile directory.");
			 }

		      this.noDataText.append(ReportHelper.errorBlock("No files were found in the configured logfile directory."));
		  } else if (!this.cfgMaster.xmgr.anyValidLogs()) {

		      if (logging.getInstance().pminReady()) {
		          logging.getInstance().pmin(this.logTag, mn,
	         	  "No Valid Logfiles were found in the configured logfile directory.");
		      }

		      StringBuffer dataErrorSink = new StringBuffer();
			  dataErrorSink.append(utilProperties.getPropValue("propsReportLabels", "noValidLogfilesFound", "No Valid Logfiles Were Found."));
			  this.noDataText.append(ReportHelper.errorBlock(dataErrorSink.toString()));
			  this.resetReportLists();
		   } else if (!this.cfgMaster.xmgr.anyLogs()) {

		      if (logging.getInstance().pminReady()) {
			      logging.getInstance().pmin(this.logTag, mn,
			      	"No Logfiles were found in the configured logfile directory.");
	         }
		      StringBuffer dataErrorSink = new StringBuffer();
		      dataErrorSink.append(utilProperties.getPropValue("propsReportLabels", "noLogfilesFound", "No Logfiles Were Found."));
		      this.noDataText.append(ReportHelper.errorBlock(dataErrorSink.toString()));
			  this.resetReportLists();
		  } else if (this.reportData.status.equals("NO DATA")) {
			  if (logging.getInstance().pminReady()) {
			      logging.getInstance().pmin(this.logTag, mn,
			      	"No data for time period.");
			  }
			  this.noDataText.append(ReportHelper.errorBlock(this.buildErrorHtml(ReportHelper.noDataForPeriodText)));
	      } else if (this.reportData.status.equals("NO DATA FOR GROUP")) {

			  if (logging.getInstance().pminReady()) {
			      logging.getInstance().pmin(this.logTag, mn,
			      	"No data for the group.");
			  }
			  this.noDataText.append(ReportHelper.errorBlock(this.buildErrorHtml(ReportHelper.noDataForGroupText)));
	      } else {

    		  if (logging.getInstance().pminReady()) {
	      		logging.getInstance().pmin(this.logTag, mn,
	      			"Valid Logs, but no data for time period.");
    		  }

		  	  this.noDataText.append(ReportHelper.errorBlock(this.buildErrorHtml(ReportHelper.noDataForPeriodText)));
	      }

	    }

		if (!isNoData && logging.getInstance().pminReady()) {
  			logging.getInstance().pmin(this.logTag, mn,
  				"Found data.");
		}

	    return isNoData;

  	}

  	/**
  	 * Wraps an error in help text. Login-name ID types get a second help item, so the result reads
  	 * the message, the help title, then "(1)" and "(2)" items.
  	 */
  	public String buildErrorHtml(String errorString) {
	  	String errorHtml = "";
	    if (this.cfgMaster.isLoginNameType(this.reportData.getIdType())) {
			Object[] args = new Object[4];
			args[0] = errorString;
			args[1] = ReportHelper.helpTitle;
			// The first help item points at import or at logs, depending on the data source.
			if (this.cfgMaster.isImportedDataEnabled()) {
				args[2] = ReportHelper.helpImport;
			} else {
				args[2] = ReportHelper.helpLogs;
			}

			args[3] = ReportHelper.helpLogins;
			errorHtml = utilProperties.format("{0}<br><br><U>{1}</U><br>(1) {2}<br>(2) {3}", args);
	    } else {
			Object[] args = new Object[3];
			args[0] = errorString;
			args[1] = ReportHelper.helpTitle;
			if (this.cfgMaster.isImportedDataEnabled()) {
				args[2] = ReportHelper.helpImport;
			} else {
				args[2] = ReportHelper.helpLogs;
			}

			errorHtml = utilProperties.format("{0}<br><br><U>{1}</U><br>(1) {2}", args);
	    }

	    return errorHtml;
  	}

    public boolean isEnabled() {
        return true;
    }

	/**
	 * Builds a full error page for license problems. A negative number of days left means the
	 * evaluation or subscription has expired; otherwise the key is reported invalid, with a line
	 * break, serial number and activation key as format arguments.
	 */
	public String getLicenseErrorHtml(cfsCfgMaster settingsE) {
		StringBuffer errorBuffer = new StringBuffer();
		StringBuffer errorSink = new StringBuffer();
		Object[] formatters = { "<BR>", this.cfgMaster.getSerialNumber(), this.cfgMaster.getActivationKey() };
		if (this.cfgMaster.evaluationMode) {
			if (this.cfgMaster.license.daysLeft < 0) {
				errorBuffer.append(utilProperties.getPropValue("propsReportLabels", "evaluationExpired",
					"The 30 Day Evaluation for this product has expired!"));
				errorBuffer.append("<BR>");
		    	errorBuffer.append(this.cfgMaster.license.subscription);
			} else {
				errorBuffer.append(utilProperties.getPropValue("propsReportLabels", "invalidActivationKey",
					"This product has an invalid key.",
					formatters));
			}
		} else {
			if (this.cfgMaster.license.daysLeft < 0) {
				errorBuffer.append(utilProperties.getPropValue("propsReportLabels", "subscriptionExpired",
					"The Subscription for this product has expired!"));
				errorBuffer.append("<BR>");
		    	errorBuffer.append(this.cfgMaster.license.subscription);
			} else {
				errorBuffer.append(utilProperties.getPropValue("propsReportLabels", "invalidActivationKey",
					"This product has an invalid key.",
					formatters));
			}
		}

		// When the page has text, it gets the normal title, request and highlight tables above the
		// error block.
		if (!errorBuffer.toString().equals("")) {
		    errorSink.append(this.getReportTypeTitle(this.reportData.getReportType()));
		    errorSink.append(this.getReportRequestHtml());
            errorSink.append(this.getReportHighlightsHtml());
	    	errorSink.append(ReportHelper.errorBlock(errorBuffer.toString()));
			errorSink.append(ReportHelper.getFooter());
	    }

		return errorSink.toString();
	}


	/**
	 * Minimal error page: the title of the parent report's type, the message and the footer.
	 */
	public StringBuffer getErrorReport(cfsCfgMaster pSettingsE, String errorMessage, ReportSettings parent) {
		StringBuffer result = new StringBuffer();

	    if (logging.getInstance().pdebugReady()) {
			logging.getInstance().pdebug(this.logTag, "getErrorReport",
						   "errorMessage(" + errorMessage + ")");
	    }

		result.append(getReportTypeTitle(parent.getReportType()));
		result.append(ReportHelper.errorBlock(errorMessage));
		result.append(ReportHelper.getFooter());

		return result;
	}

	/**
	 * True exactly when a sample notice was built.
	 */
	public static boolean isEvaluationMode() {
		boolean result = true;
		if (footnoteSample.equals("")) {
			result = false;
		}
		return result;
	}

	public String getSampleNoticeHtml() {
		StringBuffer sb = new StringBuffer();
		// The notice is shown when the TESTING property is not "OFF" or the report itself is a
		// sample.
		if (!utilProperties.getPropValue("TESTING", "sampleOnLabel", "OFF").equals("OFF") ||
		    reportData.isSampleReport()) {
			this.sampleReport = true;
			Object infoArgs[] = { "Info" };
			sb.append(utilProperties.getPropValue("rb", "tableInfoHeader", "ERROR", infoArgs));
			sb.append(utilProperties.getPropValue("rb", "sampleText", "ERROR"));
			sb.append(utilProperties.getPropValue("rb", "tableInfoFooter", "ERROR", infoArgs));
		}
		return sb.toString();
	}

	public String getEvalInfoHtml(boolean isEvaluation) {
		Object infoArgs[] = { null };
		StringBuffer sb = new StringBuffer();
		// Needs both the argument and the configuration flag to be true.
		if (isEvaluation &&
			this.cfgMaster.evaluationMode) {

			infoArgs[0] = "Info";
		 	sb.append(utilProperties.getPropValue("rb", "evalInfoHeader", "ERROR", infoArgs));
			sb.append(this.footnoteEvaluation);
			sb.append(this.footnoteEvaluationNotice);
			sb.append(this.footnoteEvaluationExtra);
			sb.append(utilProperties.getPropValue("rb", "tableInfoFooter", "ERROR", infoArgs));
		}
		return sb.toString();
	}

	private String getEvaluationNoticeHtml(boolean condition) {
		Object infoArgs[] = { null };
		StringBuffer sb = new StringBuffer();
		if (condition) {
			// The notice template gets one argument, the evaluation word from the notice
			// properties.
			infoArgs[0] = utilProperties.getPropValue("propEvaluationNotice", "evaluation", "Evaluation");
	 		sb.append(utilProperties.getPropValue("rb", "evaluationNotice", "{0}", infoArgs));
		}

		return sb.toString();
	}

	private String getEvaluationNoticeForTablesHtml(boolean condition) {
		Object infoArgs2[] = { null, null };
		Object infoArgs[] = { null };
		StringBuffer sb = new StringBuffer();
		if (condition) {
			infoArgs2[0] = this.cfgMaster.product.getProductName();
			// The inner notice gets the product name and the lowercased evaluation word, and is
			// then passed as the one argument of the table notice.
			infoArgs2[1] = utilProperties.getPropValue("propEvaluationNotice", "evaluation", "Evaluation").toLowerCase();
			infoArgs[0] = utilProperties.getPropValue("propEvaluationNotice", "evaluationNotice",
				"Thank you for choosing {0} for {1}.\n", infoArgs2);

	 		sb.append(utilProperties.getPropValue("rb", "evaluationNoticeForTables", "ERROR", infoArgs));
		}

		return sb.toString();
	}

	private String getEvaluationDidYouKnowHtml(boolean condition, boolean condition2) {
		Object infoArgs[] = { null, null, null, null, null };
		Object footerArgs[] = { null };
		StringBuffer sb = new StringBuffer();
		if (condition) {
			footerArgs[0] = "0";
			// The data source label, lowercased with spaces removed, picks the first note. For
			// example, "Import Data" reads key "evaluation.dyk.note.1.importdata".
			String product = StringUtil.stripChars(this.getDataSourceLabel().toLowerCase(), " ");
			infoArgs[0] = utilProperties.getPropValue("propEvaluationNotice", "evaluation.dyk.title", "&nbsp");
			infoArgs[1] = utilProperties.getPropValue("propEvaluationNotice", "evaluation.dyk.note.1." + product, "&nbsp;");
			infoArgs[2] = utilProperties.getPropValue("propEvaluationNotice", "evaluation.dyk.note.2", "&nbsp;");
			infoArgs[3] = utilProperties.getPropValue("propEvaluationNotice", "evaluation.dyk.note.3", "&nbsp;");
			infoArgs[4] = utilProperties.getPropValue("propEvaluationNotice", "evaluation.dyk.footer", "&nbsp", footerArgs);

	 		sb.append(utilProperties.getPropValue("rb", "evaluationDidYouKnow", "ERROR", infoArgs));

		}

		return sb.toString();
	}


	/**
	 * Must run before each table, because the add methods only append. It also zeroes the totals
	 * and empties the row arrays.
	 */
	public void resetReportLists() {
		this.setCurrentHeader("");
		this.totalHits = 0;
		this.totalPercent = 0.0;
		this.abuseCount = 0;
  		this.abuseHits = 0;
  		this.abusePercent = 0.0;
		this.abuseVisits = 0;
		this.elementNames = new Vector();
		this.elementValues = new Vector();
		this.interactiveLinks = new Vector<String>();
		this.elementNumbers = new Vector();
		this.elementTotals = new Vector();
		this.elementPercentValues = new Vector();
		this.elementDoubleValues = new Vector();
		this.elementBytes = new Vector();
		this.elementTotalPercents = new Vector();
		this.elementPercentages = new Vector();
		this.elementColors = new Vector();
		this.elementMarkup = new Vector();
		this.reportTimeMillis = 0L;
		this.reportTimePercent = 0.0;
		this.rowLabels = new String[0];
		this.rowCounts = new int[0];
		this.rowSecondaryCounts = new int[0];
		this.rowPercents = new double[0];
		this.rowKeys = new String[0];
	}

	public void addExternalLink(String domain) {
		String newDomain = domain;
		if (domain.startsWith("ssl://")){
			newDomain = "https://" + domain.substring(6, domain.length());
		}
		this.addName("<a href=\"" + escapeHtml(newDomain) + "\" target=\"_blank\">" + escapeHtml(domain) + "</a>");
	}

	/**
	 * Replaces the five HTML-special characters with entities; for example "a<b" becomes "a&lt;b".
	 * Null is returned as null.
	 */
	static String escapeHtml(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder out = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&#39;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}

	/**
	 * Links a classification row to its classification report, unless the
	 * report already is one; otherwise adds the plain name.
	 */
	public final void addCategoryLink(int categoryIdx, String suppressedCategoryName) {
		int typeIdx;
		// Maps the classification to the report type of that classification, or to -1.
		if (ReportConstants.isAcceptable(categoryIdx)) {
			typeIdx = utilReportTypes.getAcceptableIndex();
		} else if (ReportConstants.isNeutral(categoryIdx)) {
			typeIdx = utilReportTypes.getNeutralIndex();
		} else if (ReportConstants.isUnacceptable(categoryIdx)) {
			typeIdx = utilReportTypes.getUnacceptableIndex();
		} else {
			typeIdx = -1;
		}

		// Only links when a type was found and the current report is not itself a classification
		// report.
		if (typeIdx != -1 && !utilReportTypes.isAcceptableReport(this.reportData.getReportType()) &&
			!utilReportTypes.isNeutralReport(this.reportData.getReportType()) &&
			!utilReportTypes.isUnacceptableReport(this.reportData.getReportType())) {
			Object[] placeHolders2 = { ReportWriter.jobRequestData.reportIdGet(), typeIdx,
						   suppressedCategoryName };
			if (this.reportData.isInteractive()) {
				this.addInteractiveLink(utilProperties.format(this.linkPhpBasicTemplate, placeHolders2));
			} else {
				this.addInteractiveLink(utilProperties.format(this.linkBasicTemplate, placeHolders2));
			}
		} else {
			this.addInteractiveLink(suppressedCategoryName);
		}
	}

	public final void addCategoryDetailLink(int categoryIdx) {
	    // Template slots: report ID, category audit detail type, category name, and displayed
	    // label.
	    Object[] placeHolders = { ReportWriter.jobRequestData.reportIdGet(), utilReportTypes.getCategoryAuditDetailIndex(),
			      this.getCategoryNameById(categoryIdx), this.getCategoryDisplayLabel(categoryIdx) };

	    if (this.reportData.isInteractive()) {
			this.addInteractiveLink(utilProperties.format(this.linkPhpCategoryTemplate, placeHolders));
	    } else {
			this.addInteractiveLink(utilProperties.format(this.linkCategoryTemplate, placeHolders));
	    }
	}

	public final void addSiteLink(String id, String user) {
		int typeIdx = 0;
		// The linked report type depends on the current one: the liability detail, the denied
		// detail, the audit summary, or the user audit detail for all others.
		if (utilReportTypes.isLegalLiabilityReport(this.reportData.getReportType())) {
			typeIdx = utilReportTypes.getLegalLiabilityDetailIndex();
		} else if (utilReportTypes.isDeniedReport(this.reportData.getReportType())) {
			typeIdx = utilReportTypes.getDeniedDetailIndex();
		} else if (utilReportTypes.isAllUserSummaryReport(this.reportData.getReportType())) {
			typeIdx = utilReportTypes.getUserAuditSummaryIndex();
		} else {
			typeIdx = utilReportTypes.getUserAuditDetailIndex();
		}

		// The ID and its display name are escaped before they go into the link.
		Object[] placeHolders2 = { ReportWriter.jobRequestData.reportIdGet(), typeIdx,
			escapeHtml(id), escapeHtml(this.buildDisplayFullName(id, user)) };
		if (this.reportData.isInteractive()) {
			this.addInteractiveLink(utilProperties.format(this.linkPhpUserTemplate, placeHolders2));
		} else {
			this.addInteractiveLink(utilProperties.format(this.linkUserTemplate, placeHolders2));
		}
	}

	public final void addCategoryIdLink(String id, String user, int categoryIdx) {
  		// Same as addSiteLink, but adds the category name so the linked report opens for this
  		// category.
  		Object[] placeHolders2 = { ReportWriter.jobRequestData.reportIdGet(),
	    utilReportTypes.getCategoryAuditDetailIndex(),
	    this.getCategoryNameById(categoryIdx), escapeHtml(id), escapeHtml(this.buildDisplayFullName(id, user)) };

	    if (this.reportData.isInteractive()) {
			this.addInteractiveLink(utilProperties.format(this.linkPhpCategoryUserTemplate, placeHolders2));
	    } else {
  			this.addInteractiveLink(utilProperties.format(this.linkCategoryUserTemplate, placeHolders2));
	  	}
	}

	public final void addName(String value) {
    	this.elementNames.addElement(value);
  	}

  	public final void addNameLink(String id, String user) {
  		// Adds the escaped display name, which is anonymised in anonymous reports.
  		this.elementNames.addElement(escapeHtml(this.buildDisplayFullName(id, user)));
  	}

  	public final void setHourlyElement(String reportType, String value, int l) {
  		// Writes an hour label into slot l. An hour with data, while the timeframe filter is
  		// hidden, gets a link to the site analysis report for activity or the bandwidth report for
  		// volume in interactive reports. Otherwise the plain label is written, unless it is
  		// "ERROR".
  		boolean writeOut = true;
  		if (reportType.equals("Activity")) {
  			if (this.currentGroup.getHourlyVisits(l) <= 0) {
  				writeOut = false;
  			}
  		} else if (this.currentGroup.getHourlyBytes(l) <= 0.0) {
  			writeOut = false;
  		}
  		// A timeframe filter that is not hidden turns off the links.
  		if (! ReportWriter.jobRequestData.timeframeFilterGet().isHidden()) {
  	  		writeOut = false;
  		}
  		if (writeOut) {
  			if (ReportWriter.jobRequestData.interactiveReportGet() &&
	    	     utilReportTypes.isInteractiveableReport(this.reportData.getReportType())) {
		  		Object[] placeHolders2 =
					{ ReportWriter.jobRequestData.reportIdGet(), utilReportTypes.getSiteAnalysisBandwidthIndex(),
		  			  hourlyLabels.hourText + " " + hourlyLabels.ampmText, new Integer(l) };
		 		if (reportType.equals("Activity")) {
		   			placeHolders2[1] = utilReportTypes.getSiteAnalysisIndex();
		 		}
		 		if (this.reportData.isInteractive()) {
		 			this.elementNames.setElementAt(utilProperties.format(this.linkPhpHourTemplate, placeHolders2), l);
		 			return;
		 		}
	 			this.elementNames.setElementAt(utilProperties.format(this.linkHourTemplate, placeHolders2), l);
	 			return;
  			}
  		}
  		if (!value.equals("ERROR")) elementNames.setElementAt(value, l);
  	}

  	public final void addValue(String value) {
  		this.elementValues.addElement(value);
  	}

  	public final void addInteractiveLink(String value) {
  		// Only appends when the report is interactive and its type supports links.
  		if (ReportWriter.jobRequestData.interactiveReportGet() &&
  			utilReportTypes.isInteractiveableReport(this.reportData.getReportType())) {
  			this.interactiveLinks.addElement(value);
  		}
  	}

  	public final void addCount(int value) {
  		this.elementNumbers.addElement(value);
  	}

  	public final void addBucketTotal(int value) {
  		this.elementTotals.addElement(value);
  	}

  	public final void addBucketPercent(int value) {
  		this.elementPercentValues.addElement(value);
  	}

  	public final void addDoubleCount(double value) {
  		this.elementDoubleValues.addElement(value);
	}

  	public final void addCategoryBytes(double value) {
  		this.elementBytes.addElement(value);
	}

  	public final void addPercentValue(double value) {
  		this.elementTotalPercents.addElement(value);
  	}

  	public final void setCount(int value, int index) {
  		this.elementNumbers.setElementAt(value, index);
  	}

  	public final void setBucketTotal(int value, int index) {
  		this.elementTotals.setElementAt(value, index);
  	}

  	public final void setBucketPercent(int value, int index) {
  		this.elementPercentValues.setElementAt(value, index);
  	}

  	public final void setCountRounded(double value, int index) {
  		// Drops the fraction: 2.9 becomes 2 and -2.9 becomes -2.
  		Double d1 = new Double(value);
  		this.elementNumbers.setElementAt(new Integer(d1.intValue()), index);
  	}

  	public final void setDoubleCount(double value, int index) {
  		this.elementDoubleValues.setElementAt(value, index);
  	}

  	public final void setBytes(double value, int index) {
  		this.elementBytes.setElementAt(value, index);
  	}

  	public final void setPercent(double value, int index) {
  		this.elementTotalPercents.setElementAt(value, index);
  	}

  	public final void addRange(int intValue, int value2) {
  		// Adds the first value as a percentage of the second, formatted by
  		// StringUtil.formatPercent.
  		this.elementPercentages.addElement(StringUtil.formatPercent(intValue, value2));
  	}

  	public final void setRange(int intValue, int value2, int index) {
  		this.elementPercentages.setElementAt(StringUtil.formatPercent(intValue, value2), index);
  	}

  	public final void setRangeFromObject(Object value1, double value2, int index) {
  		// The element must be an Integer, or the cast throws a ClassCastException.
  		this.elementPercentages.setElementAt(StringUtil.formatPercent(((Integer)value1).intValue(), value2), index);
  	}

  	public final void setRangeFromDouble(Object value1, double value2, int index) {
  		// The element must be a Double, or the cast throws a ClassCastException.
  		this.elementPercentages.setElementAt(StringUtil.formatPercent(((Double)value1).doubleValue(), value2), index);
  	}

  	public final void addRangeFromObject(Object value1, double value2) {
  		this.elementPercentages.addElement(StringUtil.formatPercent(((Integer)value1).intValue(), value2));
  	}

  	public final void addRangeFromDouble(Object value1, double value2) {
  		this.elementPercentages.addElement(StringUtil.formatPercent(((Double)value1).doubleValue(), value2));
  	}

  	public final void addRangePair(double intValue, double value2) {
  		this.elementPercentages.addElement(StringUtil.formatPercent(intValue, value2));
  	}

  	public final void addRangeDoublePair(double value1, double value2) {
		this.elementPercentages.addElement(StringUtil.formatPercent(value1, value2));
	}

  	public final void addColor(String value) {
    	this.elementColors.addElement(value);
  	}

  	public final void setColor(String value, int index) {
    	this.elementColors.setElementAt(value, index);
  	}

  	public final void addTotalRow(int typeTotal) {
    	// A total row is three markup entries: the value label, the total, and "100" with the
    	// percent sign.
    	this.elementMarkup.addElement(ReportHelper.valueLabel);
    	this.elementMarkup.addElement(new Integer(typeTotal));
    	this.elementMarkup.addElement("100" + ReportHelper.percentSign);
  	}

  	public final void addMixedRow(int typeTotal,
									double valueTotal) {
    	// Four entries. The last is 100 percent when the total is positive, otherwise 0 percent.
    	this.elementMarkup.addElement(ReportHelper.valueLabel);
    	this.elementMarkup.addElement(new Integer(typeTotal));
    	this.elementMarkup.addElement(new Double(valueTotal));
    	if (typeTotal > 0) {
      		this.elementMarkup.addElement("100" + ReportHelper.percentSign);
    	} else {
      		this.elementMarkup.addElement("0" + ReportHelper.percentSign);
    	}
  	}

  	public final void addDoubleRow(double typeTotal) {
    	this.elementMarkup.addElement(ReportHelper.valueLabel);
    	this.elementMarkup.addElement(new Double(typeTotal));
    	this.elementMarkup.addElement("100" + ReportHelper.percentSign);
  	}

  	// only the first header set is kept
  	public final void setCurrentHeader(String value) {
  		// resetReportLists passes an empty string, so once a value is set it is never replaced.
  		if (this.defaultHeader.equals("")){
  			this.defaultHeader = value;
	  	}
  	}

  	public void setCurrentIndex(int value) {
    		this.currentIdIndex = value;
  	}

  	public final String formatCategoryLabel(int index) {
    		// The classification key of the category at this index.
    		return ReportConstants.getClassificationKey(listhackInterface.getInstance().getClassification(index));
  	}

  	public final String getCategoryNameById(int index) {
		return listhackInterface.getInstance().getNameAt(index);
	}

  	public final String getCategoryText(int index){
		return listhackInterface.getInstance().getNameAt(index);
	}

  	public final String formatCategoryLabelFromKey(String key) {
  		// Looks up the index by name and returns its display label with classification.
  		return this.getCategoryDisplayLabel(listhackInterface.getInstance().getIndexByName(key));
  	}

  	public final String getCategoryNameFromKey(String key) {
		return this.getCategoryDisplayLabel(listhackInterface.getInstance().getIndexByName(key));
	}

  	public final String getCurrentHeader() {
  		return this.defaultHeader;
  	}

  	public void clearCurrentIndex() {
    	this.setCurrentIndex(-1);
  	}

  	public long scaleByDays(long original) {
		// Multiplies a per-day value by the days in the report period, for example 10 times 7 days
		// gives 70.
		return LogDateUtil.daysBetween(this.reportData.startMillis, this.reportData.endMillis) * original;
	}

  	public String getCategoryDisplayLabel(int loc) {
    	StringBuffer buffer = new StringBuffer();
		buffer.append(this.getCategoryText(loc));
		// With categories, the name gets the classification label in brackets, or the key if the
		// label is empty. The brackets are left out when both are empty.
		if (this.cfgMaster.product.hasCategories()) {
		    String suffix = ReportConstants.getClassificationLabel(formatCategoryLabel(loc));
		    if (suffix.equals("")) {
 				suffix = formatCategoryLabel(loc);
            }
		    if (!suffix.equals("")) {
        		buffer.append(" (").append(suffix).append(")");
        	}
		}
    	return buffer.toString();
  	}

  	public void logCurrentLists(String mn) {

    	if (logging.getInstance().pminReady()) {
		   logging.getInstance().pmin(this.logTag, mn, "Names->" + this.elementNames.toString());
		}

    	if (logging.getInstance().pminReady()) {
		   logging.getInstance().pmin(this.logTag, mn, "Numbers->" + this.elementNumbers.toString());
		}

    	if (logging.getInstance().pminReady()) {
		   logging.getInstance().pmin(this.logTag, mn, "NumbersDouble->" + this.elementDoubleValues.toString());
		}

    	if (logging.getInstance().pminReady()) {
		   logging.getInstance().pmin(this.logTag, mn, "Percentage->" + this.elementPercentages.toString());
		}

    	if (logging.getInstance().pminReady()) {
		   logging.getInstance().pmin(this.logTag, mn, "Color->" + this.elementColors.toString());
		}

	}

  	/**
  	* Sorts the row arrays together by the given sort type.
  	*/
  	public void sortRows(int reportType) {
		// Wraps each row in a SortableData. Its compareTo decides the order for the given type.
		Vector sortableData = new Vector(this.rowCounts.length);

		for (int i = 0; i < this.rowCounts.length; i++) {
			sortableData.addElement(
				new SortableData(
					this.rowLabels[i],
					this.rowCounts[i],
					this.rowSecondaryCounts[i],
					this.rowPercents[i],
					this.rowKeys[i],
					reportType));
    	}
    	Collections.sort(sortableData);
        // New arrays of the same length receive the sorted rows. The second count is read back
        // from the rank field of each wrapper.
        this.rowLabels = new String[this.rowCounts.length];
        this.rowCounts = new int[this.rowCounts.length];
        this.rowSecondaryCounts= new int[this.rowCounts.length];
        this.rowPercents= new double[this.rowCounts.length];
        this.rowKeys = new String[this.rowCounts.length];
        SortableData data = null;
        for (int i = 0; i < this.rowCounts.length; i++) {
  			data = (SortableData)sortableData.get(i);
			this.rowLabels[i] = data.name;
			this.rowCounts[i] = data.intValue;
			this.rowSecondaryCounts[i] = data.rank;
			this.rowPercents[i] = data.doubleValue;
			this.rowKeys[i] = data.label;
		}
	}

	// sort type: 1 visits, 3 abuse visits, 4 hits, otherwise bytes
	public void sortGroupDataObjects(int index) {
		// Times the sort for the log line.
		Stopwatch sw = new Stopwatch();
		Vector sortableData = new Vector(this.sortedIds.length);
		for (int i = 0; i < this.sortedIds.length; i++){
			// The value each wrapper sorts by depends on the index: total visits, abuse visits,
			// total hits, or bytes for any other index.
			if (index == 1){
				sortableData.addElement(new SortableData(this.sortedIds[i].getTotalVisits(), this.sortedIds[i].getName(), this.sortedIds[i], index));
			} else if (index == 3){
				sortableData.addElement(new SortableData(this.sortedIds[i].getAbuseVisits(), this.sortedIds[i].getName(), this.sortedIds[i], index));
			} else if (index == 4){
				sortableData.addElement(new SortableData(this.sortedIds[i].getTotalHits(), this.sortedIds[i].getName(), this.sortedIds[i], index));
			} else {
				sortableData.addElement(new SortableData(this.sortedIds[i].getTotalBytes(), this.sortedIds[i].getName(), this.sortedIds[i], index));
			}
    	}
    	Collections.sort(sortableData);
        this.sortedIds = new GroupDataObject[sortableData.size()];
        SortableData data = null;
        for (int i=0; i < sortableData.size(); i++) {
  			data = (SortableData)sortableData.get(i);
			this.sortedIds[i] = (GroupDataObject)data.value;
		}

		if (logging.getInstance().pminReady()) {
			logging.getInstance().pmin(this.logTag, "sortDataObject",
				"Sorted " + sortableData.size() + " number of elements in " + sw.getElapsed());
		}
	}

	public StringBuffer getMissingIdsNotice(int idCount) {

		// Builds the notice for IDs left out of the report, and writes their list to a file in the
		// database path.
		StringBuffer missingIdLabel = new StringBuffer();
	    if (this.reportData.skippedIds.size() > 0) {
	      if (logging.getInstance().pminReady()) {
	  		logging.getInstance().pmin(this.logTag, "missingIdsNotification",
			  this.groupName + " has " + this.reportData.skippedIds.size() + " IDs not in this report.");
	      }
	      String key = "";
		  Object[] value = { new Integer(this.cfgMaster.getLicenseCount()), "NOT USED", this.reportData.skippedIds.size() };
		  // The license limit is checked before the memory limit. One pending name gives the
		  // "reached" text, several give the "may have been reached" text.
		  if (idCount >= this.cfgMaster.getLicenseCount()) {
	          value[0] = new Integer(this.cfgMaster.getLicenseCount());
	          if (this.reportData.pendingNames.size() == 1) {
				key = "limitReached.license";
	          } else {
	            key = "limitMayHaveBeenReached.license";
	          }
	      } else if (idCount >= this.cfgMaster.getMemoryIdLimit()) {
	         value[0] = new Integer(this.cfgMaster.getMemoryIdLimit());
	          if (this.reportData.pendingNames.size() == 1) {
				key = "limitReached.memory";
	          } else {
	            key = "limitMayHaveBeenReached.memory";
	          }
	      }

	      // no count for very large lists
	      if (this.reportData.skippedIds.size() >= 10000) {
	        value[2] = "";
	      }
	  	  // the count is only shown for the enterprise group
	  	  if (!this.groupKey.equals(TextUtil.getEnterpriseGroupIdText())) {
	         value[2] = "";
	  	  }

		  missingIdLabel.append(utilProperties.getPropValue("propsReportLabels", key, "Either a license or memory limit may have been realized for this report.", value));

    	  this.cfgMaster.files.writeFile(
	        	utilProductPaths.createDbPath("idnir.txt"),
         		ReportHelper.buildSection("IDs Not In Report", this.reportData.skippedIds),
             	true);
	    }

		return missingIdLabel;
	}

	public StringBuffer getUrlsCapNotice() {

		// Shown only when the report went over its limits. The label is formatted into value[0]
		// first, then wrapped by the "rb" template.
		StringBuffer urlCapLabel = new StringBuffer();

		if (!this.reportData.withinLimits) {
			Object[] value = { NumberUtil.toStringOr("Unknown", this.cfgMaster.getMaxUrls()),
			                   NumberUtil.toStringOr("Unknown", this.reportData.logfileCount) };
			value[0] = utilProperties.getPropValue("propsReportLabels", "urlsCapReached",
				"This report may not have all URLs because the physical memory limit was reached at \"{0}\" URLs.", value);
			urlCapLabel.append(utilProperties.getPropValue("rb", "urlsCapReached", "<li><font color=red>{0}</font>\n", value));
		}

		return urlCapLabel;
	}

	public StringBuffer getTopWebSitesCapNotice(String extra) {

		// Same as getUrlsCapNotice, for unique sites, with the extra text placed first.
		StringBuffer topWebSitesCapLabel = new StringBuffer();

		if (!this.reportData.withinLimits) {
			Object value[] = { NumberUtil.toStringOr("Unknown", this.cfgMaster.getMaxUniqueSites()), "" };
	  		value[0] = utilProperties.getPropValue("propsReportLabels", "topWebSitesCapReached",
	  			"This report may not have all unique Web sites because the physical memory limit was reached at \"{0}\" unique Web sites.",
				value);
	  		topWebSitesCapLabel.append(extra);
			topWebSitesCapLabel.append(utilProperties.getPropValue("rb", "topWebSitesCapReached", "<font color=red>{0}</font>\n", value));
		}

		return topWebSitesCapLabel;
	}

	/**
	 * True while fewer than ctr rows are shown, and in abuse mode only when raw is above extra.
	 * For example, count 3 of 10 with 40 above 35 passes, while 40 above 40 does not.
	 */
	public boolean shouldAddRow(int count, int ctr, int raw, long extra, boolean abuse) {

    	boolean retValue = false;

    	if (count < ctr) {

			if (!abuse) {

				retValue = true;
			} else if (raw > extra) {

				retValue = true;
			}
	    }

    	return retValue;
  	}

	public GroupDataObject getGroupDataObject(String groupId, String userId) {

		GroupDataObject groupDataObject = null;
		if (logging.getInstance().pminReady()) {
			logging.getInstance().pmin(this.logTag, "getGroupDataObject",
				"group(" + groupId + "), user(" + userId + "), currentCategory (" + this.categoryKey + ")");
		}

		// The enterprise group uses the overall statistics.
		if (groupId.equals(TextUtil.getEnterpriseGroupIdText())) {
			groupDataObject = this.reportData.processor.getOverallStats();
		} else if (userId.equals(ReportConstants.getAllLabel())) {
			int catId = listhackInterface.getInstance().getIndexByName(this.categoryKey);
			if (logging.getInstance().pminReady()) {
				logging.getInstance().pmin(this.logTag, "getGroupDataObject",
					"catIndex(" + catId + ")");
			}
			String gdoKey = "";
			// Category audit reports key group statistics by the group ID followed by the category
			// index, so group "5" with category 12 gives "512".
			if (utilReportTypes.isCategoryAuditReport(this.reportData.getReportType())) {
				gdoKey = groupId + catId;
			} else {
				gdoKey = groupId;
			}
			groupDataObject = this.reportData.processor.getGroupStats(gdoKey);
		} else if (!TextUtil.isWildcardPattern(userId)) {
			if (this.reportData.processor.hasIdStats(userId)) {
				groupDataObject = this.reportData.processor.getIdStats(userId);
			}
		} else {
			// A wildcard ID pattern is looked up in the group statistics under the pattern itself,
			// with the category index appended in category audits.
			int catId = listhackInterface.getInstance().getIndexByName(this.categoryKey);
			if (logging.getInstance().pminReady()) {
				logging.getInstance().pmin(this.logTag, "getGroupDataObject",
					"catIndex(" + catId + ")");
			}
			String gdoKey = "";
			if (utilReportTypes.isCategoryAuditReport(this.reportData.getReportType())) {
				gdoKey = userId + catId;
			} else {
				gdoKey = userId;
			}
			groupDataObject = this.reportData.processor.getGroupStats(gdoKey);
		}
		if (groupDataObject != null) {
			if (logging.getInstance().pminReady()) {
				logging.getInstance().pmin(this.logTag, "getGroupDataObject",
					groupId + "," + userId + ":found:" + groupDataObject.toString());
			}
		} else {
			if (logging.getInstance().pminReady()) {
				logging.getInstance().pmin(this.logTag, "getGroupDataObject",
					groupId + "," + userId + ":no group object found from size(" + this.reportData.processor.getGroupCount() + ")");
			}
			if (logging.getInstance().pminReady()) {
				logging.getInstance().pmin(this.logTag, "getGroupDataObject",
					"RC: GROUP STATS(" + this.reportData.processor.getGroupStatsTable() + ")");
			}
		}

		return groupDataObject;
	}

	public ReportDataMap getIdDataObjects(String groupId, String userId) {
		String mn = "getIdDataObjects";
		ReportDataMap gdoM = new ReportDataMap();

		if (logging.getInstance().pminReady()) {
			logging.getInstance().pmin(this.logTag, mn,
				"Group(" + groupId + "), ID(" + userId + ")");
		}

		// The enterprise group returns the whole ID statistics table.
		if (groupId.equals(TextUtil.getEnterpriseGroupIdText())) {

			gdoM = this.reportData.processor.getIdStatsTable();
		} else if (this.currentIdIndex == -1 || hasCategoryData(this.currentIdIndex)) {
			if (userId.equals(ReportConstants.getAllLabel())) {

				long groupLong = NumberUtil.parseLongOrDefault(-1L, groupId);

				for (ReportRequest context : (ArrayList<ReportRequest>)TextUtil.getChildEntries(groupLong)) {

					String userName = context.getName();

					// Wildcard child entries are expanded by calling this method again with the
					// pattern.
					if (TextUtil.isWildcardPattern(userName)) {
						gdoM.putAll(this.getIdDataObjects(groupId, userName));
						continue;
					}

				    if (this.reportData.processor.hasIdStats(userName)) {
				    	gdoM.put(userName, this.reportData.processor.getIdStats(userName));
				    }
				}

				// Special case for adding Ungrouped Ids back in when using the "All IDs" option
				if (groupLong == TextUtil.getUngroupedGroupId()) {
					Iterator giter = this.reportData.processor.getIdValueIterator();
					GroupDataObject gdo = null;
					while (giter.hasNext()) {
						gdo = (GroupDataObject)giter.next();
						if (gdo.getGroupKey().equals("-1")) {
							if (logging.getInstance().pmedReady()) {
								logging.getInstance().pmed(this.logTag, "getIdDataObjects",
									"Added(" + gdo.getId() + "), because of non-existence");
							}
							gdoM.put(gdo.getId(), gdo);
						}
					}
				}
			} else if (TextUtil.isWildcardPattern(userId)) {
				// Collects every ID key matching the pattern.
				for (String key : (ArrayList<String>)TextUtil.filterMatchingKeys(userId,
				    	   this.reportData.processor.getIdKeyIterator())) {
		    		gdoM.put(key, this.reportData.processor.getIdStats(key));
				}
			} else if (this.reportData.processor.hasIdStats(userId)) {

			    gdoM.put(userId, this.reportData.processor.getIdStats(userId));

			}
		}
		if (gdoM.size() > 0) {
    			if (logging.getInstance().pminReady()) {
      				logging.getInstance().pmin(this.logTag, mn,
      					groupId + "," + userId + ":" + gdoM.size() +
      					" of " + this.reportData.processor.getIdCount());
   			}

  			int categoryCounts = 0;
  			int supplementalCounts = 0;
  			int hours = 0;
  			GroupDataObject gdObject = null;

  			// These averages are taken over every ID the processor knows, not only the selected
  			// ones, and use integer division.
  			for (Iterator iter = this.reportData.processor.getIdValueIterator(); iter.hasNext();) {

  				gdObject = (GroupDataObject)iter.next();
  				categoryCounts += gdObject.getCategoryCount();
  				supplementalCounts += gdObject.getSupplementalCount();
  				hours += gdObject.getHourlyCount();
  			}

			if (logging.getInstance().pmedReady()) {
  				logging.getInstance().pmed(this.logTag, mn,
  			    	"CRH:STATS:average number of categories(" + categoryCounts/this.reportData.processor.getIdCount() + ")");
			}

			if (logging.getInstance().pmedReady()) {
  				logging.getInstance().pmed(this.logTag, mn,
  			    	"CRH:STATS:average number of supplemental categories(" + supplementalCounts/this.reportData.processor.getIdCount() + ")");
  			}

			if (logging.getInstance().pmedReady()) {
  				logging.getInstance().pmed(this.logTag, mn,
  			    	"CRH:STATS:average number of hours(" + hours/this.reportData.processor.getIdCount() + ")");
  			}

	    } else {
	      if (logging.getInstance().perrReady()) {
  			logging.getInstance().perr(this.logTag, mn,
  				groupId + "," + userId + ":nothing found...");
			}
	    }

	    return gdoM;
	}

	public policyDataDisplayCategories getDisplayCategoriesPolicy(ReportRequest rc) {
		// Without a request, the "Default" policy ID is used. A lookup that returns null falls
		// back to the policy found under "Default".
		String policyUid = "Default";
		if (rc != null) {
			policyUid = rc.getDisplayCategoriesUid();
		}
		if (logging.getInstance().pmedReady()) {
			logging.getInstance().pmed(this.logTag, "getDisplayCategoriesPolicy",
				"Display Categories PolicyUid(" + policyUid + ")");
		}

		policyDataDisplayCategories policy = (policyDataDisplayCategories)PolicyStore.getInstance().getPolicy("DISPLAY_CATEGORIES", policyUid);
		if (policy == null) {
			if (logging.getInstance().pminReady()) {
				logging.getInstance().pmin(this.logTag, "getDisplayCategoriesPolicy",
					"WARNING:Policy not found, using DEFAULT");
			}
			policy = (policyDataDisplayCategories)PolicyStore.getInstance().findPolicy("Default", "DISPLAY_CATEGORIES");
		}

		return policy;
	}

	public policyDataThreshold getThresholdPolicy(ReportRequest rc) {
		String policyUid = "Default";
		if (rc != null) {
			policyUid = rc.getThresholdUid();
		}
		if (logging.getInstance().pmedReady()) {
			logging.getInstance().pmed(this.logTag, "getThresholdPolicy",
				"Threshold PolicyUid(" + policyUid + ")");
		}

		policyDataThreshold policy = (policyDataThreshold)PolicyStore.getInstance().getPolicy("THRESHOLD", policyUid);

		if (policy == null) {
			if (logging.getInstance().pminReady()) {
			logging.getInstance().pmin(this.logTag, "getThresholdPolicy",
				"WARNING:Policy not found, using DEFAULT");
			}
			policy = (policyDataThreshold)PolicyStore.getInstance().findPolicy("Default", "THRESHOLD");
		}

		return policy;
	}

	public policyDataMaxIds getMaxIdsPolicy(ReportRequest rc) {
		String policyUid = "Default";
		if (rc != null) {
			policyUid = rc.getMaxIdsUid();
		}
		if (logging.getInstance().pmedReady()) {
			logging.getInstance().pmed(this.logTag, "getMaxIdsPolicy",
				"Max IDs PolicyUid(" + policyUid + ")");
		}

		policyDataMaxIds policy = (policyDataMaxIds)PolicyStore.getInstance().getPolicy("MAX_IDS", policyUid);

		if (policy == null) {
			if (logging.getInstance().pminReady()) {
			logging.getInstance().pmin(this.logTag, "getMaxIdsPolicy",
				"WARNING:Policy not found, using DEFAULT");
			}
			policy = (policyDataMaxIds)PolicyStore.getInstance().findPolicy("Default", "MAX_IDS");
		}

		return policy;
	}

	public void loadPolicies(ReportRequest rc) {
		// Stores the three policies in static fields, which every later table reads.
		this.displayCategoriesPolicy = getDisplayCategoriesPolicy(rc);
		this.thresholdPolicy = getThresholdPolicy(rc);
		this.maxIdsPolicy = getMaxIdsPolicy(rc);
	}

	public String getIdLabel(String idKey) {
  		String label = idKey;

		// The "all" key shows the all-IDs label, and any other key shows its display name.
		if (idKey.equals(ReportConstants.getAllLabel())) {
			label = utilProperties.getPropValue("propsReportLabels", "allIds", "ERROR_allids");
		} else {
			label = this.buildDisplayFullName(idKey, idKey);
		}

  		return label;
	  }

	public String getGroupLabel(String groupKey) {
  		String label = groupKey;

		// Only the enterprise group name is replaced by a label.
		if (groupKey.equals(TextUtil.getEnterpriseGroupName())) {
			label = utilProperties.getPropValue("propsReportLabels", "enterprise", "ERROR_enterprise");
		}

		return label;
  	}

	public static String getIdTypeLabel(int idType) {
	    String value = ReportConstants.idTypeNames[0];

  		// Unknown ID types fall back to the login-names label.
  		if (cfgMaster.isLoginNameType(idType)) {
		   value = utilProperties.getPropValue("propPulldowns", "idType.loginNames", "ERROR_idType.loginNames");
	    } else if (cfgMaster.isIpAddressType(idType)) {
		   value = utilProperties.getPropValue("propPulldowns", "idType.ipAddresses", "ERROR_idType.ipAddresses");
	    } else if (cfgMaster.isLoginAndIpType(idType)) {
		   value = utilProperties.getPropValue("propPulldowns", "idType.loginandip", "ERROR_idType.loginandip");
	    } else {
		   value = utilProperties.getPropValue("propPulldowns", "idType.loginNames", "ERROR_idType.loginNames");
	    }

	    return value;
	}

	public static String getThresholdingLabel(String thresholding) {

		String label = thresholding;
		// Any text other than the yes or no label shows the enabled label.
		if (thresholding.equals(ReportConstants.yesLabel())) {
			label = utilProperties.getPropValue("propPulldowns", "thresholding.enable", "ERROR_thresholding.enable");
		} else if (thresholding.equals(ReportConstants.noLabel())) {
			label = utilProperties.getPropValue("propPulldowns", "thresholding.disable", "ERROR_thresholding.disable");
		} else {
			label = utilProperties.getPropValue("propPulldowns", "thresholding.enable", "ERROR_thresholding.enable");
		}

		return label;	}

	public static String formatOwnerName(String name, String company) {
		// Both values must be non-null. Each placeholder value is replaced by its label, such as
		// the name prompt with a real company.
		String value = name + " / " + company;
		if (name.equals(ReportHelper.placeholderName) & company.equals(ReportHelper.placeholderCompany)) {
	 		value = utilProperties.getPropValue("propsReportLabels", "yourNameGoesHere", "ERROR_yourNameGoesHere") +
		   " / " +
		  	utilProperties.getPropValue("propsReportLabels",
		  	"yourCompanyNameGoesHere",
		  	"ERROR_yourCompanyNameGoesHere");
		} else if (name.equals(ReportHelper.placeholderName) & !company.equals(ReportHelper.placeholderCompany)) {
			value = utilProperties.getPropValue("propsReportLabels", "yourNameGoesHere", "ERROR_yourNameGoesHere") + " / " + company;
		} else if (!name.equals(ReportHelper.placeholderName) & company.equals(ReportHelper.placeholderCompany)) {
			value = name + " / " + utilProperties.getPropValue("propsReportLabels",
		  	"yourCompanyNameGoesHere",
		  	"ERROR_yourCompanyNameGoesHere");
		}

		return value;
	}

	public boolean hasCategoryData(int catId) {
    	return reportData.processor.hasCategoryIndex(catId);
    }

	public void clearSet(Set<String> keys) {
	}

	public boolean deleteTempFile(String filepath) {
		// Only logs the path and returns true. The file is left in place.
		if (logging.getInstance().perrReady()) {
			logging.getInstance().perr(this.logTag, "deleteTempFile", "JUST A STUB:NOT DELETED(" +
				FileUtil.getDisplayPath(filepath) + ")");

		}

		return true;

    }

	public boolean alwaysTrue() {
		return true;
	}

	public boolean updateSummaryTable(
            ReportDataMap rbMap,
            int maxCount,
            int categoryId,
            String domainName,
            int hitsTotal) {
		String noWww = StringUtil.normalizeUrl(domainName);
		String withWww = StringUtil.normalizeUrl(domainName);
		String prefix = "";

		// A known scheme, or any "://" found within the first six characters, is kept as a prefix
		// of both keys.
		if (domainName.startsWith("http://")) {
			prefix = "http://";
		} else if (domainName.startsWith("https://")) {
			prefix = "https://";
		} else if (domainName.startsWith("ssl://")) {
			prefix = "ssl://";
		} else if (domainName.startsWith("ftp://")) {
			prefix = "ftp://";
		} else {
			int protocolIndex = domainName.indexOf("://");
			if (protocolIndex > -1 && protocolIndex < 6) {
				prefix = domainName.substring(0,protocolIndex + 3);
			}
		}
		boolean isWww = false;
		if(domainName.startsWith(prefix + "www.")){
			withWww = "www." + withWww;
			isWww = true;
		}
		String key1 = prefix + noWww;
		String key2 = prefix + withWww;
		if (!withWww.startsWith("www.")){
			key2 = prefix + "www." + withWww;
		}
		boolean retValue = true;
		Vector existingEntry1 = (Vector)rbMap.get(key1);
		Vector existingEntry2 = (Vector)rbMap.get(key2);
		// A new host needs both keys to be absent and the map to be below maxCount.
		if (existingEntry1 == null && existingEntry2 == null){
			if (rbMap.size() >= maxCount){
				retValue = false;
				if (logging.getInstance().perrReady()){
					logging.getInstance().perr(this.logTag, "updateSummaryTable",
						"WARNING:summary table is maxed.");
				}
			}else{
				Vector newEntry = new Vector();
				newEntry.addElement(new Integer(categoryId));
				newEntry.addElement(new Integer(hitsTotal));
				if (isWww){
					rbMap.put(key2, newEntry);
				}else{
					rbMap.put(key1, newEntry);
				}
			}
		}else{
			if (existingEntry1 != null){
				existingEntry2 = existingEntry1;
				key2 = key1;
			}
			Integer value = (Integer)existingEntry2.elementAt(1);
			if (value == null){
				value = new Integer(0);
			}
			// A null count is treated as zero before hitsTotal is added.
			existingEntry2.setElementAt(new Integer(value.intValue() + hitsTotal), 1);
			rbMap.put(key2, existingEntry2);
		}

		return retValue;
	}

	public String getTopUsersVisitsHtml() {
		StringBuffer sb = new StringBuffer();
		this.reportSession.jobMonitor.updateElapsedTime();
		this.reportSession.jobMonitor.formatMessage(20, new Object[0]);
  		this.reportSession.jobMonitor.setProgressPercent(this.reportSession.jobMonitor.getProgressPercent() + 3);

		// only shown for abuse reports when the option is turned on
		if (this.reportData.isAbuse()) {
			String displaySetting = ConfigStore.getInstance().getValue("TOP_USERS_VISITS", "");

			if (displaySetting != null && displaySetting.toLowerCase().equals("true") && this.collectTopIds(1, false)) {
	    		ReportHelper.setCollecting(false);
	    		sb.append(ReportHelper.buildSummaryTable(false, this.cfgMaster.product.hasCategories(), "rbHighLevel",
	    		       ReportHelper.defaultColor, ReportHelper.defaultColor, true,
	                   false, false, true, true,
	     	       "Top Users or Workstations Visits Only", 6, this.elementNames, this.elementNumbers, this.elementTotals,
	     	       this.elementPercentValues, this.elementDoubleValues, this.elementBytes, this.elementTotalPercents,
	     	       this.cfgMaster.getDisplayUnits(), this.elementPercentages, this.elementColors, this.elementMarkup,
	     	       true, 99999, this.footnote, ReportHelper.footerKeyC));
	  	   		ReportHelper.setCollecting(false);
		    }
		}
		return sb.toString();
	}

	/**
	 * Three lines, each "label(value)": serial number, subscription and category list name.
	 */
	public static StringBuffer getLicenseInfoText() {
		StringBuffer headerSink = new StringBuffer();
	    headerSink.append("Serial Number");
	    headerSink.append("(");
	    headerSink.append(cfgMaster.getSerialNumber());
	    headerSink.append(")");
	    headerSink.append("\n");

	    headerSink.append("Subscription");
	    headerSink.append("(");
	    headerSink.append(cfgMaster.license.subscription);
	    headerSink.append(")");
	    headerSink.append("\n");

	    headerSink.append("Category List Used");
	    headerSink.append("(");
	    headerSink.append(listhackInterface.getInstance().getListName());
	    headerSink.append(")");
	    headerSink.append("\n");
		return headerSink;
	}

	public StringBuffer getLegalLiabilityTotals() {

        int visits = 0;
        int requests = 0;
        int index = 0;
        CategoryData pData = null;
        StringBuffer returnValue = new StringBuffer();

		// Adds up the visits and hits of every legal-liability category of the group. A group
		// without hits gives "0 / 0".
		this.currentGroup = this.currentGroupData;

		if (this.currentGroup.hasTotalHits()) {
            for (Iterator it = this.currentGroup.getCategoryEntries().iterator(); it.hasNext();) {
            	Map.Entry me = (Map.Entry)it.next();
                index = ((Integer)me.getKey()).intValue();
                pData = (CategoryData)me.getValue();
                if (listhackInterface.getInstance().isLegalLiability(index)) {
                    visits += pData.getVisits();
                    requests += pData.getHits();
                }
            }
        }

		returnValue.append(StringUtil.formatCount(visits, Locale.getDefault()));
		returnValue.append(" / ");
		returnValue.append(StringUtil.formatCount(requests, Locale.getDefault()));
		return returnValue;
	}

	public StringBuffer getProgramDownloadTotals() {

    	double downloadBytes = 0;
    	int downloadCount = 0;
    	// Reads the download category's supplemental hits and bytes, or zeros when the group has
    	// no hits.
    	int downloadRow = listhackInterface.getInstance().getDownloadsIndex();
    	StringBuffer returnValue = new StringBuffer();

		this.currentGroup = this.currentGroupData;

		if (this.currentGroup.hasTotalHits()) {

			downloadCount += this.currentGroup.getSupplementalHits(downloadRow);
			downloadBytes += this.currentGroup.getSupplementalBytes(downloadRow);

	    }

		returnValue.append(StringUtil.formatCount(downloadCount, Locale.getDefault()));
		returnValue.append(" / ");
		returnValue.append(StringUtil.formatCount(downloadBytes, Locale.getDefault()));
		return returnValue;
	}

	public String getDataSourceLabel() {
  		StringBuffer dataSourceLabel = new StringBuffer();

		// "Import Data" or "Logs". getEvaluationDidYouKnowHtml turns this into a property key.
		if (this.cfgMaster.isImportedDataEnabled()) {
		    dataSourceLabel.append("Import Data");
		} else {
			dataSourceLabel.append("Logs");
		}
  		return dataSourceLabel.toString();
	}

	public String getName() {
		return this.logTag;
	}

	/**
	 * The HTML page of the report for one recipient: the keys select the group, ID and category
	 * of the data, rc gives the recipient's policies. Subclasses override it with their own page.
	 */
	public String buildReportText(ReportWriter session, String group, String id, String category, ReportRequest rc) {
		StringBuffer sb = new StringBuffer();
		// Sets the selection state before anything else, because every later step reads these
		// static fields.
		this.reportSession = session;
		this.groupKey = group;
		this.groupName = TextUtil.getGroupNameForKey(group);
		this.idKey = id;
		this.categoryKey = category;
		// Index -1 makes getIdDataObjects skip its category-data check.
		this.clearCurrentIndex();
		this.loadPolicies(rc);
		// The group object and ID map come after the policies and keys they depend on.
		this.currentGroupData = this.getGroupDataObject(group, id);
		this.idDataMap = this.getIdDataObjects(group, id);
		this.reportData.recordsWritten = LogDateUtil.nowMillis();
		// The elapsed time is set before the buffers are built, so the highlights table can show
		// it.
		this.reportData.elapsedTime = LogDateUtil.formatDuration(this.reportData.recordsRead, this.reportData.recordsWritten);
		boolean hasData = this.buildReportBuffers();
		// The header and request table appear whether or not there is data. The remaining sections
		// are only added when there is.
		sb.append(this.headerText).append(this.getReportRequestHtml());
		if (hasData) {
			sb.append(this.getTableOfContents()).append(this.getReportHighlightsHtml()).append(this.filterText);
			sb.append(this.requestText).append(this.warningText).append(this.hitsText).append(this.ungroupedText);
			sb.append(this.optionsText).append(this.footerText);
		} else {
			sb.append(this.noDataText);
		}
		sb.append(this.footnoteText);
		// Stores the ID count so the mail subject can show it after the page is built.
		this.licenseInfo = new IdCount(this.reportData.processor.getIdCount());
		return sb.toString();
	}

	/** The title of the mail subject: the group's label. */
	public String getTitle(String key) {
		// The group label is the default when the property key is missing.
		return utilProperties.getPropValue("propsReportLabels", key, this.getGroupLabel(this.groupName));
	}

	/** The label of the mail subject: the ID's label. */
	public String getLabel(String key) {
		return utilProperties.getPropValue("propsReportLabels", key, this.getIdLabel(this.idKey));
	}

	public boolean isCurrentIndex(int value) {
		// True when the current index equals the value; -1 means none is set.
		return this.currentIdIndex == value;
	}

	public String buildExtraSection() {
		return "";
	}

	public String getEmptyText() {
		return "";
	}

	public String getSubtitle() {
		return "";
	}

	public String getForIdValue() {
		return "";
	}

	public String getSupplementalTypeHtml() {
		return "";
	}

	public String userBandwidthSection() {
		return "";
	}

	/** The number of IDs the last report counted, shown in the mail subject. */
	public static class IdCount {
		/**
		 * Set once by the constructor and shown as a decimal string by getText.
		 */
		private final int count;

		public IdCount(int count) {
			this.count = count;
		}

		public String getText() {
			return String.valueOf(this.count);
		}
	}
}
