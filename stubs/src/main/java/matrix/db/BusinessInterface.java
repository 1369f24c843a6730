/* Stand-in for the platform's matrix.db.BusinessInterface (not rebuilt): an interface of the dictionary. */
package matrix.db;

import java.util.Objects;

import matrix.util.MatrixException;

public class BusinessInterface {
	private final String name;

	public BusinessInterface(String name, String vault) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public AttributeTypeList getAttributeTypes(Context context) throws MatrixException {
		if (!Store.get().interfaces.containsKey(name)) {
			throw new MatrixException("Error: #1900068: interface '" + name + "' does not exist");
		}
		return AttributeTypeList.of(Store.get().attributes(name, false).values());
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof BusinessInterface && Objects.equals(name, ((BusinessInterface) o).name);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(name);
	}
}
