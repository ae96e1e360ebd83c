/*
 * Builds line charts over time. The date range is first cut into day or hour slots, whose keys and
 * display labels form the X axis. Each data group then becomes one line series with one value per
 * slot, in slot order.
 */
package unnamed;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;

public class ChartBuilderTrend extends ChartBuilderBase {

	private static final String trendName = "chartsBuilderTrend";

	private ArrayList<String> dateLabels;

	public ChartBuilderTrend() throws JSONException {
		super();
		dateLabels = new ArrayList<>(); 
	}	

	@Override
	public void buildChart (int nobars) throws JSONException {
		this.prepareDateAxis();
		super.buildChart(dateLabels.size());
		int seriesCount = 0;

		for (ChartDataGroup group: dataGroups) {
			ArrayList<Number> values = new ArrayList<Number>(dateLabels.size());
			String colour;
			if (group.getColour() != null) colour = group.getColour();
			else colour = ChartSettings.getInstance().getSeriesColour(seriesCount++);

			// A point stored under key "-1" fills every slot the group has no point for; a slot
			// with neither gets 0.
			ChartPoint wildcardPoint = group.getPoint("-1");

			maxValue = Math.max(maxValue, group.getMaxValue());
			minValue = Math.min(minValue, group.getMinValue());

			for (String date: dateLabels) {
				// build value in expected order
				ChartPoint point = group.getPoint(date);
				if (point == null) point = wildcardPoint;
				if (point != null) {
					Number value = point.getValues().get(0);
					values.add(value);
					// A colour tied to a point's value replaces the series colour; the last slot
					// that has one decides the colour of the whole line.
					if (point.getColour(value) != null) {						
						colour = point.getColour(value);
					}
				} else {
					values.add(0L);				
				}				
			}

			elements.put(lineSeries(group.getKey(), colour, values));
		}
	}

	/**
	 * Generate/Store the date labels on the X-Axis.
	 * Handles daily labels and hourly labels depending on the date range.
	 *
	 * @throws JSONException
	 */
	public void prepareDateAxis () throws JSONException {
		ArrayList<String> dateDisplayLabels = new ArrayList<String>();

		// A range longer than one day gets daily slots; a range of exactly one day still gets
		// hourly ones, because the test is strict.
		if (endMillis - startMillis > LogDateUtil.millisPerDay) {
			if (DbManager.getInstance().getDefaultConfig().getType().equals("sqlserver")) filter = "CAST( SummaryTotals.dateTime AS date)";
			else filter = "DATE( SummaryTotals.dateTime )";

			DateFormat format = new LocalizedDateFormat("yyyy-MM-dd", Locale.ENGLISH);
			DateFormat displayFormat = new LocalizedDateFormat(ChartSettings.getInstance().getDayLabelFormat(), Locale.ENGLISH);
			for (Date date: LogDateUtil.daysBetweenList(startMillis, endMillis)) {
				dateLabels.add(format.format(date));				
				dateDisplayLabels.add(displayFormat.format(date));
			}
		} else {
			filter = "SummaryTotals.dateTime";
			
			DateFormat format = new LocalizedDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
			DateFormat displayFormat = new LocalizedDateFormat(ChartSettings.getInstance().getHourLabelFormat(), Locale.ENGLISH);
			for (Date date: LogDateUtil.hoursBetween(startMillis, endMillis)) {
				dateLabels.add(format.format(date) + ".0");
				dateDisplayLabels.add(displayFormat.format(date));
			}
		}

		setXAxis(dateDisplayLabels);
	}
}
