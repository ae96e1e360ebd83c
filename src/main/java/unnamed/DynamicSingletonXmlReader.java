/*
 * Lets the XmlConfigReader2 base reuse one caller-supplied object whenever the XML asks for a
 * singleton of exactly that object's class; other names go to the base lookup.
 */
package unnamed;

import java.io.InputStream;

import wc.utils.logging.logging;

public class DynamicSingletonXmlReader extends XmlConfigReader2 {
	
	private static final String READER_NAME = "utilDynamicSingletonXmlReader";
	
	private Object singleton = null;
	
	public DynamicSingletonXmlReader(String xmlfile, Object singleton) {
		super(xmlfile);
		this.singleton = singleton;
	}

	public DynamicSingletonXmlReader(InputStream is, Object singleton) {
		super(is);
		this.singleton = singleton;
	}		
	
	/**
	 * Matches the held object's fully qualified class name exactly, so subclass or superclass
	 * names fall through to the base; a match pushes the held object onto the shared objectStack.
	 */
	public void addSingleton(String name) 
	throws Exception{
		if (logging.getInstance().pmedReady()) logging.getInstance().pmed(READER_NAME,"createSingletonInstance","Asking for (" + name + ") singleton. Have (" + singleton.getClass().getName() + ")");				    		    										
		if (name.equals(singleton.getClass().getName())) {
			super.objectStack.add(singleton);
		}
		else {
			super.addSingleton(name);
		}
	}	
	
	/**
	 * The root object is discarded; this reader keeps no parsed result of its own.
	 */
	public void setRootObject(Object o) {
		if (logging.getInstance().pdebugReady())  logging.getInstance().pdebug(READER_NAME,"utilDynamicSingletonXmlReader","Singleton, nothing to expect.");				    			
	}
}
