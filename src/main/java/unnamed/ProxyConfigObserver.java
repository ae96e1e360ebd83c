package unnamed;

import java.util.Observable;
import java.util.Observer;

import wc.proxy.proxyConfiguration;

/**
 * Applies the login-name settings of the proxy configuration to ClientProxyHandler: all of
 * them when made, then each one that changes.
 */
public class ProxyConfigObserver implements Observer {

	public ProxyConfigObserver() {
		update(null, null);
	}

	@Override
	public void update(Observable o, Object key) {
		proxyConfiguration config = proxyConfiguration.getInstance();
		if (key == null || key.equals("username_setting")) {
			String setting = config.getParameter("username_setting", "moderate");
			ClientProxyHandler.loginNameEnabled = !setting.equalsIgnoreCase("off");
			ClientProxyHandler.filterLevel = setting.equalsIgnoreCase("strict")
					? proxyConfiguration.FilterLevel.Strict : proxyConfiguration.FilterLevel.Moderate;
		}
		if (key == null || key.equals("username_cache")) {
			ClientProxyHandler.userCacheEnabled = config.getParameter("username_cache", "disabled").equalsIgnoreCase("enabled");
		}
		if (key == null || key.equals("username_cache_timeout")) {
			ClientProxyHandler.userCache.timeoutSet(NumberUtil.parseLong(90000L, config.getParameter("username_cache_timeout")));
		}
		if (key == null || key.equals("username_cache_idletimeoutonly")) {
			ClientProxyHandler.userCache.idleTimeoutOnlySet(!config.getParameter("username_cache_idletimeoutonly", "disabled").equals("disabled"));
		}
		if (key == null || key.equals("username_cache_ignore")) {
			ClientProxyHandler.userCache.ignoreListSet(config.getParameter("username_cache_ignore", ""));
		}
	}
}
