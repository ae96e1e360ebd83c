/*
 * Deletes the groups listed in groupUids, together with their children, and the ids listed in ids,
 * then optionally commits. For each entry it finds, it disposes the registered data handler and
 * marks the key modified so that commit() knows what changed. Progress rises to at most 90 across
 * both loops, then is set to 91 and finally 100. Entries that cannot be found are logged and
 * skipped without stopping the run.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;

import wc.utils.logging.logging;

/**
 * This class provides a holding place for all operations that must be performed
 * to remove groups and ids.
 */
public class DeleteOperation extends GaiOperation 
{
	private final static String operationName = "gaiOperationDelete";

	/**
	 * Start the operation
	 */
	@Override
	public boolean runOperation() 
	{
		// Always commits. delete(false) leaves the changes uncommitted and returns false.
		return delete( true );
	}

	/**
	 * Method that does the work of deleting selected data
	 */
	public boolean delete( boolean commit ) 
	{
		// Delete all the groups
		boolean ret = false;
		ReportRequest context;
		// Both loops share one counter over this total, so groups and ids together fill the 0 to
		// 90 range.
		int max = groupUids.size() + ids.size();
		int counter = 0;

		statusMessage = "Deleting " + groupUids.size() + " groups and " + ids.size() + " ids.";
		for (Long uid: groupUids) 
		{
			// Delete everything
			List children = DataManager.getInstance().getIntParser().getChildren( uid );
			// The children list is fetched before the group lookup. If the group is missing, the
			// children are not touched.
			context = DataManager.getInstance().getIntParser().findGroup( uid.longValue() );
			if( context == null )
			{
				statusMessage = "WARNING: Could not find group with uid(" + uid.longValue() + ") to delete.";
				if ( logging.getInstance().pminReady() )
					logging.getInstance().pmin( operationName, "runOperation", statusMessage );
			} 
			else 
			{
				if ( logging.getInstance().pminReady() )
					logging.getInstance().pmin( operationName, "runOperation", "OK: Deleted group(" + context.getName() + 
																	") with uid(" + context.getUid() + ") match to(" + uid.longValue() + ").");

				// Parent deleted, so remove all children.
				DataHandler dataHandler = DataHandlerRegistry.getInstance().lookup( context.getKey() );

				if (dataHandler != null)
					dataHandler.dispose();

				markModified( context.getKey() );

				for(Iterator childIterator = children.iterator(); childIterator.hasNext(); )
				{
					ReportRequest child = (ReportRequest)childIterator.next();

					// A null result skips the handler disposal and the modified mark for that
					// child.
					child = DataManager.getInstance().getIntParser().removeEntry( child );
					if( child != null )
					{
						if ( logging.getInstance().pmedReady() )
							logging.getInstance().pmed( operationName, "runOperation", "Removed (" + child.getName() + ") as child of (" + 
																		context.getName() + ")" );
						dataHandler = DataHandlerRegistry.getInstance().lookup( child.getKey() );
						if( dataHandler != null )
							dataHandler.dispose();

						markModified( child.getKey() );
					}
				}
			}

			// counter++ uses the old value. With 3 items in total, progress reads 0, 30 and 60
			// after each one. max cannot be zero here, because the loops run only when there is at
			// least one item.
			progress = counter++ * 90 / max;
		}
		
		// Delete selected ids
		for (String id: ids) 
		{
			// Delete everything
			context = DataManager.getInstance().getIntParser().findId( id );
			if( context == null )
			{
				if ( logging.getInstance().pminReady() )
					logging.getInstance().pmin( operationName, "runOperation", "WARNING: Could not find id (" + id + ") to delete.");
			} 
			else 
			{
				if ( logging.getInstance().pminReady() )
					logging.getInstance().pmin( operationName, "runOperation", "OK: Deleted id(" + context.getName() + ") match to(" + id + ").");

				DataHandler dataHandler = DataHandlerRegistry.getInstance().lookup( context.getKey() );

				if (dataHandler != null)
					dataHandler.dispose();

				markModified( context.getKey() );
			}

			progress = counter++ * 90 / max;
		}
		// Fixed at 91 while the commit runs, so a caller sees movement before the final 100.
		progress = 91;
	
		// Commit the changes
		if( commit )
			ret = commit();
		
		statusMessage = "OK: Finished deleting groups and ids.";
		progress = 100;
	
		// ret stays false when commit is false, even if every deletion worked. Otherwise it is the
		// result of commit().
		return ret;
	}
}
