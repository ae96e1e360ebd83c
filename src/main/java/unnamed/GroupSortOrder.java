package unnamed;

import java.util.Comparator;

/**
 * Sort order of group entries: by name, ignoring case.
 */
public final class GroupSortOrder
{
	public static Comparator<ReportRequest> comparator()
	{
		return new Comparator<ReportRequest>()
		{
			@Override
			public int compare(ReportRequest a, ReportRequest b)
			{
				return a.getName().compareToIgnoreCase(b.getName());
			}
		};
	}
}
