package unnamed;

import wc.cf.server.cfsCfgMaster;

/**
 * Emits one audit line per accepted record and counts it.
 */
public class QueryImportDataCategoryAuditDetail extends QueryImportDataCategoryAuditMaster {
	public static final String queryName = "queryImportDataCategoryAuditDetail";

	public QueryImportDataCategoryAuditDetail(cfsCfgMaster serverConfig) {
		QueryMaster.serverConfig = serverConfig;
	}

	@Override
	public boolean createSampleFileList() {
		boolean result = false;

		// A record qualifies through getHighLevelData2 or hasDetailMatch, and only if the
		// collector accepts its category.
		if(getHighLevelData2(QueryMaster.serverConfig.reportContext.currentRecord)) {
			if(QueryMaster.serverConfig.reportContext.collector.accepts(QueryMaster.serverConfig.reportContext.currentRecord.getCategory()))
				result = true;
		} else {
			if(QueryMaster.serverConfig.reportContext.hasDetailMatch()) {
				if(QueryMaster.serverConfig.reportContext.collector.accepts(QueryMaster.serverConfig.reportContext.currentRecord.getCategory()))
					result = true;
			}
		}

		// The source filter runs only on records that already qualified.
		if(result)
			result = QueryMaster.serverConfig.reportContext.matchesSource(QueryMaster.serverConfig.reportContext.currentRecord.getSource());

		return result;
	}

	@Override
	public boolean isEnabled() {
		// Always returns true; whether a line is added depends only on createSampleFileList().
		boolean result = true;
		
		if(createSampleFileList()) {
			// The line holds id, date, time, the hit format directly followed by category, then
			// url and action, each closed by the separator, then an optional alias.
			QueryMaster.serverConfig.reportContext.lineBuffer = new StringBuffer();
			QueryMaster.serverConfig.reportContext.lineBuffer.append(QueryMaster.serverConfig.reportContext.currentRecord.getId());
			QueryMaster.serverConfig.reportContext.lineBuffer.append(FormatUtil.separator);
			QueryMaster.serverConfig.reportContext.lineBuffer.append(QueryMaster.serverConfig.reportContext.currentRecord.getDate());
			QueryMaster.serverConfig.reportContext.lineBuffer.append(FormatUtil.separator);
			QueryMaster.serverConfig.reportContext.lineBuffer.append(QueryMaster.serverConfig.reportContext.currentRecord.getTime());
			QueryMaster.serverConfig.reportContext.lineBuffer.append(FormatUtil.separator);
			String hitFormat = getHitFormat();
			QueryMaster.serverConfig.reportContext.lineBuffer.append(hitFormat);
			QueryMaster.serverConfig.reportContext.lineBuffer.append(QueryMaster.serverConfig.reportContext.currentRecord.getCategory());
			QueryMaster.serverConfig.reportContext.lineBuffer.append(FormatUtil.separator);
                        QueryMaster.serverConfig.reportContext.lineBuffer.append(QueryMaster.serverConfig.reportContext.currentRecord.getUrl());
			QueryMaster.serverConfig.reportContext.lineBuffer.append(FormatUtil.separator);			                        
			QueryMaster.serverConfig.reportContext.lineBuffer.append(QueryMaster.serverConfig.reportContext.currentRecord.getAction());
			QueryMaster.serverConfig.reportContext.lineBuffer.append(FormatUtil.separator);
			
			// Remembers the id in seenIds, which the inherited version of this method does not do.
			seenIds.add(QueryMaster.serverConfig.reportContext.currentRecord.getId());
			
			// The alias is appended only when it differs from the id. Fallback mode uses the
			// primary alias.
			if(QueryMaster.serverConfig.isAliasDisplayEnabled()) {
				if(QueryMaster.serverConfig.isPrimaryAliasMode(QueryMaster.serverConfig.reportContext.getIdMode())) {
					if(!QueryMaster.serverConfig.reportContext.currentRecord.getId().equals(QueryMaster.serverConfig.reportContext.currentRecord.getAlias()))
						QueryMaster.serverConfig.reportContext.lineBuffer.append(QueryMaster.serverConfig.reportContext.currentRecord.getAlias());
				}else if(QueryMaster.serverConfig.isSecondaryAliasMode(QueryMaster.serverConfig.reportContext.getIdMode())) {
					if(!QueryMaster.serverConfig.reportContext.currentRecord.getId().equals(QueryMaster.serverConfig.reportContext.currentRecord.getSecondaryAlias()))
						QueryMaster.serverConfig.reportContext.lineBuffer.append(QueryMaster.serverConfig.reportContext.currentRecord.getSecondaryAlias());
				}else if(QueryMaster.serverConfig.isFallbackAliasMode(QueryMaster.serverConfig.reportContext.getIdMode())) {
					if(!QueryMaster.serverConfig.reportContext.currentRecord.getId().equals(QueryMaster.serverConfig.reportContext.currentRecord.getAlias()))
						QueryMaster.serverConfig.reportContext.lineBuffer.append(QueryMaster.serverConfig.reportContext.currentRecord.getAlias());
				}
			}
			
			QueryMaster.serverConfig.reportContext.addLine(Integer.valueOf(QueryMaster.serverConfig.reportContext.currentRecord.getCategory()), QueryMaster.serverConfig.reportContext.lineBuffer.toString());

			QueryMaster.serverConfig.reportContext.lineCount++;

			QueryMaster.serverConfig.reportContext.collector.getCounters().addTotal(1);
			// Every line counts toward the total. Lines whose hit format does not start with
			// "(Hit" also count as non-hits.
			if(!hitFormat.startsWith("(Hit")) {
				QueryMaster.serverConfig.reportContext.collector.getCounters().addNonHit(1);
			}
		}
                
		return result;

	}
}
