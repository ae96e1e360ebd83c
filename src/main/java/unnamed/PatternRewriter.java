package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rewrites text by rules in the form /regex/replacement/flags (flag i: ignore case), applied
 * in the order they were added.
 */
public class PatternRewriter {

	private final List<Pattern> patterns = new ArrayList<Pattern>();
	private final List<String> replacements = new ArrayList<String>();

	public void addRule(String rule) {
		int end = rule.lastIndexOf('/');
		int middle = rule.indexOf('/', 1);
		while (middle > 0 && rule.charAt(middle - 1) == '\\') {
			middle = rule.indexOf('/', middle + 1);
		}
		String flags = rule.substring(end + 1);
		patterns.add(Pattern.compile(rule.substring(1, middle), flags.contains("i") ? Pattern.CASE_INSENSITIVE : 0));
		replacements.add(rule.substring(middle + 1, end));
	}

	public String apply(String text) {
		for (int i = 0; i < patterns.size(); i++) {
			Matcher matcher = patterns.get(i).matcher(text);
			text = matcher.replaceAll(replacements.get(i));
		}
		return text;
	}
}
