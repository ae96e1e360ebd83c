/*
 * Builds a chart description as a JSON object. The constructor seeds chartJson with an elements
 * array and tooltip styles from ChartSettings, and setters supply the date range, timeframe,
 * metric, filter and data sources. The first call to toJsonString or toJsonObject builds the chart
 * once, in this order: resolve the time range, run populateData, set the date legend, then set the
 * y axis. populateData turns the records from each dbCall and data source into one ChartDataGroup,
 * which subclasses turn into series in elements. Every label and axis method writes into the
 * shared chartJson, and an errorMsg entry there stops any further build.
 */
package unnamed;

import java.io.StringReader;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wc.cf.server.cfsCfgMaster;
import wc.utils.array.array;
import wc.utils.array.arrayData;
import wc.utils.database.dbCall;
import wc.utils.database.dbRecord;
import wc.utils.logging.logging;

public class ChartBuilderBase
{
	private final static String logTag = "chartsBuilderBase";

	/**
	 * When set, title, legend and axis label styles are read from the settings keys with a
	 * "dashboard" suffix, and step limits use the dashboard value.
	 */
	public boolean dashboard = false;

	public JSONObject chartJson;
	/**
	 * Already attached to chartJson under "elements", so series appended here show in the output;
	 * replacing the field would detach them.
	 */
	public JSONArray elements;

	/**
	 * Sent as the first two parameters of each dbCall; for a named timeframe resolveTimeRange
	 * rewrites them from the resolved millis.
	 */
	public String startDate, endDate;
	/**
	 * Zero until resolveTimeRange sets them; setDateLegend and the no-data check read them.
	 */
	public long startMillis, endMillis;
	/**
	 * Null or "customtimeframe" means the range comes from startDate and endDate; any other value
	 * is passed to LogDateUtil.getReportPeriod.
	 */
	public String timeframe;

	/**
	 * Set through setMetric; populateData lowercases it for the queries and tests it for "bytes"
	 * to pick a display unit.
	 */
	public String metric;
	public String sortColumn;

	public ArrayList<dbCall> dbCalls;
	// holds ChartDataGroup instances
	public ArrayList<ChartDataGroup> dataGroups;
	// holds ChartDataSource instances
	public ArrayList<ChartDataSource> dataVaults;

	/**
	 * setYAxis scales maxValue by 1.25 for the axis top; the initial 4 stays unless a subclass
	 * raises it.
	 */
	public Long minValue, maxValue;

	/**
	 * Set by populateData for byte charts and appended to the y legend in buildChart.
	 */
	public String unitSuffix = null;

	/**
	 * When non-null, inserted as the fourth parameter of every dbCall.
	 */
	public String filter = null;

	/**
	 * Makes toJsonString and toJsonObject build the chart at most once.
	 */
	private boolean built = false;

	public ChartBuilderBase() throws JSONException
	{
		chartJson = new JSONObject();
		elements = new JSONArray();

		dbCalls = new ArrayList<dbCall>();
		dataVaults = new ArrayList<ChartDataSource>();
		dataGroups = new ArrayList<ChartDataGroup>();

		this.minValue = 0L;
		this.maxValue = 4L;

		startMillis = 0;
		endMillis = 0;

		// Putting the array now means series added to elements later still appear in the output.
		chartJson.put("elements", elements);
		chartJson.put("bg_colour", ChartSettings.getInstance().getProperty("background"));

		JSONObject tt = new JSONObject();
		tt.put("background", ChartSettings.getInstance().getProperty("tooltipbackground"));
		tt.put("colour", ChartSettings.getInstance().getProperty("tooltipcolor"));
		tt.put("stroke", ChartSettings.getInstance().getTooltipStroke());
		tt.put("shadow", ChartSettings.getInstance().getTooltipShadow());
		tt.put("title", ChartSettings.getInstance().getProperty("tooltiptitle"));
		tt.put("body", ChartSettings.getInstance().getProperty("tooltipbody"));

		chartJson.put("tooltip", tt);
	}

	public void addMenu(Map<String, String> items) throws JSONException
	{
		JSONObject menu = new JSONObject();
		menu.put("colour", ChartSettings.getInstance().getProperty("tooltipcolor"));
		menu.put("outline_colour", "#000000");

		JSONArray values = new JSONArray();

		for (Map.Entry<String, String> item : items.entrySet())
		{
			JSONObject data = new JSONObject();
			data.put("type", "text");
			data.put("text", item.getKey());
			data.put("javascript-function", item.getValue());
			values.put(data);
		}

		menu.put("values", values);

		chartJson.put("menu", menu);
	}

	public void setTitle(String text) throws JSONException
	{
		// For example, with dashboard set the style comes from the "titledashboard" setting.
		putLabel("title", text, ChartSettings.getInstance().getProperty("title" + (dashboard ? "dashboard" : "")));
	}

	public void setDateLegend() throws JSONException
	{
		String xl = "", xl2 = "";
		// A range under one day shows only the start time, unless it crosses midnight or is
		// custom; longer ranges always show "start - end".
		long delta = this.endMillis - this.startMillis;

		DateFormat df = null;
		if (delta < LogDateUtil.millisPerDay)
		{
			df = new LocalizedDateFormat(ChartSettings.getInstance().getShortDateFormat(), Locale.ENGLISH);

			xl = df.format(this.startMillis);

			if ((LogDateUtil.getDayOfMonth(this.startMillis) != LogDateUtil
					.getDayOfMonth(this.endMillis))
					|| (this.timeframe == null)
					|| (this.timeframe.equals("customtimeframe")))
			{
				// The end is shown one second after endMillis; for example, an end of 23:59:59
				// reads as 00:00:00 of the next day.
				long endMillisTmp = this.endMillis + 1000L;
				df = new LocalizedDateFormat(ChartSettings.getInstance().getLongDateFormat(), Locale.ENGLISH);
				xl = df.format(this.startMillis);
				xl2 = " - " + df.format(endMillisTmp);
			}
		}
		else
		{
			// the shifted end time is only used for the legend text
			long endMillisTmp = this.endMillis;
			// Custom or null timeframes use the long format and the one-second shift; named
			// timeframes use the short format and the end unchanged.
			if ((this.timeframe == null)
					|| (this.timeframe.equals("customtimeframe")))
			{
				endMillisTmp += 1000L;
				df = new LocalizedDateFormat(ChartSettings.getInstance().getLongDateFormat(), Locale.ENGLISH);
			}
			else
			{
				df = new LocalizedDateFormat(ChartSettings.getInstance().getShortDateFormat(), Locale.ENGLISH);
			}
			xl = df.format(this.startMillis);
			xl2 = " - " + df.format(endMillisTmp);
		}

		setXLegend(xl + xl2);
	}

	public void setXLegend(String text) throws JSONException
	{
		putLabel("x_legend", text,
				ChartSettings.getInstance().getProperty("xlegend" + (dashboard ? "dashboard" : "")));
	}

	public void setYLegend(String text) throws JSONException
	{
		putLabel("y_legend", text,
				ChartSettings.getInstance().getProperty("ylegend" + (dashboard ? "dashboard" : "")));
	}

	/**
	 * Replaces any label stored earlier under the same key.
	 */
	public void putLabel(String item, String text, String style)
			throws JSONException
	{
		JSONObject elem = new JSONObject();
		elem.put("text", text);
		elem.put("style", style);

		chartJson.put(item, elem);
	}

	public void setXAxis(ArrayList<String> labels) throws JSONException
	{
		JSONObject elem = new JSONObject();
		elem.put("stroke", ChartSettings.getInstance().getXAxisStroke());
		elem.put("colour", ChartSettings.getInstance().getProperty("xaxiscolor"));
		elem.put("grid-colour", ChartSettings.getInstance().getProperty("xaxisgridcolor"));

		JSONObject xLabels = new JSONObject();

		// Each label becomes one x position, kept in the given order.
		JSONArray values = new JSONArray(labels);

		xLabels.put("colour", ChartSettings.getInstance().getProperty("xaxislabelcolor" + (dashboard ? "dashboard" : "")));
		xLabels.put("size", ChartSettings.getInstance().getXLabelSize(dashboard));
		xLabels.put("rotate", ChartSettings.getInstance().getXLabelRotation());
		xLabels.put("labels", values);

		int maxXSteps = ChartSettings.getInstance().getMaxSteps(dashboard);
		// Past the step limit only some labels show; for example, 60 labels with a limit of 12
		// give 60 / 12 = 5, so every fifth label is visible, and the grid step is 5 / 2 = 2.
		if (labels.size() > maxXSteps)
		{
			int maxSteps = Math.round(labels.size() / maxXSteps);
			elem.put("steps", Math.max(1, maxSteps / 2));
			xLabels.put("steps", 1);
			xLabels.put("visible-steps", maxSteps);
		}

		elem.put("labels", xLabels);
		this.chartJson.put("x_axis", elem);
	}

	/**
	 * Adds one ChartDataGroup to dataGroups for each dbCall and then for each data source, and for
	 * byte metrics rescales every group to a readable unit. Records with no X value, read as -1,
	 * have their Y divided by divisor. Any exception is logged and stops collection, keeping the
	 * groups already added; the connection is closed in the finally block. When no record arrived
	 * from any source, an error message is put on the chart.
	 */
	public void populateData(int divisor) throws JSONException
	{
		boolean hasData = false;

		DatabaseConnection conn = null;

		try
		{
			conn = DbManager.getInstance().getDefaultConfig().getConnection();

			// Largest group maximum seen; it shadows the field and is used only to choose the byte
			// unit below.
			long maxValue = 0L;

			// Each call is changed in place, so running this twice on the same calls would insert
			// the parameters again; the built flag keeps it to one run.
			for (dbCall call : this.dbCalls)
			{
				// Start, end and metric go in at the front of the call's parameters, and the
				// filter, when set, at index 3.
				call.add(0, this.startDate);
				call.add(1, this.endDate);
				call.add(2, this.metric.toLowerCase());

				if (this.filter != null)
				{
					call.add(3, this.filter);
				}

				ArrayList<dbRecord> raw = new ArrayList<dbRecord>();

				// With secondaries, the call is sent as a static getChartData command to each of
				// them; each reply's first response is JSON whose first result's first element is
				// the record list.
				if (array.getInstance().hasSecondaries())
				{
					ArrayList<Object> tmpcalls = new ArrayList<Object>(1);
					tmpcalls.add(call);
					String xmlCmd = XmlCommandBuilder.buildStaticXmlCommand("wc.utils.array.arrayUtilities", "getChartData", tmpcalls);

					RemoteDataFetcher baseRequest = new RemoteDataFetcher(array.getInstance().arraysGet(), CommandFactory.create(xmlCmd));
					baseRequest.prepare();
					baseRequest.run();

					for (Map.Entry responses : baseRequest.getResponses().entrySet())
					{
						// Records from a secondary are tagged with its "server:port", so
						// ChartPoint can keep values apart by source.
						String secName = ((arrayData) responses.getKey()).serverGet() + ":" + ((arrayData) responses.getKey()).portGet();
						String jsonStr = new String(((RemoteResponse) ((List) responses.getValue()).get(0)).getContent());
						if (logging.getInstance().pdebugReady())
						{
							logging.getInstance().pdebug(logTag, "populateData", "Response[" + secName + "]: " + jsonStr + ")");
						}

						JsonParser jsonParser = new JsonParser(new StringReader(jsonStr));
						jsonParser.parse();

						for (dbRecord rec : (ArrayList<dbRecord>) ((ArrayList) jsonParser.getResults().get(0)).get(0))
						{
							rec.setValue("SOURCE", secName);
							raw.add(rec);
						}
					}
				}

				// The primary's own records are queried as well and tagged with the primary's
				// unique name.
				String sourceName = array.getInstance().primaryGet().uniqueNameGet();
				for (dbRecord rec : conn.query(call))
				{
					rec.setValue("SOURCE", sourceName);
					raw.add(rec);
				}

				ChartDataGroup group = new ChartDataGroup(raw.size());
				// The call's key and any non-empty colour carry over to the group; without a
				// colour, ChartBuilderTop picks one from the series palette.
				group.setKey(call.keyGet());

				if (!call.colorGet().equals(""))
				{
					group.setColour(call.colorGet());
				}

				for (dbRecord rec : raw)
				{
					if (!hasData)
					{
						hasData = true;
					}
					// X becomes the point name; a missing X defaults to -1, which marks a value to
					// divide by divisor.
					String x = rec.getValue("X", Integer.valueOf(-1)) + "";
					Number y = rec.getNumberValue("Y");

					if (x.equals("-1"))
					{
						y = y.longValue() / divisor;
					}

					// Records with the same X add to one point, so the group sums a name across
					// sources; a record's COLOR falls back to the call colour.
					group.addPoint(x + "", y.longValue(), rec.getValue("COLOR", call.colorGet()), rec.getValue("SOURCE", ""));
					maxValue = Math.max(maxValue, group.getMaxValue().longValue());
				}

				// Orders keys with the largest total first, so later cut-offs keep the biggest
				// points.
				group.sortKeys();
				((ArrayList) this.dataGroups).add(group);

				if (logging.getInstance().pdebugReady())
				{
					logging.getInstance().pdebug(logTag, "populateData", "Statement: " + call.formattedStatementGet());
				}

				if (logging.getInstance().pdebugReady())
				{
					logging.getInstance().pdebug(logTag, "populateData", "Elements: " + group.toString());
				}
			}

			// Data sources go through the same steps as dbCalls, but their groups get no key or
			// colour and every record is tagged with the primary's name.
			for (ChartDataSource vault : (ArrayList<ChartDataSource>) (ArrayList) this.dataVaults)
			{
				ArrayList<dbRecord> raw = new ArrayList<dbRecord>();

				if (array.getInstance().hasSecondaries())
				{
				}

				String sourceName = array.getInstance().primaryGet().uniqueNameGet();
				for (dbRecord rec : vault.getRecords())
				{
					rec.setValue("SOURCE", sourceName);
					raw.add(rec);
				}

				ChartDataGroup group = new ChartDataGroup(raw.size());

				for (dbRecord rec : raw)
				{
					if (!hasData)
					{
						hasData = true;
					}
					String x = rec.getValue("X", Integer.valueOf(-1)) + "";
					Number y = rec.getNumberValue("Y");

					if (x.equals("-1"))
					{
						y = y.longValue() / divisor;
					}

					group.addPoint(x + "", y.longValue(), "", rec.getValue("SOURCE", ""));
					maxValue = Math.max(maxValue, group.getMaxValue().longValue());
				}

				group.sortKeys();
				((ArrayList) this.dataGroups).add(group);

				if (logging.getInstance().pdebugReady())
				{
					logging.getInstance().pdebug(logTag, "populateData", "Statement: " + vault.getStatement());
				}

				if (logging.getInstance().pdebugReady())
				{
					logging.getInstance().pdebug(logTag, "populateData", "Elements: " + group.toString());
				}

			}

			// Thresholds are checked from largest down; for example, a maximum of 20,480,000 bytes
			// exceeds 10,240,000, so the suffix is Mb and values are divided by 1,024,000, giving
			// 20.0. Maxima of 10,240 or less keep raw bytes and no suffix.
			if (this.metric.equalsIgnoreCase("bytes"))
			{
				int div = 0;

				if (maxValue > 5120000000L)
				{
					this.unitSuffix = " ( in Gb )";
					div = 1024000000;
				}
				else if (maxValue > 10240000L)
				{
					this.unitSuffix = " ( in Mb )";
					div = 1024000;
				}
				else if (maxValue > 10240L)
				{
					this.unitSuffix = " ( in kb )";
					div = 1024;
				}

				if (div > 0)
				{
					for (ChartDataGroup grp : (ArrayList<ChartDataGroup>) (ArrayList) this.dataGroups)
					{
						grp.rescale(div);
					}
				}
			}
		}
		catch (Exception exp)
		{
			if (logging.getInstance().perrReady())
			{
				logging.getInstance().perr(logTag, "populateData", "ERROR: Could not collect element data points for (" + exp + ")");
			}

			if (logging.getInstance().perrReady())
			{
				logging.getInstance().perrStackTrace(logTag, "populateData", exp);
			}
		}
		finally
		{
			if (conn != null)
			{
				conn.close();
			}
		}

		// False only when no call or source returned a record, or when collection failed before
		// the first one.
		if (!hasData)
		{
			// More than one log waiting for import in the range selects the message that points to
			// the import screen.
			if (cfsCfgMaster.xmgr.getLogsToImport(startMillis, endMillis).size() > 1)
			{
				setErrorMessage("No import data found for the time period. To import data, go to <a href=\"/logfiles/datamanager/importdata/manual/index.html\">Logfiles - Data Manager - Import Data - Manual</a> screen.");
			}
			else
			{
				setErrorMessage("No logfile data for this time period.");
			}
		}
	}

	/**
	 * Fills the data groups, adds the unit suffix to the y legend, then sets the date legend;
	 * subclasses call this first and then add their series.
	 */
	public void buildChart(int divisor) throws JSONException
	{

		populateData(divisor);

		if (this.unitSuffix != null)
		{

			try
			{

				// getJSONObject throws when no y legend was set, and the catch then creates one
				// that holds only the suffix.
				JSONObject ylegend = this.chartJson.getJSONObject("y_legend");
				if (ylegend != null)
				{
					ylegend.put("text", ylegend.get("text") + this.unitSuffix);
				}
			}
			catch (JSONException exp)
			{
				setYLegend(this.unitSuffix);
			}
		}

		setDateLegend();
	}

	/**
	 * Once errorMsg is present, toJsonString and toJsonObject skip building.
	 */
	public void setErrorMessage(String msg) throws JSONException
	{
		ErrorMessage errMsg = new ErrorMessage();
		errMsg.setMessage(msg);

		this.chartJson.put("errorMsg", errMsg.toJson());
	}

	public String toJsonString()
	{
		String jsonStr = "";

		try
		{
			// A chart that already has an error message, or was already built, is returned as is.
			if (!this.chartJson.has("errorMsg") && !this.built)
			{
				this.built = true;

				// Order matters: the range must be resolved before populateData sends the dates,
				// and setYAxis runs after buildChart so a maxValue raised by a subclass reaches
				// the axis.
				resolveTimeRange();

				buildChart(1);

				setYAxis();
			}

			jsonStr = this.chartJson.toString();

			if (logging.getInstance().pminReady())
			{
				logging.getInstance().pmin(logTag, "build", "Chart: " + JsonEscaper.escape(jsonStr));
			}

		}
		catch (JSONException exp)
		{
			// A JSON error yields an empty string rather than an exception.
			jsonStr = "";
		}

		return jsonStr;
	}

	public JSONObject toJsonObject()
	{
		JSONObject chart = new JSONObject();

		try
		{
			// Same one-time build as toJsonString, but returns chartJson itself rather than a
			// copy; on a JSON error during the build the new empty object is returned.
			if (!this.chartJson.has("errorMsg") && !this.built)
			{
				this.built = true;

				resolveTimeRange();

				buildChart(1);

				setYAxis();
			}

			chart = this.chartJson;

			if (logging.getInstance().pminReady())
			{
				logging.getInstance().pmin(logTag, "toJSON", "Chart: " + JsonEscaper.escape(chart.toString()));
			}
		}
		catch (JSONException exp)
		{
		}

		return chart;
	}

	public void resolveTimeRange()
	{
		String funcName = "setStartAndStopTimes";

		if ((this.timeframe == null)
				|| (this.timeframe.equals("customtimeframe")))
		{
			// Custom ranges parse the given strings; named timeframes take the period's millis and
			// rewrite the strings in ISO form for the queries.
			this.startMillis = LogDateUtil.parseDateTimeShort(this.startDate);
			this.endMillis = LogDateUtil.parseDateTimeShort(this.endDate);
		}
		else
		{
			long[] dates = LogDateUtil.getReportPeriod(this.timeframe);

			this.startMillis = dates[0];
			this.endMillis = dates[1];

			this.startDate = LogDateUtil.formatIsoDateTime(this.startMillis);
			this.endDate = LogDateUtil.formatIsoDateTime(this.endMillis);
		}

		if (logging.getInstance().pminReady())
		{
			logging.getInstance().pmin(logTag, funcName,
					"Building chart for: " + this.startDate + " -> "
							+ this.endDate);
		}
	}

	public void setYAxis() throws JSONException
	{
		JSONObject elem = new JSONObject();
		elem.put("stroke", ChartSettings.getInstance().getYAxisStroke());
		elem.put("colour", ChartSettings.getInstance().getProperty("yaxiscolor"));
		elem.put("grid-colour", ChartSettings.getInstance().getProperty("yaxisgridcolor"));

		JSONObject yLabels = new JSONObject();

		yLabels.put("colour", ChartSettings.getInstance().getProperty("yaxislabelcolor" + (dashboard ? "dashboard" : "")));
		yLabels.put("size", ChartSettings.getInstance().getYLabelSize(dashboard));
		elem.put("labels", yLabels);

		elem.put("min", this.minValue);

		// For example, a maxValue of 400 gives an axis top of 500, leaving a quarter of headroom;
		// the step divides that top by the settings' step limit.
		Long modMax = Double.valueOf(this.maxValue * 1.25D).longValue();

		elem.put("max", modMax);
		elem.put("steps", modMax / ChartSettings.getInstance().getMaxSteps(dashboard));

		this.chartJson.put("y_axis", elem);
	}

	/**
	 * Builds a line series whose dots share its colour; the dot tip shows the series name, the x
	 * label and the value.
	 */
	public JSONObject lineSeries(String name, String color,
	                             ArrayList<Number> values) throws JSONException
	{
		JSONObject series = new JSONObject();
		series.put("type", "line");
		series.put("halo-size", ChartSettings.getInstance().getLineHaloSize());
		series.put("width", ChartSettings.getInstance().getLineWidth());
		series.put("colour", color);
		series.put("alpha", ChartSettings.getInstance().getLineAlpha());
		series.put("text", name);

		JSONObject dotStyle = new JSONObject();
		dotStyle.put("type", "dot");
		dotStyle.put("colour", color);
		dotStyle.put("halo-size", ChartSettings.getInstance().getDotHaloSize());
		dotStyle.put("dot-style", ChartSettings.getInstance().getDotStyle());
		dotStyle.put("dot-size", ChartSettings.getInstance().getDotSize());
		dotStyle.put("tip", (name + "(#x_label#): #val#"));
		series.put("dot-style", dotStyle);

		series.put("values", values);

		return series;
	}

	/**
	 * The colour applies to the whole bar series, while each value may carry its own colour.
	 */
	public JSONObject barSeries(String color, JSONArray values)
			throws JSONException
	{
		JSONObject series = new JSONObject();
		series.put("type", "bar_filled");
		series.put("alpha", ChartSettings.getInstance().getBarAlpha());
		series.put("tip", ChartSettings.getInstance().getProperty("bargraphtooltip"));
		series.put("colour", color);

		series.put("values", values);

		return series;
	}

	/**
	 * Each entry of data is an array of parts that stack into one bar.
	 */
	public JSONObject stackedBarSeries(String key, JSONArray data)
			throws JSONException
	{
		JSONObject series = new JSONObject();
		series.put("type", "bar_stack");
		series.put("alpha", ChartSettings.getInstance().getBarAlpha());
		series.put("tip", ChartSettings.getInstance().getProperty("bargraphtooltipstack"));

		series.put("values", data);
		return series;
	}

	/**
	 * Each entry of data is one slice with its own value, label and colour.
	 */
	public JSONObject pieSeries(String key, JSONArray data) throws JSONException
	{
		JSONObject series = new JSONObject();
		series.put("type", "pie");
		series.put("alpha", ChartSettings.getInstance().getPieAlpha());
		series.put("tip", ChartSettings.getInstance().getProperty("piegraphtooltip"));

		series.put("values", data);
		return series;
	}

	public final void enableDashboard()
	{
		dashboard = true;
	}

	/**
	 * Any metric other than bytes becomes a sum with its denied counterpart; for example, "hits"
	 * becomes "hits + SummaryTotals.deniedhits".
	 */
	public final void setMetric(String metricStr)
	{
		if (!metricStr.equalsIgnoreCase("bytes"))
		{
			this.metric = (metricStr + " + SummaryTotals.denied" + metricStr);
		}
		else
		{
			this.metric = metricStr;
		}
	}

	public final void setSortColumn(String sortColumnStr)
	{
		this.sortColumn = sortColumnStr;
	}

	public final void setStartDate(String startDateStr)
	{
		this.startDate = startDateStr;
	}

	public final void setEndDate(String endDateStr)
	{
		this.endDate = endDateStr;
	}

	public final void setTimeframe(String timeframeStr)
	{
		this.timeframe = timeframeStr;
	}

	/**
	 * The calls are kept by reference, and populateData inserts parameters into them.
	 */
	public final void addDbCalls(ArrayList<dbCall> calls)
	{
		this.dbCalls.addAll(calls);
	}

	public final void addDbCall(dbCall call)
	{
		this.dbCalls.add(call);
	}

	public final void addDataVaults(ArrayList<ChartDataSource> vault)
	{
		this.dataVaults.addAll((Collection<? extends ChartDataSource>) (Collection) vault);
	}

	public final void addDataVault(ChartDataSource vault)
	{
		((ArrayList) this.dataVaults).add(vault);
	}
}
