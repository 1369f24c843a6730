/* Stand-in for the platform's lightweight change services (not rebuilt): a user fact opened on a context gathers the
 * events logged until it is ended; ended user facts are kept in memory. */
package com.lanvebex.i3dx.lwc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import matrix.db.Context;
import matrix.db.Store;
import matrix.util.MatrixException;

public class LWCServices {
	private static final Map<Context, List<LWCEvent>> open = new WeakHashMap<>();
	static final List<List<LWCEvent>> ended = new ArrayList<>();

	public static synchronized String beginUserfact(Context context, String kind, String comment) throws MatrixException {
		if (open.containsKey(context)) {
			throw new MatrixException("Error: a user fact is already open on this context");
		}
		open.put(context, new ArrayList<>());
		return Store.newId();
	}

	public static synchronized void logEvents(Context context, List<LWCEvent> events) throws MatrixException {
		if (!open.containsKey(context)) {
			throw new MatrixException("Error: no user fact is open on this context");
		}
		open.get(context).addAll(events);
	}

	public static synchronized void endUserfact(Context context) throws MatrixException {
		if (!open.containsKey(context)) {
			throw new MatrixException("Error: no user fact is open on this context");
		}
		ended.add(open.remove(context));
	}
}
