/* Stand-in for the platform's matrix.db.AttributeType (not rebuilt): an attribute of the dictionary, by full name. */
package matrix.db;

import matrix.util.MatrixException;

public class AttributeType {
	private final String name;

	public AttributeType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getDataType(Context context) throws MatrixException {
		Store.AttrDef d = Store.get().attribute(name);
		if (d == null) {
			throw new MatrixException("Error: #1500042: attribute '" + name + "' does not exist");
		}
		return d.type;
	}
}
