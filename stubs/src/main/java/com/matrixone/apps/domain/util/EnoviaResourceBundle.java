/* Stand-in for the platform's EnoviaResourceBundle (not rebuilt): reads <bundle>.properties from the classpath and
 * returns the key itself when the bundle or the key is missing. */
package com.matrixone.apps.domain.util;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import matrix.db.Context;

public class EnoviaResourceBundle {
	private static final Map<String, Properties> bundles = new ConcurrentHashMap<>();

	public static String getProperty(Context context, String bundle, Locale locale, String key) {
		Properties p = bundles.computeIfAbsent(bundle, b -> {
			Properties props = new Properties();
			try (InputStream in = EnoviaResourceBundle.class.getResourceAsStream("/" + b + ".properties")) {
				if (in != null) {
					props.load(new InputStreamReader(in, StandardCharsets.UTF_8));
				}
			} catch (Exception e) {
				// a missing bundle answers the key
			}
			return props;
		});
		return p.getProperty(key, key);
	}

	public static String getFrameworkStringResourceProperty(Context context, String key, Locale locale) {
		return getProperty(context, "emxFrameworkStringResource", locale, key);
	}
}
