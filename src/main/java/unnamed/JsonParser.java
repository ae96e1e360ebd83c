package unnamed;

import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Runs the XML command script XmlCommandBuilder writes: each &lt;command&gt; builds its
 * &lt;object&gt; elements and performs its &lt;call&gt; elements; its value is the last call result
 * not dropped (else its object). getResult() gives the values as such a script again.
 */
public class JsonParser
{
	private final Reader in;

	private final List<Object> results = new ArrayList<Object>();

	public JsonParser(Reader in)
	{
		this.in = in;
	}

	/** The configuration master a script's calls may be handed; scripts reach it as "wc.cf.server.cfsCfgMaster.instance". */
	public void setConfig(wc.cf.server.cfsCfgMaster cfg)
	{
		wc.cf.server.cfsCfgMaster.instance = cfg;
	}

	/** Reads and runs the script; an unreadable script or a failing call throws. */
	public void parse() throws Exception
	{
		StringBuilder text = new StringBuilder("<script>");
		char[] buf = new char[4096];
		for (int n; (n = in.read(buf)) > 0;)
			text.append(buf, 0, n);
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(text.append("</script>").toString()))).getDocumentElement();
		for (Element command : children(root))
		{
			Object target = null;
			Object value = null;
			for (Element e : children(command))
			{
				if (e.getTagName().equals("object"))
					value = target = build(e);
				else if (e.getTagName().equals("call"))
				{
					Object r = call(e, target);
					if (!"true".equals(e.getAttribute("dropResponse")))
						value = r;
				}
			}
			results.add(value);
		}
	}

	/** One value per command. */
	public List<Object> getResults()
	{
		return results;
	}

	/** The values (void results left out) as a script whose one command gives them as a list. */
	public String getResult()
	{
		ArrayList<Object> values = new ArrayList<Object>(results);
		values.removeIf(v -> v == null);
		return "<command>\n" + XmlCommandBuilder.buildXmlObject(values, "") + "</command>\n";
	}

	private static List<Element> children(Node parent)
	{
		List<Element> list = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				list.add((Element) n);
		return list;
	}

	private Object build(Element e) throws Exception
	{
		if (e.hasAttribute("enum"))
			return Class.forName(e.getAttribute("enum")).getEnumConstants()[Integer.parseInt(e.getAttribute("ordinal"))];
		if (e.hasAttribute("array"))
		{
			List<Object> items = params(e);
			Object a = java.lang.reflect.Array.newInstance(Class.forName(e.getAttribute("array")), items.size());
			for (int i = 0; i < items.size(); i++)
				java.lang.reflect.Array.set(a, i, items.get(i));
			return a;
		}
		Class<?> cls = Class.forName(e.getAttribute("class"));
		if (cls == String.class)
			return e.getTextContent();
		if (e.hasAttribute("value"))
		{
			try
			{
				return cls.getConstructor(String.class).newInstance(e.getAttribute("value"));
			}
			catch (NoSuchMethodException x)
			{
				return cls.getMethod("valueOf", String.class).invoke(null, e.getAttribute("value"));
			}
		}
		List<Object> args = params(e);
		Constructor<?> c = (Constructor<?>) find(cls.getConstructors(), null, args);
		return c.newInstance(args.toArray());
	}

	/** The params of e: objects in order; a call inside applies to the object before it. */
	private List<Object> params(Element e) throws Exception
	{
		List<Object> list = new ArrayList<Object>();
		for (Element p : children(e))
		{
			if (!p.getTagName().equals("params"))
				continue;
			for (Element x : children(p))
			{
				if (x.getTagName().equals("object"))
					list.add(build(x));
				else if (x.getTagName().equals("call"))
					call(x, list.get(list.size() - 1));
			}
		}
		return list;
	}

	private Object call(Element e, Object target) throws Exception
	{
		List<Object> args = params(e);
		String staticClass = e.getAttribute("staticClass");
		Class<?> cls = staticClass.length() > 0 ? Class.forName(staticClass) : target.getClass();
		Method m = (Method) find(cls.getMethods(), e.getAttribute("method"), args);
		if (staticClass.length() > 0 && !Modifier.isStatic(m.getModifiers()))
			throw new NoSuchMethodException(staticClass + "." + m.getName() + " is not static");
		return m.invoke(staticClass.length() > 0 ? null : target, args.toArray());
	}

	/** The method (name given) or constructor whose parameters take the arguments. */
	private static Executable find(Executable[] candidates, String name, List<Object> args) throws NoSuchMethodException
	{
		for (Executable x : candidates)
		{
			if ((name != null && !x.getName().equals(name)) || x.getParameterCount() != args.size())
				continue;
			boolean fits = true;
			Class<?>[] types = x.getParameterTypes();
			for (int i = 0; i < types.length && fits; i++)
				fits = args.get(i) == null ? !types[i].isPrimitive() : box(types[i]).isInstance(args.get(i));
			if (fits)
				return x;
		}
		throw new NoSuchMethodException((name == null ? "constructor" : name) + args);
	}

	private static Class<?> box(Class<?> t)
	{
		if (!t.isPrimitive())
			return t;
		return java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(t, 1), 0).getClass();
	}
}
