package wc.browser.accounts;

import unnamed.StringUtil;

/**
 * The report settings of an access account: ID type, another e-mail address and report type.
 */
public class browserReportDetailsData
{
	private String	idType		= "";
	private String	otherEmail	= "";
	private String	reportType	= "";

	public void idTypeSet(String idType)
	{
		this.idType = idType;
	}

	public void otherEmailSet(String otherEmail)
	{
		this.otherEmail = otherEmail;
	}

	public void reportTypeSet(String reportType)
	{
		this.reportType = reportType;
	}

	/** The settings as &lt;set x="v"/&gt; lines. */
	public String toXml(String indent)
	{
		return indent + "<set idType=\"" + StringUtil.xmlEscape(idType) + "\"/>\n" + indent + "<set otherEmail=\""
				+ StringUtil.xmlEscape(otherEmail) + "\"/>\n" + indent + "<set reportType=\""
				+ StringUtil.xmlEscape(reportType) + "\"/>\n";
	}
}
