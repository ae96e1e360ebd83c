package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import wc.utils.logging.logging;

/**
 * This class provides a holding place for all operations that must be performed
 * to move groups and ids.
 */
public class MoveOperation extends GaiOperation 
{
	private static final String operationName = "gaiOperationMove";
	private ReportRequest targetGroup;

	/**
	 * Construction, with the new group to move to
	 */
	public MoveOperation( long newGroupUid ) 
	{
		if ( logging.getInstance().pminReady() )
			logging.getInstance().pmin( operationName, operationName, "New move operation to group w/ uid (" + newGroupUid + ")" );

		// A uid of 0 or less leaves no target, and move then reports an error instead of moving
		// anything.
		if( newGroupUid > 0 )
			targetGroup = DataManager.getInstance().getIntParser().getGroup( newGroupUid );
		else
			targetGroup = null;
	}

	/**
	 * Move a group or id to the target group
	 *
	 * @param context Context to move
	 * @param children      Children to be re-assigned if group is being moved
	 * @return Return true if successfully performed move
	 */
	private final boolean moveWithChildren( ReportRequest context, List<ReportRequest> children ) 
	{
		// targetGroup must be non-null, because its name and uid are written into the moved entry.
		boolean ret = false;

		FieldMap contextValues = context.getFields();
		contextValues.put("parentName", targetGroup.getName());
		contextValues.put("parentUid", ""+targetGroup.getUid());
		if( DataManager.getInstance().update( contextValues ) )
		{
			// Move was successful
			ret = true;

			// A uid above 0 marks a group. Only groups have their children re-attached under their
			// own uid.
			if (context.getUid() > 0) 
			{
				if ( logging.getInstance().pminReady() )
					logging.getInstance().pmin( operationName, "move", "OK: Moved group(" + context.getName() + ") with uid(" + context.getUid() + 
																") to(" + targetGroup.getName() + ") with uid(" + targetGroup.getUid() + ").");

				// Parent moved, now re-assign children to that parent.
				if( children != null )
					for(Iterator childIterator = children.iterator(); childIterator.hasNext(); )
					{
						ReportRequest child = (ReportRequest)childIterator.next();
						if( child.isGroup() )
							DataManager.getInstance().getIntParser().addChildGroup(context.getUid(), child.getUid() );
						else
							DataManager.getInstance().getIntParser().addChildId(context.getUid(), child.getName() );
					}
			}
			else if ( logging.getInstance().pminReady() )
				logging.getInstance().pmin( operationName, "move", "OK: Moved id(" + context.getName() + ") to(" + targetGroup.getName() + ") with uid(" + targetGroup.getUid() + ").");
		} 
		else 
		{ 
			// Move failed
			if (context.getUid() > 0) 
			{
				if ( logging.getInstance().perrReady() )
					logging.getInstance().perr( operationName, "move", "ERROR: Moving group(" + context.getName() + ") with uid(" + context.getUid() + 
																") to(" + targetGroup.getName() + ") with uid(" + targetGroup.getUid() + ").");
			} 
			else if ( logging.getInstance().perrReady() )
				logging.getInstance().perr( operationName, "move", "ERROR: Moving user (" + context.getName() + ") to(" + targetGroup.getName() + ") with uid(" + targetGroup.getUid() + ").");
		}

		// The entry is marked modified whether or not the update succeeded.
		markModified( context.getKey() );

		return ret;
	}

	/**
	 * Start the operation
	 *
	 * @return Return the result of the move
	 */
	@Override
	public boolean runOperation() 
	{
		return move( true );
	}

	/**
	 * Method that does the work
	 *
	 * @param commit Should this change be committed to the data structure automatically
	 * @return Return true upon successful completion of the operation
	 */
	public boolean move( boolean commit ) 
	{
		boolean ret = false;
		ReportRequest context;

		int max = groupUids.size() + ids.size();
		int counter = 0;

		if (targetGroup == null) 
		{
			statusMessage = "ERROR: Invalid group selected to move items to";
			progress = 100;
		} 
		else 
		{
			EntrySet dv = DataManager.getInstance().getIntParser();
			
			for (Long uid: groupUids) 
			{
				// Move everything
				ArrayList children = dv.copyChildren( uid );
				context = dv.findGroup( uid.longValue() );

				if (context == null) 
				{
					if ( logging.getInstance().pminReady() )
						logging.getInstance().pmin( operationName, "runOperation", "WARNING: Could not find group (" + uid.longValue() + ") to move.");
				} 
				else 
				{
					// ret holds only the result of the last item moved. When commit is true, the
					// commit result replaces it.
					ret = moveWithChildren( context, children );
				}
				progress = counter++ * 90 / max;
			}

			// Move remaining ids
			for (String id: ids) 
			{
				context = dv.findId( id );

				if( context == null ) 
				{
					if ( logging.getInstance().pminReady() )
						logging.getInstance().pmin( operationName, "runOperation", "WARNING: Could not find id (" + id + ") to move.");
				} 
				else 
				{
					// The id's current fields are compared with its present group's fields to
					// decide which settings it has overridden.
					HashMap newCopy = context.getFields().copy();
					HashMap oldCopy = targetGroup.getFields().copy();

					// Identity fields of the target group are not copied
					oldCopy.remove("name");
					oldCopy.remove("fullname");
					oldCopy.remove("uid");
					oldCopy.remove("parentName");
					oldCopy.remove("parentUid");
					oldCopy.remove("fileUid");
					oldCopy.remove("line");
					oldCopy.remove("emailAddress");

					Object key;
					HashMap groupDataCopy;
					// The id's present group is looked up by its parent name before the move
					// changes it.
					ReportRequest group = dv.findGroupByName( context.getParentName() );

					if( group != null )
						groupDataCopy = group.getFields().copy();
					else
						groupDataCopy = new HashMap();

					// Take the target group's settings the id has not overridden
					HashMap fields = new HashMap();
					for( Iterator i = oldCopy.entrySet().iterator(); i.hasNext(); ) 
					{
						Map.Entry entry = (Map.Entry)i.next();
						key = entry.getKey();

						// savedirectory and maxIdsUid always come from the target group. For
						// example, with old group timeout=30 and target timeout=60: an id with 30
						// gets 60, while an id with 45 keeps 45.
						if(!((String)key).equalsIgnoreCase("savedirectory") && 
							!((String)key).equalsIgnoreCase("maxIdsUid") ) 
						{

							// Keys the present group does not define are always taken from the
							// target.
							if( !groupDataCopy.containsKey( key ) ) 
								fields.put( key, entry.getValue() );
							else 
							{
								// Do not modify id if the values are not the same as the group.
								if( Objects.equals( newCopy.get( key ), groupDataCopy.get( key ) ) )
									fields.put( key, entry.getValue() );
							}
						}
						else
							fields.put( key, entry.getValue() );
					}

					// Merged settings are applied before the parent fields are set and saved.
					applyFields( context, fields );

					ret = moveWithChildren( context, null );
				}

				progress = counter++ * 90 / max;
			}
			progress = 91;

			// Commit these changes
			if( commit )
				ret = commit();
		}
		// 100 is reported on both the error path and the normal path.
		progress = 100;

		return ret;
	}
}
