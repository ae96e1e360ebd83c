package wc.utils.array;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unnamed.ReportWriter;
import unnamed.XmlConfigReader2;
import wc.cf.server.cfsCfgMaster;
import wc.utils.utilProductPaths;

/**
 * The array this box belongs to, read once from <db>/arrays.xml: one
 * &lt;new class="wc.utils.array.arrayData"&gt; per member, with &lt;set uniqueName=".."/&gt;,
 * server, port, primary="true" on the primary and local="true" on this box. No file: a box on its own.
 */
public class array extends XmlConfigReader2 {

	private static array instance = null;

	private final List<arrayData> members = new ArrayList<arrayData>();
	private ReportWriter data = null;

	private array() {
		super(utilProductPaths.createDbPath("arrays.xml"));
		if (new File(getFilePath()).exists()) {
			parse2();
		}
	}

	public static synchronized array getInstance() {
		if (instance == null) {
			instance = new array();
		}
		return instance;
	}

	/** Keeps the server's writer, which dataGet() gives to the web interface. */
	public void init(ReportWriter writer) {
		data = writer;
	}

	public ReportWriter dataGet() {
		return data;
	}

	@Override
	public void setRootObject(Object o) {
		if (o instanceof arrayData) {
			members.add((arrayData) o);
		}
	}

	/** This box; a box in no array is a member of its own, named by its server name, neither primary nor secondary. */
	public arrayData localGet() {
		for (arrayData member : members) {
			if (member.isLocal()) {
				return member;
			}
		}
		arrayData self = new arrayData();
		self.uniqueNameSet(cfsCfgMaster.instance.getServerName());
		self.localSet("true");
		return self;
	}

	/** The primary; a box in no array is its own. */
	public arrayData primaryGet() {
		for (arrayData member : members) {
			if (member.isPrimary()) {
				return member;
			}
		}
		return isSolitary() ? localGet() : null;
	}

	/** The member with this unique name, or null. */
	public arrayData arrayDataGet(String uniqueName) {
		for (arrayData member : members) {
			if (member.uniqueNameGet().equals(uniqueName)) {
				return member;
			}
		}
		return null;
	}

	/** The members other than the primary. */
	public List<arrayData> arraysGet() {
		List<arrayData> secondaries = new ArrayList<arrayData>();
		for (arrayData member : members) {
			if (!member.isPrimary()) {
				secondaries.add(member);
			}
		}
		return secondaries;
	}

	public boolean isPrimary() {
		return localGet() != null && localGet().isPrimary();
	}

	public boolean isSecondary() {
		return !isSolitary() && !localGet().isPrimary();
	}

	public boolean hasSecondaries() {
		return isPrimary() && members.size() > 1;
	}

	/** A box on its own, in no array. */
	public boolean isSolitary() {
		for (arrayData member : members) {
			if (member.isLocal()) {
				return false;
			}
		}
		return true;
	}

	/** The configuration of this box. */
	public cfsCfgMaster cfgGet() {
		return cfsCfgMaster.instance;
	}

	/** The unique names of the members other than this box (the secondaries, for a primary). */
	public Collection<String> arraysCommGet() {
		List<String> names = new ArrayList<String>();
		for (arrayData member : members) {
			if (!member.isLocal()) {
				names.add(member.uniqueNameGet());
			}
		}
		return names;
	}

	/** The secondaries ordered by unique name. */
	public List<arrayData> arraysSortedGet() {
		List<arrayData> sorted = arraysGet();
		Collections.sort(sorted, new Comparator<arrayData>() {
			public int compare(arrayData a, arrayData b) {
				return a.uniqueNameGet().compareTo(b.uniqueNameGet());
			}
		});
		return sorted;
	}

	@Override
	public String toString() {
		return "array" + members;
	}
}
