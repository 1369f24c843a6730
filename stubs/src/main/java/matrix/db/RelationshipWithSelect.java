/* Stand-in for the platform's matrix.db.RelationshipWithSelect (not rebuilt): a relationship of the store found by an
 * expansion, with the values of the relationship selects asked for. */
package matrix.db;

import java.util.HashMap;
import java.util.Map;

import matrix.util.StringList;

public class RelationshipWithSelect {
	private final Store.Rel rel;
	private final Map<String, String> selectData = new HashMap<>();

	RelationshipWithSelect(Store.Rel rel, StringList selects) {
		this.rel = rel;
		if (selects != null) {
			for (String sel : selects) {
				selectData.put(sel, Store.get().select(rel.id, sel));
			}
		}
	}

	public BusinessObject getTo() {
		return new BusinessObject(rel.to);
	}

	public String getTypeName() {
		return rel.type;
	}

	public RelationshipType getRelationshipType() {
		return new RelationshipType(rel.type);
	}

	public String getSelectData(String select) {
		return selectData.get(select);
	}
}
