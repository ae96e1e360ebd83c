package unnamed;

/**
 * Writer of the appliance hosts file, kept by networkSystem.
 */
public class HostsFileWriter {

	public HostsFileWriter() {
	}
}
