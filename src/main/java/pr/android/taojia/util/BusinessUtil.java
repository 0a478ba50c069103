/*
 * Checks account form input against fixed patterns and turns a time stamp into a short dated
 * label; the parsing is left to DateTimeUtil.parse2Date.
 */
package pr.android.taojia.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Input rules of the account screens and the date text of the list rows.
 */
public class BusinessUtil {
	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
	// 2-20 characters: Chinese, letters, digits, '-' and '_'
	private static final Pattern NAME = Pattern.compile("^[\\u4e00-\\u9fa5A-Za-z0-9_-]{2,20}$");
	// 3-18 characters: letters, digits and '_', so no spaces
	private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9_]{3,18}$");

	public static boolean isEmail(String s) {
		// matches() needs the whole text to fit the pattern; a null argument throws
		// NullPointerException.
		return EMAIL.matcher(s).matches();
	}

	public static boolean isMatchName(String s) {
		return NAME.matcher(s).matches();
	}

	public static boolean isMatchPassWord(String s) {
		return PASSWORD.matcher(s).matches();
	}

	/**
	 * Shows the day of a time stamp followed by the word, e.g. "2012-05-01 10:00:00" and "更新"
	 * give "2012-05-01 更新". Text that is not a date is kept as it is; no date gives "".
	 */
	public static String convertDateString(String date, String word) {
		if (date == null || date.trim().length() == 0) {
			return "";
		}
		String text = date.trim();
		// parse2Date reads only the leading day, so any time part is dropped; text that fails
		// keeps its trimmed form, e.g. " soon " and "更新" give "soon 更新".
		Date day = DateTimeUtil.parse2Date(text);
		if (day != null) {
			text = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day);
		}
		return text + " " + word;
	}
}
