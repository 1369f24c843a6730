/* Stand-in for the platform's proxy factory (not rebuilt): turns I3DX creation proxies into the factory's proxies. */
package com.lanvebex.platform.model.itf;

import java.util.List;
import java.util.Map;

import com.lanvebex.knowledge_itfs.IKweInstance;
import com.lanvebex.platform.model.CommonWebException;

import matrix.db.Context;

public interface IMdProxyFactory {
	List<IMdProxy> createBusinessObjectsProxyFromI3DXProxy(Context context, List<? extends IKweInstance> proxies, Map<String, Object> options)
			throws CommonWebException;
}
