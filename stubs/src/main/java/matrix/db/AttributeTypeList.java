/* Stand-in for the platform's matrix.db.AttributeTypeList (not rebuilt). */
package matrix.db;

import java.util.ArrayList;

public class AttributeTypeList extends ArrayList<AttributeType> {
	private static final long serialVersionUID = 1L;

	static AttributeTypeList of(Iterable<Store.AttrDef> defs) {
		AttributeTypeList l = new AttributeTypeList();
		for (Store.AttrDef d : defs) {
			if (!d.basic) {
				l.add(new AttributeType(d.name));
			}
		}
		return l;
	}
}
