/* Stand-in for the platform's matrix.db.Relationship (not rebuilt): a handle on a relationship of the store. */
package matrix.db;

public class Relationship {
	private final Store.Rel rel;

	Relationship(Store.Rel rel) {
		this.rel = rel;
	}

	public String getPhysicalId(Context context) {
		return rel.id;
	}

	public BusinessObject getTo() {
		return new BusinessObject(rel.to);
	}
}
