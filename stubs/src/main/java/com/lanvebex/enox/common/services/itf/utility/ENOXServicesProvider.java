/* Stand-in for the platform's ENOX services (not rebuilt): ENOX sessions and component ids over the store. */
package com.lanvebex.enox.common.services.itf.utility;

import java.util.Map;
import java.util.Objects;

import com.lanvebex.enox.common.services.itf.def.IENOXComponentId;
import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.def.IENOXObjectId;

import matrix.db.Context;
import matrix.util.MatrixException;

public final class ENOXServicesProvider {

	private ENOXServicesProvider() {
	}

	public static IENOXContext getENOXContext(String model) {
		return new ENOXContext();
	}

	public static IENOXObjectId createComponentId(String model, String pid) {
		return new ComponentId(pid);
	}

	/* A session on the Context it was initialised with; a transaction it starts is the one it ends. */
	private static final class ENOXContext implements IENOXContext {
		private Context context;
		private boolean ownTransaction;

		@Override
		public void init(Context context, Map<String, Object> parameters) {
			this.context = context;
		}

		@Override
		public void open(boolean readOnly) {
			// nothing to open: the store is in memory
		}

		@Override
		public void startTransaction(boolean update, String label) throws MatrixException {
			if (!context.isTransactionActive()) {
				context.start(update);
				ownTransaction = true;
			}
		}

		@Override
		public void endTransaction() throws MatrixException {
			if (ownTransaction && context.isTransactionActive()) {
				context.commit();
			}
			ownTransaction = false;
		}

		@Override
		public void close() throws MatrixException {
			if (ownTransaction && context.isTransactionActive()) {
				context.abort();
			}
			ownTransaction = false;
		}
	}

	private static final class ComponentId implements IENOXComponentId {
		private final String pid;

		ComponentId(String pid) {
			this.pid = pid;
		}

		@Override
		public String getPublicId() {
			return pid;
		}

		@Override
		public boolean equals(Object other) {
			return other instanceof ComponentId && Objects.equals(((ComponentId) other).pid, pid);
		}

		@Override
		public int hashCode() {
			return Objects.hashCode(pid);
		}
	}
}
