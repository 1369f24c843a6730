/* Stand-in for the platform's public data dictionary (not rebuilt): the entry point, over the store's dictionary. */
package com.lanvebex.iPLMDictionaryPublicItf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.db.Store;
import matrix.util.MatrixException;

public class IPLMDictionaryPublicFactory {

	public IPLMDictionaryPublicItf getDictionary() {
		return new IPLMDictionaryPublicItf() {
			public IPLMDictionaryPublicClassItf getClass(Context context, String name) throws MatrixException {
				Store.Entity e = Store.get().type(name);
				return e == null ? null : new Entity(e);
			}

			public IPLMDictionaryPublicInterfaceItf getInterface(Context context, String name) throws MatrixException {
				Store.Entity e = name == null ? null : Store.get().interfaces.get(name);
				return e == null ? null : new Entity(e);
			}
		};
	}

	static class Entity implements IPLMDictionaryPublicClassItf, IPLMDictionaryPublicInterfaceItf {
		final Store.Entity e;

		Entity(Store.Entity e) {
			this.e = e;
		}

		public String getName() {
			return e.name;
		}

		public String getNLSValue(Context context) {
			return e.nls;
		}

		public boolean isAbstract(Context context) {
			return e.isAbstract;
		}

		public boolean isSpecialization(Context context) {
			return e.specialization;
		}

		public boolean isOOTB(Context context) {
			return e.ootb;
		}

		public String getPropertyValue(Context context, String property) {
			return e.properties.get(property);
		}

		public IPLMDictionaryPublicEntityItf getParent(Context context) {
			Store.Entity p = Store.get().type(e.parent);
			return p == null ? null : new Entity(p);
		}

		public List<IPLMDictionaryPublicAttributeItf> getAttributes(Context context, boolean withInheritance) {
			List<IPLMDictionaryPublicAttributeItf> l = new ArrayList<>();
			Store.get().attributes(e.name, withInheritance).values().forEach(d -> l.add(new Attribute(d)));
			return l;
		}

		public IPLMDictionaryPublicAttributeItf getAttribute(Context context, String name) throws MatrixException {
			Map<String, Store.AttrDef> all = Store.get().attributes(e.name, true);
			Store.AttrDef d = all.get(name);
			if (d == null) {
				for (Store.AttrDef a : all.values()) {
					if (a.name.equals(name)) {
						d = a;
					}
				}
			}
			return d == null ? null : new Attribute(d);
		}

		/** All the descendants of the class. */
		public List<IPLMDictionaryPublicEntityItf> getChildren(Context context) {
			List<IPLMDictionaryPublicEntityItf> l = new ArrayList<>();
			for (Store.Entity t : Store.get().types.values()) {
				if (!t.name.equals(e.name) && Store.get().isKindOf(t.name, e.name)) {
					l.add(new Entity(t));
				}
			}
			return l;
		}

		public String getPackageName(Context context) {
			return e.pkg;
		}
	}

	static class Attribute implements IPLMDictionaryPublicAttributeItf {
		final Store.AttrDef d;

		Attribute(Store.AttrDef d) {
			this.d = d;
		}

		public String getName() {
			return d.leaf;
		}

		public String getFullName(Context context) {
			return d.name;
		}

		public boolean isBasicAttribute() {
			return d.basic;
		}

		public List<IPLMDictionaryPublicPropertyItf> getProperties(Context context) {
			List<IPLMDictionaryPublicPropertyItf> l = new ArrayList<>();
			d.properties.forEach((k, v) -> l.add(new IPLMDictionaryPublicPropertyItf() {
				public String getPropertyName() {
					return k;
				}

				public String getPropertyValue() {
					return v;
				}
			}));
			return l;
		}

		public boolean hasDefault(Context context) {
			return d.hasDefault;
		}

		public String getDefaultValue(Context context) {
			return d.defaultValue;
		}

		public String getNLSValue(Context context, String language) {
			return d.nls;
		}

		public int getProtection(Context context) {
			return d.protection;
		}

		public boolean hasMagnitude(Context context) {
			return d.dimension != null;
		}

		public String getDimension(Context context) {
			return d.dimension;
		}

		public String getPreferredUnit(Context context) {
			return d.preferredUnit == null ? "" : d.preferredUnit;
		}

		public int getMaxLength(Context context) {
			return d.maxLength;
		}

		public boolean isMultiline(Context context) {
			return d.multiline;
		}

		public boolean isMultiValuated(Context context) {
			return d.multivalued;
		}

		public List<String> getAuthorizedValues(Context context) {
			return d.range.isEmpty() ? null : new ArrayList<>(d.range);
		}

		public boolean hasRangeDefined(Context context) {
			return !d.range.isEmpty();
		}

		public Object getRange(Context context) {
			return d.range.isEmpty() ? null : new ArrayList<>(d.range);
		}

		public String getNLSValueForRange(Context context, String value, String language) {
			return d.rangeNls.getOrDefault(value, value);
		}

		public String getPrimitive(Context context) {
			switch (d.type) {
			case "integer": return "Integer";
			case "real": return "Double";
			case "boolean": return "Boolean";
			case "date": return "Date";
			default: return "String";
			}
		}
	}
}
