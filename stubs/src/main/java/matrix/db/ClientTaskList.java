/* Stand-in for the platform's matrix.db.ClientTaskList (not rebuilt): the client tasks of a Context. */
package matrix.db;

import java.util.ArrayList;

public class ClientTaskList extends ArrayList<ClientTask> {
	private static final long serialVersionUID = 1L;
}
