/* Stand-in for the platform's MessageUtil (not rebuilt): a message of a resource bundle with its {0}… placeholders
 * filled from the arguments. */
package com.matrixone.apps.domain.util;

import java.text.MessageFormat;
import java.util.Locale;

import matrix.db.Context;

public class MessageUtil {
	public static String getMessage(Context context, String objectId, String key, Object[] args, String companyName, Locale locale,
			String bundle) {
		String message = EnoviaResourceBundle.getProperty(context, bundle, locale, key);
		return args == null ? message : new MessageFormat(message, locale).format(args);
	}
}
