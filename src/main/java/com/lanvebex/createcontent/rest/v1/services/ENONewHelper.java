/*
 * Turns the outcome of a content-creation call into a JSON string for the client, and for a
 * successful creation reads the new object's attributes back to return with it. parseResult
 * commits the creation first, then opens a separate ENOX context and transaction in which
 * getcomponentAndInstanceProperties queries internal attributes chosen by the DB mapping plus user
 * attributes from the parametrization reader. The property values are flattened into name/value
 * pairs, serialized, and embedded as the rawAttr string next to relationship or instance details.
 * Any exception along the way is printed and rethrown as a MatrixException.
 */
package com.lanvebex.createcontent.rest.v1.services;

import com.lanvebex.enong.foundation.DBMapping;
import com.lanvebex.enong.foundation.ParametrizationAttributesReader;
import com.lanvebex.enox.common.services.itf.def.IENOXComponentId;
import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.def.IENOXObjectId;
import com.lanvebex.enox.common.services.itf.def.IENOXProperty;
import com.lanvebex.enox.common.services.itf.utility.ENOXDeclarations;
import com.lanvebex.enox.common.services.itf.utility.ENOXServicesProvider;
import com.lanvebex.enox.navigation.services.itf.def.v1.IENOXXCADNavigationServices;
import com.lanvebex.enox.navigation.services.itf.utility.ENOXNavigationServicesProvider;
import com.lanvebex.newcontent.itf.ENOcreateContentResult;
import com.lanvebex.newcontent.rest.v1.services.ENOCloseableContext;
import com.matrixone.json.JSONArray;
import com.matrixone.json.JSONObject;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonBuilderFactory;
import jakarta.json.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

public  class ENONewHelper { 
	
	/**
	 * Substituted for the CADMaster property whenever its read value is empty, so the client does
	 * not receive a blank CADMaster.
	 */
	protected static final String DEFAULT_CADMASTER_VALUE = "3DEXPERIENCE";
	
	/**
	 * On a failed result, or one without an id, the returned JSON holds no more than the status,
	 * message and id fields; physicalid, contextPath, rawAttr, PhysicalIDToRefresh and
	 * relationship details are added only on success.
	 */
	public String parseResult(Context context, List<String> primarysIds, ENOcreateContentResult result, List<String>preflist, String contextPath, JsonArray physicalIds) throws MatrixException{
		String toReturn = null;
		StringList modifiedAttributeNames = new StringList();
		// The caller's context is wrapped, and an update transaction is started only if none is
		// active, so an ongoing caller transaction is reused.
		ENOCloseableContext closeableContext = new ENOCloseableContext(context);
		if(!context.isTransactionActive()) {
			context.start(true);
		}
		JSONArray attributeArray = new JSONArray();
		
		JsonBuilderFactory factory = Json.createBuilderFactory(null);
		try {	
			JSONObject respObject = new JSONObject();
			String physicalid = "";
			// Defaults to FAILURE and is overwritten only when Succeeded() reports true, so any
			// other outcome is reported as a failure.
			respObject.put("result","FAILURE");
			if(result.Succeeded())
				respObject.put("result","SUCCESS");
			respObject.put("message", result.getMessage());
			respObject.put("id",result.getID());

			
			// physicalid stays the empty string unless the response holds an id.
			if(respObject.contains("id")) {
				physicalid  = respObject.getString("id");
			}

				
	
			if (respObject.get("result").equals("SUCCESS") && respObject.contains("id")) {
				
			    System.out.println("Get Properties for ID ***** " + physicalid);
			
			    // Each id passed by the caller becomes {"physicalid": id} in PhysicalIDToRefresh;
			    // when the array is null no such key is written.
			    if (physicalIds != null) {
					JSONArray physicalIdArray = new JSONArray();
					for (int i = 0; i < physicalIds.size(); i++) {
						JSONObject idObject = new JSONObject();
						idObject.put("physicalid", physicalIds.getString(i));
						physicalIdArray.put(idObject);
					}
					respObject.put("PhysicalIDToRefresh", physicalIdArray);
			    } 
			    
			    if(respObject.get("result").equals("SUCCESS")) {   			
			        // The creation is committed here, before the ENOX context below starts its own
			        // transaction and reads the object back.
			        if (closeableContext.getContext().isTransactionActive()) {
			            closeableContext.getContext().commit();
			        }
			    	IENOXContext enoxContext = ENOXServicesProvider.getENOXContext(ENOXDeclarations.sENOPSUModelName);
			        Map parameters = new HashMap();
			        // init, open and startTransaction run in this order before the property query,
			        // and are matched by endTransaction and close once the response is filled.
			        parameters.put("isXCADContext", false);
			        enoxContext.init(closeableContext.getContext(), parameters);
			        
			        enoxContext.open(true);
			        enoxContext.startTransaction(false, null);
			        System.out.println("init done now open***** ");
			    	ENOXNavigationServicesProvider.getENOXNavigationServices("v1", ENOXDeclarations.sENOPSUModelName);
			    	Set<IENOXObjectId> enoxObjectIds = new HashSet<IENOXObjectId>();
			  	
					// The set holds only the newly created object, as a component id in the PSU
					// model.
					enoxObjectIds.add(ENOXServicesProvider.createComponentId(ENOXDeclarations.sENOPSUModelName, physicalid));
			        DBMapping mapping= DBMapping.getInstance(closeableContext.getContext());
			        // The explore_2D properties of the DB mapping are turned into tags and then
			        // dispatched with "bo", giving the internal attribute names requested for the
			        // component.
			        List<String> attrList= mapping.getProperties("explore_2D");
			        List<String> tagsList = mapping.getTags(attrList);
			    	List<String> dispatchedList = mapping.dispatchTags(tagsList, "bo");
			    	HashSet<String> internalInstanceAttributes = new HashSet<String>(dispatchedList);
			    	List<String> vpmReferenceAttributes = new ArrayList<String>();
					System.out.println("listing user attribute");
			     	// User attributes read from the parametrization are requested under the
			     	// VPMReference key.
			     	List<String> userAttributes = new ArrayList<String>(ParametrizationAttributesReader.getAdditionalAttributesWithSixW(closeableContext.getContext()));
					if (null != userAttributes && !userAttributes.isEmpty()) {
						vpmReferenceAttributes.addAll(userAttributes);
					}
			     		        
			        List<List<IENOXObjectId>> idList = null;
			        List<IENOXObjectId> tmpList = null;
					idList = new ArrayList<List<IENOXObjectId>>();
			        
			        // Each component id is wrapped in its own one-element list; ids that are not
			        // component ids are left out of the request.
			        for (IENOXObjectId enoxId : enoxObjectIds) {
			            if (enoxId instanceof IENOXComponentId) {
			                tmpList = new ArrayList<IENOXObjectId>();
			                tmpList.add(enoxId);
			                idList.add(tmpList);
			            }
			        }
			        
			        // Instance attributes are passed as null, so only component and VPMReference
			        // attributes are requested.
			        Map<IENOXObjectId, Map<String, Object>> returnMap = getcomponentAndInstanceProperties(enoxContext, ENOXDeclarations.sENOPSUModelName, idList, internalInstanceAttributes,null, vpmReferenceAttributes);
			        JsonArrayBuilder arrayBuilder = factory.createArrayBuilder();
					JsonObject jsonObject = null;
					
					// The builder restarts for each entry and jsonObject is replaced on every
					// pass, so only the last object's attributes reach the response; with the
					// single id queried here that is the created object.
					for (Map.Entry<IENOXObjectId, Map<String, Object>> objectEntry : returnMap.entrySet()) {
			            arrayBuilder = factory.createArrayBuilder();
			            String publicid = objectEntry.getKey().getPublicId();
			            // resourceid and physicalid both take the public id of the returned key.
			            arrayBuilder.add(factory.createObjectBuilder().add("name", "resourceid").add("value", publicid));
			            arrayBuilder.add(factory.createObjectBuilder().add("name", "physicalid").add("value", publicid));
			            Map<String, Object> internalMap = (Map<String, Object>) objectEntry.getValue().get("InternalAttributes");
			            Map<String, Object> propertyMap = (Map<String, Object>) objectEntry.getValue().get("UserAttributes"); 
			            
			            // User attributes are merged after internal ones, so when both maps hold
			            // the same name, the UserAttributes value is the one emitted.
			            Map<String, Object> combinedMap = new HashMap<String, Object>();
			            combinedMap.putAll(internalMap);
			            combinedMap.putAll(propertyMap);
			            for (Map.Entry<String, Object> entry : combinedMap.entrySet()) {
			            	IENOXProperty internalAttribute = (IENOXProperty) entry.getValue();
			            	String propertyValue = null;
			                try {	
			                    // Dates are formatted as ISO 8601 and persons as full names; every
			                    // other type uses its default value string.
			                    if (internalAttribute.getPropertyType().equals(IENOXProperty.TYPE.DATE)) {
			                    	propertyValue = internalAttribute.getPropertyValue(IENOXProperty.FORMAT.ISO_8601);
		            			} else if (internalAttribute.getPropertyType().equals(IENOXProperty.TYPE.PERSON)) {
			                        propertyValue = internalAttribute.getPropertyValue(IENOXProperty.FORMAT.FULL_NAME);	                     
			                    } else {
		            				propertyValue = internalAttribute.getPropertyValue();
		            			}  
		            			if(internalAttribute.getPropertyName().equals(ENOXDeclarations.sCADMaster) && propertyValue.isEmpty()){
		            				propertyValue = DEFAULT_CADMASTER_VALUE;
		            			}
		            			arrayBuilder.add(factory.createObjectBuilder().add("name", entry.getKey()).add("value", propertyValue));
		            			
		            		} catch (Exception ex) {
		            			// A failure while reading one property records that name with an
		            			// empty value instead of aborting the whole response.
		            			propertyValue = "";
		            			arrayBuilder.add(factory.createObjectBuilder().add("name", entry.getKey()).add("value", propertyValue));
							}
			            }
			            jsonObject = factory.createObjectBuilder().add("attributes", arrayBuilder).build();
			            
			        }
			        
			        // The jakarta object is re-parsed into a matrixone JSONObject and stored in
			        // attributeArray, whose string form becomes rawAttr, so the client receives
			        // the attributes as a JSON string rather than a nested array.
			        String jsonStr = jsonObject.toString();
			        JSONObject obj = new JSONObject(jsonStr);
		            obj.put("attributes", obj.getJSONArray("attributes"));
		            attributeArray.put(obj);
		            String array = attributeArray.toString();
		            
			        // With the mono-selection protocol, one relationship id and name are written
			        // at the top level, each only when non-empty; otherwise every index of the
			        // result yields one entry in "instances" with its parent id, relationship id
			        // and instance name.
			        if(result.monoSelectionProtocol()){
			        	String relationshipID = result.getRelationshipID();
            			String relName = result.getRelationshipName();
            			if(relationshipID!=null&&!relationshipID.isEmpty())
            					respObject.put("to[VPMInstance].physicalid", relationshipID);
            			if(relName!=null&&!relName.isEmpty())
            					respObject.put("instanceName", relName);
			        }else{
	
						JSONArray allIdObject = new JSONArray();
							for(int i=0;i<result.size();i++){
								JSONObject Ids = new JSONObject();
								String  parentID = result.getParentID(i);
								String relationshipID = result.getRelationshipID(i);
								String relName = result.getRelationshipName(i);
								Ids.put("parentid", parentID);
								Ids.put("to[VPMInstance].physicalid", relationshipID);
			            		Ids.put("instanceName", relName);
								allIdObject.put(Ids);
							}							
							respObject.put("instances", allIdObject);
		            }
			        respObject.put("physicalid", physicalid);
					respObject.put("contextPath", contextPath);
			        respObject.put("rawAttr", array);
			        // Ends the transaction and closes the context that were opened for the
			        // property read.
			        enoxContext.endTransaction();
			        enoxContext.close();
			        
			    }else {
			     	closeableContext.getContext().abort();
			    }
				
	
			}
			toReturn = respObject.toString();
        
		} catch (Exception e) {
			// Any exception, including those from the property read, is printed and rethrown as a
			// MatrixException carrying only its toString text.
			e.printStackTrace();
			throw new MatrixException(e.toString());
		}
		return toReturn;
	}
	/**
	 * Builds the request maps for getENOXProperties on the XCAD navigation services of the PSU
	 * model: component attributes go under InternalComponentAttributes, instance attributes under
	 * InternalInstanceAttributes, and VPM reference attributes under VPMReference. A null
	 * attribute set becomes an empty list. The caller reads "InternalAttributes" and
	 * "UserAttributes" from each returned value map.
	 */
	private  Map<IENOXObjectId, Map<String, Object>> getcomponentAndInstanceProperties(IENOXContext enoxContext, String modelName, List<List<IENOXObjectId>> idsList, Set<String> attributesForPart, Set<String> attributesForInstance, List<String> attributesForVPMRef) throws Exception {
        
        IENOXXCADNavigationServices enoxsCADTypedNavServices = ENOXNavigationServicesProvider.getENOXXCADNavigationServices("v1", ENOXDeclarations.sENOPSUModelName);
        
        Map callingRequestData = new HashMap();
        
        Map vpmReferenceAttribute = new HashMap();
               
        List tmpArray = new ArrayList();
        List<String> tmpStringArray = new ArrayList();
		if (attributesForPart != null) {tmpArray.addAll(attributesForPart);}  
		if (attributesForInstance != null) tmpStringArray.addAll(attributesForInstance);
		
        callingRequestData.put("InternalComponentAttributes", tmpArray);
        callingRequestData.put("InternalInstanceAttributes", tmpStringArray);
        vpmReferenceAttribute.put("VPMReference", attributesForVPMRef);
    
        Map properties = new HashMap();
        
        properties.put(ENOXDeclarations.sAttributesRequestWithIntentedListParameter, Boolean.TRUE);
        
        return enoxsCADTypedNavServices.getENOXProperties(enoxContext, idsList, callingRequestData, vpmReferenceAttribute, properties);
    }
}
