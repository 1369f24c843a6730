/*
 * Stand-in for the platform's mask definitions (not rebuilt): the attribute masks of a type or interface for a mode.
 * Data file: "masks": {"<type or interface>": {"<mode>": [{"name": leaf, "display", "hidden", "readOnly", "mandatory",
 * "applySort", "authorizedRequired": bool, "forbiddenChar": str, "position": int, "authorizedValues": [str]}]}}.
 * A type without a mask for the mode uses its nearest ancestor's.
 */
package com.lanvebex.basicServicesClasses;

import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.json.JsonValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.db.Store;

public class ENOMaskDefinition {

	public static class Attribute {
		private final JsonObject def;

		Attribute(JsonObject def) {
			this.def = def;
		}

		public String getName() {
			return def.getString("name");
		}

		public boolean isDisplay() {
			return def.getBoolean("display", false);
		}

		public Boolean isHidden() {
			return flag("hidden");
		}

		public Boolean isReadOnly() {
			return flag("readOnly");
		}

		public Boolean isMandatory() {
			return flag("mandatory");
		}

		public Boolean isApplySortOnValueON() {
			return flag("applySort");
		}

		public Boolean isAuthorized_required() {
			return flag("authorizedRequired");
		}

		public String getForbiddenChar() {
			return def.getString("forbiddenChar", null);
		}

		public Integer getPosition() {
			return def.containsKey("position") ? def.getInt("position") : null;
		}

		/** A fresh copy each time: callers filter it in place. */
		public List<String> getAuthorizedValues() {
			return def.containsKey("authorizedValues") ? JsonServices.getArrayToList(def.get("authorizedValues")) : null;
		}

		private Boolean flag(String key) {
			return def.containsKey(key) ? def.getBoolean(key) : null;
		}
	}

	private final Map<String, Attribute> attributes = new LinkedHashMap<>();

	public ENOMaskDefinition(Context context) {
	}

	public void addDescription(Context context, String name, String mode, boolean isInterface) {
		Store store = Store.get();
		for (Store.Entity e = isInterface ? store.interfaces.get(name) : store.type(name); e != null;
				e = isInterface ? null : store.type(e.parent)) {
			JsonObject mask = store.masks.get(e.name);
			if (mask != null && mask.containsKey(mode)) {
				JsonArray entries = mask.getJsonArray(mode);
				for (JsonValue v : entries) {
					Attribute a = new Attribute(v.asJsonObject());
					attributes.putIfAbsent(a.getName(), a);
				}
				return;
			}
		}
	}

	public Collection<Attribute> getAttributes() {
		return new ArrayList<>(attributes.values());
	}

	public Attribute getAttribute(String name) {
		return attributes.get(name);
	}
}
