/*
 * Serves a create dialog for CAD kinds of object. It maps the requested kind to a platform type
 * and builds the UI proxy with its create buttons, lock button state and template attributes. It
 * then creates the object through one of two delegates and, as chosen, changes its maturity,
 * reserves it and connects it under parent objects. The choice of state and lock travels from
 * request parameters into transaction parameters before creation and into follow-up calls after
 * it. createProxyForUIinitialization and createNew rebuild both delegates on each call, bound to
 * the adapter's current newContext.
 */
package com.lanvebex.createcontent.leadingapp;

import com.lanvebex.createcontent.ENONewApplicationAdapter;
import com.lanvebex.createcontent.ErrorMngt.ENONewAppException;
import com.lanvebex.createcontent.irpc.ENOIRPCCreateContentImpl;
import com.lanvebex.createcontent.models.ENONewAttribute;
import com.lanvebex.createcontent.models.ENONewBOProxy;
import com.lanvebex.createcontent.models.ENONewOptions;
import com.lanvebex.createcontent.models.ENONewProxy;
import com.lanvebex.createcontent.models.ENONewType;
import com.lanvebex.createcontent.models.dialogButton.ButtonOption;
import com.lanvebex.createcontent.models.dialogButton.CreateButtonOnUI;
import com.lanvebex.createcontent.ups.ENOPowerByCreateContentImpl;
import com.lanvebex.lockServices.rest.v1.ENOLockServicesRest;
import com.lanvebex.platform.model.itf.IConnectionAuthoringServices;
import com.lanvebex.platform.model.itf.IOxidService;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.INavBusProvider;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.lanvebex.platform.model.services.AuthoringServicesProvider;
import com.lanvebex.platform.model.services.IdentificationServicesProvider;
import com.lanvebex.platform.model.services.NavigationServicesProvider;
import com.lanvebex.rest.service.lifecycle.MaturityResource;
import com.matrixone.apps.domain.util.MessageUtil;
import com.matrixone.json.JSONArray;
import com.matrixone.json.JSONObject;
import com.matrixone.vplm.teamengineeringparameter.itf.ITeamEngineeringParameter;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.db.CreateParameters;
import matrix.db.TransactionParameters;
import matrix.util.MatrixException;

public class ENOCADCreateContentImpl extends ENONewApplicationAdapter {

	/**
	 * Taken from the "typeName" request parameter only while still null and never reset here, so
	 * later calls on the same instance keep the first value; getTemplateInfoForCADs passes it to
	 * both delegates.
	 */
	String newType = null;
	/**
	 * Both delegates are replaced by a fresh instance on every call to the matching initialize
	 * method, so no state carries over between requests.
	 */
	ENOPowerByCreateContentImpl powerByImpl = null;
	ENOIRPCCreateContentImpl irpcImpl = null;

	public static  final String TYPENAME_ASSEMBLY = "assembly";
	public static final String TYPENAME_COMPONENT = "component";
	public static final String TYPENAME_DRAWING = "drawing";

	public static final String PROPERTIES_FILENAME = "enoCADStringResources";
	public static final String NLS_PREFIX_PACKAGENAME = "enoNewCAD.server.package.name.";
	public static final String NLS_PREFIX_CREATEBUTTONLABEL = "enoNewCAD.server.createCloseBtn.";

	/**
	 * Both parameter classes are loaded by name and instantiated by reflection; their GetValue
	 * result drives button order, lock state and the transaction flags below.
	 */
	private static final String teamEngineeringAutoPromoteClassName = "com.matrixone.vplm.autopromote.impl.TeamEngineeringParameter_AutoPromoteFirstMinorRev";
	private static final String teamEngineeringAutoLockClassName = "com.matrixone.vplm.evpparameters.impl.TeamEngineeringParameter_AutoReserveOnDefinition";

	/**
	 * Must run before any use of powerByImpl, since the delegate reads the same newContext as this
	 * adapter.
	 */
	private void initializePowerByImpl() {
		powerByImpl = new ENOPowerByCreateContentImpl();
		powerByImpl.setENONewContext(newContext);
	}

	private void initializeIRPCImpl() {
		irpcImpl = new ENOIRPCCreateContentImpl();
		irpcImpl.setENONewContext(newContext);
	}

	@Override
	public List<ENONewType> getListofTypes(String type, boolean returnSubTypes) throws ENONewAppException {
		List<ENONewType> listOfTypes = null;
		Context context = this.newContext.getContext();

		// Only "assembly", "component" and "drawing" are remapped; any other value, including
		// null, goes to the superclass unchanged.
		if (TYPENAME_ASSEMBLY.equals(type) || TYPENAME_COMPONENT.equals(type)) {
			type = "VPMReference";
		} else if (TYPENAME_DRAWING.equals(type)) {
			type = "Drawing";
		}

		listOfTypes = super.getListofTypes(type, returnSubTypes);
		if (listOfTypes != null) {
			initializeIRPCImpl();
			// Computed once, before the loop, and applied only to types that already have a
			// package name; types whose package name is null keep null.
			String packageName = irpcImpl.getPackageName(context, "physicalProductStructure");

			listOfTypes.forEach(t -> {
				if (null != t.getPackageName()) {
					t.setPackageName(packageName);
				}
			});
		}
		return listOfTypes;
	}

	public CreateButtonOnUI getOptionsForCreateButton(ENONewBOProxy proxy) throws ENONewAppException {
		CreateButtonOnUI createButtonModel = null;
		Context context = this.newContext.getContext();
		try {
			// Index 0 of the returned states is treated as the partial state and index 1 as the
			// in-work state; if the lookup returns null, the exception is caught below and null is
			// returned.
			JSONArray states = getStatesListForPolicy(context, proxy.getCreateParameters().getPolicy());

			ButtonOption partialButtonOption = null;
			ButtonOption inWorkButtonOption = null;

			JSONObject partialStateObj = states.getJSONObject(0);
			if (partialStateObj != null) {
				String stateSymbolicName = partialStateObj.getString("stateSysName");
				String stateUserName = partialStateObj.getString("stateUserName");

				// The label key is the prefix plus the state's symbolic name, with the user-facing
				// state name as the message argument; for a state named X the key becomes
				// enoNewCAD.server.createCloseBtn.X.
				String viewName = MessageUtil.getMessage(context, null,
						NLS_PREFIX_CREATEBUTTONLABEL + stateSymbolicName, new Object[] { stateUserName }, null,
						context.getLocale(), PROPERTIES_FILENAME);

				partialButtonOption = new ButtonOption(stateSymbolicName, viewName);
			}

			JSONObject inworkStateObj = states.getJSONObject(1);
			if (inworkStateObj != null) {
				String stateSymbolicName = inworkStateObj.getString("stateSysName");
				String stateUserName = inworkStateObj.getString("stateUserName");

				String viewName = MessageUtil.getMessage(context, null,
						NLS_PREFIX_CREATEBUTTONLABEL + stateSymbolicName, new Object[] { stateUserName }, null,
						context.getLocale(), PROPERTIES_FILENAME);

				inWorkButtonOption = new ButtonOption(stateSymbolicName, viewName);
			}

			// Incorporate this code to send Create buttons options in appropriate order
			// based on Auto Promote to In Work Ability checkbox

			if (inWorkButtonOption != null && partialButtonOption != null) {
				ITeamEngineeringParameter parameter = (ITeamEngineeringParameter) Class.forName(teamEngineeringAutoPromoteClassName).newInstance();
				String autoPromoteValue = parameter.GetValue(context);

				List<ButtonOption> listOfOptions = new ArrayList<>();

				// Disable puts the partial state first and Enable puts the in-work state first;
				// any other value leaves the list empty while a model is still returned.
				if ("DisableAutoPromoteFirstMinorRevAbility".equals(autoPromoteValue)) {
					listOfOptions.add(partialButtonOption);
					listOfOptions.add(inWorkButtonOption);
				} else if ("EnableAutoPromoteFirstMinorRevAbility".equals(autoPromoteValue)) {
					listOfOptions.add(inWorkButtonOption);
					listOfOptions.add(partialButtonOption);
				}

				createButtonModel = new CreateButtonOnUI();
				createButtonModel.setListOfOptions(listOfOptions);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null when either button could not be built or when any step threw.
		return createButtonModel;
	}

	public ENONewBOProxy createProxyForUIinitialization(ENONewType newType, ENONewOptions options)
			throws ENONewAppException {
		ENONewBOProxy proxy = null;

		Context context = this.newContext.getContext();

		// The proxy is built by the irpc delegate whatever the type; both delegates are created
		// first because addVolatileAttributes uses each of them.
		HashMap param = options.getParam();
		if (this.newType == null) {
			if (param != null) {
				if (param.containsKey("typeName")) {
					this.newType = (String) param.get("typeName");
				}
			}
		}

		initializePowerByImpl();
		initializeIRPCImpl();
		proxy = irpcImpl.createProxyForUIinitialization(newType, options);

		//code to set the lock button state
		boolean isLockButtonEnabledFor6W = options.isLockActive();
		// The lock button state is set only when the options report the lock as active; otherwise
		// the proxy keeps whatever state the delegate gave it.
		if (isLockButtonEnabledFor6W) {
			setLockStatus(context, proxy);
		}

		// add template volatile attributes
		addVolatileAttributes(context, proxy, param);
		return proxy;
	}

	public JsonObject createNew(ENONewType abstractENONewType, ENONewBOProxy proxy, ENONewOptions options)
			throws ENONewAppException {

		Context context = this.newContext.getContext();
		HashMap param = options.getParam();
		List<String> parentPIDs = null;
		String buttonOption = null;
		boolean inWorkOption = false;
		String lockButtonOption = null;
		boolean lockAtCreation = false;

		// The parent list and the two button options are read only inside this block, so once
		// newType is set on this instance, buttonOption and lockButtonOption stay null and no
		// maturity or lock handling follows.
		if (this.newType == null) {
			if (param != null) {
				if (param.containsKey("typeName")) {
					this.newType = (String) param.get("typeName");
				}
				if (param.containsKey("parentPIDs")) {
					parentPIDs = (List<String>) param.get("parentPIDs");
				}
				if (param.containsKey("createButtonOption")) {
					buttonOption = (String) param.get("createButtonOption");
				}
				if (param.containsKey("lockButtonOption")) {
					lockButtonOption = (String) param.get("lockButtonOption");
				}
			}
		}
		// Both setters write transaction parameters before the delegate creates the object, so the
		// creation sees them; a true return asks for the matching follow-up step after creation.
		inWorkOption = setTransactionParametersforMaturity(context, proxy, buttonOption);
		lockAtCreation = setTransactionParametersforLock(context, proxy, lockButtonOption);
		initializePowerByImpl();
		initializeIRPCImpl();
		List<ENONewAttribute> volatileAttributes = null;
		String templateName = "";

		// get volatiles from proxy
		volatileAttributes = proxy.getVolatileAttributesList();
		// A proxy without a volatile attribute list creates nothing and ends in
		// LEADING_APP_CREATE.
		if(volatileAttributes != null) {
			//find Template in volatileAttributes
			for( ENONewAttribute volatileAttr : volatileAttributes) {
				// Only the first value of the first attribute named "Template" is used; if no such
				// attribute exists the name stays empty.
				if (volatileAttr.getName().equals("Template")) {
					List value = volatileAttr.getValue();
					if(value != null && value.size() > 0) {
						templateName = (String) value.get(0);
					}
					break;
				}
			}

			JsonObject result = null;
			// A non-empty template name outside V6TemplateNames goes to powerByImpl; an empty name
			// or a listed one goes to irpcImpl.
			if(!ENOIRPCCreateContentImpl.V6TemplateNames.contains(templateName) &&  !templateName.isEmpty()) {
				result = powerByImpl.createNew(abstractENONewType, proxy, options);
			} else {
				result = irpcImpl.createNew(abstractENONewType, proxy, options);
			}

			// Follow-up steps need the new object's physicalid; maturity is changed before the
			// lock is taken, and each failure is rethrown as its own error code.
			if (result != null && result.containsKey("physicalid")) {

				// Change Lifecycle to In Work State or Partial State
				if (inWorkOption) {
					try {
						moveToState(context, result, proxy.getCreateParameters().getType(), buttonOption);
					} catch (Exception ex) {
						ex.printStackTrace();
						throw new ENONewAppException(ENONewAppException.ErrorCode.CHANGE_MATURITY_FAILED, null, null, null);
					}
				}

				//Lock on Creation
				if (lockAtCreation) {
					try {
						lockObject(context, result, lockAtCreation);
					} catch (Exception ex) {
						ex.printStackTrace();
						throw new ENONewAppException(ENONewAppException.ErrorCode.LOCK_FAILED, null, null, null);
					}
				}
			} else {
				System.out.println("result does not contains physicalid, skipping lock and maturity change on new object");
			}
			return result;
		} else {
			throw new ENONewAppException(ENONewAppException.ErrorCode.LEADING_APP_CREATE, null, null, null);
		}
	}

	public JsonObject insertNew(ENONewType abstractENONewType, ENONewBOProxy proxy, ENONewOptions options)
			throws ENONewAppException {
		JsonObject json = null;
		Context context = this.newContext.getContext();
		HashMap param = options.getParam();

		// Any exception from createNew propagates unchanged, since the call sits outside the try
		// below.
		json = createNew(abstractENONewType, proxy, options);
		try {
			if (json != null) {
				// A transaction is started only when none is active, so the connection inserts run
				// inside one.
				if (!context.isTransactionActive()) {
					context.start(true);
				}
				if (param != null) {
					// The parent list is read here directly, independent of the newType check in
					// createNew.
					List<String> parentPIDs = (List<String>) param.get("parentPIDs");
					if (parentPIDs != null && parentPIDs.size() > 0) {
						IOxidService oxidServices = IdentificationServicesProvider.getOxidService();
						INavBusProvider navBusProvider = NavigationServicesProvider.getNavBusProvider();
						String newPID = json.getString("physicalid");
						INavBusObject newObjectNavBO = navBusProvider.createNavBusObject(context,
								oxidServices.getOxidFromPid(context, newPID));

						JsonObjectBuilder rootBuilder = Json.createObjectBuilder();
						rootBuilder.add("physicalid", newPID);
						JsonArrayBuilder objectResBuilder = null;

						IConnectionAuthoringServices connectionServices = AuthoringServicesProvider
								.getConnectionAuthoringServices();

						objectResBuilder = Json.createArrayBuilder();
						// Each parent becomes the source of a new connection to the created
						// object; a null connection is skipped, so relations can hold fewer
						// entries than parentPIDs.
						for (String parentPID : parentPIDs) {
							INavBusConnection connection = connectionServices.insert(context,
									navBusProvider.createNavBusObject(context,
											oxidServices.getOxidFromPid(context, parentPID)),
									newObjectNavBO, null, null, null, null, null);
							if (connection != null) {
								String connectionPID = ((IOxIdentifiable) connection).getOxid().getPhysicalid();
								String connectionAlias = IdentificationServicesProvider.getAliasService()
										.getAlias(context, connection, null);
								JsonObjectBuilder connectionObjectBuilder = Json.createObjectBuilder();
								connectionObjectBuilder.add("fromID", parentPID);
								connectionObjectBuilder.add("toID", newPID);
								connectionObjectBuilder.add("relationshipID", connectionPID);
								connectionObjectBuilder.add("relationshipname", connectionAlias);
								objectResBuilder.add(connectionObjectBuilder.build());
							}
						}
						rootBuilder.add("relations", objectResBuilder.build());
						// The created result is replaced by an object holding only physicalid and
						// relations, so other fields from createNew are not returned when parents
						// are given.
						json = rootBuilder.build();
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// Any failure while connecting, including one on a single parent, is reported as
			// INSERTION_FAILED.
			throw new ENONewAppException(ENONewAppException.ErrorCode.INSERTION_FAILED, null, null, null);
		}
		return json;
	}

	// collects the template information and sets the Power By and 3DEXPERIENCE volatile attributes on the proxy
	private boolean addVolatileAttributes(Context context, ENONewBOProxy proxy, HashMap param)
			throws ENONewAppException {
		boolean result = false;
		Boolean alwaysUseDefaultOrder = true;
		HashMap<String, HashMap<String, Object>> nameTemplateInfo = new HashMap<>();
		List<String> addedTemplates = new ArrayList<>();

		// nameTemplateInfo and addedTemplates are filled in place by the call and then handed to
		// both delegates, powerByImpl first and irpcImpl second.
		alwaysUseDefaultOrder =
				getTemplateInfoForCADs(context,proxy,param, alwaysUseDefaultOrder, nameTemplateInfo, addedTemplates);
		powerByImpl.setVolatileAttributes(context,proxy,nameTemplateInfo, alwaysUseDefaultOrder);
		irpcImpl.setVolatileAttributes(proxy);
		return result;
	}

	// Get Power By Template Information for corresponding Type for which Create Panel is being drawn
	private Boolean getTemplateInfoForCADs(Context context, ENONewBOProxy proxy, HashMap param,
										  Boolean alwaysUseDefaultOrder, HashMap<String, HashMap<String, Object>>  nameTemplateInfo,
										  List<String> addedTemplates) throws ENONewAppException {

		// The type comes from the proxy's CreateParameters, not from newType, and both are passed
		// to the template lookup.
		String type = ((CreateParameters) proxy.getProxy().get()).getType();

		powerByImpl.getXCADTemplateInfo(context, type, newType, param, nameTemplateInfo, addedTemplates);

		// The flag ends true as soon as one template has no "order" key and false only when all
		// have it; with no templates it keeps the caller's value, true here. For two templates
		// where only one has an order, the result is true.
		for (String templateName : nameTemplateInfo.keySet()) {
			if(!nameTemplateInfo.get(templateName).containsKey("order")) {
				alwaysUseDefaultOrder = true;
				break;
			} else {
				alwaysUseDefaultOrder = false;
			}
		}

		// Templates added here come after the flag is computed, so they do not change it.
		irpcImpl.add3DExperienceTemplate(context, newType, addedTemplates, alwaysUseDefaultOrder,
				nameTemplateInfo);
		return alwaysUseDefaultOrder;
	}

	private boolean setLockStatus(Context context, ENONewBOProxy proxy) {
		boolean result = false;
		try {
			ITeamEngineeringParameter parameter = (ITeamEngineeringParameter) Class
					.forName(teamEngineeringAutoLockClassName).newInstance();
			String reserveOnValue = parameter.GetValue(context);

			// "Both" or "Reference" preselects LOCK; any other value, including null, preselects
			// UNLOCK.
			if ("Both".equals(reserveOnValue) || "Reference".equals(reserveOnValue)) {
				proxy.setLockButtonState(ENONewProxy.LockButtonOption.LOCK);
			} else {
				proxy.setLockButtonState(ENONewProxy.LockButtonOption.UNLOCK);
			}

			// Returns true only when the state was set; on any exception the proxy's lock state is
			// left as it was.
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private boolean setTransactionParametersforMaturity(Context context, ENONewBOProxy proxy, String buttonOption) {
		boolean result = false;

		try {
			// With no button option nothing is written and false is returned, so createNew skips
			// the maturity change.
			if (buttonOption != null) {
				boolean inWorkOption = false;
				ITeamEngineeringParameter parameter = (ITeamEngineeringParameter) Class.forName(teamEngineeringAutoPromoteClassName).newInstance();
				String autoPromoteValue = parameter.GetValue(context);

				JSONArray states = getStatesListForPolicy(context, proxy.getCreateParameters().getPolicy());

				String partialState = states.getJSONObject(0).getString("stateSysName");
				String inWorkState = states.getJSONObject(1).getString("stateSysName");
				if (partialState != null && inWorkState != null) {
					// Under Disable the flag is always TRUE, and true is returned only when the
					// in-work button was pressed; createNew then moves the new object to that
					// state.
					if ("DisableAutoPromoteFirstMinorRevAbility".equals(autoPromoteValue)) {
						inWorkOption = true;
						if (inWorkState.equals(buttonOption)) {
							result = true;
						}
					} else if ("EnableAutoPromoteFirstMinorRevAbility".equals(autoPromoteValue)) {
						if (partialState.equals(buttonOption)) {
							inWorkOption = true;
						} else if (inWorkState.equals(buttonOption)) {
							inWorkOption = false;
						}
					}

					TransactionParameters params = context.getTransactionParams();
					if (null != params) {
						params.setData(context,
								"SaveAsInWorkHandledByClient", inWorkOption? "TRUE": "FALSE");
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;

	}

	private boolean setTransactionParametersforLock(Context context, ENONewBOProxy proxy, String lockButtonOption) {
		boolean result = false;

		try {
			// With no lock option nothing is written and false is returned, so createNew does not
			// reserve the object.
			if (lockButtonOption != null) {
				boolean readytolock = false;
				ITeamEngineeringParameter parameter = (ITeamEngineeringParameter) Class.forName(teamEngineeringAutoLockClassName).newInstance();
				String reserveOnValue = parameter.GetValue(context);

				// When reservation is configured, LOCK writes FALSE, UNLOCK writes TRUE and any
				// other option writes FALSE, and false is returned.
				if ("Both".equals(reserveOnValue) || "Reference".equals(reserveOnValue)) {
					if (ENONewProxy.LockButtonOption.LOCK.toString().equals(lockButtonOption)) {
						readytolock = false;
					}else if(ENONewProxy.LockButtonOption.UNLOCK.toString().equals(lockButtonOption)) {
						readytolock = true;
					}
				} else {
					// Otherwise the flag is always TRUE, and only a LOCK choice returns true so
					// that createNew reserves the object after creation.
					readytolock = true;
					if (ENONewProxy.LockButtonOption.LOCK.toString().equals(lockButtonOption)) {
						result = true;
					}
				}

				TransactionParameters params = context.getTransactionParams();
				if (null != params) {
					params.setData(context,
						"LockAtCreationHandledByClient", readytolock? "TRUE": "FALSE");
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}


	private JSONArray getStatesListForPolicy(Context context, String policy) throws Exception, MatrixException {
		JSONArray statesList = null;

		// The request body lists the single policy name, inserted as given between quotes.
		String json = "{policies: [\"" + policy + "\"]}";
		JSONObject resultsObject = new MaturityResource().getStatesAttr_internal(context, json);

		// States are returned only when the first policy in the answer has the requested name and
		// a states array; in every other case the result is null.
		if (resultsObject.contains("policies")) {
			JSONArray policiesArray = resultsObject.getJSONArray("policies");
			JSONObject policyObject = policiesArray.getJSONObject(0);

			if (policyObject.contains("policyName")) {
				String policyServer = policyObject.getString("policyName");
				if (policyServer != null && policy.equals(policyServer)) {
					if (policyObject.contains("states")) {
						statesList = policyObject.getJSONArray("states");
					}
				}
			}
		}
		return statesList;
	}

	private JSONObject moveToState(Context context, JsonObject jsonObj, String type, String statename)
			throws Exception {
		// The payload carries one entry with the type, the target state symbolic name and the new
		// physicalid.
		String payloadValue = "{data:[{\"type\":\"" + type + "\",  \"tostate\":\"" + statename
				+ "\",\"physicalid\":\"" + jsonObj.getString("physicalid") + "\"}]}";

		return new MaturityResource().maturityChange_internal(context, payloadValue);
	}

	private Map<String, String> lockObject(Context context, JsonObject jsonObj, boolean isLockAtCreation)
			throws Exception {
		ENOLockServicesRest lockServicesRest = new ENOLockServicesRest();
		String newPID = jsonObj.getString("physicalid");
		List<String> listOfPIDs = Arrays.asList(newPID);

		Map<String, String> mapOfPIDwithSuccessOrError = lockServicesRest.reserveUnreserve(context, isLockAtCreation, listOfPIDs);
		// Any entry in the returned map counts as a failure and raises an exception; on success
		// the empty map is returned.
		if (mapOfPIDwithSuccessOrError.size() > 0) {
			throw new Exception("lock error");
		} else {
			return mapOfPIDwithSuccessOrError;
		}

	}
}
