/* Stand-in for the platform's matrix.db.Attribute (not rebuilt): a value of an attribute, single or multi-valued. */
package matrix.db;

import matrix.util.StringList;

public class Attribute {
	private final AttributeType type;
	private final StringList values = new StringList();
	private final boolean multi;

	public Attribute(AttributeType type, String value) {
		this.type = type;
		this.values.add(value);
		this.multi = false;
	}

	public Attribute(AttributeType type, StringList values) {
		this.type = type;
		this.values.addAll(values);
		this.multi = true;
	}

	public String getName() {
		return type.getName();
	}

	public AttributeType getType() {
		return type;
	}

	public String getValue() {
		return String.join(",", values);
	}

	public StringList getValueList() {
		return values;
	}

	public boolean isMultiVal() {
		return multi;
	}
}
