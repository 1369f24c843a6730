/*
 * Stand-in for the platform's MQLServices (not rebuilt): evaluates admin selects on the types and interfaces of the
 * dictionary, as "print type|interface <name> select ..." does: package.custom, immediateattribute,
 * attribute[<a>].property[<p>].value, attribute[<a>].owner.package.custom, each behind any number of "derived.".
 */
package com.lanvebex.basicServicesClasses;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import matrix.db.Context;
import matrix.db.Store;

public class MQLServices {

	public enum MQLAdminTypes {
		TYPE_TYPE, TYPE_INTERFACE
	}

	private static final String DERIVED = "derived.";

	/** For each admin object found: its name → {select: value}; selects with no value are left out. */
	public static Map<String, JsonObject> getPropertiesOfAdminType(Context context, MQLAdminTypes adminType,
			Collection<String> adminNames, Set<String> selects) {
		Store store = Store.get();
		Map<String, JsonObject> result = new LinkedHashMap<>();
		for (String name : adminNames) {
			Store.Entity admin = adminType == MQLAdminTypes.TYPE_TYPE ? store.type(name) : store.interfaces.get(name);
			if (admin == null) {
				continue;
			}
			JsonObjectBuilder values = Json.createObjectBuilder();
			for (String select : selects) {
				Store.Entity e = admin;
				String rest = select;
				while (e != null && rest.startsWith(DERIVED)) {
					e = e.parent == null ? null : e.isInterface ? store.interfaces.get(e.parent) : store.type(e.parent);
					rest = rest.substring(DERIVED.length());
				}
				if (e != null) {
					evaluate(store, e, select, rest, values);
				}
			}
			result.put(name, values.build());
		}
		return result;
	}

	private static void evaluate(Store store, Store.Entity e, String select, String rest, JsonObjectBuilder values) {
		if (rest.equals("package.custom")) {
			values.add(select, custom(e));
		} else if (rest.equals("immediateattribute")) {
			JsonArrayBuilder names = Json.createArrayBuilder();
			e.attributes.values().forEach(d -> names.add(d.name));
			values.add(select, names);
		} else if (rest.startsWith("attribute[")) {
			String attr = rest.substring("attribute[".length(), rest.indexOf(']'));
			String tail = rest.substring(rest.indexOf(']') + 1);
			Store.AttrDef d = store.attributes(e.name, !e.isInterface).get(attr.substring(attr.lastIndexOf('.') + 1));
			if (d == null || !(d.name.equals(attr) || d.leaf.equals(attr))) {
				return;
			}
			if (tail.equals(".owner.package.custom")) {
				values.add(select, custom(store.entity(d.owner)));
			} else if (tail.startsWith(".property[") && tail.endsWith("].value")) {
				String prop = tail.substring(".property[".length(), tail.length() - "].value".length());
				String v = d.properties.get(prop);
				if (v == null && prop.startsWith("IPML.")) {
					v = d.properties.get(prop.substring("IPML.".length()));
				}
				if (v != null) {
					values.add(select, v);
				}
			}
		}
	}

	private static String custom(Store.Entity e) {
		return e == null || e.ootb ? "FALSE" : "TRUE";
	}
}
