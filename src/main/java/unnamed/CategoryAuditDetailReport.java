/*
 * Narrows the inherited audit detail report to a single category. The category key is resolved
 * through the list interface into the static ReportBuilder.currentIdIndex, and getGroupDataObject
 * then merges only that category from every id into a new group object. Audit output is collected
 * in a buffer that puts a rule between entries and adds readable labels for them. The contents
 * list shows the pending groups in sorted order, then the default section.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;

import wc.cf.server.cfsCfgMaster;
import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;
import wc.utils.utilProperties;

/** Audit Detail Report Handler.
*/
public class CategoryAuditDetailReport extends UserAuditDetailReport2 {
	private static String reportKey = "rbCategoryAuditDetail";


	/** Constructor.
	*/
	public CategoryAuditDetailReport(ReportSettings inSettings,
										cfsCfgMaster inMaster) {
		super(inSettings,inMaster);
	}

	/** Reset the internal buffer.
	*/
	@Override
	public void resetBuffer(){
		// Setting resetPending makes the next onUrlAdded skip its separator, so the first entry
		// after a reset is not preceded by a rule.
		this.resetPending = true;
		this.buffer = new StringBuffer();
	}

	/** When Url added notice, callback.
	*/
	@Override
	public void onUrlAdded(String inEntry){
		if (this.resetPending) {
			this.resetPending = false;
		} else {
			// add spacer
			this.buffer.append("<HR COLOR=navy SIZE=1px>");
		}

		String newEntry = TextUtil.getEntryLabel(inEntry);
		// The label is added only when it differs from the raw entry. Otherwise only the
		// separator, if any, is written.
		if (! newEntry.equals(inEntry)){
			// combine results
			this.buffer.append(newEntry);
			this.buffer.append("<BR>");
		}
	}

	/** Keeps the audit file; nothing is deleted. */
	@Override
	public boolean deleteTempFile(String inAuditFile){
		// Returns true without removing the file, so callers see the step as done.
		if (logging.getInstance().pminReady())
			logging.getInstance().pmin(reportKey,
										"deleteTempFile",
										"DO NOT DELETE YET(" +
										FileUtil.getDisplayPath(inAuditFile) + ")");
		return true;
	}

	/** For whom is the report generated?
	*/
	@Override
	public String getForIdLabel(){
		return utilProperties.getPropValue("propsReportLabels","forCategory","For Category");
	}

	/** Path to report to view.
	*/
	@Override
	public String getReportIdPath(){
		return getCategoryNameFromKey(categoryKey);
	}

	/** Is this the selected category?
	*/
	@Override
	public boolean isCurrentIndex(int inCatId) {
		boolean aflag = false;
		// The comparison is against the static index set by setCurrentIndex.
		if (inCatId == ReportBuilder.currentIdIndex)
			aflag = true;
		return aflag;
	}

	/** Set the selected item index.
	*/
	@Override
	public void clearCurrentIndex(){
		// This sets the index to the category's list position rather than clearing it.
		this.setCurrentIndex(listhackInterface.getInstance().getIndexByName(categoryKey));
	}

	/** Set the selected item index from the entry key.
	*/
	@Override
	public void setCurrentIndex(int inCatId){
		// The index always comes from categoryKey, whatever inCatId is.
		ReportBuilder.currentIdIndex = listhackInterface.getInstance().getIndexByName(categoryKey);
	}

	@Override
	public String getSubtitle() {
		return "";
	}
	@Override
	public String getReportTypeHtml() {
		return "";
	}

	/** Gets Group Data found for a given ID collection. */
	@Override
	public GroupDataObject getGroupDataObject(String inKey, String inId){
		GroupDataObject dgo = null;
		ReportDataMap groupEntries = getIdDataObjects(inKey, inId);
		// With no id entries the result stays null, which the log records.
		if (groupEntries.size() >= 1){
			dgo = new GroupDataObject();
			dgo.setReported(true);
			dgo.setGroupKey(inKey);
			dgo.setName(inKey);
			dgo.setId(inKey);
			String groupKey = "";
			GroupDataObject idGroup = null;
			Enumeration e = groupEntries.keys();
			Enumeration es = groupEntries.elements();
			while (e.hasMoreElements() && es.hasMoreElements()){
				groupKey = (String) e.nextElement();
				idGroup = (GroupDataObject) es.nextElement();
				// copy only the Id Category
				dgo = idGroup.copyCategory(ReportBuilder.currentIdIndex,
											dgo, idGroup);
			}
		}
		if (dgo != null){
			if (logging.getInstance().pminReady())
				logging.getInstance().pmin(reportKey,
											"getGroupDataObject",
											inKey + "," + inId + ":found:" +
											dgo.toString());
		} else {
			if (logging.getInstance().pminReady())
				logging.getInstance().pmin(reportKey,
											"getGroupDataObject",
											inKey + "," + inId + ":no group object found.");
		}
		return dgo;
	}

	/** Gets the report name. */
	@Override
	public String getName(){
		return reportKey;
	}

	/** Gets Report Table Of Contents. */
	@Override
	public String getTableOfContents() {
		StringBuffer buf = new StringBuffer();

		// update elapsed time before any progress is reported
		reportSession.jobMonitor.updateElapsedTime();

		reportSession.jobMonitor.formatMessage(17, new Object[0]);
		reportSession.jobMonitor.setProgressPercent(reportSession.jobMonitor.getProgressPercent() + 3);
		String header = utilProperties.getPropValue("rbTableOfContents","header","ERROR:rbTableOfContents:header");
		String label = utilProperties.getPropValue("rbTableOfContents","label","ERROR:rbTableOfContents:label");
		String links = utilProperties.getPropValue("rbTableOfContents","data","ERROR:rbTableOfContents:data");
		String footer = utilProperties.getPropValue("rbTableOfContents","footer","ERROR:rbTableOfContents:footer");
		Object[] msgArgs = new Object[5];
		this.resetReportLists();
		msgArgs[0] = utilProperties.getPropValue("propsReportLabels","toc.header","ERROR");
		msgArgs[1] = utilProperties.getPropValue("propsReportLabels","toc.label","ERROR");
		buf.append(utilProperties.format(header, msgArgs));
		msgArgs[2] = "Please Select";
		buf.append(utilProperties.format(label, msgArgs));
		String gName;
		int gCnt = 1;
		ArrayList groupList = new ArrayList();
		GroupDataObject dgo;
		Iterator gi = reportData.processor.getGroupValueIterator();
		for(;gi.hasNext();){
			dgo = (GroupDataObject) gi.next();
			gName = dgo.getName();
			// Only groups named in pendingNames are listed, and gCnt counts only those, so display
			// ids run 1, 2, 3 in iterator order.
			if (reportData.pendingNames.contains(gName)){
				groupList.add(buildDisplayFullName(gName,
											buildDisplayId(gName, gCnt++)));
			}
		}
		// sort the ArrayList
		Collections.sort(groupList, new Comparator<String>() {
				@Override
				public int compare(String one, String two) {
					int num = 0;
					// Two anonymous labels are ordered by their number, so "Anonymous ID-3" sorts
					// before "Anonymous ID-12". A suffix that does not parse counts as 0. All
					// other pairs use plain string order.
					if (one.startsWith("Anonymous ID-") && two.startsWith("Anonymous ID-")){
						int oneId = NumberUtil.parseIntOrDefault(0,one.substring(one.indexOf("-") + 1));
						int twoId = NumberUtil.parseIntOrDefault(0,two.substring(two.indexOf("-") + 1));
						if (oneId < twoId)
							num = -1;
						else if (oneId > twoId)
							num = 1;
					} else {
						num = one.compareTo((String) two);
					}
					return (num);
				}
			} );
			String groupLabel;
			for (Iterator g = groupList.iterator(); g.hasNext();){
				groupLabel = (String) g.next();
				msgArgs[3] = groupLabel;
				msgArgs[4] = groupLabel;
				buf.append(utilProperties.format(links, msgArgs));
			}
		// The default section link always comes last, after the sorted groups.
		msgArgs[3] = ReportHelper.defaultSectionLabel;
		msgArgs[4] = ReportHelper.defaultSectionLabel;
		buf.append(utilProperties.format(links, msgArgs));
		// add footer
		buf.append(footer);
		return buf.toString();
	}

}
