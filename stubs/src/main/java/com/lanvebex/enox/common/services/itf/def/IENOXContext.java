/* Stand-in for the platform's ENOX context (not rebuilt): an ENOX session over a signed-in Context. */
package com.lanvebex.enox.common.services.itf.def;

import java.util.Map;

import matrix.db.Context;
import matrix.util.MatrixException;

public interface IENOXContext {
	void init(Context context, Map<String, Object> parameters);

	void open(boolean readOnly);

	void startTransaction(boolean update, String label) throws MatrixException;

	void endTransaction() throws MatrixException;

	void close() throws MatrixException;
}
