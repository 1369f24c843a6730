/* Stand-in for the platform's I3DX business-object proxy (not rebuilt): create parameters with an integrity token
 * that carries what they hold (type, policy, vault, interfaces); new I3DXBOProxy(ctx, params, token) restores them.
 * It is also a knowledge instance over its create parameters. */
package com.lanvebex.i3dx.kwe;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonString;

import com.lanvebex.knowledge_itfs.IKweInstance;
import com.lanvebex.knowledge_itfs.IKweType;
import com.lanvebex.knowledge_itfs.IKweValue;
import com.lanvebex.knowledge_itfs.KweImpl;

import matrix.db.Attribute;
import matrix.db.AttributeType;
import matrix.db.BusinessInterface;
import matrix.db.BusinessInterfaceList;
import matrix.db.Context;
import matrix.db.CreateParameters;
import matrix.db.Store;
import matrix.util.MatrixException;

public class I3DXBOProxy implements I3DXProxy, IKweInstance {
	private final CreateParameters params;

	I3DXBOProxy(CreateParameters params) {
		this.params = params;
	}

	public I3DXBOProxy(Context context, CreateParameters params, String integrityToken) throws MatrixException {
		this.params = params;
		JsonObject token;
		try {
			token = Json.createReader(new java.io.StringReader(
					new String(Base64.getDecoder().decode(integrityToken), StandardCharsets.UTF_8))).readObject();
		} catch (RuntimeException e) {
			throw new MatrixException("Error: #1500850: the integrity token does not decode");
		}
		params.setType(token.getString("type"));
		params.setPolicy(token.getString("policy"));
		params.setVault(token.getString("vault"));
		BusinessInterfaceList list = params.getInterfaceList() == null ? new BusinessInterfaceList() : params.getInterfaceList();
		for (JsonString i : token.getJsonArray("interfaces").getValuesAs(JsonString.class)) {
			BusinessInterface bi = new BusinessInterface(i.getString(), params.getVault());
			if (!list.contains(bi)) {
				list.add(bi);
			}
		}
		params.setInterfaceList(list);
	}

	public CreateParameters get() {
		return params;
	}

	public String getIntegrityToken() {
		JsonArrayBuilder interfaces = Json.createArrayBuilder();
		if (params.getInterfaceList() != null) {
			params.getInterfaceList().forEach(i -> interfaces.add(i.getName()));
		}
		String json = Json.createObjectBuilder().add("type", params.getType()).add("policy", params.getPolicy())
				.add("vault", params.getVault()).add("interfaces", interfaces).build().toString();
		return Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
	}

	public Map<String, String> getBasicValues() {
		Map<String, String> m = new HashMap<>();
		m.put("type", params.getType());
		m.put("name", params.getName() == null ? "" : params.getName());
		m.put("policy", params.getPolicy());
		m.put("vault", params.getVault());
		m.put("description", params.getDescription() == null ? "" : params.getDescription());
		return m;
	}

	public void setBasicValues(Map<String, String> values) {
		values.forEach((k, v) -> {
			switch (k) {
			case "name": params.setName(v); break;
			case "description": params.setDescription(v); break;
			case "policy": params.setPolicy(v); break;
			case "revision": params.setRevision(v); break;
			case "vault": params.setVault(v); break;
			default:
			}
		});
	}

	private List<String> interfaceNames() {
		return params.getInterfaceList() == null ? new ArrayList<>() : List.of(params.getInterfaceList().getNames());
	}

	public IKweType getType() {
		return KweImpl.findType(params.getType());
	}

	public IKweValue getValue(Context context, String name) {
		switch (name) {
		case "name": return KweImpl.parse(KweImpl.findType("String"), params.getName());
		case "policy": return KweImpl.parse(KweImpl.findType("String"), params.getPolicy());
		case "description": return KweImpl.parse(KweImpl.findType("String"), params.getDescription());
		default:
		}
		Store.AttrDef d = Store.get().attributeOf(params.getType(), interfaceNames(), name);
		String full = d == null ? name : d.name;
		for (Attribute a : params.getAttributeList()) {
			if (a.getName().equals(full)) {
				return KweImpl.parse(d == null ? KweImpl.findType("String") : KweImpl.typeOf(d), a.getValue());
			}
		}
		return d == null ? null : KweImpl.parse(KweImpl.typeOf(d), d.defaultValue);
	}

	public void setValue(Context context, String name, IKweValue value) {
		Store.AttrDef d = Store.get().attributeOf(params.getType(), interfaceNames(), name);
		String full = d == null ? name : d.name;
		params.getAttributeList().removeIf(a -> a.getName().equals(full));
		params.getAttributeList().add(new Attribute(new AttributeType(full), value == null ? "" : value.asString()));
	}

	public IKweType[] listSupportedTypes() {
		List<IKweType> l = new ArrayList<>();
		l.add(getType());
		interfaceNames().forEach(i -> l.add(KweImpl.findType(i)));
		return l.toArray(new IKweType[0]);
	}
}
