/*
 * Builds product references, with each method working against the context the caller passes.
 * getAssemblyProxy creates a knowledge-engine reference instance of a given type, defaulting to
 * VPMReference. The other three methods create navigation business objects. createProduct builds
 * from an attribute table through the product reference factory. createXCADProduct builds from an
 * I3DX proxy and can add an XCADExtension interface first. create3DExperienceProduct builds from
 * an I3DX proxy through the business object factory, inside a transaction it starts if needed.
 */
package com.lanvebex.createcontent.modelers.create.ups;

import com.lanvebex.createcontent.ErrorMngt.ENONewException;
import com.lanvebex.i3dx.kwe.I3DXBOProxy;
import com.lanvebex.i3dx.lwc.LWCTemplateFactory;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicAttributeItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicItf;
import com.lanvebex.knowledge_itfs.IKweDictionary;
import com.lanvebex.knowledge_itfs.IKweInstance;
import com.lanvebex.knowledge_itfs.IKweValue;
import com.lanvebex.knowledge_itfs.IPLMKweFactoryWithBLs;
import com.lanvebex.knowledge_itfs.KweInterfacesServices;
import com.lanvebex.knowledge_itfs.PLMKweException;
import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.itf.IMdBusinessObjectFactory;
import com.lanvebex.platform.model.itf.IMdProxy;
import com.lanvebex.platform.model.itf.IMdProxyFactory;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.product.itf.IPrdReferenceFactory;
import com.lanvebex.platform.model.product.services.ProductBrowseProvider;
import com.lanvebex.platform.model.services.AuthoringServicesProvider;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import matrix.db.BusinessInterface;
import matrix.db.BusinessInterfaceList;
import matrix.db.Context;
import matrix.db.CreateParameters;

public class AssemblyCreateModeler {
	private String _CADID = "0";

	public AssemblyCreateModeler() {
	}

	/**
	 * Looks the type up in the dictionary before creating the reference; a null or empty _type
	 * uses VPMReference. A PLMKweException from either call is wrapped as an ENONewException with
	 * MODELER.
	 */
	public IKweInstance getAssemblyProxy(Context context, String _type) throws ENONewException {
		LWCTemplateFactory lwcFac = new LWCTemplateFactory();
		IKweInstance kweInstance = null;
		IKweDictionary kweDictionary = KweInterfacesServices.getKweDictionary();

		IPLMKweFactoryWithBLs kweFactory = KweInterfacesServices.getPLMKweFactoryWithBLs(1);
		try {
			if (_type != null && _type.length() > 0) {
				kweDictionary.findType(context, _type);
				kweInstance = kweFactory.createReference(context, lwcFac, null, _type, null, null, null);

			} else {
				// Default to the generic product reference type
				kweDictionary.findType(context, "VPMReference");

				kweInstance = kweFactory.createReference(context, lwcFac, null, "VPMReference", null, null, null);

			}
		} catch (PLMKweException e) {
			throw new ENONewException("MODELER", e);
		}

		return kweInstance;
	}

	/**
	 * Builds a product reference of _type, or of VPMReference when _type is empty, from a copy of
	 * the initialization attributes through the product reference factory.
	 */
	public INavBusObject createProduct(Context context, String _type, Hashtable<String, Object> props, Hashtable<IPLMDictionaryPublicAttributeItf, IKweValue> _initializationList) throws Exception {
		INavBusObject newBusObject = null;

		System.out.println(">>>>>>>3. Create entities ");
		try {
			IPrdReferenceFactory prdRefFactory = ProductBrowseProvider.getReferenceFactory();
			Hashtable finalprops = new Hashtable();
			// Copying leaves the caller's props map unchanged.
			if (props != null) {
				finalprops.putAll(props);
			}
			// Set after the copy, so it overrides any DesactivationInitBL value the caller passed.
			finalprops.put("DesactivationInitBL", true);

			IPLMDictionaryPublicFactory dicFactory = new IPLMDictionaryPublicFactory();
			IPLMDictionaryPublicItf dictionary = dicFactory.getDictionary();
			// VPMReference is looked up first as the default and replaced when _type is non-empty.
			IPLMDictionaryPublicClassItf rootClassItf = dictionary.getClass(context, "VPMReference");
			if (_type.length() > 0) {

				rootClassItf = dictionary.getClass(context, _type);
			}

			Hashtable data = new Hashtable();
			data.putAll(_initializationList);

			newBusObject = prdRefFactory.createProductReferenceFromType(context, null, rootClassItf, null, data, finalprops);

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return newBusObject;
	}

	/**
	 * Returns null when either factory is missing, when proxy conversion gives null, or when a
	 * CommonWebException occurs; that exception is printed, not rethrown, while other exceptions
	 * propagate.
	 */
	public INavBusObject createXCADProduct(Context context, I3DXBOProxy iproxy, Hashtable<String, Object> props) throws Exception {
		INavBusObject newBusObject = null;
		try {
			IMdProxyFactory relProxyFactory = AuthoringServicesProvider.getProxyFactory();
			IPrdReferenceFactory prdRefFactory = ProductBrowseProvider.getReferenceFactory();

			if (prdRefFactory != null && relProxyFactory != null) {
				// When props contains PARAM_CADORIGIN, the proxy's create parameters are changed
				// before conversion. The XCADExtension interface in the context's vault is added
				// only if it is not already listed, and a new interface list is made when the
				// proxy has none.
				if (props != null && props.keySet().contains("PARAM_CADORIGIN")) {
					CreateParameters createParameters = (CreateParameters) (Object) iproxy.get();
					BusinessInterfaceList busInterfaceList = createParameters.getInterfaceList();
					if (busInterfaceList == null) {
						busInterfaceList = new BusinessInterfaceList();
					}
					String XCADINTERFACE_NAME = "XCADExtension";
					BusinessInterface businessInterface = new BusinessInterface(XCADINTERFACE_NAME, context.getVault());

					if (!busInterfaceList.contains(businessInterface)) {
						busInterfaceList.add(businessInterface);
					}
					createParameters.setInterfaceList(busInterfaceList);
				}

				List relProxylist = relProxyFactory.createBusinessObjectsProxyFromI3DXProxy(context, Arrays.asList(iproxy), props);

				if (relProxylist != null) {
					// Only the first converted proxy is used, matching the single-element list
					// passed in.
					newBusObject = prdRefFactory.createProductReferenceFromProxy(context, (IMdProxy) relProxylist.get(0), props);
				}
			}
		} catch (CommonWebException e) {
			e.printStackTrace();

		}

		return newBusObject;
	}

	/**
	 * Starts a transaction when none is active, converts the proxy and creates objects from it
	 * using props. The object is returned only when exactly one comes back; otherwise, or when a
	 * factory is missing, the result is null.
	 */
	public INavBusObject create3DExperienceProduct(Context context, I3DXBOProxy iproxy, Map<String, Object> props) throws Exception {
		INavBusObject newBusObject = null;

		if (!context.isTransactionActive()) {
			context.start(true);
		}

		IMdProxyFactory relProxyFactory = AuthoringServicesProvider.getProxyFactory();
		java.util.List relProxylist = null;
		IMdBusinessObjectFactory boFactory = AuthoringServicesProvider.getBusinessObjectFactory();

		if (boFactory != null && relProxyFactory != null) {
			// Props go only to object creation here, not to the proxy conversion.
			relProxylist = relProxyFactory.createBusinessObjectsProxyFromI3DXProxy(context, Arrays.asList(iproxy), null);
			List boList = boFactory.createBusinessObjectsFromProxies(context, relProxylist, props);

			if (boList != null && boList.size() == 1) {
				newBusObject = (INavBusObject) boList.get(0);
			}
		}
		return newBusObject;
	}
}
