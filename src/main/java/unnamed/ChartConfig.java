/*
 * Holds the settings of one chart as plain strings, plus an ordered list of queries; setters fill
 * it and the builder factory reads it back. Every field starts null. The stacked and show-percent
 * flags are read as booleans only through isStacked and isShowPercent.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class ChartConfig {

	private static final String configName = "chartsConfig";

	private final ArrayList<ChartQuery> queries;
	
	private String chartType;	
	private String title;
	private String subtitle;	
	private String xAxisTitle;
	private String yAxisTitle;
	private String dateFormat;
	private String legendPosition;
	private String unit;
	private String stacked;
	private String showPercent;
	/**
	 * Created only on the first putOption, so getOptions returns null until an option is added.
	 */
	private TreeMap<String, String> options;

	/**
	 * Default constructor
	 */
	public ChartConfig() {
		queries = new ArrayList<>();
		
		chartType = null;
		title = null;
		subtitle = null;
		xAxisTitle = null;
		yAxisTitle = null;
		dateFormat = null;
		legendPosition = null;
		unit = null;
		stacked = null;
		showPercent = null;
		options = null;
	}
	
	/**
	 * Queries keep the order they were added in, which is the order the factory attaches their
	 * calls.
	 */
	public final void addQuery (ChartQuery query) {
		((ArrayList) queries).add(query);			
	}
	
	public final void setChartType (String type) {
		this.chartType = type;
	}
	
	public final void setTitle (String title) {
		this.title = title;
	}
	
	public final void setSubtitle (String subtitle) {
		this.subtitle = subtitle;
	}
	
	public final void setXAxisTitle (String title) {
		this.xAxisTitle = title;
	}
	
	public final void setYAxisTitle (String title) {
		this.yAxisTitle = title;
	}
	
	public final void setDateFormat (String dateFormat) {
		this.dateFormat = dateFormat;
	}
	
	public final void setLegendPosition (String legendPosition) {
		this.legendPosition = legendPosition;
	}
	
	public final void setUnit (String unit) {
		this.unit = unit;
	}
	
	public final void setStacked (String stacked) {
		this.stacked = stacked;
	}
	
	public final void setShowPercent (String showPercent) {
		this.showPercent = showPercent;
	}
	
	public final void putOption (String name, String type) {
		// A TreeMap keeps the options sorted by name; putting the same name again replaces its
		// value.
		if (options == null) options = new TreeMap();
		options.put(name, type);
	}
	
	public final String getChartType () {
		return chartType;
	}
	
	public final String getTitle () {
		return title;
	}
	
	public final String getSubtitle () {
		return subtitle;
	}
	
	public final String getXAxisTitle () {
		return xAxisTitle;
	}
	
	public final String getYAxisTitle () {
		return yAxisTitle;
	}
	
	public final String getDateFormat () {
		return dateFormat;
	}
	
	public final String getLegendPosition () {
		return legendPosition;
	}
	
	public final String getUnit () {
		return unit;
	}
	
	public final String getStacked () {
		return stacked;
	}
	
	public final String getShowPercent () {
		return showPercent;
	}
	
	/**
	 * The returned map is the stored one, so changes made through it affect this config.
	 */
	public final Map<String, String> getOptions () {
		return options;
	}
	
	/**
	 * Returns the internal list itself, so queries a caller adds or removes change this config.
	 */
	public final ArrayList<ChartQuery> getQueries () {
		return (ArrayList<ChartQuery>) (ArrayList) queries;
	}
	
	/**
	 * True only for the text "true" in any case, such as "TRUE"; null, "yes" or "1" give false.
	 */
	public final boolean isStacked () {
		boolean stacked = false;
		if (getStacked() != null && getStacked().equalsIgnoreCase("true")) stacked = true;
		return stacked;
	}
	
	/**
	 * Read like isStacked: only "true", ignoring case, turns it on.
	 */
	public final boolean isShowPercent () {
		boolean showPercent = false;
		if (getShowPercent() != null && getShowPercent().equalsIgnoreCase("true")) showPercent = true;
		return showPercent;
	}
}
