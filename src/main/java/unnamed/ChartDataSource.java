/*
 * Supplies records to chart and the statement text logged with them.
 */
package unnamed;

import java.util.List;

import wc.utils.database.dbRecord;

public abstract interface ChartDataSource
{
	public abstract List<dbRecord> getRecords();

	public abstract String getStatement();

	public abstract long getCount();
}
