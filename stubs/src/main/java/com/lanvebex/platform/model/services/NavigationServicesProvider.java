/* Stand-in for the platform's navigation services (not rebuilt): navigation objects on the store's objects. */
package com.lanvebex.platform.model.services;

import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.itf.nav.INavBusProvider;

import matrix.db.Store;

public final class NavigationServicesProvider {

	private static final INavBusProvider NAV_BUS_PROVIDER = (context, oxid) -> {
		if (oxid == null || Store.get().obj(oxid.getPhysicalid()) == null) {
			throw new CommonWebException("No business object with physical id '" + (oxid == null ? null : oxid.getPhysicalid()) + "'");
		}
		return new NavBusObjectImpl(oxid);
	};

	private NavigationServicesProvider() {
	}

	public static INavBusProvider getNavBusProvider() {
		return NAV_BUS_PROVIDER;
	}
}
