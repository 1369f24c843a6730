/* Stand-in for the platform's knowledge layer (not rebuilt): a unit of a magnitude. */
package com.lanvebex.knowledge_itfs;

import matrix.db.Context;

public interface IKweUnit {
	String getName();

	String getNLSName(Context context);

	double convert(double value);
}
