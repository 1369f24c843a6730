/*
 * Wraps a Context so that try-with-resources shuts it down when the block exits.
 */
package com.lanvebex.newcontent.rest.v1.services;

import matrix.db.Context;
import matrix.util.MatrixException;

public class ENOCloseableContext implements AutoCloseable {
	private Context context;

	public ENOCloseableContext(Context context) {
		this.context = context;
	}

	@Override
	public void close() throws MatrixException {
		// Any MatrixException thrown by shutdown passes to the caller.
		context.shutdown();
	}

	public Context getContext() {
		return context;
	}

}
