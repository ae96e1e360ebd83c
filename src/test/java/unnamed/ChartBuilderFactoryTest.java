package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import wc.utils.utilProductPaths;

public class ChartBuilderFactoryTest {

	@ClassRule
	public static QueriesJar temp = new QueriesJar();

	/** The installation's db folder; this box is in no array, as the sample's. */
	@BeforeClass
	public static void install() throws Exception {
		new File(utilProductPaths.getDbDirectory()).mkdirs();
	}

	/** A bar chart of the top users and a line chart by hour, from the summary totals of a day. */
	@Test
	public void chartsTheSummaryTotals() throws Exception {
		DbConfig db = DbManager.getInstance().getDefaultConfig();
		db.getConnection().open();
		try (Connection c = DriverManager.getConnection(db.getUrl(), db.getUsername(), db.getPassword())) {
			Object[][] rows = { { "2000-01-01 08:00:00", "jsmith", 3, 0 }, { "2000-01-01 09:00:00", "jsmith", 1, 2 },
					{ "2000-01-01 09:00:00", "mjones", 4, 0 }, { "2000-01-02 09:00:00", "akim", 9, 0 } };
			for (Object[] row : rows) {
				PreparedStatement insert = c.prepareStatement("INSERT INTO SUMMARYTOTALS (LOGID, DATETIME, USERNAME, HITS, DENIEDHITS, BYTES) VALUES (1, ?, ?, ?, ?, 0)");
				for (int i = 0; i < row.length; i++) {
					insert.setObject(i + 1, row[i]);
				}
				insert.executeUpdate();
			}
		}

		JSONObject top = ChartBuilderFactory.createBuilder(config("bar", "chartTopUsers.sql")).toJsonObject();
		JSONArray bars = top.getJSONArray("elements").getJSONObject(0).getJSONArray("values");
		assertEquals(2, bars.length());
		assertEquals(6L, bars.getJSONObject(0).getLong("top"));	// jsmith: 3 + 1 + 2 denied
		assertEquals(4L, bars.getJSONObject(1).getLong("top"));
		assertEquals("[\"jsmith\",\"mjones\"]", top.getJSONObject("x_axis").getJSONObject("labels").getJSONArray("labels").toString());

		JSONObject trend = ChartBuilderFactory.createBuilder(config("line", "chartTrend.sql")).toJsonObject();
		JSONArray hours = trend.getJSONArray("elements").getJSONObject(0).getJSONArray("values");
		assertEquals(3L, hours.getLong(8));
		assertEquals(7L, hours.getLong(9));
		assertEquals(0L, hours.getLong(10));
	}

	private static ChartConfig config(String type, String statement) {
		ChartConfig config = new ChartConfig();
		config.setChartType(type);
		config.setTitle("Hits");
		config.setUnit("hits");
		config.setDateFormat("2000-01-01 00:00:00");		// the start
		config.setLegendPosition("2000-01-01 23:59:59");	// the end
		config.addQuery(new ChartQuery(statement));
		return config;
	}
}
