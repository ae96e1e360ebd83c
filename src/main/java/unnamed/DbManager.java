package unnamed;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;
import wc.utils.utilProductPaths;

/**
 * Manages the application's database configurations as well as the list of 
 * SQL statements available.<br/><br/>
 * DbManager is a singleton class, so to access the one instance you will need 
 * to use {@link #getInstance()}.
 *
 */
public class DbManager{
	private static final String dbManagerName = "dbManager";

	private static final String superviewName = "Superview";

	private static final String derbyType = "derby";

	private static final String derbyLabel = "testdb"; 

	private static final String databaseAlias = "Database";

	private static final String userKey = "user";

	private static final String passwordKey = "password";

	public static final String superviewSchema = superviewName;

	/** Default 'db' directory. */
	private static String defaultDbDirectory = null;

	/** Catalog of statements. */
	private StatementCatalog statementCatalog;
	/** Available configs. */
	private HashMap<String, DbConfig> configs = new HashMap<String, DbConfig>();
	/** Available statements. */
	private HashMap<String, DbStatement2> statements = new HashMap<String, DbStatement2>();
	/** DocumentBuilder - for XML parsing */
	private DocumentBuilder documentBuilder;

	/** Singleton instance. */
	private static DbManager instance = new DbManager();

	/**
	 * Gets the singleton {@link DbManager} instance.
	 * 
	 * @return The {@link DbManager} instance.
	 */
	public final static DbManager 
	getInstance() {
		// The instance is built when the class initializes, so the first call has already reloaded
		// and rewritten the config file.
		return instance;
	}
	
	/** Private constructor. */
	private DbManager() {
		super();
		this.statementCatalog = new StatementCatalog();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities in the parsed files
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			this.documentBuilder = factory.newDocumentBuilder();
		}
		catch (ParserConfigurationException e) {
			if (logging.getInstance().perrReady()) {
				logging.getInstance().
				perr(dbManagerName,
						"dbInstance",
						"ERROR: Cannot instantiate document builder for XML. (" + e + ")");
			}
			this.documentBuilder = null;
		}
		reload();
        // Rewrites the config file from what was just loaded, with passwords encrypted. If
        // nothing loaded, the file gets an empty <TOP> element.
        this.writeConfigs(this.configs.values(), true);
	}

	/**
	 * Gets the default db config.
	 * 
	 * @return The default {@link DbConfig}.
	 */
	public DbConfig 
	getDefaultConfig() {
		// Null selects the first config rather than a named one.
		return getConfig((String)null);
	}

	/**
	 * Gets the specified db config.
	 * 
	 * @return The {@link DbConfig} of the given name, or the first one if the name is null.
	 */
	public DbConfig 
	getConfig(final String config) {
		DbConfig dbConfig = null;
		
		if(config != null) {		
			dbConfig = this.configs.get(config);
		} else {
			// "First" follows HashMap iteration order, not file order. Null when there are no
			// configs.
			Iterator<DbConfig> iterator = this.configs.values().iterator();
			if(iterator.hasNext()) {
				dbConfig = iterator.next();
			}
		}
		
		return dbConfig;
	}

	/** Reloads everything. */
	public void 
	reload() {
		// Reset everything
		this.configs.clear();
		this.statements.clear();

		// Read config file
		loadConfigs(this.getConfigPath());

		// Read query file from application 'jar' (zip)
		final String queriesJarPath = utilProductPaths.createRootPath(utilProductPaths.getFileSeparator() + "queries.jar");
		// Must run after loadConfigs: loadJar picks statement files by the default config's type.
		loadJar(queriesJarPath);
		
		// Output database configurations
		logConfigs();
	}

	/**
	 * Gets the statement associated with the give id.
	 * 
	 * @param statementId a {@link String} with the statement id.
	 * 
	 * @return a{@link DbStatement2} with the statement associated with the given id.
	 */    
	public DbStatement2 
	getStatement(final String statementId) {
		DbStatement2 dbStatement = null;

		dbStatement = this.statements.get(statementId);

		return dbStatement;
	}

	/**
	 * Loads the configs from the configuration file.
	 *
	 * @param fileName the name of the configuration file.
	 */
	public void 
	loadConfigs(final String fileName) {
		try {
			// A missing file is first written with a default Derby config, so the parse below
			// always has a file to read.
			if(!FileUtil.exists(fileName)) {
				createDefaultConfig(fileName);				
			}
			
			// read from file
			Document doc = this.documentBuilder.parse(new File(fileName));

			// Get <config> 
			NodeList configList = doc.getElementsByTagName("config");

			// Process <config>
			for(int idx = 0; idx < configList.getLength(); idx++) {
				DbConfig config = new DbConfig();
				
				// Get <set>
				NodeList setList = ((Element)configList.item(idx)).getElementsByTagName("set");
				
				// Process <set>
				for(int jdx = 0; jdx < setList.getLength(); jdx++) {
					// Attributes are applied in document order, so a later <set> overrides an
					// earlier one.
					Element sElement = (Element)setList.item(jdx);
					
					// Process <set> attributes
					if (sElement.hasAttribute("alias")) {
						config.setAlias(sElement.getAttribute("alias"));
					}
					if (sElement.hasAttribute("type")) {
						config.setType(sElement.getAttribute("type"));
					}
					if (sElement.hasAttribute("name")) {
						config.setName(sElement.getAttribute("name"));
					}
					if (sElement.hasAttribute("schema")) {
						config.setSchema(sElement.getAttribute("schema"));
					}
					if (sElement.hasAttribute("databaseLocation")) {
						config.setDatabaseLocation(sElement.getAttribute("databaseLocation"));
					}
					if (sElement.hasAttribute("username")) {
						config.setUsername(sElement.getAttribute("username"));
					}
					if (sElement.hasAttribute("password")) {
						config.setPassword(sElement.getAttribute("password"));
					}
					if (sElement.hasAttribute("passwordDecrypt")) {
						config.setPasswordDecrypt(sElement.getAttribute("passwordDecrypt"));
					}
					if (sElement.hasAttribute("server")) {
						config.setServer(sElement.getAttribute("server"));
					}
					if (sElement.hasAttribute("port")) {
						config.setPort(sElement.getAttribute("port"));
					}
					if (sElement.hasAttribute("bulkinsertFolder")) {
						config.setBulkinsertFolder(sElement.getAttribute("bulkinsertFolder"));
					}
					
					// Flag for using the jTDS connection library.
					if (sElement.hasAttribute("useJtds")) {
						config.setUseJtds(sElement.getAttribute("useJtds"));						
					}
				}

				// The text "null" counts as no location.
				if (config.getDatabaseLocation() == null || config.getDatabaseLocation().equals("null")) {				
					if(config.getType().equalsIgnoreCase(derbyType)) {
						config.setDatabaseLocation(utilProductPaths.getDbDirectory());
						config.setSchema(superviewName);
					} else {
						// defaultDbDirectory is set only in createDefaultConfig, so here it stays
						// null unless the config file had to be created.
						config.setDatabaseLocation(defaultDbDirectory);
					}					
				}
				
				if (config.getType().equalsIgnoreCase(derbyType)) {
					// A path containing Superview after its first character is split, e.g.
					// "/data/db/Superview" gives location "/data/db" and schema "Superview".
					if(config.getDatabasePath().indexOf(superviewName) > 0){
						File superviewFile = new File(config.getDatabasePath());
						config.setDatabaseLocation(superviewFile.getParent());
						config.setSchema(superviewFile.getName());										
					}
				}
				
				// Keyed by name; a later <config> with the same name replaces an earlier one.
				this.configs.put(config.getName(), config);
			}
		} catch (SAXException e) {
			// Errors are only logged; configs stays empty and getDefaultConfig returns null.
			if (logging.getInstance().perrReady()) {
				logging.getInstance().
				perr(dbManagerName, "loadConfigs", "ERROR: Invalid XML for (" + fileName + ")." + e);
			}
		} catch (IOException e) {
			if (logging.getInstance().perrReady()) {
				logging.getInstance().
				perr(dbManagerName, "loadConfigs", "ERROR: Reading file for (" + fileName + ")." + e);
			}
		}
	}

	/**
	 * Create default config
	 * 
	 * @param fileName Configuration file name.
	 */
	private void 
	createDefaultConfig(
			final String fileName) {
		
		final String methodName = "createDefaultConfig";
		
		// Get default location of database.
		defaultDbDirectory = utilProductPaths.getDbDirectory();

		DbConfig config = new DbConfig();

		config.setType(derbyType);
		config.setAlias(databaseAlias);
		config.setName(derbyLabel);

		config.setSchema(superviewName);
		config.setDatabaseLocation(defaultDbDirectory);
		
		// These constants serve as the default username and password values.
		config.setUsername(userKey);
		config.setPassword(passwordKey);

		// Save config to the configuration file.
		boolean successStore = storeConfig(config);
		if (!successStore) {
			if (logging.getInstance().perrReady()) {
				logging.getInstance().
				                perr(dbManagerName,
				                		methodName, "ERROR:unable to create default database configuration");
			}
			loggingEvent.systemError("ERROR:unable to create default database configuration");						
		}
		else {
			loggingEvent.system("created default database configuration");			
		}
	}

	/**
	 * Store all db configs.
	 * 
	 * @param encrypt Flag to encrypt the password.
	 * 
	 * @return True if the store was successfull.
	 */
	public boolean 
	storeAll(final Boolean encrypt) {
		// encrypt is unboxed and must not be null.
		return writeConfigs(this.configs.values(), encrypt.booleanValue());
	}

	/**
	 * Store the given config.
	 * 
	 * @param config The {@link DbConfig} to store.
	 * 
	 * @return True if the store was successful.
	 */
	public boolean 
	storeConfig(
			final DbConfig config) {
		List<DbConfig> configList = new ArrayList<DbConfig>(1);

		configList.add(config);

		// writeConfigs writes the whole file from the collection it is given, so this replaces the
		// file with just this one config.
		return writeConfigs(configList, false);
	}

	/**
	 * Writes the db configs to the configuration file.
	 * 
	 * @param configCollection Collection if {@link DbConfig} to write.
	 * @param encryptFlag Flag if the db password should be encrypted.
	 * 
	 * @return True if the write was successfull.
	 */    
	public boolean
	writeConfigs(final Collection<DbConfig> configCollection, final boolean encryptFlag) {
		boolean isSuccess = false;

		StringBuffer buffer = new StringBuffer();
		
		// Format read back by loadConfigs: a <TOP> root with one <config> per DbConfig wrapping
		// its toXml output.
		buffer.append("<TOP>").append("\n");
		for(DbConfig config : configCollection) {
			buffer.append("\t").append("<config>").append("\n");
			buffer.append(config.toXml(encryptFlag)).append("\n");
			buffer.append("\t").append("</config>").append("\n");
		}
		buffer.append("</TOP>").append("\n");
		
		final String fileName = this.getConfigPath();
		final FileUtil te = new FileUtil();
		final boolean success = te.writeFile(fileName, buffer, true);
		if (!success) {
			if (logging.getInstance().perrReady()) {
				logging.getInstance().
				           perr(dbManagerName, 
						        "writeConfig", 
						        "ERROR:unable to store database configuration. (" + fileName + ")");
			}
			loggingEvent.systemError("ERROR:unable to  store database configuration. (" + fileName + ")");
		}
		else {
			loggingEvent.system("Stored database configuration.");
			isSuccess = true;
		}

		return isSuccess;
	}

	/**
	 * Loads the statements from the jar/zip file specified.
	 * 
	 * @param fileName a {@link String} with the path to the file.
	 */
	public void 
	loadJar(final String fileName) {
		String jarKeyword = "JavaDB";
		// The type check is case-sensitive: only "mysql" and "sqlserver" switch the keyword;
		// anything else uses JavaDB.
		if(getDefaultConfig() != null && getDefaultConfig().getType().equals("mysql")) {
			jarKeyword = "MySQL";				
		} else if(getDefaultConfig() != null && getDefaultConfig().getType().equals("sqlserver")) {
			jarKeyword = "SQLServer";				
		}
		
		DbStatement2 dbStatement = null;

		Map<String,byte[]> jarContents = JarResources.readEntries(fileName);

		for(Map.Entry<String,byte[]> jarContentEntry : jarContents.entrySet()) {
			String jarEntryName = jarContentEntry.getKey();
			ByteArrayInputStream jarEntryInput = new ByteArrayInputStream(jarContentEntry.getValue());
			
			// Skips directory entries and names too short to hold anything before a four-character
			// suffix such as ".sql".
			if(jarEntryName.length() <= 4 || jarEntryName.endsWith("/")) {
				continue;				
			}
		
			try {
				if (jarEntryName.endsWith(".sql") && jarEntryName.indexOf(jarKeyword) > 0) {
					// The keyword must appear after the first character:
					// "queries/MySQL/getJobs.sql" matches, "MySQL/getJobs.sql" does not.
					if (logging.getInstance().pminReady()) {
						logging.getInstance().
						           pmin(dbManagerName,
						                "loadJar",
						                "Parsing \"" + jarEntryName + "\" statement.");
					}
					
					if(jarEntryName.contains("bulkInsert")) {
						dbStatement = parseStatement(jarEntryInput);
					} else {
						dbStatement = parseStatement(jarEntryInput);						
					}
					
					if (dbStatement != null) {
						int idx = jarEntryName.lastIndexOf("/");
						if (idx == -1) {
							idx = 0;
						} else {
							idx++;
						}
						// Keyed by the name after the last '/': "queries/MySQL/getJobs.sql"
						// becomes "getJobs.sql". Entries with the same file name in different
						// folders replace each other.
						this.statements.put(jarEntryName.substring(idx), dbStatement);
					}
				} else if (jarEntryName.endsWith("schema.cfg")) {
					if (logging.getInstance().pminReady()) {
						logging.getInstance().
						           pmin(dbManagerName,
						                "loadJar",
						                "Parsing \"" + jarEntryName + "\" statement.");
					}
					loadSchema(jarEntryInput);
				}
			} catch (SAXException e) {
				if (logging.getInstance().perrReady()) {
					logging.getInstance().
					           perr(dbManagerName, 
					        		"loadJar", 
					        		"ERROR: Invalid XML for (" + jarEntryName + ")." + e);
				}
			} catch (IOException e) {
				if (logging.getInstance().perrReady()) {
					logging.getInstance().
					           perr(dbManagerName,
					        		"loadJar",
					        		"ERROR: Reading file for (" + jarEntryName + ")." + e);
				}
			}
		}

	}

	private DbStatement2
	parseStatement(final InputStream inputStream) throws SAXException, IOException {
		DbStatement2 dbStatement = null;

		Document doc = this.documentBuilder.parse(inputStream);
		// Get <statement> 
		NodeList statementList = doc.getElementsByTagName("statement");
		if (statementList.getLength() > 0) {
			// Only the first <statement> is used; with none, null is returned and nothing is
			// stored.
			Element element = (Element)statementList.item(0);
			String sql = element.getTextContent();

			if (sql != null) {
				dbStatement = new DbStatement2();
				dbStatement.addQuery(stripIndent(sql));

                // A missing attribute gives "" and so false; only "true", in any case, gives true.
                dbStatement.setIgnoreErrors(new Boolean(element.getAttribute("ignoreErrors")));
                dbStatement.setNumParams(element.getAttribute("numberOfParams"));
			}
		}

		return dbStatement;
	}

	/**
	 * Adds the name attribute of each <statement> under the first <drops>, <creates> and <indexes>
	 * elements, in document order.
	 */
	private void
	loadSchema(final InputStream inputStream) throws SAXException, IOException {
		NodeList statementNodeList;
		
		Document document = this.documentBuilder.parse(inputStream);
		Element element = (Element)document.getElementsByTagName("drops").item(0);
		statementNodeList = element.getElementsByTagName("statement");
		for(int idx = 0; idx < statementNodeList.getLength(); idx++) {
			Element subElement = (Element)statementNodeList.item(idx);
			this.statementCatalog.addDrop(subElement.getAttribute("name"));
		}

		element = (Element)document.getElementsByTagName("creates").item(0);
		statementNodeList = element.getElementsByTagName("statement");
		for(int idx = 0; idx < statementNodeList.getLength(); idx++) {
			Element subElement = (Element)statementNodeList.item(idx);
			this.statementCatalog.addCreate(subElement.getAttribute("name"));
		}

		element = (Element)document.getElementsByTagName("indexes").item(0);
		statementNodeList = element.getElementsByTagName("statement");
		for(int idx = 0; idx < statementNodeList.getLength(); idx++) {
			Element subElement = (Element)statementNodeList.item(idx);
			this.statementCatalog.addIndex(subElement.getAttribute("name"));
		}
	}

	/**
	 * Removes from every non-empty line as many characters as the first non-empty line has leading
	 * tabs, drops empty lines and the final newline. E.g. "\t\tSELECT *\n\n\t\tFROM t\n\t\t\tWHERE
	 * x" gives "SELECT *\nFROM t\n\tWHERE x".
	 */
	private String 
	stripIndent(
			final String sql) throws IOException {
		int offset = -1;
		StringBuffer stringBuffer = new StringBuffer(sql.length());
		BufferedReader reader = new BufferedReader(new StringReader(sql));

		String line = reader.readLine();
		while(line != null) {
			if(!line.equals("")) {
				if(offset == -1) {
					offset = 0;
					char[] charArray = line.toCharArray();
					for(int idx = 0; idx < charArray.length && charArray[idx] == '\t'; idx++) {
						offset++;
					}
				}
				// A line shorter than the offset sets it to 0 for this and all later lines.
				if (offset > line.length()) {
					System.out.println("Offending line (" + line + "), offset (" + offset + ")");
					offset = 0;
				}	                    
				// The cut is by character count and does not check that the removed characters are
				// tabs.
				stringBuffer.append(line.substring(offset)).append("\n");
			}
			line = reader.readLine();
		}

		if (stringBuffer.length() > 0) {
			stringBuffer.deleteCharAt(stringBuffer.length() - 1);
		}

		return stringBuffer.toString();
	}

	/**
	 * Verify connection to the database.
	 * 
	 * @return True if we can connect to the database.
	 */
	public boolean 
	checkConnection() {
		final String methodName = "checkConnection";
		
		boolean isValid = false;

		try {
			// Success means only that opening threw no SQLException.
			getDefaultConfig().getConnection().open();
			isValid = true;
		} catch (SQLException e) {
			if (logging.getInstance().perrReady()) {
				logging.getInstance().
				                perrStackTrace(dbManagerName, 
				                				methodName, 
				                				e);
			}
		}

		return isValid;
	}

	/**
	 * Logs the DB configurations for profiling purposes.
	 */    	
	private void 
	logConfigs() {
		if (logging.getInstance().pminReady()) {
			Collection<DbConfig> configsCollection = configs.values();
			for(DbConfig config : configsCollection) {
				logging.getInstance().
				  pmin(dbManagerName,
						  "toProfiler", 
						  config.toString());
			}
		}
	}

    
	/**
	 * Gets the database schema name for the Superview database.
	 * 
	 * @return a {@link String} with the Superview database schema name.
	 */
	public final String 
	getSuperviewName() {
		return superviewName;
	}

	/**
	 * Gets the application's database statement catalog.
	 * 
	 * @return A {@link StatementCatalog}.
	 */
	public final StatementCatalog 
	getCatalog(){
		return this.statementCatalog;
	}
	
	/**
	 * Gets the application's database configuration file path.
	 * 
	 * @return A {@link String} with the path.
	 */
	public final String 
	getConfigPath() {
		return utilProductPaths.createDbPath("dbs.cfg");
	}
}
