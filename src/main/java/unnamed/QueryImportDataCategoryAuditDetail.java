/*
 * Selects records for a category audit detail report and turns each selected record into one
 * field-separated output line, grouped by its category index. isEnabled calls createSampleFileList
 * first. Only when that returns true does it build the line in the shared
 * reportSettings.queryBuffer, add the record id to fileNames, pass the line to addLine, and raise
 * lineCount and the overall hit count. All state is read from and written to the static
 * QueryMaster.serverConfig.reportSettings, so the current record must already be set there before
 * isEnabled runs.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;

public class QueryImportDataCategoryAuditDetail extends QueryImportDataCategoryAuditMaster {
	public static final String queryName = "queryImportDataCategoryAuditDetail";

	public QueryImportDataCategoryAuditDetail(cfsCfgMaster serverConfig) {
		// The configuration goes into a static field shared by all instances, so constructing any
		// other query replaces the configuration this one reads.
		QueryMaster.serverConfig = serverConfig;
	}

	@Override
	public boolean createSampleFileList() {
		boolean result = false;

		// A record qualifies through matchesFilter or urlsRequested, and only if the
		// collector accepts its category.
		if(matchesFilter(QueryMaster.serverConfig.reportSettings.record)) {
			if(QueryMaster.serverConfig.reportSettings.processor.hasCategoryIndex(QueryMaster.serverConfig.reportSettings.record.getCategoryIndex()))
				result = true;
		} else {
			if(QueryMaster.serverConfig.reportSettings.urlsRequested()) {
				if(QueryMaster.serverConfig.reportSettings.processor.hasCategoryIndex(QueryMaster.serverConfig.reportSettings.record.getCategoryIndex()))
					result = true;
			}
		}

		// isRecordSelected runs last and only for records that already passed a category check, so
		// it can reject a record but never admit one.
		if(result)
			result = isRecordSelected(QueryMaster.serverConfig.reportSettings.record);

		return result;
	}

	@Override
	public boolean isEnabled() {
		// The method returns true whether or not the record produced a line; its output is the
		// side effect on reportSettings.
		boolean result = true;
		
		if(createSampleFileList()) {
			// A fresh buffer per record keeps fields of the previous record out of this line.
			QueryMaster.serverConfig.reportSettings.queryBuffer = new StringBuffer();
			QueryMaster.serverConfig.reportSettings.queryBuffer.append(QueryMaster.serverConfig.reportSettings.record.getId());
			QueryMaster.serverConfig.reportSettings.queryBuffer.append(StringUtil.fieldSeparator);
			QueryMaster.serverConfig.reportSettings.queryBuffer.append(QueryMaster.serverConfig.reportSettings.record.getDate());
			QueryMaster.serverConfig.reportSettings.queryBuffer.append(StringUtil.fieldSeparator);
			QueryMaster.serverConfig.reportSettings.queryBuffer.append(QueryMaster.serverConfig.reportSettings.record.getTime());
			QueryMaster.serverConfig.reportSettings.queryBuffer.append(StringUtil.fieldSeparator);
			// hitFormat is appended with no separator after it, so it sits directly in front of
			// the category index within one field.
			String hitFormat = getHitFormat();
			QueryMaster.serverConfig.reportSettings.queryBuffer.append(hitFormat);
			QueryMaster.serverConfig.reportSettings.queryBuffer.append(QueryMaster.serverConfig.reportSettings.record.getCategoryIndex());
			QueryMaster.serverConfig.reportSettings.queryBuffer.append(StringUtil.fieldSeparator);
                        QueryMaster.serverConfig.reportSettings.queryBuffer.append(QueryMaster.serverConfig.reportSettings.record.getUrl());
			QueryMaster.serverConfig.reportSettings.queryBuffer.append(StringUtil.fieldSeparator);			                        
			QueryMaster.serverConfig.reportSettings.queryBuffer.append(QueryMaster.serverConfig.reportSettings.record.getAction());
			QueryMaster.serverConfig.reportSettings.queryBuffer.append(StringUtil.fieldSeparator);
			
			// Only records that produce a line have their id added to fileNames.
			fileNames.add(QueryMaster.serverConfig.reportSettings.record.getId());
			
			// The alias is appended only when it differs from the id: the user for login-name and
			// login-and-IP ids, the IP for IP-address ids; any other id type appends nothing and
			// no separator follows it.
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
			
			// The category index is boxed to Integer so addLine groups the line under that
			// category.
			QueryMaster.serverConfig.reportSettings.addLine(Integer.valueOf(QueryMaster.serverConfig.reportSettings.record.getCategoryIndex()), QueryMaster.serverConfig.reportSettings.queryBuffer.toString());

			QueryMaster.serverConfig.reportSettings.lineCount++;

			// Each emitted line counts as one hit; a visit is also counted unless the hit format
			// starts with "(Hit".
			QueryMaster.serverConfig.reportSettings.processor.getOverallStats().addTotalHits(1);
			if(!hitFormat.startsWith("(Hit")) {
				QueryMaster.serverConfig.reportSettings.processor.getOverallStats().addTotalVisits(1);
			}
		}
                
		return result;

	}
}
