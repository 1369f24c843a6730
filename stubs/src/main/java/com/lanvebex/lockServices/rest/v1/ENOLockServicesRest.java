/* Stand-in for the platform's lock (reservation) services (not rebuilt): the store keeps no reservations, so every
 * object asked for is answered as not reserved/unreserved, with the reason (the caller treats a non-empty answer as
 * a failure). */
package com.lanvebex.lockServices.rest.v1;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import matrix.db.Context;

public class ENOLockServicesRest {
	/** The objects that could not be (un)reserved, with the reason. */
	public Map<String, String> reserveUnreserve(Context context, boolean reserve, List<String> physicalids) {
		Map<String, String> failed = new LinkedHashMap<>();
		for (String id : physicalids) {
			failed.put(id, "Reservation is not kept by the stand-in's store");
		}
		return failed;
	}
}
