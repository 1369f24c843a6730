/* Stand-in for the platform's matrix.db.Context (not rebuilt): the signed-in person, role and locale, and a real
 * transaction over the stand-in's store (abort undoes the changes made since start). */
package matrix.db;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Locale;

import matrix.util.MatrixException;

public class Context {
	final Deque<Runnable> undo = new ArrayDeque<>();
	private final String user;
	private final String role;
	private final Locale locale;
	private boolean transaction;
	public int pushed;
	private final ClientTaskList clientTasks = new ClientTaskList();
	private final TransactionParameters transactionParams = new TransactionParameters();

	public Context(String user, String role, Locale locale) {
		this.user = user;
		this.role = role;
		this.locale = locale == null ? Locale.ENGLISH : locale;
	}

	public String getUser() {
		return user;
	}

	public String getRole() {
		return role;
	}

	public Locale getLocale() {
		return locale;
	}

	public String getVault() {
		return "vplm";
	}

	public boolean isTransactionActive() {
		return transaction;
	}

	public TransactionParameters getTransactionParams() {
		return transactionParams;
	}

	/** The stand-in is an on-premise server: no tenant. */
	public String getTenant() {
		return "";
	}

	public boolean isTenant() {
		return !getTenant().isEmpty();
	}

	/** Data the client attached to its session; the stand-in's sign-in attaches none. */
	public String getCustomData(String name) {
		return null;
	}

	public void start(boolean update) throws MatrixException {
		if (!transaction) {
			transaction = true;
			undo.clear();
		}
	}

	public void commit() throws MatrixException {
		if (!transaction) {
			throw new MatrixException("Error: #1500044: no transaction active");
		}
		transaction = false;
		undo.clear();
	}

	public void abort() throws MatrixException {
		if (transaction) {
			Store.get().rollback(this);
		}
		transaction = false;
	}

	public void updateClientTasks() throws MatrixException {
	}

	public ClientTaskList getClientTasks() {
		return clientTasks;
	}

	public void clearClientTasks() {
		clientTasks.clear();
	}

	public void shutdown() throws MatrixException {
		abort();
	}
}
