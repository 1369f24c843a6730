/* Stand-in for the platform's PersonUtil (not rebuilt): a person's assignments are the roles of the security contexts
 * the data file gives them (role.organization.collaborative space); a role is asked by its symbolic name, resolved
 * through the data file's schema. */
package com.matrixone.apps.domain.util;

import matrix.db.Context;
import matrix.db.Store;

public class PersonUtil {
	public static boolean hasAnyAssignment(Context context, String role) throws FrameworkException {
		Store s = Store.get();
		Store.Person p = s.persons.get(context.getUser());
		if (p == null) {
			throw new FrameworkException("Error: #1500178: person '" + context.getUser() + "' does not exist");
		}
		String name = s.schema.getOrDefault(role, role);
		for (String c : p.contexts) {
			if (c.split("\\.")[0].equals(name)) {
				return true;
			}
		}
		return false;
	}
}
