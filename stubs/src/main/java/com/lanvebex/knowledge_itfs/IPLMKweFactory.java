/* Stand-in for the platform's knowledge layer (not rebuilt): a factory of proxy instances (volatile or creation). */
package com.lanvebex.knowledge_itfs;

import matrix.db.Context;

public interface IPLMKweFactory {
	IKweInstance createExtension(Context context, IKweInstance instance, String extension) throws PLMKweException;
}
