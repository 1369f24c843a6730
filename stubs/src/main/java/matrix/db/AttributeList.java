/* Stand-in for the platform's matrix.db.AttributeList (not rebuilt). */
package matrix.db;

import java.util.ArrayList;

public class AttributeList extends ArrayList<Attribute> {
	private static final long serialVersionUID = 1L;
}
