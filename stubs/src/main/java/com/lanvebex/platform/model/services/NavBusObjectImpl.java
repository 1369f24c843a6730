/* Stand-in for the platform's navigation business object implementation (not rebuilt): an object of the store by oxid. */
package com.lanvebex.platform.model.services;

import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;

class NavBusObjectImpl implements INavBusObject, IOxIdentifiable {
	private final Oxid oxid;

	NavBusObjectImpl(Oxid oxid) {
		this.oxid = oxid;
	}

	@Override
	public Oxid getOxid() {
		return oxid;
	}
}
