/* Stand-in for the platform's matrix.db.ExpansionWithSelect (not rebuilt): the relationships an expansion found. */
package matrix.db;

import java.util.ArrayList;
import java.util.List;

public class ExpansionWithSelect {
	private final List<RelationshipWithSelect> relationships = new ArrayList<>();

	public List<RelationshipWithSelect> getRelationships() {
		return relationships;
	}
}
