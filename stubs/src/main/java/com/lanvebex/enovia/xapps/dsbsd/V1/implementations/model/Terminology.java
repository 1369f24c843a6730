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

	/** An object of the type named by its Title, with the first revision of its policy (the store refuses a Title
	 * that another object of the type already has: its type, name and revision would not be unique). */
	static Store.Obj create(Context context, String type, Map<String, String> values) throws MatrixException {
		Store store = Store.get();
		String title = values.get("Title");
		String policy = PropertyUtil.getSchemaProperty(context, "policy_" + type);
		String revision = new Policy(policy).getRevisionString(context, 0, 0);
		Store.Obj o = store.create(context, type, title, revision, policy);
		store.setAttribute(context, o, "Title", List.of(title));
		store.setAttribute(context, o, "description", List.of(values.get("description") == null ? "" : values.get("description")));
		return o;
	}
}
