/* Stand-in for the platform's ENOX property (not rebuilt): one named value read from the store, with its kind. */
package com.lanvebex.enox.common.services.itf.def;

public interface IENOXProperty {
	enum TYPE {
		STRING, INTEGER, REAL, BOOLEAN, DATE, PERSON
	}

	enum FORMAT {
		ISO_8601, FULL_NAME
	}

	TYPE getPropertyType();

	String getPropertyName();

	String getPropertyValue();

	String getPropertyValue(FORMAT format);
}
