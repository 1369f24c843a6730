/* Stand-in for the platform's 3D part factory (not rebuilt): makes a 3D part, a reference and its 3D shape, in the store. */
package com.lanvebex.platform.model.product.itf;

import java.util.List;
import java.util.Map;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicAttributeItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicInterfaceItf;
import com.lanvebex.knowledge_itfs.IKweValue;
import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.itf.IMdProxy;
import com.lanvebex.platform.model.itf.nav.INavBusObject;

import matrix.db.Context;

public interface IPrd3DPartFactory {
	INavBusObject create3DPartFromType(Context context, IPLMDictionaryPublicClassItf type, List<IPLMDictionaryPublicInterfaceItf> interfaces,
			Map<IPLMDictionaryPublicAttributeItf, IKweValue> referenceAttributes, Map<IPLMDictionaryPublicAttributeItf, IKweValue> shapeAttributes,
			Object a, Object b, Map<String, Object> options) throws CommonWebException;

	INavBusObject create3DPartFromProxy(Context context, IMdProxy reference, IMdProxy shape, Object a, Object b, Map<String, Object> options)
			throws CommonWebException;
}
