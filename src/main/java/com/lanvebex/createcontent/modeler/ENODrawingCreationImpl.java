/*
 * Creates a drawing representation from a single document proxy. When the attribute table has
 * PARAM_CADORIGIN, it first adds the XCADRepExtension interface to the document's creation
 * parameters. It then converts the proxy through the proxy factory and hands the single resulting
 * proxy to the representation factory.
 */
package com.lanvebex.createcontent.modeler;

import com.lanvebex.i3dx.kwe.I3DXBOProxy;
import com.lanvebex.knowledge_itfs.IKweInstance;
import com.lanvebex.platform.model.itf.IMdProxy;
import com.lanvebex.platform.model.itf.IMdProxyFactory;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.product.itf.IPrdRepresentationFactory;
import com.lanvebex.platform.model.product.services.ProductBrowseProvider;
import com.lanvebex.platform.model.services.AuthoringServicesProvider;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import matrix.db.BusinessInterface;
import matrix.db.BusinessInterfaceList;
import matrix.db.Context;
import matrix.db.CreateParameters;

public class ENODrawingCreationImpl {
  /**
   * Returns null if either factory is unavailable, if the conversion returns null, or if it
   * returns any count other than exactly one proxy.
   */
  public INavBusObject createXCADDrawing(Context iContext, I3DXBOProxy iDocument,
      Hashtable<String, Object> iAttributes) throws Exception {
      INavBusObject result = null;
      IMdProxyFactory proxyFactory = AuthoringServicesProvider.getProxyFactory();
      IPrdRepresentationFactory drawingFactory = (IPrdRepresentationFactory) ProductBrowseProvider
          .getRepresentationFactory();
      
      if(iAttributes == null)
          iAttributes = new Hashtable<>();
      
      if (drawingFactory != null && proxyFactory != null) {
          
          if (iAttributes != null && iAttributes.keySet().contains("PARAM_CADORIGIN")) {
              // Edits the document's CreateParameters in place, creating the interface list if it
              // is absent and skipping the add when an equal interface is already listed. This
              // runs before the conversion, so the list is already set when the proxy is handed to
              // the factory.
              final CreateParameters cParams = (CreateParameters) iDocument.get();
              BusinessInterfaceList biList = cParams.getInterfaceList();
              if (biList == null) {
                  biList = new BusinessInterfaceList();
              }
              BusinessInterface bi = new BusinessInterface("XCADRepExtension", iContext.getVault());
              if (!biList.contains(bi)) {
                  biList.add(bi);
              }
              cParams.setInterfaceList(biList);
          }
          List lst = proxyFactory.createBusinessObjectsProxyFromI3DXProxy(iContext, Arrays.asList(new IKweInstance[] { iDocument}),
                 iAttributes);
          if (lst != null && lst.size() == 1) {
              result = drawingFactory.createProductRepresentationFromProxy(iContext, (IMdProxy) lst.get(0), iAttributes);
          }
      }
      return result;
  }

}
