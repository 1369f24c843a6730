/* Stand-in for the platform's ENOX declarations (not rebuilt): the model and property names the ENOX services know. */
package com.lanvebex.enox.common.services.itf.utility;

public final class ENOXDeclarations {
	public static final String sENOPSUModelName = "ENOPSU";
	public static final String sCADMaster = "CADMaster";
	public static final String sAttributesRequestWithIntentedListParameter = "AttributesRequestWithIntentedList";

	private ENOXDeclarations() {
	}
}
