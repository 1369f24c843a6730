/* Stand-in for the platform's ENOAttributesResourcesServices (not rebuilt): attribute name helpers. */
package com.lanvebex.attributesmngt;

public class ENOAttributesResourcesServices {
	/** "Owner.Leaf" → "Leaf"; a name without an owner is its own leaf. */
	public static String getLeafNameFromName(String name) {
		return name == null ? null : name.substring(name.lastIndexOf('.') + 1);
	}
}
