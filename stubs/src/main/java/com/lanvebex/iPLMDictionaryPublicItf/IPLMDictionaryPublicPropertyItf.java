/* Stand-in for the platform's public data dictionary (not rebuilt): a property of an attribute. */
package com.lanvebex.iPLMDictionaryPublicItf;

import matrix.util.MatrixException;

public interface IPLMDictionaryPublicPropertyItf {
	String getPropertyName() throws MatrixException;

	String getPropertyValue() throws MatrixException;
}
