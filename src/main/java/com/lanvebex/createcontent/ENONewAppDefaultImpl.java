/*
 * Default leading-application behaviour for the create-content flow, built on
 * ENONewApplicationAdapter. For the UI it lets the parent build the proxy and then fills in a
 * generated name when none is set. On creation it reads the proxy's create parameters, fills a
 * missing name and the first revision from the policy, creates the business object if it does not
 * exist yet, and returns it as a navigation object. Both overrides rely on newContext having been
 * set through setENONewContext before they run.
 */
package com.lanvebex.createcontent;

import com.lanvebex.createcontent.ErrorMngt.ENONewAppException;
import com.lanvebex.createcontent.models.ENONewBOProxy;
import com.lanvebex.createcontent.models.ENONewOptions;
import com.lanvebex.createcontent.models.ENONewType;
import com.lanvebex.i3dx.kwe.I3DXBOProxy;
import com.lanvebex.platform.model.itf.IOxidService;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.services.IdentificationServicesProvider;
import com.lanvebex.platform.model.services.NavigationServicesProvider;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.db.CreateParameters;
import matrix.db.Policy;
import matrix.util.MatrixException;

public class ENONewAppDefaultImpl extends ENONewApplicationAdapter
{
	@Override
	public ENONewBOProxy createProxyForUIinitialization(ENONewType type, ENONewOptions options) throws ENONewAppException
	{
		ENONewBOProxy proxy = super.createProxyForUIinitialization(type, options);
		I3DXBOProxy i3dxProxy = proxy.getProxy();

		if (i3dxProxy != null) {
			// get the Create Parameter
			CreateParameters createParams = (CreateParameters) i3dxProxy.get();
			if (createParams != null) {
				// Set a random default name when none is given
				String name = createParams.getName();

				if (name == null || name.isEmpty()) {
					StringBuilder sb = new StringBuilder();
					// The name is "DefaultName " followed by a random double in [0,1), for example
					// "DefaultName 0.4213...", so repeats are unlikely but possible.
					sb.append("DefaultName ").append(Math.random());
					name = sb.toString();
					createParams.setName(name);
				}
			}
		}

		return proxy;
	}

	@Override
	public INavBusObject createNewObject(ENONewType type, ENONewBOProxy proxy, ENONewOptions options) throws ENONewAppException
	{
		INavBusObject newObject = null;

		I3DXBOProxy i3dxProxy = proxy.getProxy();
		if (i3dxProxy != null) {
			CreateParameters createParams = (CreateParameters) i3dxProxy.get();

			if (createParams != null) {
				String name = createParams.getName();

				// Set a random default name when none is given
				if (name == null || name.isEmpty()) {
					StringBuilder sb = new StringBuilder();
					sb.append("DefaultName ");
					sb.append(Math.random());
					name = sb.toString();
					createParams.setName(name);
				}

				// We have to get the revision value to set it in the create params
				String polName = createParams.getPolicy();
				if (polName != null && !polName.isEmpty()) {
					Policy pRevision = new Policy(polName);
					String revValue = "";
					try {
						revValue = pRevision.getRevisionString(newContext.getContext(), 0, 0);
					} catch (MatrixException e1) {
						e1.printStackTrace();
					}
					if (!revValue.isEmpty()) {
						createParams.setRevision(revValue);
					} else {
						System.out.println("ENONew : Revison value is empty");
					}
				}
				try {
					// Any failure while creating or resolving the object is reported only as
					// LEADING_APP_CREATE; the original exception is printed but not attached.
					newObject = this.factoryImpl(newContext.getContext(), createParams);
				} catch (Exception e) {
					e.printStackTrace();
					throw new ENONewAppException(ENONewAppException.ErrorCode.LEADING_APP_CREATE, null, null, null);
				}
			}
		}

		return newObject;
	}
	/**
	 * createOrGet runs only when the object is not found, so an already existing object is reused
	 * rather than created again. Its physical id is then turned into an oxid, from which the
	 * navigation service builds the returned INavBusObject.
	 */
	private INavBusObject factoryImpl(Context ctx, CreateParameters createParameters) throws Exception {
		INavBusObject resultObj = null;
		BusinessObject businessobject = createParameters.get();
		if (!businessobject.exists(newContext.getContext())) {
			businessobject = createParameters.createOrGet(newContext.getContext());
			System.out.println("ENONew infra - Object created: " + businessobject.getPhysicalId(newContext.getContext()));
		}

		IOxidService oxidService = IdentificationServicesProvider.getOxidService();
		resultObj = NavigationServicesProvider.getNavBusProvider().createNavBusObject(ctx, oxidService.getOxidFromPid(ctx, businessobject.getPhysicalId(ctx)));
		return resultObj;
	}
}
