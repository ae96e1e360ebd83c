/*
 * Turns the data groups filled by the base build into top-N series: one bar, pie or stacked-bar
 * series per group, cut off at the step limit. Points in each group come sorted with the largest
 * first, so the points shown are the biggest totals. With secondaries and no stacked flag, each
 * point becomes a stack of per-source values; otherwise it carries its summed total. Pie charts
 * get no axes.
 */
package unnamed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wc.utils.array.array;

public class ChartBuilderTop extends ChartBuilderBase
{
	private final static String logTag = "chartsBuilderTop";

	/**
	 * Point names of every bar group in order; they become the x axis labels.
	 */
	private ArrayList<String> labels;
	private boolean pie = false, stacked = false;

	public ChartBuilderTop() throws JSONException
	{
		this.labels = new ArrayList<String>();
	}

	@Override
	public void buildChart(int divisor) throws JSONException
	{
		// The divisor is not passed on, so the base build always runs with 1.
		super.buildChart(1);

		int i = 0;

		boolean multi = array.getInstance().hasSecondaries();

		multi = multi && (!this.stacked);

		for (ChartDataGroup group : (ArrayList<ChartDataGroup>) (ArrayList) this.dataGroups)
		{
			JSONArray vals = new JSONArray();

			// The palette index only advances for groups that have no colour of their own.
			String color = group.getColour() != null ? group.getColour()
					: ChartSettings.getInstance().getSeriesColour(i++);

			// Raising the inherited bounds here lets setYAxis, which runs after buildChart, size
			// the axis to the data.
			this.maxValue = Math.max(this.maxValue, group.getMaxValue());
			this.minValue = Math.min(this.minValue, group.getMinValue());

			for (String pointName : group.getKeys())
			{
				ChartPoint pt = group.getPoint(pointName);
				JSONObject pointData = new JSONObject();

				if (!multi)
				{
					Long val = pt.getTotal();

					if (this.pie)
					{
						pointData.put("value", val);
						pointData.put("label", pointName);
						pointData.put("label-colour", ChartSettings.getInstance().getProperty("xaxislabelcolor"));
						// A point's colour is the colour stored for its first value.
						pointData.put("colour", pt.getColour(pt.getValues().get(0)));
					}
					else
					{
						this.labels.add(pointName);
						pointData.put("top", val);
						pointData.put("bottom", 0);
						pointData.put("colour", pt.getColour(pt.getValues().get(0)));
					}

					vals.put(pointData);
				}
				else
				{
					this.labels.add(pointName);

					JSONArray tmpVals = new JSONArray();
					for (Number val : pt.getValues())
					{
						JSONObject val2 = new JSONObject();
						val2.put("val", val);

						if (pt.getColour(val) != null)
						{
							val2.put("colour", pt.getColour(val));
						}
						else
						{
							val2.put("colour", color);
						}

						// Each part's tip names the source that supplied that value.
						val2.put("tip", pt.getSource(val) + ": #val# of #total#");

						tmpVals.put(val2);
					}

					vals.put(tmpVals);
				}

				// For example, with a limit of 10, only the ten largest points of each group are
				// shown.
				if (vals.length() >= ChartSettings.getInstance().getMaxSteps(super.dashboard))
				{
					break;
				}
			}

			if (multi)
			{
				super.elements.put(stackedBarSeries(color, vals));
			}
			else
			{
				if (this.pie)
				{
					super.elements.put(pieSeries(color, vals));
				}
				else
				{
					super.elements.put(barSeries(color, vals));
				}
			}
		}

		if (!this.pie)
		{
			setXAxis(this.labels);
		}
	}

	@Override
	public void setYAxis() throws JSONException
	{
		if (!this.pie)
		{
			super.setYAxis();
		}
	}

	public final void setPie(Boolean pieVal)
	{
		this.pie = pieVal.booleanValue();
	}

	public final boolean isPie()
	{
		return this.pie;
	}

	public final void setStacked(Boolean stackedVal)
	{
		this.stacked = stackedVal.booleanValue();
	}

	public final boolean isStacked()
	{
		return this.stacked;
	}
}
