/* Stand-in for the platform's product representation factory (not rebuilt): makes a representation in the store. */
package com.lanvebex.platform.model.product.itf;

import java.util.Map;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicAttributeItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.knowledge_itfs.IKweValue;
import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.itf.IMdProxy;
import com.lanvebex.platform.model.itf.nav.INavBusObject;

import matrix.db.Context;

public interface IPrdRepresentationFactory {
	INavBusObject createProductRepresentationFromType(Context context, Object init, IPLMDictionaryPublicClassItf type, Object extension,
			Map<IPLMDictionaryPublicAttributeItf, IKweValue> attributes, Map<String, Object> options) throws CommonWebException;

	INavBusObject createProductRepresentationFromProxy(Context context, IMdProxy proxy, Map<String, Object> options) throws CommonWebException;
}
