/*
 * Turns a ChartConfig into a chart builder. Line charts get a trend builder and every other type
 * gets a top builder. Each non-null config field is copied onto the builder through the setter
 * shown, and one database call is attached per configured query. The builder is returned unbuilt,
 * so the caller still drives chart construction.
 */
package unnamed;

import java.sql.SQLException;

import org.json.JSONException;

import wc.utils.database.dbCall;
import wc.utils.logging.logging;

public final class ChartBuilderFactory {

	private static final String factoryName = "chartsBuilderFactory";

	public static final ChartBuilderBase createBuilder(ChartConfig config) throws JSONException {
		
		ChartBuilderBase base = null;		
		
		String type = config.getChartType();
		// The chart type must be non-null, since equalsIgnoreCase is called on it; "LINE" or
		// "Line" also selects the trend builder.
		if (type.equalsIgnoreCase("line")) {
			base = new ChartBuilderTrend();
		} else {
			base = new ChartBuilderTop();

			if (type.equalsIgnoreCase("pie")) ((ChartBuilderTop) base).setPie(true);
			// The show-percent flag is applied as stacking on the top builder only, so it has no
			// effect on line charts.
			if (config.isShowPercent()) ((ChartBuilderTop) base).setStacked(true);
		}

		if (config.isStacked()) {
			base.enableDashboard();
		}
		
		if (config.getOptions() != null) {
			base.addMenu(config.getOptions());
		}
		
		if (config.getTitle() != null) {
			base.setTitle(config.getTitle());
		}		
		
		if (config.getSubtitle() != null) {
			base.setYLegend(config.getSubtitle());
		}
		
		if (config.getXAxisTitle() != null) {
			base.setXLegend(config.getXAxisTitle());
		}
				
		if (config.getUnit() != null) {
			base.setMetric(config.getUnit());
		}

		if (config.getYAxisTitle() != null) {
			base.setTimeframe(config.getYAxisTitle());
		}
		
		if (config.getDateFormat() != null) {
			base.setStartDate(config.getDateFormat());
		}
		
		if (config.getLegendPosition() != null) {
			base.setEndDate(config.getLegendPosition());
		}		
		
		// A query whose call cannot be built is logged and skipped, so the remaining queries still
		// reach the builder.
		for (ChartQuery query: config.getQueries()) {
			try {
				dbCall call = new dbCall(query.getName());
				for (Object param: query.getParameters()) {
					call.add(param);
				}
				if (query.getKeySet() != null) {
					call.keySet(query.getKeySet());						
				}
				if (query.getColorSet() != null) {
					call.colorSet(query.getColorSet());						
				}
				base.addDbCall(call);
			} catch (SQLException e) {
				if (logging.getInstance().perrReady())
					logging.getInstance().perr(factoryName, "createBuilder", "ERROR: Cannot add query \"" + query.getName() + "\". " + e + ")");
				if (logging.getInstance().perrReady())
					logging.getInstance().perrStackTrace(factoryName, "createBuilder", e);
			}
		}		
		
		return base;		
	}
}
