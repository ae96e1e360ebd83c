package unnamed;

/**
 * Links to pages of the vendor site, which redirects a numbered link to its page.
 */
public class LinkHelper {

	public static String getLink(int id) {
		return CopyrightText.companyUrl + "/cgi-bin/page?redirect=" + id;
	}
}
