package unnamed;

import java.util.HashMap;

import wc.utils.utilProperties;

/**
 * Colours, styles, sizes and date patterns of the charts: the keys of the "charts" property
 * bundle when one is on the class path, else the defaults below.
 */
public class ChartSettings
{
	private static final String bundleName = "charts";

	private static ChartSettings instance = null;

	private final HashMap<String, String> defaults = new HashMap<String, String>();

	private ChartSettings()
	{
		String[] pairs = {
			"background", "#FFFFFF", "tooltipbackground", "#FFFFFF", "tooltipcolor", "#333333",
			"tooltiptitle", "{font-size: 12px; font-weight: bold;}", "tooltipbody", "{font-size: 11px;}",
			"title", "{font-size: 14px; font-weight: bold; color: #333333;}",
			"titledashboard", "{font-size: 11px; font-weight: bold; color: #333333;}",
			"xlegend", "{font-size: 12px; color: #333333;}", "xlegenddashboard", "{font-size: 10px; color: #333333;}",
			"ylegend", "{font-size: 12px; color: #333333;}", "ylegenddashboard", "{font-size: 10px; color: #333333;}",
			"xaxiscolor", "#808080", "xaxisgridcolor", "#E0E0E0", "xaxislabelcolor", "#333333", "xaxislabelcolordashboard", "#333333",
			"yaxiscolor", "#808080", "yaxisgridcolor", "#E0E0E0", "yaxislabelcolor", "#333333", "yaxislabelcolordashboard", "#333333",
			"bargraphtooltip", "#x_label#: #val#", "bargraphtooltipstack", "#val# of #total#", "piegraphtooltip", "#label#: #val# (#percent#)",
			"tooltipstroke", "1", "tooltipshadow", "1", "xaxisstroke", "1", "yaxisstroke", "1",
			"xlabelsize", "10", "xlabelsizedashboard", "8", "ylabelsize", "10", "ylabelsizedashboard", "8", "xlabelrotation", "0",
			"maxsteps", "10", "maxstepsdashboard", "5", "linehalosize", "1", "linewidth", "2", "linealpha", "0.8",
			"dothalosize", "1", "dotstyle", "solid-dot", "dotsize", "4", "baralpha", "0.8", "piealpha", "0.8",
			"shortdateformat", "MMM d, yyyy", "longdateformat", "MMM d, yyyy h:mm a", "daylabelformat", "MMM d", "hourlabelformat", "h a",
			"series", "#3366CC,#DC3912,#FF9900,#109618,#990099,#0099C6,#DD4477,#66AA00" };
		for (int i = 0; i < pairs.length; i += 2)
		{
			defaults.put(pairs[i], pairs[i + 1]);
		}
	}

	public static synchronized ChartSettings getInstance()
	{
		if (instance == null)
		{
			instance = new ChartSettings();
		}
		return instance;
	}

	public String getProperty(String key)
	{
		return utilProperties.getPropValue(bundleName, key, defaults.containsKey(key) ? defaults.get(key) : "");
	}

	private int number(String key)
	{
		return NumberUtil.parseOrDefault(0, getProperty(key));
	}

	private double fraction(String key)
	{
		try
		{
			return Double.parseDouble(getProperty(key));
		}
		catch (NumberFormatException e)
		{
			return 1.0D;
		}
	}

	public int getTooltipStroke() { return number("tooltipstroke"); }
	public int getTooltipShadow() { return number("tooltipshadow"); }
	public int getXAxisStroke() { return number("xaxisstroke"); }
	public int getYAxisStroke() { return number("yaxisstroke"); }
	public int getXLabelSize(boolean dashboard) { return number("xlabelsize" + (dashboard ? "dashboard" : "")); }
	public int getYLabelSize(boolean dashboard) { return number("ylabelsize" + (dashboard ? "dashboard" : "")); }
	public int getXLabelRotation() { return number("xlabelrotation"); }
	public int getMaxSteps(boolean dashboard) { return number("maxsteps" + (dashboard ? "dashboard" : "")); }
	public int getLineHaloSize() { return number("linehalosize"); }
	public int getLineWidth() { return number("linewidth"); }
	public double getLineAlpha() { return fraction("linealpha"); }
	public int getDotHaloSize() { return number("dothalosize"); }
	public String getDotStyle() { return getProperty("dotstyle"); }
	public int getDotSize() { return number("dotsize"); }
	public double getBarAlpha() { return fraction("baralpha"); }
	public double getPieAlpha() { return fraction("piealpha"); }
	public String getShortDateFormat() { return getProperty("shortdateformat"); }
	public String getLongDateFormat() { return getProperty("longdateformat"); }
	public String getDayLabelFormat() { return getProperty("daylabelformat"); }
	public String getHourLabelFormat() { return getProperty("hourlabelformat"); }

	/** The colour of the n-th series, the palette repeating. */
	public String getSeriesColour(int n)
	{
		String[] colours = getProperty("series").split(",");
		return colours[n % colours.length].trim();
	}
}
