/* Stand-in for the platform's knowledge layer (not rebuilt): builds proxy instances of a type through a factory. */
package com.lanvebex.knowledge_itfs;

import matrix.db.Context;

public interface IPLMKweFactoryWithBLs {
	IKweInstance createBusinessObject(Context context, IPLMKweFactory factory, Object init, String type, Object a, Object b) throws PLMKweException;

	IKweInstance createReference(Context context, IPLMKweFactory factory, Object init, String type, String secondaryType, Object a, Object b)
			throws PLMKweException;

	IKweInstance createRepresentation(Context context, IPLMKweFactory factory, Object init, String type, Object a, Object b, Object c)
			throws PLMKweException;
}
