/* Stand-in for the platform's business object and proxy factories (not rebuilt): a factory proxy is the create
 * parameters of an I3DX proxy; objects are made in the store with the type, the policy (the type's when none is
 * given), the interfaces and the attribute values asked for; the name is the one given, else PLM_ExternalID, else
 * an automatic one. */
package com.lanvebex.platform.model.services;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.lanvebex.i3dx.kwe.I3DXBOProxy;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicAttributeItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicInterfaceItf;
import com.lanvebex.knowledge_itfs.IKweInstance;
import com.lanvebex.knowledge_itfs.KweImpl;
import com.lanvebex.knowledge_itfs.IKweValue;
import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.IMdBusinessObjectFactory;
import com.lanvebex.platform.model.itf.IMdProxy;
import com.lanvebex.platform.model.itf.IMdProxyFactory;
import com.lanvebex.platform.model.itf.nav.INavBusObject;

import matrix.db.Attribute;
import matrix.db.BusinessInterface;
import matrix.db.Context;
import matrix.db.CreateParameters;
import matrix.db.Store;
import matrix.util.MatrixException;

class MdFactoryImpl implements IMdBusinessObjectFactory, IMdProxyFactory {

	/** A factory proxy: the create parameters of an I3DX proxy. */
	static final class Proxy implements IMdProxy {
		final CreateParameters params;

		Proxy(CreateParameters params) {
			this.params = params;
		}
	}

	public List<IMdProxy> createBusinessObjectsProxyFromI3DXProxy(Context context, List<? extends IKweInstance> proxies, Map<String, Object> options)
			throws CommonWebException {
		List<IMdProxy> l = new ArrayList<>();
		for (IKweInstance p : proxies) {
			if (!(p instanceof I3DXBOProxy)) {
				throw new CommonWebException("Not an I3DX business object proxy: " + p);
			}
			l.add(new Proxy(((I3DXBOProxy) p).get()));
		}
		return l;
	}

	public List<INavBusObject> createBusinessObjectsFromProxies(Context context, List<?> proxies, Map<String, Object> options)
			throws CommonWebException {
		List<INavBusObject> l = new ArrayList<>();
		for (Object p : proxies) {
			CreateParameters cp = ((Proxy) p).params;
			List<String> interfaces = new ArrayList<>();
			if (cp.getInterfaceList() != null) {
				for (BusinessInterface i : cp.getInterfaceList()) {
					interfaces.add(i.getName());
				}
			}
			Map<String, List<String>> values = new LinkedHashMap<>();
			for (Attribute a : cp.getAttributeList()) {
				values.put(a.getName(), a.getValueList());
			}
			if (cp.getDescription() != null && !cp.getDescription().isEmpty()) {
				values.put("description", List.of(cp.getDescription()));
			}
			l.add(create(context, cp.getType(), cp.getName(), cp.getPolicy(), interfaces, values));
		}
		return l;
	}

	public List<INavBusObject> newBusinessObjectsFromTypeWithoutInitializationBLInvokation(Context context, IPLMDictionaryPublicClassItf type,
			IPLMDictionaryPublicInterfaceItf secondaryType, Object a, Object b,
			List<? extends Map<IPLMDictionaryPublicAttributeItf, IKweValue>> values, Object c) throws CommonWebException {
		if (type == null) {
			throw new CommonWebException("No type to create");
		}
		List<INavBusObject> l = new ArrayList<>();
		try {
			for (Map<IPLMDictionaryPublicAttributeItf, IKweValue> m : values) {
				Map<String, List<String>> texts = new LinkedHashMap<>();
				for (Map.Entry<IPLMDictionaryPublicAttributeItf, IKweValue> e : m.entrySet()) {
					texts.put(e.getKey().getFullName(context), KweImpl.texts(e.getValue()));
				}
				l.add(create(context, type.getName(), null, null, secondaryType == null ? List.of() : List.of(secondaryType.getName()), texts));
			}
		} catch (MatrixException e) {
			throw new CommonWebException(e.getMessage());
		}
		return l;
	}

	private static INavBusObject create(Context context, String type, String name, String policy, List<String> interfaces,
			Map<String, List<String>> values) throws CommonWebException {
		Store s = Store.get();
		policy = s.policyOr(policy, type);
		if (!s.policies.containsKey(policy)) {
			throw new CommonWebException("Error: #1500026: no policy governs type '" + type + "'");
		}
		if (name == null || name.isEmpty()) {
			for (Map.Entry<String, List<String>> e : values.entrySet()) {
				if ((e.getKey().equals("PLM_ExternalID") || e.getKey().endsWith(".PLM_ExternalID")) && !e.getValue().isEmpty()) {
					name = e.getValue().get(0);
				}
			}
		}
		if (name == null || name.isEmpty()) {
			name = Store.autoName(type);
		}
		try {
			Store.Obj o = s.create(context, type, name, s.firstRevision(policy), policy);
			for (String i : interfaces) {
				s.addInterface(context, o, i);
			}
			for (Map.Entry<String, List<String>> e : values.entrySet()) {
				Store.AttrDef d = s.attributeOf(o.type, o.interfaces, e.getKey());
				if (d == null || !(d.basic || s.isKindOf(o.type, d.owner) || o.interfaces.contains(d.owner))) {
					throw new CommonWebException("Error: #1500042: attribute '" + e.getKey() + "' is not on '" + type + "'");
				}
				s.setAttribute(context, o, e.getKey(), e.getValue());
			}
			return new NavBusObjectImpl(new Oxid(o.id));
		} catch (MatrixException e) {
			throw new CommonWebException(e.getMessage());
		}
	}
}
