/* Stand-in for the platform's knowledge layer (not rebuilt): types, values, units and instances over the store's
 * dictionary. Primitive types String, Integer, Real (Magnitude below it), Boolean, Date, List, Enumere; the
 * dictionary's types and interfaces; magnitudes and units from the data file's "magnitudes" section. */
package com.lanvebex.knowledge_itfs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jakarta.json.JsonObject;

import matrix.db.Context;
import matrix.db.Store;

public final class KweImpl {
	static final String[][] PRIMITIVES = { { "String", null }, { "Integer", null }, { "Real", null }, { "Boolean", null },
			{ "Date", null }, { "List", null }, { "Enumere", null }, { "Magnitude", "Real" } };

	private KweImpl() {
	}

	public static class Type implements IKweType {
		final String name;
		final IKweType father;

		Type(String name, IKweType father) {
			this.name = name;
			this.father = father;
		}

		public String getName() {
			return name;
		}

		public String getNLSName(Context context) {
			Store.Entity e = Store.get().entity(name);
			return e == null ? name : e.nls;
		}

		public IKweType getFatherType() {
			return father;
		}

		public boolean isaKindOf(String typeName) {
			for (IKweType t = this; t != null; t = t.getFatherType()) {
				if (t.getName().equals(typeName)) {
					return true;
				}
			}
			return false;
		}

		public Map<String, IKweAttribute> getAttributes(boolean withInheritance) {
			Map<String, IKweAttribute> m = new LinkedHashMap<>();
			Store.get().attributes(name, withInheritance).values().forEach(d -> {
				if (!d.basic) {
					m.put(d.leaf, new Attribute(d));
				}
			});
			return m;
		}

		public IKweValue createValue(Context context, Object init) {
			return new Value(this, isaKindOf("List") ? new ListValue() : init);
		}

		public IKweValue createNonNullValue(Context context, Object init) {
			return createValue(context, init);
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof Type && ((Type) o).name.equals(name);
		}

		@Override
		public int hashCode() {
			return name.hashCode();
		}
	}

	public static class Magnitude extends Type implements IKweMagnitude {
		final List<IKweUnit> units = new ArrayList<>();
		IKweUnit mks;

		Magnitude(String name, JsonObject def) {
			super(name, primitive("Magnitude"));
			JsonObject nls = def.getJsonObject("nls");
			def.getJsonObject("units").forEach((u, f) -> {
				Unit unit = new Unit(u, nls == null ? u : nls.getString(u, u), Double.parseDouble(f.toString()));
				units.add(unit);
				if (u.equals(def.getString("mks"))) {
					mks = unit;
				}
			});
		}

		public IKweUnit getMKSUnit() {
			return mks;
		}

		public IKweUnit[] getUnits() {
			return units.toArray(new IKweUnit[0]);
		}
	}

	public static class EnumType extends Type implements IKweEnumType {
		final List<String> values;

		EnumType(String name, List<String> values) {
			super(name, primitive("Enumere"));
			this.values = values;
		}

		public List<String> getValues() {
			return new ArrayList<>(values);
		}
	}

	public static class Unit implements IKweUnit {
		final String name, nls;
		final double factor;

		Unit(String name, String nls, double factor) {
			this.name = name;
			this.nls = nls;
			this.factor = factor;
		}

		public String getName() {
			return name;
		}

		public String getNLSName(Context context) {
			return nls;
		}

		/** A value in this unit, in the MKS unit. */
		public double convert(double value) {
			return value * factor;
		}
	}

	public static class Attribute implements IKweAttribute {
		final Store.AttrDef def;

		Attribute(Store.AttrDef def) {
			this.def = def;
		}

		public String getName() {
			return def.leaf;
		}

		public Object getAttributeAccess() {
			return null;
		}

		public String getNLSName(Context context) {
			return def.nls == null ? def.leaf : def.nls;
		}

		public boolean isReadOnly() {
			return def.protection == 3 || def.protection == 4;
		}

		public boolean hasDefaultValue(Context context) {
			return def.hasDefault;
		}
	}

	public static class ListValue implements IKweList {
		final List<IKweValue> items = new ArrayList<>();

		public int GetSize() {
			return items.size();
		}

		public IKweValue GetItem(int index) {
			return items.get(index - 1);
		}

		public void InsertItem(int index, IKweValue value) {
			items.add(index - 1, value);
		}
	}

	public static class Value implements IKweValue {
		final IKweType type;
		Object value;

		public Value(IKweType type, Object value) {
			this.type = type;
			this.value = value;
		}

		public IKweType getType() {
			return type;
		}

		public Object instanceValue() {
			return value;
		}

		public boolean isSet() {
			return value != null;
		}

		public String asString() {
			if (value == null) {
				return "";
			} else if (value instanceof Date) {
				return new SimpleDateFormat("yyyy/MM/dd@hh:mm:ss:z").format((Date) value);
			} else if (value instanceof ListValue) {
				List<String> l = new ArrayList<>();
				((ListValue) value).items.forEach(v -> l.add(v.asString()));
				return String.join(",", l);
			}
			return value.toString();
		}

		public String stringValue() throws KweValueException {
			return asString();
		}

		public int intValue() {
			return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(asString());
		}

		public double realValue() {
			return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(asString());
		}

		public boolean booleanValue() {
			return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(asString());
		}

		public Date dateValue() {
			return value instanceof Date ? (Date) value : null;
		}

		public void valuateOrSetToNULL(Object v) {
			value = v;
		}
	}

	/** A proxy instance of a type, with its extensions and the values set on it; bound to an object once created. */
	public static class Instance implements IKweInstance, IKweInstanceModifiedAttributes, IKweAttributesDescription {
		final Type type;
		final Set<IKweType> extensions = new LinkedHashSet<>();
		final Map<String, IKweValue> values = new LinkedHashMap<>();
		final Set<String> modified = new LinkedHashSet<>();
		String physicalid;

		Instance(Type type) {
			this.type = type;
		}

		List<String> extensionNames() {
			List<String> l = new ArrayList<>();
			extensions.forEach(e -> l.add(e.getName()));
			return l;
		}

		public IKweType getType() {
			return type;
		}

		public IKweValue getValue(Context context, String name) {
			if (physicalid != null) {
				String v = "physicalid".equals(name) ? physicalid : Store.get().select(physicalid, "attribute[" + name + "]");
				if ("name".equals(name) || "description".equals(name) || "policy".equals(name)) {
					v = Store.get().select(physicalid, name);
				}
				return new Value(primitive("String"), v);
			}
			if (values.containsKey(name)) {
				return values.get(name);
			}
			Store.AttrDef d = Store.get().attributeOf(type.name, extensionNames(), name);
			if (d == null || "policy".equals(name)) {
				return "policy".equals(name) && Store.get().policyFor(type.name) != null
						? new Value(primitive("String"), Store.get().policyFor(type.name).name) : null;
			}
			return defaultValue(d);
		}

		public void setValue(Context context, String name, IKweValue value) {
			values.put(name, value);
			modified.add(name);
		}

		public IKweType[] listSupportedTypes() {
			List<IKweType> l = new ArrayList<>();
			l.add(type);
			l.addAll(extensions);
			return l.toArray(new IKweType[0]);
		}

		public Set<IKweType> getAddedExtensions() {
			return extensions;
		}

		public Set<String> getModifiedAttributeNames() {
			return modified;
		}

		public List<IKweAttribute> listAttributes(boolean withExtensions) {
			List<IKweAttribute> l = new ArrayList<>(type.getAttributes(true).values());
			if (withExtensions) {
				extensions.forEach(e -> l.addAll(e.getAttributes(false).values()));
			}
			return l;
		}
	}

	// ---- the dictionary ----

	static Type primitive(String name) {
		for (String[] p : PRIMITIVES) {
			if (p[0].equalsIgnoreCase(name)) {
				return new Type(p[0], p[1] == null ? null : primitive(p[1]));
			}
		}
		if ("double".equalsIgnoreCase(name)) {
			return primitive("Real");
		}
		if ("timestamp".equalsIgnoreCase(name)) {
			return primitive("Date");
		}
		return null;
	}

	public static IKweType findType(String name) {
		if (name == null) {
			return null;
		}
		Type t = primitive(name);
		if (t != null) {
			return t;
		}
		Store s = Store.get();
		Store.Entity e = s.entity(name);
		if (e != null) {
			return new Type(e.name, e.isInterface ? null : findType(e.parent));
		}
		JsonObject mags = s.data.getJsonObject("magnitudes");
		if (mags != null && mags.containsKey(name)) {
			return new Magnitude(name, mags.getJsonObject(name));
		}
		for (Store.Entity owner : allEntities()) {
			for (Store.AttrDef d : owner.attributes.values()) {
				String en = d.properties.get("RangeAsEnumName");
				if (en != null && (en.equals(name) || en.endsWith("." + name))) {
					return new EnumType(name, d.range);
				}
			}
		}
		return null;
	}

	static List<Store.Entity> allEntities() {
		List<Store.Entity> l = new ArrayList<>(Store.get().types.values());
		l.addAll(Store.get().interfaces.values());
		return l;
	}

	public static IKweUnit findUnit(String name) {
		JsonObject mags = Store.get().data.getJsonObject("magnitudes");
		if (mags != null) {
			for (String m : mags.keySet()) {
				for (IKweUnit u : new Magnitude(m, mags.getJsonObject(m)).getUnits()) {
					if (u.getName().equals(name)) {
						return u;
					}
				}
			}
		}
		return null;
	}

	/** The knowledge type of a dictionary attribute. */
	public static IKweType typeOf(Store.AttrDef d) {
		String en = d.properties.get("RangeAsEnumName");
		if (en != null) {
			return new EnumType(en.substring(en.indexOf('.') + 1), d.range);
		}
		if (d.dimension != null && findType(d.dimension) != null) {
			return findType(d.dimension);
		}
		Type t = primitive(d.type);
		return t == null ? primitive("String") : t;
	}

	/** A typed value from its text, as stored. */
	public static IKweValue parse(IKweType t, String text) {
		Object v = text;
		try {
			if (text == null || text.isEmpty()) {
				v = t.isaKindOf("String") || t.isaKindOf("Enumere") ? text : null;
			} else if (t.isaKindOf("Integer")) {
				v = Integer.parseInt(text);
			} else if (t.isaKindOf("Real")) {
				v = Double.parseDouble(text);
			} else if (t.isaKindOf("Boolean")) {
				v = Boolean.parseBoolean(text);
			} else if (t.isaKindOf("Date")) {
				v = new SimpleDateFormat("yyyy/MM/dd@hh:mm:ss:z").parse(text);
			}
		} catch (Exception e) {
			v = text;
		}
		return new Value(t, v);
	}

	/** The texts a value is stored as: one per item of a list, else its own. */
	public static List<String> texts(IKweValue v) {
		List<String> l = new ArrayList<>();
		if (v.instanceValue() instanceof ListValue) {
			((ListValue) v.instanceValue()).items.forEach(i -> l.add(i.asString()));
		} else {
			l.add(v.asString());
		}
		return l;
	}

	static IKweValue defaultValue(Store.AttrDef d) {
		return parse(typeOf(d), d.defaultValue);
	}

	public static Instance newInstance(String type) throws PLMKweException {
		Store.Entity e = Store.get().type(type);
		if (e == null) {
			throw new PLMKweException("Type " + type + " is not found in the dictionary");
		}
		return new Instance((Type) findType(type));
	}

	public static void addExtension(Instance instance, String extension) throws PLMKweException {
		if (!Store.get().interfaces.containsKey(extension)) {
			throw new PLMKweException("Extension " + extension + " is not found in the dictionary");
		}
		instance.extensions.add(findType(extension));
	}
}
