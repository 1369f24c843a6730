/* Stand-in for the platform's public data dictionary (not rebuilt): the dictionary: classes (types) and interfaces by name. */
package com.lanvebex.iPLMDictionaryPublicItf;

import matrix.db.Context;
import matrix.util.MatrixException;

public interface IPLMDictionaryPublicItf {
	IPLMDictionaryPublicClassItf getClass(Context context, String name) throws MatrixException;

	IPLMDictionaryPublicInterfaceItf getInterface(Context context, String name) throws MatrixException;
}
