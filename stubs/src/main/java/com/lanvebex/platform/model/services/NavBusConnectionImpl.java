/* Stand-in for the platform's navigation connection implementation (not rebuilt): a relationship of the store. */
package com.lanvebex.platform.model.services;

import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;

import matrix.db.Store;

class NavBusConnectionImpl implements INavBusConnection {
	private final Oxid oxid;
	private final INavBusObject from;
	private final INavBusObject to;

	NavBusConnectionImpl(Store.Rel rel) {
		oxid = new Oxid(rel.id);
		from = new NavBusObjectImpl(new Oxid(rel.from));
		to = new NavBusObjectImpl(new Oxid(rel.to));
	}

	static Store.Rel rel(String id) {
		Store store = Store.get();
		synchronized (store) {
			return id == null ? null : store.rels.get(id);
		}
	}

	@Override
	public Oxid getOxid() {
		return oxid;
	}

	@Override
	public INavBusObject getFrom() {
		return from;
	}

	@Override
	public INavBusObject getTo() {
		return to;
	}
}
