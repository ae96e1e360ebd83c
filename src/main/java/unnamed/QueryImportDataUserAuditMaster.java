/*
 * Turns the current record held in the static QueryMaster.serverConfig.reportSettings into one
 * audit output line whenever createSampleFileList accepts it. The line is built in the shared
 * queryBuffer, stored by category index through addLine, and counted in lineCount and in the
 * processor's overall hit and visit totals. createSampleFileList here always returns false, so a
 * subclass must override it before isEnabled emits anything.
 */
package unnamed;

/**
 * queryImportDataUserAuditMaster
 * Builds the audit line for the current record.
 */
public class QueryImportDataUserAuditMaster extends ReportDataQuery {
	public static final String queryName = "queryImportDataUserAuditMaster";

	@Override
	public boolean isEnabled() {
		boolean result = true;

		if(createSampleFileList()) {
			// With IP ids, a record whose login is neither a selected id nor requested is
			// skipped without output or counting.
			if(QueryMaster.serverConfig.isIpAddressType(QueryMaster.serverConfig.reportSettings.getIdType())) {
				if(!QueryMaster.serverConfig.reportSettings.skippedNames.contains(QueryMaster.serverConfig.reportSettings.record.getUser())) {
					// The early return still yields true, so callers cannot tell a skipped record
					// from one that produced a line.
					if(!TextUtil.isUserRequested(QueryMaster.serverConfig.reportSettings.record.getUser(), QueryMaster.serverConfig.reportSettings.pendingNames, QueryMaster.serverConfig.reportSettings.skippedNames))
						return result;
				}
			}
			//
			// Collect data for the current record
			//

			QueryMaster.serverConfig.reportSettings.queryBuffer = new StringBuffer();
			// Field order is id, date, time, hit format joined directly to the category index, URL
			// and action, each followed by StringUtil.fieldSeparator; an optional alias comes last
			// with no separator after it.
			QueryMaster.serverConfig.reportSettings.queryBuffer.append(QueryMaster.serverConfig.reportSettings.record.getId());
			QueryMaster.serverConfig.reportSettings.queryBuffer.append(StringUtil.fieldSeparator);
			QueryMaster.serverConfig.reportSettings.queryBuffer.append(QueryMaster.serverConfig.reportSettings.record.getDate());
			QueryMaster.serverConfig.reportSettings.queryBuffer.append(StringUtil.fieldSeparator);
			QueryMaster.serverConfig.reportSettings.queryBuffer.append(QueryMaster.serverConfig.reportSettings.record.getTime());
			QueryMaster.serverConfig.reportSettings.queryBuffer.append(StringUtil.fieldSeparator);
			// hitFormat is kept in a local because it is both written into the line and tested
			// further down for the visit count.
			String hitFormat = getHitFormat();
			QueryMaster.serverConfig.reportSettings.queryBuffer.append(hitFormat);
			QueryMaster.serverConfig.reportSettings.queryBuffer.append(QueryMaster.serverConfig.reportSettings.record.getCategoryIndex());
			QueryMaster.serverConfig.reportSettings.queryBuffer.append(StringUtil.fieldSeparator);
                        QueryMaster.serverConfig.reportSettings.queryBuffer.append(QueryMaster.serverConfig.reportSettings.record.getUrl());
			QueryMaster.serverConfig.reportSettings.queryBuffer.append(StringUtil.fieldSeparator);			                        
			QueryMaster.serverConfig.reportSettings.queryBuffer.append(QueryMaster.serverConfig.reportSettings.record.getAction());
			QueryMaster.serverConfig.reportSettings.queryBuffer.append(StringUtil.fieldSeparator);
			
			// For example, with login-name ids a record whose id equals its user adds no alias,
			// and a differing user is appended; IP-address ids compare against and append the IP
			// instead.
			if(QueryMaster.serverConfig.isAliasDisplayEnabled()) {
				if(QueryMaster.serverConfig.isLoginNameType(QueryMaster.serverConfig.reportSettings.getIdType())) {
					if(!QueryMaster.serverConfig.reportSettings.record.getId().equals(QueryMaster.serverConfig.reportSettings.record.getUser()))
						QueryMaster.serverConfig.reportSettings.queryBuffer.append(QueryMaster.serverConfig.reportSettings.record.getUser());
				}else if(QueryMaster.serverConfig.isIpAddressType(QueryMaster.serverConfig.reportSettings.getIdType())) {
					if(!QueryMaster.serverConfig.reportSettings.record.getId().equals(QueryMaster.serverConfig.reportSettings.record.getIp()))
						QueryMaster.serverConfig.reportSettings.queryBuffer.append(QueryMaster.serverConfig.reportSettings.record.getIp());
				}else if(QueryMaster.serverConfig.isLoginAndIpType(QueryMaster.serverConfig.reportSettings.getIdType())) {
					if(!QueryMaster.serverConfig.reportSettings.record.getId().equals(QueryMaster.serverConfig.reportSettings.record.getUser()))
						QueryMaster.serverConfig.reportSettings.queryBuffer.append(QueryMaster.serverConfig.reportSettings.record.getUser());
				}
			}
			
			// The category index is boxed to an Integer so addLine files the line under that
			// category.
			QueryMaster.serverConfig.reportSettings.addLine(Integer.valueOf(QueryMaster.serverConfig.reportSettings.record.getCategoryIndex()), QueryMaster.serverConfig.reportSettings.queryBuffer.toString());
			// lineCount grows once per emitted line and never for skipped records.
			QueryMaster.serverConfig.reportSettings.lineCount++;

			// Every line adds one hit; only hit formats not starting with "(Hit" also add a visit.
			QueryMaster.serverConfig.reportSettings.processor.getOverallStats().addTotalHits(1);
			if(!hitFormat.startsWith("(Hit")) {
				QueryMaster.serverConfig.reportSettings.processor.getOverallStats().addTotalVisits(1);
			}
		}

		return result;
	}

	/**
	 * Stub; subclasses decide whether the current record is used.
	 * 
	 * @return always false.
	 */
	public boolean createSampleFileList() {
		String tag = "isUrlNeeded(STUB)";

		// Returning false makes isEnabled do nothing for this class and for any subclass that does
		// not override this method.
		return false;
	}
}
