/* Stand-in for the platform's knowledge layer (not rebuilt): makes typed values. */
package com.lanvebex.knowledge_itfs;

import java.util.Date;

import matrix.db.Context;

public interface IKweValueFactory {
	IKweValue createString(Context context, String value);

	IKweValue createInteger(Context context, int value);

	IKweValue createReal(Context context, double value);

	IKweValue createBoolean(Context context, boolean value);

	IKweValue createDate(Context context, Date value);

	IKweValue createDimension(Context context, IKweMagnitude magnitude, double value);
}
