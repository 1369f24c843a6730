/* Stand-in for the platform's matrix.db.RelationshipType (not rebuilt): a relationship type, by name. */
package matrix.db;

public class RelationshipType {
	private final String name;

	public RelationshipType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
