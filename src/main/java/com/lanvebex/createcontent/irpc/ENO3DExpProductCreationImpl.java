/*
 * Creates one business object from a single knowledge proxy, starting a transaction first if none
 * is active. create3DExperienceProduct converts the proxy into model proxies through the proxy
 * factory, then hands those and the caller's parameters to the business-object factory, returning
 * the object only when exactly one was created.
 */
package com.lanvebex.createcontent.irpc;

import com.lanvebex.i3dx.kwe.I3DXBOProxy;
import com.lanvebex.knowledge_itfs.IKweInstance;
import com.lanvebex.platform.model.itf.IMdBusinessObjectFactory;
import com.lanvebex.platform.model.itf.IMdProxyFactory;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.services.AuthoringServicesProvider;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import matrix.db.Context;

public class ENO3DExpProductCreationImpl {

    public INavBusObject create3DExperienceProduct(Context context, 
            final I3DXBOProxy i3dxBOProxy, final Map<String, Object> parameters) throws Exception {
    	INavBusObject product = null;
    	// An enclosing caller's transaction is reused; this method never commits or aborts the one
    	// it starts.
    	if (!context.isTransactionActive())
			context.start(true);
        final IMdProxyFactory xProxyFactory = AuthoringServicesProvider.getProxyFactory();
        final IMdBusinessObjectFactory xBOFactory = AuthoringServicesProvider.getBusinessObjectFactory();
        // If either factory is unavailable, nothing is created and null is returned.
        if (xBOFactory != null && xProxyFactory != null) {
            final List<IKweInstance> asKWEInstances = Arrays.asList((IKweInstance) i3dxBOProxy);
            final List aoBOProxies = xProxyFactory.createBusinessObjectsProxyFromI3DXProxy(context,
                        asKWEInstances, null);
            final List aoCreatedBO = xBOFactory.createBusinessObjectsFromProxies(context, aoBOProxies, parameters);
            // A null list, an empty list or more than one created object all leave the result
            // null.
            if (aoCreatedBO != null && aoCreatedBO.size() == 1) {
                product = (INavBusObject) aoCreatedBO.get(0);
            }
        }
        return product;
    }
}
