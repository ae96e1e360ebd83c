package unnamed;

/**
 * queryImportDataUserAuditMaster
 * Builds the audit line for the current record.
 */
public class QueryImportDataUserAuditMaster extends ReportDataQuery {
	public static final String queryName = "queryImportDataUserAuditMaster";

	@Override
	public boolean isEnabled() {
		// Always returns true. A line is built only when createSampleFileList() accepts the
		// record, and this class's own version never does.
		boolean result = true;

		if(createSampleFileList()) {
			// In secondary alias mode, a record whose alias neither equals nor key-matches
			// userPattern is skipped without output or counting.
			if(QueryMaster.serverConfig.isSecondaryAliasMode(QueryMaster.serverConfig.reportContext.getIdMode())) {
				if(!QueryMaster.serverConfig.reportContext.currentRecord.getAlias().equals(QueryMaster.serverConfig.userSettings.userPattern)) {
					if(!TextUtil.isKeyMatch(QueryMaster.serverConfig.userSettings.userPattern, QueryMaster.serverConfig.reportContext.currentRecord.getAlias()))
						return result;
				}
			}
			//
			// Collect data for the current record
			//

			QueryMaster.serverConfig.reportContext.lineBuffer = new StringBuffer();
			// A new buffer is started for each record, so no text carries over from the previous
			// line.
			QueryMaster.serverConfig.reportContext.lineBuffer.append(QueryMaster.serverConfig.reportContext.currentRecord.getId());
			QueryMaster.serverConfig.reportContext.lineBuffer.append(FormatUtil.separator);
			QueryMaster.serverConfig.reportContext.lineBuffer.append(QueryMaster.serverConfig.reportContext.currentRecord.getDate());
			QueryMaster.serverConfig.reportContext.lineBuffer.append(FormatUtil.separator);
			QueryMaster.serverConfig.reportContext.lineBuffer.append(QueryMaster.serverConfig.reportContext.currentRecord.getTime());
			QueryMaster.serverConfig.reportContext.lineBuffer.append(FormatUtil.separator);
			// The hit format gets no separator, so it sits directly before the category.
			String hitFormat = getHitFormat();
			QueryMaster.serverConfig.reportContext.lineBuffer.append(hitFormat);
			QueryMaster.serverConfig.reportContext.lineBuffer.append(QueryMaster.serverConfig.reportContext.currentRecord.getCategory());
			QueryMaster.serverConfig.reportContext.lineBuffer.append(FormatUtil.separator);
                        QueryMaster.serverConfig.reportContext.lineBuffer.append(QueryMaster.serverConfig.reportContext.currentRecord.getUrl());
			QueryMaster.serverConfig.reportContext.lineBuffer.append(FormatUtil.separator);			                        
			QueryMaster.serverConfig.reportContext.lineBuffer.append(QueryMaster.serverConfig.reportContext.currentRecord.getAction());
			QueryMaster.serverConfig.reportContext.lineBuffer.append(FormatUtil.separator);
			
			// The alias is appended only when it differs from the id. Fallback mode uses the
			// primary alias, as primary mode does.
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
			
			// The line is added under the record's category before the counters change.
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

	/**
	 * Stub; subclasses decide whether the current record is used.
	 * 
	 * @return always false.
	 */
	public boolean createSampleFileList() {
		String tag = "isUrlNeeded(STUB)";

		return false;
	}
}
