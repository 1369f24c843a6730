/* Stand-in for the platform's ContextUtil (not rebuilt): push/pop of the super-user context, as a counter. */
package com.matrixone.apps.domain.util;

import matrix.db.Context;

public class ContextUtil {
	public static void pushContext(Context context) throws FrameworkException {
		context.pushed++;
	}

	public static void popContext(Context context) throws FrameworkException {
		if (context.pushed > 0) {
			context.pushed--;
		}
	}
}
