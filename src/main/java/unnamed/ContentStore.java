package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import wc.utils.utilBlockedContentGroupInfo;

/**
 * The blockable web content groups of content.xml: &lt;new class="wc.utils.utilBlockedContentGroupInfo"&gt;
 * with &lt;set name=".."/&gt; and one &lt;add content=".."/&gt; per content type or extension.
 */
public class ContentStore {

	private final String path;
	private final List<utilBlockedContentGroupInfo> groups = new ArrayList<utilBlockedContentGroupInfo>();

	public ContentStore(String contentXmlPath) {
		this.path = contentXmlPath;
	}

	/** Reads the file; a missing file leaves no groups. */
	public void load() {
		groups.clear();
		if (new File(path).exists()) {
			new XmlConfigReader2(path) {
				@Override
				public void setRootObject(Object o) {
					if (o instanceof utilBlockedContentGroupInfo) {
						groups.add((utilBlockedContentGroupInfo) o);
					}
				}
			}.parse2();
		}
	}

	/** The XML of content.xml as it is; the XML without content groups when there is no file. */
	public String toXml() {
		try {
			return new String(java.nio.file.Files.readAllBytes(new File(path).toPath()), "UTF-8");
		} catch (java.io.IOException e) {
			return toDefaultXml();
		}
	}

	/** The XML of the default: no content group is blocked. */
	public String toDefaultXml() {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<top>\n</top>\n";
	}

	public Iterator<utilBlockedContentGroupInfo> getGroupInfoIterator() {
		return groups.iterator();
	}

	/** Every content entry of the group is among the blocked ones. */
	public boolean isGroupBlocked(java.util.Set<String> blocked, utilBlockedContentGroupInfo group) {
		Iterator<String> it = group.contentIteratorGet();
		boolean any = false;
		while (it.hasNext()) {
			if (!blocked.contains(it.next())) {
				return false;
			}
			any = true;
		}
		return any;
	}

	/**
	 * The last segment of the URL path, lower case, without query or fragment: "/a/Setup.EXE?x=1"
	 * gives "setup.exe".
	 */
	public static String getFileName(String url) {
		String path = StringUtil.getField(StringUtil.getField(url, "?", 1), "#", 1);
		return path.substring(path.lastIndexOf('/') + 1).toLowerCase();
	}

	/**
	 * The extension of the file name with its dot, e.g. ".exe"; "" when there is none.
	 */
	public static String getFileExtension(String url) {
		String path = StringUtil.getField(StringUtil.getField(url, "?", 1), "#", 1);
		String name = path.substring(path.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		return (dot >= 0) ? name.substring(dot) : "";
	}
}
