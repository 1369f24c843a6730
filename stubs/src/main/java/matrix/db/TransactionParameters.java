/* Stand-in for the platform's matrix.db.TransactionParameters (not rebuilt): the key/value data a client hands to
 * the transaction of its context (e.g. SaveAsInWorkHandledByClient, LockAtCreationHandledByClient). */
package matrix.db;

import java.util.LinkedHashMap;
import java.util.Map;

public class TransactionParameters {
	private final Map<String, String> data = new LinkedHashMap<>();

	public void setData(Context context, String key, String value) {
		data.put(key, value);
	}
}
