/* Stand-in for the platform's knowledge layer (not rebuilt): an attribute of a knowledge type. */
package com.lanvebex.knowledge_itfs;

import matrix.db.Context;

public interface IKweAttribute {
	String getName();

	Object getAttributeAccess();

	String getNLSName(Context context);

	boolean isReadOnly();

	boolean hasDefaultValue(Context context);
}
