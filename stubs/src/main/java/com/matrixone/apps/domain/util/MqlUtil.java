/* Stand-in for the platform's MqlUtil (not rebuilt): runs a command through the stand-in's MQL interpreter. */
package com.matrixone.apps.domain.util;

import matrix.db.Context;
import matrix.db.Mql;
import matrix.util.MatrixException;

public class MqlUtil {
	public static String mqlCommand(Context context, String command, String... args) throws FrameworkException {
		try {
			return Mql.run(context, command, args).trim();
		} catch (MatrixException e) {
			throw new FrameworkException(e.getMessage());
		}
	}
}
