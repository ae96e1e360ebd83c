/*
 * Describes one named database query for a chart: its parameters in the order added, plus optional
 * key and colour sets that stay null unless set.
 */
package unnamed;

import java.util.ArrayList;

public class ChartQuery {

	private static final String typeName = "chartsQuery";

	private final ArrayList<Object> parameters;
	private final String name;
	private String keySet;
	private String colorSet;
	
	public ChartQuery (String name) {
		this.name = name;
		this.parameters = new ArrayList<>();
		this.keySet = null;
		this.colorSet = null;
	}
	
	public final void addParameter (Object parameter) {
		parameters.add(parameter);
	}
	
	public final void setKeySet (String keySet) {
		this.keySet = keySet;
	}
	
	public final void setColorSet (String colorSet) {
		this.colorSet = colorSet;
	}
	
	/**
	 * Returns the stored list, so the factory passes the parameters to the call in insertion
	 * order.
	 */
	public final ArrayList<Object> getParameters () {
		return parameters;
	}
	
	public final String getName () {
		return name;
	}
	
	public final String getKeySet () {
		return keySet;
	}
	
	public final String getColorSet () {
		return colorSet;
	}
}
