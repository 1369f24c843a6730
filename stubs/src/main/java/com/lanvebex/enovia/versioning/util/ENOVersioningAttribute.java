/* Stand-in for the platform's versioning attribute value (not rebuilt): an attribute and its values for a new version. */
package com.lanvebex.enovia.versioning.util;

import java.util.List;

import matrix.db.AttributeType;
import matrix.util.StringList;

public class ENOVersioningAttribute {
	private final AttributeType type;
	private final StringList values = new StringList();

	public ENOVersioningAttribute(AttributeType type, StringList values) {
		this.type = type;
		this.values.addAll(values);
	}

	public ENOVersioningAttribute(AttributeType type, String value) {
		this.type = type;
		this.values.add(value);
	}

	public String getName() {
		return type.getName();
	}

	public List<String> getValues() {
		return values;
	}
}
