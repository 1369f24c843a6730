/*
 * Stand-in for the platform's database and data dictionary (not rebuilt): the one in-memory store behind every
 * stand-in class. The dictionary (types, interfaces, attributes, policies, masks, persons, options, schema
 * properties) and the seed objects are read once from platform-data.json; objects, relationships, folders and
 * expressions made at run time live here too. Changes made by a Context inside a transaction are logged so that
 * Context.abort() undoes them.
 */
package matrix.db;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonValue;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import matrix.util.MatrixException;

public final class Store {

	public static final class AttrDef {
		public String name, leaf, owner, type = "string", defaultValue, nls, dimension, preferredUnit;
		public boolean basic, multivalued, multiline, hasDefault;
		public int maxLength, protection;
		public List<String> range = new ArrayList<>();
		public Map<String, String> rangeNls = new LinkedHashMap<>();
		public Map<String, String> properties = new LinkedHashMap<>();
	}

	public static class Entity {
		public String name, parent, nls, pkg, icon;
		public boolean isAbstract, specialization, ootb = true, isInterface;
		public List<String> extendsTypes = new ArrayList<>();
		public Map<String, String> properties = new LinkedHashMap<>();
		public Map<String, AttrDef> attributes = new LinkedHashMap<>();
	}

	public static final class PolicyDef {
		public String name;
		public List<String> types = new ArrayList<>(), revisions = new ArrayList<>(), states = new ArrayList<>();
		public Map<String, String> stateNls = new LinkedHashMap<>();
	}

	public static final class Person {
		public String name, password;
		public List<String> contexts = new ArrayList<>();
	}

	public static final class Obj {
		public String id, type, name, revision, policy, vault = "vplm", description = "", owner, state, reservedBy = "";
		public Map<String, List<String>> attributes = new LinkedHashMap<>();
		public Set<String> interfaces = new LinkedHashSet<>();

		public String attr(String name) {
			List<String> v = attributes.get(name);
			if (v == null) {
				for (Map.Entry<String, List<String>> e : attributes.entrySet()) {
					if (e.getKey().endsWith("." + name)) {
						v = e.getValue();
						break;
					}
				}
			}
			return v == null ? null : String.join(",", v);
		}
	}

	public static final class Rel {
		public String id, type, from, to;
		public Map<String, String> attributes = new LinkedHashMap<>();
	}

	private static Store instance;

	public final Map<String, Entity> types = new LinkedHashMap<>();
	public final Map<String, Entity> interfaces = new LinkedHashMap<>();
	public final Map<String, PolicyDef> policies = new LinkedHashMap<>();
	public final Map<String, Person> persons = new LinkedHashMap<>();
	public final Map<String, String> options = new LinkedHashMap<>();
	public final Map<String, String> schema = new LinkedHashMap<>();
	public final Map<String, JsonObject> masks = new LinkedHashMap<>();
	public final Map<String, JsonObject> rules = new LinkedHashMap<>();
	public final Map<String, Obj> objects = new LinkedHashMap<>();
	public final Map<String, Rel> rels = new LinkedHashMap<>();
	public final Map<String, String> expressions = new LinkedHashMap<>();
	/** The whole data file, for the sections that one stand-in class alone reads (magnitudes, validations …). */
	public JsonObject data;

	public static synchronized Store get() {
		if (instance == null) {
			instance = new Store();
			instance.load();
		}
		return instance;
	}

	public static String newId() {
		return UUID.randomUUID().toString().replace("-", "").toUpperCase();
	}

	private void load() {
		try (InputStream in = Store.class.getResourceAsStream("/platform-data.json")) {
			data = Json.createReader(in).readObject();
			for (JsonValue v : data.getJsonArray("types")) {
				Entity e = entity(v.asJsonObject(), false);
				types.put(e.name, e);
			}
			for (JsonValue v : data.getJsonArray("interfaces")) {
				Entity e = entity(v.asJsonObject(), true);
				interfaces.put(e.name, e);
			}
			for (JsonValue v : data.getJsonArray("policies")) {
				JsonObject o = v.asJsonObject();
				PolicyDef p = new PolicyDef();
				p.name = o.getString("name");
				p.types = strings(o, "types");
				p.revisions = strings(o, "revisions");
				p.states = strings(o, "states");
				p.stateNls = map(o, "stateNls");
				policies.put(p.name, p);
			}
			for (JsonValue v : data.getJsonArray("persons")) {
				JsonObject o = v.asJsonObject();
				Person p = new Person();
				p.name = o.getString("name");
				p.password = o.getString("password");
				p.contexts = strings(o, "contexts");
				persons.put(p.name, p);
			}
			options.putAll(map(data, "options"));
			schema.putAll(map(data, "schema"));
			expressions.putAll(map(data, "expressions"));
			if (data.containsKey("masks")) {
				data.getJsonObject("masks").forEach((k, v) -> masks.put(k, v.asJsonObject()));
			}
			if (data.containsKey("rules")) {
				data.getJsonObject("rules").forEach((k, v) -> rules.put(k, v.asJsonObject()));
			}
			for (JsonValue v : data.getJsonArray("objects")) {
				JsonObject o = v.asJsonObject();
				Obj obj = newObj(o.getString("type"), o.getString("name"), o.getString("revision", ""), o.getString("policy", ""));
				obj.id = o.getString("physicalid", obj.id);
				obj.description = o.getString("description", "");
				obj.state = o.getString("state", obj.state);
				obj.interfaces.addAll(strings(o, "interfaces"));
				map(o, "attributes").forEach((k, val) -> obj.attributes.put(k, new ArrayList<>(List.of(val))));
				objects.put(obj.id, obj);
			}
			if (data.containsKey("relationships")) {
				for (JsonValue v : data.getJsonArray("relationships")) {
					JsonObject o = v.asJsonObject();
					Rel r = new Rel();
					r.id = newId();
					r.type = o.getString("type");
					r.from = o.getString("from");
					r.to = o.getString("to");
					rels.put(r.id, r);
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("platform-data.json: " + e, e);
		}
	}

	private static Entity entity(JsonObject o, boolean isInterface) {
		Entity e = new Entity();
		e.isInterface = isInterface;
		e.name = o.getString("name");
		e.parent = o.getString("parent", null);
		e.nls = o.getString("nls", e.name);
		e.pkg = o.getString("package", "PLMCORE");
		e.icon = o.getString("icon", "iconSmallDefault.png");
		e.isAbstract = o.getBoolean("abstract", false);
		e.specialization = o.getBoolean("specialization", false);
		e.ootb = o.getBoolean("ootb", !e.specialization);
		e.extendsTypes = strings(o, "extends");
		e.properties = map(o, "properties");
		if (o.containsKey("attributes")) {
			for (JsonValue v : o.getJsonArray("attributes")) {
				JsonObject a = v.asJsonObject();
				AttrDef d = new AttrDef();
				d.leaf = a.getString("name");
				d.basic = a.getBoolean("basic", false);
				d.owner = e.name;
				d.name = d.basic || a.getBoolean("global", false) ? d.leaf : e.name + "." + d.leaf;
				d.type = a.getString("type", "string");
				d.hasDefault = a.containsKey("default");
				d.defaultValue = a.getString("default", "");
				d.nls = a.getString("nls", null);
				d.multivalued = a.getBoolean("multivalued", false);
				d.multiline = a.getBoolean("multiline", false);
				d.maxLength = a.getInt("maxLength", 0);
				d.protection = a.getInt("protection", 0);
				d.dimension = a.getString("dimension", null);
				d.preferredUnit = a.getString("unit", null);
				d.range = strings(a, "range");
				d.rangeNls = map(a, "rangeNls");
				d.properties = map(a, "properties");
				e.attributes.put(d.leaf, d);
			}
		}
		return e;
	}

	private static List<String> strings(JsonObject o, String key) {
		List<String> l = new ArrayList<>();
		if (o.containsKey(key)) {
			for (JsonValue v : o.getJsonArray(key)) {
				l.add(v.getValueType() == JsonValue.ValueType.STRING ? ((jakarta.json.JsonString) v).getString() : v.toString());
			}
		}
		return l;
	}

	private static Map<String, String> map(JsonObject o, String key) {
		Map<String, String> m = new LinkedHashMap<>();
		if (o.containsKey(key)) {
			o.getJsonObject(key).forEach((k, v) -> m.put(k,
					v.getValueType() == JsonValue.ValueType.STRING ? ((jakarta.json.JsonString) v).getString() : v.toString()));
		}
		return m;
	}

	// ---- dictionary ----

	public Entity type(String name) {
		return name == null ? null : types.get(name);
	}

	public Entity entity(String name) {
		Entity e = type(name);
		return e != null ? e : (name == null ? null : interfaces.get(name));
	}

	public boolean isKindOf(String type, String ancestor) {
		for (Entity e = type(type); e != null; e = type(e.parent)) {
			if (e.name.equals(ancestor)) {
				return true;
			}
		}
		return false;
	}

	/** Attributes of a type (with its ancestors' when inherited) or of an interface, keyed by leaf name. */
	public Map<String, AttrDef> attributes(String name, boolean inherited) {
		Map<String, AttrDef> out = new LinkedHashMap<>();
		Entity e = entity(name);
		List<Entity> chain = new ArrayList<>();
		for (; e != null; e = inherited && !e.isInterface ? type(e.parent) : null) {
			chain.add(e);
		}
		Collections.reverse(chain);
		chain.forEach(c -> out.putAll(c.attributes));
		return out;
	}

	public AttrDef attribute(String name) {
		int dot = name.indexOf('.');
		if (dot > 0) {
			Entity e = entity(name.substring(0, dot));
			if (e != null && e.attributes.containsKey(name.substring(dot + 1))) {
				return e.attributes.get(name.substring(dot + 1));
			}
		}
		for (Entity e : types.values()) {
			if (e.attributes.containsKey(name) && e.attributes.get(name).name.equals(name)) {
				return e.attributes.get(name);
			}
		}
		return null;
	}

	/** Finds an attribute of the type (inherited) or of one of the interfaces, by full or leaf name. */
	public AttrDef attributeOf(String type, Iterable<String> ifaces, String name) {
		String leaf = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : name;
		AttrDef d = attributes(type, true).get(leaf);
		if (d != null && (d.name.equals(name) || d.leaf.equals(name))) {
			return d;
		}
		for (String i : ifaces) {
			d = attributes(i, false).get(leaf);
			if (d != null && (d.name.equals(name) || d.leaf.equals(name))) {
				return d;
			}
		}
		return attribute(name);
	}

	public PolicyDef policyFor(String type) {
		for (PolicyDef p : policies.values()) {
			for (Entity e = type(type); e != null; e = type(e.parent)) {
				if (p.types.contains(e.name)) {
					return p;
				}
			}
		}
		return null;
	}

	// ---- objects (changes logged on the context's transaction) ----

	private Obj newObj(String type, String name, String revision, String policy) {
		Obj o = new Obj();
		o.id = newId();
		o.type = type;
		o.name = name;
		o.revision = revision;
		o.policy = policy;
		PolicyDef p = policies.get(policy);
		o.state = p == null || p.states.isEmpty() ? "" : p.states.get(0);
		return o;
	}

	public synchronized Obj create(Context ctx, String type, String name, String revision, String policy) throws MatrixException {
		if (type(type) == null) {
			throw new MatrixException("Error: #1500029: Type '" + type + "' does not exist");
		}
		if (type(type).isAbstract) {
			throw new MatrixException("Error: #1500030: Type '" + type + "' is abstract");
		}
		for (Obj other : objects.values()) {
			if (other.type.equals(type) && other.name.equals(name) && other.revision.equals(revision)) {
				throw new MatrixException("Error: #1900068: Business objects with not unique 'type name revision': " + type + " " + name + " "
						+ revision + " (ORA-00001: unique constraint (MATRIXV5.MXUNIQUEKEY_LXTYPE_UK) violated)");
			}
		}
		if (ctx != null && ctx.pushed == 0 && !canCreate(ctx)) {
			throw new MatrixException("Error: #1500028: No create access to '" + type + "' for role " + ctx.getRole());
		}
		Obj o = newObj(type, name, revision, policy);
		o.owner = ctx == null ? null : ctx.getUser();
		attributes(type, true).values().forEach(d -> {
			if (!d.basic) {
				o.attributes.put(d.name, new ArrayList<>(List.of(d.defaultValue == null ? "" : d.defaultValue)));
			}
		});
		objects.put(o.id, o);
		log(ctx, () -> objects.remove(o.id));
		return o;
	}

	/** The roles that may create, from the data file's "access": {"create": [role names]}. */
	public boolean canCreate(Context ctx) {
		String role = ctx.getRole() == null ? "" : ctx.getRole().replaceFirst("^ctx::", "");
		role = role.contains(".") ? role.substring(0, role.indexOf('.')) : role;
		JsonObject access = data.getJsonObject("access");
		return access == null || access.getJsonArray("create").contains(Json.createValue(role));
	}

	public synchronized Obj obj(String id) {
		return id == null ? null : objects.get(id);
	}

	/** The object of that id; an id not in the store is the platform's error #1500572. */
	public Obj existing(String id) throws MatrixException {
		Obj o = obj(id);
		if (o == null) {
			throw new MatrixException("Error: #1500572: business object '" + id + "' does not exist");
		}
		return o;
	}

	/** The given policy, else the one that governs the type ("" when none does). */
	public String policyOr(String policy, String type) {
		if (policy != null && !policy.isEmpty()) {
			return policy;
		}
		PolicyDef def = policyFor(type);
		return def == null ? "" : def.name;
	}

	/** The first revision of the policy's sequence, or "" when it has none. */
	public String firstRevision(String policy) {
		PolicyDef def = policies.get(policy);
		return def == null || def.revisions.isEmpty() ? "" : def.revisions.get(0);
	}

	/** The name the platform gives an object created without one. */
	public static String autoName(String type) {
		return type.toLowerCase() + "-" + newId().substring(0, 8);
	}

	public synchronized void setAttribute(Context ctx, Obj o, String name, List<String> values) {
		AttrDef d = attributeOf(o.type, o.interfaces, name);
		String key = d != null && !d.basic ? d.name : name;
		if ("name".equals(key) || "description".equals(key)) {
			String old = "name".equals(key) ? o.name : o.description;
			String v = values.isEmpty() ? "" : values.get(0);
			if ("name".equals(key)) {
				o.name = v;
				log(ctx, () -> o.name = old);
			} else {
				o.description = v;
				log(ctx, () -> o.description = old);
			}
			return;
		}
		List<String> old = o.attributes.put(key, new ArrayList<>(values));
		log(ctx, () -> {
			if (old == null) {
				o.attributes.remove(key);
			} else {
				o.attributes.put(key, old);
			}
		});
	}

	public synchronized void setField(Context ctx, Obj o, String field, String value) {
		String old;
		switch (field) {
		case "state": old = o.state; o.state = value; log(ctx, () -> o.state = old); break;
		case "owner": old = o.owner; o.owner = value; log(ctx, () -> o.owner = old); break;
		case "policy": old = o.policy; o.policy = value; log(ctx, () -> o.policy = old); break;
		case "reservedby": old = o.reservedBy; o.reservedBy = value; log(ctx, () -> o.reservedBy = old); break;
		default: throw new IllegalArgumentException(field);
		}
	}

	public synchronized void addInterface(Context ctx, Obj o, String iface) throws MatrixException {
		Entity e = interfaces.get(iface);
		if (e == null) {
			throw new MatrixException("Error: #1900068: interface '" + iface + "' does not exist");
		}
		if (o.interfaces.add(iface)) {
			List<String> added = new ArrayList<>();
			e.attributes.values().forEach(d -> {
				if (!o.attributes.containsKey(d.name)) {
					o.attributes.put(d.name, new ArrayList<>(List.of(d.defaultValue == null ? "" : d.defaultValue)));
					added.add(d.name);
				}
			});
			log(ctx, () -> {
				o.interfaces.remove(iface);
				added.forEach(o.attributes::remove);
			});
		}
	}

	public synchronized Rel connect(Context ctx, String type, String from, String to) {
		Rel r = new Rel();
		r.id = newId();
		r.type = type;
		r.from = from;
		r.to = to;
		rels.put(r.id, r);
		log(ctx, () -> rels.remove(r.id));
		return r;
	}

	public synchronized List<Rel> relsOf(String id, boolean from, boolean to) {
		List<Rel> l = new ArrayList<>();
		for (Rel r : rels.values()) {
			if ((from && id.equals(r.from)) || (to && id.equals(r.to))) {
				l.add(r);
			}
		}
		return l;
	}

	public synchronized String expression(String name) {
		return expressions.get(name);
	}

	public synchronized void setExpression(Context ctx, String name, String value) {
		String old = expressions.put(name, value);
		log(ctx, () -> {
			if (old == null) {
				expressions.remove(name);
			} else {
				expressions.put(name, old);
			}
		});
	}

	/** Reads one selectable of an object or relationship, as getInfo and "print bus … select" do. */
	public synchronized String select(String id, String sel) {
		Obj o = obj(id);
		if (o == null) {
			Rel r = rels.get(id);
			if (r == null) {
				return null;
			}
			switch (sel) {
			case "id": case "physicalid": return r.id;
			case "type": case "name": return r.type;
			case "from.id": case "from.physicalid": return r.from;
			case "to.id": case "to.physicalid": return r.to;
			default: return r.attributes.getOrDefault(inner(sel, "attribute["), "");
			}
		}
		switch (sel) {
		case "id": case "physicalid": return o.id;
		case "type": return o.type;
		case "name": return o.name;
		case "revision": return o.revision;
		case "policy": return o.policy;
		case "current": return o.state;
		case "owner": return o.owner;
		case "reservedby": return o.reservedBy;
		case "vault": return o.vault;
		case "description": return o.description;
		case "interface": return String.join(",", o.interfaces);
		default:
		}
		if (sel.startsWith("attribute[")) {
			String v = o.attr(inner(sel, "attribute["));
			return v == null ? "" : v;
		}
		if (sel.startsWith("interface[")) {
			return o.interfaces.contains(inner(sel, "interface[")) ? "TRUE" : "FALSE";
		}
		if (sel.startsWith("to[") || sel.startsWith("from[")) {
			boolean to = sel.startsWith("to[");
			String relType = inner(sel, to ? "to[" : "from[");
			String rest = sel.substring(sel.indexOf(']') + 1);
			List<String> vals = new ArrayList<>();
			for (Rel r : relsOf(o.id, !to, to)) {
				if (relType.equals(r.type) || "*".equals(relType)) {
					vals.add(rest.isEmpty() ? "True" : rest.equals(".physicalid") || rest.equals(".id") ? r.id
							: select(to ? r.from : r.to, rest.replaceFirst("^\\.(from|to)\\.", "")));
				}
			}
			return rest.isEmpty() ? (vals.isEmpty() ? "False" : "True") : String.join(",", vals);
		}
		return null;
	}

	private static String inner(String sel, String prefix) {
		return sel.substring(prefix.length(), sel.indexOf(']'));
	}

	// ---- transactions ----

	void log(Context ctx, Runnable undo) {
		if (ctx != null && ctx.isTransactionActive()) {
			ctx.undo.push(undo);
		}
	}

	synchronized void rollback(Context ctx) {
		while (!ctx.undo.isEmpty()) {
			ctx.undo.pop().run();
		}
	}
}
