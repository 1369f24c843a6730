/* Stand-in for the platform's lightweight change event (not rebuilt): what happened to which object. */
package com.lanvebex.i3dx.lwc;

public class LWCEvent {
	final String physicalid, event, detail;
	final boolean relationship;

	public LWCEvent(String physicalid, boolean relationship, String event, String detail) {
		this.physicalid = physicalid;
		this.relationship = relationship;
		this.event = event;
		this.detail = detail;
	}
}
