/* Stand-in for the terminology services' Term model (another product, not rebuilt): creates a Term in the store, as
 * Terminology.create does, under a Terminology or Term of the store, connected from it. */
package com.lanvebex.enovia.xapps.dsbsd.V1.implementations.model;

import java.util.Map;

import com.lanvebex.enovia.xapps.dsbsd.V1.implementations.util.BSDException;

import matrix.db.Context;
import matrix.db.Store;
import matrix.util.MatrixException;

public class Term {

	public static String create(Context context, Map<String, String> values, String parentId) throws MatrixException, BSDException {
		Store store = Store.get();
		Store.Obj parent = store.obj(parentId);
		if (parent == null || !(store.isKindOf(parent.type, "Terminology") || store.isKindOf(parent.type, "Term"))) {
			throw new BSDException("'" + parentId + "' is not a Terminology or a Term");
		}
		Store.Obj term = Terminology.create(context, "Term", values);
		store.connect(context, "Terminology Structure", parent.id, term.id);
		return term.id;
	}
}
