/* Stand-in for the platform's knowledge layer (not rebuilt): the knowledge dictionary. */
package com.lanvebex.knowledge_itfs;

import matrix.db.Context;

public interface IKweDictionary {
	IKweType findType(Context context, String name);

	IKweUnit findUnit(Context context, String name);
}
