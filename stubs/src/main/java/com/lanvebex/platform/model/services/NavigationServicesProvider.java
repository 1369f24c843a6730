/* Stand-in for the platform's navigation services (not rebuilt): navigation objects and connections on the store's
 * objects and relationships. */
package com.lanvebex.platform.model.services;

import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.INavBusProvider;

import matrix.db.Context;
import matrix.db.Relationship;
import matrix.db.Store;

public final class NavigationServicesProvider {

	private static final INavBusProvider NAV_BUS_PROVIDER = new INavBusProvider() {
		@Override
		public INavBusObject createNavBusObject(Context context, Oxid oxid) throws CommonWebException {
			if (oxid == null || Store.get().obj(oxid.getPhysicalid()) == null) {
				throw new CommonWebException("No business object with physical id '" + (oxid == null ? null : oxid.getPhysicalid()) + "'");
			}
			return new NavBusObjectImpl(oxid);
		}

		@Override
		public INavBusConnection createNavBusConnection(Context context, Relationship relationship) throws CommonWebException {
			Store.Rel rel = NavBusConnectionImpl.rel(relationship.getPhysicalId(context));
			if (rel == null) {
				throw new CommonWebException("No relationship with physical id '" + relationship.getPhysicalId(context) + "'");
			}
			return new NavBusConnectionImpl(rel);
		}
	};

	private NavigationServicesProvider() {
	}

	public static INavBusProvider getNavBusProvider() {
		return NAV_BUS_PROVIDER;
	}
}
