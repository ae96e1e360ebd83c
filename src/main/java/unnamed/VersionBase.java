package unnamed;

import wc.utils.utilProperties;

/**
 * Product name, titles and links of a product version. The version number is the
 * Implementation-Version of the jar manifest that holds the subclass ("" when not in a jar).
 */
public class VersionBase {

	protected String separator = "";

	private String product = "";
	private String subProduct = "";
	private String shortName = "";
	private String description = "";
	private String titleText = "";
	private String htmlTitleText = "";
	private String specialVersionDescription = "";
	private String plainTitle = "";
	private String fullTitle = "";
	private String productVersionLine = "";
	private String baseTitle = null;
	private String fullVersionLine = "";
	private String helpLink = "";
	private String supportLink = "";
	private String contactLink = "";
	private String aboutLink = "";

	public String getVersion() {
		String version = getClass().getPackage() == null ? null : getClass().getPackage().getImplementationVersion();
		return version == null ? "" : version;
	}

	public String getVersionString() {
		return "v" + getVersion();
	}

	public String getProduct() { return product; }
	public void setProduct(String product) { this.product = product; }

	public String getSubProduct() { return subProduct; }
	public void setSubProduct(String subProduct) { this.subProduct = subProduct; }

	public void setShortName(String shortName) { this.shortName = shortName; }
	public void setDescription(String description) { this.description = description; }

	// the product title: product, trade mark and sub product as text
	public String getProductTitle() { return titleText; }
	public void setTitleText(String titleText) { this.titleText = titleText; }
	public void setHtmlTitleText(String htmlTitleText) { this.htmlTitleText = htmlTitleText; }

	public void setSpecialVersionDescription(String specialVersionDescription) { this.specialVersionDescription = specialVersionDescription; }
	public void setPlainTitle(String plainTitle) { this.plainTitle = plainTitle; }

	public String getFullTitle() { return fullTitle; }
	public void setFullTitle(String fullTitle) { this.fullTitle = fullTitle; }

	public void setProductVersionLine(String productVersionLine) { this.productVersionLine = productVersionLine; }

	// the product name until a base title is set
	public String getBaseTitle() { return baseTitle == null ? product : baseTitle; }
	public void setBaseTitle(String baseTitle) { this.baseTitle = baseTitle; }

	public void setFullVersionLine(String fullVersionLine) { this.fullVersionLine = fullVersionLine; }

	public void setHelpLink(String helpLink) { this.helpLink = helpLink; }
	public void setSupportLink(String supportLink) { this.supportLink = supportLink; }
	public void setContactLink(String contactLink) { this.contactLink = contactLink; }
	public void setAboutLink(String aboutLink) { this.aboutLink = aboutLink; }

	public String getProductName() { return getProduct(); }

	// the vendor and whether list downloads may update the protocol definitions, from propsVersion
	public String getVendorName() { return utilProperties.getPropValue("propsVersion", "vendor", "Example"); }
	/** The product filters by URL categories. */
	public boolean hasCategories() { return true; }
	public String getEdition() { return utilProperties.getPropValue("propsVersion", "edition", "Enterprise"); }
		/** The product filters (blocks), besides reporting. */
	public boolean isBlockingProduct() { return Boolean.parseBoolean(utilProperties.getPropValue("propsVersion", "blocking", "true")); }
	// the edition of the product line (propsVersion "productType")
	private static boolean isProductType(String type) { return utilProperties.getPropValue("propsVersion", "productType", "reporter").equals(type); }
	public boolean isCyfinReporter() { return isProductType("reporter"); }
	public boolean isCyfinProxy() { return isProductType("reporterproxy"); }
	public boolean isCyblockProxy() { return isProductType("filterproxy"); }
	public boolean isCyblockAppliance() { return isProductType("filterappliance"); }
	public boolean isCyblockIsa() { return isProductType("filterisa"); }
	public boolean isUnix() { return !OsUtils.isWindows(); }
	public boolean isReportingOnly() { return !isBlockingProduct(); }
	// how this edition reaches the web traffic, and which dashboards it has, from propsVersion
	private static boolean isOn(String key) { return Boolean.parseBoolean(utilProperties.getPropValue("propsVersion", key, "false")); }
	public boolean isProxyProduct() { return isOn("proxyProduct"); }
	public boolean isProxyAppliance() { return isOn("proxyAppliance"); }
	public boolean isProxyService() { return isOn("proxyService"); }
	public boolean isProxyGateway() { return isOn("proxyGateway"); }
	public boolean hasDashboard() { return isOn("dashboard"); }
	public boolean hasStandaloneDashboard() { return isOn("standaloneDashboard"); }
	public boolean hasArrayDashboard() { return isOn("arrayDashboard"); }
	public String getBuild() { return utilProperties.getPropValue("propsVersion", "build", ""); }
	public String getReleaseDate() { return utilProperties.getPropValue("propsVersion", "releaseDate", ""); }
	/** The version as the manual's file names carry it: without the dots. */
	public String getManualVersion() { return StringUtil.stripChars(getVersion(), "."); }
		public boolean isProtocolUpdateEnabled() { return Boolean.parseBoolean(utilProperties.getPropValue("propsVersion", "protocolUpdate", "false")); }
}
