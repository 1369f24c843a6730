/*
 * Creates a new 3D part by copying a stored template part and its single representation, and
 * returns the new part's physical id as JSON. The caller sets the context, session, type and
 * request objects first. create3DPart finds the template id through a database expression, checks
 * the template's policy against the requested one, and on cloud tenants with the standard type
 * imports the default template when needed. It then copies the template and representation either
 * through the versioning service or through a duplicate service loaded by reflection. The static
 * helpers turn request JSON attribute arrays into database Attribute objects, and createAssembly
 * builds a business object of the set type directly.
 */
package com.lanvebex.createcontent.modelers.create.ups;

import com.lanvebex.enovia.versioning.factory.VersioningFactory;
import com.lanvebex.enovia.versioning.interfaces.IRequestAddVersion;
import com.lanvebex.enovia.versioning.interfaces.IVersioningServices;
import com.lanvebex.enovia.versioning.util.ENOVersioningAttribute;
import com.lanvebex.enovia.versioning.util.ENOVersioningSemanticRelationType;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicAttributeItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicInterfaceItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicItf;
import com.lanvebex.knowledge_itfs.IKweDictionary;
import com.lanvebex.knowledge_itfs.IKweEnumType;
import com.lanvebex.knowledge_itfs.IKweInstance;
import com.lanvebex.knowledge_itfs.IKweMagnitude;
import com.lanvebex.knowledge_itfs.IKweType;
import com.lanvebex.knowledge_itfs.IKweValue;
import com.lanvebex.knowledge_itfs.KweInterfacesServices;
import com.lanvebex.platform.model.itf.IMdBusinessObjectFactory;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.services.AuthoringServicesProvider;
import com.lanvebex.platform.model.services.NavigationServicesProvider;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.json.JSONArray;
import com.matrixone.json.JSONObject;

import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.json.JsonValue;
import jakarta.servlet.http.HttpSession;

import java.io.File;
import java.lang.reflect.Method;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import matrix.db.Attribute;
import matrix.db.AttributeList;
import matrix.db.AttributeType;
import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.db.ExpansionWithSelect;
import matrix.db.MQLCommand;
import matrix.db.RelationshipWithSelect;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class VPMCreateModeler {
	Context _context;
	HttpSession _httpSession;
	String partTemplate;
	String _type;
	/**
	 * Request payload read by create3DPart: element 0 carries the reference's attributes, and
	 * element 1 carries the representation instance's "type" and attributes. Both elements are
	 * required when the template has exactly one representation child.
	 */
	JsonArray _requestObjects;
	/**
	 * Type treated as the standard type: a null _type counts as this type for the fallback
	 * expression and the cloud import path.
	 */
	private static String ootbType = "VPMReference";
	/**
	 * Name of the database expression holding the default template's physical id.
	 * importOOTB3DPartTemplate creates or updates it, and create3DPart reads it as a fallback.
	 */
	private static String ootbTemplateExpression = "ENOUPSV63DPartTemplateID";
	/**
	 * Set inside create3DPart and never reset to false, so it stays true for any later call on the
	 * same instance.
	 */
	private boolean isCloudAndOOTBType = false;
	
	public void set_requestObjects(JsonArray _requestObjects) {
		this._requestObjects = _requestObjects;
	}

	public void set_context(Context _context) {
		this._context = _context;
	}

	public void set_httpSession(HttpSession _httpSession) {
		this._httpSession = _httpSession;
	}

	public void setPartTemplate(String partTemplate) {
		this.partTemplate = partTemplate;
	}

	public void set_type(String _type) {
		this._type = _type;
	}
	
	public JSONObject create3DPart(IKweInstance iKweInstance) throws Exception{
		JSONObject jsonresult = null;
		try {
			JSONArray jsonPartsArray = new JSONArray();
			JSONObject jsonObj = new JSONObject();
			
			// A type-specific expression takes priority, e.g. _type "MyPart" looks up
			// "ENOUPSV63DPartTemplateID_MyPart". When _type is null or empty, the base expression
			// is used unchanged.
			String expression= "ENOUPSV63DPartTemplateID";
			if(null != _type && !_type.isEmpty()) {
				expression += "_" + _type;
			}
			String tempPhysId = getExpressionValue(_context, expression);
			
			//Using the GUID from the default expression is applicable only in case of OOTB type, on premise or cloud
			if (tempPhysId.isEmpty() && (_type == null || _type.equals(ootbType))) {
				tempPhysId = getExpressionValue(_context, ootbTemplateExpression);		// Use physical id of VPMReference 3DPart
			}
			
			// Cloud mode requires a non-empty tenant other than "OnPremise" (case-insensitive) and
			// the standard type. Only in this mode can a missing or mismatched default template be
			// replaced by an import.
			if(_context.isTenant() && ! _context.getTenant().isEmpty() && !_context.getTenant().equalsIgnoreCase("OnPremise") && (_type == null || _type.equals(ootbType))) {
				isCloudAndOOTBType = true;
			}
			
			MQLCommand mqlCommand = new MQLCommand();
			// An empty id skips all template checks and goes straight to the import or
			// TemplateNotFound decision below.
			if (tempPhysId != null && !tempPhysId.isEmpty()) {
				String policyValue = getPolicyValue(iKweInstance);
				System.out.println("Create 3DPart : current mode policy is : "+policyValue);
				mqlCommand.open(_context);
				// The dump output is comma-separated in select order, e.g. "FALSE,MyPolicy", so
				// field 0 is the interface flag and field 1 is the template's policy.
				String mqlCmdString = "print bus " + tempPhysId + " select interface[XP_VPMReference_Ext] policy dump";
				if (false == mqlCommand.executeCommand(_context, mqlCmdString)) {
					mqlCommand.close(_context);
					String error = mqlCommand.getError();
					// A failure whose error text contains that specific error code is reported as
					// TemplateNotFound. Any other MQL error is rethrown with its message.
					if (error.contains("Error: #1500572")){
						throw new Exception("TemplateNotFound");
					}else{
						throw new MatrixException(mqlCommand.getError().trim());
					}
				}
				String[] res = mqlCommand.getResult().trim().split(",");
				String isInterfaceExist = res[0];
				String policyDump = res[1];
				
				// The match is exact and case-sensitive. getPolicyValue returns an empty string on
				// failure, and an empty string never equals a real policy name.
				if( policyValue != null && policyDump != null && policyValue.equals(policyDump)) {
					System.out.println("ENONew - template policy correct");
					// Adding the XP_VPMReference_Ext interface is a modification, so it runs with
					// a pushed context. The pop happens on both the success and the failure path.
					if (isInterfaceExist.equalsIgnoreCase("false")) {
						ContextUtil.pushContext(_context);
						String mqlAddIntfCmdString = "mod bus " + tempPhysId + " add interface XP_VPMReference_Ext";
						if (false == mqlCommand.executeCommand(_context, mqlAddIntfCmdString)) {
							mqlCommand.close(_context);
							ContextUtil.popContext(_context);
							throw new MatrixException(mqlCommand.getError().trim());
						}
						ContextUtil.popContext(_context);
					}
				} else {
					System.out.println("ENONew - template policy incorrect");
					// A policy mismatch is tolerated only for one of two fixed template ids in
					// cloud mode. Clearing the id sends control to the import below, which loads a
					// template file matching the requested policy.
					if(isCloudAndOOTBType && isOOTBTemplate(tempPhysId)){
						System.out.println("ENONew - cloud env && ootb type && ootb template");
						tempPhysId = "";
					}else{
						System.out.println("ENONew - !cloud env || !ootb type || !ootb template");
						mqlCommand.close(_context);
						throw new Exception("IncorrectTemplatePolicy");
					}
				}
				mqlCommand.close(_context);
			}
			System.out.println("DB Check tempPhysId for 3DPart " + tempPhysId );
			// From here on the id is either a checked template or empty. Empty means import in
			// cloud mode and TemplateNotFound otherwise.
			if (tempPhysId == null || tempPhysId.isEmpty()) {
				if(isCloudAndOOTBType){
					tempPhysId = importOOTB3DPartTemplate(getPolicyValue(iKweInstance));
				}else{
					if (tempPhysId.isEmpty())
						throw new Exception("TemplateNotFound");
				}
			}

			String templateTypeId = tempPhysId;
			String rep_id = null;
			String relPid = null;
			// code to check whether repinstance child exist or not for 3dpart;
			JSONArray repInstanceJsonArr = getRepChildrenImpl ( _context,"VPMRepInstance",new DomainObject( new BusinessObject(tempPhysId)));
			// Exactly one representation selects the versioning path. Zero or several children
			// fall through to the generic duplicate service.
			if(repInstanceJsonArr != null && repInstanceJsonArr.length() == 1 ) {

				JSONObject repInstanceJsonObj = repInstanceJsonArr.getJSONObject(0);
				rep_id = repInstanceJsonObj.getString("pid");
				relPid = repInstanceJsonObj.getString("relPid");

			}

			String newTemplateId = null;
			String newPidId = null;
			if(rep_id != null  && relPid != null) {
				IVersioningServices iVersioningServiceObj = VersioningFactory.getVersioningServices();

				String label = "";
				// These flags and the empty label go unchanged to addVersions.
				int flags = 64;

				Map versioningRequests = new HashMap<>();

				Map<String, ENOVersioningSemanticRelationType> parentRequests = new HashMap<String, ENOVersioningSemanticRelationType>();
				// Each request names its source object with the DUPLICATE relation, so addVersions
				// creates a copy of that source rather than a successor version.
				parentRequests.put(templateTypeId, ENOVersioningSemanticRelationType.DUPLICATE);

				IRequestAddVersion templateAddVersionRequest = iVersioningServiceObj.newRequestAddVersion(null,
						parentRequests);

				AttributeList startAttrs = new AttributeList();	
				JsonObject jsonObjReference = _requestObjects.getJsonObject(0);
				Map<String, ENOVersioningAttribute> newVersionAttributes = new HashMap<>();
				if (jsonObjReference.containsKey("attributes") && !jsonObjReference.isNull("attributes")) {
					JsonObject attributeObj = jsonObjReference.getJsonObject("attributes");
					// Builds database attributes from the request's public, extension and internal
					// attribute arrays into startAttrs. It returns the PLM_ExternalID value, which
					// becomes the label fallback.
					String vlabel = setAttributes(_context, _type, attributeObj, 0, null, null, startAttrs);

					// Multi-valued attributes keep their value list and single-valued ones keep a
					// single string, so the versioning attribute has the same shape as the
					// database attribute.
					for (Iterator iterator = startAttrs.iterator(); iterator.hasNext();) {
						Attribute attr = (Attribute) iterator.next();
						if (attr.isMultiVal())
							newVersionAttributes.put(attr.getName(),
									new ENOVersioningAttribute(attr.getType(), attr.getValueList()));
						else
							newVersionAttributes.put(attr.getName(),
									new ENOVersioningAttribute(attr.getType(), attr.getValue()));
					}
					templateAddVersionRequest.putAttributeValues(newVersionAttributes);
					String newVersionLabel = templateAddVersionRequest.getNewVersionLabel();
					// A label already on the request wins. Otherwise a non-empty PLM_ExternalID
					// from the attributes becomes the new version label.
					if ((newVersionLabel == null || (newVersionLabel != null && newVersionLabel.isEmpty()))
							&& (vlabel != null && !vlabel.isEmpty()))
						templateAddVersionRequest.setNewVersionLabel(vlabel);
				}

				Map<String, ENOVersioningSemanticRelationType> parentRequestsRep = new HashMap<String, ENOVersioningSemanticRelationType>();
				parentRequestsRep.put(rep_id, ENOVersioningSemanticRelationType.DUPLICATE);

				IRequestAddVersion repInstaceAddVersionRequest = iVersioningServiceObj.newRequestAddVersion(null,
						parentRequestsRep);
				AttributeList startAttrsAddVersion = new AttributeList();
				// The representation copy takes its attributes from the second request element and
				// uses that element's own "type" rather than _type.
				JsonObject jsonObjRepInstance = _requestObjects.getJsonObject(1);
				Map<String, ENOVersioningAttribute> newVersionAttributesRepInst = new HashMap<>();
				if (jsonObjRepInstance.containsKey("attributes") && !jsonObjRepInstance.isNull("attributes")) {
					JsonObject attributeObj = jsonObjRepInstance.getJsonObject("attributes");
					String _typeRepInst = jsonObjRepInstance.getString("type");
					String vlabel = setAttributes(_context, _typeRepInst, attributeObj, 1, null, null,
							startAttrsAddVersion);
					for (Iterator iterator = startAttrsAddVersion.iterator(); iterator.hasNext();) {
						Attribute attr = (Attribute) iterator.next();
						if (attr.isMultiVal())
							newVersionAttributesRepInst.put(attr.getName(),
									new ENOVersioningAttribute(attr.getType(), attr.getValueList()));
						else
							newVersionAttributesRepInst.put(attr.getName(),
									new ENOVersioningAttribute(attr.getType(), attr.getValue()));
					}
					repInstaceAddVersionRequest.putAttributeValues(newVersionAttributesRepInst);
					String newVersionLabel = repInstaceAddVersionRequest.getNewVersionLabel();
					if ((newVersionLabel == null || (newVersionLabel != null && newVersionLabel.isEmpty()))
							&& (vlabel != null && !vlabel.isEmpty()))
						repInstaceAddVersionRequest.setNewVersionLabel(vlabel);
				}

				// Both requests go in one map keyed by source id, so a single addVersions call
				// copies the part and its representation together.
				versioningRequests.put(templateTypeId, templateAddVersionRequest);
				versioningRequests.put(rep_id, repInstaceAddVersionRequest);

				iVersioningServiceObj.addVersions(_context, label, flags, versioningRequests);
				// Matches each request's copy-from id against the two source ids to find which new
				// id belongs to the part and which to the representation.
				for (Map.Entry entry : (Set<Map.Entry>) versioningRequests.entrySet()) {
					IRequestAddVersion requestAddVersion = (IRequestAddVersion) entry.getValue();
					String newVersionTemplateId = requestAddVersion.getCopyFromId();
					if (templateTypeId.equals(newVersionTemplateId)) {
						newTemplateId = requestAddVersion.getNewVersionId();				
					}		
					if (rep_id.equals(newVersionTemplateId)) {
						newPidId = requestAddVersion.getNewVersionId();
					}	
				}
				// Without a new part id the method returns an error object instead of a success
				// result.
				if (newTemplateId == null || newTemplateId.isEmpty()) {
					jsonresult = new JSONObject();
					jsonresult.put("errorMessage",  "InternalServerError");
				}else {
					jsonresult = this.processResult(newTemplateId, null);
				}

			}
			else {

				// The duplicate payload lists the template as the only root with usage "3DPart",
				// plus one text option "prefix" whose value is empty.
				jsonObj.put("physicalid", tempPhysId);
				jsonObj.put("V_usage", "3DPart");
				jsonPartsArray.put(jsonObj);

				JSONArray jsonOpsArr = new JSONArray();
				JSONObject jsonPrefix = new JSONObject();
				jsonPrefix.put("nlsKey", "Prefix:");
				jsonPrefix.put("type", "text");
				jsonPrefix.put("value", "");
				jsonPrefix.put("key", "prefix");
				jsonOpsArr.put(jsonPrefix);

				JSONObject jsonDataObj = new JSONObject();
				jsonDataObj.put("data", jsonPartsArray);
				jsonDataObj.put("options", jsonOpsArr);

				// Loads the duplicate service by reflection and runs it on this payload. The reply
				// must hold results[0] as an array with at least two objects.
				jsonresult = callDuplicateService(_context, jsonDataObj, jsonPrefix);


				JSONArray jsonResArr = (JSONArray)jsonresult.get("results");				
				JSONObject jsonRes = null;
				JSONObject jsonResChild = null;
				// An entry's isRoot flag decides its role. With no flag, the first entry is taken
				// as the part and the second as the representation.
				jsonRes = (JSONObject)((JSONArray)jsonResArr.get(0)).get(0);
				String id =  jsonRes.getString("physicalid");
				if( jsonRes.contains("isRoot")){
					String isRoot = jsonRes.getString("isRoot");
					if( isRoot.equals("true")){
						newTemplateId = id;
					} else {
						newPidId = id;
					}
				} else {
					newTemplateId = id;
				}

				jsonResChild = (JSONObject)((JSONArray)jsonResArr.get(0)).get(1);
				id =  jsonResChild.getString("physicalid");
				if( jsonResChild.contains("isRoot")){
					String isRoot = jsonResChild.getString("isRoot");
					if( isRoot.equals("true")){
						newTemplateId = id;
					} else {
						newPidId = id;
					}
				} else {
					newPidId = id;
				}
				// Both branches return the same shape,
				// {"status":"success","results":[{"physicalid":newPartId}]}, because processResult
				// gets a null relationship id.
				jsonresult = this.processResult(newTemplateId, null);

			}

			// Clears PLMReference.V_DerivedFrom on the new part and then on the new representation
			// under a pushed context. A failure on either one pops the context and throws.
			ContextUtil.pushContext(_context);
			mqlCommand.open(_context);
			String assignPidCmd = "mod bus "+ newTemplateId+ " PLMReference.V_DerivedFrom ''";

			String newAssignPidCmd = "mod bus "+ newPidId+ " PLMReference.V_DerivedFrom ''";
			if (false == mqlCommand.executeCommand(_context, assignPidCmd)) {
				mqlCommand.close(_context);
				ContextUtil.popContext(_context);
				throw new MatrixException(mqlCommand.getError().trim());
			}

			if (false == mqlCommand.executeCommand(_context, newAssignPidCmd)) {
				mqlCommand.close(_context);
				ContextUtil.popContext(_context);
				throw new MatrixException(mqlCommand.getError().trim());
			}
			mqlCommand.close(_context);
			ContextUtil.popContext(_context);
			return jsonresult;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Finds or imports the default template for a policy, records its id in the fallback
	 * expression, and makes sure it has the XP_VPMReference_Ext interface. It returns the
	 * template's physical id or throws TemplateNotFound. All work runs under a pushed context, and
	 * MQL failures close the command and pop the context before throwing.
	 */
	public String importOOTB3DPartTemplate(String policy) throws FrameworkException, MatrixException, Exception {
		String tempPhysId = "";
		
		String mqlCmdString="";
		String queryTemplateCmd;
		MQLCommand mqlCommand = new MQLCommand();
		System.out.println("Tenant "+_context.getTenant());
		// The name and revision depend on the policy, so each policy has its own imported template
		// object.
		String tnRforImportedBO = getTNRforImportedBO(policy);
		queryTemplateCmd="temp query bus " + tnRforImportedBO + " select physicalid dump";		
		System.out.println("mqlCmdString1 "+queryTemplateCmd);
		
		// The default file serves an empty policy and VPLM_SMB_Definition. Any other policy P maps
		// to "/WEB-INF/resources/ups/ENOUPSV63DPartTemplate_P.xml".
		String fileName = "/WEB-INF/resources/ups/ENOUPSV63DPartTemplate.xml";
		if(null != policy && !policy.isEmpty() && !policy.equals("VPLM_SMB_Definition")) {
			fileName = "/WEB-INF/resources/ups/ENOUPSV63DPartTemplate_" + policy + ".xml";
		}
		
		// Throws TemplateNotFound before any database work if the file cannot be resolved inside
		// the resources directory.
		String partTemplatePath = resolveTemplatePath(fileName);
		ContextUtil.pushContext(_context);
		System.out.println("partTemplatePath "+partTemplatePath);
		mqlCommand.open(_context);
		boolean bimported = false;
		
		String tempid = "";
		String result = "";
		String results[] =null;
		// The last comma-separated field of the query output is taken as the physical id. An empty
		// result yields "" and so counts as not yet imported.
		if (false != mqlCommand.executeCommand(_context, queryTemplateCmd)) {
			result = mqlCommand.getResult().trim();
			System.out.println("mqlResult " + result);
			results = result.split(",");
			System.out.println("res " + results);
			tempid = results[results.length -1];
			System.out.println("tempPhysId for 3DPart " + tempid);
			if(!tempid.isEmpty()) {
				bimported = true;
				System.out.println("Templated Imported Already - " + bimported + " and TNR is - " + tnRforImportedBO);
			}
		}
		
		if (false == bimported) {		
			// Imports every object in the XML file, then re-runs the same query to read the id of
			// the object just created.
			mqlCmdString="import bus * * * composee from file "+partTemplatePath;
			System.out.println("mqlCmdString "+mqlCmdString);
			if (false == mqlCommand.executeCommand(_context, mqlCmdString)) {
				mqlCommand.close(_context);
				ContextUtil.popContext(_context);
				throw new MatrixException(mqlCommand.getError().trim());
			}
			System.out.println("import xml succeeded ");
			if (false == mqlCommand.executeCommand(_context, queryTemplateCmd)) {
				mqlCommand.close(_context);
				ContextUtil.popContext(_context);
				throw new MatrixException(mqlCommand.getError().trim());
			}
			result = null;
			result = mqlCommand.getResult().trim();
			System.out.println("mqlResult " + result);
			results = null;
			results = result.split(",");
			System.out.println("res " + results);
			tempid = results[results.length -1];
			System.out.println("tempPhysId for 3DPart " + tempid);
		} else {
			System.out.println("Template was imported already, so skipped the import.. probably user doesnt have access to the default collab space.");
		}
		tempPhysId = tempid;
		// Both the import and the already-imported path must produce an id; otherwise
		// TemplateNotFound is thrown here.
		if (tempPhysId == null || tempPhysId.isEmpty()) {
			throw new Exception("TemplateNotFound");
		}
	
		String listExprCmd = "list expr $1";
		String expExists = MqlUtil.mqlCommand(_context, listExprCmd, new String[] { ootbTemplateExpression });
		// An empty "list expr" result means the expression is missing, so it is added. Otherwise
		// its value is overwritten, and the next getExpressionValue call returns this id.
		if (expExists == null || expExists.length() == 0) {
			String mqlExpressionCreationCmd = "add expression "+ootbTemplateExpression+" value " + tempPhysId;
			System.out.println(mqlExpressionCreationCmd);
			if (false == mqlCommand.executeCommand(_context, mqlExpressionCreationCmd)) {
				System.out.println("add expression failed : " + mqlCommand.getError().trim());
				mqlCommand.close(_context);
				ContextUtil.popContext(_context);
				throw new MatrixException(mqlCommand.getError().trim());
			}
		} else {
			// Updating 
			String mqlExpressionCreationCmd = "mod expression "+ootbTemplateExpression+" value " + tempPhysId;
			if (false == mqlCommand.executeCommand(_context, mqlExpressionCreationCmd)) {
				System.out.println("mod expression failed : " + mqlCommand.getError().trim());
				mqlCommand.close(_context);
				ContextUtil.popContext(_context);
				throw new MatrixException(mqlCommand.getError().trim());
			}
		}
		
		// Same interface check as in create3DPart. The dump is "false" when the interface is
		// missing, and then it is added.
		String interfaceCmd="print bus "+tempPhysId+" select interface[XP_VPMReference_Ext] dump";
		if (false == mqlCommand.executeCommand(_context, interfaceCmd)) {
			mqlCommand.close(_context);
			ContextUtil.popContext(_context);
			throw new MatrixException(mqlCommand.getError().trim());
		}
		String isIntfctExist=mqlCommand.getResult().trim();
		System.out.println("isInterfacteExist "+isIntfctExist);
		if (isIntfctExist.equalsIgnoreCase("false")) {
			interfaceCmd = "mod bus "+tempPhysId+" add interface XP_VPMReference_Ext";
			if (false == mqlCommand.executeCommand(_context, interfaceCmd)) {
				mqlCommand.close(_context);
				ContextUtil.popContext(_context);
				throw new MatrixException(mqlCommand.getError().trim());
			}
		}		
		mqlCommand.close(_context);
		ContextUtil.popContext(_context);
		return tempPhysId;
	}
	
	/**
	 * Resolves a web-app file to a real path and throws TemplateNotFound if the file is not
	 * directly inside /WEB-INF/resources/ups. Both paths are made canonical first, so "..", links
	 * or subfolders that lead elsewhere fail the parent comparison, as do missing files and
	 * directories.
	 */
	private String resolveTemplatePath(String fileName) throws Exception {
		String baseDirPath = _httpSession.getServletContext().getRealPath("/WEB-INF/resources/ups");
		String templatePath = _httpSession.getServletContext().getRealPath(fileName);
		if (baseDirPath == null || templatePath == null) {
			throw new Exception("TemplateNotFound");
		}
		File baseDir = new File(baseDirPath).getCanonicalFile();
		File templateFile = new File(templatePath).getCanonicalFile();
		if (!baseDir.equals(templateFile.getParentFile()) || !templateFile.isFile()) {
			throw new Exception("TemplateNotFound");
		}
		return templatePath;
	}
	
	/**
	 * Reads the "policy" value from the knowledge instance. Any Throwable, such as a missing
	 * value, is printed and yields an empty string, never null.
	 */
	public String getPolicyValue (IKweInstance iKweInstance) {
		String policy = "";
		try {
			policy = iKweInstance.getValue(_context, "policy").asString();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return policy;
	}
	
	/**
	 * True only for two fixed template physical ids, compared exactly and case-sensitively. A null
	 * argument throws.
	 */
	public boolean isOOTBTemplate(String tempId) {
		if (tempId.equals("008382EE00000EC45DAF11EB0000BEFD") || tempId.equals("B8733DB00000685C606A7B5E0000BF5B"))
			return true;
		return false;
	}
	
	/**
	 * Builds the type-name-revision string used to query the imported template, e.g. "VPMReference
	 * 3DPart_DefaultTemplate A.1". The policy VPLM_SMB_Definition_MajorRev gives revision "A"
	 * instead.
	 */
	private String getTNRforImportedBO(String policy) {
		String TNR = "";
		TNR = ootbType +" "+ "3DPart_DefaultTemplate" + " ";
		String revision = "A.1";

		if(null != policy && !policy.isEmpty() && policy.equals("VPLM_SMB_Definition_MajorRev"))
			revision = "A";
		
		TNR += revision;
		
		return TNR;
	}
	
	/**
	 * Method to return the value of the expression, if any, defined by expressionName argument.
	 */
	private static String getExpressionValue(Context context, String expressionName) {
		String expressionValue = "";
		
		try {
			// Checks that the expression exists before printing its value, so a missing expression
			// returns "" instead of an error. Any exception also gives "".
			String listExprCmd = "list expr $1";
			String exprExists = MqlUtil.mqlCommand(context, listExprCmd, new String[] { expressionName });

	        if (exprExists == null || exprExists.length() == 0) {
	            return expressionValue;
	        }
	        
	        String driveGuidCmd = "print expr $1 select value dump";
	        String expressionDriveGuid = MqlUtil.mqlCommand(context, driveGuidCmd, new String[] { expressionName });
	        
	        if (expressionDriveGuid != null && expressionDriveGuid.length() > 0) {
	        	expressionValue = expressionDriveGuid;
	        }
		} catch (Exception ex) {
			// A failing lookup yields an empty value
		}
		
		return expressionValue;
	}	

	/**
	 * Expands one level of relType relationships from busObj to PLMCoreRepReference objects and
	 * returns a JSON array with one entry per qualifying child. Each entry holds the child's
	 * physical id and type and the relationship's physical id and type. Errors are printed and
	 * rethrown.
	 */
	public static JSONArray getRepChildrenImpl(Context context, String relType, DomainObject busObj) throws Exception {
		JSONArray renResultsArray = new JSONArray();		
		try {
			
			StringList relSelects = new StringList();

			StringList busSelects = new StringList();
			
			busSelects.add("physicalid");

			short nRecLevel = (short)1;
			
			// "physicalid" sits in the select list passed here, so each returned relationship can
			// give its own physical id through getSelectData below.
			ExpansionWithSelect objWithSelect = busObj.expandSelect(context, relType, "PLMCoreRepReference", relSelects, busSelects,
					false, true, nRecLevel);
			
			String parentBoId = busObj.getObjectId(context);
			
			Iterator relItr = objWithSelect.getRelationships().iterator();
			
			RelationshipWithSelect relWithSelect = null;
			
			// Children are skipped when their physical id equals the parent's object id or when
			// the relationship type is "Vaulted Objects".
			while (relItr.hasNext()) {
				relWithSelect = (RelationshipWithSelect) relItr.next();
				String childId = relWithSelect.getTo().getObjectId(context);
				DomainObject childObj = new DomainObject(childId);
				String childPid = childObj.getInfo(context,"physicalid");
				// Exclude parent from result
				if (childPid.equalsIgnoreCase(parentBoId))
					continue;
				// Exclude Vaulted Objects
				if (relWithSelect.getTypeName().equalsIgnoreCase("Vaulted Objects"))
					continue;
				String isOnceInstantiable = childObj.getAttributeValue(context,"PLMCoreRepReference.V_isOnceInstantiable");
				String V_usage =  childObj.getAttributeValue(context,"PLMCoreRepReference.PLMEntity.V_usage");
				// Only representations whose V_isOnceInstantiable value is exactly "TRUE" are
				// returned. create3DPart uses the count of these entries to pick its copy path.
				if (isOnceInstantiable.equals("TRUE")) {
					JSONObject obj = new JSONObject();
					obj.put("pid", childPid );
					obj.put("type", childObj.getTypeName());
					obj.put("relPid", relWithSelect.getSelectData("physicalid"));
					obj.put("relType", relWithSelect.getRelationshipType().getName());
					renResultsArray.put(obj);
				}				
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
		return renResultsArray;
	}
	
	/**
	 * Wraps one id in the success response. relationshipid is added only for a non-empty relId.
	 */
	private JSONObject processResult(String templateId, String relId ) throws Exception {
		JSONObject responseJSObj = new JSONObject();
		JSONObject jsonPartsArray = new JSONObject();
		jsonPartsArray.put("physicalid", templateId);
		if(null != relId && !relId.isEmpty()) {
			jsonPartsArray.put("relationshipid", relId);
		}
		
		JSONArray resultArray = new JSONArray();
		resultArray.put(jsonPartsArray);
		
		responseJSObj.put("status", "success");
		responseJSObj.put("results", resultArray);
		
		return responseJSObj;
		
	}
	
	/**
	 * Calls the duplicate service of the REST module through reflection and returns its result.
	 */
	protected JSONObject callDuplicateService(Context _context,JSONObject duplicateData,JSONObject prefixJson) throws Exception{
		// The class is found by name at run time, and a new instance is made on each call. Missing
		// classes or methods and exceptions thrown inside the method surface as reflection
		// exceptions to the caller.
		Class<?> duplicateResource =Class.forName("com.lanvebex.rest.service.lifecycle.DuplicateResource");
		Object duplicateResourceInstance = duplicateResource.newInstance();
		Method executeDuplicateMethod = duplicateResource.getMethod("executeDuplicate", Context.class, String.class);
		// The payload goes as JSON text, and the returned object is cast to JSONObject.
		return (JSONObject) executeDuplicateMethod.invoke(duplicateResourceInstance, _context, duplicateData.toString());
	}
	
	/**
	 * Converts the three attribute arrays of a request object into Attribute entries appended to
	 * attrList. The public, extension and internal arrays are handled in that order, each may be
	 * absent, and all share the same list. It returns null for a null or empty object. Otherwise
	 * it returns PLM_ExternalID, taken only from publicAttributes. objectIndex and interfaces are
	 * not read here.
	 */
	public static String setAttributes(Context context, String _type, JsonObject jsonObj, int objectIndex,List<IPLMDictionaryPublicInterfaceItf> interfaces, final Hashtable<IPLMDictionaryPublicAttributeItf,IKweValue> attributesMap, AttributeList attrList) throws Exception {

		String VPLMExternalIDAttr = null;
		try {
			if (jsonObj == null || jsonObj.size() <= 0)
				return null;

			JsonObject jsObj = jsonObj;

			JsonArray jsExtensionAttr = jsObj.getJsonArray("extensionAttributes");
			JsonArray jsPublicAttr = jsObj.getJsonArray("publicAttributes");
			JsonArray jsInternalAttr = jsObj.getJsonArray("internalAttributes");

			IPLMDictionaryPublicItf public_dictionary = new IPLMDictionaryPublicFactory().getDictionary();

			IKweDictionary kweDictionnary = KweInterfacesServices.getKweDictionary();
			// Only the public array's return value is kept, so a PLM_ExternalID inside the
			// extension or internal arrays does not become the label.
			VPLMExternalIDAttr = setAttributesOnProxy(context, _type, attributesMap, attrList, jsPublicAttr, public_dictionary, kweDictionnary);
			setAttributesOnProxy(context, _type, attributesMap, attrList, jsExtensionAttr, public_dictionary, kweDictionnary);
			setAttributesOnProxy(context, _type, attributesMap, attrList, jsInternalAttr, public_dictionary, kweDictionnary);

		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}

		return VPLMExternalIDAttr;
	}

	/**
	 * Processes one JSON attribute array. Each entry needs "name" and "value". Only entries with
	 * "modified" true are converted, with the entry's "type" giving the knowledge type.
	 * attributesMap is not read.
	 */
	private static String setAttributesOnProxy(Context context, String defaultExtension, final Hashtable<IPLMDictionaryPublicAttributeItf,IKweValue> attributesMap, AttributeList attrList, JsonArray attributesArray, IPLMDictionaryPublicItf public_dictionary, IKweDictionary kweDictionnary) throws MatrixException, Exception {
		String VPLMExternalIDAttr = null;
		if (attributesArray == null)
			return null;
		
		for (int i = 0; i < attributesArray.size(); i++) {
			JsonObject objectToProcess = attributesArray.getJsonObject(i);
			if (!objectToProcess.containsKey("name") || !objectToProcess.containsKey("value"))
				continue;
			boolean isAttrModified = false;
			if (objectToProcess.containsKey("modified"))
				isAttrModified = objectToProcess.getBoolean("modified");
			
			String attrName = objectToProcess.getString("name");
			
			// PLM_ExternalID is captured whether or not the entry is marked modified. When it
			// appears more than once, the last value wins.
			if (attrName.equals("PLM_ExternalID"))
				VPLMExternalIDAttr = objectToProcess.getString("value");
			

			if (isAttrModified) {
				IKweType objectType = kweDictionnary.findType(context, objectToProcess.getString("type"));				
				// An entry's own "extension" overrides the default, which is the object's type.
				// The attribute is looked up on a class of that name first and on an interface
				// only if no class exists. If neither defines the attribute, the entry is silently
				// skipped.
				String extension = defaultExtension;
				if (objectToProcess.containsKey("extension"))
					extension = objectToProcess.getString("extension");
				
				IPLMDictionaryPublicAttributeItf attributeItf = null;
				IPLMDictionaryPublicClassItf class_itf = public_dictionary.getClass(context, extension);
				if (class_itf != null) {
					attributeItf = class_itf.getAttribute(context, attrName);
				} else {
					IPLMDictionaryPublicInterfaceItf interface_itf = public_dictionary.getInterface(context, extension);
					if (interface_itf != null)
						attributeItf = interface_itf.getAttribute(context, attrName);
				}
				
				if (attributeItf != null) {	
					IKweValue attributeValue = null;
					Attribute attr=null;
					// The JSON value's shape picks the converter: an array gives a multi-value
					// attribute, the Boolean type reads a JSON boolean, and anything else is read
					// as a string. A null attrList means no attribute is built.
					if (JsonValue.ValueType.ARRAY.equals(objectToProcess.get("value").getValueType())) {
						JsonArray jsonArray = objectToProcess.getJsonArray("value");
						if (jsonArray != null && attrList != null) {
							String attrNameValue = attributeItf.getFullName(context);
							attr = createAttrVal(context, objectType, attributeItf, jsonArray);
						}
					} else if (objectType.isaKindOf("Boolean")) {
						if (attrList != null) {
							String attrNameValue = attributeItf.getFullName(context);
							attr = createAttrVal(context, objectType, attributeItf, objectToProcess.getBoolean("value"));
						}
					} else {
						if (attrList != null) {
							String attrNameValue = attributeItf.getFullName(context);
							attr = createAttrVal(context, objectType, attributeItf, objectToProcess.getString("value"));
						}
					}
					if(attr!=null)
						attrList.add(attr);
				}
			}
		}
		return VPLMExternalIDAttr;
	}

	/**
	 * Builds a multi-value attribute, converting each array element by the knowledge type:
	 * booleans as "true" or "false", enum values only if listed, and magnitude reals through unit
	 * conversion. Other types are copied as strings. Enum values not in the type's list are
	 * dropped, so ["A","X"] with values [A,B] stores only "A".
	 */
	protected static Attribute createAttrVal(Context context, IKweType attrType, IPLMDictionaryPublicAttributeItf attributeDef, JsonArray valueObject) throws Exception {
		Attribute attr = null;
		final String sAttrName = attributeDef.getFullName(context);
		Locale locale = context.getLocale();
		String sAttrVal;
		StringList sltAttrVal = new StringList();
		int index = 0;
		while (index < valueObject.size()) {
			if (attrType.isaKindOf("Boolean")) {
				sAttrVal = String.valueOf(valueObject.getBoolean(index));
				if (sAttrVal != null) {
					sltAttrVal.add(sAttrVal);
				}
			} else if (attrType.isaKindOf("Enumere")) {
				List<?> enumEntries = ((IKweEnumType) attrType).getValues();
				sAttrVal = valueObject.getString(index);
				if (enumEntries.contains(sAttrVal))
					sltAttrVal.add(sAttrVal);
			} else if (attrType.isaKindOf("Integer")) {
				sAttrVal = String.valueOf(valueObject.getString(index));
				sltAttrVal.add(sAttrVal);
			} else if (attrType.isaKindOf("Real")) {
				// A real with a magnitude is parsed in the context locale and converted through
				// the attribute's preferred unit. A real without a magnitude is stored exactly as
				// sent.
				if (attributeDef.hasMagnitude(context)) {
					String dimension = attributeDef.getDimension(context);
					IKweMagnitude magnitude = (IKweMagnitude) KweInterfacesServices.getKweDictionary().findType(context, dimension);
					sltAttrVal.add(String.valueOf(convertAttributeValueToMKS(context, attributeDef, locale, (valueObject.getString(index))).doubleValue()));
				} else {
					sAttrVal = valueObject.getString(index);
					sltAttrVal.add(sAttrVal);
				}
			} else if (attrType.isaKindOf("Date")) {
				sltAttrVal.add(String.valueOf(valueObject.getString(index)));
			} else {
				sAttrVal = valueObject.getString(index);
				sltAttrVal.add(sAttrVal);
			}
			index++;
		}
		attr = new Attribute(new AttributeType(sAttrName), sltAttrVal);
		return attr;
	}

	
	/**
	 * Stores the boolean as the text "true" or "false" under the attribute's full name. attrType
	 * is not read.
	 */
	protected static Attribute createAttrVal(Context context, IKweType attrType, IPLMDictionaryPublicAttributeItf attrDef, boolean value) throws Exception {
		Attribute attr = null;
		String sAttrVal;
		final String sAttrName = attrDef.getFullName(context);
		sAttrVal = String.valueOf(value);
		attr = new Attribute(new AttributeType(sAttrName), sAttrVal);
		return attr;
	}

	/**
	 * Stores the string as given, with no type checking or unit conversion.
	 */
	protected static Attribute createAttrVal(Context context, IKweType attrType, IPLMDictionaryPublicAttributeItf attributeDef, String value) throws Exception {
		Attribute attr = null;
		final String sAttrName = attributeDef.getFullName(context);
		attr = new Attribute(new AttributeType(sAttrName), value);
		return attr;

	}

	/**
	 * Parses a locale-formatted number and converts it with the unit named by the attribute's
	 * preferred unit when one is set. Without a preferred unit it only parses, e.g. "1,5" in a
	 * French locale gives 1.5. Text that does not parse as a double throws NumberFormatException.
	 */
	private static Double convertAttributeValueToMKS(Context context, IPLMDictionaryPublicAttributeItf attributeItf, Locale locale, String attributeValue) throws Exception {
		Double dValue = Double.valueOf(0);
		if (attributeItf != null && !attributeItf.getPreferredUnit(context).equals("")) {
			double attrVal = KweInterfacesServices.getKweDictionary().findUnit(context, attributeItf.getPreferredUnit(context))
					.convert(Double.parseDouble(parseLocaleNumber(locale, attributeValue)));
			dValue = attrVal;
		} else {
			dValue = Double.parseDouble(parseLocaleNumber(locale, attributeValue));
		}
		return dValue;
	}

	private static String parseLocaleNumber(Locale locale, String value) {
		NumberFormat numberFormat = NumberFormat.getInstance(locale);
		DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(locale);
		char groupingSeparator = decimalFormatSymbols.getGroupingSeparator();
		// Character 160 is the Unicode no-break space. For locales that group digits with it,
		// spaces are removed from the input before parsing.
		boolean replaceSpace = groupingSeparator == 160;
		if (replaceSpace) {
			value = value.replace(" ", "");
		}
		try {
			ParsePosition position = new ParsePosition(0);
			Number number = numberFormat.parse(value, position);
			// The locale result is used only if the whole string was consumed. A German "1.234,5"
			// becomes "1234.5", but "12abc" stops at index 2 and is returned unchanged for
			// Double.parseDouble to reject.
			return position.getIndex() == value.length() ? number.toString() : value;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * Creates one business object of the class named by _type and sets its attributes from a copy
	 * of attributesMap, without running initialization business logic. A write transaction is
	 * started if none is active, and it is neither committed nor aborted here, so the caller ends
	 * it.
	 */
	public INavBusObject createAssembly( final Hashtable<IPLMDictionaryPublicAttributeItf,IKweValue> attributesMap) throws Exception
	{
		NavigationServicesProvider.getNavBusProvider();
		KweInterfacesServices.getKweObjectOperationsServices();
		
		try
		{
			if (!_context.isTransactionActive())
			{
				_context.start(true);
			}
			
			IMdBusinessObjectFactory businessObjectFactory = AuthoringServicesProvider.getBusinessObjectFactory();
			if (null == businessObjectFactory)
			{
				System.out.println("PLMNew: IMdBusinessObjectFactory === BO factory not found "); 
			}
			
			IPLMDictionaryPublicFactory localPublicDictionaryFactory;
			IPLMDictionaryPublicItf localPublicDictionary;
			
			localPublicDictionaryFactory = new IPLMDictionaryPublicFactory();
			localPublicDictionary = localPublicDictionaryFactory.getDictionary();
			
			if (null == localPublicDictionary)
			{
				System.out.println("PLMNew: === Public dictionary not found "); 
			}
			
			IPLMDictionaryPublicClassItf classItfObj = localPublicDictionary.getClass(_context, _type);
			
			Hashtable<IPLMDictionaryPublicAttributeItf,IKweValue> attributeValues = new Hashtable<>();
			attributeValues.putAll(attributesMap);
			
			List<Hashtable<IPLMDictionaryPublicAttributeItf,IKweValue>> attributesList = new ArrayList<>();
			attributesList.add(attributeValues);
			
			// The factory gets a one-element list of attribute tables and returns one object per
			// table, so the first element is the new object.
			List<INavBusObject> busObjects = businessObjectFactory.newBusinessObjectsFromTypeWithoutInitializationBLInvokation(_context, classItfObj, null, null, null, attributesList, null);
			return busObjects.get(0);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			throw ex;
		}
		
	}

}
