/* Stand-in for the platform's lock (reservation) services (not rebuilt): reserves objects of the store for the
 * context's person, or unreserves them, keeping the reserver on the object (set through the store, so an abort
 * undoes it). Answers the objects that could not be (un)reserved, with the reason (the caller
 * treats a non-empty answer as a failure). */
package com.lanvebex.lockServices.rest.v1;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.db.Store;

public class ENOLockServicesRest {
	/** The objects that could not be (un)reserved, with the reason. */
	public Map<String, String> reserveUnreserve(Context context, boolean reserve, List<String> physicalids) {
		Map<String, String> failed = new LinkedHashMap<>();
		Store s = Store.get();
		for (String id : physicalids) {
			Store.Obj o = s.obj(id);
			if (o == null) {
				failed.put(id, "Error: #1500572: no business object with physical id '" + id + "'");
			} else if (!o.reservedBy.isEmpty() && !o.reservedBy.equals(context.getUser())) {
				failed.put(id, "Error: #1500160: the object is reserved by " + o.reservedBy);
			} else {
				s.setField(context, o, "reservedby", reserve ? context.getUser() : "");
			}
		}
		return failed;
	}
}
