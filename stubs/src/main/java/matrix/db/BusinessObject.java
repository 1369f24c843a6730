/* Stand-in for the platform's matrix.db.BusinessObject (not rebuilt): a handle on an object of the store, by id. */
package matrix.db;

import matrix.util.MatrixException;

public class BusinessObject {
	protected String id;

	private String type, name, revision;

	public BusinessObject(String id) {
		this.id = id;
	}

	public BusinessObject(String type, String name, String revision, String vault) {
		this.type = type;
		this.name = name;
		this.revision = revision;
	}

	protected Store.Obj object() throws MatrixException {
		if (id == null && type != null) {
			for (Store.Obj o : Store.get().objects.values()) {
				if (o.type.equals(type) && o.name.equals(name) && o.revision.equals(revision)) {
					id = o.id;
				}
			}
		}
		Store.Obj o = Store.get().obj(id);
		if (o == null) {
			throw new MatrixException("Error: #1500572: business object '" + id + "' does not exist");
		}
		return o;
	}

	public boolean exists(Context context) throws MatrixException {
		try {
			return object() != null;
		} catch (MatrixException e) {
			return false;
		}
	}

	public String getObjectId(Context context) throws MatrixException {
		return object().id;
	}

	public String getPhysicalId(Context context) throws MatrixException {
		return object().id;
	}

	public String getTypeName() {
		try {
			return object().type;
		} catch (MatrixException e) {
			return type;
		}
	}
}
