package wc.utils.array;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.XmlConfigReader2;
import wc.utils.utilProductPaths;

/**
 * The array this box belongs to, read once from <db>/arrays.xml: one
 * &lt;new class="wc.utils.array.arrayData"&gt; per member, with &lt;set uniqueName=".."/&gt;,
 * server, port, primary="true" on the primary and local="true" on this box. No file: a box on its own.
 */
public class array extends XmlConfigReader2 {

	private static array instance = null;

	private final List<arrayData> members = new ArrayList<arrayData>();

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

	@Override
	public void setRootObject(Object o) {
		if (o instanceof arrayData) {
			members.add((arrayData) o);
		}
	}

	/** This box, or null when it is in no array. */
	public arrayData localGet() {
		for (arrayData member : members) {
			if (member.isLocal()) {
				return member;
			}
		}
		return null;
	}

	public arrayData primaryGet() {
		for (arrayData member : members) {
			if (member.isPrimary()) {
				return member;
			}
		}
		return null;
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

	public boolean isPrimary() {
		return localGet() != null && localGet().isPrimary();
	}

	public boolean isSecondary() {
		return localGet() != null && !localGet().isPrimary();
	}

	public boolean hasSecondaries() {
		return isPrimary() && members.size() > 1;
	}

	@Override
	public String toString() {
		return "array" + members;
	}
}
