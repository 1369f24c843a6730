package com.lanvebex.createcontent;

import com.lanvebex.createcontent.ErrorMngt.ENONewAppException;
import com.lanvebex.createcontent.ErrorMngt.ENONewException;
import com.lanvebex.createcontent.interfaces.IENONewApplicationInterface;
import com.lanvebex.createcontent.models.ENONewBOProxy;
import com.lanvebex.createcontent.models.ENONewContext;
import com.lanvebex.createcontent.models.ENONewOptions;
import com.lanvebex.createcontent.models.ENONewProxy;
import com.lanvebex.createcontent.models.ENONewType;
import com.lanvebex.createcontent.models.dialogButton.CreateButtonOnUI;
import com.lanvebex.i3dx.kwe.I3DXBOProxy;
import com.lanvebex.i3dx.kwe.I3DXProxyBuilder;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;

import jakarta.json.JsonObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import matrix.db.BusinessInterfaceList;
import matrix.db.CreateParameters;
import matrix.util.MatrixException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base implementation of the application hooks. The create and insert hooks return null, which
 * means the case is unmanaged and is left to another manager.
 */
public class ENONewApplicationAdapter implements IENONewApplicationInterface
{
	private static Logger _logger = LoggerFactory.getLogger(ENONewApplicationAdapter.class.getName());
	
	//Common	
	/**
	 * Infra's object to manage the dictionary operations.
	 * Used to retrieve the types to be created.
	 */
	private ENONewDictionaryServices _dictionaryServices;
	
	/**
	 * Environment properties of the current create content user session
	 */
	protected ENONewContext newContext;

	protected ENONewType _type;
	
	/*
	 * BO Proxy for the selected type
	 */
	protected ENONewProxy _proxy;



	protected I3DXProxyBuilder _proxyBuilder;

	/**
	 * Only the proxy builder is created here. setENONewContext and setENONewDictionaryServices
	 * must be called before getListofTypes or createProxyForUIinitialization, which dereference
	 * both.
	 */
	public ENONewApplicationAdapter() 
	{
		_proxyBuilder = new I3DXProxyBuilder();
	}

	/**
	 *  ENONew specific - Cannot be overridden
	 */
	
	@Override
	public final void setENONewContext(ENONewContext context)
	{
		// final so that subclasses cannot replace how the context is stored.
		newContext = context;
	}

	public final void setENONewDictionaryServices(ENONewDictionaryServices dictionaryServices)
	{
		_dictionaryServices = dictionaryServices;
	}

//************************ Create Application object - begin *************************	

	/**
	 * Default implementation to retrieve the list of types defined on the server.
	 * The Leading application can define its own implementation to add extra conditions or checks
	 */
	@Override
	public List<ENONewType> getListofTypes(String type, boolean returnSubTypes) throws ENONewAppException {
		// Returns null when type is null or when a single type is not found, so callers must
		// handle null as well as an empty list.
		List<ENONewType> ENONewTypes = null;
		if (type!=null) 
		{
			try {

				if(returnSubTypes) {
					ENONewTypes = _dictionaryServices.getDerivedTypes(newContext.getContext(), type);
				} else {
					ENONewType t = _dictionaryServices.getType(newContext.getContext(), type);
					if(t != null ) {
						// Arrays.asList returns a fixed-size list; adding to it throws
						// UnsupportedOperationException.
						ENONewTypes = Arrays.asList(t);
					}
				}
			}catch (ENONewException e) {
				// The ENONewException cause is not passed on; only the GET_SUBTYPE code reaches
				// the caller.
				throw new ENONewAppException(ENONewAppException.ErrorCode.GET_SUBTYPE, null, null, null); 
			}
		}
		return ENONewTypes;
	}


	/**
	 * Default implementation for initializing the BO proxy for binding objects to the UI controls
	 * Builds the proxy for the type and binds the interfaces and attributes of its create parameters
	 * @param type
	 * @param options
	 * @return the initialized proxy
	 * @throws ENONewAppException
	 */
	@Override
	public ENONewBOProxy createProxyForUIinitialization(ENONewType type, ENONewOptions options) throws ENONewAppException 
	{
		ENONewBOProxy retProxy = new ENONewBOProxy();
		try 
		{
			// type itself must be non-null. Only MatrixException is caught below, so a
			// NullPointerException here propagates unwrapped.
			_logger.info("ENONewApplicationAdapter | type: {}; interfaceList: {}; attributes: {}", type.getType(), type.getInterfaceList(), type.getAttributes());
			
			// Thrown directly rather than wrapped, because the catch handles only MatrixException.
			if (type.getType() == null) {
				throw new ENONewAppException(ENONewAppException.ErrorCode.NULL_TYPE, null, null, null);
			}
			
			BusinessInterfaceList intfListSelectedType = type.getInterfaceList();
			Map<String,String> attributes = type.getAttributes();
			I3DXBOProxy i3dxBusObjProx = _proxyBuilder.buildBusinessObjectProxy(newContext.getContext(), type.getType(), intfListSelectedType, attributes);	//Proxy for selected type with no parent information bound

			if(i3dxBusObjProx == null) {
				throw new ENONewAppException(ENONewAppException.ErrorCode.NULL_I3DXBOPROXY, null, null, null);
			}

			CreateParameters createParameters = (CreateParameters)i3dxBusObjProx.get();

			if(createParameters == null) {
				throw new ENONewAppException(ENONewAppException.ErrorCode.NULL_CREATEPARAMETER, null, null, null);
			}

			// The interface and attribute lists come from the built create parameters, not from
			// the type, so they include whatever the proxy builder bound.
			retProxy.setProxy(i3dxBusObjProx);
			retProxy.setInterfaceList(createParameters.getInterfaceList());
			retProxy.setModifiedAttrListByBL(createParameters.getAttributeList());

		} catch (MatrixException e) {
			_logger.error("Initialization failed for type \"{}\"", type.getType());
			e.printStackTrace();
			throw new ENONewAppException(ENONewAppException.ErrorCode.LEADING_APP_INIT, null, null, null);
		}
		
		return retProxy;
	}

	/**
	 * Infra default implementation of the Application specific logic to be invoked for managing the object creation.
	 * The leading application may implement this hook to create the object using the information provided
	 * on the object proxy, coming from the UI and its options.
	 * 
	 * @param type : the type of the object to create
	 * @param proxy : information provided for the object creation
	 * @param options : options passed by the UI
	 * @return the new object created, null by default
	 * @throws ENONewAppException is thrown on error
	 */
	@Override
	public INavBusObject createNewObject(ENONewType type, ENONewBOProxy proxy, ENONewOptions options)throws ENONewAppException
	{
		_logger.info("Infra's default impl: createNewObject");
		//Unmanaged case, return null to let another manager to do what needs to be done
		return null;
	}

	/**
	 * Infra default implementation of the Application specific logic to be invoked for managing the object creation.
	 * @param type : type of the object managed
	 * @param proxy : information provided from the UI for object creation
	 * @param options : options provided from the UI
	 * @return JsonObject summarizing the operation, null by default
	 * @throws ENONewAppException is thrown on error
	 */
	@Override
	public JsonObject createNew( ENONewType type, ENONewBOProxy proxy, ENONewOptions options)throws ENONewAppException
	{
		_logger.info("Infra's default impl: createNew");
		//Unmanaged case, return null to let another manager to do what needs to be done
		return null;
	}



	/**
	 * Infra default implementation of the Application specific logic to be invoked for inserting the created objects.
	 * 
	 * @param type : the type of the object to create
	 * @param proxy : information provided for the object creation
	 * @param options : options passed by the UI
	 * @return list of INavBusConnection, null by default
	 * @throws ENONewAppException is thrown on error
	 */
	@Override 
	public List<INavBusConnection> insertNewObject(ENONewType type, ENONewBOProxy proxy, ENONewOptions options)throws ENONewAppException
	{
		_logger.info("Infra's default impl: insertNewObject");
		//Unmanaged case, return null to let another manager to do what needs to be done
		return null;
	}

	/**
	 * Infra default implementation of the Application specific logic to be invoked for inserting the created objects.
	 * @param type : type of the object managed
	 * @param proxy : information provided from the UI for object creation
	 * @param options : options provided from the UI
	 * @return JsonObject summarizing the operation, null by default
	 * @throws ENONewAppException is thrown on error
	 */
	@Override
	public JsonObject insertNew(ENONewType type, ENONewBOProxy proxy, ENONewOptions options)throws ENONewAppException
	{
		_logger.info("Infra's default impl: insertNew");
		//Unmanaged case, return null to let another manager to do what needs to be done
		return null;
	}


	/**
	 * null means there are no create-button options.
	 */
	@Override
	//No create button options by default
	public CreateButtonOnUI getOptionsForCreateButton(ENONewBOProxy proxy) throws ENONewAppException {
		_logger.info("Infra's default impl: getOptionsForCreateButton");
		return null;
	}
}
