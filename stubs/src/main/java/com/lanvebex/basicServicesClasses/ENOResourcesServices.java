/* Stand-in for the platform's ENOResourcesServices (not rebuilt): reads the option values of the data file ("options": {key: value}). */
package com.lanvebex.basicServicesClasses;

import matrix.db.Context;
import matrix.db.Store;

public class ENOResourcesServices {
	/** The option's value, or null when the data file has no such option. */
	public static String getAttributeOptions(Context context, String key) {
		return Store.get().options.get(key);
	}
}
