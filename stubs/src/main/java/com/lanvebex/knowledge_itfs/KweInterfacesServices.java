/* Stand-in for the platform's knowledge layer entry points (not rebuilt): the dictionary, value factory, proxy
 * factories, object creation in the store, and the business-rule openings. An opening is configured for a type only
 * when the data file's "validations" section names it for that type (or an ancestor):
 * "validations": {"<type>": {"<opening>": [{"attribute": leaf name, "pattern": regex the value must match,
 * "message": text}]}}. */
package com.lanvebex.knowledge_itfs;

import java.util.Date;
import java.util.Map;

import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.json.JsonValue;

import matrix.db.Context;
import matrix.db.Store;
import matrix.util.MatrixException;

public class KweInterfacesServices {

	public static class ObjectOperations {
		public IKweInstance newPLMObject(Context context, IKweType type, Object init, IKweInstance proxy, Map<String, ?> values)
				throws PLMKweException {
			KweImpl.Instance p = (KweImpl.Instance) proxy;
			Store s = Store.get();
			try {
				String policy = s.policyOr(p.values.containsKey("policy") ? p.values.get("policy").asString() : null, type.getName());
				String name = text(p.values.get("name"));
				if (name.isEmpty()) {
					name = text((IKweValue) values.get("PLM_ExternalID"));
				}
				if (name.isEmpty()) {
					name = Store.autoName(type.getName());
				}
				Store.Obj o = s.create(context, type.getName(), name, s.firstRevision(policy), policy);
				for (IKweType e : p.extensions) {
					s.addInterface(context, o, e.getName());
				}
				Map<String, IKweValue> all = new java.util.LinkedHashMap<>(p.values);
				values.forEach((k, v) -> all.put(k, (IKweValue) v));
				for (Map.Entry<String, IKweValue> e : all.entrySet()) {
					if (!"name".equals(e.getKey()) && !"policy".equals(e.getKey()) && e.getValue() != null) {
						s.setAttribute(context, o, e.getKey(), KweImpl.texts(e.getValue()));
					}
				}
				KweImpl.Instance created = new KweImpl.Instance(p.type);
				created.physicalid = o.id;
				return created;
			} catch (MatrixException e) {
				throw new PLMKweException(e.getMessage());
			}
		}

		private static String text(IKweValue v) {
			return v == null ? "" : v.asString();
		}
	}

	static class Factory implements IPLMKweFactory, IPLMKweFactoryWithBLs {
		public IKweInstance createExtension(Context context, IKweInstance instance, String extension) throws PLMKweException {
			KweImpl.addExtension((KweImpl.Instance) instance, extension);
			return instance;
		}

		public IKweInstance createBusinessObject(Context context, IPLMKweFactory factory, Object init, String type, Object a, Object b)
				throws PLMKweException {
			return KweImpl.newInstance(type);
		}

		public IKweInstance createReference(Context context, IPLMKweFactory factory, Object init, String type, String secondaryType, Object a,
				Object b) throws PLMKweException {
			KweImpl.Instance i = KweImpl.newInstance(type);
			if (secondaryType != null && !secondaryType.isEmpty()) {
				factory.createExtension(context, i, secondaryType);
			}
			return i;
		}

		public IKweInstance createRepresentation(Context context, IPLMKweFactory factory, Object init, String type, Object a, Object b, Object c)
				throws PLMKweException {
			return KweImpl.newInstance(type);
		}
	}

	static class BRServices implements IKweBRServices {
		private static JsonArray checks(String opening, IKweType type) {
			JsonObject v = Store.get().data.getJsonObject("validations");
			for (IKweType t = type; v != null && t != null; t = t.getFatherType()) {
				JsonObject forType = v.getJsonObject(t.getName());
				if (forType != null && forType.containsKey(opening)) {
					return forType.getJsonArray(opening);
				}
			}
			return null;
		}

		public IKweInstance generateContext(Context context, String name, String opening, String user, String org, String role, String collabSpace) {
			KweImpl.Instance ctx = new KweImpl.Instance(new KweImpl.Type(name, null));
			ctx.values.put("ErrorMessages", KweImpl.findType("List").createValue(context, null));
			ctx.values.put("ErrorAttributes", KweImpl.findType("List").createValue(context, null));
			return ctx;
		}

		public int hasOpening(Context context, String opening, IKweType type, IKweInstance ruleContext) {
			return checks(opening, type) == null ? Kwe_E_FAIL : Kwe_S_OK;
		}

		public int executeValidationService(Context context, String opening, IKweInstance instance, IKweInstance ruleContext) {
			JsonArray checks = checks(opening, instance.getType());
			if (checks == null) {
				return Kwe_E_FAIL;
			}
			IKweList messages = (IKweList) ruleContext.getValue(context, "ErrorMessages").instanceValue();
			IKweList attributes = (IKweList) ruleContext.getValue(context, "ErrorAttributes").instanceValue();
			IKweType string = KweImpl.findType("String");
			for (JsonValue c : checks) {
				JsonObject check = c.asJsonObject();
				IKweValue value = instance.getValue(context, check.getString("attribute"));
				String text = value == null ? "" : value.asString();
				if (!text.matches(check.getString("pattern"))) {
					messages.InsertItem(messages.GetSize() + 1, new KweImpl.Value(string, check.getString("message")));
					attributes.InsertItem(attributes.GetSize() + 1, new KweImpl.Value(string, check.getString("attribute")));
				}
			}
			return messages.GetSize() == 0 ? Kwe_S_OK_True : Kwe_S_OK_False;
		}
	}

	static class Values implements IKweValueFactory {
		public IKweValue createString(Context context, String value) {
			return new KweImpl.Value(KweImpl.findType("String"), value);
		}

		public IKweValue createInteger(Context context, int value) {
			return new KweImpl.Value(KweImpl.findType("Integer"), value);
		}

		public IKweValue createReal(Context context, double value) {
			return new KweImpl.Value(KweImpl.findType("Real"), value);
		}

		public IKweValue createBoolean(Context context, boolean value) {
			return new KweImpl.Value(KweImpl.findType("Boolean"), value);
		}

		public IKweValue createDate(Context context, Date value) {
			return new KweImpl.Value(KweImpl.findType("Date"), value);
		}

		public IKweValue createDimension(Context context, IKweMagnitude magnitude, double value) {
			return new KweImpl.Value(magnitude, value);
		}
	}

	static class Dictionary implements IKweDictionary {
		public IKweType findType(Context context, String name) {
			return KweImpl.findType(name);
		}

		public IKweUnit findUnit(Context context, String name) {
			return KweImpl.findUnit(name);
		}
	}

	public static IKweDictionary getKweDictionary() {
		return new Dictionary();
	}

	public static IKweValueFactory getKweValueFactory() {
		return new Values();
	}

	public static IKweBRServices getBRServices() {
		return new BRServices();
	}

	public static IPLMKweFactoryWithBLs getPLMKweFactoryWithBLs() {
		return new Factory();
	}

	public static IPLMKweFactoryWithBLs getPLMKweFactoryWithBLs(int mode) {
		return new Factory();
	}

	public static IPLMKweFactory getPLMKweVolatileFactory() {
		return new Factory();
	}

	public static ObjectOperations getKweObjectOperationsServices() {
		return new ObjectOperations();
	}
}
