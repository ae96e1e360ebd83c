package wc.browser.help.systemInformation;

import java.util.Locale;

import unnamed.ConnectionStatus;
import unnamed.StringUtil;
import unnamed.NumberUtil;
import unnamed.CommandRunner;
import unnamed.HelpPageBase;
import unnamed.TextValue;
import unnamed.MessageText;
import unnamed.StatusLabel;
import unnamed.WebPaths;
import unnamed.PolicyForm;
import unnamed.SnifferFifo;

import wc.utils.logging.logging;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwLinkNewWindow;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;

/**
 * The <code>browserProtocolStatus</code> is a UI Class for displaying interface 
 * for reporting the current status of the protocol subsystem.
 *
 */
public class browserProtocolStatus
	extends HelpPageBase {

	//constants
	private static final String logClassName = "browserProtocolStatus";

	//members
	private StringBuffer statusBuffer = null;

	/**
	 * Default constructor.
	 */
	public browserProtocolStatus() {
	} //end browserProtocolStatus().
	
	/**
	 * Constructor.
	 *
	 * @param pf the PolicyForm to use.
	 */
	public browserProtocolStatus(
			PolicyForm pf) {

		//set page data
		super.policyForm = pf;
		
		//init data
		initComponents();

	} //end browserProtocolStatus().
	
	/**
	 * Init data.
	 */
	private void initComponents() {
		//init data
		super.page = new wfwPage();
		super.body = new wfwBody();
		super.section = new wfwSection();
		super.textValue = new TextValue();
		super.statusLabel = new StatusLabel();
		super.messageText = new MessageText();
		super.linkNewWindow = new wfwLinkNewWindow();

	} //end initComponents().

	/**
	 * Build report.
	 */
	private void buildStatus() {
		
		//init vars
		statusBuffer = new StringBuffer();
		boolean state = false;
		
		//determine if iptables is available.
		CommandRunner cr =
			new CommandRunner();
		//pass the command and waited for results
		cr.run("iptables -L");
		//wait
		String result = cr.getOutput();
		//process
		if (result.indexOf("WAVEKILLER") > 0) {
			state = true;
		}
		
		//write to the screen... start
		super.section.set("Protocol Status");
		//check state
		if (state) {
			//ok
			super.statusLabel.set("System is OK.");
			super.section.add("System Functional:",
				super.statusLabel.get());
		} else {
			//freaked
			super.messageText.set("System is currently not able to filter.");
			super.section.add("System Functional:",
				super.messageText.get());			
		}

		//check state
		if (state) {
			//ok
			super.statusLabel.set("System is OK.");
			super.section.add("Blocking Functional:",
				super.statusLabel.get());
		} else {
			//freaked
			super.messageText.set("System is currently not working properly.");
			super.section.add("Blocking Functional:",
				super.messageText.get());			
		}
		
		//read the statistics file
		String statData = SnifferFifo.readStats();
		//check
		if (statData != null && 
				!statData.startsWith("ERROR")) {
			//trim the newline.
			String parseData;
			if (statData.endsWith("\n")) {
				parseData = 
					statData.substring(0, statData.length() - 1);	
			} else {
				parseData = statData;
			}
			//format data for display

			//packets blocked
			int count = NumberUtil.parseInt(
					0, 
					StringUtil.getField(parseData, ",", 6));
			//total
			int total = count + NumberUtil.parseInt(
					0, 
					StringUtil.getField(parseData, ",", 5));
			String packetsBlocked =
				StringUtil.formatCount(count, Locale.getDefault());
			String totalPacketsBlocked =
				StringUtil.formatCount(total, Locale.getDefault());
			//link
			super.linkNewWindow.set("Get block report",
				WebPaths.url(
					"/" + 
					super.policyForm.paths.helpDir + 
					"/" + 
					super.policyForm.paths.systemInfoDir +
					"/" +
					"protocolblockreport" +
					"/" +
					"index.html"));
			//update data
			super.textValue.set(packetsBlocked + 
				" of " + 
				totalPacketsBlocked);
			super.section.add("Packets Blocked:",
				super.textValue.get() + 
				" " +
				super.linkNewWindow.build());
			
			//packets known
			count = NumberUtil.parseInt(
					0, 
					StringUtil.getField(parseData, ",", 8));
			//total
			total = count + NumberUtil.parseInt(
					0, 
					StringUtil.getField(parseData, ",", 9));
			String packetsKnown =
				StringUtil.formatCount(count, Locale.getDefault());
			String totalPacketsKnown =
				StringUtil.formatCount(total, Locale.getDefault());
			//update data
			super.textValue.set(packetsKnown + 
				" of " + 
				totalPacketsKnown);
			super.section.add("Packets Known:",
				super.textValue.get());

			//packets analyzed
			count = NumberUtil.parseInt(
					0, 
					StringUtil.getField(parseData, ",", 12));
			//total
			total = count + NumberUtil.parseInt(
					0, 
					StringUtil.getField(parseData, ",", 13));
			String packetsAnalyzed =
				StringUtil.formatCount(count, Locale.getDefault());
			String totalPacketsAnalyzed =
				StringUtil.formatCount(total, Locale.getDefault());
			//update data
			super.textValue.set(packetsAnalyzed + 
				" of " + 
				totalPacketsAnalyzed);
			super.section.add("Packets Analyzed:",
				super.textValue.get());

			//packets with ids
			count = NumberUtil.parseInt(
					0, 
					StringUtil.getField(parseData, ",", 10));
			//total
			total = count + NumberUtil.parseInt(
					0, 
					StringUtil.getField(parseData, ",", 11));
			String packetsWithIds =
				StringUtil.formatCount(count, Locale.getDefault());
			String totalPacketsWithIds =
				StringUtil.formatCount(total, Locale.getDefault());
			//update data
			super.textValue.set(packetsWithIds + 
				" of " + 
				totalPacketsWithIds);
			super.section.add("Packets w/ IDs:",
				super.textValue.get());

			//Is Monitor Active
			if (StringUtil.getField(parseData, ",", 3).equals("1")) {
				super.textValue.set("Yes");
			} else {
				super.textValue.set("No");
			}
			super.section.add("Is Monitor Active:",
					super.textValue.get());

			//Profiling
			if (StringUtil.getField(parseData, ",", 4).equals("0")) {
				super.textValue.set("Off");
			} else {
				if (StringUtil.getField(parseData, ",", 4).equals("1")) {
					super.textValue.set("On (Minimum)");
				} else {
					if (StringUtil.getField(parseData, ",", 4).equals("2")) {
						super.textValue.set("On (Medium)");
					} else {
						super.textValue.set("Unknown");
					}
				}
			}
			super.section.add("Profiling:",
					super.textValue.get());
			
			//add to buffer
			statusBuffer.append(super.section.build());
			
			//Logfile info
			section.set("Remote Logfile Status");

			//Logging Protocol Activity
			super.textValue.set(
					((super.policyForm.config.idGet() > -1) &&
					  super.policyForm.config.isSet()) ? 
					"Enabled" : "Disabled");
			super.section.add("Log Protocol Activity:",
					super.textValue.get());
			
			//Logging Status
			//are we logging?
			if ((super.policyForm.config.idGet() > -1) &&
					super.policyForm.config.isSet()) {
				//check connection status
				if (ConnectionStatus.addressGet(
						super.policyForm.config.valueGet()) == null) {
					//freaked
					super.messageText.set("Remote Log System is not " +
						"working propertly.");
					super.section.add("Protocol Logging:",
						super.messageText.get());	
					//log ip
					super.messageText.set(
							super.policyForm.config.valueGet() +
							" / " +
							"unknown ip address ");
					section.add("Remote Logger:",
					    super.messageText.get());
				} else {
					//ok
					statusLabel.set("Remote Log System is OK.");
					section.add("Protocol Logging:",
						statusLabel.get());
					//log ip	
					textValue.set(
							super.policyForm.config.valueGet() +
							" / " +
							ConnectionStatus.addressGet(
									super.policyForm.config.valueGet()));
					section.add("Remote Logger:",
					    textValue.get());
				}

				//write what we are seeing
				String logged = NumberUtil.formatNumber(
						StringUtil.getField(parseData, ",", 7), 
						Locale.getDefault());
				super.textValue.set(logged);
				super.section.add("Records Logged:",
					super.textValue.get());
			}
		} else {
			//freaked
			super.messageText.set("Unable to acquire protocol stats.");
			super.section.add("Protocol Info:",
				super.messageText.get());			
		}
		
		//add to buffer
		statusBuffer.append(super.section.build());
		
	} //end buildStatus(); 
	
	/**
	 * This method builds the page and returns it as a String.
	 *
	 * @return the String object containing the current page.
	 *
	 */
	@Override
	public String buildPage() {

		//check logging state
		if (logging.getInstance().pminReady()) {
			logging.getInstance().pmin(
					logClassName,
					"build",
					"BEGIN...");
		}

		//build report
		buildStatus();
		
		//set details of page
		super.page.set(super.policyForm.pageTitle(),
				super.policyForm.pageStyle());
		//add meta data
		super.page.builtBySet(getClass(),
				"browserProtocolStatus",
				"build");
		//set title
		super.body.set("Help - System Information - Protocol Status",
				"title1",
				WebPaths.url(WebPaths.helpDir),
				wfwBody.bgImage,
				super.policyForm.paths.menuGet(
					super.policyForm.context.session().getSessionInfo().accountTypeGet()));
		//add header
		addHeader();		
		//add report
		body.add(statusBuffer.toString());
		//add body to page
		page.add(body.build(
				super.policyForm));

		//check logging state
		if (logging.getInstance().pminReady()) {
			logging.getInstance().pmin(
					logClassName,
					"build",
					"END.");
		}
		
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

		boolean rc = false;

		//determine if this page is available
		if (super.policyForm.context.session().getSessionInfo().isAdmin()) {
			if (super.policyForm.config.current.isApplianceTransmitter()) {
				rc = true;
			}
		}

		//return
		return rc;

	} //end isAvailable().

	
} //end browserProtocolStatus.
