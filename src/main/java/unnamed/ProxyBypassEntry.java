/*
 * Represents one bypass rule made of a URL pattern and a user-agent pattern, plus usage statistics
 * and flags. matchRequest tests a request against both patterns and, on a match, records the hit
 * in lastTime and count, which the comparators in Comparators sort by. Equality and hashing use
 * only the two patterns. toXmlIndented and toJson give two serialized forms, and ids come from a
 * static counter shared by every instance.
 */
package unnamed;

import org.json.JSONObject;

public class ProxyBypassEntry {
	private static final String logName = "proxyBypassEntry";

	private MatchPattern urlPattern;
	private MatchPattern userAgentPattern;
	private long lastTime;
	private int count;
	private boolean disabled = false;
	private boolean deletable = true;
	private int id = 0;
	private BypassReason reason;
	/**
	 * Each constructor call takes the current value and then increments it, so entries get ids 0,
	 * 1, 2 and so on; toXmlIndented does not write the id.
	 */
	private static int nextId = 0;

	public static enum BypassReason {
		UNKNOWN, LIST, CONNECTION_CLOSE, SITE_AUTHENTICATION, USER, REAUTH;

		/**
		 * Expects the constant name, such as "LIST", not the label from toString such as "List";
		 * Enum.valueOf throws IllegalArgumentException for an unknown name.
		 */
		public static BypassReason fromName(String name) {
			return Enum.valueOf(BypassReason.class, name);
		}

		@Override
		public String toString() {
			// UNKNOWN keeps this initial value, so its label is the empty string.
			String result = "";
			switch( this ) {
			case UNKNOWN:
				break;

			case LIST:
				result = "List";
				break;

			case CONNECTION_CLOSE:
				result = "Closed";
				break;

			case SITE_AUTHENTICATION:
				result = "401";
				break;

			case USER:
				result = "User";
				break;

			case REAUTH:
				result = "Re-Auth";
				break;

			}
			return result;
		}
	}

	public ProxyBypassEntry( String url, String userAgent ) {
		//Init pattern
		this.urlPattern = new MatchPattern();
		// A null or empty argument is stored as the pattern "*"; the user agent is handled the
		// same way.
		if( url == null || url.equals("") ) {
			this.urlPattern.setPattern("*");
		} else {
			this.urlPattern.setPattern(url);
		}

		this.userAgentPattern = new MatchPattern();
		if( userAgent == null || userAgent.equals("") ) {
			this.userAgentPattern.setPattern("*");
		} else {
			this.userAgentPattern.setPattern(userAgent);
		}

		this.lastTime = 0;
		this.count = 0;
		this.disabled = false;
		this.deletable = true;
		this.reason = BypassReason.UNKNOWN;//default

		this.id = ProxyBypassEntry.nextId++;	//get new id
	}


	/**
	 * A disabled entry never matches and records no hit. The URL test passes if either the
	 * destination or the resolved URL matches, and the user agent must match as well.
	 */
	public boolean matchRequest( String destUrl, String resolvedUrl, String userAgent ) {
		boolean result = false;
		//If enabled
		if( !disabled ) {
			//Find a match for url
			if( urlPattern.matches(destUrl) ||
				urlPattern.matches(resolvedUrl) ) {
				//Find a match for userAgent
				result = userAgentPattern.matches(userAgent);

				if( result ) {
					// Matching has a side effect: a successful match updates lastTime and count.
					this.recordHit();
				}
			}
		}

		return result;
	}



	@Override
	public boolean equals( Object obj ) {
		boolean result = false;
		if( obj instanceof ProxyBypassEntry ) {
			ProxyBypassEntry e = (ProxyBypassEntry)obj;
			// Id, statistics, reason and flags are ignored, so two entries with equal patterns are
			// equal; hashCode uses the same two fields.
			result =
				this.urlPattern.equals(e.getUrlPattern()) &&
				this.userAgentPattern.equals(e.getUserAgentPattern())
			;
		}
		return result;
	}


	@Override
	public int hashCode() {
		//Combine the hashes of both patterns.
		int hash = 3;
		// Starting from 3, the first step gives 89*3 = 267 plus the URL pattern's hash.
		hash = 89 * hash + (this.urlPattern != null ? this.urlPattern.hashCode() : 0);
		hash = 89 * hash + (this.userAgentPattern != null ? this.userAgentPattern.hashCode() : 0);
		return hash;
	}


	@Override
	public String toString() {
		StringBuffer value = new StringBuffer();
		value
			.append("URL:(").append(this.urlPattern.toString()).append("),")
			.append("USER-AGENT: (").append(this.userAgentPattern.toString()).append("),")
			.append("DISABLED: (").append(this.disabled).append("),")
			.append("DELETABLE: (").append(this.deletable).append(")")
		;
		return value.toString();
	}

	public String toXml() {
		return toXmlIndented("");
	}

	public String toXmlIndented( String indent ) {
		//Write the entry as an xml block, each line prefixed with the indent
		StringBuffer value = new StringBuffer();
		value.append(indent).append("<entry>\n");
		value.append(indent).append("\t<set url=\"").append(JsonEscaper.escape(this.urlPattern.toString())).append("\"/>\n");
		value.append(indent).append("\t<set useragent=\"").append(JsonEscaper.escape(this.userAgentPattern.toString())).append("\"/>\n");
		// The reason is stored as its ordinal, which setReasonOrdinal maps back, so reordering the
		// enum constants changes how stored values are read.
		value.append(indent).append("\t<set reason=\"").append(this.getReasonOrdinal()).append("\"/>\n");
		// Disabled and deletable are written only when they differ from their defaults of false
		// and true.
		if( this.disabled ) {
			value.append(indent).append("\t<set disabled=\"").append(this.disabled).append("\"/>\n");
		}
		if( !this.deletable ) {
			value.append(indent).append("\t<set deletable=\"").append(this.deletable).append("\"/>\n");
		}
		value.append(indent).append("</entry>");
		return value.toString();
	}


	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("id", this.id);
			json.put("url", this.urlPattern);
			json.put("useragent", this.userAgentPattern);
			// A lastTime of 0 means the entry was never hit, so the key is left out.
			if( this.lastTime > 0L ) {
				json.put("lastTime", LogDateUtil.formatMonthDayTime(this.lastTime));
			}
			json.put("count", this.count);
			json.put("reason", this.getReasonName());
			json.put("disabled", this.disabled);
			json.put("deletable", this.deletable);
		} catch( Exception ex ) {
		}
		// An exception from any put is swallowed, so the object may hold only the keys added
		// before the failure.
		return json;
	}


	final public void setDisabled( boolean disabled ) {
		this.disabled = disabled;
	}


	final public void setDeletable( boolean deletable ) {
		this.deletable = deletable;
	}


	final public void recordHit() {
		this.lastTime = System.currentTimeMillis();
		this.count++;
	}


	final public void setReason( BypassReason reason ) {
		this.reason = reason;
	}

	final public void setReasonOrdinal( int reasonOrdinal ) {
		// The ordinal indexes values() directly: 3 gives SITE_AUTHENTICATION, and an index outside
		// 0 to 5 throws ArrayIndexOutOfBoundsException.
		this.reason = BypassReason.values()[reasonOrdinal];
	}


	final public boolean isDisabled() {
		return this.disabled;
	}


	final public boolean isDeletable() {
		return this.deletable;
	}


	final public MatchPattern getUrlPattern() {
		return this.urlPattern;
	}


	final public MatchPattern getUserAgentPattern() {
		return this.userAgentPattern;
	}


	/**
	 * The count is boxed to Integer so the comparator can call compareTo on it; getLastTime boxes
	 * to Long for the same reason.
	 */
	final public Integer getCount() {
		return this.count;
	}


	final public Long getLastTime() {
		return this.lastTime;
	}


	final public int getId() {
		return this.id;
	}

	final public int getReasonOrdinal() {
		return this.reason.ordinal();
	}

	final public String getReasonName() {
		return this.reason.toString();
	}
}
