/* Stand-in for the platform's authoring services (not rebuilt): insert connects the parent to the child in the store
 * with a VPMInstance relationship. The placement and naming options (null in every call of the project) are not
 * modelled: the instance is added last and named by its alias. The business object and proxy factories make objects
 * in the store (MdFactoryImpl). */
package com.lanvebex.platform.model.services;

import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.itf.IConnectionAuthoringServices;
import com.lanvebex.platform.model.itf.IMdBusinessObjectFactory;
import com.lanvebex.platform.model.itf.IMdProxyFactory;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;

import matrix.db.Store;

public final class AuthoringServicesProvider {
	private static final String INSTANCE = "VPMInstance";

	private static final IConnectionAuthoringServices CONNECTION_SERVICES =
			(context, parent, child, before, instanceType, instanceName, instanceAttributes, options) ->
					new NavBusConnectionImpl(Store.get().connect(context, INSTANCE, pid(parent), pid(child)));

	private static final MdFactoryImpl MD_FACTORY = new MdFactoryImpl();

	private AuthoringServicesProvider() {
	}

	public static IConnectionAuthoringServices getConnectionAuthoringServices() {
		return CONNECTION_SERVICES;
	}

	public static IMdBusinessObjectFactory getBusinessObjectFactory() {
		return MD_FACTORY;
	}

	public static IMdProxyFactory getProxyFactory() {
		return MD_FACTORY;
	}

	private static String pid(INavBusObject object) throws CommonWebException {
		String pid = object instanceof IOxIdentifiable ? ((IOxIdentifiable) object).getOxid().getPhysicalid() : null;
		if (Store.get().obj(pid) == null) {
			throw new CommonWebException("Insert: no business object with physical id '" + pid + "'");
		}
		return pid;
	}
}
