/*
 * Keeps the set of blocked serial strings that the XmlConfigReader2 base passes in as its root
 * object; getSerials returns that set, which stays empty until one arrives.
 */
package unnamed;

import java.io.InputStream;
import java.util.HashSet;

/**
 * An xml file reader for loading blocked serial numbers.
 */
public final class BlockedSerialsReader extends XmlConfigReader2 {
	
	private static final String READER_NAME = "blockedSerialsReader";
	
	private HashSet<String> serials = new HashSet<String>();
	
	public BlockedSerialsReader(InputStream is) {
		super(is);
	}
	
	public BlockedSerialsReader(String xmlFilePath) {
		super(xmlFilePath);
	}
	
	/**
	 * Roots of any other type are ignored.
	 */
	public void setRootObject(Object o) {
		if (o instanceof HashSet) {
			serials = (HashSet<String>)o;
		}
	}
	
	public HashSet<String> getSerials() {
		return serials;
	}	
}
