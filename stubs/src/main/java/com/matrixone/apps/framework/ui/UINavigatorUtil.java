/* Stand-in for the platform's UINavigatorUtil (not rebuilt): the icon of a type, from the dictionary. */
package com.matrixone.apps.framework.ui;

import matrix.db.Context;
import matrix.db.Store;

public class UINavigatorUtil {
	private static final String DEFAULT_ICON = "iconSmallDefault.png";

	/** The type's own icon, else its nearest ancestor's, else the default icon. */
	public static String getTypeIconProperty(Context context, String type) {
		Store store = Store.get();
		for (Store.Entity e = store.type(type); e != null; e = store.type(e.parent)) {
			if (e.icon != null && !e.icon.isEmpty() && !DEFAULT_ICON.equals(e.icon)) {
				return e.icon;
			}
		}
		return DEFAULT_ICON;
	}
}
