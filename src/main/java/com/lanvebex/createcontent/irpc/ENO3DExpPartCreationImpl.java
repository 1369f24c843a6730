/*
 * Supplies the template attribute for a 3D part creation form and creates new 3D parts by copying
 * a stored template object. get3DPartTemplate reads project names with MQL, runs a federated
 * search for published templates of the requested type and policy in those projects, and adds the
 * template id held in a database expression. create3DPart reads that same expression and checks
 * the template's policy and interface. It then either versions the template with its single
 * once-instantiable representation or calls a duplicate service by reflection, and finally clears
 * the derived-from attribute on the copies. On a tenant context for VPMReference,
 * importOOTB3DPartTemplate imports a default template from an XML file in the web application and
 * writes its physical id into the expression, so later lookups find it.
 */
package com.lanvebex.createcontent.irpc;

import com.lanvebex.createcontent.ErrorMngt.ENONewAppException;
import com.lanvebex.createcontent.models.ENONewAttribute;
import com.lanvebex.createcontent.models.ENONewContext;
import com.lanvebex.cv.query.search.CVSearch;
import com.lanvebex.enovia.versioning.factory.VersioningFactory;
import com.lanvebex.enovia.versioning.interfaces.IRequestAddVersion;
import com.lanvebex.enovia.versioning.interfaces.IVersioningServices;
import com.lanvebex.enovia.versioning.util.ENOVersioningAttribute;
import com.lanvebex.enovia.versioning.util.ENOVersioningSemanticRelationType;
import com.lanvebex.federated_search.exceptions.FederatedSearchException;
import com.lanvebex.federated_search.search_utils.answer.JSONAnswer;
import com.lanvebex.federated_search.search_utils.answer.JSONHit;
import com.lanvebex.federated_search.search_utils.query.SearchQueryParam;
import com.lanvebex.i3dx.kwe.I3DXBOProxy;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.EnoviaResourceBundle;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.apps.domain.util.PersonUtil;
import com.matrixone.json.JSONArray;
import com.matrixone.json.JSONObject;

import jakarta.servlet.http.HttpSession;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import matrix.db.Attribute;
import matrix.db.AttributeList;
import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.db.CreateParameters;
import matrix.db.ExpansionWithSelect;
import matrix.db.MQLCommand;
import matrix.db.RelationshipWithSelect;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * Its only instance state is isCloudAndOOTBType, which create3DPart writes and then reads within
 * the same call.
 */
public class ENO3DExpPartCreationImpl  {
	
	public static final String TYPE_VPMREFERENCE = "VPMReference";
	public static final String TYPE_3DSHAPE = "3DShape";
	public static final String NLS_PREFIX_CAD = "enoNewCAD.server.CAD.";
	public static final String NLS_PREFIX_TEMPLATE = "enoNewCAD.server.template.";
	public static final String NLS_PREFIX_ATTRIBUTE = "enoNewCAD.server.attribute.";
	public static final String TEMPLATE_3DEXPERIENCE_PRODUCT = "ProductTemplate";
	public static final String TEMPLATE_3DEXPERIENCE_PART = "PartTemplate";
	public static final String ATTRIBUTE_3DPART_TEMPLATE = "3DPartTemplate";
	public static final String ATTRIBUTE_TEMPLATE = "Template";
	public static final String PROPERTIES_FILENAME = "enoCADStringResources";
	/**
	 * Name of the database expression that holds a template physical id. A type-specific variant
	 * appends "_" and the type, for example ENOUPSV63DPartTemplateID_VPMReference, and is read
	 * before this plain name.
	 */
	public static final String TEMPLATE_EXPRESSION = "ENOUPSV63DPartTemplateID";
	
	
	//Cloud
	private boolean isCloudAndOOTBType = false;
	/**
	 * Attribute whose value, when present in the creation parameters, becomes the new version
	 * label in create3DPart.
	 */
	private static final String ATTR_PLM_EXTERNALID = "PLM_ExternalID";
	
	
	/**
	 * Returns null when the user has no role_VPLMAdmin assignment, and also on an IOException or
	 * FederatedSearchException, because result is only assigned after every lookup has finished.
	 * Otherwise it returns a mandatory attribute. Its value is the configured or imported template
	 * id, which may be empty, and its authorized values pair search resource ids with their
	 * labels.
	 */
	public ENONewAttribute get3DPartTemplate(ENONewContext context, String sPolicyName, String sType) throws MatrixException, ENONewAppException {
		
		Context ctx = context.getContext();
		ENONewAttribute result = null;
		
		try {
			
			if(PersonUtil.hasAnyAssignment( ctx, "role_VPLMAdmin")) {
				
				String sProjectWhereClause = "";
				String AND = " AND";
				String strType = "";
				String strCadMaster = "";
				String strName = "";
				String strRes = "";
				List<String> authorizedValuesNlst = new ArrayList<>();
				List<String> authorizedValues = new ArrayList<>();
				
				// The project query runs under the pushed context. Every branch below pops it, so
				// the federated search runs in the caller's own context.
				ContextUtil.pushContext(ctx);
				
				//temp query 3dspace to collect the project list
				MQLCommand mqlQueryCmd = new MQLCommand();
				mqlQueryCmd.open(ctx);
				// Each dump line holds type, name and revision, then the selected name, so the
				// project name is read from field index 3.
				String mqlQuery = "temp query bus PnOProject * - where attribute[PnO Family]==StandardTeam select name  dump";
				
				boolean bResult = mqlQueryCmd.executeCommand(ctx, mqlQuery);
				if (false == bResult) {
					mqlQueryCmd.close(ctx);
					ContextUtil.popContext(ctx);
					throw new MatrixException(mqlQueryCmd.getError().trim());
				}
				
				String projects = mqlQueryCmd.getResult().trim();
				
				if(projects.length() > 0) {

					String[] projectArray = projects.split("\n");
					System.out.println("res "+projectArray);
					int fsize = projectArray.length;

					// For projects P1 and P2 the filter becomes " ( [ds6w:project]:(P1) OR
					// [ds6w:project]:(P2) )". The OR is appended only when another line follows.
					String filter = " ( ";

					// the index only moves on when a line carries the project name field
					for(int i=0;i<fsize;) {
						String[] tabArrayField = projectArray[i].split(",");
						int ssize = tabArrayField.length;

						if(ssize >= 4)
						{
							filter +=  "[ds6w:project]:(" + tabArrayField[3] + ")";

							if(++i < fsize)
								filter +=" OR ";
						}
					}

					filter +=" )";
					sProjectWhereClause =  filter ;
				
					mqlQueryCmd.close(ctx);
					ContextUtil.popContext(ctx);
					
					CVSearch searchLoc = new CVSearch(ctx);
					SearchQueryParam sqp = new SearchQueryParam();
					sqp.setLocale(ctx.getLocale().toString());
					
					String ctxTenant = ctx.getTenant();
					// The search tenant falls back to "OnPremise" when the context carries none.
					if(ctxTenant==null||ctxTenant.isEmpty())
						ctxTenant = "OnPremise";
					
					sqp.setTenant(ctxTenant);
					
					List<String> sourceLoc = new ArrayList<>();
					sourceLoc.add("3dspace");
					sqp.setSource(sourceLoc);

					sqp.setLabel("Search query");
					
					List<String> selectPredicate = new ArrayList<>();
					selectPredicate.add("ds6w:label");
					selectPredicate.add("ds6w:cadMaster");
					selectPredicate.add("ds6w:identifier");
					sqp.setSelectPredicate(selectPredicate);
					
					
					String sQuery = "";
					// For type VPMReference and policy X the query reads:
					// flattenedtaxonomies:"types/VPMReference" AND [ds6w:kind]:(3DPart) AND
					// [ds6w:policy]:(X) AND [ds6wg:ispublished]:true AND, followed by the project
					// filter.
					String whatType = "flattenedtaxonomies:\"types/" + sType + "\"";
					whatType = whatType + AND;
					String whatKind = " [ds6w:kind]:(3DPart)";
					String whatPolicy = " [ds6w:policy]:(" + sPolicyName + ")";
					String truePublished = " [ds6wg:ispublished]:true";
					
					sQuery = whatType + whatKind;
					sQuery = sQuery + AND;
					sQuery = sQuery + whatPolicy;
					sQuery = sQuery + AND;
					sQuery = sQuery + truePublished;
					sQuery = sQuery + AND + sProjectWhereClause;
					sqp.setQuery(sQuery);
					sqp.setNresults(1000);
					sqp.setWithNLS(false);
					
					long nmatchesLoc = 0;
					long nresultLoc = 0;
					int currentHitsLoc = 0;
					JSONAnswer jAnswerLoc = null;
					
					// Pages by moving the start offset by the hits received so far. With 2500
					// matches and pages of 1000, the starts are 0, 1000 and 2000. The loop stops
					// once the cumulative nresults reaches nmatches or a page comes back empty.
					do {
						
						jAnswerLoc = searchLoc.run(sqp);
						
						nmatchesLoc = jAnswerLoc.infos.nmatches;
						nresultLoc += jAnswerLoc.infos.nresults;
						currentHitsLoc += jAnswerLoc.results.size();
						sqp.setStart(currentHitsLoc);
						
						if (null != jAnswerLoc && null != jAnswerLoc.results && jAnswerLoc.results.size() > 0) {
							
							for (int i = 0; i < jAnswerLoc.results.size(); i++) {
								
								JSONHit hit = (JSONHit) jAnswerLoc.results.get(i);
								// Reset for each hit, so a field missing from this hit cannot
								// inherit the previous hit's value.
								strRes = strType = strCadMaster = strName = "";
								
								for (int attrIndex = 0; attrIndex < hit.attributes.size(); attrIndex++) {
									
									JSONHit.HitAttribute hitAttr = (JSONHit.HitAttribute) hit.attributes.get(attrIndex);

									if ("resourceid".equalsIgnoreCase(hitAttr.name)) {
										strRes = (String) hitAttr.value.get(0);
									}
									
									if("ds6w:what/ds6w:type".equalsIgnoreCase(hitAttr.name)){
										strType = (String) hitAttr.value.get(0);
									} 

									if("ds6w:what/ds6w:cadMaster".equalsIgnoreCase(hitAttr.name)) {
										strCadMaster = (String) hitAttr.value.get(0);
									}
									
									if ("ds6w:label".equalsIgnoreCase(hitAttr.name)) {
										strName = (String) hitAttr.value.get(0);
									}
									
								}
								
								// Keeps a hit only when its type equals sType exactly and its
								// cadMaster is empty or matches the literal in this condition,
								// ignoring case.
								if (!(strType.equals(sType)) || (strCadMaster != null && !(strCadMaster.isEmpty()) && !(strCadMaster.equalsIgnoreCase("3DEXPERIENCE"))))
									continue;
								
								// The two lists are parallel: the same index in each describes one
								// template.
								authorizedValues.add(strRes);
								authorizedValuesNlst.add(strName);
								
							}
							
						}
						
					}
					while (nresultLoc < nmatchesLoc && jAnswerLoc.results.size() != 0);
				} else {
					mqlQueryCmd.close(ctx);
					ContextUtil.popContext(ctx);
				}
				
				// For sType VPMReference this reads ENOUPSV63DPartTemplateID_VPMReference. Only
				// that type falls back to the plain expression name, and getExpressionValue
				// returns "" when neither is set.
				String tempPhysId = getExpressionValue(ctx, TEMPLATE_EXPRESSION + "_" + sType);
				
				if (tempPhysId.isEmpty() && sType.equals(TYPE_VPMREFERENCE)) {
					tempPhysId = getExpressionValue(ctx, TEMPLATE_EXPRESSION);
				}
				
				
				// On a non-OnPremise tenant for VPMReference, the default template is imported
				// when no id is configured. It is also imported when the configured id is one that
				// isOOTBTemplate recognises and its policy differs from the requested one.
				if (ctx.isTenant() && !ctx.getTenant().isEmpty() && !ctx.getTenant().equalsIgnoreCase("OnPremise") && sType.equals(TYPE_VPMREFERENCE)) {
					
					boolean importOOTBTemplate = false;
					
					if (tempPhysId != null && !tempPhysId.isEmpty()) {
						
						mqlQueryCmd.open(ctx);
						mqlQuery = "print bus " + tempPhysId + " select policy dump";
						bResult = mqlQueryCmd.executeCommand(ctx,mqlQuery);

						if (true == bResult) {
							strRes = mqlQueryCmd.getResult().trim();
							String[] resArrayTemplate = strRes.split(",");
							// The first comma field of the dump is the template's policy.
							strRes = resArrayTemplate[0];
							if(sPolicyName != null && strRes != null && !sPolicyName.equals(strRes) && isOOTBTemplate(tempPhysId)) {
								importOOTBTemplate = true;
							}
						}
						mqlQueryCmd.close(ctx);
					}else {
						importOOTBTemplate = true;
					}
					if(importOOTBTemplate) {
						// An import failure is only printed, and tempPhysId keeps its earlier
						// value.
						try {
							tempPhysId = importOOTB3DPartTemplate(ctx, sPolicyName, context.getHttpSession() );
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				
				String template = tempPhysId;
				
				// A template that the search did not return is still added with its V_Name label,
				// so the default value appears among the authorized values.
				if (!tempPhysId.isEmpty() && !authorizedValues.contains(tempPhysId)) {
					
					mqlQueryCmd.open(ctx);
					mqlQuery = "print bus " + tempPhysId + " select attribute[PLMEntity.V_Name] dump";
					
					bResult = mqlQueryCmd.executeCommand(ctx, mqlQuery);
					
					if (false == bResult) {
						mqlQueryCmd.close(ctx);
						throw new MatrixException(mqlQueryCmd.getError().trim());
					}
					
					strRes = mqlQueryCmd.getResult().trim();
					
					if (strRes != null) {
						
						String[] resArray = strRes.split(",");
						
						strName = resArray[0];
						if (strName != null) {
							
							authorizedValues.add(tempPhysId);
							authorizedValuesNlst.add(strName);
	
						}
					}
				}
				
				result = new ENONewAttribute(ATTRIBUTE_3DPART_TEMPLATE);
				result.setNls(EnoviaResourceBundle.getProperty(ctx, PROPERTIES_FILENAME, ctx.getLocale(), NLS_PREFIX_ATTRIBUTE + ATTRIBUTE_3DPART_TEMPLATE));
				List<String> values = new ArrayList<>();
				values.add(template);
				result.setValue(values);
				HashMap<String, List<String>> visibilityAttributes = new HashMap<>();
				List<String> Template = new ArrayList<>();
				Template.add(TEMPLATE_3DEXPERIENCE_PART);
				// The visibility map ties this attribute to the Template attribute having the
				// value PartTemplate.
				visibilityAttributes.put(ATTRIBUTE_TEMPLATE, Template);
				result.setVisibility(visibilityAttributes);
				result.setAuthorizedValues(authorizedValues);
				result.setAuthorizedValuesNls(authorizedValuesNlst);
				result.setPositionGroup(6);
				result.setPositionUI(3);
				result.setMandatory(true);
				
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (FederatedSearchException e) {
			e.printStackTrace();
		}
		
		return result;
	}

	/**
	 * busProxy must hold the part's CreateParameters, which supply type, policy and attributes.
	 * revisionProxy must hold the representation's CreateParameters, which are read only on the
	 * versioning path. The method returns {"status":"success","results":[{"physicalid":newId}]} or
	 * an errorMessage object. It throws ENONewAppException for null proxies or contents, and a
	 * plain Exception with message TemplateNotFound or IncorrectTemplatePolicy.
	 */
	public JSONObject create3DPart(Context ctx, HttpSession session, I3DXBOProxy busProxy,
			I3DXBOProxy revisionProxy) throws Exception, ENONewAppException {
		
		JSONObject result = null;
		try {
			JSONArray preferredRefList = new JSONArray();
			JSONObject preferredRef = new JSONObject();

			String tempPhysId = "";

			String templName = "ENOUPSV63DPartTemplateID";
			if (busProxy == null || revisionProxy == null)
				throw  new ENONewAppException(ENONewAppException.ErrorCode.NULL_I3DXBOPROXY, null, null, null);
			if (busProxy.get() == null || revisionProxy.get() == null)
				throw  new ENONewAppException(ENONewAppException.ErrorCode.NULL_CREATEPARAMETER, null, null, null);
			CreateParameters partParams = (CreateParameters) busProxy.get();
			String partType = partParams.getType();

			// A part of type VPMReference reads ENOUPSV63DPartTemplateID_VPMReference first.
			if (partType != null && !partType.isEmpty())
				templName = templName + "_" + partType;

			tempPhysId = getExpressionValue(ctx, templName);

			if (tempPhysId.isEmpty() && (partType == null || partType.equals(TYPE_VPMREFERENCE))) {
				tempPhysId = getExpressionValue(ctx, TEMPLATE_EXPRESSION);
			}

			// Marks a tenant context creating VPMReference. Later, a policy mismatch on a
			// recognised default template then leads to an import instead of an error.
			if (ctx.isTenant() && !ctx.getTenant().isEmpty() && !ctx.getTenant().equalsIgnoreCase("OnPremise")
					&& partType.equals(TYPE_VPMREFERENCE)) {

				isCloudAndOOTBType = true;
			}

			MQLCommand mqlCommand = new MQLCommand();
			if (tempPhysId != null && !tempPhysId.isEmpty()) {

				boolean bResult = false;

				String policy = partParams.getPolicy();
				String res = "";

				System.out.println("Create 3DExp 3DPart : current mode policy is : " + policy);

				mqlCommand.open(ctx);
				// The dump returns the interface flag and the policy, for example
				// "FALSE,MyPolicy", split below into fields 0 and 1.
				String mqlCmdString = "print bus " + tempPhysId + " select interface[XP_VPMReference_Ext] policy dump";
				bResult = mqlCommand.executeCommand(ctx, mqlCmdString);

				if (false == bResult) {
					mqlCommand.close(ctx);
					// This error code is reported as a missing template rather than a generic MQL
					// failure.
					if (mqlCommand.getError().contains("Error: #1500572")) {
						throw new Exception("TemplateNotFound");
					} else {
						throw new MatrixException(mqlCommand.getError().trim());
					}

				}
				res = mqlCommand.getResult().trim();
				String[] resArray = res.split(",");
				String isInterfaceExist = resArray[0];
				String templatePolicy = resArray[1];

				// On a policy mismatch, the code throws unless the cloud flag is set and the
				// template is a recognised default. In that case the id is cleared so the import
				// step below replaces it.
				if (policy == null || templatePolicy == null || !policy.equals(templatePolicy)) {
					System.out.println("ENONew - template policy incorrect");
					if (!isCloudAndOOTBType || !isOOTBTemplate(tempPhysId)) {
						System.out.println("ENONew - !cloud env || !ootb type || !ootb template");
						throw new Exception("IncorrectTemplatePolicy");
					} else {
						System.out.println("ENONew - cloud env && ootb type && ootb template");
						tempPhysId = "";
					}
				} else {
					System.out.println("ENONew - template policy correct");
					// A template with the correct policy but without XP_VPMReference_Ext gets that
					// interface added under the pushed context.
					if (isInterfaceExist.equalsIgnoreCase("false")) {

						ContextUtil.pushContext(ctx);
						mqlCmdString = "mod bus " + tempPhysId + " add interface " + "XP_VPMReference_Ext";

						bResult = mqlCommand.executeCommand(ctx, mqlCmdString);

						if (false == bResult) {
							mqlCommand.close(ctx);
							ContextUtil.popContext(ctx);
							throw new MatrixException(mqlCommand.getError().trim());
						}
						ContextUtil.popContext(ctx);
					}
				}
				mqlCommand.close(ctx);
			}
			System.out.println("DB Check tempPhysId for 3DPart " + tempPhysId);
			// With no template left, only the cloud VPMReference case can recover by importing.
			// Every other case ends with TemplateNotFound.
			if (tempPhysId.isEmpty()) {
				if (isCloudAndOOTBType) {
					tempPhysId = importOOTB3DPartTemplate(ctx, partParams.getPolicy(), session);
				} else {
					if (tempPhysId.isEmpty() == true) {
						throw new Exception("TemplateNotFound");
					}
				}
			}
			String physId = tempPhysId;
			String pid = null;
			String relPid = null;
			// The versioning path below is taken only when the template has exactly one
			// once-instantiable representation reached through VPMRepInstance.
			JSONArray repChilds = getRepChildrenImpl(ctx, "VPMRepInstance", new DomainObject( new BusinessObject(tempPhysId)));
			if(repChilds != null && repChilds.length() == 1){
				JSONObject replTemplate = repChilds.getJSONObject(0);
				
				pid = replTemplate.getString("pid");
				relPid = replTemplate.getString("relPid");
			}
			String newTemplatePId = null;
			String newRepTemplateId = null;
			// add Version if tempPhysId has a child
			if (pid != null && relPid != null) {
				// Builds two DUPLICATE add-version requests, one for the template and one for its
				// representation. Each is filled with attribute values from its own
				// CreateParameters, and both are submitted in a single addVersions call.
				IVersioningServices versioningServices = VersioningFactory.getVersioningServices();
				 String label = "";
		          int duplicateMode = 64; 
		          Map<String, IRequestAddVersion> copyFromIdToNewVersionRequest = new HashMap<>(); 
		          Map<String, ENOVersioningSemanticRelationType> templateGenerateModes = new HashMap<>();
	              templateGenerateModes.put(physId, ENOVersioningSemanticRelationType.DUPLICATE);
		          IRequestAddVersion newVersionTemplateRequest = versioningServices.newRequestAddVersion(null, templateGenerateModes);
		            
		            // Obtain the Template's attributes list
					AttributeList attrList = partParams.getAttributeList();
					String templatePLMExternalId = "";
					        	
					Map<String, ENOVersioningAttribute> attributeValues = new HashMap<>();
					
		        	// Multi-valued attributes pass their value list and others pass their single
		        	// value. The external id is remembered so it can serve as the version label.
		        	for (Iterator it = attrList.iterator(); it.hasNext();) {
					
		        		Attribute attr = (Attribute) it.next();
					 								
							if (attr.isMultiVal()) {
								attributeValues.put(attr.getName(),
										new ENOVersioningAttribute((attr.getType()), attr.getValueList()));
							} else {
								attributeValues.put(attr.getName(),
										new ENOVersioningAttribute((attr.getType()), attr.getValue()));
							}
							
							if (ATTR_PLM_EXTERNALID.equals(attr.getName())) { // check if the template has plm external ID
								templatePLMExternalId = attr.getValue();
							}
					}
		        	
		        	newVersionTemplateRequest.putAttributeValues(attributeValues);
		        	// Let's check if the template already has a version label
		        	String templateVersionLabel = newVersionTemplateRequest.getNewVersionLabel();

					if (((templateVersionLabel == null) || (templateVersionLabel != null && templateVersionLabel.isEmpty()))
							&& (templatePLMExternalId != null && !templatePLMExternalId.isEmpty())) {
						// Template does not have a version label, but has a plm external ID, name the current
						// version with plm external ID
						newVersionTemplateRequest.setNewVersionLabel(templatePLMExternalId);
					}

					// Let's see what to do for the replicated VPM Instance

		           Map<String, ENOVersioningSemanticRelationType> repGenerateModes = new HashMap<>();
		           repGenerateModes.put(pid, ENOVersioningSemanticRelationType.DUPLICATE);
		           IRequestAddVersion newRepVersionRequest = versioningServices.newRequestAddVersion(null, repGenerateModes);
		            
		            // Obtain the replica's attributes list
					CreateParameters repParams = (CreateParameters) revisionProxy.get();
					AttributeList replicaAttrList = repParams.getAttributeList();
					String replicaPLMExternalId = "";
					        	
					Map<String, ENOVersioningAttribute> replicaAttributeValues = new HashMap<>();
					
		        	for (Iterator it = replicaAttrList.iterator(); it.hasNext();) {
					
		        		Attribute attr = (Attribute) it.next();
					 								
							if (attr.isMultiVal()) {
								replicaAttributeValues.put(attr.getName(),
										new ENOVersioningAttribute((attr.getType()), attr.getValueList()));
							} else {
								replicaAttributeValues.put(attr.getName(),
										new ENOVersioningAttribute((attr.getType()), attr.getValue()));
							}
							
							if (ATTR_PLM_EXTERNALID.equals(attr.getName())) { // check if the replica has plm external ID
								replicaPLMExternalId = attr.getValue();
							}
					}
		        	
		        	newRepVersionRequest.putAttributeValues(replicaAttributeValues);
		        	// Let's check if the replica already has a version label
		        	String replicaVersionLabel = newRepVersionRequest.getNewVersionLabel();

					if (((replicaVersionLabel == null) || (replicaVersionLabel != null && replicaVersionLabel.isEmpty()))
							&& (replicaPLMExternalId != null && !replicaPLMExternalId.isEmpty())) {
						// Replica does not have a version label, but has a plm external ID, name the current
						// version with plm external ID
						newRepVersionRequest.setNewVersionLabel(replicaPLMExternalId);
					}
		            	
					// Requests are keyed by their copy-from id. After addVersions, each request
					// carries the id of the copy it produced, and the loop below reads these back.
					copyFromIdToNewVersionRequest.put(physId, newVersionTemplateRequest);
		            copyFromIdToNewVersionRequest.put(pid, newRepVersionRequest); 
					
					// Replicate now
					versioningServices.addVersions(ctx, label, duplicateMode, copyFromIdToNewVersionRequest);

					for (Map.Entry<String, IRequestAddVersion> entry : copyFromIdToNewVersionRequest.entrySet()) {
						IRequestAddVersion versionRequest = entry.getValue();
						String copyFromId = versionRequest.getCopyFromId();
						if (physId.equals(copyFromId)) {
							newTemplatePId = versionRequest.getNewVersionId();
						}
						if (pid.equals(copyFromId)) {
							newRepTemplateId = versionRequest.getNewVersionId();
						}
					}

					// Success depends only on the template copy. If the representation copy has no
					// id, its derived-from reset further down is skipped.
					if (newTemplatePId != null && !newTemplatePId.isEmpty()) {
						result = processResult(newTemplatePId, null);
					} else {
						result = new JSONObject();
						result.put("errorMessage", "InternalServerError");
					}
			} else {
				// Sends the service
				// {"data":[{"physicalid":id,"V_usage":"3DPart"}],"options":[{"nlsKey":"Prefix:","type":"text","value":"","key":"prefix"}]}.
				preferredRef.put("physicalid", tempPhysId);
				preferredRef.put("V_usage", "3DPart");
				preferredRefList.put(preferredRef);

				JSONArray optionsList = new JSONArray();
				JSONObject prefixOption = new JSONObject();
				prefixOption.put("nlsKey", "Prefix:");
				prefixOption.put("type", "text");
				prefixOption.put("value", "");
				prefixOption.put("key", "prefix");
				optionsList.put(prefixOption);

				JSONObject duplicateInput = new JSONObject();
				duplicateInput.put("data", preferredRefList);
				duplicateInput.put("options", optionsList);

				result = callDuplicateService(ctx, duplicateInput, prefixOption);

				// results[0] lists the copies. An isRoot value of "true" marks the template copy
				// and any other value marks the representation copy. Without isRoot, the first
				// entry is taken as the template and the second as the representation.
				JSONArray dupResults = (JSONArray) result.get("results");
				JSONObject firstDup = (JSONObject) ((JSONArray) dupResults.get(0)).get(0);
				String firstPhysId = firstDup.getString("physicalid");
				if (firstDup.contains("isRoot")) {
					if (firstDup.getString("isRoot").equals("true")) {
						newTemplatePId = firstPhysId;
					} else {
						newRepTemplateId = firstPhysId;
					}
				} else {
					newTemplatePId = firstPhysId;
				}

				if (((JSONArray) dupResults.get(0)).length() > 1) {
					JSONObject secondDup = (JSONObject) ((JSONArray) dupResults.get(0)).get(1);
					String secondPhysId = secondDup.getString("physicalid");
					if (secondDup.contains("isRoot")) {
						if (secondDup.getString("isRoot").equals("true")) {
							newTemplatePId = secondPhysId;
						} else {
							newRepTemplateId = secondPhysId;
						}
					} else {
						newRepTemplateId = secondPhysId;
					}
				}
				// The service response is replaced by the standard single-id result for the new
				// template.
				result = processResult(newTemplatePId, null);
			}
				// Both paths end here. V_DerivedFrom is emptied on the new template, and on the
				// representation copy when one was identified.
				ContextUtil.pushContext(ctx);
				mqlCommand.open(ctx);
				String mqlCmdString = "mod bus " + newTemplatePId + " PLMReference.V_DerivedFrom ''";
				String repMqlCmdString = "mod bus " + newRepTemplateId + " PLMReference.V_DerivedFrom ''";

				if (false == mqlCommand.executeCommand(ctx, mqlCmdString)) {
					mqlCommand.close(ctx);
					ContextUtil.popContext(ctx);
					throw new MatrixException(mqlCommand.getError().trim());
				}

				if (newRepTemplateId != null && false == mqlCommand.executeCommand(ctx, repMqlCmdString)) {
					mqlCommand.close(ctx);
					ContextUtil.popContext(ctx);
					throw new MatrixException(mqlCommand.getError().trim());
				}

				mqlCommand.close(ctx);
				ContextUtil.popContext(ctx);
	
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
		
		return result;
	}
	

	/**
	 * Returns the physical id of the default template for the policy, importing it from XML only
	 * when the TNR query finds nothing. Before returning, it writes the id into the plain template
	 * expression and makes sure the XP_VPMReference_Ext interface is present.
	 */
	public String importOOTB3DPartTemplate(Context ctx, String strPolicyName, HttpSession session) throws FrameworkException, MatrixException, Exception {
		String tempPhysID = "";
		
		MQLCommand mqlQueryCmd = new MQLCommand();
		String strRes = "";
		String mqlCmdString = null;
		String queryCmdString = null;
			
		System.out.println("Tenant " + ctx.getTenant());
		
		String tnrforImportedBO = getTNRforImportedBO(strPolicyName);
		queryCmdString = "temp query bus " + tnrforImportedBO + " select physicalid dump";
		System.out.println("mqlCmdString1 " + queryCmdString);
		
		String partTemplatePath = "/WEB-INF/resources/ups/ENOUPSV63DPartTemplate.xml";
		
		// Policy P gives ENOUPSV63DPartTemplate_P.xml. A null or empty policy, or
		// VPLM_SMB_Definition, uses the base file.
		if(strPolicyName!=null&&!strPolicyName.isEmpty()&&!strPolicyName.equals("VPLM_SMB_Definition"))
			partTemplatePath = "/WEB-INF/resources/ups/ENOUPSV63DPartTemplate" + "_" + strPolicyName + ".xml";
		
		ContextUtil.pushContext(ctx);
		
		partTemplatePath = session.getServletContext().getRealPath(partTemplatePath);
		System.out.println("partTemplatePath " + partTemplatePath);
		
		String templateFolder = session.getServletContext().getRealPath("/WEB-INF/resources/ups/");
		// The policy name becomes part of the file path. A canonical path that falls outside the
		// ups folder is therefore rejected as TemplateNotFound. The check is skipped when either
		// real path is null.
		if (partTemplatePath != null && templateFolder != null) {
			File baseFolder = new File(templateFolder).getCanonicalFile();
			File templateFile = new File(partTemplatePath).getCanonicalFile();
			if (!templateFile.toPath().startsWith(baseFolder.toPath())) {
				ContextUtil.popContext(ctx);
				throw new Exception("TemplateNotFound");
			}
		}
		
		mqlQueryCmd.open(ctx);
		
		boolean isTemplateBOImported = false;
		String mqlResult = null;
		String[] resArray = null;
		// Takes the last comma field of the dump, which is the selected physicalid of the final
		// matching line.
		if (false != mqlQueryCmd.executeCommand(ctx, queryCmdString)) {
			mqlResult = mqlQueryCmd.getResult().trim();
			System.out.println("mqlResult " + mqlResult);
			resArray = mqlResult.split(",");
			System.out.println("res "+resArray);
			
			tempPhysID = resArray[resArray.length - 1];
			System.out.println("tempPhysId for 3DPart " + tempPhysID);
			
			if (!tempPhysID.isEmpty()) {
				isTemplateBOImported = true;
				System.out.println("Templated Imported Already - " + isTemplateBOImported + " and TNR is - " + tnrforImportedBO);
			}
		}
		
		
		if (false == isTemplateBOImported) {
		
		// The import runs only when no object with that TNR exists. It is followed by the same
		// query to read the new object's id.
		mqlCmdString = "import bus * * * composee from file "	+ partTemplatePath;
		System.out.println("mqlCmdString " + mqlCmdString);
		
		boolean importResult = mqlQueryCmd.executeCommand(ctx, mqlCmdString);
		
		if (false == importResult) {
			mqlQueryCmd.close(ctx);
			ContextUtil.popContext(ctx);
			throw new MatrixException(mqlQueryCmd.getError().trim());
		}
		System.out.println("import xml succeeded ");
		
		
		if (false != mqlQueryCmd.executeCommand(ctx, queryCmdString)) {
			strRes = null;
			strRes = mqlQueryCmd.getResult().trim();
			System.out.println("mqlResult " + strRes);
			resArray = null;
			resArray = strRes.split(",");
			System.out.println("res "+resArray);
			
			tempPhysID = resArray[resArray.length - 1];
			System.out.println("tempPhysId for 3DPart " + tempPhysID);
		} else {
			mqlQueryCmd.close(ctx);
			ContextUtil.popContext(ctx);
			throw new MatrixException(mqlQueryCmd.getError().trim());
		}
		}else {
			System.out.println("Template was imported already, so skipped the import.. probably user doesnt have access to the default collab space.");
		}
		if(tempPhysID.isEmpty()) {
			mqlQueryCmd.close(ctx);
			ContextUtil.popContext(ctx);
			throw new Exception("TemplateNotFound");
		}
		
		// Updates the expression when it exists and creates it otherwise. Either way
		// getExpressionValue finds this id on later calls, but only through the plain name that
		// VPMReference falls back to.
		String expr3D = MqlUtil.mqlCommand( ctx, "list expr $1", new String[] {TEMPLATE_EXPRESSION} );
		if(expr3D != null && expr3D.length() != 0)
		{
			mqlCmdString = "mod expression " + TEMPLATE_EXPRESSION + " value " + tempPhysID;
			if (false == mqlQueryCmd.executeCommand(ctx, mqlCmdString)) {
				System.out.println("mod expression failed : " + mqlQueryCmd.getError().trim());
				mqlQueryCmd.close(ctx);
				ContextUtil.popContext(ctx);
				throw new MatrixException(mqlQueryCmd.getError().trim());
			}
		}
		else {
			System.out.println("add expression "+ TEMPLATE_EXPRESSION + " value " + tempPhysID);
			mqlCmdString = "add expression " + TEMPLATE_EXPRESSION + " value " + tempPhysID;
			if (false == mqlQueryCmd.executeCommand(ctx, mqlCmdString)) {
				System.out.println("add expression failed : " + mqlQueryCmd.getError().trim());
				mqlQueryCmd.close(ctx);
				ContextUtil.popContext(ctx);
				throw new MatrixException(mqlQueryCmd.getError().trim());
			}
		}
		
		mqlCmdString = "print bus " + tempPhysID + " select interface[XP_VPMReference_Ext] dump";
		if (false == mqlQueryCmd.executeCommand(ctx, mqlCmdString)) {
			mqlQueryCmd.close(ctx);
			ContextUtil.popContext(ctx);
			throw new MatrixException(mqlQueryCmd.getError().trim());
		}
		mqlResult = mqlQueryCmd.getResult().trim();
		System.out.println("isInterfacteExist " + mqlResult);
		// The dump prints "false" when the interface is absent, and only then is it added.
		if(mqlResult.equalsIgnoreCase("false")) {
			
			mqlCmdString = "mod bus " + tempPhysID + " add interface " + "XP_VPMReference_Ext";
			if (false == mqlQueryCmd.executeCommand(ctx, mqlCmdString)) {
				mqlQueryCmd.close(ctx);
				ContextUtil.popContext(ctx);
				throw new MatrixException(mqlQueryCmd.getError().trim());
			}
		}
		mqlQueryCmd.close(ctx);
		ContextUtil.popContext(ctx);
		return tempPhysID;
	}
	
	
	/**
	 * Expands dom one level outward along relationships of the given type to PLMCoreRepReference
	 * objects. It skips dom itself and "Vaulted Objects" relationships, and keeps only objects
	 * whose V_isOnceInstantiable equals "TRUE" exactly. Each kept object becomes {pid, type,
	 * relPid, relType}. Errors are printed and whatever was collected so far is returned.
	 */
	public  static JSONArray getRepChildrenImpl(Context ctx, String type, DomainObject dom) {
		
		JSONArray repChildren = new JSONArray();
		
		try{
			StringList objectSelectables = new StringList();
			StringList relSelectables = new StringList();
			relSelectables.add("physicalid");
			boolean getTo = false;
			boolean getFrom = true;
			short recurseToLevel = 1;

			ExpansionWithSelect expansion = dom.expandSelect(ctx, type, "PLMCoreRepReference", objectSelectables,
					relSelectables, getTo, getFrom, recurseToLevel);
			String physId = dom.getObjectId(ctx);

			Iterator expRelItr = expansion.getRelationships().iterator();
			while (expRelItr.hasNext()) {
				RelationshipWithSelect relationshipObj = (RelationshipWithSelect) expRelItr.next();
				BusinessObject boTo = relationshipObj.getTo();
				String objectId = boTo.getObjectId(ctx);
				
				DomainObject RepDom = new DomainObject(objectId);
				String curphysId = RepDom.getInfo(ctx, "physicalid");

				// Skips an entry whose physical id equals the id returned for dom.
				if(curphysId.equalsIgnoreCase(physId)) continue;
				if(relationshipObj.getTypeName().equalsIgnoreCase("Vaulted Objects")) continue;

				String isOnce = RepDom.getAttributeValue(ctx, "PLMCoreRepReference.V_isOnceInstantiable");
				RepDom.getAttributeValue(ctx, "PLMCoreRepReference.PLMEntity.V_usage");

				if(isOnce.equals("TRUE")){
					JSONObject replic = new JSONObject();
					
					replic.put("pid", curphysId);
					replic.put("type", RepDom.getTypeName());

					replic.put("relPid", relationshipObj.getSelectData("physicalid"));
					replic.put("relType", relationshipObj.getRelationshipType().getName());
					
					repChildren.put(replic);
				}
				
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return repChildren;
	}
	
	/**
	 * Loads the duplicate resource class by name, creates it with its no-argument constructor, and
	 * passes the input as JSON text to executeDuplicate(Context, String). Reflection failures
	 * propagate as exceptions, and the return value is cast to JSONObject.
	 */
	protected JSONObject callDuplicateService(Context ctx, JSONObject input, JSONObject options) throws Exception
	{
		Class dupRest = Class.forName("com.lanvebex.rest.service.lifecycle.DuplicateResource");
		Object DupRestInstance = dupRest.newInstance();
		
		Method duplicate = dupRest.getMethod("executeDuplicate", Context.class, String.class);
		
		return (JSONObject) duplicate.invoke(DupRestInstance, ctx, input.toString());
	}
	
	

	/**
	 * Returns true only for an exact, case-sensitive match with one of the two fixed physical ids.
	 */
	public boolean isOOTBTemplate(String tempPhysicalId) {
		boolean result = false;
		if (tempPhysicalId.equals("008382EE00000EC45DAF11EB0000BEFD") || tempPhysicalId.equals("B8733DB00000685C606A7B5E0000BF5B")) {
			result = true;
		}
		return result;
	}
	
	/**
	 * Policy VPLM_SMB_Definition_MajorRev gives "VPMReference 3DPart_DefaultTemplate A". Any other
	 * policy, including null, gives revision A.1.
	 */
	private String getTNRforImportedBO(String strPolicyName) {

		String typeNameRevision = "";
		String TNRtemp = "VPMReference 3DPart_DefaultTemplate ";
		String revision = "A.1";
		if (strPolicyName != null && !strPolicyName.isEmpty()
				&& (strPolicyName.equals("VPLM_SMB_Definition_MajorRev")))
			revision = "A";

		typeNameRevision = TNRtemp + revision;
		return typeNameRevision;

	}
	
	/**
	 * Lists the expression before printing it, so a missing expression yields "" instead of a
	 * print error. The result is also "" for an empty value or any exception, and is never null,
	 * so callers can call isEmpty directly.
	 */
	private String getExpressionValue(Context ctx, String expressionName) {
		String strExpressionName = expressionName;
		String strExpressionValue = "";
		try {
			String res = MqlUtil.mqlCommand( ctx, "list expr $1", new String[] {strExpressionName} );
			if(res != null && res.length() != 0)
			{
				String value = MqlUtil.mqlCommand( ctx, "print expr $1 select value dump", new String[] {strExpressionName} );
				if(value != null && value.length() > 0){
					strExpressionValue = value;
				}
			}
		} catch (Exception ex) {
		}
		return strExpressionValue;
	}
	
	/**
	 * Produces {"status":"success","results":[{"physicalid":id}]}. relationshipid is added only
	 * when it is non-empty, and both callers pass null.
	 */
	private JSONObject processResult(String physicalId, String relationshipId) throws Exception {
			
		JSONObject jsResult = new JSONObject();
		JSONArray jsData = new JSONArray();

		JSONObject jsObj = new JSONObject();
		jsObj.put("physicalid", physicalId);
		if(relationshipId != null && !relationshipId.isEmpty()) {
			jsObj.put("relationshipid", relationshipId);
		}


		jsData.put(jsObj);
		jsResult.put("status", "success");
		jsResult.put("results", jsData);		
		
		return jsResult;		
	}
}
