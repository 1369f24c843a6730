/*
 * Creates new business objects from a JSON request by one of two routes. createObject picks a
 * create modeler from the first entry's type. It applies attributes to a proxy instance, runs the
 * validation and finalization business logic, creates the object, and then optionally files it in
 * folders and reshapes the reply. createNewObject builds create parameters and a proxy for each
 * entry, treating the first as the target and the rest as additional proxies, and hands them to a
 * leading-application adapter chosen by type. The _options parameters are read and written during
 * these calls, and any failure in either route surfaces as ENONEW_ERROR_0001.
 */
package com.lanvebex.createcontent;

import com.lanvebex.createcontent.ErrorMngt.ENONewException;
import com.lanvebex.createcontent.customization.ENONewBLAdaptor;
import com.lanvebex.createcontent.domain.ENONewBookmarkImpl;
import com.lanvebex.createcontent.modelers.create.ENONewModelerCreateImpl;
import com.lanvebex.createcontent.models.ENONewBOProxy;
import com.lanvebex.createcontent.models.ENONewContext;
import com.lanvebex.createcontent.models.ENONewOptions;
import com.lanvebex.createcontent.models.ENONewType;
import com.lanvebex.i3dx.kwe.I3DXBOProxy;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicAttributeItf;
import com.lanvebex.knowledge_itfs.IKweInstance;
import com.lanvebex.knowledge_itfs.IKweValue;
import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.lanvebex.platform.model.services.IdentificationServicesProvider;
import com.matrixone.apps.common.WorkspaceVault;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MapList;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonString;
import jakarta.json.JsonValue;
import jakarta.servlet.http.HttpSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import matrix.db.AttributeList;
import matrix.db.BusinessInterface;
import matrix.db.BusinessInterfaceList;
import matrix.db.Context;
import matrix.db.CreateParameters;
import matrix.util.StringList;

public class ENONewCreateObjectImpl {

	/**
	 * Request options whose parameter map feeds the modeler and the leading application;
	 * createNewObject also writes values into it (create and lock options, additional proxies,
	 * security context).
	 */
	private ENONewOptions _options;
	private DictionaryHelper _dicHelper;
	/**
	 * One dictionary-services instance per object, shared with _attrImpl, the modeler, the
	 * business-logic adaptor and the leading application.
	 */
	private ENONewDictionaryServices _dicServices;
	private ENONewAttributesImpl _attrImpl;
	/**
	 * Stays null until set_httpSession is called; it is passed as is to the modeler and to the
	 * ENONewContext of the leading application.
	 */
	private HttpSession _httpSession;
	private ENONewBLAdaptor _BLAdaptor;
	
	
	/**
	 * @param _httpSession the _httpSession to set
	 */
	public void set_httpSession(HttpSession _httpSession) {
		this._httpSession = _httpSession;
	}


	/**
	 * A null options object is rejected with ENONEW_ERROR_0001, so every helper below exists
	 * whenever construction succeeds.
	 */
	public ENONewCreateObjectImpl(ENONewOptions options) throws ENONewException {
		if (options != null) {
			_options = options;
			_dicHelper = new DictionaryHelper();
			_dicServices = new ENONewDictionaryServices();
			_attrImpl = new ENONewAttributesImpl(_dicServices);
			_BLAdaptor = new ENONewBLAdaptor();
		} else {
			throw new ENONewException("ENONEW_ERROR_0001");
		}
	}
	
	/**
	 * 
	 * Function called to create a new object through the modeler of the requested type
	 * 
	 * @param context
	 * @param requestObject
	 * @return
	 * @throws ENONewException
	 */
	public JsonArray createObject(Context context, JsonArray requestObject) throws ENONewException {

		JsonArray responseArray = null;
		try {
			if (requestObject != null && requestObject.size() > 0) {

				// Only the first entry decides the type and thus the modeler, though the whole
				// array is handed to the modeler below.
				JsonObject request = requestObject.getJsonObject(0);
				String type = request.getString("type");
				HashMap<String, Object> hmParam = _options.getParam();
				// The security context is put into the parameter map before the modeler lookup, so
				// both getModelerImpl and the modeler receive it.
				hmParam.put("SecurityContext", _options.getSecurityContext());
				// The helper's return value is cast; any other class raises ClassCastException,
				// which the catch below turns into ENONEW_ERROR_0001.
				ENONewModelerCreateImpl modeler = (ENONewModelerCreateImpl) _dicHelper.getModelerImpl(context, type, hmParam,
						"create");
				modeler.set_context(context);
				modeler.set_httpSession(this._httpSession);
				modeler.set_type(type);
				modeler.set_dicServices(_dicServices);
				modeler.set_requestObjects(requestObject); 
				modeler.setParams(hmParam);
				JsonObject resultObject = null;
				
				JsonObject jAttrs = null;
				
				// Attributes are optional; when absent jAttrs stays null, which later skips
				// setting attributes on the proxy instance.
				if(request.containsKey("attributes")){
					jAttrs = request.getJsonObject("attributes");
					if(jAttrs != null){
						modeler.set_attributes(jAttrs);
					}
				}
				
				JsonArray jInterfaces = null;
				if(request.containsKey("interfaces")){
					jInterfaces = request.getJsonArray("interfaces");
					if(jInterfaces != null){
						modeler.set_extensions(jInterfaces);
					}
				}
				
				// When the modeler yields no instance, resultObject stays null and buildResult
				// hands back the null responseArray, so the caller gets null rather than an error.
				IKweInstance myI3dxInstance = modeler.getProxyInstance();
				 
				if (myI3dxInstance != null ) {
					AttributeList lAttrList =  new AttributeList();
					
					// These two collections are filled by setAttributesOnProxyInstance and then
					// passed into createNewObject, so they must be created even when no attributes
					// are sent.
					Hashtable<IPLMDictionaryPublicAttributeItf, IKweValue> volatileAttrs = new Hashtable<IPLMDictionaryPublicAttributeItf, IKweValue>();
					
					if (jAttrs != null) {
						_attrImpl.setAttributesOnProxyInstance(context, myI3dxInstance, jAttrs, jInterfaces, volatileAttrs, lAttrList);
					}

					// runBLonProxyInstance returns true or throws, so creation happens only when
					// the business logic completes without an exception.
					if (runBLonProxyInstance(context, myI3dxInstance)) {
						resultObject = modeler.createNewObject(myI3dxInstance, volatileAttrs, lAttrList);
					} 
				}	
				// Folder filing runs only when an object was created and the modeler allows
				// linking to a folder.
				if(resultObject != null && modeler.canBeLinkedToFolder())
					resultObject = folderImplementation(context, resultObject, hmParam);
				
				responseArray = buildResult(context, responseArray, hmParam, resultObject);
			} else {
				throw new ENONewException("ENONEW_ERROR_0002");
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new ENONewException("ENONEW_ERROR_0001");

		}
		return responseArray;
	}
	
	/**
	 * Handles a batch of create entries in which the first entry that yields a proxy is the object
	 * to create and the later ones become additional proxies stored in the options. Parent IDs in
	 * the options select the insert path, which returns connections; otherwise the create path is
	 * taken. Either path yields one physical ID, which is returned together with relations and
	 * folder bookmarks.
	 */
	public JsonArray createNewObject(Context context, JsonArray requestObject) throws ENONewException {

		JsonArray ja = null;

		try {
			
			if (requestObject != null && requestObject.size() > 0) {
				
				String type = null;
				ENONewType objectType = null;
				ENONewBOProxy enoNewBOProxy = null;
				List<ENONewBOProxy> enoNewAdditionalProxies = null;
				
				// Null entries are skipped, so an array of only nulls leaves the target proxy null
				// and type null when the leading application is looked up.
				for (int eNIndex = 0; eNIndex < requestObject.size(); eNIndex++) {
					JsonObject jObj = requestObject.getJsonObject(eNIndex);
					I3DXBOProxy eni3dxJsonImpl = null;
					if (jObj != null) {
						// Build, validate and process Create Parameters object
						//
						CreateParameters boCreateParams = buildCreateParameters(context, jObj);
						
						if (boCreateParams != null) {
							// Build Security Context
							//
							if (jObj.containsKey("integrityToken") && !jObj.isNull("integrityToken")) {
								String integrityToken = jObj.getString("integrityToken");
								ENONewBOProxy newBOProxy = new ENONewBOProxy();
								eni3dxJsonImpl = new I3DXBOProxy(context, boCreateParams, integrityToken);

								// read basic values
								setBasicAttributesOnI3DXBOProxy(jObj, eni3dxJsonImpl);

								// build volatile attr list
								List enoNewAttrValueList = _attrImpl.buildVolatileAttributeList(jObj);
								if (enoNewAttrValueList != null) {
									newBOProxy.setVolatileAttributesList(enoNewAttrValueList);
								}

								// read create options
								if (jObj != null && jObj.containsKey("prefs")) {
									JsonObject jPrefs = jObj.getJsonObject("prefs");
									if (jPrefs != null) {
										if (jPrefs.containsKey("createOption")) {
											String createOption = jPrefs.getString("createOption");
											if (createOption != null) {
												_options.addParamValue("createButtonOption", createOption);
											}
										}
										if (jPrefs.containsKey("lockOption")) {
											String lockOption = jPrefs.getString("lockOption");
											if (lockOption != null) {
												_options.addParamValue("lockButtonOption", lockOption);
											}
										}
									}
								}

								newBOProxy.setProxy(eni3dxJsonImpl);
								// first proxy is the target, the following ones are additional proxies
								if (enoNewBOProxy == null) {
									type = boCreateParams.getType();
									enoNewBOProxy = newBOProxy;
									objectType = fetchType(type, jObj);
								} else {
									if (enoNewAdditionalProxies == null) {
										enoNewAdditionalProxies = new ArrayList<ENONewBOProxy>();
									}

									enoNewAdditionalProxies.add(newBOProxy);
								}
							} else {
								throw new ENONewException("ENONEW_ERROR_0009");
							} // integrityToken
						}

					} // jObj
				} // eNIndex

				// Call Leading App integration implm.
				//
				String lType = (String) _options.getParamValue("typeName");
				if (lType == null || lType.isEmpty()) {
					lType = type;
				}
				ENONewApplicationAdapter leadingApp = getLeadingAppImpl(context, lType);
				if (enoNewAdditionalProxies != null) {
					_options.addParamValue("additionalProxies", enoNewAdditionalProxies);
				}
				_options.addParamValue("SecurityContext", _options.getSecurityContext());
				String targetPhysicalId = null;
				JsonArray relns = null;
				JsonObject resultObject = null;
				
				List<String> parentIDs = (List<String>) _options.getParamValue("parentPIDs");
				// Non-empty parent IDs select the insert route; otherwise the object is created on
				// its own.
				if (parentIDs != null && !parentIDs.isEmpty()) {
					// Based on connection
					// 1. Call Insert service or createNewObject which should return BusinessObject or oxid
					resultObject = leadingApp.insertNew(objectType, enoNewBOProxy, _options);
					
					if( resultObject == null || !resultObject.containsKey("physicalid")) {
						List<INavBusConnection> connections = leadingApp.insertNewObject(objectType, enoNewBOProxy,_options);
						if (connections == null) {
							throw new ENONewException("ENONEW_ERROR_0012");
						} else {
							try {
								boolean isMultiParent = false;
								JsonArrayBuilder jabRelns = Json.createArrayBuilder();
								String fromID = null;
								String toID = null;
								String relnID = null;
								JsonObjectBuilder jobRelnBuild = null;
								// The target is taken from each connection's "to" end; with
								// connections A→X and B→X the target is X and two relation entries
								// are built, but A→X and B→Y raise ENONEW_ERROR_4007. An empty
								// list leaves targetPhysicalId null and relns empty.
								for (INavBusConnection connect : connections) {
									relnID = ((IOxIdentifiable) connect).getOxid().getPhysicalid();
									fromID = ((IOxIdentifiable) connect.getFrom()).getOxid().getPhysicalid();
									toID = ((IOxIdentifiable) connect.getTo()).getOxid().getPhysicalid();
									
									if (targetPhysicalId == null) {
										targetPhysicalId = toID;
									} else {
										if (!toID.equals(targetPhysicalId))
											isMultiParent = true;
									}
									
									jobRelnBuild = Json.createObjectBuilder();
									jobRelnBuild.add("fromID", fromID);
									jobRelnBuild.add("relationshipID", relnID);
									// The relationship alias is looked up only when a parsed
									// result is requested.
									if(_options.isParsedResult()) {
										jobRelnBuild.add("relationshipname", IdentificationServicesProvider.getAliasService().getAlias(context, connect, null));
									}
									jabRelns.add(jobRelnBuild.build());
								}
								
								relns = jabRelns.build();
								
								// ENONEW_ERROR_4007 is not a CommonWebException, so it passes the
								// catch below and reaches the outer catch.
								if (isMultiParent)
									throw new ENONewException("ENONEW_ERROR_4007");
								
							} catch (CommonWebException cE) {
								throw new ENONewException("ENONEW_ERROR_0012", cE);
							}							
						}
					}
					
				} else {
					// Create Object - return single object
					resultObject = leadingApp.createNew(objectType, enoNewBOProxy, _options);
					if( resultObject == null || !resultObject.containsKey("physicalid")) {
						INavBusObject createdObject = leadingApp.createNewObject(objectType, enoNewBOProxy,_options);
						if (createdObject == null) {
							throw new ENONewException("ENONEW_ERROR_0011");
						} else {
							targetPhysicalId = ((IOxIdentifiable) createdObject).getOxid().getPhysicalid();
							
						}
					}
				}
				
				// A physicalid returned by insertNew or createNew takes precedence, and any
				// "relations" array it carries replaces relations built from connections.
				if(resultObject != null && resultObject.containsKey("physicalid")) {
					//Object has been created
					targetPhysicalId = resultObject.getString("physicalid");
					if(targetPhysicalId == null) {
						throw new ENONewException("ENONEW_ERROR_0011");
					} else {
						//Check if relation was returned
						if(resultObject.containsKey("relations")) {
							JsonArray jArray = resultObject.getJsonArray("relations");
							if(jArray != null) {
								relns = jArray;
							}
						}
					}
				}
				
				JsonArray jabUpdBookmarks = null;
				List<String> folderIDs = (List<String>) _options.getParamValue("folderIDs");
				// Boolean.TRUE.equals accepts only a Boolean true; the string "true" or a missing
				// value leaves bookmarks unset.
				boolean activeFolder = Boolean.TRUE.equals(_options.getParamValue("activeFolder"));
				
				if(folderIDs != null && !folderIDs.isEmpty() && activeFolder) {
					jabUpdBookmarks = ENONewBookmarkImpl.addItemsToBookmark(context, targetPhysicalId, folderIDs);
				}
					
				ja = buildResult(type, targetPhysicalId, relns, jabUpdBookmarks);
				
			} else {
				throw new ENONewException("ENONEW_ERROR_0002");
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new ENONewException("ENONEW_ERROR_0001");
		}

		return ja;
	}
	
	/**
	 * Wraps the result in a one-element array; physicalid and type must be non-null because
	 * JsonObjectBuilder.add throws NullPointerException on a null string, while null relationships
	 * or bookmarks are simply left out.
	 */
	private JsonArray buildResult(String type, String physicalid, JsonArray relationships, JsonArray bookmarks) {
		JsonArray ja = null;
		JsonObjectBuilder newJs = Json.createObjectBuilder();
		newJs.add("physicalid", physicalid);
		newJs.add("type", type);
		
		if(relationships != null) {
			newJs.add("relations", relationships);
		}
		
		if(bookmarks != null) {
			newJs.add("bookmarksToUpdate", bookmarks);
		}
		
		JsonArrayBuilder jArrayBuild = Json.createArrayBuilder();
		jArrayBuild.add(newJs.build());
		ja = jArrayBuild.build();
		return ja;
	}

	/**
	 * Copies the basicAttributes object into a string map for the proxy; each value must be a JSON
	 * string, since the cast throws ClassCastException for numbers, booleans or null.
	 */
	private void setBasicAttributesOnI3DXBOProxy(JsonObject jObj, I3DXBOProxy eni3dxJsonImpl) {
		if (jObj.containsKey("basicAttributes")) {
			JsonObject jBasicAttrs = jObj.getJsonObject("basicAttributes");
			if (jBasicAttrs != null) {
				HashMap<String, String> hmBasicAttrs = new HashMap<String, String>();
				
				jBasicAttrs.entrySet().forEach(entry -> {
					JsonValue value =entry.getValue();
					String attrValue = ((JsonString)value).getString();
					hmBasicAttrs.put(entry.getKey(), attrValue);
				});
				
				eni3dxJsonImpl.setBasicValues(hmBasicAttrs);
			}
		}
	}

	/**
	 * Looks for the entry in subTypes whose name equals the type and builds the type from its name
	 * and nls label. The loop does not stop at a match, so with duplicate names the last one wins,
	 * and getString throws if a matched entry lacks nls.
	 */
	private ENONewType fetchType(String type, JsonObject jObj) {
		ENONewType newType = null;
		JsonArray jSubTypes = jObj.getJsonArray("subTypes");
		if (jSubTypes != null) {
			for (int index = 0; index < jSubTypes.size(); index++) {
				JsonObject jSubType = jSubTypes.getJsonObject(index);
				if (jSubType != null) {
					String subType = jSubType.getString("name");
					if (type.equals(subType)) {
						String nls = jSubType.getString("nls");
						newType = new ENONewType(subType, nls, null, null);
					}
				}
			}
		}
		return newType;
	}

	/**
	 * A fresh implementation dictionary is built per call; the adapter it returns is given the
	 * session-plus-database context and the shared dictionary services before use.
	 */
	private ENONewApplicationAdapter getLeadingAppImpl(Context context, String lType) throws ENONewException {
		// Use type to determine and call appropriate leading.
		ENONewImplDictionary eNONewImplDictionary = new ENONewImplDictionary();
		// Build ENONewContext
		ENONewContext eNOnewCtx = new ENONewContext(this._httpSession, context);
		ENONewApplicationAdapter leadingApp = eNONewImplDictionary.getleadingApp(lType);
		leadingApp.setENONewContext(eNOnewCtx);
		// Adding Dictionary Services object to Leading App
		leadingApp.setENONewDictionaryServices(this._dicServices);
		return leadingApp;
	}

	/**
	 * Only the "attributes" and "interfaces" keys are read; other keys and keys with JSON null
	 * values are ignored. The returned parameters are never null.
	 */
	private CreateParameters buildCreateParameters(Context context, JsonObject jObj) {
		CreateParameters boCreateParams = new CreateParameters();
		ArrayList attrValueList = new ArrayList();
		Set<String> objValues = jObj.keySet();
		for (String value : objValues) {
			if (value != null && !jObj.isNull(value)) {
				if (value.equals("attributes")) {
					JsonObject jBOAttrs = jObj.getJsonObject(value);
					// attrValueList is a local scratch list filled by the attributes helper and
					// not used after this call.
					_attrImpl.setModifiedAttributesOnCreateParameters(context, jBOAttrs, boCreateParams, attrValueList);
				} else if (value.equals("interfaces")) {
					JsonArray jArr = jObj.getJsonArray("interfaces");
					if (jArr != null) {
						BusinessInterfaceList interfaceList = new BusinessInterfaceList();
						for (int iIfaceCount = 0; iIfaceCount < jArr.size(); iIfaceCount++) {
							String anInterface = jArr.getString(iIfaceCount);
							if (anInterface != null) {
								// Each interface name is bound to the vault of the current
								// context.
								interfaceList.add(new BusinessInterface(anInterface, context.getVault()));
							}
						}
						boCreateParams.setInterfaceList(interfaceList);
					}
				}
			}
		}
		return boCreateParams;
	}
	
	/**
	 * Rebuilds the result object key by key, copying every key unchanged except "result". For each
	 * entry of that array, the identifier or physicalid is added to every folder, but only when
	 * activeFolder is true. Only folders whose addItems call succeeded are listed under a new
	 * "folderIDs" key, and without folder IDs the input object is returned as is.
	 */
	private JsonObject folderImplementation(Context context, JsonObject resultObject, HashMap<String,Object> params) {
		
		JsonObject updatedObject = resultObject;
		if(params.containsKey("folderIDs")) {
			List<String> folderIDs = (List<String>) params.get("folderIDs");
			if(folderIDs != null && folderIDs.size() > 0) {
				//Get the boolean
				boolean activeFolder = false;
				if(params.containsKey("activeFolder")) {
					// The stored value is unboxed to a boolean, so it must be a Boolean; a missing
					// key leaves filing off.
					activeFolder = (boolean) params.get("activeFolder");
				} 
				JsonObjectBuilder jobBuild = Json.createObjectBuilder();
				Set<String> results = resultObject.keySet();
				for(String resultName : results) {
					if (resultName.equals("result")) {
						JsonArray jArrayResult = resultObject.getJsonArray(resultName);
						JsonArrayBuilder jArrayBuild = Json.createArrayBuilder();
						for(int resultIndex = 0; resultIndex < jArrayResult.size(); resultIndex++) {
							JsonObject jObjectResult = jArrayResult.getJsonObject(resultIndex);
							JsonObjectBuilder jobNewResultsObject = Json.createObjectBuilder();
							Set<String> jObjResults = jObjectResult.keySet();
							for(String jObjResult : jObjResults) {
								jobNewResultsObject.add(jObjResult, jObjectResult.get(jObjResult));
								String identifier = null;
								if(jObjResult.equals("physicalid") ||
										jObjResult.equals("identifier")) {
									identifier = jObjectResult.getString(jObjResult);
									if(identifier != null && !identifier.isEmpty() && activeFolder) {
										//Can Process folders
										JsonArrayBuilder innerjArrayBuild = Json.createArrayBuilder();
										for(int folderIndex = 0; folderIndex < folderIDs.size(); folderIndex++) {
											String folderID = folderIDs.get(folderIndex);
											if(folderID != null) {
												WorkspaceVault folder = null;
												try {
													folder = new WorkspaceVault(folderID);
													folder.addItems(context, new String[] {identifier}, false);
													innerjArrayBuild.add(folderID);
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										}
										jobNewResultsObject.add("folderIDs", innerjArrayBuild.build());
									}
								}
							}
							jArrayBuild.add(jobNewResultsObject.build());
						}
						jobBuild.add(resultName, jArrayBuild.build());
					} else {
						jobBuild.add(resultName, resultObject.get(resultName));
					}
				}
				updatedObject = jobBuild.build();
			}
		}
		 
		return updatedObject;
	}

	// "select": ["physicalid", "type", "name", "id", "description",
		// "revision", "title"]
	private JsonArray buildResult(Context context, JsonArray respArr, HashMap<String, Object> params,
		JsonObject resultObject) {
		JsonArray jArray = respArr;
		if (resultObject != null && resultObject.containsKey("result")) {
			// Result was received and parsed into knowledge entities
			jArray = resultObject.getJsonArray("result");
			if (_options.isParsedResult()) {
				// return knowledge entities back out
				return jArray;
			}
			if (resultObject.containsKey("status")) {
				String status = resultObject.getString("status");
				if (status != null) {
					if (status.equals("success")) {
						// Success has been returned. Now to what to do with it
						String identifier = null;
						// The identifier comes from the first entry only; identifier is preferred
						// over physicalid when both are present.
						JsonObject jResult = jArray.getJsonObject(0);
						if (jResult.containsKey("identifier")) {
							identifier = jResult.getString("identifier");
						} else if (jResult.containsKey("physicalid")) {
							identifier = jResult.getString("physicalid");
						}

						if (identifier != null) {

							JsonArrayBuilder jAB = Json.createArrayBuilder();

							JsonObjectBuilder jOBResult = Json.createObjectBuilder();

							jOBResult.add("physicalid", identifier);
							List<String> parentIds = (List<String>) params.get("parentPIDs");
							// Add Relations to return
							if (jArray != null && parentIds != null && parentIds.size() > 0) {

								JsonArrayBuilder jABRe = Json.createArrayBuilder();
								for (JsonValue jValu : jArray) {
									if (jValu != null) {
										JsonObject jVObj = (JsonObject) jValu;
										String childid = "";
										if (jVObj.containsKey("identifier")) {
											childid = jVObj.getString("identifier");
										} else if (jVObj.containsKey("physicalid")) {
											childid = jVObj.getString("physicalid");
										}

										String relid = "";
										if (jVObj.containsKey("relationshipid")) {
											relid = jVObj.getString("relationshipid");
										}

										String relname = "";
										if (jVObj.containsKey("relationshipname")) {
											relname = jVObj.getString("relationshipname");
										}

										String parentid = "";
										if (jVObj.containsKey("parentid")) {
											parentid = jVObj.getString("parentid");
										}
										// An entry counts as a relation when its child ID matches
										// the created object and it carries a relationship ID or a
										// parent ID; missing fields are written as empty strings.
										if (identifier.equals(childid) && (!relid.isEmpty() || !parentid.isEmpty())) {
											JsonObjectBuilder jOBuild = Json.createObjectBuilder();
											jOBuild.add("fromID", parentid);
											jOBuild.add("toID", childid);
											jOBuild.add("relationshipname", relname);
											jOBuild.add("relationshipID", relid);
											jABRe.add(jOBuild.build());
										}

									}
								}
								JsonArray rels = jABRe.build();
								if (rels.size() > 0) {
									jOBResult.add("relations", rels);
								}
							}

							try {
								List<String> select = (List<String>) params.get("select");
								if (select != null) {
									String[] oids = { identifier };

									StringList sl = new StringList();
									// physicalid and type are always requested, ahead of the
									// caller's selects, so the match below on physicalid can work;
									// with select ["name"] the list becomes physicalid, type,
									// name.
									if (!select.contains("physicalid")) {
										sl.add("physicalid");
									}
									if (!select.contains("type")) {
										sl.add("type");
									}
									sl.addAll(select);
									JsonArrayBuilder jARTarget = Json.createArrayBuilder();
									try {
										MapList mlResults = DomainObject.getInfo(context, oids, sl);
										if (mlResults != null) {
											Iterator itrMlResults = mlResults.iterator();
											while (itrMlResults.hasNext()) {
												Map mResult = (Map) itrMlResults.next();
												Set<String> keysResult = mResult.keySet();
												JsonObjectBuilder jOBRes = Json.createObjectBuilder();
												// physicalid
												String physicalid = (String) mResult.get("physicalid");
												String type = (String) mResult.get("type");
												// Only the row for the created object is copied;
												// each value is turned into a string with
												// String.valueOf, and a repeated key such as type
												// replaces the earlier value in the builder.
												if (identifier.equals(physicalid)) {
													jOBResult.add("type", type);
													for (String key : keysResult) {
														jOBResult.add(key, String.valueOf(mResult.get(key)));
													}
												}
											}											
										}
									} catch (FrameworkException fE) {
										fE.printStackTrace();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

							jAB.add(jOBResult.build());
							jArray = jAB.build();
						}
					}
				}
			}
		}
		return jArray;
	}
	
	// ------------------------------------------------------------------------------------
	/**
	 * 
	 * Method to run BL on created instance, if anything is exposed for user.
	 * 
	 * @param context
	 *            Context
	 * @param i3dxProxy
	 *            IKweInstance
	 * @throws ENONewException
	 */
	private boolean runBLonProxyInstance(Context context, IKweInstance i3dxProxy) throws ENONewException {
		boolean result = false;
		String[] resultFromBL = new String[1];
		try {
			_BLAdaptor.set_dicServices(_dicServices);
			_BLAdaptor.runValidationFinalizationBL(context, i3dxProxy, resultFromBL);

			result = true;
		} catch (Exception e) {
			// throw exception
			throw new ENONewException("ENONEW_ERROR_1000", e);
		}
		return result;
	}
}
