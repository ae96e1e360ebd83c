package wc.browser.help.systemInformation;

import unnamed.HelpPageBase;
import unnamed.NumberUtil;
import unnamed.ListField;
import unnamed.MessageText;
import unnamed.StatusLabel;
import unnamed.DataTable;
import unnamed.PolicyForm;
import unnamed.TextValue;

import wc.utils.logging.logging;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;

public class browserLoggingInfo
	extends HelpPageBase {

	//log info
	private static final String logClassName = "browserLoggingInfo";

	//members
	private StringBuffer statsBuffer = new StringBuffer();

	/**
	 * Default constructor.
	 * 
	 */
	public browserLoggingInfo() {

		//do nothing for now
		
	}  //end browserLoggingInfo()

	/**
	 * Constructor.
	 * 
	 * @param pf the PolicyForm to use.
	 */
	public browserLoggingInfo(
			PolicyForm	pf) {
		
		//set page data
		super.policyForm = pf;
		
		//init data
		initComponents();
		
	} //end browserLoggingInfo().
	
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
		
	} //end initComponents().
	
	/**
	 * Build logging stats.
	 */
	private void buildStats() {
		//init section
		section.set("Logging Stats");
		//remote web
		if (super.policyForm.config.current.isApplianceTransmitter()) {
			//remote web
			textValue.set(
				NumberUtil.toStringOr("ERROR",
				logging.getInstance().totalRemoteWebGet()));
			section.add("Remote Web:",
					textValue.get());
		}
		//check local
		if (!super.policyForm.config.current.isApplianceTransmitter()) {
			//local web
			textValue.set(
				NumberUtil.toStringOr("ERROR",
				logging.getInstance().totalLocalWebGet()));
			section.add("Local Web:",
					textValue.get());
			//local protocol
			textValue.set(
				NumberUtil.toStringOr("ERROR",
				logging.getInstance().totalLocalProtocolGet()));
			section.add("Local Protocol:",
					textValue.get());
		}
		//commit
		statsBuffer.append(section.build());
		
	} //end buildStats().
	
	/**
	 * This method builds the page and returns it as a String.
	 *
	 * @return the String object containing the current page.
	 *
	 */
	@Override
	public String buildPage() {

		//do processing
		buildStats();
		
		//set details of page
		page.set(super.policyForm.pageTitle(),
				super.policyForm.pageStyle());
		//inject debug data
		page.builtBySet(getClass(),
				"browserLoggingInfo",
				"build");
		//set title
		body.set("Help - System Information - Logging Info",
				"title1",
				"",    //bgColor
				wfwBody.bgImage, //bgimage
				super.policyForm.paths.menuGet(0));
		//add header
		addHeader();		
		//auto refresh
		body.add("<meta http-equiv=\"refresh\" " + 
				"content=\"5; " +
                "url=/help/systeminformation/logginginfo/index.html\">");
		
		//information section
		section.set("Information");	
		//build stats
		section.add("TOP",
				"1",
				section.spaceCharGet(),
				"TOP",
				"99",
				statsBuffer.toString());

		//add section
		body.add(section.build());
		
		//add body to page
		page.add(body.build(
				super.policyForm));

		//return
		return page.build();

	} //end buildPage().

	/**
	 * Is this page available?
	 *
	 * @return true, if so false otherwise.
	 */
	@Override
	public boolean isAvailable() {
		return true;
	} //end isAvailable().
	
} //end browserLoggingInfo.
