/* Stand-in for the platform's product factories (not rebuilt): product references, representations and 3D parts made
 * in the store through the business object factory, from a type and values or from factory proxies; a 3D part is a
 * reference holding a 3D shape through a VPMRepInstance relationship. The options (DesactivationInitBL…) change
 * nothing: the stand-in runs no rules here. */
package com.lanvebex.platform.model.product.services;

import java.util.List;
import java.util.Map;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicAttributeItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicInterfaceItf;
import com.lanvebex.knowledge_itfs.IKweValue;
import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.itf.IMdProxy;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.lanvebex.platform.model.product.itf.IPrd3DPartFactory;
import com.lanvebex.platform.model.product.itf.IPrdReferenceFactory;
import com.lanvebex.platform.model.product.itf.IPrdRepresentationFactory;
import com.lanvebex.platform.model.services.AuthoringServicesProvider;

import matrix.db.Context;
import matrix.db.Store;
import matrix.util.MatrixException;

public final class ProductBrowseProvider {

	private static INavBusObject create(Context context, IPLMDictionaryPublicClassItf type,
			Map<IPLMDictionaryPublicAttributeItf, IKweValue> attributes) throws CommonWebException {
		return AuthoringServicesProvider.getBusinessObjectFactory()
				.newBusinessObjectsFromTypeWithoutInitializationBLInvokation(context, type, null, null, null, List.of(attributes), null).get(0);
	}

	private static final IPrdReferenceFactory REFERENCES = new IPrdReferenceFactory() {
		public INavBusObject createProductReferenceFromType(Context context, Object init, IPLMDictionaryPublicClassItf type, Object extension,
				Map<IPLMDictionaryPublicAttributeItf, IKweValue> attributes, Map<String, Object> options) throws CommonWebException {
			return create(context, type, attributes);
		}

		public INavBusObject createProductReferenceFromProxy(Context context, IMdProxy proxy, Map<String, Object> options)
				throws CommonWebException {
			return create(context, proxy, options);
		}
	};

	private static INavBusObject create(Context context, IMdProxy proxy, Map<String, Object> options) throws CommonWebException {
		return AuthoringServicesProvider.getBusinessObjectFactory().createBusinessObjectsFromProxies(context, List.of(proxy), options).get(0);
	}

	private static final IPrdRepresentationFactory REPRESENTATIONS = new IPrdRepresentationFactory() {
		public INavBusObject createProductRepresentationFromType(Context context, Object init, IPLMDictionaryPublicClassItf type, Object extension,
				Map<IPLMDictionaryPublicAttributeItf, IKweValue> attributes, Map<String, Object> options) throws CommonWebException {
			return create(context, type, attributes);
		}

		public INavBusObject createProductRepresentationFromProxy(Context context, IMdProxy proxy, Map<String, Object> options)
				throws CommonWebException {
			return create(context, proxy, options);
		}
	};

	private static final IPrd3DPartFactory PARTS = new IPrd3DPartFactory() {
		public INavBusObject create3DPartFromType(Context context, IPLMDictionaryPublicClassItf type, List<IPLMDictionaryPublicInterfaceItf> interfaces,
				Map<IPLMDictionaryPublicAttributeItf, IKweValue> referenceAttributes, Map<IPLMDictionaryPublicAttributeItf, IKweValue> shapeAttributes,
				Object a, Object b, Map<String, Object> options) throws CommonWebException {
			INavBusObject reference = create(context, type, referenceAttributes);
			try {
				INavBusObject shape = create(context, new IPLMDictionaryPublicFactory().getDictionary().getClass(context, "3DShape"), shapeAttributes);
				Store.Obj ref = Store.get().obj(((IOxIdentifiable) reference).getOxid().getPhysicalid());
				for (IPLMDictionaryPublicInterfaceItf i : interfaces) {
					Store.get().addInterface(context, ref, i.getName());
				}
				return link(context, reference, shape);
			} catch (MatrixException e) {
				throw new CommonWebException(e.getMessage());
			}
		}

		public INavBusObject create3DPartFromProxy(Context context, IMdProxy reference, IMdProxy shape, Object a, Object b,
				Map<String, Object> options) throws CommonWebException {
			return link(context, create(context, reference, options), create(context, shape, options));
		}
	};

	/** The reference holds the shape through a VPMRepInstance relationship. */
	private static INavBusObject link(Context context, INavBusObject reference, INavBusObject shape) {
		Store.get().connect(context, "VPMRepInstance", ((IOxIdentifiable) reference).getOxid().getPhysicalid(),
				((IOxIdentifiable) shape).getOxid().getPhysicalid());
		return reference;
	}

	private ProductBrowseProvider() {
	}

	public static IPrdReferenceFactory getReferenceFactory() {
		return REFERENCES;
	}

	public static IPrdRepresentationFactory getRepresentationFactory() {
		return REPRESENTATIONS;
	}

	public static IPrd3DPartFactory get3DPartFactory() {
		return PARTS;
	}
}
