/* Stand-in for the platform's ENOX XCAD navigation services (not rebuilt): properties of store objects. */
package com.lanvebex.enox.navigation.services.itf.def.v1;

import java.util.List;
import java.util.Map;

import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.def.IENOXObjectId;

public interface IENOXXCADNavigationServices {
	/**
	 * For each object of the id paths: "InternalAttributes" (the requested "InternalComponentAttributes") and
	 * "UserAttributes" (the requested attributes of each type the object is a kind of), as name → IENOXProperty.
	 */
	Map<IENOXObjectId, Map<String, Object>> getENOXProperties(IENOXContext context, List<List<IENOXObjectId>> idPaths,
			Map<String, List<String>> internalAttributes, Map<String, List<String>> userAttributes, Map<String, Object> parameters);
}
