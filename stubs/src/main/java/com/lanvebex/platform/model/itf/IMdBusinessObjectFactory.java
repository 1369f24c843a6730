/* Stand-in for the platform's business object factory (not rebuilt): creates objects from creation proxies, or
 * from a type, a secondary interface and attribute values. */
package com.lanvebex.platform.model.itf;

import java.util.List;
import java.util.Map;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicAttributeItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicInterfaceItf;
import com.lanvebex.knowledge_itfs.IKweValue;
import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.itf.nav.INavBusObject;

import matrix.db.Context;

public interface IMdBusinessObjectFactory {
	List<INavBusObject> createBusinessObjectsFromProxies(Context context, List<?> proxies, Map<String, Object> options) throws CommonWebException;

	List<INavBusObject> newBusinessObjectsFromTypeWithoutInitializationBLInvokation(Context context, IPLMDictionaryPublicClassItf type,
			IPLMDictionaryPublicInterfaceItf secondaryType, Object a, Object b,
			List<? extends Map<IPLMDictionaryPublicAttributeItf, IKweValue>> values, Object c) throws CommonWebException;
}
