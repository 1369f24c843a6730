/* Stand-in for the platform's matrix.db.BusinessType (not rebuilt): a type of the dictionary. */
package matrix.db;

import matrix.util.MatrixException;

public class BusinessType {
	private final String name;

	public BusinessType(String name, String vault) {
		this.name = name;
	}

	public AttributeTypeList getAttributeTypes(Context context, boolean immediateOnly) throws MatrixException {
		if (Store.get().type(name) == null) {
			throw new MatrixException("Error: #1500029: Type '" + name + "' does not exist");
		}
		return AttributeTypeList.of(Store.get().attributes(name, !immediateOnly).values());
	}
}
