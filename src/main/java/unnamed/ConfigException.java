package unnamed;

/**
 * Error while reading or writing a network configuration file.
 */
public class ConfigException extends Exception {

	public ConfigException(String message) {
		super(message);
	}
}
