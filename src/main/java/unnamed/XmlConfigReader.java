package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import wc.utils.logging.logging;

/**
 * Handles the reading and parsing of the xml configuration file.
 * <P>
 */
public class XmlConfigReader extends DefaultHandler
{
    /**
     * Name of the module.
     */
    private static final String moduleName = "utilConfigReader";
	/**
	 * XML tag that is a parameter value.
	 */
	private static final String paramTag = "param";
	/**
	 * XML attribute that is a keyword.
	 */
	private static final String keywordAttr = "keyword";
	/**
	 * XML attribute that signifies the configuration's value for a parameter.
	 */
	private static final String valueAttr = "value";
	/**
	 * Source of the XML stream.
	 */
	private InputSource source;
	/**
	 * Location of the XML file.
	 */
	private File file;
	/**
	 * Where to place the parameter values.
	 */
	private Map<String, String> params;
	
	
    /**
     * Constructor that sets a filename to read into a mapping variable.
     * <P>
     * @param filename      filename of XML configuration.
     * @param p             variable to hold parameter values.
     */
	public XmlConfigReader(String filename, Map<String, String> p)
	{
		// In file mode the source stays null until load() opens the file, so nothing is read here
		// and a missing file is only reported by load().
		params = p;
		file = new File(filename);
	} // end constructor

    /**
     * Constructor that sets a stream to read into a mapping variable.
     * <P>
     * @param instream       stream to be XML parsed.
     * @param p              variable to hold parameter values.
     */
	public XmlConfigReader(InputStream instream, Map<String, String> p)
	{
		// A null stream leaves source null, so load() skips parsing and returns false.
		if(instream != null) 
		{
			source = new InputSource(instream);
		}
		else 
		{
			source = null;
		}
		// A null file marks stream mode: load() skips the existence check and backupOriginal()
		// copies nothing.
		file = null;
		
		params = p;
	} // end constructor
	
    /**
     * Handles a specific type of tag, in this case a param name/value pair.
     * <P>
     * @param namespaceURI      not used
     * @param localName         not used
     * @param qName             qualified name of the element.
     * @param atts              list of attributes found.
     */
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
	{
		// Only elements whose qualified name is exactly "param" are stored. A later param with the
		// same keyword replaces the earlier value, and a missing attribute is passed to the map as
		// null.
		if(qName.equals(paramTag))
        {
            /* Prepare parameter value. */
			params.put(atts.getValue(keywordAttr), atts.getValue(valueAttr));
		}
	} // end startElement

    /**
     * Handles the XML reading.  On success, it will return true, false otherwise.
     * <P>
     * @return   true on successful load, false otherwise.
     */
	public boolean load()
	{
		boolean success = false;
		
		/* Make sure the file exists. */
		if(file != null) {
			// A missing file also clears params, so a later load() on this object takes the
			// storage-error branch.
			if(! file.exists()) {
				if(logging.getInstance().perrReady()) logging.getInstance().perr(moduleName, "load", "ERROR: Configuration file (" + file + ") does not exist.");
				source = null;
				params = null;
			}
			else if(params != null) {
				try {
					FileInputStream fileStream = new FileInputStream(file);
					source = new InputSource(fileStream);
				}
				catch(Exception e) {
					if(logging.getInstance().perrReady()) logging.getInstance().perr(moduleName, "load", "ERROR: Opening configuration file (" + file + ").");
					source = null;
				}
			}
			else {
				if(logging.getInstance().perrReady()) logging.getInstance().perr(moduleName, "load", "ERROR: Did not pass in proper storage for the configuration file (" + file + ").");
				source = null;
			}
		}
		else if(params == null) {
			// Stream mode with no map: clearing source skips parsing, so load() returns false.
			if(logging.getInstance().perrReady()) logging.getInstance().perr(moduleName, "load", "ERROR: Did not pass in proper storage for the stream configuration file.");
			source = null;
		}
		
		/* Read in the file using a parser. */
		if(source != null) {
			if(logging.getInstance().pminReady()) logging.getInstance().pmin(moduleName, "load", "Parsing XML File: " + (file!=null ? file : "<stream>"));
	
			SAXParserFactory factory = SAXParserFactory.newInstance();
			try {
				/* Do not resolve external entities from the configuration. */
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				// Features must be set before newSAXParser(), because only parsers created
				// afterwards use them. An unsupported feature throws, and the failure is ignored.
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch(Exception fe) {
				/* Parser lacks these features; use its defaults. */
			}
			try {
				SAXParser parser = factory.newSAXParser();
				// The parser calls startElement on this object for each element, filling params as
				// it goes.
				parser.parse(source, this);
				// Reached only when the whole document parses. On an error, params keeps the
				// entries read before the failure.
				success = true;
			}
			catch(SAXException saxe) {
				if(logging.getInstance().perrReady()) logging.getInstance().perr(moduleName, "load", "Parser Error -> " + saxe);
				// In file mode the unparsable file is copied aside. In stream mode this does
				// nothing.
				backupOriginal();
			}
			catch(Throwable t) {
				if(logging.getInstance().perrReady()) logging.getInstance().perr(moduleName, "load", "A Parse Error Occured");
				if(logging.getInstance().perrReady()) logging.getInstance().perrStackTrace(moduleName, "load", t);
				backupOriginal();
			}
			finally {
				/* In file mode the stream was opened here, so release it. */
				if(file != null && source.getByteStream() != null) {
					try {
						source.getByteStream().close();
					}
					catch(IOException ioe) {
						/* Nothing more to release. */
					}
				}
			}

			if(logging.getInstance().pminReady()) logging.getInstance().pmin(moduleName, "load", (success ? "DONE" : "ERROR") + " Parsing XML File: " + (file!=null ? file : "<stream>"));
		}
		
		// False when the file is missing, no map was given, the file cannot be opened, or parsing
		// fails.
		return success;
	} // end load

    /**
     * Backs up the original file after a parse error.
     * <P>
     */
	public void backupOriginal()
	{
		if(file != null) {
			try {
				FileUtil fu = new FileUtil();
				// The copy goes next to the file with ".save" appended, e.g. config.xml becomes
				// config.xml.save in the same directory.
				FileUtil.copyFile(file.getCanonicalPath(), file.getCanonicalPath() + ".save");
			}
			catch(IOException ioe) {
				if(logging.getInstance().perrReady()) logging.getInstance().perr(moduleName, "saveOriginal", "ERROR: Cannot copy file (" + file.getName() + ") to .save");
			}
		}
	} // end backupOriginal
}
