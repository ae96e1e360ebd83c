package wc.browser.accounts;

import unnamed.NumberUtil;
import unnamed.StringUtil;

/**
 * An access account of the web admin: type (0 administrator, 1 operator), login, encrypted
 * password (null = checked against the directory), contact details, the groups it may see and its
 * report and chart settings. toXml writes the form XmlConfigReader2 reads back through the setters.
 */
public class browserUserAccountData
{
	private int							accountType		= 1;
	private String						domain			= "";
	private String						username		= "";
	private byte[]						password		= null;
	private String						fullname		= "";
	private String						email			= "";
	private String						certificatesDir	= "";
	private int							userRetries		= -1;
	private int							accountTimeout	= -1;
	private browserAllowedGaiData		allowedGai		= new browserAllowedGaiData();
	private browserReportDetailsData	reportDetails	= new browserReportDetailsData();
	private browserChartDetailsData		chartDetails	= new browserChartDetailsData();

	public browserUserAccountData()
	{
	}

	public browserUserAccountData(int accountType, String domain, String username, byte[] password, String fullname,
			String email, String certificatesDir, int userRetries, int accountTimeout,
			browserReportDetailsData reportDetails, browserChartDetailsData chartDetails)
	{
		this.accountType = accountType;
		this.domain = domain;
		this.username = username;
		this.password = password;
		this.fullname = fullname;
		this.email = email;
		this.certificatesDir = certificatesDir;
		this.userRetries = userRetries;
		this.accountTimeout = accountTimeout;
		this.reportDetails = reportDetails;
		this.chartDetails = chartDetails;
	}

	public String usernameGet()
	{
		return username;
	}

	public byte[] passwordGet()
	{
		return password;
	}

	public String fullnameGet()
	{
		return fullname;
	}

	public boolean isAdmin()
	{
		return accountType == 0;
	}

	public boolean isOperator()
	{
		return accountType == 1;
	}

	public browserAllowedGaiData allowedGaiGet()
	{
		return allowedGai;
	}

	public void allowedGaiSet(browserAllowedGaiData allowedGai)
	{
		this.allowedGai = allowedGai;
	}

	public browserReportDetailsData reportDetailsGet()
	{
		return reportDetails;
	}

	public void reportDetailsSet(browserReportDetailsData reportDetails)
	{
		this.reportDetails = reportDetails;
	}

	public void chartDetailsSet(browserChartDetailsData chartDetails)
	{
		this.chartDetails = chartDetails;
	}

	public void accountTypeSet(String accountType)
	{
		this.accountType = NumberUtil.parseInt(1, accountType);
	}

	public void domainSet(String domain)
	{
		this.domain = domain;
	}

	public void usernameSet(String username)
	{
		this.username = username;
	}

	/** The encrypted password as hex text. */
	public void passwordSet(String password)
	{
		this.password = NumberUtil.toBytes(password);
	}

	public void fullnameSet(String fullname)
	{
		this.fullname = fullname;
	}

	public void emailSet(String email)
	{
		this.email = email;
	}

	public void certificatesDirSet(String certificatesDir)
	{
		this.certificatesDir = certificatesDir;
	}

	public void userRetriesSet(String userRetries)
	{
		this.userRetries = NumberUtil.parseInt(-1, userRetries);
	}

	public void accountTimeoutSet(String accountTimeout)
	{
		this.accountTimeout = NumberUtil.parseInt(-1, accountTimeout);
	}

	/** 0 administrator, 1 operator. */
	public int accountTypeGet()
	{
		return accountType;
	}

	/** Minutes a session of the account lasts; 0 or less: no limit. */
	public int accountTimeoutGet()
	{
		return accountTimeout;
	}

	/** One line for the resource profile. */
	public String toProfiler()
	{
		return "account(" + username + "), type(" + accountType + ")\n";
	}

	public String toXml()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("\t<new class=\"").append(getClass().getName()).append("\">\n");
		set(sb, "accountType", "" + accountType);
		set(sb, "domain", domain);
		set(sb, "username", username);
		if (password != null)
		{
			set(sb, "password", NumberUtil.encodeBytes(password));
		}
		set(sb, "fullname", fullname);
		set(sb, "email", email);
		set(sb, "certificatesDir", certificatesDir);
		set(sb, "userRetries", "" + userRetries);
		set(sb, "accountTimeout", "" + accountTimeout);
		sb.append("\t\t<class allowedGai=\"").append(allowedGai.getClass().getName()).append("\">\n");
		sb.append(allowedGai.toXml("\t\t\t")).append("\t\t</class>\n");
		sb.append("\t\t<class reportDetails=\"").append(reportDetails.getClass().getName()).append("\">\n");
		sb.append(reportDetails.toXml("\t\t\t")).append("\t\t</class>\n");
		sb.append("\t\t<class chartDetails=\"").append(chartDetails.getClass().getName()).append("\">\n");
		sb.append("\t\t</class>\n");
		sb.append("\t</new>");
		return sb.toString();
	}

	private static void set(StringBuffer sb, String name, String value)
	{
		sb.append("\t\t<set ").append(name).append("=\"").append(StringUtil.xmlEscape(value)).append("\"/>\n");
	}

	@Override
	public String toString()
	{
		return " username(" + username + "), fullname(" + fullname + "), type(" + accountType + "), domain(" + domain
				+ "), email(" + email + ")\n";
	}
}
