/*
 * Creates a 3D part from a document proxy and a representation proxy. When the attribute table
 * holds PARAM_CADORIGIN, each proxy's creation parameters first get an XCAD interface. The pair is
 * then converted through the proxy factory, and the first two results go to the 3D part factory.
 */
package com.lanvebex.createcontent.modeler;

import com.lanvebex.i3dx.kwe.I3DXBOProxy;
import com.lanvebex.platform.model.itf.IMdProxy;
import com.lanvebex.platform.model.itf.IMdProxyFactory;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.product.itf.IPrd3DPartFactory;
import com.lanvebex.platform.model.product.services.ProductBrowseProvider;
import com.lanvebex.platform.model.services.AuthoringServicesProvider;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import matrix.db.BusinessInterface;
import matrix.db.BusinessInterfaceList;
import matrix.db.Context;
import matrix.db.CreateParameters;

public class ENO3DPartCreationImpl {
    /**
     * Returns null when no proxy factory is available or fewer than two proxies come back. A null
     * iAttributes is replaced by an empty table.
     */
    public INavBusObject createXCAD3DPart(Context iContext, I3DXBOProxy iDocument, I3DXBOProxy iRepresentation,
            Hashtable<String, Object> iAttributes) throws Exception {
        INavBusObject result = null;
        
        IPrd3DPartFactory p3DPartFactory = (IPrd3DPartFactory) ProductBrowseProvider.get3DPartFactory();
        IMdProxyFactory proxyFactory = AuthoringServicesProvider.getProxyFactory();
        List proxyValuesList = null;
        
        if (iAttributes == null) {
            iAttributes = new Hashtable<>();
        }
        
        // Element 0 is the document and element 1 the representation. The converted proxies at
        // those indexes are passed to create3DPartFromProxy in that same order.
        List inInstance = Arrays.asList(new I3DXBOProxy[] {
            iDocument, iRepresentation
        });
        
        if (iAttributes.keySet().contains("PARAM_CADORIGIN")) {
            addXCADExtensionOnI3DXBOProxy(iContext, iDocument, false);
            addXCADExtensionOnI3DXBOProxy(iContext, iRepresentation, true);
        }
        
        if (proxyFactory != null) {
            proxyValuesList = proxyFactory.createBusinessObjectsProxyFromI3DXProxy(iContext, inInstance, iAttributes);
            if (proxyValuesList.size() >= 2) {
                result = p3DPartFactory.create3DPartFromProxy(iContext, (IMdProxy) proxyValuesList.get(0),
                        (IMdProxy) proxyValuesList.get(1), null, null, iAttributes);
            }
        } 
        
        return result;
    }
    
    
    /**
     * Edits the proxy's CreateParameters in place: false adds XCADExtension and true adds
     * XCADRepExtension, both in the context's vault. A null list is replaced, and an equal
     * interface already listed is not added again.
     */
    private void addXCADExtensionOnI3DXBOProxy(Context iContext, I3DXBOProxy iI3DXBOProxy, boolean iDesignInstance) {
        CreateParameters cParams = (CreateParameters) iI3DXBOProxy.get();
        BusinessInterfaceList biList = cParams.getInterfaceList();
        
        if (biList == null) {
            biList = new BusinessInterfaceList();
        }
        String XCADExtension = "XCADExtension";
        if(iDesignInstance)
        	XCADExtension = "XCADRepExtension";
        BusinessInterface bi = new BusinessInterface(XCADExtension, iContext.getVault());
        if (!biList.contains(bi)) {
            biList.add(bi);
        }
        cParams.setInterfaceList(biList);
    }
}
