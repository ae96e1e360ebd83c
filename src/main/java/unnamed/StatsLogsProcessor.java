package unnamed;

/**
 * Base of the statistics processors of raw-log reports: a valid record is tallied into its id, its
 * groups and the overall stats (totals, per category, per hour, denied as abuse).
 */
public class StatsLogsProcessor extends StatsMaster
{
	/**
	 * Base rule: records of the requested categories.
	 */
	public boolean isValidRecord(LogRecord2 lr)
	{
		return hasCategoryIndex(lr.getCategoryIndex());
	}

	@Override
	public boolean filterRecord(ReportSettings rs, LogRecord2 lr)
	{
		boolean accepted = false;
		idSuffix = lr.getIdType();
		if(!isExternalUrl(lr.getUrl())) {
			unusedAddData++;
			unusedAddDataLocalhost++;
		} else if(!isValidRecord(lr)) {
			unusedAddData++;
			unusedAddDataInvalid++;
		} else {
			accepted = processRecord(rs);
		}
		if(accepted) {
			recordsParsed++;
		} else {
			unusedRecords++;
		}
		return accepted;
	}

	@Override
	public void writeStats(GroupDataObject stats)
	{
		LogRecord2 lr = config.reportSettings.record;
		int h = lr.getHits();
		int v = lr.getVisits();
		double b = lr.getBytes();
		int d = (int)lr.getDuration();

		stats.addTotals(h, v, b, d);
		stats.addCategoryVolume(lr.getCategoryIndex(), h, v, b, d);
		stats.addSupplementalVolume(lr.getCategoryIndex(), h, v, b, d);
		stats.addHourlyVolume(getHourlyIndex(lr.getTime()), h, v, b, d);
		if(lr.isDenied()) {
			stats.addAbuseHits(h);
			stats.addAbuseVisits(v);
			stats.addAbuseBytes(b);
			stats.addAbuseDuration(d);
		}
	}
}
