package unnamed;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import wc.utils.logging.logging;

/**
 * Reflective xml reader: &lt;new class&gt; and &lt;singleton class&gt; start an object,
 * &lt;set x="v"/&gt; calls xSet(v), &lt;add x="v"/&gt; calls xAdd(v), &lt;method x="v"/&gt; calls x(v), &lt;class x="fqcn"&gt; builds
 * a child handed to xSet(child); each finished top level object goes to setRootObject.
 */
public class XmlConfigReader2 extends DefaultHandler {

	private static final String READER_NAME = "utilXmlConfigReader2";

	/** Objects being built, innermost last. */
	protected List objectStack = new ArrayList();

	/** Field name for each object on the stack (null for new/singleton). */
	private List<String> fieldStack = new ArrayList<String>();

	private String filePath;

	private InputStream stream;

	public XmlConfigReader2(String path) {
		filePath = path;
	}

	public XmlConfigReader2(InputStream is) {
		stream = is;
	}

	public void setFile(String path) {
		filePath = path;
		stream = null;
	}

	public String getFilePath() {
		return filePath;
	}

	/**
	 * Receives each finished top level object; subclasses keep what they need.
	 */
	public void setRootObject(Object o) {
	}

	/**
	 * Pushes the getInstance() object of the named class.
	 */
	public void addSingleton(String name) throws Exception {
		objectStack.add(Class.forName(name).getMethod("getInstance").invoke(null));
	}

	/**
	 * Parses the file or stream; false when it cannot be read or parsed.
	 */
	public boolean parse2() {
		objectStack.clear();
		fieldStack.clear();
		InputStream in = stream;
		try {
			if (in == null) {
				in = new FileInputStream(filePath);
			}
			SAXParserFactory.newInstance().newSAXParser().parse(in, this);
			return true;
		}
		catch (Exception e) {
			if (logging.getInstance().perrReady()) logging.getInstance().perr(READER_NAME, "parse2", "ERROR: reading (" + (stream == null ? filePath : "<stream>") + ") -> " + e);
			return false;
		}
		finally {
			try {
				if (in != null) in.close();
			}
			catch (Exception e) {
				// NO-OP
			}
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		try {
			if (qName.equals("new")) {
				objectStack.add(Class.forName(atts.getValue("class")).getDeclaredConstructor().newInstance());
				fieldStack.add(null);
			}
			else if (qName.equals("singleton")) {
				addSingleton(atts.getValue("class"));
				fieldStack.add(null);
			}
			else if (qName.equals("class")) {
				objectStack.add(Class.forName(atts.getValue(0)).getDeclaredConstructor().newInstance());
				fieldStack.add(atts.getQName(0));
			}
			else if ((qName.equals("set") || qName.equals("method") || qName.equals("add")) && !objectStack.isEmpty()) {
				for (int i = 0; i < atts.getLength(); i++) {
					String name = qName.equals("method") ? atts.getQName(i) : atts.getQName(i) + (qName.equals("set") ? "Set" : "Add");
					if (!invoke(objectStack.get(objectStack.size() - 1), name, atts.getValue(i))) {
						if (logging.getInstance().perrReady()) logging.getInstance().perr(READER_NAME, "startElement", "ERROR: cannot call " + name + "(" + atts.getValue(i) + ")");
					}
				}
			}
		}
		catch (Exception e) {
			throw new SAXException("<" + qName + "> " + e, e);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (!(qName.equals("new") || qName.equals("singleton") || qName.equals("class"))) {
			return;
		}
		Object o = objectStack.remove(objectStack.size() - 1);
		String field = fieldStack.remove(fieldStack.size() - 1);
		if (field != null && !objectStack.isEmpty()) {
			try {
				if (!invoke(objectStack.get(objectStack.size() - 1), field + "Set", o)) {
					throw new SAXException("no " + field + "Set(" + o.getClass().getName() + ")");
				}
			}
			catch (SAXException e) {
				throw e;
			}
			catch (Exception e) {
				throw new SAXException(field + "Set: " + e, e);
			}
		}
		else if (objectStack.isEmpty()) {
			setRootObject(o);
		}
	}

	/**
	 * Calls the one argument method that takes the value, preferring an exact parameter type.
	 */
	private static boolean invoke(Object target, String name, Object value) throws Exception {
		Method found = null;
		for (Method m : target.getClass().getMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == 1 && m.getParameterTypes()[0].isInstance(value)
					&& (found == null || m.getParameterTypes()[0] == value.getClass())) {
				found = m;
			}
		}
		if (found == null) {
			return false;
		}
		found.invoke(target, value);
		return true;
	}
}
