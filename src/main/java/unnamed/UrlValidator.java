package unnamed;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Checks that a web address answers.
 */
public class UrlValidator {

	/** True when a HEAD request to the URL gets a 2xx answer within 5 seconds. */
	public static boolean isValid(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("HEAD");
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			int code = conn.getResponseCode();
			conn.disconnect();
			return code >= 200 && code < 300;
		} catch (Exception e) {
			return false;
		}
	}
}
