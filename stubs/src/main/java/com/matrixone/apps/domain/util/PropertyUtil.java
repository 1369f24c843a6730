/* Stand-in for the platform's PropertyUtil (not rebuilt): the schema properties (symbolic names) of the data file, and
 * the runtime program environment (RPE) variables of a context. */
package com.matrixone.apps.domain.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import matrix.db.Context;
import matrix.db.Store;

public class PropertyUtil {
	private static final Map<Context, Map<String, String>> rpe = Collections.synchronizedMap(new WeakHashMap<>());

	public static String getSchemaProperty(Context context, String symbolicName) {
		return Store.get().schema.getOrDefault(symbolicName, "");
	}

	public static void setRPEValue(Context context, String name, String value, boolean global) {
		rpe.computeIfAbsent(context, c -> new HashMap<>()).put(name, value);
	}

	public static void unsetRPEValue(Context context, String name, boolean global) {
		Map<String, String> values = rpe.get(context);
		if (values != null) {
			values.remove(name);
		}
	}
}
