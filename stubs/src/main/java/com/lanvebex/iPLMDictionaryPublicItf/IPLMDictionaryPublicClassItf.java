/* Stand-in for the platform's public data dictionary (not rebuilt): a class (a type). */
package com.lanvebex.iPLMDictionaryPublicItf;

import java.util.List;

import matrix.db.Context;
import matrix.util.MatrixException;

public interface IPLMDictionaryPublicClassItf extends IPLMDictionaryPublicEntityItf {
	List<IPLMDictionaryPublicEntityItf> getChildren(Context context) throws MatrixException;

	String getPackageName(Context context) throws MatrixException;
}
