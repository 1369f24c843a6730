/* Stand-in for the platform's matrix.db.CreateParameters (not rebuilt): what a new object is made of (type, name,
 * revision, policy, vault, description, attribute values, interfaces); createOrGet makes it in the store. */
package matrix.db;

import matrix.util.MatrixException;

public class CreateParameters {
	private String type, name = "", revision = "", policy, vault = "vplm", description = "";
	private AttributeList attributes = new AttributeList();
	private BusinessInterfaceList interfaces = new BusinessInterfaceList();

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRevision() {
		return revision;
	}

	public void setRevision(String revision) {
		this.revision = revision;
	}

	public String getPolicy() {
		return policy;
	}

	public void setPolicy(String policy) {
		this.policy = policy;
	}

	public String getVault() {
		return vault;
	}

	public void setVault(String vault) {
		this.vault = vault;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public AttributeList getAttributeList() {
		return attributes;
	}

	public void setAttributeList(AttributeList attributes) {
		this.attributes = attributes;
	}

	public BusinessInterfaceList getInterfaceList() {
		return interfaces;
	}

	public void setInterfaceList(BusinessInterfaceList interfaces) {
		this.interfaces = interfaces;
	}

	/** The object these parameters name (type, name, revision); it may not exist yet. */
	public BusinessObject get() {
		return new BusinessObject(type, name, revision, vault);
	}

	public BusinessObject createOrGet(Context context) throws MatrixException {
		BusinessObject bo = get();
		if (bo.exists(context)) {
			return bo;
		}
		Store s = Store.get();
		if (revision == null || revision.isEmpty()) {
			revision = new Policy(policy).getRevisionString(context, 0, 0);
		}
		Store.Obj o = s.create(context, type, name, revision, policy);
		o.vault = vault;
		s.setAttribute(context, o, "description", java.util.List.of(description == null ? "" : description));
		if (interfaces != null) {
			for (BusinessInterface i : interfaces) {
				s.addInterface(context, o, i.getName());
			}
		}
		if (attributes != null) {
			for (Attribute a : attributes) {
				s.setAttribute(context, o, a.getName(), a.getValueList());
			}
		}
		return new BusinessObject(o.id);
	}
}
