/* Stand-in for the platform's collaboration tracking event (not rebuilt): what one tracked call recorded in memory. */
package com.lanvebex.basicServicesClasses.metrics;

import jakarta.json.JsonObject;

public class ENOCollabTrackerObject {
	final String event;
	final String user;
	final long start = System.currentTimeMillis();
	JsonObject input;
	JsonObject output;
	long duration = -1;

	ENOCollabTrackerObject(String event, String user) {
		this.event = event;
		this.user = user;
	}
}
