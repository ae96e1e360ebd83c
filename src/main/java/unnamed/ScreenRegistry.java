package unnamed;

import java.util.HashMap;
import java.util.Map;

import wc.utils.utilProperties;

/**
 * The texts of a page's screens by index; commit() replaces each text that has a resource key
 * by its translation in the property bundle named by the group.
 */
public class ScreenRegistry {

	private String group = "";
	private final Map<Integer, String> texts = new HashMap<Integer, String>();
	private final Map<Integer, String> keys = new HashMap<Integer, String>();

	public void groupSet(String group) {
		this.group = group;
	}

	public void textSet(int index, String text) {
		texts.put(index, text);
	}

	public void resourceKeySet(int index, String key) {
		keys.put(index, key);
	}

	public void commit() {
		for (Map.Entry<Integer, String> key : keys.entrySet()) {
			texts.put(key.getKey(), utilProperties.getPropValue(group, key.getValue(), texts.get(key.getKey())));
		}
	}

	/** The text of the screen, "" when none. */
	public String textGet(int index) {
		String text = texts.get(index);
		return text == null ? "" : text;
	}
}
