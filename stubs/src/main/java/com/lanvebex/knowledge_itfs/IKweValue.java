/* Stand-in for the platform's knowledge layer (not rebuilt): a typed value. */
package com.lanvebex.knowledge_itfs;

import java.util.Date;

public interface IKweValue {
	IKweType getType();

	Object instanceValue();

	boolean isSet();

	String asString();

	String stringValue() throws KweValueException;

	int intValue();

	double realValue();

	boolean booleanValue();

	Date dateValue();

	void valuateOrSetToNULL(Object value);
}
