/* Stand-in for the platform's knowledge layer (not rebuilt): a type of the knowledge dictionary. */
package com.lanvebex.knowledge_itfs;

import java.util.Map;

import matrix.db.Context;

public interface IKweType {
	String getName();

	String getNLSName(Context context);

	IKweType getFatherType();

	boolean isaKindOf(String typeName);

	Map<String, IKweAttribute> getAttributes(boolean withInheritance);

	IKweValue createValue(Context context, Object init);

	IKweValue createNonNullValue(Context context, Object init);
}
