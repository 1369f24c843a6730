/* Stand-in for the platform's matrix.db.RelationshipList (not rebuilt). */
package matrix.db;

import java.util.ArrayList;

public class RelationshipList extends ArrayList<Relationship> {
	private static final long serialVersionUID = 1L;
}
