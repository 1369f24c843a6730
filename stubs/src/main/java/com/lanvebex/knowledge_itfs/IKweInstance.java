/* Stand-in for the platform's knowledge layer (not rebuilt): an instance (a proxy or an object) with attribute values. */
package com.lanvebex.knowledge_itfs;

import matrix.db.Context;

public interface IKweInstance {
	IKweType getType();

	IKweValue getValue(Context context, String name);

	void setValue(Context context, String name, IKweValue value);

	IKweType[] listSupportedTypes();
}
