/*
 * Front door for the create-content operations: it holds the database context and an optional HTTP
 * session. Each public call builds a fresh ENONewTypeImpl or ENONewCreateObjectImpl, hands it the
 * session and delegates to it. For type info and object creation it first decides between the new
 * infrastructure path and the older one. That decision comes from isSupportedOnNewInfra, unless
 * ENONewOptions reports an ODT context, in which case the options' flag is used. Any exception
 * from the delegate is rethrown as ENONewException with code ENONEW_ERROR_0001, and
 * set_httpSession must be called first for the session to reach the implementations.
 */
package com.lanvebex.createcontent;

import com.lanvebex.basicServicesClasses.ENOResourcesServices;
import com.lanvebex.createcontent.ErrorMngt.ENONewException;
import com.lanvebex.createcontent.models.ENONewOptions;

import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.servlet.http.HttpSession;

import java.util.Arrays;
import java.util.List;

import matrix.db.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ENONewAdaptor {

	private static Logger _logger = LoggerFactory.getLogger(ENONewAdaptor.class);
	private HttpSession _httpSession = null;
	private Context _context = null;

	public void set_httpSession(HttpSession httpSession) {
		this._httpSession = httpSession;
	}

	public ENONewAdaptor(Context context) {
		this._context = context;
	}

	/**
	 * Types routed to the older path by default. Any other non-empty type name counts as supported
	 * on the new infrastructure.
	 */
	private static List<String> oldInfraSupport = Arrays.asList("assembly", "component", "drawing", "PhysicalProductCBDAssembly", "PhysicalProductCBDBoard", "PhysicalProductPLMPCBPhysicalComponent");


	/**
	 * A null or empty name always gives false. Otherwise the comma-separated resource option
	 * PrecommitBLsOnNewInfra can turn the default to true. With the option "assembly,drawing",
	 * "assembly" returns true while "component" stays false. Entries are compared exactly, so a
	 * space after a comma stops that entry matching, and the option can only turn a type on, never
	 * off.
	 */
	public static boolean isSupportedOnNewInfra(Context context, String typeName) {
		boolean isSupportedOnNewInfra = false;

		if (typeName != null && !typeName.isEmpty()) {
			isSupportedOnNewInfra = !oldInfraSupport.contains(typeName);

			String attributeOptions = ENOResourcesServices.getAttributeOptions(context, "PrecommitBLsOnNewInfra");

			if (attributeOptions != null && !attributeOptions.isEmpty()) {
				_logger.info("ENONewAdaptor | " + "PrecommitBLsOnNewInfra value: " + attributeOptions);
				String[] attributeValues = attributeOptions.split(",");
				for (String s : attributeValues) {
					if (typeName.equals(s)) {
						isSupportedOnNewInfra = true;
						break;
					}
				}
			}
		}

		_logger.info("ENONewAdaptor | " + "isSupportedOnNewInfra returns: " + isSupportedOnNewInfra + "; for typeName:" + typeName);
		return isSupportedOnNewInfra;
	}

	public JsonObject getSubTypesList(List<String> typeNamesList, ENONewOptions options, Boolean defaultSelection) throws ENONewException {
		JsonObject subtypesListAPIResp = null;
		try {
			ENONewTypeImpl subtypesImpl = new ENONewTypeImpl(options);
			subtypesImpl.set_httpSession(_httpSession);
			subtypesListAPIResp = subtypesImpl.getListofTypes(_context, typeNamesList, defaultSelection);
		} catch (Exception e) {
			throw new ENONewException("ENONEW_ERROR_0001", e);
		}

		return subtypesListAPIResp;
	}

	public JsonArray getInfoOnObjType(String objType, ENONewOptions options) throws ENONewException {
		JsonArray subtypesListAPIResp = null;

		try {
			ENONewTypeImpl getInfoOnObjTypeImpl = new ENONewTypeImpl(options);
			getInfoOnObjTypeImpl.set_httpSession(_httpSession);

			//Get the type name from the options, falling back to the requested type
			String newTypeValue = (String) options.getParamValue(ENONewAppConstants.NEWTYPE);
			// The decision uses the typeName option when present, but the delegate calls below are
			// still given objType.
			if(newTypeValue == null || newTypeValue.isEmpty()){
				newTypeValue = objType;
			}

			boolean isSupportedOnNewInfra = isSupportedOnNewInfra(_context, newTypeValue);

			//If ODT is in use, the new infra flag from the options replaces the one computed from the resource
			if(ENONewOptions.isODTContext())
			{
				isSupportedOnNewInfra = ENONewOptions.isNewInfraSupported();
			}

			if (isSupportedOnNewInfra) {
				subtypesListAPIResp = getInfoOnObjTypeImpl.getTypesInfoForUIinitialization(_context, objType);
			} else {
				subtypesListAPIResp = getInfoOnObjTypeImpl.getTypesInfo(_context, objType);
			}

		} catch (Exception e) {
			throw new ENONewException("ENONEW_ERROR_0001", e);
		}

		return subtypesListAPIResp;
	}

	public JsonArray createObject(JsonArray arrayofCreationObjects, ENONewOptions options) throws ENONewException {
		JsonArray createObjectAPIResp = null;
		try {
			ENONewCreateObjectImpl createObjectImpl = new ENONewCreateObjectImpl(options);
			createObjectImpl.set_httpSession(_httpSession);

			//Always the same type for objects to be created
			String typeName = (String) options.getParamValue(ENONewAppConstants.NEWTYPE);
			// When the typeName option is missing or empty, the type comes from the "type" field
			// of the first creation object. An empty array fails at that point and surfaces as
			// ENONEW_ERROR_0001.
			if(typeName == null || typeName.isEmpty())
				typeName = arrayofCreationObjects.getJsonObject(0).getString("type");
			boolean isSupportedOnNewInfra = isSupportedOnNewInfra(_context, typeName);

			//If ODT is in use, the new infra flag from the options replaces the one computed from the resource
			if(ENONewOptions.isODTContext())
			{
				isSupportedOnNewInfra = ENONewOptions.isNewInfraSupported();
			}

			// createNewObject runs the new-infrastructure creation and createObject the older one;
			// both receive the whole array.
			if (isSupportedOnNewInfra) {
				createObjectAPIResp = createObjectImpl.createNewObject(_context, arrayofCreationObjects);
			} else {
				createObjectAPIResp = createObjectImpl.createObject(_context, arrayofCreationObjects);
			}
		} catch (Exception e) {
			throw new ENONewException("ENONEW_ERROR_0001", e);
		}

		return createObjectAPIResp;
	}



}
