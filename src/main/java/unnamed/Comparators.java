/*
 * Static factories for comparators that order ProxyBypassEntry objects largest-first, either by
 * last hit time or by hit count.
 */
package unnamed;

import java.util.Comparator;

public final class Comparators {

	/**
	* Compare ProxyBypassEntry in reverse lastTime-first order
	*/
	public static Comparator<ProxyBypassEntry> descendingByLastTime() {
		return new Comparator<ProxyBypassEntry>() {
			public int compare(ProxyBypassEntry x, ProxyBypassEntry y) {
				// Putting y before x reverses the natural Long order, so a lastTime of 500 sorts
				// ahead of 200.
				return y.getLastTime().compareTo(x.getLastTime());
			}
		};
	}

	/**
	* Compare ProxyBypassEntry in reverse count-first order
	*/
	public static Comparator<ProxyBypassEntry> descendingByCount() {
		return new Comparator<ProxyBypassEntry>() {
			public int compare(ProxyBypassEntry x, ProxyBypassEntry y) {
				return y.getCount().compareTo(x.getCount());
			}
		};
	}

}
