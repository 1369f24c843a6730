/* Stand-in for the platform's collaboration tracker (not rebuilt): records a call's event, input and output in its
 * ENOCollabTrackerObject; nothing is sent anywhere. */
package com.lanvebex.basicServicesClasses.metrics;

import jakarta.json.JsonObject;
import jakarta.servlet.http.HttpServletRequest;

import matrix.db.Context;

public final class ENOCollabTracker {

	private ENOCollabTracker() {
	}

	public static ENOCollabTrackerObject initEvent(HttpServletRequest request, Context context) {
		return new ENOCollabTrackerObject(request.getMethod() + " " + request.getRequestURI(), context == null ? null : context.getUser());
	}

	public static void setInputMessage(ENOCollabTrackerObject event, JsonObject input) {
		event.input = input;
	}

	public static void finalyzeCheckSendEvent(ENOCollabTrackerObject event, JsonObject output) {
		event.output = output;
		event.duration = System.currentTimeMillis() - event.start;
	}
}
