/* Stand-in for the terminology services' Terminology model (another product, not rebuilt): creates a Terminology in
 * the store, named by its Title, under the policy of the schema property policy_Terminology. */
package com.lanvebex.enovia.xapps.dsbsd.V1.implementations.model;

import java.util.List;
import java.util.Map;

import com.matrixone.apps.domain.util.PropertyUtil;

import matrix.db.Context;
import matrix.db.Policy;
import matrix.db.Store;
import matrix.util.MatrixException;

public class Terminology {

	public static String create(Context context, Map<String, String> values) throws MatrixException {
		return create(context, "Terminology", values).id;
	}

	/** An object of the type named by its Title, with the first revision of its policy: a Title that another object
	 * of the type already has makes its type, name and revision not unique. */
	static Store.Obj create(Context context, String type, Map<String, String> values) throws MatrixException {
		Store store = Store.get();
		String title = values.get("Title");
		String policy = PropertyUtil.getSchemaProperty(context, "policy_" + type);
		String revision = new Policy(policy).getRevisionString(context, 0, 0);
		synchronized (store) {
			for (Store.Obj o : store.objects.values()) {
				if (o.type.equals(type) && o.name.equals(title) && o.revision.equals(revision)) {
					throw new MatrixException("Error: Business objects with not unique 'type name revision': " + type + " " + title + " " + revision);
				}
			}
		}
		Store.Obj o = store.create(context, type, title, revision, policy);
		store.setAttribute(context, o, "Title", List.of(title));
		store.setAttribute(context, o, "description", List.of(values.get("description") == null ? "" : values.get("description")));
		return o;
	}
}
