/*
 * Builds the JSON that describes object types for a creation dialog, along two paths. getTypesInfo
 * asks a modeler view for knowledge instances and gathers each one's type, subtypes, interfaces
 * and attributes into a map, which buildResult turns into JSON. getTypesInfoForUIinitialization
 * asks the leading application adapter for a business-object proxy, appends any extra proxies
 * passed in the options, and writes each proxy's JSON directly, running business rules if the
 * options request them. Both paths share the options, one dictionary-services instance and the
 * HTTP session, so set_httpSession should be called before either path runs. getSubTypes and
 * getListofTypes return JSON objects keyed by the requested type names.
 */
package com.lanvebex.createcontent;

import com.lanvebex.attributesmngt.businessrule.UXBusinessRuleHelper;
import com.lanvebex.basicServicesClasses.ENOResourcesServices;
import com.lanvebex.basicServicesClasses.JsonServices;
import com.lanvebex.businessrule.ENOBusinessRuleFactory;
import com.lanvebex.businessrule.ENOBusinessRuleImpl;
import com.lanvebex.businessrule.specialization.IENOBusinessRule;
import com.lanvebex.businessrule.util.Constants;
import com.lanvebex.createcontent.ErrorMngt.ENONewException;
import com.lanvebex.createcontent.modelers.view.ENONewModelerViewImpl;
import com.lanvebex.createcontent.models.ENONewAttribute;
import com.lanvebex.createcontent.models.ENONewBOProxy;
import com.lanvebex.createcontent.models.ENONewContext;
import com.lanvebex.createcontent.models.ENONewOptions;
import com.lanvebex.createcontent.models.ENONewProxy;
import com.lanvebex.createcontent.models.ENONewType;
import com.lanvebex.createcontent.models.dialogButton.ButtonOption;
import com.lanvebex.createcontent.models.dialogButton.CreateButtonOnUI;
import com.lanvebex.i3dx.kwe.I3DXBOProxy;
import com.lanvebex.knowledge_itfs.IKweInstance;
import com.lanvebex.knowledge_itfs.IKweType;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonString;
import jakarta.servlet.http.HttpSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import matrix.db.BusinessInterfaceList;
import matrix.db.Context;
import matrix.db.CreateParameters;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ENONewTypeImpl {
	/**
	 * Assigned once in the static initializer below, under a fixed logger name.
	 */
	private static Logger _logger;
	
	/**
	 * Non-null once construction succeeds; it supplies the request parameters and the flags for
	 * subtype listing, locking, draft mode and UX business rules.
	 */
	ENONewOptions _options;
	private DictionaryHelper _dicHelper ;
	/**
	 * This single instance is handed to the attribute helper, to every leading application adapter
	 * and to the modeler, so all of them share one dictionary.
	 */
	private ENONewDictionaryServices _dicServices;
	private ENONewAttributesImpl _attrImpl;
	/**
	 * Stays null until set_httpSession is called, and is passed unchanged into ENONewContext and
	 * the modeler.
	 */
	private HttpSession _httpSession;

	/**
	 * Call this before getTypesInfo, getTypesInfoForUIinitialization or getListofTypes; otherwise
	 * they build their context with a null session.
	 */
	public void set_httpSession(HttpSession httpsession) {
	  _httpSession= httpsession;
	}

	static {
		_logger = LoggerFactory.getLogger("com.lanvebex.createcontent.ENONewTypeImpl");
	}
		
	/**
	 * A null options object fails at once with error code ENONEW_ERROR_0001, before any helper is
	 * created.
	 */
	public ENONewTypeImpl(ENONewOptions options) throws ENONewException{
		if(options == null)
			throw new ENONewException("ENONEW_ERROR_0001");
		
		_options = options;
		_dicHelper = new DictionaryHelper();
		_dicServices = new ENONewDictionaryServices();
		// The attribute helper gets the same dictionary services that is stored above, not a new
		// one.
		_attrImpl = new ENONewAttributesImpl(_dicServices);
	}
	
	
	/**
	 * Returns one JSON object per knowledge instance: the modeler's main proxy instance first,
	 * then any additional instances in the modeler's order. Error ENONEW_ERROR_0006 is raised when
	 * there are no instances.
	 */
	public JsonArray getTypesInfo(Context ctx, String requesterItemType) throws ENONewException  {
		JsonArrayBuilder arrayBuilder = Json.createArrayBuilder();
		List<IKweInstance> instanceList = new ArrayList<IKweInstance>();


		//Modeler
		ENONewModelerViewImpl modelerImpl = getModelerImpl(ctx,requesterItemType);
		// The main instance is added first, so only it can receive the subtype list, which is
		// gated by isFirst below.
		IKweInstance ikweInstance = modelerImpl.getProxyInstance();
		instanceList.add(ikweInstance);

		//AdditionalIkweinstance
		List<IKweInstance> additionalIkweInstanceList = modelerImpl.getAdditionalProxyInstance();
		if(additionalIkweInstanceList!=null) {
			instanceList.addAll(additionalIkweInstanceList);
		}

		//volatileAttributes
		List<ENONewAttribute> volatileAttributes = modelerImpl.getModelerAttributes();

		if (instanceList.size() > 0 ) {
			boolean isFirst = true;
			for (Iterator iterator = instanceList.iterator(); iterator.hasNext();) {
				IKweInstance ikweInstanceResult = (IKweInstance) iterator.next();
				HashMap <String, Object> resultMap = new HashMap <String, Object> ();

				//Get Type
				String instanceType = ikweInstanceResult.getType().getName();
				if (instanceType != null) {
					resultMap.put("type", instanceType);
				}

				//Get Subtype
				if (_options.getSubTypelist() && isFirst ) {
					JsonArray jsonArrSubTypes = getSubTypes(ctx,requesterItemType);
					resultMap.put("subTypes",jsonArrSubTypes);
				}

				//Get Interfaces
				Set<IKweType> setOfInterfaces = modelerImpl.getAddedExtensions(ikweInstanceResult);
				if (setOfInterfaces != null) {
					resultMap.put("interfaces", setOfInterfaces);
				}

				//Get Attributes
				Map<String, List<ENONewAttribute>> attributesMap = _attrImpl.getAllAttributesToDisplay(ctx,modelerImpl,ikweInstanceResult,setOfInterfaces);
				if (attributesMap != null) {
					if (volatileAttributes != null ) {
						// Clearing the local variable makes the volatile attributes land only on
						// the first instance whose attribute map is non-null. For example, with
						// three instances where the first map is null, they go to the second
						// instance and not to the third.
						attributesMap.put("volatileAttributes", volatileAttributes);
						volatileAttributes=null;
					}
					resultMap.put("attributes", attributesMap);
				}

				//Get reInitOnSecCtxChange
				String preferenceValue= ENOResourcesServices.getAttributeOptions(ctx, "ReInitNewOnCredentialChange" );
				if( preferenceValue!=null && "true".equals(preferenceValue)) {
					resultMap.put("reInitOnSecCtxChange", true);
				} 

				// buildResult turns the mixed-type map into JSON, using the same keys that were
				// put into it.
				JsonObject jsonObject =  buildResult(resultMap);
				arrayBuilder.add(jsonObject);

				//To add the otherInstance with no subtypes
				isFirst = false ;

			}
			return arrayBuilder.build();
		}else {
			throw new ENONewException("ENONEW_ERROR_0006");
		}

	}
	
	
	/**
	 * Reads the optional parameters preferedType, typeName and initAttributes; a missing or empty
	 * value makes preferedType and typeName fall back to requesterItemType. preferedType names the
	 * type to create, and typeName chooses the application adapter.
	 */
	public JsonArray getTypesInfoForUIinitialization(Context ctx, String requesterItemType) throws ENONewException {
		JsonArrayBuilder arrayBuilder = Json.createArrayBuilder();
		I3DXBOProxy i3dxBOProxy = null;
		List<ENONewBOProxy> newBOProxyList = new ArrayList<>();
		
		 String preferedType="";
		 String typeName="";
		 JsonObject initAttributes=null;
		 // The casts below expect a String for preferedType and typeName and a JsonObject for
		 // initAttributes; any other value type throws ClassCastException.
		 HashMap<String, Object> param= _options.getParam();		 
		 if(param!=null) {
			 if(param.containsKey("preferedType")) {
				 preferedType=(String)param.get("preferedType");
			 }
			 
			 if(param.containsKey("typeName")) {
				 typeName= (String)param.get("typeName");
			 }
			 if(param.containsKey("initAttributes")) {
				 initAttributes= (JsonObject) param.get("initAttributes");
			
			 }
		 }
		 
		 //Set default type
		 if(preferedType == null  || preferedType.isEmpty()) {
			 preferedType=requesterItemType;
		 }
		 if(typeName == null || typeName.isEmpty()) {
			 typeName=requesterItemType;
		 }
		 
		 
		 HashMap<String, String> initializedAttributeMap= getInitializedAttributeMap(initAttributes);
		 // Only the preferred type and the initial attribute values are set; the other four fields
		 // of the type container stay null.
		 ENONewType newTypeContainer = new ENONewType(preferedType, null, null, null, null, initializedAttributeMap);
		 
		 // The adapter is chosen by typeName, which can differ from preferedType, and the same
		 // adapter later supplies subtypes and create-button options.
		 ENONewApplicationAdapter newAppImpl= getLeadingAppImpl(ctx, typeName);
		 ENONewBOProxy newBOProxy = newAppImpl.createProxyForUIinitialization(newTypeContainer, _options);
		 if (newBOProxy != null ) {
			 newBOProxyList.add(newBOProxy);
		 }else {
			 throw new ENONewException("ENONEW_ERROR_0006");
		 }
		 
			//AdditionalIkweinstance
		List<ENONewBOProxy> additionalProxyList= (List<ENONewBOProxy>)_options.getParamValue("additionalProxies");
			if(additionalProxyList!=null) {
				newBOProxyList.addAll(additionalProxyList);
			}
			
			// One rule executor is reused for every proxy in the loop.
			ENOBusinessRuleImpl businessRuleImpl = new ENOBusinessRuleImpl();

			if (newBOProxyList.size() > 0 ) {
				boolean isFirst = true;
				for (Iterator iterator = newBOProxyList.iterator(); iterator.hasNext();) {
					ENONewBOProxy tempENONewBOProxy = (ENONewBOProxy) iterator.next();
					JsonObjectBuilder objectBuilder = Json.createObjectBuilder();
					
					i3dxBOProxy = tempENONewBOProxy.getProxy();
					// The proxy payload is cast to CreateParameters to read the type. A missing
					// type (ENONEW_ERROR_0010) or a missing integrity token (ENONEW_ERROR_0009)
					// aborts the whole call, and entries already built are discarded.
					CreateParameters createParams = (CreateParameters)i3dxBOProxy.get();
					String instanceType = createParams.getType();
					if ( instanceType != null) {
						objectBuilder.add("type", instanceType);
					}else {
						throw new ENONewException("ENONEW_ERROR_0010");
					}

					String integrityToken = i3dxBOProxy.getIntegrityToken();
					if ( integrityToken != null) {
						objectBuilder.add("integrityToken", integrityToken);
					}else {
						throw new ENONewException("ENONEW_ERROR_0009");
					}

					//Get Subtype
						if(_options.getSubTypelist() && isFirst) {
							// As in getTypesInfo, subtypes come from requesterItemType, not from
							// the preferred type, and only for the first entry.
							List<ENONewType> newTypeList= newAppImpl.getListofTypes(requesterItemType, true);
							if(newTypeList != null) {
							JsonArray jsonArrSubTypes = buildJsonArrayForSubTypes(ctx, newTypeList);
							objectBuilder.add("subTypes",jsonArrSubTypes);
							}
						}

					//Get Interfaces
					BusinessInterfaceList addedBusinessInterfaceList = tempENONewBOProxy.getInterfaceList();
					if (addedBusinessInterfaceList != null) {
						// Only the interface names are emitted, as a JSON string array.
						String[] addedInterfacesWithLabelName = addedBusinessInterfaceList.getNames();
						if (addedInterfacesWithLabelName != null ) {
							objectBuilder.add("interfaces", JsonServices.getJsonArray(Arrays.asList(addedInterfacesWithLabelName)).build());
						}
					}
					
					//Get Attributes, refined by the compute_new_init business rule when deployed
					Map<String, List<ENONewAttribute>> attributesMap = _attrImpl.getAttributes(ctx,tempENONewBOProxy);
					// An empty map replaces null so that volatile attributes and the rule step
					// below can still use it.
					if(attributesMap == null) {
						attributesMap = new HashMap<String, List<ENONewAttribute>>();
					}
					
					// Unlike getTypesInfo, each proxy carries its own volatile attributes, so
					// every entry can have some.
					List<ENONewAttribute> volatileAttributesList = tempENONewBOProxy.getVolatileAttributesList();
					if(volatileAttributesList != null) {
						attributesMap.put("volatileAttributes", volatileAttributesList);
					}
					
					boolean isUXModifyBusinessRuleDeployed = false;
					
					// Any exception in the rule steps is printed and swallowed, and the entry is
					// still emitted with the attributes it already has. If the failure happens
					// before the ux_init_new_modify check, the flag stays false.
					try {
						if(_options.isRunUXBL()) {
							// The compute_new_init rule is looked up for this entry's own type.
							if (businessRuleImpl.isBusinessRuleDeployed(ctx, Constants.OpeningID.compute_new_init, instanceType)) {
								List<ENONewAttribute> attributesDescList = new ArrayList<ENONewAttribute>();
		
								// ArrayList.addAll throws NullPointerException when a key is
								// absent; the catch below takes it, which skips both this rule and
								// the ux_init_new_modify check for this entry.
								attributesDescList.addAll(attributesMap.get("publicAttributes"));
								attributesDescList.addAll(attributesMap.get("extensionAttributes"));
								
								final Map<String, Object> attributesValueMap = new HashMap<>();
								final Map<String, Object> propertyValueMap = new HashMap<>();
		
								// Splits the attribute descriptions into a value map and a
								// property map. The property map feeds the rule proxy, and the
								// value map is the one that later receives the rule's results.
								UXBusinessRuleHelper.buildAttributePropertyValueMap(ctx, attributesDescList, attributesValueMap, null, null, propertyValueMap,  new HashMap<String, Object>());
								
								IENOBusinessRule businessRuleProxy = ENOBusinessRuleFactory.getBusinessRuleProxy(i3dxBOProxy, propertyValueMap);
								businessRuleImpl.executeBusinessRule(ctx, Constants.OpeningID.compute_new_init, businessRuleProxy);
								
								// Copies the rule result back through the helper into
								// attributesValueMap, the value map built above.
								UXBusinessRuleHelper.fillAttributeModelFromResult(businessRuleProxy.getResult(), attributesValueMap);
							}
							
							// This check does not depend on whether compute_new_init was deployed.
							// The key is written only when the check is true, but the flag always
							// goes to ENONewAttributesHelper.build.
							isUXModifyBusinessRuleDeployed = businessRuleImpl.isBusinessRuleDeployed(ctx, Constants.OpeningID.ux_init_new_modify, instanceType);
							
							if(isUXModifyBusinessRuleDeployed) {
								objectBuilder.add("isUXModifyDeployed", isUXModifyBusinessRuleDeployed);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					JsonObject attributesJson = ENONewAttributesHelper.build(attributesMap, isUXModifyBusinessRuleDeployed);
					objectBuilder.add("attributes", attributesJson);
					//Get reInitOnSecCtxChange
					JsonObjectBuilder prefsJsonObjectBuilder= null;
					// Prefs and the re-initialisation flag are produced for the first entry only.
					if(isFirst ) {
						String preferenceValue= ENOResourcesServices.getAttributeOptions(ctx, "ReInitNewOnCredentialChange" );
						if( preferenceValue!=null && "true".equals(preferenceValue)) {
							objectBuilder.add("reInitOnSecCtxChange", true);
						}
						
						// The prefs object is created only when there is something to put in it.
						// With lock and draft mode both inactive, or with no lock state and no
						// button options, no prefs key is written.
						if(_options.isLockActive()) {
							
							ENONewProxy.LockButtonOption lockButtonOption = tempENONewBOProxy.getLockButtonState();
							if(lockButtonOption != null ) {
								prefsJsonObjectBuilder= Json.createObjectBuilder();
								prefsJsonObjectBuilder.add("lockState", lockButtonOption.name());	
							}
							
						}

						
							if(_options.isDraftModeActive()) {
								CreateButtonOnUI createBtnOnUI= newAppImpl.getOptionsForCreateButton(tempENONewBOProxy);
								if(createBtnOnUI!=null) {
									
									if(prefsJsonObjectBuilder == null) {
										prefsJsonObjectBuilder= Json.createObjectBuilder();
									}
									// Adds the button list to the same prefs object that may
									// already hold lockState.
									setCreateButtonOptionsInfo(prefsJsonObjectBuilder, createBtnOnUI);
								}
							}
							

						
						
						if(prefsJsonObjectBuilder!=null) {
							objectBuilder.add("prefs", prefsJsonObjectBuilder);
						}
					}




					// The basic attributes are added last, after the attributes and prefs.
					addBasicAttributesOnJsonObject(objectBuilder,i3dxBOProxy);
					
					JsonObject jsonObject =  objectBuilder.build();
					arrayBuilder.add(jsonObject);

					//To add the otherInstance with no subtypes
					isFirst = false ;


				}
				return arrayBuilder.build();
			}else {
				throw new ENONewException("ENONEW_ERROR_0006");
			}



	}

	/**
	 * Each value must be a JsonString; any other JSON value type throws ClassCastException. A null
	 * input gives an empty map, not null.
	 */
	private HashMap<String, String> getInitializedAttributeMap(JsonObject initAttributes) {
		HashMap<String, String> initAttributeMap = new HashMap<>();

		if(initAttributes!=null) {

			initAttributes.forEach((key, value) -> initAttributeMap.put(key, ((JsonString)value).getString() ));
		}
		return initAttributeMap;
	}

	/**
	 * Writes a createBtn array of name/nls objects in list order; a null option list leaves the
	 * builder untouched.
	 */
	private void setCreateButtonOptionsInfo(JsonObjectBuilder objectBuilder, CreateButtonOnUI createButtonOnUI) {
		List<ButtonOption> listOfOptions = createButtonOnUI.getListOfOptions();
		if(listOfOptions!=null) {
			JsonArrayBuilder jsonBtnArrayBuilder= Json.createArrayBuilder();
			
			listOfOptions.forEach(e->{
				JsonObjectBuilder obj= Json.createObjectBuilder();
				obj.add("name", e.getName());
				obj.add("nls", e.getNls());
				jsonBtnArrayBuilder.add(obj.build());
			});
			
			objectBuilder.add("createBtn", jsonBtnArrayBuilder.build());
		}
		
	}

	/**
	 * Copies the proxy's basic values as string pairs under basicAttributes. A null map prints a
	 * console message and omits the key, and the entry is still built.
	 */
	private void addBasicAttributesOnJsonObject(JsonObjectBuilder objectBuilder, I3DXBOProxy i3dxBOProxy) {
		Map<String, String> basicValuesMap = i3dxBOProxy.getBasicValues();
		if (basicValuesMap != null) {
			JsonObjectBuilder basicAttributes = Json.createObjectBuilder();
			basicValuesMap.forEach((key, value) -> {
				basicAttributes.add(key, value);
			});
			objectBuilder.add("basicAttributes", basicAttributes.build());
		} else {
			System.out.println("ENONewInfra : NULL i3dxBOProxy.getBasicValues");
		}
		
		
	}


	/**
	 * A new implementation dictionary is created on every call. The adapter it returns gets a
	 * context built from the stored session and the given matrix context, plus the shared
	 * dictionary services.
	 */
	private ENONewApplicationAdapter getLeadingAppImpl(Context ctx, String requesterItemType) throws ENONewException {
		ENONewImplDictionary  implDico = new ENONewImplDictionary();

		//Set context
		ENONewContext customContext = new ENONewContext(_httpSession, ctx);

		// Get app for Type
		ENONewApplicationAdapter leadingAppImpl = implDico.getleadingApp(requesterItemType);
		leadingAppImpl.setENONewContext(customContext);
		leadingAppImpl.setENONewDictionaryServices(_dicServices);
	 
		return leadingAppImpl;
	}
	
	
	/**
	 * The modeler is looked up with requesterItemType and the raw params, but its type is set to
	 * the preferedType parameter whenever that parameter is non-empty. For example, requester "A"
	 * with preferedType "B" uses A's modeler configured for B.
	 */
	private ENONewModelerViewImpl getModelerImpl(Context ctx, String requesterItemType)   throws ENONewException {
		//Modeler : Get Instances
		HashMap<String, Object> params= _options.getParam();
		String prefferedType = requesterItemType;
		
		if(params!=null  && params.containsKey("preferedType")) {
			String prefferedTypeParam =(String)params.get("preferedType");
			if(prefferedTypeParam!=null && !prefferedTypeParam.equals("")) {
				prefferedType = prefferedTypeParam;
			}
		}
		
		ENONewModelerViewImpl modelerImpl = (ENONewModelerViewImpl) _dicHelper.getModelerImpl(ctx, requesterItemType, params, "view");
		modelerImpl.setParams(params);
		modelerImpl.set_type(prefferedType);
		modelerImpl.set_context(ctx);
		modelerImpl.set_httpSession(_httpSession);
		modelerImpl.set_dicServices(_dicServices);
		
		return modelerImpl;
	}


	/**
	 * Each type becomes an object with name, nls, package and icon. A null list returns null, and
	 * an empty list returns an empty array.
	 */
	private JsonArray buildJsonArrayForSubTypes(Context ctx, List<ENONewType> newTypeList) throws ENONewException {
		JsonArray jsonArr = null;
		if(newTypeList!=null) {
			
			JsonArrayBuilder arrayBuilder= Json.createArrayBuilder();
			for (Iterator iterator = newTypeList.iterator(); iterator.hasNext();) {
				ENONewType eNONewType = (ENONewType) iterator.next();
				JsonObjectBuilder objectBuilder = Json.createObjectBuilder();
				objectBuilder.add("name", eNONewType.getType());
				objectBuilder.add("nls", eNONewType.getTypeNls());
				objectBuilder.add("package", eNONewType.getPackageName());
				objectBuilder.add("icon", eNONewType.getIcon());
				arrayBuilder.add(objectBuilder.build());
			}
			jsonArr=arrayBuilder.build();
		}
		return jsonArr;
	}

	/**
	 * Wraps the single type in a list for the list overload and takes out its array. It returns
	 * null when the type is null or when no derived types were found for it.
	 */
	private JsonArray getSubTypes(Context ctx, String requesterItemType) throws ENONewException {
		JsonArray jsonArray =null;
		
		if(requesterItemType !=null) {
			List<String> typeList = new ArrayList<>();
			typeList.add(requesterItemType);
			JsonObject jsonObject = getSubTypes(ctx, typeList);
			
			if(jsonObject != null && jsonObject.containsKey(requesterItemType)) {
				jsonArray= jsonObject.getJsonArray(requesterItemType);
			}
			
		}
		return jsonArray;
	}

	/**
	 * Duplicate names are collapsed by the HashSet, so each type is queried once, but the keys
	 * follow the set's iteration order, not the input order. A type whose derived-type array is
	 * null is left out.
	 */
	public JsonObject getSubTypes(Context ctx, List<String> requesterItemTypeList) throws ENONewException {

		JsonObjectBuilder result = Json.createObjectBuilder();
		if (requesterItemTypeList != null) {
			Set<String> subTypeSet = new HashSet<>();

			
			for ( int i=0; i < requesterItemTypeList.size(); i++) {
				subTypeSet.add(requesterItemTypeList.get(i));
			}

			for (Iterator iterator = subTypeSet.iterator(); iterator.hasNext();) {
				String aReqItemType = (String) iterator.next();

				JsonArray array = _dicServices.getDerivedTypesInternal(ctx, aReqItemType);
				if (array != null ) {
					result.add(aReqItemType,array);
				}
		
			}
		}
		return result.build();
	}
	
	/**
	 * Resolves a leading adapter for each non-null type. If resolving fails, the failure is
	 * printed and that type is skipped instead of aborting the call. A null flag adds nothing, and
	 * a null list logs a message and returns an empty object.
	 */
	public JsonObject getListofTypes(Context ctx, List<String> requesterItemTypeList, Boolean getSubTypesFlag) throws ENONewException {
		JsonObjectBuilder result = Json.createObjectBuilder();
		if (requesterItemTypeList != null) {
			for (Iterator iterator = requesterItemTypeList.iterator(); iterator.hasNext();) {
				String aReqItemType = (String) iterator.next();

				if (aReqItemType != null) {		
					ENONewApplicationAdapter leadingAppImpl = null;
					try {
						leadingAppImpl = getLeadingAppImpl(ctx, aReqItemType);
					} catch (ENONewException e) {
						e.printStackTrace();
						System.out.println("ENONew : \""+aReqItemType+"\" :  Failed to initialize leading app impl");
					}
					
					if(leadingAppImpl != null) {
						List<ENONewType> newTypeList = null;	
						
						if(getSubTypesFlag != null) {
							newTypeList= leadingAppImpl.getListofTypes(aReqItemType, getSubTypesFlag);
							if(newTypeList != null) {
								JsonArray jsonArrSubTypes = buildJsonArrayForSubTypes(ctx, newTypeList);
								if(jsonArrSubTypes != null) {
									result.add(aReqItemType,jsonArrSubTypes);
								}
							}
						}
					}
				}
			}
		}else {
			_logger.info("getListofTypes | newTypesList is NULL");
		}
		
		return result.build();
	}


	/**
	 * Mirrors the keys filled by getTypesInfo. Interfaces become a name array, and it is emitted
	 * even when the set is null, as an empty array.
	 */
	private JsonObject buildResult(HashMap<String, Object> resultMap) {
		JsonObjectBuilder objectBuilder = Json.createObjectBuilder();
		if (resultMap != null) {
			//Add type;
			if (resultMap.containsKey("type")) {
				String type = (String) resultMap.get("type");
				if (type != null) {
					objectBuilder.add("type", type);
				}
			}
			//Add subType;
			if (resultMap.containsKey("subTypes")) {
				JsonArray subTypeJsonArray = (JsonArray) resultMap.get("subTypes");
				if (subTypeJsonArray != null) {
					objectBuilder.add("subTypes", subTypeJsonArray);
				}
			}
			//Add Interfaces
			if (resultMap.containsKey("interfaces")) {
				Set<IKweType> setOfInterfaces = (Set<IKweType>)resultMap.get("interfaces");
				JsonArrayBuilder arrBuilder = Json.createArrayBuilder();
				if (setOfInterfaces != null) {
					setOfInterfaces.forEach(e -> arrBuilder.add(e.getName()));
				}
				objectBuilder.add("interfaces", arrBuilder.build());
			}
			//Add attributes
			if (resultMap.containsKey("attributes")) {
				Map<String, List<ENONewAttribute>> attributesMap = ((Map<String, List<ENONewAttribute>>) resultMap.get("attributes"));
				if (attributesMap!= null) {
					// This path always passes false for the UX-modify flag, because no business
					// rule is evaluated in getTypesInfo.
					JsonObject attributesJson = ENONewAttributesHelper.build(attributesMap, false);
					if (attributesJson != null) {
						objectBuilder.add("attributes", attributesJson);
					}
				}
			}
			//Add reInitOnSecCtxChange;
			if (resultMap.containsKey("reInitOnSecCtxChange")) {
				// The presence of the key alone decides the output, and the value written is
				// always true.
				objectBuilder.add("reInitOnSecCtxChange", true);
			}
		}
		return objectBuilder.build();
	}
}
