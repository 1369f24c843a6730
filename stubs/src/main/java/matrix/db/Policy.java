/* Stand-in for the platform's matrix.db.Policy (not rebuilt): a policy of the data file and its revision sequence. */
package matrix.db;

import matrix.util.MatrixException;

public class Policy {
	private final String name;

	public Policy(String name) {
		this.name = name;
	}

	public String getRevisionString(Context context, int major, int minor) throws MatrixException {
		String revision = Store.get().firstRevision(name);
		if (revision.isEmpty()) {
			throw new MatrixException("Error: #1500026: Policy '" + name + "' does not exist or has no revision sequence");
		}
		return revision;
	}
}
