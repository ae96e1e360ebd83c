package unnamed;

/**
 * Holds one value of a hardware configuration entry.
 */
public class DeviceValue {

	private String value = "";

	public void set(String value) {
		this.value = value;
	}

	public String get() {
		return value;
	}
}
