package unnamed;

import java.util.Vector;

import wc.utils.list.listhackInterface;

public class StatsXmlRecordHandler extends StatsMaster {
	
	private static final String label = "statsXmlMaster";

	
	/**
	 * Accepts every record; subclasses override this to narrow the set.
	 */
	public boolean isRecordAccepted(LogRecord2 lr2 )
	{
		return true;
	}
	
	@Override
	public boolean filterRecord(ReportJob job, LogRecord2 lr2 ) 
	{
		boolean accepted = true;
		
		// These are set before the acceptance checks, so they describe the latest record even when
		// it is rejected.
		idSuffix = lr2.getIdType();
		
		pendingCount = isExternalUrl(lr2.getUrl());
		
		if( isRecordAccepted( lr2 ) == false )
		{
			accepted = false;
		}
		else if( hasIdStats( lr2.getUserId() ) == false  
				 && config.isIdLimitReached( this.getIdCount() ) )
		{						
			// Once the id limit is reached, only ids not seen before are refused. At most 10000
			// skipped ids are kept.
			if ( job.skippedIds.size() < 10000 ) {
				job.skippedIds.add( lr2.getUserId() );	
			}
			
			accepted = false;
		}
		else
		{		
			accepted = processRecord( job );

			if ( config.isEnhancedReport( config.reportState.getReportType() ) ) {
			
				if ( categoryMembers == null ) {
					categoryMembers = new ReportDataMap();
				}
					
				// Keeps each category's distinct members in first-seen order.
				pendingValues = ( Vector )categoryMembers.get( lr2.getCategory() );
				
				if ( pendingValues == null ) {
					pendingValues = new Vector();
					pendingValues.addElement( lr2.getMember() );
					categoryMembers.put( lr2.getCategory(), pendingValues );
				} else {
					if ( pendingValues.contains( lr2.getMember() ) == false ) {
						pendingValues.addElement( lr2.getMember() );
					}				
					categoryMembers.getNullValue();					
				}
			}
		}

		return accepted;
	}


	@Override
	public void writeStats(StatsSummary summary)
	{
		// Only hits with status value 0 are counted.
		if(config.reportState.hitStats.getStatusValue()==0)
        {
            double responseTime = config.reportState.hitStats.getResponseTime();

            // Count hits for idSuffix
            if(idSuffix==listhackInterface.getInstance().getNoIdCode()
                            || idSuffix==listhackInterface.getInstance().getEmptyIdCode()
                            || idSuffix==listhackInterface.getInstance().getBlockedIdCode()
                            || idSuffix==listhackInterface.getInstance().getUnknownIdCode()
                            || idSuffix==listhackInterface.getInstance().getInvalidIdCode()
                            || idSuffix==-1)

            {
                // Unidentified hits record only the hit count and response time. Of these, only
                // the no-id and empty-id codes also reach the category counts and totals.
                summary.addUnidentifiedHit(idSuffix, config.reportState.hitStats.getHitCount(),0,responseTime,0);
                if(idSuffix==listhackInterface.getInstance().getNoIdCode()
                                || idSuffix==listhackInterface.getInstance().getEmptyIdCode())
                {
                    summary.addCategoryHit(pendingCount,config.reportState.hitStats.getHitCount(),0,responseTime,0);
                    // Only count the totals when no id is supplied
                    summary.addTotals(config.reportState.hitStats.getHitCount(),0,
                                    responseTime, 0);
                }
            }
            else
            {
                summary.addIdHit(idSuffix,config.reportState.hitStats.getHitCount(),
                                config.reportState.hitStats.getByteCount(),responseTime,config.reportState.hitStats.getDuration());
                summary.addCategoryHit(pendingCount,config.reportState.hitStats.getHitCount(),
                                config.reportState.hitStats.getByteCount(),responseTime,config.reportState.hitStats.getDuration());
                summary.addTotals(config.reportState.hitStats.getHitCount(),
                                config.reportState.hitStats.getByteCount(),responseTime,config.reportState.hitStats.getDuration());
            }

        }
	}

	
}
