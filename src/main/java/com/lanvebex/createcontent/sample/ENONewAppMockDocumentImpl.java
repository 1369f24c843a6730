package com.lanvebex.createcontent.sample;

import com.lanvebex.createcontent.ENONewApplicationAdapter;
import com.lanvebex.createcontent.ErrorMngt.ENONewAppException;
import com.lanvebex.createcontent.models.ENONewAttribute;
import com.lanvebex.createcontent.models.ENONewBOProxy;
import com.lanvebex.createcontent.models.ENONewOptions;
import com.lanvebex.createcontent.models.ENONewType;
import com.lanvebex.i3dx.kwe.I3DXBOProxy;
import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.itf.IConnectionAuthoringServices;
import com.lanvebex.platform.model.itf.IOxidService;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.INavBusProvider;
import com.lanvebex.platform.model.services.AuthoringServicesProvider;
import com.lanvebex.platform.model.services.IdentificationServicesProvider;
import com.lanvebex.platform.model.services.NavigationServicesProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import matrix.db.Context;
import matrix.db.CreateParameters;
import matrix.util.MatrixException;

/**
 * Sample implementation for Create Content Application UI<BR>
 * <BR>
 * This sample application enable creation of Mock Documents.
 * This sample class explains how please extend the default implementation provided in {@link ENONewApplicationAdapter}
 * 
 */
public class ENONewAppMockDocumentImpl extends ENONewApplicationAdapter{
	
	/**
	 * The name must match between setVolatileAttributes and createNewObject. Its first value is
	 * appended to the description on creation.
	 */
	public static final String  ATTR_DESC_POSTFIX = "DescriptionPostfix";

	@Override
	public ENONewBOProxy createProxyForUIinitialization(ENONewType selectedType, ENONewOptions options) throws ENONewAppException{		
		// The base proxy is assumed to hold CreateParameters. A null proxy or null parameters
		// throws NullPointerException below.
		ENONewBOProxy boProxy = super.createProxyForUIinitialization(selectedType, options);
		
		//Add custom attributes before returning the Proxy Object
		CreateParameters createParams =(CreateParameters) boProxy.getProxy().get();
		
		//Assign unique default name.
		String defaultName = createParams.getName();
		if (defaultName == null || defaultName.isEmpty()) {
			// The suffix ranges from 0 to 100000, for example "DefaultName 52017", so it is not
			// guaranteed unique.
			defaultName = "DefaultName "+ Math.round(Math .random()*100000);
			createParams.setName(defaultName);
		}
		
		setVolatileAttributes(boProxy);
		return boProxy;
	}
	
	@Override
	public INavBusObject createNewObject(			
			final ENONewType selectedType, 
			final ENONewBOProxy boProxy, 
			ENONewOptions options ) throws ENONewAppException {		
		// Creation goes through ENONewMockDocumentFactory instead of the base adapter. The caught
		// exceptions are printed and mapped to error codes without being chained.
		INavBusObject newObject = null;
		final Context context = newContext.getContext();
		try {
			final I3DXBOProxy proxy = boProxy.getProxy();
			final CreateParameters createParams = (CreateParameters)proxy.get();
			
			final List<ENONewAttribute> volatileAttributes = boProxy.getVolatileAttributesList();
			if (volatileAttributes != null && volatileAttributes.size()>0) {
				//Custom implementation to take effect of volatile attributes
				volatileAttributes.forEach(attr->{
					
					String value = attr.getName();
						if (value != null && value.equals(ATTR_DESC_POSTFIX)) {
							// An empty value list throws here and escapes uncaught.
							value = (String) attr.getValue().get(0);
							//If we want to save custom attribute directly persist them.
							if (volatileAttributes != null) {
								
								// A null description becomes " postfixValue"; "Spec" becomes "Spec
								// postfixValue".
								String newDesc = createParams.getDescription();
								if (newDesc == null) {
									newDesc = "";
								}
								//Append description with Postfix
								createParams.setDescription(newDesc+ " " +value);
							}
						}
				});
			} 
			
			ENONewMockDocumentFactory factory = new ENONewMockDocumentFactory();
			newObject = factory.createBusinessObjectFromProxy(context,proxy);
						
		} catch (CommonWebException e) {
			e.printStackTrace();
			throw new ENONewAppException(ENONewAppException.ErrorCode.MODELER_CREATE, null, null, null);
		} catch (MatrixException e) {
			e.printStackTrace();
			throw new ENONewAppException(ENONewAppException.ErrorCode.LEADING_APP_CREATE, null, null, null);
		} 
		return newObject;
	}
	
	//--------------Override default behavior ----------------------
		
	// This API is implemented to override default behavior by updating category name
	@Override
	public List<ENONewType> getListofTypes(String typeName, boolean returnSubTypes) throws ENONewAppException {
		
		List<ENONewType> listofTypes = null;
		listofTypes = super.getListofTypes(typeName,returnSubTypes);
		if(listofTypes!=null)
		listofTypes.forEach(type ->{			
			// Every non-null package name is replaced so that all types show under one "Mock
			// Types" category. The type objects in the returned list are changed in place.
			if(null!=type.getPackageName()) {
				type.setPackageName("Mock Types") ;
			}			
		});
		
		return listofTypes;
	}
		
	/**
	 * This implementation handle auto-connect features which connect new object to parents done as parameter passed
	 * Required param (optional, but they are required to use auto-connect features):
	 * - parentPIDs : Physical Id of the parents to connect new created object
	 * - sourceContext (this parameter is not yet use in this sample): Context of the PLM UI source at time of creation
	 */
	@Override
	public List<INavBusConnection> insertNewObject(			
			final ENONewType selectedType, 
			final ENONewBOProxy boProxy, 
			final ENONewOptions options) throws ENONewAppException {
		
		List<INavBusConnection> result = new ArrayList<INavBusConnection>();
		final Context context = newContext.getContext();
		
		//Get parameters
		HashMap<String, Object> params = options.getParam();
		
		// Creation failures propagate as thrown by createNewObject; they are not wrapped as
		// INSERTION_FAILED.
		INavBusObject busObj = createNewObject(selectedType,boProxy, options);
		try {		
			if (busObj != null) {
				// An update transaction is started only when none is active. This method never
				// commits or aborts it, so that is left to the caller.
				if (!context.isTransactionActive()) {
					context.start(true);
				}
				// Manage parentPIDs if existing
				if (params != null) {
					// parentPIDs must be a List of String physical ids. One connection is inserted
					// per parent, and null results are skipped. A failure on any parent throws
					// INSERTION_FAILED, and connections made before it remain.
					List<String> parentsPIDs = (List<String>) params.get("parentPIDs");
					if (parentsPIDs != null && parentsPIDs.size()>0) {
						
						IOxidService oxidService = IdentificationServicesProvider.getOxidService();			
						INavBusProvider navBusProvider = NavigationServicesProvider.getNavBusProvider();
						IConnectionAuthoringServices cars = AuthoringServicesProvider.getConnectionAuthoringServices();
						for (String parentPID : parentsPIDs) {
							INavBusConnection insertedConnection = cars.insert(context, navBusProvider.createNavBusObject(context, oxidService.getOxidFromPid(context, parentPID)), 
									busObj, null, null, null, null, null);
							if (insertedConnection != null) {
								result.add(insertedConnection);
							}
						}	
					}
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
			throw new ENONewAppException(ENONewAppException.ErrorCode.INSERTION_FAILED, null, null, null);
		}			
		return result;
	}
	
	
	/**
	 * Each call appends another postfix attribute. Two calls on one proxy would append the postfix
	 * to the description twice.
	 */
	private void setVolatileAttributes(ENONewBOProxy boProxy) throws ENONewAppException {
			
			//Apply Dynamic description as an example	
			List<ENONewAttribute> volatileAttributes = boProxy.getVolatileAttributesList();
			if (volatileAttributes == null) {
				volatileAttributes = new ArrayList<ENONewAttribute>();
			}
			
			ENONewAttribute attr = new ENONewAttribute(ATTR_DESC_POSTFIX);	
			attr.setNls("Description postfix");		
			attr.setValue(Arrays.asList("postfixValue"));
			volatileAttributes.add(attr);
			boProxy.setVolatileAttributesList(volatileAttributes);
							
	}

}
