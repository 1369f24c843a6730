/*
 * Creates a new CAD or native 3DExperience object from a creation request and optionally links it
 * under selected parents. setCadInfo reads the volatile attributes to find the template, its CAD
 * origin and the filename, and reads the V_Name public attribute for the title. getProxyInstance
 * must run before createNewObject, because it sets _cad and _typeName and builds the per-type
 * helper modeler that the non-3DExperience path later uses. For the "3DExperience" origin,
 * creation goes through VPMCreateModeler; for other origins, a connector class chosen from the
 * origin name is loaded by reflection and wraps the object the helper builds. insertChild then
 * connects the new physical id to each requested parent, and errors are turned into
 * ENONewException codes after a create-access probe.
 */
package com.lanvebex.createcontent.modelers.create.ups;

import com.lanvebex.createcontent.ErrorMngt.ENONewException;
import com.lanvebex.createcontent.modelers.create.ENONewModelerCreateImpl;
import com.lanvebex.i3dx.lwc.LWCEvent;
import com.lanvebex.i3dx.lwc.LWCServices;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicAttributeItf;
import com.lanvebex.knowledge_itfs.IKweInstance;
import com.lanvebex.knowledge_itfs.IKweValue;
import com.lanvebex.newcontent.itf.ENOnewcontentConnectorItf;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.IAlias;
import com.lanvebex.platform.model.itf.IConnectionAuthoringServices;
import com.lanvebex.platform.model.itf.IOxidService;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.INavBusProvider;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.lanvebex.platform.model.services.AuthoringServicesProvider;
import com.lanvebex.platform.model.services.IdentificationServicesProvider;
import com.lanvebex.platform.model.services.NavigationServicesProvider;
import com.matrixone.apps.domain.util.EnoviaResourceBundle;
import com.matrixone.apps.domain.util.MessageUtil;
import com.matrixone.json.JSONObject;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import matrix.db.AttributeList;
import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

public class UPSCreateModeler extends ENONewModelerCreateImpl {
	/**
	 * Filled from the "typeName" request parameter in getProxyInstance; only "assembly",
	 * "component" and "drawing" lead to creation, and any other value leaves the physical id null.
	 */
	private String _typeName = "";
	private JsonArray _volatileAttr = null;
	/**
	 * CAD origin: the first persistData group key whose list holds the template name, or
	 * "3DExperience" when groups exist but none match; stays null when no template with
	 * persistData is supplied.
	 */
	private String _cad = null;
	private String _template = null;
	/**
	 * The templateObjects entry whose "name" equals the chosen template; getProxyInstance only
	 * builds a helper modeler when this is non-null.
	 */
	private JsonObject _templateInfo = null;
	private String _filename = null;
	private String _title = null;
	private String _CADID = "0";
	/**
	 * Connector built by initImpl for non-3DExperience origins; it is stored only after its title
	 * and filename checks pass.
	 */
	private ENOnewcontentConnectorItf _UPSCreateItf;
	/**
	 * Helper modelers created in getProxyInstance; createNewObject dereferences the one matching
	 * _typeName, so getProxyInstance must be called first on the same instance.
	 */
	private AssemblyCreateModeler _assemblyImpl;
	private ComponentCreateModeler _componentImpl;
	private DrawingCreateModeler _drawingImpl;
	
	public UPSCreateModeler() {
		super();
	}
	
	@Override
	public boolean canBeLinkedToFolder() {
		return true;
	}
	
	/**
	 * For the "3DExperience" origin, returns the parent class's proxy; otherwise, creates the
	 * helper modeler for the requested type, keeps it in a field, and returns its proxy. Returns
	 * null when template info is missing or the type is not one of the three handled names.
	 */
	@Override
	@SuppressWarnings("deprecation")
    public IKweInstance getProxyInstance() throws ENONewException {
		IKweInstance instance = null;
		// Must run before the branch below because it sets _cad, _templateInfo and _title; with
		// _cad still null the else branch is taken.
		setCadInfo();
		// get the type to be created
		if (params != null && params.containsKey("typeName")) {
			_typeName = (String)params.get("typeName");
		}
		if ("3DExperience".equals(_cad)) {
			instance = super.getProxyInstance();
		}
		else {
			// Find the impl
			if (_templateInfo != null && _typeName != null) {
				// call getProxy of the specific impl
				if (_typeName.equals("assembly")) {
					_assemblyImpl = new AssemblyCreateModeler();
					instance = _assemblyImpl.getAssemblyProxy(_context ,_type);
				}
				else if (_typeName.equals("drawing")) {
					_drawingImpl = new DrawingCreateModeler();
					instance = _drawingImpl.getDrawingProxy(_context, _type);
				}
				else if (_typeName.equals("component")) {
					_componentImpl = new ComponentCreateModeler();
					instance = _componentImpl.getComponentProxy(_context, _type);
				}
			}
		}
		return instance;
    }
	
	@Override
	@SuppressWarnings("deprecation")
	public JsonObject createNewObject(IKweInstance instance, Hashtable<IPLMDictionaryPublicAttributeItf, IKweValue> addedAttributes, AttributeList attList) throws ENONewException
	{
		JsonObject jsnobjResult = null;
		String physicalid = null;
		if ("3DExperience".equals(_cad)) {
			if (_typeName.equals("assembly")) {
				try {
					// The assembly is created through VPMCreateModeler; an empty id returned by
					// the helper leaves physicalid null.
					String replyObjectId = create3DExperienceProduct(addedAttributes);
					if (replyObjectId != null && !replyObjectId.isEmpty()) {
						physicalid = replyObjectId;
					}
				} catch (Exception e) {
					System.out.println("creation failed***** ");
					e.printStackTrace();
					// The access probe runs before any message matching, so an access failure is
					// reported as ENONEW_ERROR_5001 even when the message also carries one of the
					// markers below.
					if (!hasCreateAccess(_context, instance)) {
						throw new ENONewException("ENONEW_ERROR_5001");
					}
					if (null != e) {
						if (e.getMessage().contains("ORA-00001")
								&& e.getMessage().contains("MATRIXV5.MXUNIQUEKEY_LXTYPE_UK")) {
							throw new ENONewException("ENONEW_ERROR_5003", e);
						}
						else if (e.getMessage().contains("ErrorCode:1501730")) {
							throw new ENONewException("ENONEW_ERROR_5002", e);
						}
						else {
							throw new ENONewException("ENONEW_ERROR_0002", e);
						}
					} else {
						throw new ENONewException("ENONEW_ERROR_0002", e);
					}
				}
			} else if (_typeName.equals("component")) {
				String replyObjectId = null;
				// The part helper gets the same context, session, specialized type and request
				// objects as this modeler so it creates in the same session.
				VPMCreateModeler vpmCreateModeler = new VPMCreateModeler();
				vpmCreateModeler.set_context(_context);
				vpmCreateModeler.set_httpSession(_httpSession);
				vpmCreateModeler.set_type(_type);
				vpmCreateModeler.set_requestObjects(_requestObjects);
				
				try {
					JSONObject jsonResults = vpmCreateModeler.create3DPart(instance);
					JsonObjectBuilder replyBuilder = Json.createObjectBuilder();
					// The helper's "msg" is copied so it can be echoed in the error reply when no
					// physical id comes back.
					if (jsonResults.contains("msg")) {
						replyBuilder.add("msg", jsonResults.getString("msg"));
					}
					if (jsonResults.contains("results")) {
						// Only the first entry of "results" is read; any further entries are
						// ignored.
						JSONObject jsonObject = jsonResults.getJSONArray("results").getJSONObject(0);
						
						if (jsonObject.contains("physicalid")) {
							replyObjectId = jsonObject.getString("physicalid");
							physicalid = replyObjectId;
						}	
						
						// A lifecycle event is logged only when the context carries a "Change Id"
						// custom value.
						String caID = _context.getCustomData("Change Id");
						System.out.println(" caID***"+caID);
						if (caID != null) {
							System.out.println("beginUserfact***** ");
							try {
								// The Create event is added only when a userfact was started;
								// otherwise an empty event list is logged.
								String userfact = LWCServices.beginUserfact(_context, "MODIFY", "");
								List<LWCEvent> lwcevents = new ArrayList<LWCEvent>(1);
								if (userfact != null) {
									lwcevents.add(new LWCEvent(replyObjectId, false, "Create", ""));
								}
								System.out.println("logEvents***** ");
								try {
									LWCServices.logEvents(_context, lwcevents);
								} finally {
									// endUserfact runs in finally so the userfact opened above is
									// closed even when logEvents throws.
									LWCServices.endUserfact(_context);
								}
							} catch (MatrixException e) {
								e.printStackTrace();
								throw e;
							}
						}
					}
					// Without a physical id, this returns {"status":"error","result":[{msg?}]} at
					// once and skips the parent linking below.
					if (replyObjectId == null) {
						JsonArrayBuilder jsonArrayBuilder = Json.createArrayBuilder();
						jsonArrayBuilder.add(replyBuilder.build());
						JsonObjectBuilder builder = Json.createObjectBuilder();
						builder.add("status", "error");
						builder.add("result", jsonArrayBuilder.build());
						return builder.build();
					}
					
				}
				
				catch (Exception e) {
					System.out.println("creation failed***** ");
					e.printStackTrace();
					String errorMsg = e.getMessage();
					String errorTitle = "";
					String errorSubtitle = "";
					String typeNLS = "";
					String errorCode = "";
					// For parts, the access error carries a localized title built as
					// "<cantCreateObject>: <Part label>".
					if (!hasCreateAccess(_context, instance)) {
						errorCode = "ENONEW_ERROR_5001";
						errorTitle = EnoviaResourceBundle.getProperty(_context, "enoNewStringResources",
								_context.getLocale(), "enoNew.server.error.cantCreateObject");
						errorSubtitle = EnoviaResourceBundle.getProperty(_context, "enoNewStringResources",
								_context.getLocale(), "enoNew.server.error.Part");
						final ENONewException enoBusExc = new ENONewException(errorCode);
						enoBusExc.setErrorTitle(errorTitle + ": " + errorSubtitle);
						throw enoBusExc;
					}
					if(null!=e && e.getMessage().contains("ORA-00001") 
							&& e.getMessage().contains("MATRIXV5.MXUNIQUEKEY_LXTYPE_UK")){
						throw new ENONewException("ENONEW_ERROR_5003",e);
					}
					else if(null!=e && e.getMessage().contains("ErrorCode:1501730")){
						throw new ENONewException("ENONEW_ERROR_5002",e);
					}
					else if (errorMsg.equals("TemplateNotFound")
							|| errorMsg.equals("IncorrectTemplatePolicy")) {
						// Both template errors share code 4000, and the bundle keys are derived
						// from the message, e.g. "TemplateNotFound" gives
						// enoNew.server.error.TemplateNotFound_Title, _Subtitle and _Msg.
						errorCode = "ENONEW_ERROR_4000";
						errorTitle = EnoviaResourceBundle.getProperty(_context, "enoNewStringResources",
								_context.getLocale(), "enoNew.server.error." + errorMsg + "_Title");
						errorSubtitle = EnoviaResourceBundle.getProperty(_context, "enoNewStringResources",
								_context.getLocale(), "enoNew.server.error." + errorMsg + "_Subtitle");
						String titlePart = EnoviaResourceBundle.getProperty(_context, "enoNewStringResources",
								_context.getLocale(), "enoNew.server.error.Part");
						String errorText = "";
						try {
							typeNLS = instance.getType().getNLSName(_context);
							errorText = MessageUtil.getMessage(_context, null,
								"enoNew.server.error." + errorMsg + "_Msg", new Object[] { typeNLS }, null,
								_context.getLocale(), "enoNewStringResources");
						} catch (Exception typeException) {
							typeException.printStackTrace();
						}

						final ENONewException enoBusExc = new ENONewException(errorCode, errorText);
						enoBusExc.setErrorTitle(errorTitle + ": " + titlePart);
						enoBusExc.setErrorSubtitle(errorSubtitle);
						throw enoBusExc;   
					}
					else {
						throw new ENONewException("ENONEW_ERROR_0002", e);
					}
				}
			}
		} else {
			// Find the impl
			initImpl();
			// initImpl above has already thrown a MODELER exception if the connector could not be
			// built or its validity checks failed, so at this point _UPSCreateItf is set.
			if (_UPSCreateItf != null && _typeName != null) {
				INavBusObject navObj = null;
				// create the object through the specific impl
				try {
					// The connector supplies extra parameters keyed by type; the helper modeler
					// builds the native object with them, and the connector then wraps that object
					// as its CAD-specific assembly, component or drawing.
					Hashtable<String, Object> additionalParams = _UPSCreateItf.getParams(_typeName);
					
					if (_typeName.equals("assembly")) {
						INavBusObject product = _assemblyImpl.createProduct(_context, _type, additionalParams, addedAttributes);
						navObj = _UPSCreateItf.createAssembly(_context, product);
					}
					else if (_typeName.equals("component")) {
						INavBusObject part = _componentImpl.create3DPart(_context, _type, additionalParams, addedAttributes, _requestObjects);
						navObj = _UPSCreateItf.createComponent(_context, part);
					}
					else if (_typeName.equals("drawing")) {
						INavBusObject drawing = _drawingImpl.createDrawing(_context, _type, additionalParams, addedAttributes);
						navObj = _UPSCreateItf.createDrawing(_context, drawing);
					}
					if (navObj != null) {
					    // The connector's result is cast to IOxIdentifiable so its physical id can
					    // be read.
					    IOxIdentifiable lOxid = (IOxIdentifiable) navObj;
						physicalid = lOxid.getOxid().getPhysicalid();
					}
				} catch (Exception e) {
					System.out.println("creation failed***** ");
					e.printStackTrace();
					String errorMsg = e.getMessage();
					String templateNotFound = "TemplateNotFound";
					String errorCode = "";
					String errorTitle = "";
					String errorSubtitle = "";
					String typeNLS = "";
					if (!hasCreateAccess(_context, instance)) {
						throw new ENONewException("ENONEW_ERROR_5001");
					}
					if(null!=errorMsg && errorMsg.contains("ORA-00001") 
							&& errorMsg.contains("MATRIXV5.MXUNIQUEKEY_LXTYPE_UK")){
						throw new ENONewException("ENONEW_ERROR_5003",e);
					}
					else if(null!=errorMsg && errorMsg.contains("ErrorCode:1501730")){
						throw new ENONewException("ENONEW_ERROR_5002",e);
					}
					else if(templateNotFound.equals(errorMsg)) {
						// Unlike the 3DExperience part path, only TemplateNotFound is mapped to
						// code 4000 here.
						errorCode = "ENONEW_ERROR_4000";
						errorTitle = EnoviaResourceBundle.getProperty(_context, "enoNewStringResources",
								_context.getLocale(), "enoNew.server.error." + templateNotFound + "_Title");
						errorSubtitle = EnoviaResourceBundle.getProperty(_context, "enoNewStringResources",
								_context.getLocale(), "enoNew.server.error." + templateNotFound + "_Subtitle");
						String titlePart = "";
						// The title suffix is the generic Part label for components and the type's
						// display name for assemblies and drawings.
						if (_typeName.equals("component")) {
							// Components use the generic part label
							titlePart = EnoviaResourceBundle.getProperty(_context, "enoNewStringResources",
									_context.getLocale(), "enoNew.server.error.Part");
						} else {
							titlePart = instance.getType().getNLSName(_context);
						}
						String errorText = "";
						try {
							typeNLS = instance.getType().getNLSName(_context);
							errorText = MessageUtil.getMessage(_context, null,
								"enoNew.server.error." + templateNotFound + "_Msg", new Object[] { typeNLS }, null,
								_context.getLocale(), "enoNewStringResources");
						} catch (Exception typeException) {
							typeException.printStackTrace();
						}

						final ENONewException enoBusExc = new ENONewException(errorCode, errorText);
						enoBusExc.setErrorTitle(errorTitle + ": " + titlePart);
						enoBusExc.setErrorSubtitle(errorSubtitle);
						throw enoBusExc;   
					}
					else {
						throw new ENONewException("ENONEW_ERROR_0002", e);
					}
				}
			}
		}
		JsonObject returnJSONObj = null;
		// When parents were requested, the reply that lists the relationships replaces the plain
		// success reply.
		JsonObject childJSONObj = insertChild(physicalid);
		if (childJSONObj != null) {
			returnJSONObj = childJSONObj;
		}

		if (returnJSONObj == null) {
			// Builds {"status":"success","result":[{"physicalid":id}]}; when physicalid is null
			// the method returns null.
			if (physicalid != null) {
				try {

					JsonArrayBuilder arrayBuilder = Json.createArrayBuilder();
					JsonObjectBuilder replyBuilder = Json.createObjectBuilder();

					replyBuilder.add("physicalid", physicalid);

					arrayBuilder.add(replyBuilder.build());

					JsonObjectBuilder builder = Json.createObjectBuilder();
					builder.add("status", "success");
					builder.add("result", arrayBuilder.build());
					returnJSONObj = builder.build();
				} catch (Exception e) {
					e.printStackTrace();
					if(null!=e && e.getMessage().contains("ORA-00001") 
							&& e.getMessage().contains("MATRIXV5.MXUNIQUEKEY_LXTYPE_UK")){
						throw new ENONewException("ENONEW_ERROR_5003",e);
					}
					else if(null!=e && e.getMessage().contains("ErrorCode:1501730")){
						throw new ENONewException("ENONEW_ERROR_5002",e);
					}
					
				}
			}
		}
		return returnJSONObj;
	}
	/**
	 * Connects the new object as child of every PID in params "parentPIDs" and returns one reply
	 * entry per parent. Returns null when the id is null, params is null, or the list is null or
	 * empty. Exceptions map to 5003 or 5002 by message marker, and otherwise to ENONEW_ERROR_4005.
	 */
	private JsonObject insertChild(String replyObjectId) throws ENONewException {
		JsonObject returnJSONObj = null;
		try {
			if (replyObjectId != null) {
				// Opens a transaction when none is active; this method does not commit or abort
				// it.
				if (!_context.isTransactionActive()) {
					_context.start(true);
				}

				JsonArrayBuilder arrayBuilder = Json.createArrayBuilder();
				JsonObjectBuilder replyBuilder = null;
				if (params != null) {
					List<String> parentPIDs = (List<String>)params.get("parentPIDs");
					if (parentPIDs != null && parentPIDs.size() > 0) {
						// Handle creation of connection to the selected parents
						IOxidService oxidService = IdentificationServicesProvider.getOxidService();
						INavBusProvider navBusProvider = NavigationServicesProvider.getNavBusProvider();
						IAlias aliasProv = IdentificationServicesProvider.getAliasService();
						IConnectionAuthoringServices connectionAuthoringServices = AuthoringServicesProvider
								.getConnectionAuthoringServices();
						// Target is the newly created object
						Oxid childOxid = oxidService.getOxidFromPid(_context, replyObjectId);
						INavBusObject targetData = navBusProvider.createNavBusObject(_context, childOxid);

						for (String newParentPID : parentPIDs) {
							// Source is the selected parent
							Oxid parentOxid = oxidService.getOxidFromPid(_context, newParentPID);
							INavBusObject sourceData = navBusProvider.createNavBusObject(_context, parentOxid);

							Hashtable roattributes = new Hashtable();
							roattributes.put("PLM_ExternalID", newParentPID);
							INavBusConnection connection = connectionAuthoringServices.insert(_context, sourceData,
									targetData, null, null, null, null, null);
							replyBuilder = Json.createObjectBuilder();
							// return physicalid and relationshipid
							IOxIdentifiable lOxid = (IOxIdentifiable) connection;
							String relID = lOxid.getOxid().getPhysicalid();
							// When the connection has no physical id, an empty object is still
							// added for that parent.
							if (relID != null && !relID.isEmpty()) {
								replyBuilder.add("physicalid", replyObjectId);
								replyBuilder.add("relationshipid", relID);
								replyBuilder.add("relationshipname",
										aliasProv.getAlias(_context, (IOxIdentifiable) connection, null));
								replyBuilder.add("parentid", newParentPID);
							}
							arrayBuilder.add(replyBuilder);
						}
						JsonObjectBuilder builder = Json.createObjectBuilder();
						builder.add("status", "success");
						builder.add("result", arrayBuilder.build());
						returnJSONObj = builder.build();
					}
				}
			}
		}

		catch (Exception e) {
			e.printStackTrace();
			// Messages are matched by text markers; a null message would throw from contains
			// inside this handler.
			if(null!=e && e.getMessage().contains("ORA-00001") 
					&& e.getMessage().contains("MATRIXV5.MXUNIQUEKEY_LXTYPE_UK")){
				throw new ENONewException("ENONEW_ERROR_5003",e);
			}
			else if(null!=e && e.getMessage().contains("ErrorCode:1501730")){
				throw new ENONewException("ENONEW_ERROR_5002",e);
			}
			else {
				throw new ENONewException("ENONEW_ERROR_4005", e);
			}
		}
		return returnJSONObj;
	}

	/**
	 * Scans every volatile attribute that has a non-null name and value; "Template" sets the
	 * template, CAD origin and template info, and "Filename" sets the filename. The title is read
	 * afterwards.
	 */
	private void setCadInfo() {
		JsonObject volElem = null;
		if (_attributes != null && _attributes.containsKey("volatileAttributes") && !_attributes.isNull("volatileAttributes")) {
			_volatileAttr = _attributes.getJsonArray("volatileAttributes");

			for (int ii = 0; ii < _volatileAttr.size(); ii++) {
				volElem = _volatileAttr.getJsonObject(ii);
				if (volElem.containsKey("name") && !volElem.isNull("name")
						&& volElem.containsKey("value") && !volElem.isNull("value")) {
					String strName = volElem.getString("name");
					if (strName.equals("Template")) {
						String value = volElem.getString("value");
						_template = value;
						if (volElem.containsKey("persistData") && !volElem.isNull("persistData")) {
							JsonObject persistData = volElem.getJsonObject("persistData");
							// Search within persistData the CAD origin of the
							// template
							if (persistData.containsKey("templateObjects") && persistData.containsKey("groups")) {
								// Example: groups {"SOLIDWORKS":["T1","T2"]} with template "T2"
								// gives _cad "SOLIDWORKS"; the first match in key-set order wins.
								JsonObject groups = persistData.getJsonObject("groups");
								Set<String> keys = groups.keySet();
								for (String key : keys) {
									JsonArray extensionArray = groups.getJsonArray(key);
									for (int jj = 0; jj < extensionArray.size(); jj++) {
										// This break only leaves the inner loop; the _cad check
										// below stops the outer loop.
										if (extensionArray.getString(jj).equals(_template)) {
											_cad = key;
											break;
										}
									}
									if (_cad != null) {
										break;
									}
								}
								// The fallback is applied only when persistData has both keys;
								// otherwise _cad keeps its previous value.
								if (_cad == null) {
									_cad =  "3DExperience";
								}
								// Then search within templateObjects the content of the template
								JsonArray templateObjects = persistData.getJsonArray("templateObjects");
								// The first templateObjects entry whose name equals the template
								// is kept as the template description.
								for (int jj = 0; jj < templateObjects.size(); jj++) {
									JsonObject templateObj = templateObjects.getJsonObject(jj);
									if (templateObj.containsKey("name")	&& templateObj.getString("name").equals(value)) {
										_templateInfo = templateObj;
										break;
									}
								}
							}
						}
					} else if (strName.equals("Filename")) {
						String value = volElem.getString("value");
						if (value != null) {
							_filename = value;
						}
					}
				}
			}
		}
		getTitle();
	}

	/**
	 * Maps a CAD origin name to a connector class name by substring, in a fixed order, so the
	 * first contained keyword wins. A non-empty name with no keyword gets the generic CAD
	 * connector, and an empty name returns null.
	 */
	private String getImpl(String implName) {
		String className = null;
		if (implName.contains("CATIAV5")) {
			className = "com.lanvebex.newcontent.catiav5.createV5Content";
		} else if (implName.contains("SOLIDWORKS")) {
			className = "com.lanvebex.newcontent.solidworks.createSLWContent";
		} else if (implName.contains("CREO")) {
			className = "com.lanvebex.newcontent.creo.createCREOContent";
		} else if (implName.contains("NX")) {
			className = "com.lanvebex.newcontent.nx.createNXContent";
		} else if (implName.contains("INVENTOR")) {
			className = "com.lanvebex.newcontent.inventor.createINVContent";
		} else if (implName.contains("AUTOCAD")) {
			className = "com.lanvebex.newcontent.autocad.createACADContent";
		} else if (implName.contains("SOLIDEDGE")) {
			className = "com.lanvebex.newcontent.solidedge.createSLEContent";
		} else if (implName.contains("CADENCEPULSE")) {
			className = "com.lanvebex.newcontent.cadencepulse.CreateCadencePulseContent";
		} else if (implName.contains("XPEDITIONEDM")) {
			className = "com.lanvebex.newcontent.xpeditionedm.CreateXpeditionEdmContent";
		} else if (implName.contains("ZUKENDSCR")) {
			className = "com.lanvebex.newcontent.zukendscr.CreateZukenDsCrContent";
		} else if (implName.length() > 0) {
			className = "com.lanvebex.newcontent.cad.createCADContent";
		}

		return className;
	}

	/**
	 * Instantiates the connector by reflection, passes it this request's state, and lets it reject
	 * the title and, when it displays a filename, the filename. Any failure, including a null
	 * class name from getImpl, is rethrown as a MODELER exception.
	 */
	private void initImpl() throws ENONewException {
		try {
			ENOnewcontentConnectorItf impl = (ENOnewcontentConnectorItf) Class.forName(getImpl(_cad))
					.newInstance();
			if (impl == null) {
				throw new ENONewException("MODELER", "Internal Server Error");
			}
			if (impl != null) {
				impl.setContext(_context);
				impl.setHttpSession(_httpSession);
				impl.settemplateName(_template);
				impl.setTitle(_title);
				impl.setfileName(_filename);
				impl.setSpecializedType(_type);
				impl.setTemplateInfo(_templateInfo);
				impl.setCADOrigin(_cad);
				// The validity checks run before the connector is stored, so a rejected title
				// leaves _UPSCreateItf unassigned.
				impl.checkTitleValidity(_context, _typeName, _title);
				if (impl.getfilenameDisplay() && _filename != null) {
					impl.checkfileNameValidity(_context ,_typeName ,_filename);
				}

				_UPSCreateItf = impl;
			}
		} catch (Exception e) {
			throw new ENONewException("MODELER", e);
		}

	}

	/**
	 * Reads the title only once; if several V_Name entries exist, the loop has no break, so the
	 * last one wins.
	 */
	private void getTitle() {
		if (_title == null && _attributes != null && _attributes.containsKey("publicAttributes") && !_attributes.isNull("publicAttributes")) {
			JsonArray publicAttributes = _attributes.getJsonArray("publicAttributes");

			String strName = null;
			JsonObject element = null;
			for (int i = 0; i < publicAttributes.size(); i++) {
				element = publicAttributes.getJsonObject(i);
				if (element.containsKey("name") && element.containsKey("value")) {
					strName = element.getString("name");
					if (strName != null) {
						if (strName.equals("V_Name")) {
							_title = element.getString("value");
						}
					}
				}
			}
		}
	}
	
	/**
	 * Creates a product through VPMCreateModeler with the given attributes and returns its
	 * physical id; failures are logged and rethrown so createNewObject can map them.
	 */
	private String create3DExperienceProduct(Hashtable<IPLMDictionaryPublicAttributeItf, IKweValue> addedAttributes) throws Exception {
		String replyObjectId = "";
		VPMCreateModeler vpmCreateModeler = new VPMCreateModeler();
		vpmCreateModeler.set_context(_context);
		vpmCreateModeler.set_httpSession(_httpSession);
		vpmCreateModeler.set_type(_type);
		vpmCreateModeler.set_requestObjects(_requestObjects);
		
		try {
			INavBusObject assembly = vpmCreateModeler.createAssembly(addedAttributes);
			IOxIdentifiable oxid = (IOxIdentifiable) assembly;
			replyObjectId = oxid.getOxid().getPhysicalid();	
		}
		catch (Exception e) {
			System.out.println("creation failed***** ");
			e.printStackTrace();
			throw e;
		}
		return replyObjectId;
		
	}
	// Probes create access by adding a business object of the instance's type and policy
	public Boolean hasCreateAccess(Context ctx,IKweInstance ikwe) {
		// Tries an MQL "add bus" of the instance's type and policy under a random name, and
		// returns false only when the MQL error text contains "Error: #1500028". Other errors and
		// MatrixException return true.
		String typeName =  ikwe.getType().getName();
		String strPolicy = ikwe.getValue(ctx, "policy").asString();
		// Revision is "A" for the VPLM_SMB_Definition_MajorRev policy and "A.1" for any other.
		String strRevision = "A.1";
		if(strPolicy.equals("VPLM_SMB_Definition_MajorRev")){
			strRevision = "A";
		}
		Boolean hasAccess = true;
		// The name is a random UUID with its hyphens removed and upper-cased, 32 characters, so
		// each probe uses a different name.
		String busId = UUID.randomUUID().toString().replaceAll("-", "").toUpperCase();
		String addCmd = "add bus $1 $2 $3 policy $4";
		MQLCommand addMql = new MQLCommand();
		try {
			// Arguments fill $1 to $4 in order: type, name, revision and policy.
			addMql.executeCommand(ctx, addCmd, new String[] { typeName, busId,strRevision,strPolicy });
			// An empty error string counts as success, so hasAccess stays true.
			if (addMql.getError() != null && !(addMql.getError().isEmpty())) {
				System.out.println("## Error while creating bussiness object");
				System.out.println("Error message : " + addMql.getError());
				if(addMql.getError().contains("Error: #1500028"))
					hasAccess = false;
			}
		}
		catch (MatrixException e) {
			// A MatrixException is only logged, so the result stays true.
			e.printStackTrace();
		}
		return hasAccess;
	}
}
