package unnamed;

import java.util.regex.Pattern;

/**
 * A text pattern where "*" stands for any run of characters; matching ignores case.
 */
public class MatchPattern {

	private String pattern = "*";
	private Pattern regex = Pattern.compile(".*");

	public void setPattern(String pattern) {
		this.pattern = pattern;
		StringBuilder sb = new StringBuilder();
		for (String part : pattern.split("\\*", -1)) {
			sb.append(sb.length() > 0 ? ".*" : "").append(Pattern.quote(part));
		}
		regex = Pattern.compile(sb.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	}

	/** A null text is matched as "". */
	public boolean matches(String text) {
		return regex.matcher(text == null ? "" : text).matches();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof MatchPattern && pattern.equals(((MatchPattern) obj).pattern);
	}

	@Override
	public int hashCode() {
		return pattern.hashCode();
	}

	@Override
	public String toString() {
		return pattern;
	}
}
