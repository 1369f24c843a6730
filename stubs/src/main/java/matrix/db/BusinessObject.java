/* Stand-in for the platform's matrix.db.BusinessObject (not rebuilt): a handle on an object of the store, by id. */
package matrix.db;

import matrix.util.MatrixException;

public class BusinessObject {
	protected String id;

	public BusinessObject(String id) {
		this.id = id;
	}

	protected Store.Obj object() throws MatrixException {
		Store.Obj o = Store.get().obj(id);
		if (o == null) {
			throw new MatrixException("Error: #1500572: business object '" + id + "' does not exist");
		}
		return o;
	}

	public boolean exists(Context context) throws MatrixException {
		return Store.get().obj(id) != null;
	}

	public String getObjectId(Context context) throws MatrixException {
		return object().id;
	}

	public String getPhysicalId(Context context) throws MatrixException {
		return object().id;
	}

	public String getTypeName() {
		Store.Obj o = Store.get().obj(id);
		return o == null ? null : o.type;
	}
}
