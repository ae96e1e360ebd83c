/*
 * Collects named chart points, summing the values that share a name, and keeps their names in an
 * ordered list for rendering. The names keep insertion order until sortKeys orders them by
 * descending total. The group tracks the largest and smallest point totals, with -1 as the minimum
 * while it is empty, and rescale divides every value for display in larger units.
 */
package unnamed;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class ChartDataGroup
{
	private final static String logTag = "chartsDataGroup";

	// holds ChartPoint instances keyed by point name
	private final HashMap<String, ChartPoint> points;
	private final ArrayList<String> keys;

	/**
	 * Largest point total after each addPoint; it starts at zero and never drops below it.
	 */
	private Long maxValue = 0L;
	private Long minValue = -1L;

	private String key;
	private String colour;

	public ChartDataGroup(int length)
	{
		this.points = new HashMap<String, ChartPoint>();
		this.keys = new ArrayList<String>(length);

		this.key = null;
		this.colour = null;
	}

	public void addPoint(String pointName, Number val, String color,
	                     String source)
	{
		Long newMax = val.longValue();
		// keys decides whether a name is new, so it must stay in step with points.
		if (!this.keys.contains(pointName))
		{
			this.keys.add(pointName);
			((HashMap) this.points).put(pointName, new ChartPoint(pointName, val, color,
					source));
		}
		else
		{
			ChartPoint pt = (ChartPoint) ((HashMap) this.points).get(pointName);
			pt.addValue(val, color, source);
			newMax = pt.getTotal();
		}

		this.maxValue = Math.max(this.maxValue, newMax);

		// The minimum is recomputed over all points on every add, because a grown total can change
		// which point is smallest.
		this.minValue = -1L;
		for (ChartPoint p : this.points.values())
		{
			Long total = p.getTotal();
			if (this.minValue.longValue() == -1L)
			{
				this.minValue = total;
			}
			else
			{
				this.minValue = Math.min(this.minValue, total);
			}
		}
	}

	/**
	 * For example, 1536 with div 1024 becomes 1.5. Colours and sources are looked up by the old
	 * value and stored under the new one; the point is then reset and refilled through addPoint.
	 */
	public void rescale(int div)
	{
		DecimalFormat df = (DecimalFormat) DecimalFormat
				.getInstance(new Locale("en"));
		df.applyPattern("#0.000");

		this.maxValue = 0L;
		this.minValue = -1L;

		for (Map.Entry pts : this.points.entrySet())
		{
			String name = (String) pts.getKey();
			ChartPoint point = (ChartPoint) pts.getValue();

			ArrayList<Number> newVals = new ArrayList<Number>();
			HashMap<Number, String> newColor = new HashMap<Number, String>();
			HashMap<Number, String> newSource = new HashMap<Number, String>();
			for (Number val : point.getValues())
			{
				Double newVal = Double.parseDouble(df.format(val.doubleValue()
						/ div));
				newVals.add(newVal);
				newColor.put(newVal, point.getColour(val));
				newSource.put(newVal, point.getSource(val));
			}

			point.reset();

			for (Number val : newVals)
			{
				addPoint(name, val, (String) newColor.get(val),
						(String) newSource.get(val));
			}
		}

	}

	public String toString()
	{
		return this.points.toString();
	}

	public void sortKeys()
	{
		// Point names are unique in the map, so no two points compare equal and none is lost in
		// the tree.
		TreeMap<ChartPoint, String> sorted = new TreeMap<ChartPoint, String>();

		for (Map.Entry pt : this.points.entrySet())
		{
			sorted.put((ChartPoint) pt.getValue(), (String) pt.getKey());
		}

		this.keys.clear();
		this.keys.addAll(sorted.values());
	}

	public final void setKey(String k)
	{
		this.key = k;
	}

	public final void setColour(String c)
	{
		this.colour = c;
	}

	public final String getKey()
	{
		return this.key;
	}

	public final String getColour()
	{
		return this.colour;
	}

	public final ChartPoint getPoint(String key)
	{
		return (ChartPoint) ((HashMap) this.points).get(key);
	}

	public final ArrayList<String> getKeys()
	{
		return this.keys;
	}

	public final Long getMaxValue()
	{
		return this.maxValue;
	}

	public final Long getMinValue()
	{
		return this.minValue;
	}
}
