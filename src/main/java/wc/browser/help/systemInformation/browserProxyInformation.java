package wc.browser.help.systemInformation;

import unnamed.HelpPageBase;
import unnamed.ScreenRegistry;
import unnamed.TextValue;
import unnamed.ListField;
import unnamed.MessageText;
import unnamed.StatusLabel;
import unnamed.DataTable;
import unnamed.WebPaths;
import unnamed.PolicyForm;
import unnamed.PacketMap;

import wc.proxy.proxyThreads;
import wc.utils.logging.logging;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;

/**
 * This is the data class for the Proxy Information Page.
 *
 */
public class browserProxyInformation
	extends HelpPageBase {

	//constants
	private static final String logClassName = "browserProxyInformation";
	private static final int titleIndex = 0;
	private static final int threadPoolTitleIndex = 1;
	private static final int threadPoolErrorIndex = 2;
	private static final int screenCount = 3;

	//members
	private String proxyInfo = null;
	private String packetMappingsHtml = null;

	//screen registry
	public static ScreenRegistry screenRegistry = null;

	/**
	 * Default constructor.
	 *
	 */
	public browserProxyInformation() {

		//do nothing for now
	} //end browserProxyInformation().

	/**
	 * Constructor.
	 * 
	 * This constructor builds the screen data. 
	 */
	public browserProxyInformation(
			PolicyForm pf) {
		//set page data
		super.policyForm = pf;

		//init screen data
		synchronized (browserProxyInformation.class) {
			if (screenRegistry == null) {
				screenRegistry = new ScreenRegistry();
				registerScreenList(
						screenRegistry,
						browserProxyInformation.screenCount,
						0);
				registerScreens();
			}
		}

		//init data
		initComponents();

	} //end browserProxyInformation().

	/**
	 * Register Screens.
	 */
	private void registerScreens() {
		//screen group
		screenRegistry.groupSet("webServerBrowserScreens");
		screenRegistry.groupSet(super.screenGroup);
		//job title
		screenRegistry.textSet(titleIndex,
			"Help - System Information - Proxy Information");
		screenRegistry.resourceKeySet(titleIndex,
			"help.serverinfo.proxyinfo.title");
		//thread pool title
		screenRegistry.textSet(threadPoolTitleIndex,
			"Thread Pool Data");
		screenRegistry.resourceKeySet(threadPoolTitleIndex,
			"help.serverinfo.proxyinfo.threadpool.title");
		//error message
		screenRegistry.textSet(threadPoolErrorIndex,
			"Thread Pool Data Could Not Be Obtained.");
		screenRegistry.resourceKeySet(threadPoolErrorIndex,
			"help.serverinfo.proxyinfo.threadpool.errortext");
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

	} //end initComponents().
	
	/**
	 * Load proxy data.
	 */
	private void loadProxyData() {
		
		//are we a management server?
		if (super.policyForm.config.current.isApplianceTransmitter()) {
			//build html
			StringBuffer sb = new StringBuffer();
			//write table tag
			sb.append("<TABLE>");
			//write packet mappings
			sb.append("<TR><TD CLASS=\"body1\"><B>").append("Packet Mappings:").
			append("</B></TD><TD WIDTH=2%><DIV CLASS=body1>&nbsp;</DIV></TD><TD CLASS=\"body1\">").
			append(PacketMap.getInstance().size()).
			append("</TD></TR>");
			//write table end
			sb.append("</TABLE>");
			//commit
			packetMappingsHtml = sb.toString();
		}
		
		//load population report
		proxyInfo = proxyThreads.getInstance().proxyThreadGet().toString();
		//add cm data
		proxyInfo += proxyThreads.getInstance().connectionManagerGet().toString();
		//log
		logging.getInstance().caterror(
			logClassName, 
			"getData", 
			"Proxy Information (" +
			proxyInfo +
			")");

	} //end loadProxyData().

	/**
	 * This method builds the page and returns it as a String.
	 *
	 * @return the String object containing the current page.
	 *
	 */
	@Override
	public String buildPage() {
		//load data
		loadProxyData();
		//set details of page
		super.page.set(super.policyForm.pageTitle(),
				super.policyForm.pageStyle());
		//add meta data
		super.page.builtBySet(getClass(),
				"browserProxyInformation",
				"build");
		//set title
		super.body.set(
				browserProxyInformation.screenRegistry.textGet(titleIndex),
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
		//add section
		section.set(browserProxyInformation.screenRegistry.textGet(
				threadPoolTitleIndex));
		//check if we have packet mappings
		if (packetMappingsHtml != null) {
			//add packet mapping html
			section.add("TOP",
				"1",
				section.spaceCharGet(),
				"TOP",
				"99",
				packetMappingsHtml);
		}
		//add data
		section.add("TOP",
			"1",
			section.spaceCharGet(),
			"TOP",
			"99",
			proxyInfo);
		//add section
		super.form.add(section.build());
		//add form to body
		super.body.add(super.form.build());
		//add body to page
		super.page.add(super.body.build(super.policyForm));
		//return
		return super.page.build();		
	} //end buildPage().

	/**
	 * return true if this page is available for viewing, false otherwise. 
	 *
	 * @return true, if this page is available for viewing.
	 */
	@Override
	public boolean isAvailable() {
		/*
		 * we should only be available if we are an MS or the http proxy
		 * is enabled.
		 */
		if ((!super.policyForm.config.current.isProxyEnabled()) &&
				(!super.policyForm.config.current.isApplianceTransmitter())) {
			return false;
		} else {
			return true;
		}
	}  //end isAvailable().

} //end browserProxyInformation.
