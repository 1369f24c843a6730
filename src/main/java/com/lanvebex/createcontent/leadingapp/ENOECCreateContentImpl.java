/*
 * Extends the generic new-content adapter for three fixed product types. It lists them with
 * localized labels, attaches a matching secondary interface to the type before the proxy is built,
 * and offers create-button and lock choices taken from team engineering parameters. The UI side
 * first calls createProxyForUIinitialization and getOptionsForCreateButton. The chosen button
 * values come back in the options map to createNew, which writes transaction flags before creation
 * and then runs any maturity change and lock that those flags call for. insertNew reuses createNew
 * and then connects the new object under each parent physical id.
 */
package com.lanvebex.createcontent.leadingapp;

import com.lanvebex.createcontent.ENONewApplicationAdapter;
import com.lanvebex.createcontent.ErrorMngt.ENONewAppException;
import com.lanvebex.createcontent.models.ENONewBOProxy;
import com.lanvebex.createcontent.models.ENONewOptions;
import com.lanvebex.createcontent.models.ENONewProxy;
import com.lanvebex.createcontent.models.ENONewType;
import com.lanvebex.createcontent.models.dialogButton.ButtonOption;
import com.lanvebex.createcontent.models.dialogButton.CreateButtonOnUI;
import com.lanvebex.i3dx.kwe.I3DXBOProxy;
import com.lanvebex.knowledge_itfs.IKweInstance;
import com.lanvebex.lockServices.rest.v1.ENOLockServicesRest;
import com.lanvebex.platform.model.itf.IConnectionAuthoringServices;
import com.lanvebex.platform.model.itf.IMdBusinessObjectFactory;
import com.lanvebex.platform.model.itf.IMdProxyFactory;
import com.lanvebex.platform.model.itf.IOxidService;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.INavBusProvider;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.lanvebex.platform.model.services.AuthoringServicesProvider;
import com.lanvebex.platform.model.services.IdentificationServicesProvider;
import com.lanvebex.platform.model.services.NavigationServicesProvider;
import com.lanvebex.rest.service.lifecycle.MaturityResource;
import com.matrixone.apps.domain.util.EnoviaResourceBundle;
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
import java.util.UUID;

import matrix.db.BusinessInterface;
import matrix.db.BusinessInterfaceList;
import matrix.db.Context;
import matrix.db.CreateParameters;
import matrix.db.MQLCommand;
import matrix.db.TransactionParameters;
import matrix.util.MatrixException;

public class ENOECCreateContentImpl extends ENONewApplicationAdapter {

    /**
     * Type name read from the options map's typeName entry; once set, later initialization calls
     * on this instance keep it and do not read the map again.
     */
    String newType = null;
    /**
     * Interface name matched to newType; it is reset to null on each initialization, so a type
     * outside the three handled ones gets no interface.
     */
    String _secondaryType = null;

    public static final String CAD_3DEXPERIENCE = "3DExperience";

    /**
     * Asset names this class handles itself; any other asset is passed to the parent adapter.
     */
    public static final String TYPENAME_ASSEMBLY_CBDAssembly = "PhysicalProductCBDAssembly";
    public static final String TYPENAME_ASSEMBLY_CBDBoard = "PhysicalProductCBDBoard";
    public static final String TYPENAME_ASSEMBLY_CBDComponent = "PhysicalProductPLMPCBPhysicalComponent";

    /**
     * Interface names paired by position with the type names above: assembly, board, component.
     */
    public static final String SECONDARY_TYPE_CBDAssembly = "CBDAssembly";
    public static final String SECONDARY_TYPE_CBDBoard = "CBDBoard";
    public static final String SECONDARY_TYPE_CBDComponent = "PLMPCBPhysicalComponent";
    
    /**
     * Resource bundle and key prefixes; a key is a prefix plus a type or state name, e.g.
     * NLS_PREFIX_TYPE plus PhysicalProductCBDBoard gives
     * enoNewEC.server.type.PhysicalProductCBDBoard.
     */
    public static final String PROPERTIES_FILENAME           = "enoElectronicCompStringResources";
    public static final String NLS_PREFIX_TYPE               = "enoNewEC.server.type.";
    public static final String NLS_PREFIX_PACKAGENAME        = "enoNewEC.server.package.name.";
    public static final String NLS_PREFIX_CREATEBUTTONLABEL  = "enoNewEC.server.createCloseBtn.";
    public static final String TYPE_VPMREFERENCE             = "VPMReference";

    /**
     * Class names loaded by reflection to read the auto-promote and auto-reserve team engineering
     * parameters; each use creates a fresh instance and reads its value in the current context.
     */
    private static final String teamEngineeringAutoPromoteClassName = "com.matrixone.vplm.autopromote.impl.TeamEngineeringParameter_AutoPromoteFirstMinorRev";
    private static final String teamEngineeringAutoLockClassName = "com.matrixone.vplm.evpparameters.impl.TeamEngineeringParameter_AutoReserveOnDefinition";

    /**
     * For the three handled assets, builds a one-element list from the localized type label, the
     * shared ElectronicItems package label and the icon of the parent's first VPMReference entry,
     * and ignores returnSubTypes. Other assets are delegated unchanged with returnSubTypes passed
     * through.
     */
    @Override
    public List<ENONewType> getListofTypes(String asset, boolean returnSubTypes) throws ENONewAppException {
        List<ENONewType> listofTypes = null;
        ENONewType type = null;
        String nls_string = null;
        String packageName = null;
        String typeName = null;
        String typeIcon = null;
        Context context = this.newContext.getContext();

        if ( TYPENAME_ASSEMBLY_CBDAssembly.equals(asset) || TYPENAME_ASSEMBLY_CBDBoard.equals(asset) || TYPENAME_ASSEMBLY_CBDComponent.equals(asset)){
            //Get nls_String
            packageName  = EnoviaResourceBundle.getProperty(context, PROPERTIES_FILENAME, context.getLocale(), NLS_PREFIX_PACKAGENAME +"ElectronicItems");

            //Get Iconname
            ENONewType vpmRefType = super.getListofTypes(TYPE_VPMREFERENCE, false).get(0);
            // Needs the parent to return at least one VPMReference type, since get(0) throws on an
            // empty list.
            typeIcon = vpmRefType.getIcon();

            // Each case copies the matched constant, so typeName always equals asset; the guard
            // above makes every case reachable, so no default is needed.
            switch (asset) {

                case TYPENAME_ASSEMBLY_CBDAssembly:
                    typeName = TYPENAME_ASSEMBLY_CBDAssembly;
                    break;
                case TYPENAME_ASSEMBLY_CBDBoard:
                    typeName = TYPENAME_ASSEMBLY_CBDBoard;
                    break;
                case TYPENAME_ASSEMBLY_CBDComponent:
                    typeName = TYPENAME_ASSEMBLY_CBDComponent;
                    break;
            }

            nls_string = NLS_PREFIX_TYPE+typeName;
            nls_string = EnoviaResourceBundle.getProperty(context, PROPERTIES_FILENAME, context.getLocale(), nls_string);
            type = new ENONewType(typeName, nls_string, typeIcon, packageName);
            // Arrays.asList returns a fixed-size list, so callers cannot add types to it.
            listofTypes = Arrays.asList(type);
        } else {
            listofTypes = super.getListofTypes(asset, returnSubTypes);
        }
        return listofTypes;
    }

    /**
     * Builds two create-button choices from the first two states of the proxy's policy. Each label
     * uses the key prefix plus the state's system name, with the state's user name as the message
     * argument. The auto-promote parameter sets the order, and the first option is the default:
     * Disable puts the initial state first and Enable puts the next state first. Any other
     * parameter value gives an empty option list. Any exception is printed and null is returned.
     */
    public CreateButtonOnUI getOptionsForCreateButton(ENONewBOProxy proxy)throws ENONewAppException {
        CreateButtonOnUI ui = null;
        ButtonOption initialStateOption = null;
        ButtonOption nextStateOption = null;
        Context context = this.newContext.getContext();

        try {
            JSONArray statesArray = getStatesListForPolicy(context, proxy.getCreateParameters().getPolicy());
            JSONObject stateobject = statesArray.getJSONObject(0);        //initial state of policy, get values for its state name and user name
            if(stateobject != null) {
                String stateSysName = stateobject.getString("stateSysName");
                String stateUserName = stateobject.getString("stateUserName");
                String msg = MessageUtil.getMessage(context, null, NLS_PREFIX_CREATEBUTTONLABEL +stateSysName, new Object[] {stateUserName}, null, context.getLocale(), PROPERTIES_FILENAME);
                initialStateOption = new ButtonOption(stateSysName, msg);
            }
            stateobject = statesArray.getJSONObject(1);        //next state of policy, get values for its state name and user name
            if(stateobject != null) {
                String stateSysName = stateobject.getString("stateSysName");
                String stateUserName = stateobject.getString("stateUserName");
                String msg = MessageUtil.getMessage(context, null, NLS_PREFIX_CREATEBUTTONLABEL +stateSysName, new Object[] {stateUserName}, null, context.getLocale(), PROPERTIES_FILENAME);
                nextStateOption = new ButtonOption(stateSysName, msg);
            }
            // Options are offered only when both states were found; otherwise ui stays null.
            if(nextStateOption != null && initialStateOption != null) {
                // The class is loaded by name on every call, so if loading fails the catch below
                // prints the error and the method returns null.
                ITeamEngineeringParameter parameter = (ITeamEngineeringParameter) Class.forName(teamEngineeringAutoPromoteClassName).newInstance();
                String createReleaseOptionString = parameter.GetValue(context);
                List<ButtonOption> options = new ArrayList<>();
                // the first option in the list is the default one
                if ("DisableAutoPromoteFirstMinorRevAbility".equals(createReleaseOptionString)) {
                                        options.add(initialStateOption);
                    options.add(nextStateOption);
                } else if ("EnableAutoPromoteFirstMinorRevAbility".equals(createReleaseOptionString)) {
                    options.add(nextStateOption);
                    options.add(initialStateOption);
                }
                ui = new CreateButtonOnUI();
                ui.setListOfOptions(options);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ui;
    }

    /**
     * Matches the chosen type name to its secondary interface and sets that interface on
     * selectedType before delegating, so the parent builds the proxy from the type with the
     * interface attached.
     */
    @Override
    public ENONewBOProxy createProxyForUIinitialization(ENONewType selectedType, ENONewOptions options)
            throws ENONewAppException {
        ENONewBOProxy proxy = null;
        Context context = this.newContext.getContext();
        HashMap map = options.getParam();
        // typeName is read only while newType is unset; a changed map on a later call on the same
        // instance is ignored.
        if (this.newType == null)
            if (map != null && map.containsKey("typeName"))
                this.newType = (String)map.get("typeName");
        if (this.newType != null && !this.newType.isEmpty()) {
            // Cleared each time, so an unmatched type leaves the selected type's interface list
            // untouched.
            this._secondaryType = null;
            switch (this.newType) {
                case TYPENAME_ASSEMBLY_CBDAssembly:
                    this._secondaryType = SECONDARY_TYPE_CBDAssembly;
                    break;
                case TYPENAME_ASSEMBLY_CBDBoard:
                    this._secondaryType = SECONDARY_TYPE_CBDBoard;
                    break;
                case TYPENAME_ASSEMBLY_CBDComponent:
                    this._secondaryType = SECONDARY_TYPE_CBDComponent;
                    break;
                default:
                    break;
            }
            if (this._secondaryType != null) {
                BusinessInterfaceList interfaceList = new BusinessInterfaceList();
                BusinessInterface businessInterface = new BusinessInterface(this._secondaryType,
                        context.getVault());
                interfaceList.add(businessInterface);
                selectedType.setInterfaceList(interfaceList);
            }
        }
        proxy = super.createProxyForUIinitialization(selectedType, options);
        // When locking is active, the lock button is preset from the auto-reserve parameter; if
        // that fails, the error is printed and the proxy is still returned.
        if (options.isLockActive()) {
            setLockStatus(context, proxy);
        }
        return proxy;
    }

    /**
     * Reads createButtonOption and lockButtonOption from the options map and turns them into
     * transaction flags, then creates the object, then runs the maturity change and lock those
     * flags call for. The returned object holds only physicalid, and only when one was found.
     */
    public JsonObject createNew(final ENONewType newType, final ENONewBOProxy i3dxproxy, final ENONewOptions options) throws ENONewAppException {
        JsonObjectBuilder result = Json.createObjectBuilder();
        boolean isLockflag = false;
        boolean isMaturityFlag = false;
        Context context = this.newContext.getContext();
        JsonObject returnObj = null;
        HashMap map = options.getParam();
        String createButtonOption = null;
        String lockButtonOption = null;
        if(map != null) {
            if (map.containsKey("createButtonOption")) {
                createButtonOption = (String) map.get("createButtonOption");
            }
            if (map.containsKey("lockButtonOption")) {
                lockButtonOption = (String) map.get("lockButtonOption");
            }
        }
        // Both setters run before creation, so the transaction data they write is already set when
        // the object is created.
        isMaturityFlag = setTransactionParametersforMaturity(context, i3dxproxy, createButtonOption);
        isLockflag = setTransactionParametersforLock(context, i3dxproxy, lockButtonOption);
        I3DXBOProxy proxy = i3dxproxy.getProxy();
        if(proxy == null) {
            throw new ENONewAppException(ENONewAppException.ErrorCode.NULL_I3DXBOPROXY, null, null, null);
        }

        try {
            // Creation returns null unless exactly one object was made, and null is reported as a
            // modeler create failure.
            INavBusObject object = create3DExperienceProduct(context, proxy, null);
            if (object == null)
                throw new ENONewAppException(ENONewAppException.ErrorCode.MODELER_CREATE, null, null, null);
            IOxIdentifiable identifiable = (IOxIdentifiable)object;
            String physicalid = identifiable.getOxid().getPhysicalid();
            if (physicalid != null)
                result.add("physicalid", physicalid);
        } catch (Exception e) {
            // Any failure, including the null case above, runs the hasCreateAccess probe to choose
            // between a no-access error and a generic create error.
            if (!hasCreateAccess(context, (CreateParameters)proxy.get()))
                throw new ENONewAppException(ENONewAppException.ErrorCode.NO_CREATE_ACCESS, null, null, null);
            throw new ENONewAppException(ENONewAppException.ErrorCode.LEADING_APP_CREATE, null, null, null);
        }
        returnObj = result.build();
        // build never returns null here, so the physicalid check alone decides whether the
        // post-create steps run.
        if(returnObj != null && returnObj.containsKey("physicalid")) {
            if(isMaturityFlag) {
                try {
                    // Promotes to the state the user chose, using the type from the proxy's create
                    // parameters.
                    moveToState(context, returnObj, i3dxproxy.getCreateParameters().getType(), createButtonOption);
                } catch(Exception e) {
                    e.printStackTrace();
                    throw new ENONewAppException(ENONewAppException.ErrorCode.CHANGE_MATURITY_FAILED, null, null, null);
                }
            }

            if(isLockflag) {
                try {
                    // isLockflag is true inside this branch, so lockObject always reserves here.
                    lockObject(context, returnObj, isLockflag);
                } catch(Exception e) {
                    e.printStackTrace();
                    throw new ENONewAppException(ENONewAppException.ErrorCode.LOCK_FAILED, null, null, null);
                }
            }
        }
        else {
            // Without a physicalid the maturity and lock steps are skipped and the result, with no
            // physicalid, is returned.
            System.out.println("result does not contains physicalid, skipping lock and maturity change on new object");
        }
        return returnObj;
    }

    /**
     * Creates the object through createNew. When parentPIDs lists parents, it inserts the object
     * under each parent and replaces the result with physicalid plus a relations array of fromID,
     * toID, relationshipID and relationshipname. With no parents, or no map, the createNew result
     * is returned as is.
     */
    public JsonObject insertNew(final ENONewType newType, final ENONewBOProxy i3dxproxy, final ENONewOptions options) throws ENONewAppException {
        JsonObject jsonObject = null;
        Context context = this.newContext.getContext();
        HashMap map = options.getParam();
        jsonObject = createNew(newType, i3dxproxy, options);
        try {
            if(jsonObject != null) {
                // Starts a transaction only when none is active, so the inserts join any
                // transaction already open.
                if (!context.isTransactionActive()) {
                    context.start(true);
                }
                if(map != null) {
                    List<String> parentList = (List<String>)map.get("parentPIDs");
                    if (parentList != null && parentList.size() > 0) {
                        IOxidService Oxid_Service = IdentificationServicesProvider.getOxidService();
                        INavBusProvider navbusprovider = NavigationServicesProvider.getNavBusProvider();
                        String objectId = jsonObject.getString("physicalid");
                        // The new object is resolved once, outside the loop, because it is the
                        // child of every insertion.
                        INavBusObject lastobject = navbusprovider.createNavBusObject(context, Oxid_Service.getOxidFromPid(context, objectId));
                        JsonObjectBuilder insertObj = Json.createObjectBuilder();
                        insertObj.add("physicalid", objectId);
                        IConnectionAuthoringServices connectionSrv =
                                AuthoringServicesProvider.getConnectionAuthoringServices();
                        JsonArrayBuilder relations = Json.createArrayBuilder();

                        for (String parent : parentList) {
                            INavBusObject busobject = navbusprovider.createNavBusObject(context, Oxid_Service.getOxidFromPid(context, parent));
                            //insert
                            INavBusConnection connection = connectionSrv.insert(context, busobject, lastobject, null, null, null, null, null);
                            // A null connection is skipped, so relations can be shorter than
                            // parentList: three parents with one null insert give two entries.
                            if (connection != null) {
                                String relationShipphysicalid = ((IOxIdentifiable) connection).getOxid().getPhysicalid();
                                String relationShipName = IdentificationServicesProvider.getAliasService().getAlias(context, connection, null);
                                JsonObjectBuilder insertTrace = Json.createObjectBuilder();
                                insertTrace.add("fromID", parent);
                                insertTrace.add("toID", objectId);
                                insertTrace.add("relationshipID", relationShipphysicalid);
                                insertTrace.add("relationshipname", relationShipName);
                                relations.add(insertTrace.build());
                            }
                        }
                        insertObj.add("relations", relations.build());
                        jsonObject= insertObj.build();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure here comes after the object was already created and is reported as an
            // insertion failure.
            e.printStackTrace();
            throw new ENONewAppException(ENONewAppException.ErrorCode.INSERTION_FAILED, null, null, null);
        }
        return jsonObject;
    }

    /**
     * Turns the single proxy into a modeler proxy and then into a business object, inside a
     * transaction started here if none is active. Returns null when either factory is missing or
     * the factory does not return exactly one object.
     */
    private INavBusObject create3DExperienceProduct(Context context, I3DXBOProxy proxy, Map<String, Object> d3gCreateParametersMap) throws Exception {
        INavBusObject cadProduct = null;
        if (!context.isTransactionActive()) {
            context.start(true);
        }
        IMdProxyFactory proxyFact = AuthoringServicesProvider
                .getProxyFactory();
        IMdBusinessObjectFactory busObjectfactory = AuthoringServicesProvider
                .getBusinessObjectFactory();
        List listmdProxy = null;
        List listofBOCreated = null;
        if (busObjectfactory != null && proxyFact != null) {
            // The input list has one entry, so exactly one created object is expected back.
            List<IKweInstance> mkweInstance = Arrays.asList(proxy);
            listmdProxy = proxyFact
                    .createBusinessObjectsProxyFromI3DXProxy(
                            context, mkweInstance,
                            null);
            listofBOCreated = busObjectfactory
                    .createBusinessObjectsFromProxies(
                            context, listmdProxy, d3gCreateParametersMap);
            if (listofBOCreated != null
                    && listofBOCreated.size() == 1)
                cadProduct = (INavBusObject) listofBOCreated.get(0);
        }
        return cadProduct;
    }

    /**
     * Probes create access by running an MQL add bus command for the given type and policy, with a
     * random name and revision A.1, or A for the VPLM_SMB_Definition_MajorRev policy. Only an
     * error text containing #1500028 returns false; success, any other error and a MatrixException
     * all return true.
     */
    public boolean hasCreateAccess(Context context, CreateParameters createParams) {
        String type = createParams.getType();
        String policy = createParams.getPolicy();
        String accessLevel = "A.1";
        if(policy.equals("VPLM_SMB_Definition_MajorRev")) {
            accessLevel = "A";
        }
        boolean access = true;
        // A UUID with its four dashes removed leaves 32 hex digits, which are then uppercased.
        String newName =  UUID.randomUUID().toString().replaceAll("-", "").toUpperCase();

        // The type, name, revision and policy are passed as $1 to $4 arguments, not joined into
        // the command text.
        String query = "add bus $1 $2 $3 policy $4";
        String[] args = new String[] {type, newName, accessLevel, policy};
        MQLCommand mqlCommand = new MQLCommand();
        try {
            mqlCommand.executeCommand(context, query, args);
            if(mqlCommand.getError() != null && !mqlCommand.getError().isEmpty()) {
                    if(mqlCommand.getError().contains("Error: #1500028")) {
                        access = false;
                    }
            }
        } catch (MatrixException e) {
            e.printStackTrace();
        }
        return access;
    }

    /**
     * Presets the proxy's lock button to LOCK when the auto-reserve parameter is Both or
     * Reference, and to UNLOCK otherwise. Returns true only if the parameter was read and the
     * state set; on an exception it prints the error and returns false.
     */
    private boolean setLockStatus(Context context, ENONewBOProxy proxy) {
        boolean flag = false;
        try {
            ITeamEngineeringParameter parameter = (ITeamEngineeringParameter) Class.forName(teamEngineeringAutoLockClassName).newInstance();
            String TeamEngineeringParameterAutoReserveOnDefinition = parameter.GetValue(context);        //should be Reference/Representation/Both based on enovia parameters
            if("Both".equals(TeamEngineeringParameterAutoReserveOnDefinition) || "Reference".equals(TeamEngineeringParameterAutoReserveOnDefinition)) {    //for "Both" and "Reference selection UI would be LOCK selected, in any other case its UNLOCK
                proxy.setLockButtonState(ENONewProxy.LockButtonOption.LOCK);
            } else {
                proxy.setLockButtonState(ENONewProxy.LockButtonOption.UNLOCK);
            }
            flag = true;
        } catch(Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Writes SaveAsInWorkHandledByClient from the auto-promote parameter and the chosen state, and
     * returns whether createNew must promote afterwards. With Disable the flag is TRUE, and
     * promotion is needed only when the second state was chosen. With Enable, the first state
     * gives TRUE and the second gives FALSE, and no later promotion is requested. Example: Enable
     * with the initial state chosen sets data to 1, writes TRUE and returns false. Any other
     * parameter value writes FALSE. Nothing is written when no option was given or a state name is
     * null.
     */
    private boolean setTransactionParametersforMaturity(Context context, ENONewBOProxy proxy, String createButtonOption) {
        boolean isMaturityChangeRequired = false;
        try {
            if(createButtonOption != null) {

                int data = 0;
                ITeamEngineeringParameter parameter = (ITeamEngineeringParameter) Class.forName(teamEngineeringAutoPromoteClassName).newInstance();
                String TeamEngineeringParameterAutoPromoteFirstMinorRev = parameter.GetValue(context);
                JSONArray statesArray = getStatesListForPolicy(context, proxy.getCreateParameters().getPolicy());
                // Index 0 is the policy's initial state and index 1 the next one, the same order
                // getOptionsForCreateButton uses for its labels.
                String maturityFirstState = (statesArray.getJSONObject(0)).getString("stateSysName");
                String maturitySecondState = (statesArray.getJSONObject(1)).getString("stateSysName");
                if (maturityFirstState != null && maturitySecondState != null) {
                    if ("DisableAutoPromoteFirstMinorRevAbility".equals(TeamEngineeringParameterAutoPromoteFirstMinorRev)) {
                        data = 1;
                        if(maturitySecondState.equals(createButtonOption)) {
                            isMaturityChangeRequired = true;
                        }
                    } else if ("EnableAutoPromoteFirstMinorRevAbility".equals(TeamEngineeringParameterAutoPromoteFirstMinorRev)) {
                        if(maturityFirstState.equals(createButtonOption)) {
                            data = 1;
                        } else if(maturitySecondState.equals(createButtonOption)) {
                            data = 0;
                        }
                    }

                    TransactionParameters transactionParameters = context.getTransactionParams();
                    if (null != transactionParameters) {
                        transactionParameters.setData(context, "SaveAsInWorkHandledByClient", data == 0 ? "FALSE" : "TRUE");
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();

        }
        return isMaturityChangeRequired;
    }

    /**
     * Writes LockAtCreationHandledByClient and returns whether createNew must lock afterwards. For
     * a parameter value other than Both or Reference, the flag is TRUE and a LOCK choice requests
     * a lock after creation. For Both or Reference, no later lock is requested, and an option
     * matching neither name leaves data at 0, which writes FALSE. Nothing is written when no
     * option was given.
     */
    private boolean setTransactionParametersforLock(Context context, ENONewBOProxy proxy, String lockButtonOption) {
        boolean isLockRequired = false;
        try {
            if(lockButtonOption != null) {
                int data = 0;
                ITeamEngineeringParameter parameter = (ITeamEngineeringParameter) Class.forName(teamEngineeringAutoLockClassName).newInstance();
                String TeamEngineeringParameterAutoReserveOnDefinition = parameter.GetValue(context);
                if (!"Both".equals(TeamEngineeringParameterAutoReserveOnDefinition) && !"Reference".equals(TeamEngineeringParameterAutoReserveOnDefinition)) {     // for config none and represent
                    data = 1;
                    if (ENONewProxy.LockButtonOption.LOCK.toString().equals(lockButtonOption)) {
                        isLockRequired = true;
                    }
                } else {        // for both and reference
                    if(ENONewProxy.LockButtonOption.LOCK.toString().equals(lockButtonOption)) {     // pass 0 when button option is LOCK
                        data = 0;
                    } else if(ENONewProxy.LockButtonOption.UNLOCK.toString().equals(lockButtonOption)) {
                        data = 1;       //pass 1 when button option is UNLOCK
                    }
                }

                TransactionParameters transactionParameters = context.getTransactionParams();
                if (null != transactionParameters) {
                    transactionParameters.setData(
                            context,
                            "LockAtCreationHandledByClient",
                            data == 0 ? "FALSE" : "TRUE");
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        return isLockRequired;
    }

    /**
     * Asks the maturity resource for the policy's states and returns the states array of the first
     * policy entry. It returns it only when that entry's policyName equals the requested name;
     * otherwise it returns null.
     */
    private JSONArray getStatesListForPolicy(Context context, String policyName) throws Exception, MatrixException {
        JSONArray statesArray = null;
        // The request is built by concatenation: policy P gives {policies: ["P"]}.
        String policyStatesJSON = "{policies: [\"" + policyName + "\"]}";
        MaturityResource maturityResource = new MaturityResource();
        JSONObject policyStateJSONOuter = maturityResource.getStatesAttr_internal(context, policyStatesJSON);
        if(policyStateJSONOuter.contains("policies")) {
            JSONArray policiesArr = policyStateJSONOuter.getJSONArray("policies");
            JSONObject policiesObj = policiesArr.getJSONObject(0);
            if(policiesObj.contains("policyName")) {
                String policyNameFromJSON = policiesObj.getString("policyName");
                if(policyNameFromJSON != null && policyName.equals(policyNameFromJSON)) {
                    if(policiesObj.contains("states")) {
                        statesArray = policiesObj.getJSONArray("states");
                    }
                }
            }
        }
        return statesArray;
    }

    /**
     * Requests a maturity change of the new object to toState, sent as one data entry holding
     * type, tostate and physicalid.
     */
    private JSONObject moveToState(Context context, JsonObject jsonResultObj, String type, String toState) throws Exception {
        String objectId = jsonResultObj.getString("physicalid");
        String maturityJSONInput = "{data:[{\"type\":\"" + type + "\",  \"tostate\":\"" + toState + "\",\"physicalid\":\"" + objectId + "\"}]}";
        MaturityResource maturityResource = new MaturityResource();
        return maturityResource.maturityChange_internal(context, maturityJSONInput);
    }

    /**
     * Reserves or releases the object by physical id. A non-empty result map is thrown as a
     * failure, so a normal return always gives an empty map.
     */
    private Map<String, String> lockObject(Context context, JsonObject jsonResultObj, boolean toLock) throws Exception {

        ENOLockServicesRest lockService = new ENOLockServicesRest();
        String objectId = jsonResultObj.getString("physicalid");
        Map<String, String> lockResult = lockService.reserveUnreserve(context, toLock, Arrays.asList(objectId));
        if(lockResult.size() > 0) {
            throw new Exception("lock error");
        }
        return lockResult;
    }
}
