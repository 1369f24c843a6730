/* Stand-in for the platform's ENOX component id (not rebuilt): the id of a business object (not an instance). */
package com.lanvebex.enox.common.services.itf.def;

public interface IENOXComponentId extends IENOXObjectId {
}
