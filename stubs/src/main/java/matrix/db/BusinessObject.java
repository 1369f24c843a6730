/* Stand-in for the platform's matrix.db.BusinessObject (not rebuilt): a handle on an object of the store, by id. */
package matrix.db;

import matrix.util.MatrixException;
import matrix.util.StringList;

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

	public static BusinessObject open(Context context, String id) throws MatrixException {
		BusinessObject bo = new BusinessObject(id);
		bo.object();
		return bo;
	}

	protected Store.Obj object() throws MatrixException {
		if (id == null && type != null) {
			for (Store.Obj o : Store.get().objects.values()) {
				if (o.type.equals(type) && o.name.equals(name) && o.revision.equals(revision)) {
					id = o.id;
				}
			}
		}
		return Store.get().existing(id);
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

	/** The relationships from and to the object. */
	public RelationshipList getAllRelationship(Context context) throws MatrixException {
		RelationshipList list = new RelationshipList();
		for (Store.Rel rel : Store.get().relsOf(object().id, true, true)) {
			list.add(new Relationship(rel));
		}
		return list;
	}

	/** One level of the relationships of relPattern going from (getFrom) or to (getTo) the object, whose other end is
	 * of typePattern (or a kind of it); "*" matches any. */
	public ExpansionWithSelect expandSelect(Context context, String relPattern, String typePattern, StringList objectSelects,
			StringList relationshipSelects, boolean getTo, boolean getFrom, short level) throws MatrixException {
		Store s = Store.get();
		ExpansionWithSelect expansion = new ExpansionWithSelect();
		String me = object().id;
		for (Store.Rel rel : s.relsOf(me, getFrom, getTo)) {
			Store.Obj other = s.obj(rel.from.equals(me) ? rel.to : rel.from);
			if (other != null && ("*".equals(relPattern) || relPattern.equals(rel.type))
					&& ("*".equals(typePattern) || s.isKindOf(other.type, typePattern))) {
				expansion.getRelationships().add(new RelationshipWithSelect(rel, relationshipSelects));
			}
		}
		return expansion;
	}

	public String getTypeName() {
		try {
			return object().type;
		} catch (MatrixException e) {
			return type;
		}
	}
}
