package unnamed;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;

/**
 * This is a helper class that is used to simplify the messages that are being
 * sent from one machine to another
 *
 */
public class XmlCommandBuilder
{
	private static final String componentName = "arrayMessageBuilder";

	/**
	 * The lone static method call message builder.
	 *
	 * @return The xml message describing a static method invocation on a remote machine.
	 */
	public static String buildStaticXmlCommand(String className, String method, List<Object> params)
	{
		// Builds a static call to className on the remote side. If the class cannot be loaded
		// here, the error is logged and an empty command is returned instead of an exception being
		// thrown.
		String nodeName = "buildStaticXmlCommand";
		StringBuffer results = new StringBuffer();

		try
		{
			Class<?> target = Class.forName(className);
			results.append(buildXmlCommand(target, method, params));
		}
		catch ( Throwable t )
		{
			if (logging.getInstance().perrReady())
				logging.getInstance().perr(componentName, nodeName, "ERROR:("+t+")");
			if (logging.getInstance().perrReady())
				logging.getInstance().perrStackTrace(componentName, nodeName, t);
			results.append("<command></command>");
		}

		return results.toString();
	}

	/**
	 * Toplevel call to build an XML wrapper around an object and a method.
	 *
	 * @param object either a Class (static target) or any other object to call the method on.
	 * @return The XML message to send over the wire.
	 */
	public static String buildXmlCommand(Object object, String method, List<Object> params)
	{
		String nodeName = "buildXmlCommand";
		StringBuffer results = new StringBuffer();
		results.append("<command>\n");

		try
		{
			// A Class target is sent as a static call naming the class. Any other target is
			// described as an object first, and the call that follows carries no staticClass so it
			// applies to that object.
			if (object instanceof Class)
				results.append(buildXmlMethod(method, false, ((Class<?>) object).getName(), params, ""));
			else
			{
				results.append(buildXmlObject(object, ""));
				results.append(buildXmlMethod(method, false, null, params, ""));
			}
		}
		catch ( Throwable t )
		{
			// Failures are only logged. The command element is still closed, so the result may
			// hold a partial body.
			if (logging.getInstance().perrReady())
				logging.getInstance().perr(componentName, nodeName, "ERROR:("+t+")");
			if (logging.getInstance().perrReady())
				logging.getInstance().perrStackTrace(componentName, nodeName, t);
		}

		results.append("\n</command>\n");
		return results.toString();
	}

	/**
	 * Builds the xml wrapper for the method call.
	 *
	 * @param dropValue To tell the receiving machine to or not return a value.
	 * If it doesn't need a value use this boolean.
	 */
	public static String buildXmlMethod(String method, boolean dropValue, String staticClass, List<Object> params,
	                                    String indent)
	{
		// dropResponse is written only when dropValue is true. The params element is omitted when
		// params is empty. The returned text has no trailing newline, so callers append one.
		String nodeName = "buildXmlMethod";
		StringBuffer results = new StringBuffer();

		try
		{
			results.append(indent).append("<call method=\"").append(method).append("\"");
			// if they don't want a return value, we tell the slave that so they can drop
			// the value when returning data.
			if (dropValue)
				results.append(" dropResponse=\"true\"");
			// what do we target for the static call
			if (staticClass != null)
				results.append(" staticClass=\"").append(staticClass).append("\"");
			results.append(">\n");
			// add all the parameters to the method
			if (params.size() > 0)
				results.append(buildXmlParams(params, indent));
			// close the method node
			results.append(indent).append("</call>");
		}
		catch ( Throwable t )
		{
			if (logging.getInstance().perrReady())
				logging.getInstance().perr(componentName, nodeName, "ERROR:("+t+")");
			if (logging.getInstance().perrReady())
				logging.getInstance().perrStackTrace(componentName, nodeName, t);
		}

		return results.toString();
	}

	/**
	 * Builds the parameter node listing of a method call.
	 */
	public static String buildXmlParams(List<Object> params, String indent)
	{
		String nodeName = "buildXmlParams";
		StringBuffer results = new StringBuffer();

		// Params sit one tab deeper than indent, and each parameter object one tab deeper again.
		String startIndent = indent + "\t";

		// add opening params node
		results.append(startIndent).append("<params>\n");

		// loop through the parameters and add these to message
		try
		{
			// A null parameter makes buildXmlObject throw, which skips the remaining parameters.
			// The closing params tag is still appended.
			for (Object param : params)
			{
				results.append(buildXmlObject(param, startIndent + "\t"));
			}
		}
		catch ( Throwable t )
		{
			if (logging.getInstance().perrReady())
				logging.getInstance().perr(componentName, nodeName, "ERROR:("+t+")");
			if (logging.getInstance().perrReady())
				logging.getInstance().perrStackTrace(componentName, nodeName, t);
		}
		// close the parameter node
		results.append(startIndent).append("</params>\n");
		return results.toString();
	}

	/**
	 * The worker that build the object xml description
	 */
	public static String buildXmlObject(Object object, String indent)
	{
		// Uses a toXmlScript(String) method declared anywhere in the class hierarchy, including a
		// private one. Otherwise it falls back to the type checks in the catch block, whose order
		// matters: an enum or a String must be matched before the generic value case.
		String nodeName = "buildXmlObject";
		StringBuffer results = new StringBuffer();
		boolean is_wc = false;

		try
		{

			Class<?> oCls = object.getClass();
			Method toXmlScript = null;

			// getCanonicalName is null for anonymous and local classes. The resulting exception
			// sends such objects straight to the fallback with is_wc still false.
			if (oCls != null
					&& oCls.getCanonicalName().startsWith("wc."))
				is_wc = true;

			// search the class hierarchy for a toXmlScript(String) method
			while (oCls != null)
			{
				try
				{
					if (logging.getInstance().pmedReady())
						logging.getInstance().pmed(componentName, nodeName, "Checking subclass(" + oCls + ")");
					// indent.getClass() is String.class, so only the toXmlScript(String) signature
					// is looked up.
					toXmlScript = oCls.getDeclaredMethod("toXmlScript", indent.getClass());
					// we have the needed method
					break;
				}
				catch ( NoSuchMethodException t )
				{
					// move up a level in the class hierarchy
					oCls = oCls.getSuperclass();
					// Rethrowing once Object has been checked sends the object to the generic
					// fallback.
					if (oCls == null)
						throw t;
				}
			}

			toXmlScript.setAccessible(true);
			// An exception thrown inside toXmlScript also lands in the fallback. Nothing has been
			// appended yet at that point, so no partial output remains.
			results.append(toXmlScript.invoke(object, indent)).append("\n");
		}
		catch ( Throwable t )
		{
			// objects without their own toXmlScript method are described generically
			if (logging.getInstance().pmedReady())
				logging.getInstance().pmed(componentName, nodeName, "Object (" + object.getClass().getCanonicalName() + ") does not have method toXmlScript method. (" + t + ")");

			// Test for an Enum and send ordinal
			if (object instanceof Enum<?>)
			{
				// Only the ordinal is sent, so both sides must declare the enum constants in the
				// same order.
				results.append(indent).append("<object enum=\"").append(((Enum<?>) object).getDeclaringClass().getName()).append("\" ordinal=\"").append(
						((Enum) object).ordinal()).append("\" />\n");
			}
			// test list
			else if ((object instanceof List<?>) || (object instanceof Set<?>))
			{
				// Described as its class followed by one add call per element, in iteration order,
				// each with dropResponse.
				results.append(indent).append("<object class=\"").append(object.getClass().getName()).append(
						"\" />\n");
				Iterable<?> oList = (Iterable<?>) object;
				List<Object> params = new ArrayList<Object>();
				for (Object nObject : oList)
				{
					params.clear();
					params.add(nObject);
					results.append(buildXmlMethod("add", true, null, params, indent)).append("\n");
				}
			}
			// test map
			else if ((object instanceof Map<?, ?>))
			{
				// Described as its class followed by one put call with the key and value for each
				// entry.
				results.append(indent).append("<object class=\"").append(object.getClass().getName()).append(
						"\" />\n");
				Map<?, ?> oMap = (Map<?, ?>) object;
				List<Object> params = new ArrayList<Object>();
				for (Object oKey : oMap.keySet())
				{
					Object nObject = oMap.get(oKey);
					params.clear();
					params.add(oKey);
					params.add(nObject);
					results.append(buildXmlMethod("put", true, null, params, indent)).append("\n");
				}
			}
			// special case for date
			else if (object instanceof Date)
			{
				// Only java.sql.Date matches here. It is sent as its millisecond time, which is
				// the single parameter inside the object.
				results.append(indent).append("<object class=\"").append(object.getClass().getName()).append("\" >\n");
				List<Object> params = new ArrayList<Object>(1);
				params.add(new Long(((Date) object).getTime()));
				results.append(buildXmlParams(params, indent));
				results.append(indent).append("</object>\n");
			}
			// special case for String
			else if (object instanceof String)
			{
				String objString = (String) object;
				// don't apply if substitution done already
				String modString = objString
						.replaceAll("&amp;", "&") // what's already done
						.replaceAll("&", "&amp;")
						.replaceAll("<", "&lt;")
						.replaceAll(">", "&gt;")
						.replaceAll("&", "%26")
						.replaceAll("\\+", "%2B");
				results.append(indent).append("<object class=\"").append(object.getClass().getName()).append("\" >").append(modString).append("</object>\n");
			}
			// special case for array
			else if (object.getClass().getName().startsWith("["))
			{
				String className = object.getClass().getComponentType().getName();
				results.append(indent).append("<object array=\"").append(className).append("\">\n");
				List<Object> params = new ArrayList<Object>();
				for (int ii = 0; ii < Array.getLength(object); ii++)
				{
					params.add(Array.get(object, ii));
				}
				results.append(buildXmlParams(params, indent));
				results.append(indent).append("</object>\n");
			}
			// a wc class must provide its own toXmlScript method, report it
			else if (is_wc)
			{
				// Nothing is appended, so the object is absent from the command and only this
				// error is logged.
				loggingEvent.systemError("ERROR: Wavecrest class "+object.getClass().getCanonicalName()+" does not have a toXmlScript method.");
			}
			// We send the value of the Object to the other machine for processing
			else
			{
				// Any other type, such as Integer or Boolean, is sent through its toString() in
				// the value attribute.
				String value = String.valueOf(object)
						.replaceAll("&", "&amp;")
						.replaceAll("<", "&lt;")
						.replaceAll(">", "&gt;")
						.replaceAll("\"", "&quot;")
						.replaceAll("&", "%26");
				results.append(indent).append("<object class=\"").append(object.getClass().getName()).append("\" value =\"").append(value).append("\" />\n");
			}
		}

		return results.toString();
	}
}
