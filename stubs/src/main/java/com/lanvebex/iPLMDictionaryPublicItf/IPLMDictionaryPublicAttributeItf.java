/* Stand-in for the platform's public data dictionary (not rebuilt): an attribute of a class or an interface. */
package com.lanvebex.iPLMDictionaryPublicItf;

import java.util.List;

import matrix.db.Context;
import matrix.util.MatrixException;

public interface IPLMDictionaryPublicAttributeItf {
	String getName();

	String getFullName(Context context) throws MatrixException;

	boolean isBasicAttribute() throws MatrixException;

	List<IPLMDictionaryPublicPropertyItf> getProperties(Context context) throws MatrixException;

	boolean hasDefault(Context context) throws MatrixException;

	String getDefaultValue(Context context) throws MatrixException;

	String getNLSValue(Context context, String language) throws MatrixException;

	int getProtection(Context context) throws MatrixException;

	boolean hasMagnitude(Context context) throws MatrixException;

	String getDimension(Context context) throws MatrixException;

	String getPreferredUnit(Context context) throws MatrixException;

	int getMaxLength(Context context) throws MatrixException;

	boolean isMultiline(Context context) throws MatrixException;

	boolean isMultiValuated(Context context) throws MatrixException;

	List<String> getAuthorizedValues(Context context) throws MatrixException;

	boolean hasRangeDefined(Context context) throws MatrixException;

	Object getRange(Context context) throws MatrixException;

	String getNLSValueForRange(Context context, String value, String language) throws MatrixException;

	String getPrimitive(Context context) throws MatrixException;
}
