/*
 * Filters log records and writes their counts into a summary. For each record, filterRecord runs
 * first: it stores the record's id type and category index in inherited fields, rejects new ids
 * once the license limit is reached, and passes the rest to processRecord. For enhanced reports it
 * also collects the distinct ids for each category name. writeStats then reads those stored
 * fields, so it must follow filterRecord for the same record.
 */
package unnamed;

import java.util.Vector;

import wc.utils.list.listhackInterface;

public class StatsXmlRecordHandler extends StatsMaster {
	
	private static final String label = "statsXmlMaster";

	
	/**
	 * Accepts every record; filterRecord checks it before the license limit.
	 */
	public boolean isRecordAccepted(LogRecord2 lr2 )
	{
		return true;
	}
	
	@Override
	public boolean filterRecord(ReportSettings job, LogRecord2 lr2 ) 
	{
		boolean accepted = true;
		
		idSuffix = lr2.getIdType();
		
		// Only external URLs keep their category index; other records carry noIndex into
		// writeStats.
		pendingCount = isExternalUrl(lr2.getUrl()) ? lr2.getCategoryIndex() : noIndex;
		
		if( isRecordAccepted( lr2 ) == false )
		{
			accepted = false;
		}
		else if( hasIdStats( lr2.getId() ) == false  
				 && config.isLicenseLimitReached( this.getIdCount() ) )
		{						
			// Only an id not yet counted is refused at the limit, so known ids keep flowing; at
			// most 10000 refused ids are remembered, and later ones are not listed.
			if ( job.skippedIds.size() < 10000 ) {
				job.skippedIds.add( lr2.getId() );	
			}
			
			accepted = false;
		}
		else
		{		
			accepted = processRecord( job );

			// Runs whatever processRecord returned.
			if ( config.isEnhancedReport( config.reportSettings.getReportType() ) ) {
			
				if ( categoryMembers == null ) {
					categoryMembers = new ReportDataMap();
				}
					
				// Each category's Vector is changed in place, so it is put into the map only on
				// that category's first record, and it holds each id once.
				pendingValues = ( Vector )categoryMembers.get( lr2.getCategoryName() );
				
				if ( pendingValues == null ) {
					pendingValues = new Vector();
					pendingValues.addElement( lr2.getId() );
					categoryMembers.put( lr2.getCategoryName(), pendingValues );
				} else {
					if ( pendingValues.contains( lr2.getId() ) == false ) {
						pendingValues.addElement( lr2.getId() );
					}				
					categoryMembers.getNullValue();					
				}
			}
		}

		return accepted;
	}


	@Override
	public void writeStats(GroupDataObject summary)
	{
		// Suppressed records are not counted.
		if(!config.reportSettings.record.isSuppressed())
        {
            // The record's byte count is the fourth argument of every add call below.
            double responseTime = config.reportSettings.record.getBytes();

            // Count hits for idSuffix
            if(idSuffix==listhackInterface.getInstance().getNoIdCode()
                            || idSuffix==listhackInterface.getInstance().getEmptyIdCode()
                            || idSuffix==listhackInterface.getInstance().getBlockedIdCode()
                            || idSuffix==listhackInterface.getInstance().getUnknownIdCode()
                            || idSuffix==listhackInterface.getInstance().getInvalidIdCode()
                            || idSuffix==-1)

            {
                // Unidentified hits record only the hit count and bytes. Of these, only
                // the no-id and empty-id codes also reach the category counts and totals.
                summary.addSupplementalVolume(idSuffix, config.reportSettings.record.getHits(),0,responseTime,0);
                if(idSuffix==listhackInterface.getInstance().getNoIdCode()
                                || idSuffix==listhackInterface.getInstance().getEmptyIdCode())
                {
                    summary.addCategoryVolume(pendingCount,config.reportSettings.record.getHits(),0,responseTime,0);
                    // Only count the totals when no id is supplied
                    summary.addTotals(config.reportSettings.record.getHits(),0,
                                    responseTime, 0);
                }
            }
            else
            {
                // Identified ids add hits, visits, bytes and duration, narrowed to int by the
                // cast, to the supplemental, category and total counts alike.
                summary.addSupplementalVolume(idSuffix,config.reportSettings.record.getHits(),
                                config.reportSettings.record.getVisits(),responseTime,(int)config.reportSettings.record.getDuration());
                summary.addCategoryVolume(pendingCount,config.reportSettings.record.getHits(),
                                config.reportSettings.record.getVisits(),responseTime,(int)config.reportSettings.record.getDuration());
                summary.addTotals(config.reportSettings.record.getHits(),
                                config.reportSettings.record.getVisits(),responseTime,(int)config.reportSettings.record.getDuration());
            }

        }
	}

	
}
