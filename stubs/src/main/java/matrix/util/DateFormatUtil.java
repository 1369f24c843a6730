/* Stand-in for the platform's matrix.util.DateFormatUtil (not rebuilt): the server's date format. */
package matrix.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import matrix.db.Context;

public class DateFormatUtil {
	public static DateFormat initDateFormat(Context context, Locale locale) {
		return new SimpleDateFormat("yyyy/MM/dd@hh:mm:ss:z", locale);
	}
}
