/*
 * Holds one named chart point: its values in order, their running total, and an optional colour
 * and source for each value. Colours and sources are keyed by the value itself, so equal values
 * share one entry and the last one stored wins. Points sort by descending total, then by name.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class ChartPoint implements Comparable<ChartPoint>
{
	private static final String logTag = "chartsPoint";

	private String name;
	private ArrayList<Number> values;

	private HashMap<Number, String> colours;
	private HashMap<Number, String> sources;

	/**
	 * Sum of each value's long part; for example, values 1.5 and 2.7 give 1 + 2 = 3.
	 */
	private Long total;

	public ChartPoint(String n, Number val, String c, String s)
	{
		this.values = new ArrayList<Number>();
		this.colours = new HashMap<Number, String>();
		this.sources = new HashMap<Number, String>();
		this.total = 0L;

		this.name = n;
		this.values.add(val);
		this.total = val.longValue();

		// A null or empty colour or source is not stored, so lookups for that value return null.
		if ((c != null) && (!c.equals("")))
		{
			this.colours.put(val, c);
		}

		if ((s != null) && (!s.equals("")))
		{
			this.sources.put(val, s);
		}
	}

	public String toString()
	{
		return "[" + this.name + "," + this.values.toString() + "]";
	}

	public int compareTo(ChartPoint o)
	{
		// The comparison is reversed, so sorting puts the largest total first; equal totals go by name.
		int c = (o.getTotal()).compareTo(this.total);
		return (c != 0) ? c : this.name.compareTo(o.getName());
	}

	public final String getName()
	{
		return this.name;
	}

	public final ArrayList<Number> getValues()
	{
		return this.values;
	}

	/**
	 * Clears values, colours and total so the values can be added again.
	 */
	public final void reset()
	{
		this.values.clear();
		this.colours.clear();
		this.total = 0L;
	}

	public final String getColour(Number v)
	{
		return (String) this.colours.get(v);
	}

	public final String getSource(Number v)
	{
		return (String) this.sources.get(v);
	}

	public final void addValue(Number val, String c, String s)
	{
		this.values.add(val);
		this.total += val.longValue();

		if ((c != null) && (!c.equals("")))
		{
			this.colours.put(val, c);
		}

		if ((s != null) && (!s.equals("")))
		{
			this.sources.put(val, s);
		}
	}

	public final Long getTotal()
	{
		return this.total;
	}
}
