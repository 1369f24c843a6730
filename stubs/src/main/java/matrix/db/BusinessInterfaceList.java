/* Stand-in for the platform's matrix.db.BusinessInterfaceList (not rebuilt). */
package matrix.db;

import java.util.ArrayList;

public class BusinessInterfaceList extends ArrayList<BusinessInterface> {
	private static final long serialVersionUID = 1L;

	public String[] getNames() {
		return stream().map(BusinessInterface::getName).toArray(String[]::new);
	}
}
