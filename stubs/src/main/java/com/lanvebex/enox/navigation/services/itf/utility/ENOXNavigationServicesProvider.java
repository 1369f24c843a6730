/* Stand-in for the platform's ENOX navigation services (not rebuilt): reads the properties of the store's objects.
 * Internal properties are the object's selectables (owner is a PERSON) plus CADMaster, the CAD origin recorded by
 * its XCAD extension (empty for a native object); user properties are the object's attribute values. */
package com.lanvebex.enox.navigation.services.itf.utility;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.def.IENOXObjectId;
import com.lanvebex.enox.common.services.itf.def.IENOXProperty;
import com.lanvebex.enox.common.services.itf.utility.ENOXDeclarations;
import com.lanvebex.enox.navigation.services.itf.def.v1.IENOXXCADNavigationServices;

import matrix.db.Store;

public final class ENOXNavigationServicesProvider {

	private static final IENOXXCADNavigationServices XCAD_NAVIGATION = ENOXNavigationServicesProvider::properties;

	private ENOXNavigationServicesProvider() {
	}

	public static IENOXXCADNavigationServices getENOXNavigationServices(String version, String model) {
		return XCAD_NAVIGATION;
	}

	public static IENOXXCADNavigationServices getENOXXCADNavigationServices(String version, String model) {
		return XCAD_NAVIGATION;
	}

	private static Map<IENOXObjectId, Map<String, Object>> properties(IENOXContext context, List<List<IENOXObjectId>> idPaths,
			Map<String, List<String>> internalAttributes, Map<String, List<String>> userAttributes, Map<String, Object> parameters) {
		Store store = Store.get();
		Map<IENOXObjectId, Map<String, Object>> result = new LinkedHashMap<>();
		List<String> internalNames = internalAttributes == null ? List.of()
				: internalAttributes.getOrDefault("InternalComponentAttributes", List.of());
		for (List<IENOXObjectId> path : idPaths) {
			for (IENOXObjectId id : path) {
				Store.Obj obj = store.obj(id.getPublicId());
				if (obj == null) {
					continue;
				}
				Map<String, IENOXProperty> internals = new LinkedHashMap<>();
				for (String name : internalNames) {
					String value = ENOXDeclarations.sCADMaster.equals(name) ? cadMaster(obj) : store.select(obj.id, name);
					if (value != null) {
						internals.put(name, new Property(name, "owner".equals(name) ? IENOXProperty.TYPE.PERSON : IENOXProperty.TYPE.STRING, value));
					}
				}
				Map<String, IENOXProperty> users = new LinkedHashMap<>();
				if (userAttributes != null) {
					userAttributes.forEach((type, names) -> {
						if (store.isKindOf(obj.type, type)) {
							for (String name : names) {
								Store.AttrDef def = store.attributeOf(obj.type, obj.interfaces, name);
								String value = obj.attr(name);
								if (def != null && value != null) {
									users.put(name, new Property(name, type(def.type), value));
								}
							}
						}
					});
				}
				Map<String, Object> entry = new LinkedHashMap<>();
				entry.put("InternalAttributes", internals);
				entry.put("UserAttributes", users);
				result.put(id, entry);
			}
		}
		return result;
	}

	private static String cadMaster(Store.Obj obj) {
		for (String name : List.of("V_CADOrigin", "V_CADFileOrigin")) {
			String value = obj.attr(name);
			if (value != null && !value.isEmpty()) {
				return value;
			}
		}
		return "";
	}

	private static IENOXProperty.TYPE type(String dataType) {
		switch (dataType == null ? "" : dataType.toLowerCase()) {
		case "integer": return IENOXProperty.TYPE.INTEGER;
		case "real": return IENOXProperty.TYPE.REAL;
		case "boolean": return IENOXProperty.TYPE.BOOLEAN;
		case "date": case "timestamp": return IENOXProperty.TYPE.DATE;
		default: return IENOXProperty.TYPE.STRING;
		}
	}

	/* The store keeps dates in ISO 8601 and persons under their full name, so every format gives the stored value. */
	private static final class Property implements IENOXProperty {
		private final String name;
		private final TYPE type;
		private final String value;

		Property(String name, TYPE type, String value) {
			this.name = name;
			this.type = type;
			this.value = value;
		}

		@Override
		public TYPE getPropertyType() {
			return type;
		}

		@Override
		public String getPropertyName() {
			return name;
		}

		@Override
		public String getPropertyValue() {
			return value;
		}

		@Override
		public String getPropertyValue(FORMAT format) {
			return value;
		}
	}
}
