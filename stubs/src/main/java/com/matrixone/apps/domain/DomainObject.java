/* Stand-in for the platform's DomainObject (not rebuilt): selects on objects of the stand-in's store. */
package com.matrixone.apps.domain;

import java.util.HashMap;
import java.util.Map;

import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MapList;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.db.Store;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class DomainObject extends BusinessObject {
	public static final String SELECT_TYPE = "type";

	public DomainObject(String id) {
		super(id);
	}

	public DomainObject(BusinessObject bo) {
		super(bo.getTypeName() == null ? null : idOf(bo));
	}

	private static String idOf(BusinessObject bo) {
		try {
			return bo.getObjectId(null);
		} catch (MatrixException e) {
			return null;
		}
	}

	protected static void exists(String id) throws FrameworkException {
		try {
			Store.get().existing(id);
		} catch (MatrixException e) {
			throw new FrameworkException(e.getMessage());
		}
	}

	public static DomainObject newInstance(Context context, String id) throws FrameworkException {
		exists(id);
		return new DomainObject(id);
	}

	public static MapList getInfo(Context context, String[] ids, StringList selects) throws FrameworkException {
		MapList list = new MapList();
		for (String id : ids) {
			exists(id);
			Map<String, String> m = new HashMap<>();
			for (String sel : selects) {
				m.put(sel, Store.get().select(id, sel));
			}
			list.add(m);
		}
		return list;
	}

	public String getInfo(Context context, String select) throws FrameworkException {
		exists(id);
		return Store.get().select(id, select);
	}

	public String getAttributeValue(Context context, String attribute) throws FrameworkException {
		return getInfo(context, "attribute[" + attribute + "]");
	}

	public boolean isKindOf(Context context, String type) throws FrameworkException {
		try {
			return Store.get().isKindOf(object().type, type);
		} catch (MatrixException e) {
			throw new FrameworkException(e.getMessage());
		}
	}
}
