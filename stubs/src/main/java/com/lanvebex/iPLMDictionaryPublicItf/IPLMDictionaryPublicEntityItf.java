/* Stand-in for the platform's public data dictionary (not rebuilt): a class or an interface. */
package com.lanvebex.iPLMDictionaryPublicItf;

import java.util.List;

import matrix.db.Context;
import matrix.util.MatrixException;

public interface IPLMDictionaryPublicEntityItf {
	String getName();

	String getNLSValue(Context context) throws MatrixException;

	boolean isAbstract(Context context) throws MatrixException;

	boolean isSpecialization(Context context) throws MatrixException;

	boolean isOOTB(Context context) throws MatrixException;

	String getPropertyValue(Context context, String property) throws MatrixException;

	IPLMDictionaryPublicEntityItf getParent(Context context) throws MatrixException;

	List<IPLMDictionaryPublicAttributeItf> getAttributes(Context context, boolean withInheritance) throws MatrixException;

	IPLMDictionaryPublicAttributeItf getAttribute(Context context, String name) throws MatrixException;
}
