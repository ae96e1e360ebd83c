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
	public synchronized Collection<apProtocolData> getProtocols() {
		return Collections.unmodifiableCollection(new TreeSet<apProtocolData>(protocols));
	}

	/** The protocol whose uid (its name) this is, or null. */
	public synchronized apProtocolData getProtocol(String uid) {
		for (apProtocolData protocol : protocols) {
			if (protocol.nameGet().equals(uid)) {
				return protocol;
			}
		}
		return null;
	}

	public synchronized void addProtocol(apProtocolData protocol) {
		protocols.add(protocol);
	}

	public synchronized void replaceProtocol(String uid, apProtocolData protocol) {
		apProtocolData old = getProtocol(uid);
		if (old != null) {
			protocols.remove(old);
		}
		protocols.add(protocol);
	}

	public synchronized void removeProtocol(apProtocolData protocol) {
		protocols.remove(protocol);
	}

	/** Writes every protocol to <db>/protocols.xml. */
	public synchronized boolean save() {
		StringBuffer xml = new StringBuffer("<top>\n");
		for (apProtocolData protocol : protocols) {
			xml.append("<new class=\"").append(apProtocolData.class.getName()).append("\">\n").append(protocol.toXml()).append("</new>\n");
		}
		return new FileUtil().writeFile(utilProductPaths.createDbPath("protocols.xml"), xml.append("</top>\n"), true);
	}
}
