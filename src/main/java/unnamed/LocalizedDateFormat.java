package unnamed;

import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A SimpleDateFormat for a pattern and locale that may be shared between threads:
 * formatting and parsing are synchronized.
 */
public class LocalizedDateFormat extends SimpleDateFormat {

	public LocalizedDateFormat(String pattern, Locale locale) {
		super(pattern, locale);
	}

	@Override
	public synchronized StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
		return super.format(date, toAppendTo, pos);
	}

	@Override
	public synchronized Date parse(String text, ParsePosition pos) {
		return super.parse(text, pos);
	}
}
