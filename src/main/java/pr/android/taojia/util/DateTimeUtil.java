/*
 * Date helpers: a time stamp whose text sorts like the time, a strict day parser that ignores
 * trailing text, and a comparison that accepts a null second date.
 */
package pr.android.taojia.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtil {
	/**
	 * The current time as "yyyy-MM-dd HH:mm:ss.SSS", whose text order is the time order.
	 */
	public static String getNowTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
	}

	/**
	 * Reads the day at the start of the text, "yyyy-M-d" (so "2000-2-2" and "2012-05-01 10:00:00"
	 * both read). Returns null for null or other text.
	 */
	public static Date parse2Date(String s) {
		if (s == null) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d", Locale.US);
		// Non-lenient parsing refuses out-of-range fields, so "2012-13-01" gives null instead of
		// rolling into the next year.
		format.setLenient(false);
		// The ParsePosition overload returns null on failure instead of throwing, and it stops
		// after the day, which is why trailing time text is accepted.
		return format.parse(s.trim(), new ParsePosition(0));
	}

	/**
	 * Negative when a is before b, 0 when equal, positive when after. A missing b counts as past,
	 * so the result is positive.
	 */
	public static int compareDate(Date a, Date b) {
		if (b == null) {
			return 1;
		}
		return a.compareTo(b);
	}
}
