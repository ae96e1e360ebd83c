package wc.browser.help.systemInformation;

import unnamed.StringUtil;
import unnamed.CommandRunner;
import unnamed.ReportHelper;
import unnamed.HelpPageBase;
import unnamed.PolicyForm;
import unnamed.FileUtil;

import wc.utils.utilProductPaths;

/**
 * The <code>browserProtocolBlockReport</code> is a UI Class for displaying interface 
 * for reporting the addresses and ports currently blocked by the protocol subsystem.
 *
 */
public class browserProtocolBlockReport
	extends HelpPageBase {

	//constants
	private static final String logClassName = "browserProtocolBlockReport";

	//members
	private StringBuffer reportBuffer = null;

	/**
	 * Default constructor.
	 */
	public browserProtocolBlockReport() {
		//do nothing for now
	} //end browserProtocolBlockReport().
	
	/**
	 * Constructor.
	 *
	 * @param pf the PolicyForm to use.
	 */
	public browserProtocolBlockReport(
			PolicyForm pf) {

		//set page data
		super.policyForm = pf;

	} //end browserProtocolBlockReport().
	
	/**
	 * Create the report.
	 */
	private void buildReport() {
		
		//build program path
		String exeFile = 
			utilProductPaths.createUtilsPath("tools") +
			utilProductPaths.getFileSeparator() +
			"devread";
		//check if executable is available
		boolean isRunning = 
			FileUtil.exists(exeFile);

		//open buffer & write title
		reportBuffer = new StringBuffer();
		//write title
		reportBuffer.append(
			ReportHelper.buildHeader(false,
				"rb",
				super.policyForm.config.current.getHostName(),
				super.policyForm.config.current.getPortNumber(),
				" - Protocol Block Report",
				""));
		//write span
		reportBuffer.append(
			"<span class=\"body1\"><b>").
			append("A List of IP Addresses and Local Ports Currently Blocked").
			append("</b></span>");
		//new line
		reportBuffer.append("<br>");
		//newline
		reportBuffer.append("<br>");
		//check
		if (!isRunning) {
			//write span
			reportBuffer.append(
				"<span class=\"body1\">").
				append("Error: Unable to acquire data.").
				append("</span>");
			//new line
			reportBuffer.append("<br>");
			//newline
			reportBuffer.append("<br>");
		} else {
			//run command
			CommandRunner cr =
					new CommandRunner();
			//pass the command and waited for results
			cr.run(exeFile);
			//wait
			String result = cr.getOutput();
			//process
			int counter = 0;
			String[] lines = result.split(",");
			for (String l : lines) {
				String pigItem = StringUtil.getField(l, ">", 2);
				if (pigItem != null &&
						!pigItem.equals("")&&
						!pigItem.equals(" ")) {
					//write span
					reportBuffer.append(
						"<span class=\"body1\">").
						append(pigItem).
						append("</span>");
					//new line
					reportBuffer.append("<br>");
					//increment
					counter++;
				}
			}
			//was anything added
			if (counter == 0) {
				//write span
				reportBuffer.append(
					"<span class=\"body1\">").
					append("no blocked ip/ports").
					append("</span>");
				//new line
				reportBuffer.append("<br>");
				//newline
				reportBuffer.append("<br>");
			} else {
				//newline
				reportBuffer.append("<br>");
			}
		}

		//write end to buffer
		reportBuffer.append(ReportHelper.getFooter());
		
	} //end buildReport(); 
	
	/**
	 * This method builds the page and returns it as a String.
	 *
	 * @return the String object containing the current page.
	 *
	 */
	@Override
	public String buildPage() {

		//build report
		buildReport();
		
		//return
		return reportBuffer.toString();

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

	
} //end browserProtocolBlockReport.
