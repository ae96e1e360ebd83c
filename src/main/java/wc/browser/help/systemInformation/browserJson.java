package wc.browser.help.systemInformation;

import java.util.ArrayList;

import unnamed.HelpPageBase;
import unnamed.StringUtil;
import unnamed.ScreenRegistry;
import unnamed.ButtonBar;
import unnamed.TextValue;
import unnamed.ListField;
import unnamed.MessageText;
import unnamed.StatusLabel;
import unnamed.DataTable;
import unnamed.PolicyData;
import unnamed.WebPaths;
import unnamed.PolicyForm;
import unnamed.DbManager;
import unnamed.DatabaseConnection;
import unnamed.ResultSetConverter;
import unnamed.ConnectionStatus;

import wc.utils.database.dbRecord;
import wc.utils.logging.logging;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;
import wc.utils.wfw.wfwTextArea;

/**
 * The <code>browserJson</code> is a UI Class for displaying interface for
 * querying a managed system.
 *
 */
public class browserJson extends HelpPageBase {
	
	//log info
	private static final String logClassName = "browserJson";

	//screen constants
	private static final int titleIndex = 0;
	private static final int dataIndex = 1;

	//members
	private ArrayList<dbRecord> resultSet;
	private wfwTextArea scriptArea;
	private ButtonBar queryForm;
	private StringBuffer resultBuffer = null;
	private StringBuffer queryBuffer = null;
	
	//screen registry
	public static ScreenRegistry screenRegistry = null;
	
	/**
	 * Default constructor.
	 *
	 */
	public browserJson() {

	} //end browserJson().
	
	/**
	 * Constructor.
	 *
	 * @param pf the PolicyForm to use.
	 */
	public browserJson(
			PolicyForm pf) {

		//set page data
		super.policyForm = pf;

		//register screen data
		synchronized (browserJson.class) {
			if (screenRegistry == null) {
				screenRegistry = new ScreenRegistry();
				registerScreenList(
						screenRegistry,
						1,
						0);
				registerScreens();
			}
		}

		//init data
		initComponents();

	} //end browserJson().
	
	/**
	 * Register other screens.
	 */
	private void registerScreens() {
		//screen group
		screenRegistry.groupSet("webServerBrowserScreens");
		screenRegistry.groupSet(super.screenGroup);
		//job title
		screenRegistry.textSet(titleIndex,
			"Help - System Information - Query");
		screenRegistry.resourceKeySet(titleIndex,
			"help.serverinfo.query.title");
		//commit
		screenRegistry.commit();
	} //end registerScreens().

	/**
	 * Init data.
	 */
	private void initComponents() {
		//init data
		super.page = new wfwPage();
		super.body = new wfwBody();
		super.form = new wfwForm();
		super.section = new wfwSection();
		super.hidden = new wfwHidden();
		super.textValue = new TextValue();
		super.statusLabel = new StatusLabel();
		super.dataTable = new DataTable();
		super.messageText = new MessageText();
		super.listField = new ListField();
		scriptArea = new wfwTextArea();
		queryForm = new ButtonBar();

	} //end initComponents().

	/**
	 * Build query script area;
	 */
	private void buildQueryScript() {
		//start buffers
		section.set("Query script");
		//query script area
		scriptArea.set(
				"shellscript",
				"form1",
				10,
				260);
		//build rows
		ArrayList<String> sl = new ArrayList<String>();
		scriptArea.add("SELECT id, name, color FROM classifications");
		//section
		section.add("TOP",
			"1",
			section.spaceCharGet(),
			"TOP",
			"99",
			scriptArea.build());
		//save
		queryBuffer = section.build();
	} //end buildQueryScript().

	/**
	 * Put data from fields in described section.
	 */
	@Override
	public void putData() {
		//log
		if (logging.getInstance().pdebugReady()) {
			logging.getInstance().pdebug(
					logClassName,
					"putData",
					"Class(" +
					this.getClass().getName() +
					"), method(" +
					ConnectionStatus.methodName() +
					")");
		}		
		//start buffers
		section.set("Results");
		//run query script
		scriptArea.set(
				"shellresult",
				"form1",
				10,
				260);
		try {
			//get
			String request = 
				super.policyForm.policy.getParameter("shellscript");
			//fix newline chars
			request = request.replace("\r\n", "\n");
			PolicyData pd = super.policyForm.policy;
			if (request.equals("EMPTY")) {
				String parms = 
					super.policyForm.context.request().parameters();
				String[] items = 
					parms.split("&");
				if (logging.getInstance().pdebugReady()) {
					logging.getInstance().pdebug(
							logClassName,
							"putData",
							"Found (" +
							items.length +
							") form pairs.");
				}
				//loop to find
				for (int i = 0; i < items.length; i++) {
					String params1[] = items[i].split("=", 2);
					if (logging.getInstance().pdebugReady()) {
						logging.getInstance().pdebug(
								logClassName,
								"putData",
								"params1 (" +
								params1[0] +
								"), params2(" +
								(params1.length > 1 ? params1[1] : null) +
								")");
					}
					if (params1[0] != null && 
							params1[0].equalsIgnoreCase("q")) {
						if (params1.length > 1) {
							request = 
								StringUtil.decode(
										params1[1]);
						} else {
							request = "";
						}
						break;
					}
				}
			} 
			//run
			DatabaseConnection connection = 
				DbManager.getInstance().getConfig("testdb").getConnection();
			//get results
			if (connection != null) {
				resultSet = connection.query(request);
			}
		} catch (Throwable t) {
			//add message to area
			scriptArea.add("ERROR: " + t);
		}
		//section
		section.add("TOP",
			"1",
			section.spaceCharGet(),
			"TOP",
			"99",
			scriptArea.build(1));
		//save
		resultBuffer = section.build();
	} //end putData().
	
	/**
	 * This method builds the page and returns it as a String.
	 *
	 * @return the String object containing the current page.
	 *
	 */
	@Override
	public String buildPage() {

		//build query script
		buildQueryScript();

		//set details of page
		super.page.set(super.policyForm.pageTitle(),
				super.policyForm.pageStyle());
		//inject debug data
		super.page.builtBySet(getClass(),
				"browserJson",
				"build");
		//set title
		super.body.set("Help - System Information - Query",
			"title1",
			WebPaths.url(WebPaths.systemInfoHelp),
			wfwBody.bgImage,
			super.policyForm.paths.menuGet(0));
		//add header
		addHeader();
		//for now add as text
		super.form.set("Form1",
			wfwForm.actionNone,
			"POST",
			wfwForm.actionNone,
			"NONE");
		//add result data
		if (resultBuffer != null) {
			super.form.add(resultBuffer.toString());
		}
		//add query data to form
		super.form.add(queryBuffer.toString());
		//create buttons
		queryForm.set(false, "");
		//add
		super.form.add(queryForm.build(
				super.policyForm.buttonStyle()));
		//add form to body
		super.body.add(super.form.build());
		//add body to page
		super.page.add(super.body.build(super.policyForm));
		//return
		return super.page.build();

	} //end buildPage().
	
	/**
	 * Is this page available?
	 *
	 * @return true, if so false otherwise.
	 */
	@Override
	public boolean isAvailable() {

		boolean rc = true;

		//determine if this page is available
		//DO NOTHING FOR NOW!!!

		//return
		return rc;

	} //end isAvailable().

	/**
	 * Release.
	 */
	@Override
	public void release() {
	    super.policyForm.release();
	} //end release().

	/**
	 * Get content of page
	 *
	 * @return the byte[] with the content
	 */
	@Override
	public byte[] getContentBytes()
		throws Exception {

		//if post get data
		if (super.policyForm.context.request().parameters() != null) {
			//get data
			putData();
		}

		//build array listing
		if (resultSet == null) {
			return buildPage().getBytes();
		} else {
			//build table
			ResultSetConverter rb = 
				new ResultSetConverter();
			//convert table
			String content = 
					rb.convert(resultSet);
			return content.getBytes();
		}

	} //end getContentBytes().

} //end browserJson.
