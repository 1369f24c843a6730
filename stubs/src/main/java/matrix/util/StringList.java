/* Stand-in for the platform's matrix.util.StringList (not rebuilt): a list of strings. */
package matrix.util;

import java.util.ArrayList;
import java.util.List;

public class StringList extends ArrayList<String> {
	private static final long serialVersionUID = 1L;

	public List<String> toList() {
		return new ArrayList<>(this);
	}
}
