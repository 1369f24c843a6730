/*
 * Creates, or reuses if already stored, the business object described by a proxy's
 * CreateParameters, and returns it as a navigation object. The stored object's physical id is
 * mapped to an oxid, which the navigation provider turns into the INavBusObject.
 */
package com.lanvebex.createcontent.sample;

import com.lanvebex.i3dx.kwe.I3DXBOProxy;
import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.itf.IOxidService;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.INavBusProvider;
import com.lanvebex.platform.model.services.IdentificationServicesProvider;
import com.lanvebex.platform.model.services.NavigationServicesProvider;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.db.CreateParameters;
import matrix.util.MatrixException;

/**
 * Factory for Mock Document creation from an I3DXBOProxy for this sample application
 * 
 * 
 */
public class ENONewMockDocumentFactory {
	
	public INavBusObject createBusinessObjectFromProxy(final Context context, final I3DXBOProxy boProxy) 
			throws MatrixException, CommonWebException{
		
		INavBusObject boObj = null; 

		//Case classic creation: basic type attributes are set on CreateParameters
		final CreateParameters createParams = (CreateParameters)boProxy.get();
		
		BusinessObject busObj = createParams.get();
			
		// If the CreateParameters yield no business object, null is returned; an object that
		// already exists is reused, and createOrGet is called only when it does not exist.
		if (busObj != null) {
			if (!busObj.exists(context)) {
				busObj = createParams.createOrGet(context);
			}
			if (busObj != null) {
				IOxidService oxidService = IdentificationServicesProvider.getOxidService();
				INavBusProvider navBusProvider = NavigationServicesProvider.getNavBusProvider();
				boObj = navBusProvider.createNavBusObject(context, oxidService.getOxidFromPid(context, busObj.getPhysicalId(context)));					
			}
		}
		
		
		return boObj;
	}
}
