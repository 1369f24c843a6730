/* Stand-in for the platform's identification services (not rebuilt): oxids of the store's physical ids, and aliases
 * (an object's name; an instance's name is its child's name and its rank among the child's instances, e.g. "prd-0003.2"). */
package com.lanvebex.platform.model.services;

import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.IAlias;
import com.lanvebex.platform.model.itf.IOxidService;

import matrix.db.Store;

public final class IdentificationServicesProvider {

	private static final IOxidService OXID_SERVICE = (context, pid) -> {
		if (Store.get().obj(pid) == null && NavBusConnectionImpl.rel(pid) == null) {
			throw new CommonWebException("No object or relationship with physical id '" + pid + "'");
		}
		return new Oxid(pid);
	};

	private static final IAlias ALIAS_SERVICE = (context, element, language) -> {
		String pid = element.getOxid().getPhysicalid();
		Store store = Store.get();
		Store.Obj obj = store.obj(pid);
		if (obj != null) {
			return obj.name;
		}
		Store.Rel rel = NavBusConnectionImpl.rel(pid);
		if (rel == null) {
			throw new CommonWebException("No object or relationship with physical id '" + pid + "'");
		}
		int rank = 0;
		for (Store.Rel other : store.relsOf(rel.to, false, true)) {
			if (other.type.equals(rel.type)) {
				rank++;
				if (other.id.equals(rel.id)) {
					break;
				}
			}
		}
		Store.Obj child = store.obj(rel.to);
		return (child == null ? rel.to : child.name) + "." + rank;
	};

	private IdentificationServicesProvider() {
	}

	public static IOxidService getOxidService() {
		return OXID_SERVICE;
	}

	public static IAlias getAliasService() {
		return ALIAS_SERVICE;
	}
}
