/*
 * Builds the CAD-template choices for a creation dialog and then creates the chosen CAD object.
 * getXCADTemplateInfo loads template descriptions through a handler class found by name.
 * setVolatileAttributes turns them into a mandatory Template attribute, plus a Filename attribute
 * when needed, and stores the template JSON on the proxy as "persistData". createNew later calls
 * initImpl, which reads those attributes back to find the template, its CAD group and the title,
 * and instantiates and configures the connector that getImpl picks. It then sends the request to
 * assembly, component or drawing creation and returns {"physicalid": ...}, mapping failures to
 * ENONewAppException codes.
 */
package com.lanvebex.createcontent.ups;

import com.lanvebex.createcontent.ENONewApplicationAdapter;
import com.lanvebex.createcontent.ErrorMngt.ENONewAppException;
import com.lanvebex.createcontent.modeler.ENO3DPartCreationImpl;
import com.lanvebex.createcontent.modeler.ENODrawingCreationImpl;
import com.lanvebex.createcontent.modeler.ENOProductCreationImpl;
import com.lanvebex.createcontent.models.ENONewAttribute;
import com.lanvebex.createcontent.models.ENONewBOProxy;
import com.lanvebex.createcontent.models.ENONewOptions;
import com.lanvebex.createcontent.models.ENONewType;
import com.lanvebex.i3dx.kwe.I3DXBOProxy;
import com.lanvebex.newcontent.itf.ENOnewcontentConnectorItf;
import com.lanvebex.newcontent.rest.v1.interfaces.ENOCADTemplateDescriptionItf;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.matrixone.apps.domain.util.EnoviaResourceBundle;
import com.matrixone.apps.domain.util.MessageUtil;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.servlet.http.HttpSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import matrix.db.Attribute;
import matrix.db.AttributeList;
import matrix.db.Context;
import matrix.db.CreateParameters;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * The inherited newContext supplies the Context and the HttpSession used by every method here; the
 * instance fields below carry state from initImpl into createNew.
 */
public class ENOPowerByCreateContentImpl extends ENONewApplicationAdapter {

	/**
	 * Holds one of the NEWTYPE_ values taken from the "typeName" option; createNew sets it only
	 * while it is null, so the first value stays for the life of the instance.
	 */
	String newType =null;
	/**
	 * Connector instance created by initImpl from getImpl(cadName); createNew does nothing when it
	 * is null.
	 */
	ENOnewcontentConnectorItf UPSCreateItf =null;
	String templateName = null;
	/**
	 * The JSON entry from "templateObjects" whose "name" matches the selected template; it stays
	 * null when no entry matches.
	 */
	JsonObject templateInfo = null;
	/**
	 * Key of the first "groups" entry whose template list contains templateName; it decides which
	 * connector class is loaded.
	 */
	String cadName = null;
	/**
	 * Starts as "" so the connector gets a non-null file name when no Filename attribute was
	 * submitted.
	 */
	String filename ="";
	/**
	 * Taken from the PLMEntity.V_Name attribute of the create parameters, and only while it is
	 * still null.
	 */
	String title =null;

	/**
	 * createNew compares the "typeName" option against these; any other value makes it create
	 * nothing and return null.
	 */
	public final static String NEWTYPE_ASSEMBLY = "assembly";
	public final static String NEWTYPE_COMPONENT = "component";
	public final static String NEWTYPE_DRAWING = "drawing";

	public final static String TYPE_VPMREFERENCE = "VPMReference";
	public final static String TYPE_3DSHAPE = "3DShape";
	public final static String TYPE_DRAWING = "Drawing";

	/**
	 * Attribute names are looked up in CreateParameters (V_Name) or in the proxy's volatile
	 * attribute list (Template, Filename).
	 */
	public final static String ATTRIBUTE_VNAME = "PLMEntity.V_Name";
	public final static String ATTRIBUTE_FILENAME = "Filename";
	public final static String ATTRIBUTE_TEMPLATE = "Template";

	/**
	 * Resource keys are built as prefix plus name, e.g. NLS_PREFIX_ATTRIBUTE + "Template" gives
	 * "enoNewCAD.server.attribute.Template".
	 */
	public final static String PROPERTIES_FILENAME = "enoCADStringResources";
	public final static String NLS_PREFIX_ATTRIBUTE = "enoNewCAD.server.attribute.";
	public final static String NLS_PREFIX_CAD = "enoNewCAD.server.CAD.";
	public final static String NLS_PREFIX_TEMPLATE = "enoNewCAD.server.template.";
	public final static String NLS_PREFIX_ERROR = "enoNewCAD.server.error.";
	/**
	 * Loaded by reflection in getXCADTemplateInfo, so its absence shows up only at run time as
	 * ClassNotFoundException.
	 */
	private final static String cadInfoClassName = "com.lanvebex.xcadtemplate.impl.ENOXCADTemplateHandler";


	/**
	 * Returns true unconditionally.
	 */
	public boolean canBeLinkedToFolder() {
		return true;
	}

	/**
	 * Returns null when no connector was configured or newType is not one of the three kinds;
	 * otherwise it returns the physical id of the created object, or throws a mapped
	 * ENONewAppException.
	 */
	public JsonObject createNew(ENONewType newType, ENONewBOProxy proxy, ENONewOptions options) throws ENONewAppException{

		JsonObject id = null; 
		Context context =  newContext.getContext();
		HashMap parmHashMap = options.getParam();

		if(this.newType==null && (parmHashMap!=null&&parmHashMap.containsKey("typeName")))
		{
			this.newType = (String)parmHashMap.get("typeName");
		}
		String creationType = newType.getType();

		I3DXBOProxy i3dxProxy = proxy.getProxy();
		// Must run before the dispatch below: it sets UPSCreateItf and pushes template, title,
		// filename and CAD origin into it; any failure inside surfaces as MODELER_INIT.
		initImpl(context, creationType, proxy.getVolatileAttributesList(), i3dxProxy); 
		if(UPSCreateItf != null&& this.newType!=null) {
			try {
				// The connector's parameters for this kind are handed unchanged to the modeler
				// helper that builds the creation data.
				Hashtable params = UPSCreateItf.getParams(this.newType);
				INavBusObject modelerObject = null;
				//---------------------------------- ASSEMBLY -------------------------------------------------------//
				if(NEWTYPE_ASSEMBLY.equals(this.newType)) {
					ENOProductCreationImpl productCreation = new ENOProductCreationImpl();
					INavBusObject creationData = productCreation.createXCADProduct(context, i3dxProxy, params);
					modelerObject = UPSCreateItf.createAssembly(context,creationData);
				}
				//---------------------------------- COMPONENT -------------------------------------------------------//
				else if(NEWTYPE_COMPONENT.equals(this.newType)) {
					I3DXBOProxy newI3DXBOProxy = null;
					// Only the first element of "additionalProxies" is used, as the second proxy
					// for the 3D part.
					List oAdditionalProxies = (List)options.getParamValue("additionalProxies");
					if(oAdditionalProxies != null){
						ENONewBOProxy newBOProxy = (ENONewBOProxy)oAdditionalProxies.get(0);
						if(newBOProxy!=null){
							newI3DXBOProxy = newBOProxy.getProxy();
						}
					}
					// A component needs both the main proxy and the additional proxy; a missing
					// one is reported as NULL_I3DXBOPROXY.
					if(i3dxProxy == null || newI3DXBOProxy == null){
						throw new ENONewAppException(ENONewAppException.ErrorCode.NULL_I3DXBOPROXY,null,null,null);
					}

					ENO3DPartCreationImpl new3DPartCreation = new ENO3DPartCreationImpl();
					INavBusObject creationData = new3DPartCreation.createXCAD3DPart(context,i3dxProxy,newI3DXBOProxy,params);
					modelerObject = UPSCreateItf.createComponent(context,creationData);
				}
				//---------------------------------- DRAWING -------------------------------------------------------//
				else if(NEWTYPE_DRAWING.equals(this.newType)) {
					ENODrawingCreationImpl newDrawingCreation = new ENODrawingCreationImpl();
					INavBusObject creationData = newDrawingCreation.createXCADDrawing(context,i3dxProxy,params);
					modelerObject = UPSCreateItf.createDrawing(context,creationData);
				}
				// The created object is cast to IOxIdentifiable to read its physical id, which is
				// the only field in the returned JSON.
				if(modelerObject != null) {
					IOxIdentifiable oi = (IOxIdentifiable)(modelerObject);
					String physicalId = oi.getOxid().getPhysicalid();
					JsonObjectBuilder builder = Json.createObjectBuilder();
					builder.add("physicalid",physicalId );
					id = builder.build();
				}
			}catch (Exception e) {
				System.out.println("creation failed***** ");
				e.printStackTrace();
				String errormessage = e.getMessage();
				if(errormessage == null)
				{
					// A null message is turned into "" so the contains and equals checks below
					// cannot fail on null.
					errormessage = "";
				}
				String templateNotFound = "TemplateNotFound";
				// This runs a real MQL "add bus" with the proxy's type and policy; the specific
				// codes below are reached only when that probe reports access.
				boolean hasCreateAccess = hasCreateAccess(context, (CreateParameters) i3dxProxy.get());
				if(!hasCreateAccess)
				{
					throw new ENONewAppException(ENONewAppException.ErrorCode.NO_CREATE_ACCESS,null,null,null);

				}else if (errormessage.contains("ORA-00001") && errormessage.contains("MATRIXV5.MXUNIQUEKEY_LXTYPE_UK"))
				{
					throw new ENONewAppException(ENONewAppException.ErrorCode.UNIQUE_KEY_VIOLATION,null,null,null);

				}else if(errormessage.contains("ErrorCode:1501730")){
					throw new ENONewAppException(ENONewAppException.ErrorCode.TNR_NOT_UNIQUE,null,null,null);

				}else if(errormessage.equals(templateNotFound)){
					// Keys resolve, for example, to
					// "enoNewCAD.server.error.TemplateNotFound_Title" and "..._Subtitle" in
					// enoCADStringResources.
					String nlsKeyTitle = EnoviaResourceBundle.getProperty(context, PROPERTIES_FILENAME, context.getLocale(), NLS_PREFIX_ERROR + errormessage + "_Title");
					String nlsKeySubtitle = EnoviaResourceBundle.getProperty(context, PROPERTIES_FILENAME, context.getLocale(), NLS_PREFIX_ERROR + errormessage + "_Subtitle");
					String modelerType = newType.getTypeNls();

					if(NEWTYPE_COMPONENT.equals(this.newType))
						modelerType = EnoviaResourceBundle.getProperty(context, PROPERTIES_FILENAME, context.getLocale(), NLS_PREFIX_ERROR+"Part");

					String subMsg ="";
					// The message is formatted with the localized type name; if formatting fails,
					// subMsg stays "" and the localized exception is still thrown.
					try
					{
						String type = newType.getTypeNls();
						subMsg = MessageUtil.getMessage(context, null, NLS_PREFIX_ERROR + errormessage + "_Msg", new Object[] { type }, null, context.getLocale(), PROPERTIES_FILENAME);
					}
					catch(Exception e1)
					{
						e1.printStackTrace();
					}	
					throw new ENONewAppException(ENONewAppException.ErrorCode.MODELER_CREATE,nlsKeyTitle,nlsKeySubtitle,subMsg);

				}else{

					throw new ENONewAppException(ENONewAppException.ErrorCode.MODELER_CREATE,null,null,null);
				}

			}

		}      

		return id;
	}

    /**
     * Fills mapTemplateInfo with the CAD templates available for the target.
     * @param context
     * @param creationType
     * @param target
     * @param filterInfo
     * @param mapTemplateInfo
     * @param excludedWildCard
     * @return true if templates were found
     * @throws ENONewAppException
     */
	public boolean getXCADTemplateInfo(Context context, String creationType, String target, HashMap filterInfo, HashMap<String, HashMap<String, Object>> mapTemplateInfo, List<String> excludedWildCard)
			throws ENONewAppException {

		boolean templatesFound = false;

		try {

			HttpSession session = newContext.getHttpSession();
			// The CADs returned for the parent origins are added to the caller's excludedWildCard
			// list, which is then sent as the type-name filter.
			List<String> insertableCADs = getInsertableCADs(filterInfo);
			excludedWildCard.addAll(insertableCADs);

			ENOCADTemplateDescriptionItf descInfo = null;
			// A missing handler class throws ClassNotFoundException here, which the catch below
			// handles separately.
			Class oClass = Class.forName(cadInfoClassName);
			descInfo = (ENOCADTemplateDescriptionItf) oClass.newInstance();
			descInfo.setHttpSession(session);

			// With a null target no query is made and the method returns false.
			if (target != null) {
				String tokens[] = { "templateInfo", "icon", "nls" };
				String[] typeNames = new String[excludedWildCard.size()];
				typeNames = excludedWildCard.toArray(typeNames);

				HashMap allTemplates = descInfo.getAllCADTemplateInfo(context, new String[] { target }, typeNames, tokens, creationType);

				// Results are merged into the caller's map, keyed by CAD, each value holding the
				// "templateInfo", "icon" and "nls" tokens requested.
				if (allTemplates != null && !allTemplates.isEmpty()) {
					templatesFound = true;
					mapTemplateInfo.putAll(allTemplates);
				}
			}
		} catch (Exception oException) {

			// A ClassNotFoundException gives a localized LEADING_APP_INIT only when target is
			// "drawing"; for other targets it is swallowed and false is returned, because
			// templatesFound is set only after the handler loads.
			if(oException instanceof ClassNotFoundException){
				String errormessage = "UCADClassNotFound";
				String nlsKeyTitle;
				String nlsKeySubtitle ;
				String nlsKeyMsg;
				String subtitle = null;
				if(NEWTYPE_DRAWING.equals(target))
				{
					String modelerType = null;
					modelerType = EnoviaResourceBundle.getProperty(context, PROPERTIES_FILENAME, context.getLocale(), NLS_PREFIX_ERROR+TYPE_DRAWING);
					nlsKeySubtitle = EnoviaResourceBundle.getProperty(context, PROPERTIES_FILENAME, context.getLocale(), NLS_PREFIX_ERROR + errormessage + "_Subtitle");
					nlsKeyMsg = EnoviaResourceBundle.getProperty(context, PROPERTIES_FILENAME, context.getLocale(), NLS_PREFIX_ERROR + errormessage + "_Msg");

					try
					{
						// The title is formatted with the localized drawing type name; if
						// formatting fails, the unformatted title property is used instead.
						nlsKeyTitle = MessageUtil.getMessage(context, null, NLS_PREFIX_ERROR + errormessage + "_Title", new Object[] { modelerType }, null, context.getLocale(), PROPERTIES_FILENAME);
					}
					catch(Exception e1)
					{
						e1.printStackTrace();
						nlsKeyTitle = EnoviaResourceBundle.getProperty(context, PROPERTIES_FILENAME, context.getLocale(), NLS_PREFIX_ERROR + errormessage + "_Title");
					}

					throw new ENONewAppException(ENONewAppException.ErrorCode.LEADING_APP_INIT,nlsKeyTitle,nlsKeySubtitle,nlsKeyMsg);
				}
			}else{
				// Any other exception becomes LEADING_APP_INIT with no localized text.
				throw new ENONewAppException(ENONewAppException.ErrorCode.LEADING_APP_INIT,null,null,null);
			}

		}

		return templatesFound;
	}

	/**
	 * Builds the Template attribute and the optional Filename attribute and appends them to the
	 * proxy's volatile list; the returned flag is false on every path, so callers see the result
	 * only through the proxy.
	 */
	public boolean setVolatileAttributes(Context context, ENONewBOProxy oENOBOProxy, HashMap<String, HashMap<String, Object>> mapTemplateInfo, boolean sorted) throws ENONewAppException {

		boolean flag = false;
		final String NumericOrder = "order";
		final String NameNLS="nameNLS";
		final String TemplateInfo="templateInfo";
		final String cadIcon="cadIcon";
		final String cadNLS="cadNLS";
		// An existing list is reused, so the new attributes are appended after any that are
		// already there.
		List<ENONewAttribute> oAttributeList = oENOBOProxy.getVolatileAttributesList();
		if(oAttributeList==null)
		{
			oAttributeList = new ArrayList<ENONewAttribute>();
		}

		// With a null map the proxy is left unchanged.
		if(mapTemplateInfo!=null)
		{
			Set set = null;
			String[] templateNameKey = null;
			set = mapTemplateInfo.keySet();
			if (set != null && !set.isEmpty())
				templateNameKey = new String[set.size()];
			else
				templateNameKey = new String[0];
			// Keys are CAD identifiers; when sorted is true they are processed alphabetically,
			// otherwise in the map's iteration order before the numeric reordering below.
			templateNameKey = (String[]) set.toArray(templateNameKey);
			if(sorted)
				Arrays.sort(templateNameKey);
			String attributeTemplate = ENOPowerByCreateContentImpl.ATTRIBUTE_TEMPLATE;
			ENONewAttribute oAttributeTemplate = new ENONewAttribute(attributeTemplate);
			oAttributeTemplate.setNls(EnoviaResourceBundle.getProperty(context, ENOPowerByCreateContentImpl.PROPERTIES_FILENAME, context.getLocale(),ENOPowerByCreateContentImpl.NLS_PREFIX_ATTRIBUTE	+ attributeTemplate));


			List<String> cadTemplates = new ArrayList();
			List<String> cadTemplatesNls = new ArrayList();
			List<String> cadTemplatesGroup = new ArrayList();
			List<String> cadTemplatesIcon = new ArrayList();

			JsonArrayBuilder cadTemplatesArray = Json.createArrayBuilder();
			JsonObjectBuilder cadGroupTemplatesArray = Json.createObjectBuilder();
			// Used only when sorted is false: it buckets each CAD's templates by that CAD's
			// numeric "order" value.
			HashMap<Integer, ArrayList<HashMap>> orderedCad = null;

			if(!sorted)
			{
				orderedCad = new HashMap<Integer, ArrayList<HashMap>>();
			}

			List fileinfo_list =new ArrayList();
			for(String template : templateNameKey) {
				String key = template;
				if(mapTemplateInfo.get(key)==null)
					continue;
				HashMap cadTemplate = (HashMap) mapTemplateInfo.get(key);
				if(cadTemplate!=null)
				{
					// display fileName button in creation dialog only if the interface is implemented.
					boolean bShowFileName = false;
					try {

						// Call the getImpl to obtain the respective cad connector implementation based on cad type
						String cadimpl = getImpl(key);
						if(cadimpl != null)	{

							Class connector = Class.forName(cadimpl);
							ENOnewcontentConnectorItf cadIFace = (ENOnewcontentConnectorItf)connector.newInstance();
							if(cadIFace != null) {
								if (cadIFace.getfilenameDisplay()){
									bShowFileName = true;
								}
							}
						}
					}
					catch (Exception ex) {
						throw new ENONewAppException(ENONewAppException.ErrorCode.LEADING_APP_INIT,null,null,null);
					}
					String cadNls= (String) cadTemplate.get("nls");
					String cadTemplateIcon= (String) cadTemplate.get("icon");
					JsonArray jarray = null;
					if(cadTemplate.containsKey(TemplateInfo))
					{
						jarray = (JsonArray) cadTemplate.get(TemplateInfo);
					}
					int jarraySize = 0;
					if (jarray != null)
					{
						jarraySize = jarray.size();
						ArrayList orderKeyList = null;
						int numericOrder = 0;
						if(!sorted)
						{
							try
							{
								// A missing or non-numeric "order" leaves numericOrder at 0, which
								// puts that CAD's templates in the bucket listed last.
								String numericOrderStr = (String)cadTemplate.get(NumericOrder);
								numericOrder = Integer.parseInt(numericOrderStr);
							}
							catch(Exception e)
							{
								e.printStackTrace();
							}
							orderKeyList = orderedCad.get(numericOrder);
							if(orderKeyList == null)
							{
								orderKeyList = new ArrayList<HashMap>();
								orderedCad.put(numericOrder, orderKeyList);
							}
						}
						
						JsonArrayBuilder indivCadTemplate = Json.createArrayBuilder();
						List nameActual = new ArrayList();
						List nameNls = new ArrayList();
						
						for(int jarrayCnt =0;jarrayCnt<jarraySize;jarrayCnt++)
						{
							JsonObject jobj = jarray.getJsonObject(jarrayCnt);
							// Entries that are null or have no "name" are skipped and appear
							// nowhere in the output.
							if(jobj==null || !jobj.containsKey("name"))
								continue;
							String name= jobj.getString("name");
							String actualNameNls = null;
							if(jobj.containsKey("nls"))
							{
								actualNameNls = jobj.getString("nls");
							}
							if(name!= null)
							{

								if(actualNameNls==null)
									actualNameNls = name;
								// The display label joins CAD and template labels, e.g. CAD nls
								// "CAD A" and template nls "Part" give "CAD A - Part"; without a
								// template nls the raw name is used.
								actualNameNls = cadNls+" - "+ actualNameNls;
								indivCadTemplate.add(name);
								// Every named template's full JSON goes into "templateObjects",
								// where initImpl later finds templateInfo by name.
								cadTemplatesArray.add(jobj);
								// Templates of CADs that display a filename drive the Filename attribute's visibility
								if(bShowFileName==true) {
									fileinfo_list.add(name);
								}
									// In sorted mode group and icon are added here per template,
									// while names and labels are added after the loop in the same
									// order, so the four lists stay aligned by index.
									if(!sorted)
									{
										HashMap orderedTemplate = new HashMap<>();
										orderedTemplate.put("name", name);
										orderedTemplate.put(NameNLS, actualNameNls);
										orderedTemplate.put(cadNLS, cadNls);
										orderedTemplate.put(cadIcon, cadTemplateIcon);
										orderKeyList.add(orderedTemplate);
									}
									else
									{
										cadTemplatesGroup.add(cadNls);
										cadTemplatesIcon.add(cadTemplateIcon);
									}
									nameActual.add(name);
									nameNls.add(actualNameNls);
							}
						}
						// "groups" maps each CAD key to its template names; initImpl searches it
						// to recover cadName from the chosen template.
						cadGroupTemplatesArray.add(key, indivCadTemplate.build());

						if(sorted)
						{
							cadTemplates.addAll(nameActual);
							cadTemplatesNls.addAll(nameNls);
							
						}
					}
				}
			}

			// Buckets are emitted in ascending order, skipping 0, and bucket 0 is appended at the
			// end; for example orders 2, 0, 1 come out as 1, 2, 0.
			if(!sorted)
			{
				Set orderKeySet = orderedCad.keySet();
				Integer[] key = new Integer[orderKeySet.size()];
				key = (Integer[])orderKeySet.toArray(key);
				Arrays.sort(key);
				for(int ordercnt =0;ordercnt<key.length;ordercnt++)
				{
					if(key[ordercnt]==0)
					{
						continue;
					}
					ArrayList<HashMap> orderedTemplates = orderedCad.get(key[ordercnt]);
					for(HashMap ordTemplateObj : orderedTemplates)
					{
						cadTemplates.add((String) ordTemplateObj.get("name"));
						cadTemplatesNls.add((String) ordTemplateObj.get(NameNLS));
						cadTemplatesGroup.add((String) ordTemplateObj.get(cadNLS));
						cadTemplatesIcon.add((String) ordTemplateObj.get(cadIcon));
					}
				}

				ArrayList<HashMap> zero_orderedTemplates = orderedCad.get(0);
				if(zero_orderedTemplates!=null)
				{
					for(HashMap ordTemplateObj : zero_orderedTemplates)
					{
						cadTemplates.add((String) ordTemplateObj.get("name"));
						cadTemplatesNls.add((String) ordTemplateObj.get(NameNLS));
						cadTemplatesGroup.add((String) ordTemplateObj.get(cadNLS));
						cadTemplatesIcon.add((String) ordTemplateObj.get(cadIcon));
					}
				}
			}

			// The default value is the first authorized template; with no templates the attribute
			// gets no value.
			List cadTemplateList = new ArrayList();
			if(cadTemplates.size()>0){
				cadTemplateList.add(cadTemplates.get(0));
				oAttributeTemplate.setValue(cadTemplateList);
			}


			/* Store the template Json info on the attribute */
			JsonObjectBuilder customDataStorage = Json.createObjectBuilder();
			customDataStorage.add("templateObjects", cadTemplatesArray.build());
			customDataStorage.add("groups", cadGroupTemplatesArray.build());
			oAttributeTemplate.addCustomData("persistData", customDataStorage.build());
			oAttributeTemplate.setAuthorizedValues(cadTemplates);
			oAttributeTemplate.setAuthorizedValuesNls(cadTemplatesNls);
			oAttributeTemplate.setAuthorizedValuesGroup(cadTemplatesGroup);
			oAttributeTemplate.setAuthorizedValuesIcon(cadTemplatesIcon);
			oAttributeTemplate.setPositionGroup(6);
			oAttributeTemplate.setPositionUI(2);
			oAttributeTemplate.setLocalPreference(true);
			oAttributeTemplate.setSortedOptions(false);
			oAttributeTemplate.setMandatory(true);
			oAttributeList.add(oAttributeTemplate);
			// Added only when at least one template belongs to a CAD whose connector shows a file
			// name.
			ENONewAttribute oAttributeFilename = getFilenameAttribute(context,  oENOBOProxy.getProxy(), fileinfo_list);
			if(oAttributeFilename!=null)
				oAttributeList.add(oAttributeFilename);
			oENOBOProxy.setVolatileAttributesList(oAttributeList);


		} 
		return flag;
	}

	/**
	 * Returns an empty list when "parentOrigin" is null or is the single value "V6" or
	 * "undefined"; otherwise it collects, for each origin, the CAD list reported by that origin's
	 * connector.
	 */
	private List<String> getInsertableCADs(HashMap filterInfo) {
		List<String> parentCADs = (List<String>) filterInfo.get("parentOrigin");
		List<String> lstExcludeCADs = new ArrayList<String>();
		if (parentCADs == null || (parentCADs.size() == 1 && (parentCADs.get(0).equals("V6") || parentCADs.get(0).equals("undefined")))) {
		} else {
			parentCADs.forEach((origin) -> {
				String className = getImpl(origin);
				if (className != null && className.length() > 0) {
					ENOnewcontentConnectorItf intfObj;
					try {
						// An origin whose connector cannot be instantiated adds nothing, and the
						// other origins are still processed.
						intfObj = (ENOnewcontentConnectorItf) Class.forName(className).newInstance();
					} catch (Exception e) {
						intfObj = null;
						e.printStackTrace();
					}
					if (intfObj != null) {
						intfObj.setCADOrigin(origin);
						StringList utilList = intfObj.getInsertableCADS();
						if (utilList != null) {
							lstExcludeCADs.addAll(utilList);
						}
					}
				}
			});
		}

		return lstExcludeCADs;
	}

	/**
	 * Returns null when no template needs a file name; otherwise it returns an optional Filename
	 * attribute.
	 */
	private ENONewAttribute getFilenameAttribute(Context context, I3DXBOProxy i3DXBOProxy, List<String> oAuthorizedCAD) throws ENONewAppException {


		ENONewAttribute oAttribute = null;
		if(oAuthorizedCAD!=null && oAuthorizedCAD.size()>0)
		{
			HashMap attributeVisibility = new HashMap();
			// The visibility map links this attribute to the Template attribute's values in
			// oAuthorizedCAD, which hold the names of templates whose CAD shows a file name.
			attributeVisibility.put(ATTRIBUTE_TEMPLATE, oAuthorizedCAD);
			String filenameatt = ENOPowerByCreateContentImpl.ATTRIBUTE_FILENAME;
			oAttribute = new ENONewAttribute(filenameatt);
			oAttribute.setNls(EnoviaResourceBundle.getProperty(context, ENOPowerByCreateContentImpl.PROPERTIES_FILENAME, context.getLocale(),
					ENOPowerByCreateContentImpl.NLS_PREFIX_ATTRIBUTE + filenameatt));

			String vName =null;
			// The default value is the V_Name from the create parameters; if none is found, the
			// attribute is left without a value.
			AttributeList oAttList = ((CreateParameters) i3DXBOProxy.get()).getAttributeList();
			if (oAttList != null){
				for(Iterator<Attribute> attributeIte = oAttList.iterator();attributeIte.hasNext();){
					Attribute oAttr = attributeIte.next();
					if(oAttr != null  && "PLMEntity.V_Name".equals(oAttr.getName())){
						vName =oAttr.getValue(); 
						break;
					}
				}
			}
			if(vName !=null){
				List<String> list = new ArrayList();
				list.add(vName );
				oAttribute.setValue(list );
			}
			oAttribute.setVisibility(attributeVisibility);
			oAttribute.setValidationService("DS/ENONewWidget/validation/FileName");
			oAttribute.setModified(true);
			oAttribute.setMandatory(false);
		}

		return oAttribute;
	}

	/**
	 * Restores the dialog state from the submitted attributes and configures the connector; any
	 * exception, including a null attrs list or a null cadName, is rethrown as MODELER_INIT.
	 */
	private void initImpl(Context ctx, String creationType, List<ENONewAttribute> attrs, I3DXBOProxy i3dxProxy) throws ENONewAppException {

		try 
		{
			Iterator<ENONewAttribute> i = attrs.iterator();
			while(i.hasNext()) 
			{
				ENONewAttribute attr = i.next();
				String name = attr.getName();
				if(name!=null)
				{
					if(ATTRIBUTE_TEMPLATE.equals(name))
					{
						List values = attr.getValue();
						// Only the first value of the Template attribute is used as the selected
						// template.
						String templateNameString = (String) values.get(0);
						templateName = templateNameString;
						JsonObject storedata = (JsonObject) attr.getCustomDataObject("persistData");
						if(storedata!=null && storedata.containsKey("templateObjects")&& storedata.containsKey("groups"))
						{
							JsonObject groups = storedata.getJsonObject("groups");
							Iterator<String> jgroup =  groups.keySet().iterator();
							while(jgroup.hasNext())
							{
								String group = jgroup.next();
								JsonArray groupCadTemplates = groups.getJsonArray(group);
								for(int arrcnt=0;arrcnt<groupCadTemplates.size();arrcnt++)
								{
									String temp = groupCadTemplates.getString(arrcnt);
									// Groups are scanned in key order and the first group
									// containing the template sets cadName; the outer loop stops
									// once cadName is non-null.
									if(temp.equals(templateName))
									{
										cadName = group;
										break;
									}
								}
								if(cadName!=null)
								{
									break;
								}
							}
							// The template's own JSON is found by an exact name match; with no
							// match, templateInfo keeps its earlier value.
							JsonArray templateInfoObjs = storedata.getJsonArray("templateObjects");
							for(int objcnt=0;objcnt<templateInfoObjs.size();objcnt++)
							{
								JsonObject obj = templateInfoObjs.getJsonObject(objcnt);
								if(obj.containsKey("name"))
								{
									String objName = obj.getString("name");
									if(objName.equals(templateNameString))
									{
										templateInfo = obj;
										break;
									}
								}
							}
						}

					}
					else if(name.equals(ATTRIBUTE_FILENAME)){
						List values = attr.getValue();
						String filenameString = (String) values.get(0);

						// Without a Filename attribute, filename keeps its earlier value, which
						// starts as "".
						if(filenameString!= null){
							filename= filenameString ;
						}
					}
				}
			}
			// Only the first V_Name found is used, and only when title is not yet set.
			if(title==null)
			{
				AttributeList oAttList = ((CreateParameters) i3dxProxy.get()).getAttributeList();
				for(Iterator<Attribute> oIte = oAttList.iterator();oIte.hasNext();)
				{
					Attribute oAttr = oIte.next();
					if(ATTRIBUTE_VNAME.equals(oAttr.getName()))
					{
						title = oAttr.getValue();
						break;
					}
				}
			}
			// getImpl(cadName) fails on a null cadName and returns null for an empty one, so a
			// template that is in no group ends in MODELER_INIT.
			Class connector = Class.forName(getImpl(cadName));
			UPSCreateItf =(ENOnewcontentConnectorItf)connector.newInstance();
			if(UPSCreateItf == null) {

				throw new ENONewAppException(ENONewAppException.ErrorCode.MODELER_INIT,null,null,null);
			}

			if(UPSCreateItf != null) {
				// Setters run before the validity checks so the connector already holds context,
				// template and CAD origin when it validates.
				UPSCreateItf.setContext(ctx);
				UPSCreateItf.setHttpSession(newContext.getHttpSession());
				UPSCreateItf.settemplateName(templateName);
				UPSCreateItf.setTitle(title);
				UPSCreateItf.setfileName(filename);
				UPSCreateItf.setSpecializedType(creationType);
				UPSCreateItf.setCADOrigin(cadName);
				UPSCreateItf.setTemplateInfo(templateInfo);
				UPSCreateItf.checkTitleValidity(ctx,newType, title);
				// The file name is validated only for connectors that display it; the title is
				// always validated against newType.
				if(UPSCreateItf.getfilenameDisplay() && filename !=null)
					UPSCreateItf.checkfileNameValidity(ctx,newType, filename);	
			}
		}
		catch(Exception e)
		{
			throw new ENONewAppException(ENONewAppException.ErrorCode.MODELER_INIT,null,null,null);	
		}
	}

	/**
	 * Picks the connector class by substring, testing in this order with the first match winning,
	 * e.g. a key containing both "CATIAV5" and "NX" maps to the CATIAV5 class; a non-empty key
	 * with no match maps to the generic class, and an empty key gives null.
	 */
	private String getImpl(String key) {

		String JCAAdapter = null;
		if(key.contains("CATIAV5")) {
			JCAAdapter = "com.lanvebex.newcontent.catiav5.createV5Content";
		}
		else if(key.contains("SOLIDWORKS")) {
			JCAAdapter = "com.lanvebex.newcontent.solidworks.createSLWContent";
		}
		else if(key.contains("CREO")) {
			JCAAdapter = "com.lanvebex.newcontent.creo.createCREOContent";
		}
		else if(key.contains("NX")) {
			JCAAdapter = "com.lanvebex.newcontent.nx.createNXContent";
		}
		else if(key.contains("INVENTOR")) {
			JCAAdapter = "com.lanvebex.newcontent.inventor.createINVContent";
		}
		else if(key.contains("AUTOCAD")) {
			JCAAdapter = "com.lanvebex.newcontent.autocad.createACADContent";
		} else if(key.contains("SOLIDEDGE")) {
			JCAAdapter = "com.lanvebex.newcontent.solidedge.createSLEContent";
		} else if(key.contains("CADENCEPULSE")) {
			JCAAdapter = "com.lanvebex.newcontent.cadencepulse.CreateCadencePulseContent";
		} else if(key.contains("XPEDITIONEDM")) {
			JCAAdapter = "com.lanvebex.newcontent.xpeditionedm.CreateXpeditionEdmContent";
		} else if(key.contains("ZUKENDSCR")) {
			JCAAdapter = "com.lanvebex.newcontent.zukendscr.CreateZukenDsCrContent";
		}
		else if (key.length() > 0)
		{
			JCAAdapter = "com.lanvebex.newcontent.cad.createCADContent";
		}
		return JCAAdapter;
	}
	/**
	 * Checks access by actually running "add bus" with the given type and policy; only an error
	 * containing "#1500028" returns false, while a MatrixException or any other error leaves it
	 * true.
	 */
	public boolean hasCreateAccess(Context ctx,CreateParameters params) {
		String createType = params.getType();
		String createPolicy = params.getPolicy();
		// The revision is "A" for policy VPLM_SMB_Definition_MajorRev and "A.1" for every other
		// policy.
		String rev = "A.1";
		if (createPolicy.equals("VPLM_SMB_Definition_MajorRev")) {
			rev = "A";
		}
		boolean hasAccess = true;
		// A UUID with dashes removed and upper-cased gives a 32-character hex name, so the probe
		// does not clash with an existing name.
		String name = UUID.randomUUID().toString().replaceAll("-", "").toUpperCase();
		// $1 to $4 are filled from the argument array in order: type, name, revision, policy.
		String command = "add bus $1 $2 $3 policy $4";
		MQLCommand mqlcmd = new MQLCommand();
		try {
			mqlcmd.executeCommand(ctx, command, new String[] {createType,name,rev,createPolicy});
			if(mqlcmd.getError() != null && !mqlcmd.getError().isEmpty() && mqlcmd.getError().contains("Error: #1500028")) {
				hasAccess = false;
			}


		} catch (MatrixException e) {


			e.printStackTrace();

		}
		return hasAccess;
	}
}
