/*
 * Base creation modeler: callers inject dictionary services, database context, type, optional
 * secondary type, extensions and other inputs through the final setters before use.
 * getProxyInstance asks the dictionary services for a creation proxy of that type with the
 * extension names. createNewObject creates the object from such a proxy and attribute values, then
 * reports its physicalid through buildResult as JSON. canBeLinkedToFolder is the hook subclasses
 * may override.
 */
package com.lanvebex.createcontent.modelers.create;

import com.lanvebex.createcontent.ENONewDictionaryServices;
import com.lanvebex.createcontent.ErrorMngt.ENONewException;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicAttributeItf;
import com.lanvebex.knowledge_itfs.IKweInstance;
import com.lanvebex.knowledge_itfs.IKweValue;
import com.lanvebex.knowledge_itfs.KweValueException;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.servlet.http.HttpSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import matrix.db.AttributeList;
import matrix.db.Context;

public class ENONewModelerCreateImpl {
	
	private ENONewDictionaryServices _dicServices;

	protected Context _context;

	protected HttpSession _httpSession;

	protected String _type;

	protected String _secondaryType = null;

	protected JsonObject _attributes;

    protected JsonArray _extensions;

    protected JsonArray _requestObjects;
    
    protected HashMap<String, Object> params;

	public final void set_dicServices(ENONewDictionaryServices _dicServices) {
		this._dicServices = _dicServices;
	}

	public final void set_context(Context _context) {
		this._context = _context;
	}

	public final void set_httpSession(HttpSession _httpSession) {
		this._httpSession = _httpSession;
	}

	public final void set_type(String _type) {
		this._type = _type;
	}
	
	public final void set_secondaryType (String _secondaryType) {
		this._secondaryType = _secondaryType;
	}
	
	public final void set_attributes(JsonObject _attributes) {
		this._attributes = _attributes;
	}

	public final void set_extensions(JsonArray _extensions) {
		this._extensions = _extensions;
	}

	public final void set_requestObjects(JsonArray _requestObjects) {
		this._requestObjects = _requestObjects;
	}
	
	public final void setParams(HashMap<String, Object> params) {
		this.params = params;
	}
	
	/**
	 * Overridable by subclasses
	 */
	public boolean canBeLinkedToFolder() {
		// By default objects of this modeler are reported as not linkable to a folder.
		return false;
	}

	
	public IKweInstance getProxyInstance() throws ENONewException{
		List<String> extensionNames = new ArrayList<String>();
		// A null extension array yields an empty name list; each entry must be a JSON string or
		// getString throws ClassCastException.
		if(_extensions!=null)
		    for (int i = 0; i < _extensions.size(); i++) {
		    	extensionNames.add(_extensions.getString(i));
		    }
		return _dicServices.getCreationProxyInstance(_context, _type, _secondaryType, extensionNames);
	}
	
	
	public JsonObject createNewObject(IKweInstance _proxyBO,Hashtable<IPLMDictionaryPublicAttributeItf,IKweValue> inAttributes, AttributeList attrib) throws ENONewException {
		
		// Attributes are re-keyed by name, so two dictionary attributes sharing a name keep only
		// one value.
		final HashMap<String, IKweValue> generalInfo = new HashMap<String, IKweValue>();
		inAttributes.forEach((attributeName,attributeValue)->{
			 generalInfo.put(attributeName.getName(), attributeValue);
		});
		
		IKweInstance ret =  _dicServices.createObject(_context, _proxyBO, generalInfo);
		String physicalId = "";
		// A null result or an unreadable physicalid leaves the id empty, which buildResult reports
		// as an error.
		if(ret!=null){
			IKweValue physicalidValue = ret.getValue(_context, "physicalid");
			try {
				physicalId = physicalidValue.stringValue();
			} catch (KweValueException e) {
				e.printStackTrace();
			}
		}
		
		return buildResult(physicalId);
	}

	// used to get JSON responses
	protected final JsonObject buildResult(String physicalID)
	{
		JsonObjectBuilder result = Json.createObjectBuilder();

		// A non-empty id gives status success with result [{identifier, type}], type taken from
		// _type; a null or empty id gives status error with a fixed message.
		if(physicalID!=null && !physicalID.equals("")) 
		{
			result.add("status", "success");
			JsonArrayBuilder arrayBuilder = Json.createArrayBuilder();
			JsonObjectBuilder objectBuilder = Json.createObjectBuilder();
			objectBuilder.add("identifier", physicalID);
			objectBuilder.add("type", this._type);
			arrayBuilder.add(objectBuilder.build());
			result.add("result", arrayBuilder.build());	
		}
		else
		{
			result.add("status", "error");
			result.add("msg", "An internal server Error has occurred");
	    }

		return result.build();
	}
}
