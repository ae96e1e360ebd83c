package wc.utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A named group of blockable web content (content types such as "video/" and extensions such as
 * ".mp3") as content.xml lists it.
 */
public class utilBlockedContentGroupInfo {

	private String name = "";
	private final List<String> content = new ArrayList<String>();

	public void nameSet(String name) {
		this.name = name;
	}

	public String nameGet() {
		return name;
	}

	/** The group's content entries joined by "," (the value of the group's checkbox). */
	public String getContentListForCheckbox() {
		return String.join(",", content);
	}

	public void contentAdd(String entry) {
		content.add(entry.trim().toLowerCase());
	}

	public Iterator<String> contentIteratorGet() {
		return content.iterator();
	}
}
