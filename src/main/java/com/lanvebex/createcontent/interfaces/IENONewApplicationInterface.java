package com.lanvebex.createcontent.interfaces;

import com.lanvebex.createcontent.ErrorMngt.ENONewAppException;
import com.lanvebex.createcontent.models.ENONewBOProxy;
import com.lanvebex.createcontent.models.ENONewContext;
import com.lanvebex.createcontent.models.ENONewOptions;
import com.lanvebex.createcontent.models.ENONewType;
import com.lanvebex.createcontent.models.dialogButton.CreateButtonOnUI;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;

import jakarta.json.JsonObject;

import java.util.List;

/**
 * Contract between the creation dialogs and a type-specific implementation: describe the create
 * button, list subtypes, build a proxy, then create or insert the real object, with JSON variants
 * of the last two steps.
 */
public interface IENONewApplicationInterface {
	
	/**
	 * Interface fields are implicitly public static final, so this is one shared constant that is
	 * always null; it holds no per-implementation context.
	 */
	public ENONewContext newContext = null;
		
	/**
	 * Set The ENONewContext
	 * @param newContext
	 */
	public void setENONewContext(ENONewContext newContext);
	
	/**
	 * Main API called by the UIs to know all needed informations and build the dialog
	 * @param i3dxProxyBO
	 * @throws ENONewAppException
	 */
	public CreateButtonOnUI getOptionsForCreateButton(ENONewBOProxy i3dxProxyBO) throws ENONewAppException;
	
	/**
	 * Utility function that returns the list of subtypes of a type respecting permission
	 * @param inI3DXType
	 * @param inWithAbstract
	 * @throws ENONewAppException 
	 */
	public List<ENONewType> getListofTypes(String inI3DXType, boolean inWithAbstract) throws ENONewAppException;
	
	/**
	 *  API to create the BP object (containing already filled values). Used by the UIs to create the "proxy" BO from a list given in the dialog box 
	 * @param subType
	 * @param inCreateParam  
	 * @throws ENONewAppException
	 */
	public ENONewBOProxy createProxyForUIinitialization(ENONewType subType, ENONewOptions inCreateParam) throws ENONewAppException;
	
	/**
	 * Function creating a "physical" object from a proxy
	 * @param subType
	 * @param i3dxProxyBO
	 * @param inCreateParam
	 * @throws ENONewAppException
	 */
	public INavBusObject createNewObject(ENONewType subType, ENONewBOProxy i3dxProxyBO, ENONewOptions inCreateParam) throws ENONewAppException;
	
	/**
	 * JSON API to return the created object 
	 */
	public JsonObject createNew(ENONewType subType, ENONewBOProxy i3dxProxyBO, ENONewOptions inCreateParam) throws ENONewAppException;
	/**
	 * Function linking an object created in a folder to a container
	 * @param subType
	 * @param i3dxProxyBO
	 * @param inCreateParam
	 * @throws ENONewAppException
	 */
	public List<INavBusConnection> insertNewObject(ENONewType subType, ENONewBOProxy i3dxProxyBO, ENONewOptions inCreateParam) throws ENONewAppException;
	
	/**
	 * JSON API to return the created association
	 */
	public JsonObject insertNew(ENONewType subType, ENONewBOProxy i3dxProxyBO, ENONewOptions inCreateParam) throws ENONewAppException;
}
