package unnamed;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.TreeSet;

import wc.utils.ap.apProtocolData;
import wc.utils.utilProductPaths;

/**
 * The protocol definitions of <db>/protocols.xml: one &lt;new class="wc.utils.ap.apProtocolData"&gt;
 * per protocol holding what apProtocolData.toXml writes; read on first use.
 */
public final class ProtocolStore {

	private static ProtocolStore instance = null;

	private final TreeSet<apProtocolData> protocols = new TreeSet<apProtocolData>();

	private ProtocolStore() {
		String path = utilProductPaths.createDbPath("protocols.xml");
		if (new File(path).exists()) {
			new XmlConfigReader2(path) {
				@Override
				public void setRootObject(Object o) {
					if (o instanceof apProtocolData) {
						protocols.add((apProtocolData) o);
					}
				}
			}.parse2();
		}
	}

	public static synchronized ProtocolStore getInstance() {
		if (instance == null) {
			instance = new ProtocolStore();
		}
		return instance;
	}

	/** The protocols, ordered by name. */
	public Collection<apProtocolData> getProtocols() {
		return Collections.unmodifiableCollection(protocols);
	}
}
