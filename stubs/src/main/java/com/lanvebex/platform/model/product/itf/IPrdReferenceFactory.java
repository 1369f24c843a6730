/* Stand-in for the platform's product reference factory (not rebuilt): makes a product reference in the store. */
package com.lanvebex.platform.model.product.itf;

import java.util.Map;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicAttributeItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.knowledge_itfs.IKweValue;
import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.itf.IMdProxy;
import com.lanvebex.platform.model.itf.nav.INavBusObject;

import matrix.db.Context;

public interface IPrdReferenceFactory {
	INavBusObject createProductReferenceFromType(Context context, Object init, IPLMDictionaryPublicClassItf type, Object extension,
			Map<IPLMDictionaryPublicAttributeItf, IKweValue> attributes, Map<String, Object> options) throws CommonWebException;

	INavBusObject createProductReferenceFromProxy(Context context, IMdProxy proxy, Map<String, Object> options) throws CommonWebException;
}
