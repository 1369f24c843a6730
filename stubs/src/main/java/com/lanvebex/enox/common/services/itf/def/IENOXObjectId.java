/* Stand-in for the platform's ENOX object id (not rebuilt): the public (physical) id of a store element. */
package com.lanvebex.enox.common.services.itf.def;

public interface IENOXObjectId {
	String getPublicId();
}
