/* Stand-in for the platform's object identifier (not rebuilt): the physical id of an object or relationship of the store. */
package com.lanvebex.platform.model;

public class Oxid {
	private final String physicalid;

	public Oxid(String physicalid) {
		this.physicalid = physicalid;
	}

	public String getPhysicalid() {
		return physicalid;
	}

	@Override
	public String toString() {
		return physicalid;
	}
}
