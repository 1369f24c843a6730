/*
 * Creates physical-product business objects for a create request, links each new object under the
 * requested parents and returns a JSON result. getProxyInstance must run first. It sets the CAD
 * mode, reads typeName from the inherited params map and picks a secondary interface name.
 * createAssembly later applies that name together with the inherited _type class. createNewObject
 * builds the object through create3DExperienceProduct and createAssembly, passes the new physical
 * id to insertChild for parent connections, and falls back to a plain success object holding only
 * the id when no connections are made.
 */
package com.lanvebex.createcontent.modelers.create.electroniccomponents;

import com.lanvebex.createcontent.ErrorMngt.ENONewException;
import com.lanvebex.createcontent.modelers.create.ENONewModelerCreateImpl;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicAttributeItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicInterfaceItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicItf;
import com.lanvebex.knowledge_itfs.IKweInstance;
import com.lanvebex.knowledge_itfs.IKweValue;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.IAlias;
import com.lanvebex.platform.model.itf.IConnectionAuthoringServices;
import com.lanvebex.platform.model.itf.IMdBusinessObjectFactory;
import com.lanvebex.platform.model.itf.IOxidService;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.INavBusProvider;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.lanvebex.platform.model.services.AuthoringServicesProvider;
import com.lanvebex.platform.model.services.IdentificationServicesProvider;
import com.lanvebex.platform.model.services.NavigationServicesProvider;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;

import matrix.db.AttributeList;
import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

public class ECCreateModeler extends ENONewModelerCreateImpl
{

	/**
	 * Request type name taken from params. It stays empty when typeName is never supplied, so the
	 * startsWith("PhysicalProduct") check in createNewObject fails and no object is created.
	 */
	private String _typeName = "";
	/**
	 * CAD mode. It is null until setCADInfo runs inside getProxyInstance, and createNewObject
	 * compares it with "3DExperience", so getProxyInstance has to be called before
	 * createNewObject.
	 */
	private String _cad = null;

	public ECCreateModeler()
	{
	}

	/**
	 * Resolves the secondary interface from typeName and returns the parent's proxy only in
	 * 3DExperience mode, otherwise null. If params has no typeName, the previous _typeName is kept
	 * and mapped again.
	 */
	@Override
	public IKweInstance getProxyInstance() throws ENONewException
	{
		IKweInstance instance = null;

		setCADInfo();

		if (params != null && params.containsKey("typeName")) {
			_typeName = (String) params.get("typeName");
		}

		if (_typeName != null && !_typeName.isEmpty()) {
			// Maps each PhysicalProduct type name to its interface, for example
			// PhysicalProductCBDBoard gives CBDBoard. Any other non-empty name clears
			// _secondaryType, so createAssembly then applies no interface.
			switch (_typeName)
			{
				case "PhysicalProductCBDAssembly":
					_secondaryType = "CBDAssembly";
					break;
				case "PhysicalProductCBDBoard":
					_secondaryType = "CBDBoard";
					break;
				case "PhysicalProductPLMPCBPhysicalComponent":
					_secondaryType = "PLMPCBPhysicalComponent";
					break;
				default:
					_secondaryType = null;
			}
		}

		if (_cad.equals("3DExperience"))
		{
			instance = super.getProxyInstance();
		}

		return instance;
	}

	/**
	 * Returns the JSON from insertChild when parents were connected. Otherwise, when an object was
	 * created, it returns {status: success, result: [{physicalid: id}]}. When neither happens, it
	 * returns null.
	 */
	@Override
	public JsonObject createNewObject(IKweInstance instance, Hashtable<IPLMDictionaryPublicAttributeItf, IKweValue> initializationList, AttributeList lsAttrs) throws ENONewException {
		JsonObject objarray = null;
		String physicalid = null;

		if (_cad.equals("3DExperience") && _typeName.startsWith("PhysicalProduct")) {

			try {
				String physicalidtmp = create3DExperienceProduct(initializationList);
				if (physicalidtmp != null && !physicalidtmp.isEmpty()) {
					physicalid = physicalidtmp;

				}

			} catch (Exception e) {
				System.out.println("creation failed***** ");
				e.printStackTrace();
				// After a creation failure, hasCreateAccess tests the permission. A permission
				// failure is reported as ENONEW_ERROR_5001, and any other failure as
				// ENONEW_ERROR_0002 carrying the cause.
				if (!hasCreateAccess(_context, instance)) {
					throw new ENONewException("ENONEW_ERROR_5001");
				} else {
					throw new ENONewException("ENONEW_ERROR_0002", e);
				}
			}
		}
		// Called even when nothing was created; with a null id, insertChild returns null and the
		// fallback below is skipped too.
		JsonObject childobj = insertChild(physicalid);
		if (childobj != null)
			objarray = childobj;

		if (objarray == null && physicalid != null) {
			try {
				JsonArrayBuilder jsonArr = Json.createArrayBuilder();
				JsonObjectBuilder objBuilder = Json.createObjectBuilder();
				objBuilder.add("physicalid", physicalid);
				jsonArr.add(objBuilder.build());
				JsonObjectBuilder finalObjBuilder = Json.createObjectBuilder();
				finalObjBuilder.add("status", "success");
				finalObjBuilder.add("result", jsonArr.build());
				objarray = finalObjBuilder.build();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return objarray;
	}

	/**
	 * Connects the child under every id in the parentPIDs list from params and returns {status,
	 * result} with one result entry per parent. Returns null when childid, params or the list is
	 * null, or when the list is empty. Any failure during lookup or insertion is rethrown as
	 * ENONEW_ERROR_4005.
	 */
	private JsonObject insertChild(String childid) throws ENONewException {
		JsonObject finalobjarray = null;
		try {
			if (childid != null)
			{
				if (!_context.isTransactionActive()) {
					_context.start(true);
				}

				JsonArrayBuilder jsonArr = Json.createArrayBuilder();

				if (params != null) {
					// Connect the new object under each of the given parents
					List parentPIDs = (List) params.get("parentPIDs");
					if (parentPIDs != null && parentPIDs.size() > 0) {
						IOxidService idService = IdentificationServicesProvider.getOxidService();
						INavBusProvider busProvider = NavigationServicesProvider.getNavBusProvider();
						IAlias aliasService = IdentificationServicesProvider.getAliasService();

						IConnectionAuthoringServices risAuth = AuthoringServicesProvider.getConnectionAuthoringServices();

						// The child navigation object is built once and reused for every parent
						// connection in the loop.
						Oxid childOxid = idService.getOxidFromPid(_context, childid);

						INavBusObject child = busProvider.createNavBusObject(_context, childOxid);
						for (java.util.Iterator it1 = parentPIDs.iterator(); it1.hasNext(); ) {
							String global_id = "";
							JsonObjectBuilder objBuilder = Json.createObjectBuilder();
							global_id = (String) it1.next();
							Oxid parentOxid = idService.getOxidFromPid(_context, global_id);
							INavBusObject parent = busProvider.createNavBusObject(_context, parentOxid);
							// Inserts a connection from this parent to the child; the five
							// trailing arguments are passed as null.
							INavBusConnection obj = risAuth.insert(_context, parent, child, null, null, null, null, null);
							String relationshipid = ((IOxIdentifiable) obj).getOxid().getPhysicalid();
							// The entry fields are filled only when the connection has a non-empty
							// physical id. Otherwise an empty object is still added, so the result
							// array keeps one entry per parent in list order.
							if (relationshipid != null && relationshipid.isEmpty() == false) {
								//get relationship name
								String relationshipname = aliasService.getAlias(_context, obj, null);

								objBuilder.add("physicalid", childid);
								objBuilder.add("relationshipid", relationshipid);
								objBuilder.add("relationshipname", relationshipname);
								objBuilder.add("parentid", global_id);
							}
							jsonArr.add(objBuilder);
						}

						finalobjarray = Json.createObjectBuilder().add("status", "success").add("result", jsonArr.build()).build();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new ENONewException("ENONEW_ERROR_4005", e);
		}
		return finalobjarray;
	}

	/**
	 * Returns the physical id of the object built by createAssembly. Failures are printed and
	 * rethrown unchanged so that createNewObject can classify them.
	 */
	private String create3DExperienceProduct(Hashtable<IPLMDictionaryPublicAttributeItf, IKweValue> _initializationList) throws Exception
	{
		String physicalid = "";
		try {
			INavBusObject navBusObject = createAssembly(_initializationList);
			Oxid oxid = ((IOxIdentifiable) navBusObject).getOxid();
			physicalid = oxid.getPhysicalid();
		} catch (Exception e) {
			System.out.println("creation failed***** ");
			e.printStackTrace();
			throw e;
		}
		return physicalid;
	}

    /**
     * Creates one business object of the inherited _type class, adding the _secondaryType
     * interface when it is non-empty, from the initialization attribute values. It starts a
     * transaction if none is active and returns the first object the factory produces.
     */
    public INavBusObject createAssembly(Hashtable<IPLMDictionaryPublicAttributeItf, IKweValue> _initializationList) throws Exception {
		INavBusObject newBusObject = null;
		try {

			if (!_context.isTransactionActive()) {
				_context.start(true);
			}

            IMdBusinessObjectFactory boFactory = AuthoringServicesProvider.getBusinessObjectFactory();

            if(null == boFactory){
                System.out.println("ENONew: IMdBusinessObjectFactory === BO factory not found ");
            }

            IPLMDictionaryPublicFactory dicFactory = new IPLMDictionaryPublicFactory();

            IPLMDictionaryPublicItf dictionary = dicFactory.getDictionary();

            if(null == dictionary){
                System.out.println("ENONew: === Public dictionary not found ");
            }

            IPLMDictionaryPublicClassItf rootClassItf = dictionary.getClass(_context,_type);
            IPLMDictionaryPublicInterfaceItf rootItf = null;

            if(_secondaryType != null && _secondaryType.isEmpty() == false )
                rootItf = dictionary.getInterface(_context,_secondaryType);

            // The factory takes a list of attribute tables, one per object. Wrapping the single
            // copied table requests exactly one object, which is why busList.get(0) is taken
            // below.
            Hashtable data = new Hashtable();
            data.putAll(_initializationList);
            List datalist = new ArrayList();
            datalist.add(data);
            List busList =  boFactory.newBusinessObjectsFromTypeWithoutInitializationBLInvokation(_context,rootClassItf,rootItf,null,null,datalist,null);

            newBusObject = (INavBusObject) busList.get(0);

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return newBusObject;
	}

	private void setCADInfo() {
		_cad = "3DExperience";
	}

    /**
     * Tests create permission by running an MQL add bus command for the instance's type and
     * policy. The name is a random UUID with dashes removed and uppercased, giving 32 characters.
     * Returns false only when the MQL error text contains #1500028; any other error, or a
     * MatrixException, leaves the result true.
     */
    private Boolean hasCreateAccess(Context context, IKweInstance instance){
        String typeObj = instance.getType().getName();
        String policyObj = instance.getValue(context, "policy").asString();
        // Revision sent with the add command: for example, policy VPLM_SMB_Definition_MajorRev
        // sends A, and every other policy sends A.1.
        String retRevision = "A.1";

        // The major-revision policy starts at revision "A"
        if(policyObj.equals("VPLM_SMB_Definition_MajorRev"))
        {
            retRevision = "A";
        }
        // Try to create a business object to see if we have access on it.
        Boolean hasAccess = true;
        String uuid = UUID.randomUUID().toString();
        uuid = uuid.replaceAll("-", "").toUpperCase();
        String name = uuid;
        // The $1 to $4 placeholders are filled from the String array passed to executeCommand, in
        // the order type, name, revision, policy.
        String mqlCommand = "add bus $1 $2 $3 policy $4";
        MQLCommand exec = new MQLCommand();
        try
        {
            exec.executeCommand(context, mqlCommand, new String[]{typeObj, name, retRevision, policyObj});

            //get error messages and check if no errors
            if(exec.getError() != null && !exec.getError().isEmpty())
            {
                System.out.println("## Error while creating bussiness object");
                System.out.println("Error message : " + exec.getError());

                if(exec.getError().contains("Error: #1500028"))
                {
                    hasAccess = false;
                }
            }
        }
        catch (MatrixException e)
        {
            e.printStackTrace();
        }

        return hasAccess;
    }
}
